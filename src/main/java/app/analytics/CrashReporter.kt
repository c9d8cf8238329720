/*
 * Builds JSON payloads and posts each one to the feedback URL through a JSONSender started on the
 * spot. A payload describes the device plus one of three things: a user-reported problem, a thrown
 * error, or a finished viewing session. sendReport lets this object serve as the ExceptionReporter
 * that the loaders pass to the logger, and it forwards to logError.
 */
package app.analytics

import android.graphics.Point
import android.os.Build
import android.util.Log
import app.cast.session.ApiUrls
import app.cast.session.Channel
import app.channels.VideoQuality
import app.database.AppSettings
import app.dialog.ExceptionReporter
import app.main2.TvApplication as DigiOnlineApp
import hu.pelviza.helper.tasks.JSONSender as JsonPostTask
import hu.pelviza.helper.utils.TimeUtils as Clock
import hu.pelviza.online.v4.R
import org.json.JSONException
import org.json.JSONObject

object CrashReporter : ExceptionReporter {
	@JvmStatic
	fun sendProblemReport(problemId: String, channel: Channel?, quality: VideoQuality?, screenSize: Point, dpi: Int) {
		val json = JSONObject()

		// runCatching swallows any failure while building or starting the post, so reporting never
		// throws to the caller.
		runCatching {
			json.put("problemId", problemId.trim())

			json.put("id_device", AppSettings.getUuid())

			json.put("manufacturer", Build.MANUFACTURER)
			json.put("model", Build.MODEL)
			json.put("android_v", Build.VERSION.RELEASE)

			// A missing channel is sent as -1, and a missing quality as the hd name.
			json.put("id_stream", channel?.getId() ?: -1)
			json.put("qual", quality?.name ?: VideoQuality.hd.name)

			// Sent as width by height, for example "1920x1080".
			json.put("rez", screenSize.x.toString() + "x" +
				screenSize.y.toString())
			json.put("dpi", dpi)

			val post = JsonPostTask(json, ApiUrls.getFeedbackUrl())
			post.start()
		}
	}

	@JvmStatic
	fun logError(error: Throwable) {
		// Only JSONException is caught here; other exceptions reach the caller.
		try
		{
			val identifiers = JSONObject()

			identifiers.put("stack", Log.getStackTraceString(error))
			identifiers.put("manufacturer", Build.MANUFACTURER + "")
			identifiers.put("brand", Build.BRAND + "")
			identifiers.put("model", Build.MODEL + "")
			identifiers.put("manufacturer", Build.MANUFACTURER + "")
			identifiers.put("brand", Build.BRAND + "")
			identifiers.put("model", Build.MODEL + "")
			identifiers.put("codename", Build.VERSION.CODENAME + "")
			identifiers.put("inc", Build.VERSION.INCREMENTAL + "")
			identifiers.put("release", Build.VERSION.RELEASE + "")
			identifiers.put("sdk", Build.VERSION.SDK_INT.toString() + "")

			JsonPostTask(identifiers, ApiUrls.getFeedbackUrl()).start()
		}
		catch (e: JSONException) {
			//NOP
		}
	}

	@JvmStatic
	fun sendStreamStats(channel: Channel?, quality: VideoQuality?, start: Long, streamStart: Long, streamEnd: Long, back: Boolean = false) {
		val json = JSONObject()
		runCatching {
			var end = Clock.currentTimeMillis()

			// The span may be at most 86,400,000 ms, one day. If the first clock gives an end
			// before start or beyond that span, the system clock is tried. If that also fails, the
			// inline runCatching lets return leave sendStreamStats without sending.
			if (end < start || end - start > (1000 * 60 * 60 * 24)) {
				end = System.currentTimeMillis()
			}

			if (end < start || end - start > (1000 * 60 * 60 * 24)) {
				return
			}

			if (channel == null) {
				return
			}

			var platform = "android"
			try {
				// Produces "android-" plus the app version string. Any failure keeps plain
				// "android".
				platform = "android" + '-'.toString() +
						(DigiOnlineApp.getApplicationInstance()?.resources?.getString(R.string.app_version) ?: "")
			}
			catch (e: Exception) {
				//NOP, just fallback
			}

			// A back flag adds a suffix, as in "android-<version>_back"; the same value is sent as
			// both client and platform.
			if (back) {
				platform += "_back"
			}

			var apiUser: String? = null
			// The user name is sent only as a sha512 hash, and only when it is non-empty.
			AppSettings.lastUserName?.let{
				if (it.isNotEmpty()) {
					apiUser = AppSettings.sha512(it)
				}
			}

			if (apiUser != null) {
				json.put("user", apiUser)
			}

			json.put("client", platform)
			json.put("stream_name", channel.nameValue)
			json.put("id_stream", channel.getId())
			json.put("quality", quality?.name ?: VideoQuality.hd.name)
			json.put("start", start)
			json.put("end", end)
			json.put("platform", platform)

			// The stream window is added only when both bounds are positive.
			if (streamStart > 0 && streamEnd > 0)
			{
				json.put("stream_start", streamStart);
				json.put("stream_end", streamEnd);
			}

			val post = JsonPostTask(json, ApiUrls.getFeedbackUrl())
			post.start()
		}
	}

	override fun sendReport(reportable: Throwable?) {
		reportable?.let{
			logError(it)
		}
	}
}
