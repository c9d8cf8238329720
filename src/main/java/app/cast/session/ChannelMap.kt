/*
 * Builds and holds a category's channels, keyed by id_stream in a TreeMap so iteration runs in
 * ascending id order. Each program entry becomes a Channel tied to the given category. An entry
 * that fails to parse is logged and left out, so one bad entry does not lose the rest.
 */
package app.cast.session

import app.analytics.CrashReporter
import app.dialog.LogConfig
import java.util.TreeMap
import org.json.JSONArray
import org.json.JSONException

class ChannelMap : TreeMap<Int, Channel> {
    companion object {

    }
    constructor(programs: JSONArray, category: Category) : super() {
        for (j in 0 until programs.length()) {
            try {
                val jsonChannel = programs.getJSONObject(j)
                if (jsonChannel.has("id_stream")) {
                    // Entries without id_stream are skipped silently; a repeated id replaces the
                    // earlier channel.
                    this[jsonChannel.getInt("id_stream")] = Channel(jsonChannel, category)
                }
            } catch (e: JSONException) {
                // Reports the failure through CrashReporter and continues with the next entry.
                LogConfig.logException(e, CrashReporter)
            }
        }
    }

    fun getChannel(key: Int) : Channel? {
        return super.get(key);
    }

    /**
     * Returns a new list in ascending id order; changing it does not change the map.
     */
    fun getChannelList() : MutableList<Channel> {
        val list = mutableListOf<Channel>();
        for(c in this.values) {
            list.add(c);
        }
        return list;
    }
}
