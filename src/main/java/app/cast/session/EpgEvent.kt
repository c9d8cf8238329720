/*
 * Holds one program-guide entry for a Channel, built either as a placeholder (no-data title, zero
 * or given times) or from a JSON object whose keys are each read with an empty-string or zero
 * fallback. Times are Unix seconds in startSec and endSec. The query methods for airing, ended,
 * elapsed time, duration and labels all work from those two fields and the current clock. Equality
 * and hashing use only start, end and channel id, so two events with the same slot on the same
 * channel compare equal whatever their content. The companion comparator orders events by start,
 * then channel position, then title.
 */
package app.cast.session

import app.analytics.CrashReporter
import app.database.AppSettings
import app.dialog.LogConfig
import hu.pelviza.helper.utils.TimeUtils as Clock
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class EpgEvent : Serializable {
    /**
     * Stays 0 unless the JSON has id_epg, and getProgram treats 0 as having no id.
     */
    var id: Long = 0

    val channel: Channel
    /**
     * -1 marks a time the JSON did not supply, while the placeholder constructor uses 0; the
     * checks below differ in which of the two values they test for.
     */
    var startSec: Long = -1
    var endSec: Long = -1

    private val startTimeText: String
    private var current: Boolean = false

    var title: String
    var description: String
    var longDescription: String
    private val imageUrl: String
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    val ratingCountry: String
    val ratingValue: String
    private val blackout: Boolean
    private val childProtection: String
    val ticketUrl: String
    val ticketPrice: String

    /**
     * Placeholder with no slot: both times are 0, so isIncomplete is true and getTimeRange and
     * getDurationLabel show no times.
     */
    constructor(channel: Channel) {
        this.startSec = 0
        this.endSec = 0
        this.channel = channel
        title = Constants.getNoDataText()
        description = ""
        longDescription = ""
        imageUrl = ""
        startTimeText = ""
        ratingCountry = ""
        ratingValue = ""
        ticketUrl = ""
        childProtection = ""
        ticketPrice = ""
        blackout = false
    }

    /**
     * Event with a known slot but no guide data; the title is the no-data text, so hasTitle is
     * false.
     */
    constructor(channel: Channel, startSec: Long, endSec: Long) {
        this.channel = channel
        this.startSec = startSec
        this.endSec = endSec
        title = Constants.getNoDataText()
        description = ""
        longDescription = ""
        imageUrl = ""
        startTimeText = ""
        ratingCountry = ""
        ratingValue = ""
        ticketUrl = ""
        childProtection = ""
        ticketPrice = ""
        blackout = false
    }

    /**
     * Fields missing from the JSON keep their defaults: id 0, times -1, flags false and strings
     * empty.
     */
    constructor(jsonEvent: JSONObject, channel: Channel) {
        this.channel = channel
        if (jsonEvent.has("id_epg")) {
            id = jsonEvent.getLong("id_epg")
        }
        startTimeText = if (jsonEvent.has("start_time")) jsonEvent.optString("start_time", "") else ""
        if (jsonEvent.has("start_ts")) {
            startSec = jsonEvent.getLong("start_ts")
        }

        if (jsonEvent.has("end_ts")) {
            endSec = jsonEvent.getLong("end_ts")
        }

        if (jsonEvent.has("current")) {
            current = jsonEvent.getInt("current") == 1
        }

        // The literal text "null" in any letter case becomes an empty string here and in the two
        // description fields below.
        title = (jsonEvent.optString("program_name", "")).let {
            if ("null" == it.lowercase()) {
                ""
            } else {
                it
            }
        }
        description = (jsonEvent.optString("program_description", "")).let {
            if ("null" == it.lowercase()) {
                ""
            } else {
                it
            }
        }
        longDescription = (jsonEvent.optString("program_description_l", "")).let {
            if ("null" == it.lowercase()) {
                ""
            } else {
                it
            }
        }
        imageUrl = if (jsonEvent.has("program_image")) jsonEvent.optString("program_image", "") else ""
        if (jsonEvent.has("program_image_size")) {
            // Expects "WIDTHxHEIGHT", so "1280x720" gives 1280 and 720. Trailing empty parts are
            // dropped, so "1280x" has one part and both sizes become 0. A non-numeric part is
            // logged, and only that side becomes 0.
            jsonEvent.getString("program_image_size").split("x".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().let {
                if (it.size == 2) {
                    imageWidth = try {
                        it[0].toInt()
                    } catch (e: Exception) {
                        LogConfig.logException(e, CrashReporter)
                        0
                    }
                    imageHeight = try {
                        it[1].toInt()
                    } catch (e: Exception) {
                        LogConfig.logException(e, CrashReporter)
                        0
                    }
                } else {
                    imageWidth = 0
                    imageHeight = 0
                }
            }
        } else {
            imageWidth = 0
            imageHeight = 0
        }
        ratingCountry = if (jsonEvent.has("rating_country")) jsonEvent.optString("rating_country", "") else ""
        ratingValue = if (jsonEvent.has("rating_value")) jsonEvent.optString("rating_value", "") else ""
        // opt returns the raw value, so both the number 1 and the string "1" mean blackout; a
        // missing key gives null, which means false.
        blackout = jsonEvent.opt("blackout")?.toString() == "1"
        childProtection = if (jsonEvent.has("childProtection")) jsonEvent.optString("childProtection", "") else ""

        ticketUrl = if (jsonEvent.has("buy_ticket_url")) jsonEvent.optString("buy_ticket_url", "") else ""
        ticketPrice = if (jsonEvent.has("ticket_price")) jsonEvent.optString("ticket_price", "") else ""
    }

    /**
     * True when start < now <= end, so with start 1000, end 4600 and now 4600 the event still
     * counts as airing.
     */
    fun isAiring(): Boolean {
        val now = Clock.nowSeconds()
        return (startSec < now) && (endSec >= now)
    }

    /**
     * The clock is read in milliseconds here, so the end is scaled by 1000; an end of 0 or -1
     * always counts as ended.
     */
    fun isEnded(): Boolean {
        return Clock.currentTimeMillis() > (endSec * 1000)
    }

    /**
     * Also excludes the no-data text that the first two constructors put in title.
     */
    fun hasDescription(): Boolean {
        return description.isNotBlank() && Constants.getNoDataText() != description
    }

    fun hasTitle(): Boolean {
        return title.isNotBlank() && Constants.getNoDataText() != title
    }

    fun getTimeRange(): String {
        val format = SimpleDateFormat("HH:mm", Locale.ENGLISH)
        val formatWithDate = SimpleDateFormat("MM.dd  HH:mm", Locale.ENGLISH)

        // A time of 0 or -1 gives an empty string. Otherwise the result looks like "20:00 -
        // 21:30", with a "MM.dd  " prefix on the start when isSameDay does not hold.
        return if (startSec > 0 && endSec > 0) {
            if (!Clock.isSameDay(Date(), Date(startSec * 1000))) {
                String.format("%s - %s", formatWithDate.format(Date(startSec * 1000)), format.format(Date(endSec * 1000)))
            } else {
                String.format("%s - %s", format.format(Date(startSec * 1000)), format.format(Date(endSec * 1000)))
            }
        } else {
            ""
        }
    }

    /**
     * Reversed times give 1 minute instead of a negative value. For example, 20:00 to 21:30 is
     * 5400 s, which gives 90.0.
     */
    fun getDurationMinutes(): Float {
        return if (endSec < startSec) {
            1f
        } else {
            (endSec - startSec) / 60f
        }
    }

    /**
     * Clamped to 0 when the end is not after the start.
     */
    fun getLengthSec(): Int {
        val length = endSec - startSec
        return if (length > 0) length.toInt() else 0
    }

    /**
     * Whole minutes by integer division, so 5430 s gives "90'". Times of 0 or -1, and spans that
     * are not positive, give " -- ".
     */
    fun getDurationLabel(): String {
        return if (startSec <= 0 || endSec <= 0 || endSec - startSec <= 0) {
            " -- "
        } else {
            "${(endSec - startSec) / 60}'"
        }
    }

    /**
     * Without an id there is nothing to look up, so the result is null; otherwise the AppSettings
     * entry for this id receives this event's ticketUrl.
     */
    fun getProgram(): LoginCredentials? {
        return if (id == 0L) {
            null
        } else {
            AppSettings.getTicket(id).setBuyTicketUrl(ticketUrl)
        }
    }

    /**
     * Clamped to the event: 0 before the start, the full length after the end, and otherwise now
     * minus start. For example, start 1000, end 4600 and now 2000 give 1000.
     */
    fun getElapsedSec(): Int {
        val now = Clock.nowSeconds()
        return when {
            startSec > now -> 0
            endSec < now -> (endSec - startSec).toInt()
            else -> (now - startSec).toInt()
        }
    }

    /**
     * Tests only for 0, so times of -1 left by JSON without start_ts or end_ts still count as
     * complete.
     */
    fun isComplete(): Boolean {
        return startSec != 0L && endSec != 0L
    }

    /**
     * Exact complement of isComplete.
     */
    fun isIncomplete(): Boolean {
        return startSec == 0L || endSec == 0L
    }

    /**
     * Uses the device locale, unlike the fixed English formats elsewhere. Only -1 gives the
     * dashes; a start of 0 is formatted as the epoch.
     */
    fun formatStart(dateFormat: String): String {
        val simpleDateFormat = SimpleDateFormat(dateFormat, Locale.getDefault())
        return if (startSec == -1L) " -- " else simpleDateFormat.format(Date(startSec * 1000))
    }

    /**
     * Ignores id, title and all other content: the same start, end and channel id make the same
     * event.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? EpgEvent)?.let {
            it.startSec == startSec && it.endSec == endSec && it.channel.getId() == channel.getId()
        } ?: false
    }

    /**
     * Combines exactly the fields that equals compares, so equal events get equal hashes.
     */
    override fun hashCode(): Int {
        return 31 * (31 * startSec.hashCode() + endSec.hashCode()) + channel.getId().hashCode()
    }

    override fun toString(): String {
        val simpleDateFormat = SimpleDateFormat("MM dd HH:mm", Locale.ENGLISH)
        return "$id: (${channel.toString()}) ${simpleDateFormat.format(Date(startSec * 1000))} - ${
            simpleDateFormat.format(Date(endSec * 1000))
        } '$title'"
    }

    companion object {
        /**
         * Pinned so Java serialization does not derive a different id when the class changes.
         */
        private const val serialVersionUID: Long = -5319496191368402861L
        /**
         * The earlier start comes first. Ties go to the lower channel position, and then to
         * case-insensitive title order.
         */
        private val START_ORDER: Comparator<EpgEvent> =
            Comparator { a, b ->
                when {
                    a.startSec > b.startSec -> 1
                    a.startSec < b.startSec -> -1
                    a.channel.getPosition() > b.channel.getPosition() -> 1
                    a.channel.getPosition() < b.channel.getPosition() -> -1
                    else -> a.title.compareTo(b.title, true)
                }
            }

        fun getComparator(): Comparator<EpgEvent> {
            return START_ORDER
        }
    }
}
