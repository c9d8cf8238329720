/*
 * Loads the category list from the categories URL with a half-hour cache. It parses the UTF-8 JSON
 * body into a CategoryMap. A JSON error is logged through CrashReporter and yields null.
 */
package app.analytics

import app.cast.session.ApiUrls
import app.cast.session.CategoryMap
import app.cast.session.Constants
import app.dialog.LogConfig
import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.LoadListener
import org.json.JSONException
import org.json.JSONObject

class CategoryLoader(listener: LoadListener<CategoryMap?>)
	: DataLoader<CategoryMap?>(ApiUrls.getCategoriesUrl())
{

	init {
		cacheKey = Constants.getCategoriesKey()
		cacheSeconds = Constants.getHalfHourSeconds()

		this.listener = listener
	}

	override fun parseBytes(data: ByteArray?): CategoryMap? {
		if (data == null) {
			return null
		}

		val s = String(data, Charsets.UTF_8)
		try {
			return CategoryMap(JSONObject(s))
		} catch (e: JSONException) {
			LogConfig.logger.log(e, CrashReporter)
		}
		return null
	}

	override fun isValidResult(data: CategoryMap?): Boolean {
		// An empty map is rejected just like null, so an empty category response is not accepted.
		return data != null && !data.isEmpty()
	}
}
