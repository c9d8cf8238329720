/*
 * Logs a user in against the backend and records the outcome in AppSettings, using the task itself
 * as its load result. doInBackground calls loginUser, which hashes the password and collects
 * device strings with special characters replaced. It signs them with an md5 token and reads the
 * JSON reply. A null return means success, and any string is the error message. onPreExecute and
 * onPostExecute wrap the work with the listener's start and finish callbacks. The finish callback
 * passes this task, so callers read isSuccessful and errorMessage.
 */
package app.analytics

import android.os.Build
import app.cast.session.ApiUrls
import app.database.AppSettings
import app.dialog.LogConfig
import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.HttpMethod
import hu.pelviza.helper.data.LoadListener
import hu.pelviza.helper.data.RemoteDataFetcher
import org.json.JSONObject

class LoginTask(
	val userName: String, passwordString: String,
	private val storePassword: Boolean, private val loaderListener: LoadListener<LoginTask>?
): DataLoader<LoginTask>("") {
	private val password = passwordString
	private var failed = false

	val isSuccessful: Boolean
		get() = !failed

	private fun loginUser(): String? {
		val passwordHash = AppSettings.md5(password)

		var device = "UNKNOWN_DEVICE"
		try {
			device = Build.MANUFACTURER
			// Non-word characters become underscores, so "Foo Bar-X" becomes "Foo_Bar_X".
			device = device.replace(Regex("\\W"), "_").replace(Regex("[^\\x00-\\x7F]"), "_")
		}
		catch (e: Exception) {
			LogConfig.logger.log(e, CrashReporter)
		}
		var model = "UNKNOWN_MODEL"
		try {
			model = Build.MODEL
			model = model.replace(Regex("\\W"), "_").replace(Regex("[^\\x00-\\x7F]"), "_")
		}
		catch (e: Exception) {
			LogConfig.logger.log(e, CrashReporter)
		}

		var os = "UNKNOWN_OS"
		try {
			// Release and codename are joined, for example "13" and "REL" give "13REL".
			os = Build.VERSION.RELEASE + Build.VERSION.CODENAME
			os = os.replace(Regex("\\W"), "_").replace(Regex("[^\\x00-\\x7F]"), "_")
		}
		catch (e: Exception) {
			LogConfig.logger.log(e, CrashReporter)
		}

		val deviceUid = AppSettings.getUuid()

		// null means a successful login
		var resultMessage: String? = "Sikertelen bejelentkezés"

		// An empty device id skips the request and returns the failure text.
		if (deviceUid.isNotEmpty()) {
			// The token is the md5 of these parts in exactly this order. Changing the order or any
			// part changes the token sent in the URL.
			val hashString = userName + passwordHash + deviceUid + device + model + os
			val token = AppSettings.md5(hashString)

			val url = ApiUrls.getLoginUrl(userName, passwordHash, deviceUid, device, model, os, token)
			try {
				val response = RemoteDataFetcher.execute(url, method = HttpMethod.GET)
				if (response.isSuccessful) {
					val content = response.body()
					val userBytes = content?.bytes()
					if (content != null && userBytes != null) {
						val userJson = JSONObject(String(userBytes, Charsets.UTF_8))
						val json = userJson.optJSONObject("data")

						if (json == null) {
							LogConfig.logger.log(Exception("loginUser: `data` missing"), CrashReporter)
							resultMessage = "Sikertelen bejelentkezés"
						}
						else {
							//Check the user ID returned from the backend
							val userId = json.optString("id_device") ?: ""
							val result = json.optString("response").lowercase()
							// Success needs "ok" in any letter case and a non-empty id_device.
							if (result == "ok" && userId.isNotEmpty())
							{
								AppSettings.setActiveUser(userName)
								AppSettings.setUserDeviceId(userName, deviceUid)
								AppSettings.setUserHash(userName, userId)

								//Save the password if it was correct
								if (storePassword) {
									// The password is stored only after an accepted login, and
									// only when requested.
									AppSettings.setUserPassword(userName, password)
								}
								resultMessage = null
							}
							else
							{
								// The server's message is used when present, otherwise the default
								// failure text.
								resultMessage = json.optString("message", "Sikertelen bejelentkezés")
							}
						}
					}
					else {
						LogConfig.logger.log(Exception("loginUser: Invalid JSON!"), CrashReporter)
					}
				}
				else {
					LogConfig.logger.log(Exception("registerdevice: result missing"), CrashReporter)
				}
			}
			catch (e: Exception) {
				// Any exception, including a JSON parse error, is logged and leaves the failure
				// text in place.
				LogConfig.logger.log(e, CrashReporter)
			}

		}
		return resultMessage
	}

	protected override fun onPreExecute() {
		super.onPreExecute()

		loaderListener?.onLoadStarted()
	}

	override fun doInBackground(vararg objects: Any?): Any? {
		val loginError = loginUser()

		// A failed login clears that user's stored data. A successful one marks the user active
		// again.
		if (loginError != null) {
			failed = true
			errorMessage = loginError

			AppSettings.clearUser(userName)
		}

		if (loginError == null) {
			AppSettings.setActiveUser(userName)
			failed = false
		}

		return null
	}

	/**
	 * The bytes are ignored; the result is always the task itself.
	 */
	override fun parseBytes(data: ByteArray?): LoginTask {
		return this
	}

	override fun isValidResult(data: LoginTask?): Boolean {
		return true
	}

	override fun onPostExecute(result: Any?) {
		super.onPostExecute(result)

		loaderListener?.onLoadFinished(this)
	}

	companion object VALIDATOR {
		/**
		 * A name is valid only when both a stored user hash and a non-blank login token exist for
		 * it.
		 */
		fun isValid(username: String?): Boolean {
			if (!username.isNullOrBlank())
			{
				val passwordHash = AppSettings.getUserHash(username)
				return !passwordHash.isNullOrBlank() && !AppSettings.getUserLoginToken(username).isBlank()
			}
			return false
		}
	}
}
