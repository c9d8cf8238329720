/*
 * Loads one day's programme guide and parses it against a CategoryMap into an EventList2. A
 * companion prefetch separately fills the disk cache for a range of days in a background task. The
 * prefetch builds its keys the same way as the loader's cacheKey, from the EPG prefix and a
 * yyyy-MM-dd date. With cachedOnly the loader's URL is left empty.
 */
package app.analytics

import android.os.SystemClock
import app.cast.session.ApiUrls
import app.cast.session.CategoryMap
import app.cast.session.Constants
import app.cast.session.EventList2
import app.database.AppSettings
import app.dialog.LogConfig
import hu.pelviza.helper.tasks.BaseTask as BackgroundTask
import hu.pelviza.helper.utils.TimeUtils as Clock
import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.HttpMethod
import hu.pelviza.helper.data.LoadListener
import hu.pelviza.helper.data.RemoteDataFetcher
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EpgLoader(private val categories: CategoryMap, date: Date?,
				cachedOnly: Boolean, listener: LoadListener<EventList2?>) : DataLoader<EventList2?>("") {

	/**
	 * A null date means the current moment.
	 */
	private val date: Date = date ?: Clock.now()

	init {

		// Days other than today get an unlimited cache period. Today gets the day cache period,
		// since its guide can still change.
		if (this.date.before(Clock.getStartDateOfCurrentDay()) || this.date.after(Clock.getEndDateOfCurrentDay())) {
			cacheSeconds = Long.MAX_VALUE
		}
		else {
			cacheSeconds = Constants.getDayCacheSeconds()
		}

		// Locale.ENGLISH fixes the date digits, so the key matches the one the prefetch task
		// writes.
		cacheKey = Constants.getEpgKeyPrefix() + SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(this.date)
		if (!cachedOnly)
		{
			url = ApiUrls.getEpgUrl(date)
		}
		else
		{
			url = ""
		}

		this.listener = listener
	}

	override fun parseBytes(data: ByteArray?): EventList2? {
		if (data != null) {
			//TODO: Reuse
			try {
				val json = JSONObject(String(data, Charsets.UTF_8))
				return EventList2(json, categories, date)
			} catch (e: JSONException) {
				LogConfig.logger.log(e, CrashReporter)
			}
		}
		return null
	}

	/**
	 * Any parse result is accepted, including null.
	 */
	override fun isValidResult(data:EventList2?): Boolean {
		return true
	}

	private class EpgPrefetchTask(startDate: Date, endDate: Date)
		: BackgroundTask<Any?, Any?, Any?>()
	{
		private var startDate: Date
		private var endDate: Date

		init {
			// Both bounds are moved to the start of their day. startDate is then advanced in place
			// by the loop.
			this.startDate = Clock.startOfDay(startDate)
			this.endDate = Clock.startOfDay(endDate)
		}

		override fun doInBackground(vararg objects:Any?): EventList2? {
			var count: Int = 0

			Thread.currentThread().priority = Thread.MIN_PRIORITY
			val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
			// count is pre-incremented, so at most 9 days are handled. For example, a 20-day range
			// stops after the ninth day.
			while (++count < 10 && startDate.before(endDate)) {
				val url: String = ApiUrls.getEpgUrl(startDate)
				//checks the cache for the given day
				try {
					val diskCache = AppSettings
					var key = Constants.getEpgKeyPrefix() + sdf.format(startDate)

					// With Long.MAX_VALUE as the age limit, any existing entry counts as cached
					// and the fetch is skipped.
					val cachedObject = diskCache.getCachedData(key, Long.MAX_VALUE)
					//cached, short-circuit!
					if (cachedObject.dataState != AppSettings.CacheState.EXISTS) {
						val response = RemoteDataFetcher.execute(url, method = HttpMethod.GET)

						if (response.isSuccessful) {
							try {
								var json: JSONObject? = null
								val content = response.body()
								val contentBytes = content?.bytes()
								if (content != null && contentBytes != null) {
									json = JSONObject(String(contentBytes, Charsets.UTF_8))
									val data = json.optJSONArray("data")

									//EPG data empty, don't cache it
									if (data == null || data.length() <= 0) {
										json = null
									}
								}

								val storedData = json != null
								if (storedData) {
									diskCache.putBlob(key, contentBytes)
								}
							}
							catch (e: JSONException) {
								//NOP
							}
						}
					}
				}
				catch (e: IOException) {
					LogConfig.logger.log(e, CrashReporter)
				}

				//move one day forward
				startDate.time = startDate.time + (60 * 60 * 24 * 1000)

				// The one-second pause, together with minimum thread priority, keeps the prefetch
				// running in the background at low cost.
				SystemClock.sleep(1000)
			}

			return null
		}
	}

	companion object PREFETCHER {
		/**
		 * Starts the task and returns at once; nothing reports when it finishes.
		 */
		fun prefetch(startDate: Date, endDate: Date) {
			val task = EpgPrefetchTask(startDate, endDate)
			task.start()
		}
	}
}
