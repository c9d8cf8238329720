/*
 * Holds one streamable channel parsed from a JSON object, or a placeholder built from only a
 * category. The JSON constructor checks each required key and throws JSONException on the first
 * one missing, so ChannelMap can drop that entry. Only logo_dark, paid and vod are optional.
 * Quality is kept as four independent flags; hasQuality tests one, while getQuality and
 * getQualityType pick the highest and lowest set flag. Identity, equality, cache keys and the
 * favorite state in AppSettings all derive from the id alone.
 */
package app.cast.session

import app.channels.VideoQuality
import app.database.AppSettings
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class Channel : Serializable {
    // region <Properties>
    private var category: Category? = null
    private var id: Int = 0
    private var name: String? = null
    private var description: String? = null
    private var position: Int = 0

    /**
     * Parsed from "abr" as an int but not read by any method here.
     */
    private var abr: Int? = null
    private var lowQuality: Boolean = false;
    private var mediumQuality: Boolean = false;
    private var highQuality: Boolean = false;
    private var highDefinition: Boolean = false;

    private var thumbnailSmall: String? = null
    private var thumbnailSmallSize: String? = null
    private var thumbnailLarge: String? = null
    private var thumbnailLargeSize: String? = null
    private var thumbnailUrl: String? = null

    private var logo: String? = null
    private var logoSize: String? = null
    private var access: Int = 0
    /**
     * Defaults to true for the placeholder constructor; the JSON constructor sets it from the
     * "free" field.
     */
    private var free: Boolean = true;
    private var droidLogo: String? = null
    private var droidLogoWb: String? = null
    private var droidLogoSize: String? = null
    private var droidLogoUrl: String? = null
    private var logoDark: String? = null

    private var droidButton: String? = null
    private var droidButtonOn: String? = null
    private var droidButtonSize: String? = null
    private var droidButtonUrl: String? = null

    /**
     * Set from optional JSON and by setPaid; it defaults to false when the key is absent.
     */
    private var paid: Boolean = false;
    private var vod: Boolean = false;
    // endregion

    // region <Constructors>
    constructor(category: Category?) {
        this.category = category
        this.name = Constants.getUnknownText()
        this.logo = ""
    }

    @Throws(JSONException::class)
    constructor(jsonChannel: JSONObject, category: Category) {
        this.category = category
        if (!jsonChannel.has("id_stream")) throw JSONException("Channel: id_stream missing")
        // optInt returns -1 when the value cannot be read as an int, and isInvalid reports exactly
        // that id.
        this.id = jsonChannel.optInt("id_stream", -1)
        if (!jsonChannel.has("stream_name")) throw JSONException("Channel: stream_name missing")
        this.name = jsonChannel.getString("stream_name")
        if (!jsonChannel.has("stream_desc")) throw JSONException("Channel: stream_desc missing")
        this.description = jsonChannel.getString("stream_desc")
        if (!jsonChannel.has("stream_pos")) throw JSONException("Channel: stream_pos missing")
        this.position = jsonChannel.getInt("stream_pos")
        if (!jsonChannel.has("abr")) throw JSONException("Channel: abr missing")
        this.abr = jsonChannel.getInt("abr")
        // Each quality flag is true only when the field's string value equals "1"; any other value
        // gives false. The keys are the VideoQuality constant names.
        if (!jsonChannel.has(VideoQuality.low.name)) throw JSONException("Channel: lq missing") else this.lowQuality = jsonChannel.getString(VideoQuality.low.name).compareTo("1") == 0
        if (!jsonChannel.has(VideoQuality.high.name)) throw JSONException("Channel: hq missing") else this.highQuality = jsonChannel.getString(VideoQuality.high.name).compareTo("1") == 0
        if (!jsonChannel.has(VideoQuality.medium.name)) throw JSONException("Channel: mq missing") else this.mediumQuality = jsonChannel.getString(VideoQuality.medium.name).compareTo("1") == 0
        if (!jsonChannel.has(VideoQuality.hd.name)) throw JSONException("Channel: hd missing") else this.highDefinition = jsonChannel.getString(VideoQuality.hd.name).compareTo("1") == 0
        if (!jsonChannel.has(VideoQuality.low.name)) throw JSONException("Channel: lq missing") else this.lowQuality = jsonChannel.getString(VideoQuality.low.name).compareTo("1") == 0
        if (!jsonChannel.has("thumbnail_small")) throw JSONException("Channel: thumbnail_small missing")
        this.thumbnailSmall = jsonChannel.getString("thumbnail_small")
        if (!jsonChannel.has("thumbnail_small_size")) throw JSONException("Channel: thumbnail_small_size missing")
        this.thumbnailSmallSize = jsonChannel.getString("thumbnail_small_size")
        if (!jsonChannel.has("thumbnail_large")) throw JSONException("Channel: thumbnail_large missing")
        this.thumbnailLarge = jsonChannel.getString("thumbnail_large")
        if (!jsonChannel.has("thumbnail_large_size")) throw JSONException("Channel: thumbnail_large_size missing")
        this.thumbnailLargeSize = jsonChannel.getString("thumbnail_large_size")
        if (!jsonChannel.has("thumbnail_url")) throw JSONException("Channel: thumbnail_url missing")
        this.thumbnailUrl = jsonChannel.getString("thumbnail_url")
        if (!jsonChannel.has("logo")) throw JSONException("Channel: logo missing")
        this.logo = jsonChannel.getString("logo")
        if (!jsonChannel.has("logo_size")) throw JSONException("Channel: logo_size missing")
        this.logoSize = jsonChannel.getString("logo_size")
        if (!jsonChannel.has("access")) throw JSONException("Channel: access missing")
        this.access = jsonChannel.getInt("access")
        if (!jsonChannel.has("free")) throw JSONException("Channel: free missing")
        else this.free = jsonChannel.getString("free").compareTo("1") != 0
        if (!jsonChannel.has("droid_logo")) throw JSONException("Channel: droid_logo missing")
        this.droidLogo = jsonChannel.getString("droid_logo")
        if (!jsonChannel.has("droid_logo_wb")) throw JSONException("Channel: droid_logo_wb missing")
        this.droidLogoWb = jsonChannel.getString("droid_logo_wb")
        if (!jsonChannel.has("droid_logo_size")) throw JSONException("Channel: droid_logo_size missing")
        this.droidLogoSize = jsonChannel.getString("droid_logo_size")
        if (!jsonChannel.has("droid_logo_url")) throw JSONException("Channel: droid_logo_url missing")
        this.droidLogoUrl = jsonChannel.getString("droid_logo_url")

        // Optional, unlike the other logo fields: it stays null when absent instead of throwing.
        this.logoDark = if (jsonChannel.has("logo_dark")) jsonChannel.getString("logo_dark") else null

        if (!jsonChannel.has("droid_button")) throw JSONException("Channel: droid_button missing")
        this.droidButton = jsonChannel.getString("droid_button")
        if (!jsonChannel.has("droid_button_on")) throw JSONException("Channel: droid_button_on missing")
        this.droidButtonOn = jsonChannel.getString("droid_button_on")
        if (!jsonChannel.has("droid_button_size")) throw JSONException("Channel: droid_button_size missing")
        this.droidButtonSize = jsonChannel.getString("droid_button_size")
        if (!jsonChannel.has("droid_button_url")) throw JSONException("Channel: droid_button_url missing")
        this.droidButtonUrl = jsonChannel.getString("droid_button_url")

        // Concatenating with "" turns the raw value into text, so both the number 1 and the string
        // "1" count as true; a missing key gives false.
        this.paid = jsonChannel.has("paid") && ("" + jsonChannel["paid"]).compareTo("1") == 0
        this.vod = jsonChannel.has("vod") && ("" + jsonChannel["vod"]).compareTo("1") == 0
    }
    // endregion

    // region <Getters>
    fun hasQuality(quality: VideoQuality?): Boolean {
        if (quality == VideoQuality.low) {
            return lowQuality
        } else if (quality == VideoQuality.medium) {
            return mediumQuality
        } else if (quality == VideoQuality.high) {
            return highQuality
        } else if (quality == VideoQuality.hd) {
            return highDefinition
        } else {
            return false
        }
    }

    fun getCategory(): Category? {
        return category
    }

    fun getLogoDarkKey(): String? {
        // Cache key built from the id, e.g. id 42 gives "logo_dark_42"; it changes if setId is
        // called.
        return "logo_dark_$id"
    }

    fun getLogoDarkUrl(): String? {
        return logoDark
    }

    /**
     * Returns the highest quality flagged, e.g. medium and hd both set gives hd, while
     * getQualityType would give medium; no flags gives none.
     */
    fun getQuality(): VideoQuality {
        if (highDefinition) {
            return VideoQuality.hd
        } else if (highQuality) {
            return VideoQuality.high
        } else if (mediumQuality) {
            return VideoQuality.medium
        } else if (lowQuality) {
            return VideoQuality.low
        } else {
            return VideoQuality.none;
        }
    }

    fun getLogoKey(): String? {
        return "logo_$id"
    }

    fun getDroidLogoPath(): String {
        // Joins the URL and file name with "/". Kotlin renders a null part as the text "null",
        // which happens on placeholder channels unless the setters have been called.
        return droidLogoUrl + "/" + droidLogo
    }

    /**
     * Returns the lowest quality flagged; order is low, medium, high, hd, then none.
     */
    fun getQualityType(): VideoQuality {
        if (lowQuality) {
            return VideoQuality.low
        } else if (mediumQuality) {
            return VideoQuality.medium
        } else if (highQuality) {
            return VideoQuality.high
        } else if (highDefinition) {
            return VideoQuality.hd
        } else {
            return VideoQuality.none
        }
    }

    fun getPosition(): Int {
        return position
    }

    fun getId(): Int {
        return id
    }

    val nameValue: String?
        get() = name

    fun getName(): String? {
        return name
    }

    fun getThumbKey(): String? {
        return "thumb_$id"
    }

    fun getThumbnailPath(): String? {
        return thumbnailUrl + "/" + thumbnailSmall
    }

    fun isVod(): Boolean {
        return vod
    }

    fun isInvalid(): Boolean {
        return id == -1
    }

    fun isPlayable(): Boolean {
        // Playable only when the channel is not paid and its free flag is true; both flags must
        // hold.
        return !paid && this.free
    }

    fun isFavorite(): Boolean {
        // Favorite state is not stored on the object; it is looked up in AppSettings by the
        // current id.
        return AppSettings.isFavorite(id)
    }

    fun isHd(): Boolean {
        return highDefinition
    }

    fun isHq(): Boolean {
        return highQuality
    }

    fun isLq(): Boolean {
        return lowQuality
    }

    fun isMq(): Boolean {
        return mediumQuality
    }

    fun isPaid(): Boolean {
        return paid
    }
    // endregion

    // region <Setters>
    fun setId(id: Int) {
        this.id = id
    }

    fun setName(name: String) {
        this.name = name
    }

    fun setDroidLogo(droidLogo: String?) {
        this.droidLogo = droidLogo
    }

    fun setDroidLogoUrl(droidLogoUrl: String?) {
        this.droidLogoUrl = droidLogoUrl
    }

    fun setLogoDark(logoDarkUrl: String?) {
        this.logoDark = logoDarkUrl
    }

    /**
     * true calls AppSettings.appendRank for this id and false calls removeRank, so the channel
     * must have its final id before this is called.
     */
    fun setFavorite(value: Boolean) {
        if (value) {
            AppSettings.appendRank(id)
        } else {
            AppSettings.removeRank(id)
        }
    }

    fun setPaid(paid: Boolean) {
        this.paid = paid
    }
    // endregion

    // region <Methods>
    override fun equals(other: Any?): Boolean {
        // Equality and hashCode use only the id, so two channels with the same id from different
        // categories compare equal and collide in sets and maps.
        return other is Channel && this.id == other.id
    }

    override fun hashCode(): Int {
        return this.id
    }

    override fun toString(): String {
        return "$id: $name"
    }
    // endregion
}
