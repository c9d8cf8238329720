/*
 * Builds a day's list of guide entries from a JSON response whose "data" is either one object
 * holding an "epg" array or an array of such objects. Each entry becomes an Event bound to the
 * channel that Categories finds for the stream id, or to a channel made by Channel.unknown when
 * the lookup fails. The lookup methods then scan the list in its order: getCurrentEvent and
 * getNextEvent by channel and the clock, and filterEvents by a time window.
 */
package hu.pelviza.online.v4

import hu.pelviza.helper.Logger
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.utils.ReportSender
import java.io.Serializable
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class Events private constructor(
    val date: Date,
    val categories: Categories?
) : ArrayList<Event>(), Serializable {

    /**
     * Time of construction in milliseconds when the date is today, otherwise 0.
     */
    private var creationTime: Long = 0

    constructor(jsonEvents: JSONObject?, categories: Categories, date: Date) : this(date, categories) {
        creationTime = if (TimeUtils.isSameDay(date, Date())) Date().time else 0

        // "data" as an object holding a single "epg" array
        jsonEvents?.optJSONObject("data")?.let { data ->
            data.optJSONArray("epg")
                ?.let { data.parseEpgEventsForScheme(it, categories) }
        }

        // "data" as an array of objects, each holding its own "epg" array
        jsonEvents?.optJSONArray("data")?.let { jsonArray ->
            for (i in 0 until jsonArray.length()) {
                jsonArray.optJSONObject(i)?.let { item ->
                    item.optJSONArray("epg")
                        ?.let { item.parseEpgEventsForLive(it, categories) }
                }
            }
        }
    }

    /**
     * Empty list dated at TimeUtils.startOfDay(date); filterEvents builds its results on it.
     */
    private constructor(date: Date) : this(TimeUtils.startOfDay(date), null)

    /**
     * The stream id is read from the receiver, the enclosing data item, not from each entry, so
     * every entry in one item shares a channel; entries that are not objects are skipped silently.
     */
    private fun JSONObject.parseEpgEventsForLive(epg: JSONArray, categories: Categories) {
        for (i in 0 until epg.length()) {
            try {
                epg.optJSONObject(i)?.let {
                    var channel = categories.getChannelById(optInt("id_stream", -1))
                    if (channel == null) {
                        channel = Channel.unknown(
                            categories,
                            it.optString("buy_ticket_url").isNotBlank(),
                            optInt("id_stream", -1)
                        )
                    }
                    add(Event(it, channel))
                }
            } catch (e: JSONException) {
                Logger.logError(e, ReportSender)
            }
        }
    }

    /**
     * Here the receiver is the top-level "data" object; unlike the live parser, an entry that is
     * not an object makes getJSONObject throw, and the error is logged.
     */
    private fun JSONObject.parseEpgEventsForScheme(epg: JSONArray, categories: Categories) {
        for (i in 0 until epg.length()) {
            try {
                val jsonEvent = epg.getJSONObject(i)
                var channel = categories.getChannelById(optInt("id_stream", -1))
                if (channel == null) {
                    channel = Channel.unknown(
                        categories,
                        jsonEvent.optString("buy_ticket_url").isNotBlank(),
                        optInt("id_stream", -1)
                    )
                }
                add(Event(jsonEvent, channel))
            } catch (e: JSONException) {
                Logger.logError(e, ReportSender)
            }
        }
    }

    /**
     * First finds the channel's current entry and returns the next one in the list if it belongs
     * to the same channel; otherwise returns the first entry of the channel that starts after now,
     * or else a placeholder.
     */
    fun getNextEvent(channel: Channel): Event {
        if (channel.isEmpty) return Event(channel)
        for (i in 0 until size)
            if (channel == this[i].channel && this[i].isCurrent && i < size - 1 && channel == this[i + 1].channel)
                return this[i + 1]
        for (i in 0 until size)
            if (channel == this[i].channel && Date(this[i].startSec * 1000)
                    .after(TimeUtils.currentDate)
            )
                return this[i]
        return Event(channel)
    }

    fun getCurrentEvent(channel: Channel): Event {
        if (channel.isEmpty) return Event(channel)
        for (event in this) {
            if (channel == event.channel)
                // For a paid channel, the first entry of that channel is returned whether or not
                // it is running.
                if (event.isCurrent || (channel.isPaid))
                    return event
        }
        return Event(channel)
    }

    /**
     * Keeps entries that start or end strictly inside the window, in seconds: from 1000 and to
     * 2000 accept starts from 1001 to 1999, and an entry covering the whole window is left out.
     * Reversed bounds give an empty list; a null bound is open.
     */
    fun filterEvents(startTime: Date?, endTime: Date?, channel: Channel?): List<Event> {
        if (startTime != null && endTime != null && startTime.after(endTime)) return Events(Date())
        val from: Long = startTime?.time?.div(1000) ?: Long.MIN_VALUE
        val to: Long = endTime?.time?.div(1000) ?: Long.MAX_VALUE
        // In the result, entries with the same id count as duplicates, so a repeated id is kept
        // once and the first one wins.
        val list = object : Events(startTime ?: Date()) {
            override operator fun contains(element: Event): Boolean {
                for (e in this)
                    if (element.id == e.id) return true
                return false
            }
        }
        for (e in this) {
            if (channel != null && channel != e.channel) continue
            if (list.contains(e)) continue
            if (from + 1 <= e.startSec && to > e.startSec)
                list.add(e)
            else if (from + 1 <= e.endSec && to > e.endSec)
                list.add(e)
        }
        // Sorts by start; runCatching swallows any failure, which leaves the list unsorted.
        kotlin.runCatching {
            list.sortWith { lhs, rhs ->
                when {
                    lhs.startSec < rhs.startSec -> -1
                    lhs.startSec > rhs.startSec -> 1
                    else -> 0
                }
            }
        }
        return list
    }

    /**
     * These keep ArrayList behaviour, so they match through Event.equals (span and stream) rather
     * than by id.
     */
    override operator fun contains(element: Event): Boolean = super.contains(element)

    override fun indexOf(element: Event): Int = super.indexOf(element)

    override fun lastIndexOf(element: Event): Int = super.lastIndexOf(element)

    override fun remove(element: Event): Boolean = super.remove(element)

}
