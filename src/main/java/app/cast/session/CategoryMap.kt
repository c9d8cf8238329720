/*
 * Builds a map of categories from a JSON object, keyed by position, and answers channel lookups
 * across all of them. The constructor reads the "data" array, turns each element into a Category
 * that receives this map, and stores it under its position, so iteration runs in ascending
 * category position. findStream searches the categories in that order. getAllStreams uses it to
 * turn the saved favorite id order into channels, and getSortedStreams merges every category's
 * channels into one list ordered by channel position.
 */
package app.cast.session

import app.analytics.CrashReporter
import app.database.AppSettings
import app.dialog.LogConfig
import hu.pelviza.helper.utils.TimeUtils as Clock
import java.util.TreeMap
import org.json.JSONException
import org.json.JSONObject

class CategoryMap(jsonData: JSONObject?) : TreeMap<Int, Category>() {
    private var loadedAt: Long = Clock.currentTimeMillis()

    constructor(): this(null) {
        loadedAt = Clock.currentTimeMillis()
    }

    /**
     * Null input or a missing "data" key leaves the map empty.
     */
    init {
        try {
            if (jsonData?.has("data") == true) {
                try {
                    val jsonArray = jsonData.getJSONArray("data")
                    val length = jsonArray.length()
                    for (index in 0 until length) {
                        // A JSONException is caught per element, so one bad entry is logged and
                        // skipped. Any other exception reaches the outermost catch and stops the
                        // remaining entries. A repeated position replaces the earlier category.
                        try {
                            val jsonCategory = jsonArray.getJSONObject(index)
                            val category = Category(jsonCategory, this)
                            this.put(category.getPosition(), category)
                        } catch (e: JSONException) {
                            LogConfig.logger.report(e, CrashReporter)
                        }
                    }
                } catch (e: JSONException) {
                    LogConfig.logger.report(e, CrashReporter)
                }
            }
        } catch (e: Exception) {
            LogConfig.logger.report(e, CrashReporter)
        }
    }

    /**
     * Returns the first non-null getChannel result in category order. It returns null once every
     * category has been checked, and at once for an empty map.
     */
    fun findStream(streamId: Int): Channel? {
        var channel: Channel?
        val iterator = values.iterator()
        do {
            if (!iterator.hasNext()) {
                return null
            }
            channel = iterator.next().getChannel(streamId)
        } while (channel == null)
        return channel
    }

    fun getSortedStreams(): List<Channel> {
        val arrayList = ArrayList<Channel>()
        for (category in values) {
            val map = category.getChannels() ?: continue
            val values1 = map.values ?: continue
            for (channel in values1) {
                arrayList.add(channel)
            }
        }
        // ArrayList sorting is stable, so channels with equal positions keep category order; for
        // example, positions 3,1 in one category and 2 in the next become 1,2,3.
        arrayList.sortWith { c0, c1 -> compareStreams(c0, c1) }
        return arrayList
    }

    fun getAllStreams(): ArrayList<Channel> {
        val arrayList = ArrayList<Channel>()

        // The result follows the saved favorite order. Ids with no matching channel are skipped,
        // and a repeated id adds its channel again.
        for (num in AppSettings.getChannelFavoriteOrder()) {
            (findStream(num))?.let {
                arrayList.add(it)
            }
        }

        return arrayList
    }

    companion object {
        /**
         * Two non-null channels are ordered by getPosition, ascending.
         */
        private fun compareStreams(stream1: Channel?, stream2: Channel?): Int {
            val num = stream1?.let { stream2?.let { stream2 -> stream1.getPosition().compareTo(stream2.getPosition()) } ?: 1 }
            return num ?: (if (stream2 == null) 0 else 1)
        }
    }
}
