/*
 * Reads the home screen JSON and keeps only the promo category's title, description, image URL and
 * link. Categories are first collected into a map keyed by "category_pos", then handled in
 * ascending position order. Special categories of type "promo" are parsed by parsePromo.
 * "Recommended" categories are accepted without storing anything, and other types are logged.
 * Failures are logged and, for missing or invalid data, recorded in error while parsing of the
 * remaining categories continues.
 */
package app.cast.session

import app.analytics.CrashReporter
import android.util.Log
import app.dialog.LogConfig
import java.net.MalformedURLException
import java.net.URL
import java.util.TreeMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses the home screen categories.
 *
 */
class HomeScreenData(private val json: JSONObject?) {
    var promoTitle: String? = null
        private set
    var promoDescription: String? = null
        private set
    /** destination of the promo image link */
    private var promoDestination: String? = null
    var promoImageUrl: String? = null
        private set
    /**
     * Stays null after a clean parse; a later failure overwrites an earlier message.
     */
    private var error: String? = null // if not null then in error state

    init {
        try {
            val dataObj = json?.optJSONObject("data")
            if (dataObj != null) {
                val categoriesArr = dataObj.optJSONArray("categories")
                if (categoriesArr != null) {
                    // Keys iterate in ascending order; a duplicate category_pos replaces the
                    // earlier category with the later one.
                    val categoriesMap = TreeMap<Int, JSONObject>()

                    // pass 1 - collect categories into TreeMap for sorting
                    for (a in 0 until categoriesArr.length()) {
                        try {
                            val ci = categoriesArr.getJSONObject(a)
                            // A category without an integer category_pos throws here, is skipped,
                            // and sets error; the loop goes on.
                            val pos = ci.getInt("category_pos")
                            categoriesMap[pos] = ci

                        } catch (e: JSONException) {
                            LogConfig.logException(e, CrashReporter)
                            error = "Invalid 'category!'"
                        }

                    }

                    // read items IN ORDER
                    for (pos in categoriesMap.keys) {
                        try {
                            // Get the TreeMap element -the JSONObject.
                            val ci = categoriesMap[pos]
                            if (ci != null) {
                                // A missing category_special throws and skips the category; values
                                // other than 1 are ignored.
                                val specialCategory = ci.getInt("category_special")
                                if (specialCategory == 1) {
                                    // special category
                                    val categoryType = ci.getString("category_type")
                                    if (categoryType == "promo") {
                                        // If several promo categories exist, the one at the
                                        // highest position wins, because parsePromo clears the
                                        // fields first.
                                        parsePromo(ci)

                                    } else if (categoryType == "recommended") {
                                        // recomended channels

                                    } else {
                                        LogConfig.logException(Exception("unknown category_type: " + ci.getString("category_type")), CrashReporter)
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            LogConfig.logException(e, CrashReporter)
                        }

                    }
                } else {
                    error = "Invalid 'categories'"
                }
            } else {
                error = "data missing"
            }

        } catch (e: JSONException) {
            LogConfig.logException(e, CrashReporter)
            error = "Invalid 'data'"
        }

    }

    private fun parsePromo(ci: JSONObject) {
        // Clearing the fields first keeps a promo that lacks some fields from inheriting values of
        // an earlier promo.
        promoImageUrl = null
        promoDescription = null
        promoTitle = null
        promoDestination = null

        try {
            if (ci.has("promo")) {
                val promo = ci.getJSONObject("promo")
                if (promo.has("title")) {
                    promoTitle = promo.getString("title")
                }
                if (promo.has("description")) {
                    promoDescription = promo.getString("description")
                }
                if (promo.has("image_mq") && promo.has("image_url")) {
                    val beginning = promo.getString("image_url")
                    try {
                        val beg = URL(beginning)
                        // Query and fragment of image_url are dropped, and image_mq is appended
                        // with no separator inserted, so the slash must already end the path.
                        promoImageUrl = beg.protocol + "://" + beg.authority + beg.path + promo.getString("image_mq")
                    } catch (e: MalformedURLException) {
                        with(LogConfig) {
                            writeLogLevel("URLSTRING: '$beginning'", Log.ERROR)
                            logException(e, CrashReporter)
                        }
                    }

                }
                if (promo.has("image_action") && promo.has("image_destination")) {
                    // The destination is stored only when image_action is exactly "link".
                    if ("link" == promo.getString("image_action")) {
                        try {
                            promoDestination = promo.getString("image_destination")
                        } catch (e: Exception) {
                            LogConfig.logException(e, CrashReporter)
                        }

                    }
                }
            }
        } catch (e: JSONException) {
            LogConfig.logException(e, CrashReporter)
        }

    }

    val hasPromo: Boolean
        get() = !(promoTitle.isNullOrBlank() && promoImageUrl.isNullOrBlank() && promoDescription.isNullOrBlank())
}
