/*
 * Loads the recommended list with a quarter-hour cache and flattens it into one EventList. Each
 * entry in data names a stream by id_stream. That entry's epg items become EpgEvents tied to the
 * matching stream from the CategoryMap.
 */
package app.analytics

import app.cast.session.ApiUrls
import app.cast.session.CategoryMap
import app.cast.session.Constants
import app.cast.session.EpgEvent
import app.cast.session.EventList
import app.dialog.LogConfig
import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.LoadListener
import org.json.JSONException
import org.json.JSONObject

class RecommendedLoader(private val categories: CategoryMap, listener: LoadListener<EventList?>)
	: DataLoader<EventList?>(ApiUrls.getRecommendedUrl()) {

	init {
		cacheKey = Constants.getRecommendedKey()
		cacheSeconds = Constants.getQuarterHourSeconds()
		this.listener = listener
	}

	override fun parseBytes(data: ByteArray?): EventList? {
		if (data != null) {

			try {
				val totalJson = JSONObject(String(data, Charsets.UTF_8))
				var eventList = EventList(totalJson)
				// A reply without data gives null.
				if (!totalJson.has("data")) {
					return null
				}

				val items = totalJson.getJSONArray("data")
				for (i in 0 until items.length()) {
					val json = items.getJSONObject(i)
					// A missing id_stream is looked up as -1.
					var streamId = if (json.has("id_stream")) json.getInt("id_stream") else -1

					val stream = categories.findStream(streamId)
					// Entries whose stream is not found, or that lack epg, are skipped.
					if (stream != null && json.has("epg")) {

						try {
							var epgArray = json.getJSONArray("epg")
							for (j in 0 until epgArray.length()) {
								val item = epgArray.getJSONObject(j)
								eventList.add(EpgEvent(item, stream))
							}
						}
						catch (e: Exception) {
							LogConfig.logger.log(e, CrashReporter)
						}
					}
				}

				// An empty list is returned as null.
				if (eventList.isNotEmpty()) {
					return eventList
				}
			}
			catch (e: JSONException) {
				LogConfig.logger.log(e, CrashReporter)
			}
		}
		return null
	}

	override fun isValidResult(data: EventList?): Boolean {
		return true
	}
}
