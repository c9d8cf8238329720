/*
 * Holds one programme-guide entry for a channel: start and end as Unix seconds, texts, rating,
 * ticket data and image size. It is filled either from a JSON object or as a placeholder with a
 * fixed name and an optional time span. The derived properties (length, interval, elapsed time,
 * current and outdated flags) are computed from startSec and endSec on every read and compared
 * against TimeUtils clock values, so their results change as time passes. Equality and hashing
 * look only at the time span and the channel's streamId; id, name and the other fields play no
 * part. Each read of ticket goes to Database.
 */
package hu.pelviza.online.v4

import hu.pelviza.helper.Logger
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.utils.ReportSender
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class Event : Serializable {
    /**
     * Unix seconds, 0 when not set; isEmpty treats a zero start or end as an empty entry.
     */
    var startSec: Long = 0
        private set
    var endSec: Long = 0
        private set
    val channel: Channel
    val name: String
    val description: String
    val longDescription: String
    private val eventLogoPath: String
    private val startTime: String
    val ratingCountry: String
    val ratingValue: String
    val ticketUrl: String
    private val childProtection: String
    val price: String
    private val isBlackout: Boolean
    private val imageWidth: Int
    private val imageHeight: Int
    /**
     * Set only from id_epg in the JSON constructor; while it stays 0, ticket returns null.
     */
    var id: Long = 0
        private set
    private var current: Boolean = false

    val isEmpty: Boolean
        get() = startSec == 0L || endSec == 0L

    val ticket: Ticket?
        get() {
            if (id == 0L) return null
            // Every read queries Database again and puts this entry's ticketUrl on the returned
            // ticket.
            val ticket = Database.getTicket(id)
            ticket.setBuyTicketUrl(ticketUrl)
            return ticket
        }

    val isCurrent: Boolean
        get() {
            val currentTime = TimeUtils.unixTime
            // Start is exclusive and end inclusive: with start 1000 and end 2000, a clock of 1000
            // is not current and a clock of 2000 is.
            return startSec < currentTime && endSec >= currentTime
        }

    val length: Int
        get() {
            // The Long difference is narrowed to Int, and a zero or negative span gives 0.
            val seconds = endSec - startSec
            return if (seconds > 0) seconds.toInt() else 0
        }

    val lengthMinutes: Float
        get() = if (endSec < startSec) 1f else (endSec - startSec) / 60f

    val stringLength: String
        get() = if (startSec <= 0 || endSec <= 0 || endSec - startSec <= 0) " -- " else "${(endSec - startSec) / 60}'"

    val interval: String
        get() = when {
            startSec > 0 && endSec > 0 -> {
                // SimpleDateFormat uses the default time zone, so the HH:mm times are local
                // wall-clock times.
                val dateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
                String.format("%s - %s", dateFormat.format(Date(startSec * 1000)), dateFormat.format(Date(endSec * 1000)))
            }
            else -> " -- "
        }

    val date: Date
        get() = Date(startSec * 1000)

    val isOutDated: Boolean
        get() {
            val now = TimeUtils.currentTime
            // endSec is scaled to milliseconds before the comparison with TimeUtils.currentTime,
            // while isCurrent and elapsedTime compare seconds with TimeUtils.unixTime; an unset
            // endSec of 0 always counts as outdated.
            val endTime = endSec * 1000
            return now > endTime
        }

    val elapsedTime: Int
        get() {
            val currentTimeSec = TimeUtils.unixTime
            // Seconds played so far, held within the span: 0 before the start, the full length
            // after the end; start 1000, end 4600 and now 2000 give 1000.
            return when {
                startSec > currentTimeSec -> 0
                endSec < currentTimeSec -> (endSec - startSec).toInt()
                else -> (currentTimeSec - startSec).toInt()
            }
        }

    /**
     * Placeholder with zero times, so isEmpty is true; all texts are blank apart from the fixed
     * name.
     */
    constructor(channel: Channel) {
        name = "Nincs adat"
        description = ""
        longDescription = ""
        eventLogoPath = ""
        startTime = ""
        ratingCountry = ""
        ratingValue = ""
        ticketUrl = ""
        childProtection = ""
        price = ""
        isBlackout = false
        imageWidth = 0
        imageHeight = 0
        this.channel = channel
    }

    /**
     * Placeholder for a given span; addRowEvents in the renderer uses it to fill holes between
     * consecutive entries.
     */
    constructor(channel: Channel, startSec: Long, endSec: Long) {
        name = "Nincs adat"
        description = ""
        longDescription = ""
        eventLogoPath = ""
        startTime = ""
        ratingCountry = ""
        ratingValue = ""
        ticketUrl = ""
        childProtection = ""
        price = ""
        isBlackout = false
        imageWidth = 0
        imageHeight = 0
        this.startSec = startSec
        this.endSec = endSec
        this.channel = channel
    }

    /**
     * A field is read only when its key exists; absent keys leave id and times at 0 and strings
     * empty.
     */
    constructor(jsonEvent: JSONObject, channel: Channel) {
        this.channel = channel

        if (jsonEvent.has("id_epg")) {
            id = jsonEvent.getLong("id_epg")
        }
        startTime = if (jsonEvent.has("start_time"))
            jsonEvent.optString("start_time", "") else ""
        if (jsonEvent.has("start_ts")) {
            // getLong throws JSONException for a non-numeric value, and the Events parsers catch
            // it for each entry separately.
            startSec = jsonEvent.getLong("start_ts")
        }
        if (jsonEvent.has("end_ts")) {
            endSec = jsonEvent.getLong("end_ts")
        }
        if (jsonEvent.has("current")) {
            // Only the integer 1 sets the flag; getInt throws on a value that is not numeric.
            current = jsonEvent.getInt("current") == 1
        }
        name = if (jsonEvent.has("program_name"))
            jsonEvent.optString("program_name", "") else ""
        description = if (jsonEvent.has("program_description"))
            jsonEvent.optString("program_description", "") else ""
        longDescription = if (jsonEvent.has("program_description_l"))
            jsonEvent.optString("program_description_l") else ""
        eventLogoPath = if (jsonEvent.has("program_image"))
            jsonEvent.optString("program_image", "") else ""
        // Image size comes as "<width>x<height>"
        val size = if (jsonEvent.has("program_image_size"))
            // Trailing empty parts are dropped, so "1x" yields one part; any value other than
            // exactly two parts sets both dimensions to 0.
            jsonEvent.getString("program_image_size").split("x".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray() else arrayOf()
        if (size.size == 2) {
            // A non-numeric part is logged and reported, and only that dimension falls back to 0.
            imageWidth = try {
                size[0].toInt()
            } catch (e: Exception) {
                Logger.logError(e, ReportSender)
                0
            }

            imageHeight = try {
                size[1].toInt()
            } catch (e: Exception) {
                Logger.logError(e, ReportSender)
                0
            }
        } else {
            imageWidth = 0
            imageHeight = 0
        }
        ratingCountry = if (jsonEvent.has("rating_country"))
            jsonEvent.optString("rating_country", "") else ""
        ratingValue = if (jsonEvent.has("rating_value"))
            jsonEvent.optString("rating_value", "") else ""
        // Compares the string form of the value, so both the number 1 and the string "1" mark a
        // blackout.
        isBlackout = jsonEvent.opt("blackout")?.toString() == "1"
        childProtection = if (jsonEvent.has("childProtection"))
            jsonEvent.optString("childProtection", "") else ""
        ticketUrl = if (jsonEvent.has("buy_ticket_url"))
            jsonEvent.optString("buy_ticket_url", "") else ""
        price = if (jsonEvent.has("ticket_price"))
            jsonEvent.optString("ticket_price", "") else ""
    }

    fun getDate(dateFormat: String): String {
        val dateFormat1 = SimpleDateFormat(dateFormat, Locale.getDefault())
        // Only -1 gives the dash placeholder; an unset start of 0 is formatted as the epoch in the
        // caller's pattern and the device locale.
        return if (startSec == -1L)
            " -- "
        else
            dateFormat1.format(Date(startSec * 1000))
    }

    override fun toString(): String {
        val dateFormat = SimpleDateFormat("MM dd HH:mm", Locale.ENGLISH)
        return "$id: ($channel) ${dateFormat.format(Date(startSec * 1000))} " +
                "- ${dateFormat.format(Date(endSec * 1000))} '$name'"
    }

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is Event) {
            return false
        }
        // The streamId values are compared with ===, so identity decides rather than equals.
        return other.startSec == this.startSec && other.endSec == this.endSec &&
                other.channel.streamId === this.channel.streamId
    }

    override fun hashCode(): Int {
        // Hashes the same three values that equals compares.
        return java.util.Objects.hash(startSec, endSec, channel.streamId)
    }

    companion object
}
