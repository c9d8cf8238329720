/*
 * Loads the categories-and-programs document under the key "categories", parses it as JSON into
 * Categories and returns it. Only a non-empty result is written to the byte and memory caches, so
 * an empty one is returned but not cached. A JSON error is logged and yields null.
 */
package hu.pelviza.online.v4.tasks

import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.Categories
import hu.pelviza.online.v4.Server
import hu.pelviza.online.v4.utils.ReportSender

import org.json.JSONException
import org.json.JSONObject

class CategoriesLoader(listener: DataLoaderListener<Categories?>) :
    DataLoader<Categories?>("categories", Server.getCategoriesAndProgramsAddress(), 60 * 30, false, listener) {
    override fun transform(bs: ByteArray?): Categories? {
        var cats: Categories? = null
        if (bs != null) {
            val jsonStr = String(bs, Charsets.UTF_8)
            try {
                val json = JSONObject(jsonStr)
                cats = Categories(json)
                if (!cats.isEmpty) {
                    pushToCache(bs)
                    pushToMemCache(cats)
                }
            } catch (e: JSONException) {
                Logger.logError(e, ReportSender)
            }
        }
        return cats
    }
}
