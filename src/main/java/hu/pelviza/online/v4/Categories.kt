/*
 * Holds categories in a TreeMap keyed by each category's position, built from a JSON object's data
 * array, and answers channel queries across all of them. Parse failures are passed to Logger with
 * ReportSender and skipped, so a partial map is kept. creationTime is stamped at construction and
 * lets isOutdated report when the data is more than 30 minutes (1,800,000 ms) old.
 */
package hu.pelviza.online.v4

import hu.pelviza.helper.Logger
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.utils.ReportSender
import java.io.Serializable
import java.util.TreeMap
import org.json.JSONException
import org.json.JSONObject

class Categories : TreeMap<Int, Category>, Serializable {

    private var creationTime = TimeUtils.getCurrentTime()

    constructor() : super()

    constructor(jsonObject: JSONObject?) : this() {
        if (jsonObject == null) return
        try {
            if (jsonObject.has("data")) {
                try {
                    val array = jsonObject.getJSONArray("data")
                    for (i in 0 until array.length()) {
                        try {
                            val cat = array.getJSONObject(i)
                            val c = Category(cat, this)
                            // A later entry with the same position replaces the earlier one.
                            this[c.position] = c

                        } catch (e: JSONException) {
                            Logger.logError(e, ReportSender)
                        }
                    }
                } catch (e: JSONException) {
                    Logger.logError(e, ReportSender)
                }
            }
        } catch (e: Exception) {
            Logger.logError(e, ReportSender)
        }
    }

    // CHANNELS
    fun getChannels(): List<Channel> {
        // Flattens the channels of every category, then sorts them by channel position across all
        // categories.
        val channels = ArrayList<Channel>()

        for (cat in this.values) {

            cat.channels?.values.let { catChannels ->
                if (catChannels != null) {
                    for (channel in catChannels) {
                        channels.add(channel)
                    }
                }
            }
        }

        channels.sortWith(Comparator { o1, o2 ->
            when {
                o1 == null ->
                    if (o2 == null) 0
                    else 1
                o2 == null -> 1
                else -> o1.position.compareTo(o2.position)
            }
        })

        return channels
    }

    fun getChannelById(streamId: Int): Channel?{
        // Searches categories in ascending key order and returns the first match.
        for (cat in this.values) {
            val channel = cat.getChannelById(streamId)
            if (channel != null)
                return channel
        }
        return null
    }

    fun getFavoriteChannels(): Collection<Channel> {
        val channels = ArrayList<Channel>()
        // Keeps the order of the stored favorite IDs and skips any ID that no category contains.
        for (favoriteChannelId in Database.getFavoriteChannelIds()) {
            getChannelById(favoriteChannelId)?.let {
                channels.add(it)
            }
        }
        return channels
    }

    fun isOutdated() = TimeUtils.getCurrentTime() - creationTime > 30 * 60 * 1000

    internal fun getCategory(position: Int): Category? {
        // Index-based: returns the p-th category in key order. With keys 2, 5 and 9, position 1
        // gives key 5, while 3 or a negative value gives null.
        var p = position
        for (pos in keys) {
            if (p == 0) return this[pos]
            p--
        }
        return null
    }

    fun addUnknown(): Category {
        // The largest Int key makes this category sort after all others, and repeated calls reuse
        // the same one.
        val unknownKey = Integer.MAX_VALUE

        if (!containsKey(unknownKey)) {
            this[unknownKey] = Category.unknown(this)
        }

        return this[unknownKey] ?: Category.unknown(this)
    }

}
