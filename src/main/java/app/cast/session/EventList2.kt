/*
 * Holds the EPG events parsed from one JSON response and answers queries on them. The constructor
 * accepts "data" either as a single stream object or as an array of stream objects, each with an
 * "epg" array. Each event is kept only if its "id_stream" is found in the given channel map.
 * filter and its variants return new, sorted lists, while the find methods scan in list order, so
 * findNext depends on a channel's events being stored one after another.
 */
package app.cast.session

import app.analytics.CrashReporter
import app.dialog.LogConfig
import hu.pelviza.helper.utils.TimeUtils as Clock
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * If jsonData or channels is null, no events are added and the list stays empty.
 */
class EventList2(private val jsonData: JSONObject?, private val channels: CategoryMap?, val date: Date) : ArrayList<EpgEvent>() {
    private var nowTime: Long = (if (Clock.isSameDay(date, Date())) Date().time else 0)

    init {
        // "data" as a single object holding the events of one stream
        if (jsonData != null) {
            val dataObj = jsonData.optJSONObject("data")
            if (dataObj != null) {
                val arr = dataObj.optJSONArray("epg")
                if (arr != null) {
                    for (a in 0 until arr.length()) {
                        try {
                            val e = arr.getJSONObject(a)
                            // find the channel of the stream
                            if (channels != null) {
                                // A missing id_stream is looked up as -1; the same id is looked up
                                // again for every event of the object.
                                val streamId = dataObj.optInt("id_stream", -1)
                                val ci = channels.findStream(streamId)
                                if (ci != null) {
                                    val evt = EpgEvent(e, ci)
                                    add(evt)
                                }
                            }
                        } catch (e: JSONException) {
                            // A malformed event is logged and skipped; the rest of the array is
                            // still read.
                            LogConfig.logException(e, CrashReporter)
                        }
                    }
                }
            }
        }

        // "data" as an array of streams, each with its own events
        if (jsonData != null) {
            val arr = jsonData.optJSONArray("data")
            if (arr != null) {
                for (a in 0 until arr.length()) {
                    // Entries that are not objects, or that have no "epg" array, are skipped
                    // silently.
                    val di = arr.optJSONObject(a) ?: continue
                    val dataArray = di.optJSONArray("epg") ?: continue

                    for (b in 0 until dataArray.length()) {
                        try {
                            val e = dataArray.optJSONObject(b) ?: continue
                            // find the channel of the stream
                            if (channels != null) {
                                val streamId = di.optInt("id_stream", -1)
                                val ci = channels.findStream(streamId)
                                if (ci != null) {
                                    // getOrThrow rethrows whatever EpgEvent threw; only a
                                    // JSONException is caught below, so any other exception leaves
                                    // the constructor.
                                    val evt = runCatching { EpgEvent(e, ci) }
                                    add(evt.getOrThrow())
                                }
                            }
                        } catch (e: JSONException) {
                            LogConfig.logException(e, CrashReporter)
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty JSONObject has no "data", so this always builds an empty list dated at the start of
     * the given day.
     */
    private constructor(date: Date) : this(JSONObject(), null, Clock.startOfDay(date))

    private fun compareByStartSec(e1: EpgEvent, e2: EpgEvent): Int {
        // Orders ascending by start time; equal starts compare as 0 and keep their relative order.
        return (if (e1.startSec < e2.startSec) -1 else if (e1.startSec > e2.startSec) 1 else 0)
    }

    fun filter(fromTime: Date?, toTime: Date?, channelId: Int?): List<EpgEvent> {
        // A window whose start is after its end yields an empty list.
        if (fromTime != null && toTime != null && fromTime.after(toTime)) {
            return EventList2(Date())
        }

        // Bounds are in seconds to match startSec and endSec; a null bound leaves that side open.
        val min = if (fromTime == null) Long.MIN_VALUE else fromTime.time / 1000
        val max = if (toTime == null) Long.MAX_VALUE else toTime.time / 1000
        // The result is an EventList2, so it supports the same queries; it is dated at fromTime,
        // or at today when fromTime is null.
        val list = EventList2(fromTime ?: Date())

        for (evt in this) {
            if (channelId != null && channelId != evt.channel.getId()) {
                continue
            }

            // Check overlapping for program start and end
            if (min <= evt.startSec && evt.startSec <= max
                    || min <= evt.endSec && evt.endSec <= max
                    || evt.startSec <= min && evt.endSec >= max) {
                if (!list.contains(evt)) {
                    list.add(evt)
                }
            }
        }

        // Sort chronologically.
        runCatching { list.sortWith(Comparator(::compareByStartSec)) }
        return list
    }

    fun filterByChannel(fromTime: Date?, toTime: Date?, channel: Channel?): List<EpgEvent> {
        // A null channel disables the channel filter.
        return filter(fromTime, toTime, channel?.getId())
    }

    fun findById(id: Long): EpgEvent? {
        return this.firstOrNull { it.id == id }
    }

    fun findCurrentByStream(streamId: Int): EpgEvent? {
        // Returns the first match in list order.
        return this.firstOrNull { it.channel.getId() == streamId && it.isAiring() }
    }

    /**
     * Returns the epg event that is currently airing on the given channel.
     *
     *  * For a paid channel, the first event of the channel is returned.
     */
    fun findCurrent(channel: Channel): EpgEvent {
        // An invalid channel gets a placeholder event instead of null.
        if (channel.isInvalid()) {
            return EpgEvent(channel)
        }

        // For a paid channel, the first event of that channel in list order is returned, whether
        // or not it is airing.
        return this.firstOrNull { (channel == it.channel && it.isAiring()) || (channel == it.channel && channel.isPaid()) } ?: EpgEvent(channel)
    }

    fun findNext(channel: Channel): EpgEvent {
        if (channel.isInvalid()) {
            return EpgEvent(channel)
        }

        // first, try to return the next item after the current (it's still here in our range)
        for (i in 0 until size) {
            // Checking i < size - 1 before reading this[i + 1] keeps the index in range. The next
            // event is found only if it directly follows the airing one for the same channel.
            if (channel == this[i].channel && this[i].isAiring() && i < size - 1 && channel == this[i + 1].channel) {
                return this[i + 1]
            }
        }

        // else just return the first item we find that starts after the current time
        for (i in 0 until size) {
            // startSec is converted to milliseconds. Only events starting strictly after now
            // qualify, and the first one in list order wins.
            if (channel == this[i].channel && Date(this[i].startSec * 1000).after(Clock.now())) {
                return this[i]
            }
        }

        return EpgEvent(channel)
    }

}
