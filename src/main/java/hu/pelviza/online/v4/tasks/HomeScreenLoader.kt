/*
 * Parses downloaded bytes as JSON into a HomeScreen and caches both the raw bytes and the parsed
 * object only when the layout has content. Missing data or a JSON error falls through to a
 * HomeScreen built from null, so callers always get an object.
 */
package hu.pelviza.online.v4.tasks

import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.HomeScreen
import hu.pelviza.online.v4.Server
import hu.pelviza.online.v4.utils.ReportSender
import org.json.JSONException
import org.json.JSONObject

class HomeScreenLoader(
    listener: DataLoaderListener<HomeScreen>
) :
    DataLoader<HomeScreen>(
        "homescreen",
        Server.getHomeScreenLayoutAddress(),
        1 * 60 * 60,
        false,
        listener
    ) {

    override fun transform(data: ByteArray?): HomeScreen =
        (if (data != null)
            try {
                val stringData = String(data)
                val json = JSONObject(stringData)
                val hs = HomeScreen(json, dataLoaderListener)
                // An empty layout without promo is never stored in either cache.
                if (hs.size() != 0 || hs.hasPromo()) {
                    pushToCache(data)
                    pushToMemCache(hs)
                }
                hs
            } catch (e: JSONException) {
                Logger.logError(e, ReportSender)
                // Null sends malformed JSON to the same fallback as absent data.
                null
            }
        else null)
            ?: HomeScreen(null, dataLoaderListener)

}
