/*
 * Parses one channel entry from JSON into a serializable object tied to its Category. Every key
 * from id_stream through droid_button_url must be present, or the constructor throws
 * JSONException; "paid" and "vod" default to false. Quality flags that are read as "1" strings
 * drive the lowest, highest and supports lookups against the Quality enum. Favorite state is not
 * kept on the object: isFavorite reads and writes Database by streamId on each access. Equality
 * and hashing use only streamId. The companion builds a placeholder channel that supports every
 * quality for a given stream id.
 */
package hu.pelviza.online.v4

import hu.pelviza.online.v4.adapter.Quality
import hu.pelviza.online.v4.database.Database
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class Channel : Serializable {
    var category: Category? = null
        private set
    var streamName = "Ismeretlen"
        private set
    private var logoPath = ""
    var streamId: Int = 0
        private set
    private var streamDescription: String? = null
    var position: Int = 0
        private set
    private var averageBitRate: Int? = null
    var isLowQuality: Boolean = false
        private set
    var isMidQuality: Boolean = false
        private set
    var isHighQuality: Boolean = false
        private set
    var isHighDefinition: Boolean = false
        private set
    private var smallThumbnailPath: String? = null
    private var smallThumbnailSize: String? = null
    private var largeThumbnailPath: String? = null
    private var largeThumbnailSize: String? = null
    private var thumbnailUrl: String? = null
    private var logoSize: String? = null
    private var channelAccess: Int = 0
    /**
     * Starts true. The constructor clears it only when "free" is exactly "1".
     */
    private var encrypted = true
    private var androidLogoPath: String? = null
    private var androidWhiteBalanceLogoPath: String? = null
    private var androidLogoSize: String? = null
    private var androidLogoUrl: String? = null
    private var androidButtonLogoPath: String? = null
    private var androidActiveButtonLogoPath: String? = null
    private var androidButtonLogoSize: String? = null
    private var androidButtonLogoUrl: String? = null
    var isPaid: Boolean = false
        private set
    private var isVoD: Boolean = false

    /**
     * Leaves every field at its declared default: streamName "Ismeretlen", streamId 0, all quality
     * flags false and encrypted true.
     */
    private constructor(category: Category) {
        this.category = category
    }

    constructor(jsonChannel: JSONObject, category: Category) : this(category) {

        encrypted = true

        // optInt falls back to -1 when the present value cannot be read as an int. That is the
        // value isEmpty checks for.
        if (jsonChannel.has("id_stream")) {
            streamId = jsonChannel.optInt("id_stream", -1)
        } else throw JSONException("Channel: id_stream missing")
        if (jsonChannel.has("stream_name")) {
            streamName = jsonChannel.getString("stream_name")
        } else throw JSONException("Channel: stream_name missing")
        if (jsonChannel.has("stream_desc")) {
            streamDescription = jsonChannel.getString("stream_desc")
        } else throw JSONException("Channel: stream_desc missing")
        if (jsonChannel.has("stream_pos")) {
            position = jsonChannel.getInt("stream_pos")
        } else throw JSONException("Channel: stream_pos missing")
        if (jsonChannel.has("abr")) {
            averageBitRate = jsonChannel.getInt("abr")
        } else throw JSONException("Channel: abr missing")
        // The quality keys are the Quality enum constants' names. A flag is true only when the
        // value's string is exactly "1", so "0", "true" or "2" all give false.
        if (jsonChannel.has(Quality.Q_LQ.name)) {
            isLowQuality = jsonChannel.getString(Quality.Q_LQ.name).compareTo("1") == 0
        } else throw JSONException("Channel: lq missing")
        if (jsonChannel.has(Quality.Q_HQ.name)) {
            isHighQuality = jsonChannel.getString(Quality.Q_HQ.name).compareTo("1") == 0
        } else throw JSONException("Channel: hq missing")
        if (jsonChannel.has(Quality.Q_MQ.name)) {
            isMidQuality = jsonChannel.getString(Quality.Q_MQ.name).compareTo("1") == 0
        } else throw JSONException("Channel: mq missing")
        if (jsonChannel.has(Quality.Q_HD.name)) {
            isHighDefinition = jsonChannel.getString(Quality.Q_HD.name).compareTo("1") == 0
        } else throw JSONException("Channel: hd missing")
        if (jsonChannel.has(Quality.Q_LQ.name)) {
            isLowQuality = jsonChannel.getString(Quality.Q_LQ.name).compareTo("1") == 0
        } else throw JSONException("Channel: lq missing")
        if (jsonChannel.has("thumbnail_small")) {
            smallThumbnailPath = jsonChannel.getString("thumbnail_small")
        } else throw JSONException("Channel: thumbnail_small missing")
        if (jsonChannel.has("thumbnail_small_size")) {
            smallThumbnailSize = jsonChannel.getString("thumbnail_small_size")
        } else throw JSONException("Channel: thumbnail_small_size missing")
        if (jsonChannel.has("thumbnail_large")) {
            largeThumbnailPath = jsonChannel.getString("thumbnail_large")
        } else throw JSONException("Channel: thumbnail_large missing")
        if (jsonChannel.has("thumbnail_large_size")) {
            largeThumbnailSize = jsonChannel.getString("thumbnail_large_size")
        } else throw JSONException("Channel: thumbnail_large_size missing")
        if (jsonChannel.has("thumbnail_url")) {
            thumbnailUrl = jsonChannel.getString("thumbnail_url")
        } else throw JSONException("Channel: thumbnail_url missing")
        if (jsonChannel.has("logo")) {
            logoPath = jsonChannel.getString("logo")
        } else throw JSONException("Channel: logo missing")
        if (jsonChannel.has("logo_size")) {
            logoSize = jsonChannel.getString("logo_size")
        } else throw JSONException("Channel: logo_size missing")
        if (jsonChannel.has("access")) {
            channelAccess = jsonChannel.getInt("access")
        } else throw JSONException("Channel: access missing")
        // Any "free" value other than "1" keeps the channel marked encrypted.
        if (jsonChannel.has("free")) {
            encrypted = jsonChannel.getString("free").compareTo("1") != 0
        } else throw JSONException("Channel: free missing")
        if (jsonChannel.has("droid_logo")) {
            androidLogoPath = jsonChannel.getString("droid_logo")
        } else throw JSONException("Channel: droid_logo missing")
        if (jsonChannel.has("droid_logo_wb")) {
            androidWhiteBalanceLogoPath = jsonChannel.getString("droid_logo_wb")
        } else throw JSONException("Channel: droid_logo_wb missing")
        if (jsonChannel.has("droid_logo_size")) {
            androidLogoSize = jsonChannel.getString("droid_logo_size")
        } else throw JSONException("Channel: droid_logo_size missing")
        if (jsonChannel.has("droid_logo_url")) {
            androidLogoUrl = jsonChannel.getString("droid_logo_url")
        } else throw JSONException("Channel: droid_logo_url missing")
        if (jsonChannel.has("droid_button")) {
            androidButtonLogoPath = jsonChannel.getString("droid_button")
        } else throw JSONException("Channel: droid_button missing")
        if (jsonChannel.has("droid_button_on")) {
            androidActiveButtonLogoPath = jsonChannel.getString("droid_button_on")
        } else throw JSONException("Channel: droid_button_on missing")
        if (jsonChannel.has("droid_button_size")) {
            androidButtonLogoSize = jsonChannel.getString("droid_button_size")
        } else throw JSONException("Channel: droid_button_size missing")
        if (jsonChannel.has("droid_button_url")) {
            androidButtonLogoUrl = jsonChannel.getString("droid_button_url")
        } else throw JSONException("Channel: droid_button_url missing")
        // The value is read with get().toString(), so both a number 1 and a string "1" count as
        // paid. A missing key gives false instead of throwing, unlike the keys above.
        isPaid = if (jsonChannel.has("paid")) {
            ("" + jsonChannel.get("paid").toString()).compareTo("1") == 0
        } else false
        isVoD = if (jsonChannel.has("vod")) {
            ("" + jsonChannel.get("vod").toString()).compareTo("1") == 0
        } else false

    }

    /**
     * True only when id_stream held -1 or a value optInt could not convert.
     */
    val isEmpty: Boolean
        get() = streamId == -1

    /**
     * Joins the logo base URL and the logo path with "/".
     */
    fun getLogoUrl() = "$androidLogoUrl/$androidLogoPath"

    /**
     * Per-stream keys come from streamId, e.g. stream 42 gives "logo_42" and "thumb_42".
     */
    val logoKey: String
        get() = "logo_$streamId"

    val thumbKey: String
        get() = "thumb_$streamId"

    /**
     * A paid channel never counts as encrypted. An unpaid one counts as encrypted unless "free"
     * was "1". Example: paid=1, free=0 gives false; paid=0, free=0 gives true.
     */
    val isEncrypted: Boolean
        get() = !isPaid && encrypted

    /**
     * Each read queries Database. Setting true adds the id to the favorites, and setting false
     * deletes it.
     */
    var isFavorite: Boolean
        get() = Database.isFavorite(streamId)
        set(value) {
            if (value) {
                Database.addFavorite(streamId)
            } else {
                Database.deleteFavorite(streamId)
            }
        }

    override fun toString() = "$streamId: $streamName"

    fun getThumbnailUrl() = "$thumbnailUrl/$smallThumbnailPath"

    /**
     * Only streamId is compared, so channels with the same id are equal even if their categories
     * or other fields differ. hashCode stays consistent with this by returning the id itself.
     */
    override fun equals(other: Any?) = other is Channel && this.streamId == other.streamId

    override fun hashCode() = this.streamId

    /**
     * Checks from LQ upward and returns the first supported quality, or EMPTY if none is set.
     * Example: with only MQ and HD set, this gives Q_MQ while getHighestQuality gives Q_HD.
     */
    fun getLowestQuality(): Quality {
        return when {
            isLowQuality -> Quality.Q_LQ
            isMidQuality -> Quality.Q_MQ
            isHighQuality -> Quality.Q_HQ
            isHighDefinition -> Quality.Q_HD
            else -> Quality.EMPTY
        }
    }

    fun getHighestQuality(): Quality {
        return when {
            isHighDefinition -> Quality.Q_HD
            isHighQuality -> Quality.Q_HQ
            isMidQuality -> Quality.Q_MQ
            isLowQuality -> Quality.Q_LQ
            else -> Quality.EMPTY
        }
    }

    fun hasVideoOnDemand() = isVoD

    /**
     * A null quality or EMPTY always yields false.
     */
    fun supportsQuality(quality: Quality?) =
             when (quality) {
                Quality.Q_LQ -> isLowQuality
                Quality.Q_MQ -> isMidQuality
                Quality.Q_HQ -> isHighQuality
                Quality.Q_HD -> isHighDefinition
                else -> false
            }

    companion object {

        /**
         * The constructor gets the category that categories[0] returns, or else the one
         * addUnknown() returns. The chained assignments copy HD's true down through HQ, MQ and LQ,
         * so all four flags end up set. Every other field keeps the private-constructor defaults,
         * so isEncrypted is true only when paid is false.
         */
        fun unknown(categories: Categories,paid:Boolean,streamId:Int) =
                Channel(categories[0]?: categories.addUnknown()).apply {
                    isPaid = paid
                    isHighDefinition = true
                    isHighQuality =  isHighDefinition
                    isMidQuality = isHighQuality
                    isLowQuality = isMidQuality
                    this.streamId = streamId
                    // Replaces the category set by the constructor with the one getCategory(0)
                    // returns, or else with one from addUnknown().
                    this.category = categories.getCategory(0)?: categories.addUnknown()
                }
    }
}
