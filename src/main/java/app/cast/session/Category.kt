/*
 * Builds a category of channels either from a JSON object or from a name and position, and answers
 * lookups on the channels it holds. The JSON constructor tidies the display name and fills absent
 * optional fields with defaults. It then passes the required "programs" array to ChannelMap, which
 * creates each Channel with a back-reference to this category. The paid and free checks scan that
 * channel map, which is built once at construction.
 */
package app.cast.session

import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class Category : Serializable {
    companion object {
    }

    private var groups: CategoryMap? = null
    private var id: Int = 0
    private var name: String = ""
    private var description: String = ""
    private var position: Int = 0
    private var imageName: String = ""
    private var imageUrl: String = ""
    private var imageSize: String = ""

    /**
     * Stays null for categories built by the name-based constructor, so getChannel returns null
     * and both paid and free checks return false for them.
     */
    private var channels: ChannelMap? = null

    /**
     * Builds a category with no channels: id is Int.MAX_VALUE, the given position and name are
     * kept, and every other text field is empty.
     */
    constructor(categories: CategoryMap, categoryPosition: Int, name: String) {
        this.groups = categories
        this.id = Integer.MAX_VALUE
        this.position = categoryPosition
        this.name = name
        this.imageUrl = ""
        this.imageName = ""
        this.description = ""
        this.imageSize = ""
    }

    @Throws(JSONException::class)
    constructor(jsonCategory: JSONObject, categories: CategoryMap) {
        this.groups = categories
        // An absent id_category falls back to Int.MAX_VALUE, the same id the name-based
        // constructor uses.
        this.id = if (jsonCategory.has("id_category")) jsonCategory.getInt("id_category") else Int.MAX_VALUE

        if (jsonCategory.has("category_name")) {
            val name = jsonCategory.optString("category_name", "")
            if (name.isNotEmpty()) {
                this.name = ""

                // Capitalize every word, treating "/" as a separator
                val tmpStr = name.replace("/", " ", false)
                val tmpString = StringBuilder()
                val split = tmpStr.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (token in split) {
                    if (token.isNotEmpty()) {
                        tmpString.append(token.substring(0, 1).uppercase()).append(token.substring(1).lowercase()).append(" ")
                    }
                }
                // Drops the trailing space that the loop appends after the last word.
                this.name = tmpString.toString().trim { it <= ' ' }
            } else {
                this.name = ""
            }
        } else {
            // Only an absent key gets the unknown text; a key that is present but empty leaves the
            // name empty.
            this.name = Constants.getUnknownText()
        }

        this.description =
            if (jsonCategory.has("category_desc")) jsonCategory.getString("category_desc") else ""
        this.position =
            if (jsonCategory.has("category_pos")) jsonCategory.getInt("category_pos") else Integer.MAX_VALUE
        this.imageName =
            if (jsonCategory.has("droid_category_image")) jsonCategory.getString("droid_category_image") else ""
        this.imageUrl =
            if (jsonCategory.has("droid_category_image_url")) jsonCategory.getString("droid_category_image_url") else ""
        this.imageSize =
            if (jsonCategory.has("droid_category_image_size")) jsonCategory.getString("droid_category_image_size") else ""

        // programs is the only key whose absence fails the whole category; single bad entries
        // inside it are instead logged and skipped by ChannelMap.
        if (!jsonCategory.has("programs")) throw JSONException("Category: programs missing")
        val programs = jsonCategory.getJSONArray("programs")
        this.channels = ChannelMap(programs, this)
    }

    fun getChannel(streamId: Int): Channel? {
        return channels?.getChannel(streamId)
    }

    fun getChannels(): ChannelMap? {
        return channels
    }

    fun getName(): String {
        return name
    }

    fun getPosition(): Int {
        return position
    }

    fun hasPaidChannel(): Boolean {
        return channels?.values?.any { channel -> channel.isPaid() } ?: false
    }

    fun hasFreeChannel(): Boolean {
        // "Free" here only means not paid per Channel.isPaid; it does not read Channel's separate
        // free flag.
        return channels?.values?.any { channel -> !channel.isPaid() } ?: false
    }

    override fun toString(): String {
        return "$id : $name"
    }
}
