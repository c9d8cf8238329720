/*
 * Builds a serializable channel category from one JSON object and falls back to defaults for most
 * absent keys. It requires a "programs" array, which it hands to Channels together with itself, so
 * each parsed channel points back to this category. Stream-id lookups and the paid-channel check
 * delegate to that Channels map. The companion factory uses the private constructor to make a
 * placeholder category that has no channels.
 */
package hu.pelviza.online.v4

import java.io.Serializable
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class Category : Serializable {

    private var categories: Categories
    private var categoryId: Int = 0
    var position = 0
        private set
    var name = "Ismeretlen"
        private set
    private var categoryImageUrl: String = ""
    private var categoryImagePath: String = ""
    private val categoryDescription: String
    private val categoryImageSize: String
    internal var channels: Channels? = null
        private set

    constructor(jsonCategory: JSONObject, categories: Categories) {
        this.categories = categories
        // A missing id becomes Integer.MAX_VALUE, the same id the placeholder category gets.
        categoryId = if (jsonCategory.has("id_category")) {
            jsonCategory.getInt("id_category")
        } else {
            Integer.MAX_VALUE
        }
        // A present but empty name stays "" and does not fall back to "Ismeretlen".
        name = if (jsonCategory.has("category_name")) {
            val tmpName = jsonCategory.optString("category_name", "")
            if (tmpName.isNotEmpty()) {
                // Capitalize each word, with "/" treated as a word separator
                buildString {
                    // "/" becomes a space, then each piece gets an upper-case first letter and a
                    // lower-case rest, with a trailing space that the final trim removes. For
                    // example, "SPORT/hírek" gives "Sport Hírek". Empty pieces from doubled
                    // separators are skipped by the isNotEmpty check.
                    tmpName.replace("/", " ").split(" ".toRegex()).dropLastWhile({ it.isEmpty() }).forEach {
                        if (it.isNotEmpty()) {
                            append(it.substring(0, 1).uppercase(Locale.getDefault()))
                            append(it.substring(1).lowercase(Locale.getDefault()))
                            append(" ")
                        }
                    }
                }.trim { it <= ' ' }
            } else ""
        } else "Ismeretlen"
        categoryDescription = if (jsonCategory.has("category_desc")) {
            jsonCategory.getString("category_desc")
        } else ""
        // A missing position becomes Integer.MAX_VALUE, the highest value an Int can hold.
        position = if (jsonCategory.has("category_pos")) {
            jsonCategory.getInt("category_pos")
        } else Integer.MAX_VALUE
        categoryImagePath = if (jsonCategory.has("droid_category_image")) {
            jsonCategory.getString("droid_category_image")
        } else ""
        categoryImageUrl = if (jsonCategory.has("droid_category_image_url")) {
            jsonCategory.getString("droid_category_image_url")
        } else ""
        categoryImageSize = if (jsonCategory.has("droid_category_image_size")) {
            jsonCategory.getString("droid_category_image_size")
        } else ""
        // Channels are built after every other field is set. A missing "programs" key throws, so
        // the whole category fails to parse.
        if (jsonCategory.has("programs")) {
            val jsonArray = jsonCategory.getJSONArray("programs")
            channels = Channels(jsonArray, this)
        } else {
            throw JSONException("Category: programs missing")
        }
    }

    /**
     * Leaves channels null, so getChannelById returns null and hasPaidChannel returns false for
     * this category.
     */
    private constructor(categories: Categories, position: Int) {
        this.categories = categories
        this.categoryId = Int.MAX_VALUE
        this.position = position
        this.name = "Ismeretlen"
        this.categoryImageUrl = ""
        this.categoryImagePath = ""
        this.categoryDescription = ""
        this.categoryImageSize = ""
    }

    override fun toString(): String {
        return "$categoryId : $name"
    }

    internal fun getChannelById(streamId: Int): Channel? = channels?.getChannelById(streamId)

    /**
     * Returns false when channels is null, when the map is empty, or when no channel is paid.
     */
    fun hasPaidChannel() = channels?.values?.any { it.isPaid } ?: false

    companion object {

        internal fun unknown(categories: Categories) = Category(categories, Integer.MAX_VALUE)
    }
}
