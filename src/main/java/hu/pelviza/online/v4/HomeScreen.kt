/*
 * Turns a home-screen JSON layout into promo fields and a list of recommended events. The
 * constructor reads data.categories, orders them by category_pos and hands each special category
 * to the promo parser or the recommended loader, depending on category_type. Parse problems are
 * logged and kept in errorString instead of being thrown. Events arrive later: categories are
 * loaded first, then RecommendedLoader fills events and notifies the listener, so size() stays 0
 * until then.
 */
package hu.pelviza.online.v4

import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.tasks.RecommendedLoader
import hu.pelviza.online.v4.utils.ReportSender
import java.net.MalformedURLException
import java.net.URL
import java.util.TreeMap
import org.json.JSONException
import org.json.JSONObject

class HomeScreen(homeScreenData: JSONObject?, private val dataLoaderListener: DataLoaderListener<HomeScreen>?) {
    var promoTitle: String? = null
        private set
    var promoText: String? = null
        private set
    var promoUrl: String? = null
        private set
    var promoImage: String? = null
        private set
    /**
     * Replaced wholesale when the recommended loader finishes; it is not appended to.
     */
    private var events: List<Event> = ArrayList()

    private var errorString: String? = null

    init {
        try {
            val data = homeScreenData?.optJSONObject("data")
            if (data == null) {
                errorString = "data missing"
            } else {
                val categories = data.optJSONArray("categories")
                if (categories == null) {
                    errorString = "Invalid 'categories'"
                } else { //Sort categories
                    // TreeMap iterates keys in ascending order, so positions 3 and 1 are handled
                    // as 1 then 3. If two entries share a position, the later one in the array
                    // replaces the earlier.
                    val sorted = TreeMap<Int, JSONObject>()
                    for (i in 0 until categories.length()) {
                        try {
                            val c = categories.getJSONObject(i)
                            sorted[c.getInt("category_pos")] = c
                        } catch (e: JSONException) {
                            Logger.logError(e, ReportSender)
                            // One malformed entry, such as one without category_pos, is skipped
                            // and flagged while the loop continues with the rest.
                            errorString = "Invalid 'category!'"
                        }
                    }
                    for (key in sorted.keys) {
                        try {
                            val category = sorted[key]
                            // Only categories whose category_special is 1 act. A missing field
                            // throws and skips just that category.
                            if (category != null && category.getInt("category_special") == 1) {
                                when (category.getString("category_type")) {
                                    "recommended" -> setupRecommended()
                                    "promo" -> setupPromo(category)
                                    else -> Logger.logError(Exception("unknown category_type: " + category.getString("category_type")), ReportSender)
                                }
                            }
                        } catch (e: JSONException) {
                            Logger.logError(e, ReportSender)
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            Logger.logError(e, ReportSender)
            errorString = "Invalid 'data'"
        }
    }

    private fun setupPromo(category: JSONObject) {
        // Reset first, so a later promo category replaces every value of an earlier one instead of
        // merging with it.
        promoTitle = null
        promoText = null
        promoUrl = null
        promoImage = null
        try {
            if (!category.has("promo")) return
            val promo = category.getJSONObject("promo")
            if (promo.has("title")) promoTitle = promo.getString("title")
            if (promo.has("description")) promoText = promo.getString("description")
            if (promo.has("image_mq") && promo.has("image_url")) {
                try {
                    val u = URL(promo.getString("image_url"))
                    promoImage = u.protocol + "://" + u.host + u.path + promo.getString("image_mq")
                } catch (e: MalformedURLException) {
                    ReportSender.let { Logger.logError(e, it) }
                }
            }
            if (!promo.has("image_action") || !promo.has("image_destination")) return
            // Only the "link" action sets promoUrl; other actions leave it null.
            when (promo.getString("image_action")) {
                "link" -> try {
                    promoUrl = promo.getString("image_destination")
                } catch (e: Exception) {
                    ReportSender.let { Logger.logError(e, it) }
                }
            }
        } catch (e: JSONException) {
            ReportSender.let { Logger.logError(e, it) }
        }
    }

    private fun setupRecommended() {
        // Only a successful load is acted on: it swaps in the events and triggers a refresh. Start
        // and error callbacks are ignored.
        val listener: DataLoaderListener<List<Event>> = object : DataLoaderListener<List<Event>> {
            override fun onLoadStarted() {}
            override fun onLoadFinished(data: List<Event>) {
                events = data
                dataLoaderListener?.onDataUpdated()
            }

            override fun onLoadError(error: DataLoaderError) {}
        }
        // The outer listener hears onDataUpdated twice on success: once when categories arrive and
        // once when the recommended events finish.
        dataLoaderListener?.onLoadStarted()
        DigiOnline.loadCategories { data, error ->
            if (data != null) {
                dataLoaderListener?.onDataUpdated()
                RecommendedLoader(data!!, listener).start()
            } else if (error != null) {
                dataLoaderListener?.onLoadError(error)
            }
        }
    }

    fun size(): Int {
        return events.size
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 until size().
     */
    fun get(position: Int): Event {
        return events[position]
    }

    fun hasPromo(): Boolean {
        // A promo with only a URL does not count.
        return promoTitle != null || promoImage != null || promoText != null
    }
}
