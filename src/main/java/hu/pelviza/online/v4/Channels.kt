/*
 * Holds a category's channels in a sorted map keyed by stream id, built from the JSON "programs"
 * array. An entry that fails to parse is logged through Logger with ReportSender and skipped, so
 * one bad entry does not drop the rest.
 */
package hu.pelviza.online.v4

import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.utils.ReportSender
import java.io.Serializable
import java.util.TreeMap
import org.json.JSONArray
import org.json.JSONException

internal class Channels : TreeMap<Int, Channel>, Serializable {

    constructor(jsonArray: JSONArray, category: Category) {
            val jsonArrayLength = jsonArray.length()

            for (j in 0 until jsonArrayLength) {
                try {
                    val jsonChannel = jsonArray.getJSONObject(j)
                    if (jsonChannel.has("id_stream")) {
                        // getInt throws when id_stream is not an int, which skips the entry
                        // through the catch below. Entries with no id_stream at all are skipped
                        // silently.
                        val streamId = jsonChannel.getInt("id_stream")
                        // A duplicate id replaces the earlier entry, so the last one in the array
                        // wins.
                        put(streamId, Channel(jsonChannel, category))
                    }
                } catch (e: JSONException) {
                    Logger.logError(e, ReportSender)
                }

            }

    }

    fun getChannelById(streamId: Int) :Channel?{
        return get(streamId)
    }

    companion object
}
