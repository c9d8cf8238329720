/*
 * Builds a flat list of recommended events from JSON whose data array holds one entry per channel,
 * each with an epg array of programmes. Channels are resolved through the supplied Categories, and
 * entries with an unknown stream id or no epg are skipped. The raw bytes and the list are cached
 * only when at least one event was produced, and a read-only copy of the list is returned.
 */
package hu.pelviza.online.v4.tasks

import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.Categories
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.Server
import hu.pelviza.online.v4.utils.ReportSender
import org.json.JSONException
import org.json.JSONObject

class RecommendedLoader(
    private val categories: Categories,
    dataLoaderListener: DataLoaderListener<List<Event>>
) :
    DataLoader<List<Event>>(
        "recommended",
        Server.getRecommendedProgramsAddress(),
        1 * 60 * 60,
        false,
        dataLoaderListener
    ) {

    override fun transform(data: ByteArray?): List<Event> {
        if (data == null)
            return emptyList()

        val recommended = arrayListOf<Event>()

        try {
            val json = JSONObject(String(data))
            if (json.has("data")) {
                val jChannels = json.getJSONArray("data")
                val e = jChannels.length()
                for (i in 0 until e) {
                    val jChannel = jChannels.getJSONObject(i)
                    // A missing id_stream becomes -1, which is looked up like any other id; a null
                    // channel then skips the entry.
                    val streamId = if (jChannel.has("id_stream")) jChannel.getInt("id_stream") else -1
                    val channel = categories.getChannelById(streamId)

                    if (channel == null || !jChannel.has("epg"))
                        continue

                    // An error inside one channel's programmes is logged, and events already added
                    // from it or from earlier channels are kept.
                    try {
                        val programs = jChannel.getJSONArray("epg")
                        (0 until programs.length())
                                .forEach {
                                    recommended.add(Event(programs.getJSONObject(it), channel))
                                }
                    } catch (e: Exception) {
                        Logger.logError(e, ReportSender)
                    }
                }
            }
        } catch (e: JSONException) {
            Logger.logError(e, ReportSender)
        }

        // A reply that is valid but yields no events is not cached.
        if (recommended.isNotEmpty()) {
            pushToCache(data)
            pushToMemCache(recommended)
        }

        return recommended.toList()
    }

}
