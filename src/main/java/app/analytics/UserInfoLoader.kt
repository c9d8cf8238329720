/*
 * Loads the home screen data from its URL with an hour-long cache period and parses the JSON body
 * into HomeScreenData.
 */
package app.analytics

import app.cast.session.ApiUrls
import app.cast.session.Constants
import app.cast.session.HomeScreenData
import app.dialog.LogConfig
import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.LoadListener
import org.json.JSONException
import org.json.JSONObject

class UserInfoLoader(listener: LoadListener<HomeScreenData?>) : DataLoader<HomeScreenData?>(ApiUrls.getHomescreenUrl()) {

	init {
		cacheKey = Constants.getHomescreenKey()
		cacheSeconds = Constants.getCacheHour()
		this.listener = listener
	}

	/**
	 * Null bytes or unparsable JSON both fall back to HomeScreenData built from an empty JSON
	 * object, so a non-null result is always returned.
	 */
	override fun parseBytes(data: ByteArray?): HomeScreenData? {
		if (data != null) {
			try {
				return HomeScreenData(JSONObject(String(data, Charsets.UTF_8)))
			} catch (e: JSONException) {
				LogConfig.logger.log(e, CrashReporter)
			}
		}
		//Let the receiver obj manage it
		return HomeScreenData(JSONObject())
	}

	override fun isValidResult(data: HomeScreenData?): Boolean {
		return true
	}
}
