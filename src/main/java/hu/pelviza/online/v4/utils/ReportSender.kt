/*
 * Builds JSON reports about problems, playback sessions and crashes, and hands each one to a
 * JSONSender addressed to Server.getReportAddress(). As the ReportSenderCallback it forwards any
 * non-null Throwable to the crash-report builder. The problem and view reports swallow every
 * Throwable, so building or sending one never throws into the caller. The crash report catches
 * only JSONException.
 */
package hu.pelviza.online.v4.utils

import android.graphics.Point
import android.os.Build
import android.util.Log

import hu.pelviza.helper.ReportSenderCallback
import hu.pelviza.helper.tasks.JSONSender
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.Server
import hu.pelviza.online.v4.adapter.Quality
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database

import org.json.JSONException
import org.json.JSONObject

object ReportSender : ReportSenderCallback {
    override fun sendError(error: Throwable?) {
        if (error != null)
            sendErrorReport(error)
    }

    @JvmStatic
    fun sendErrorReport(problemId: String, channel: Channel?, quality: Quality?, screenSize: Point, screenDensity: Int) {
        val report = JSONObject()
        try {
            report.put("problemId", problemId.trim())
            report.put("id_device", Database.getDeviceId())
            report.put("manufacturer", Build.MANUFACTURER)
            report.put("model", Build.MODEL)
            report.put("android_v", Build.VERSION.RELEASE)
            report.put("id_stream", channel?.streamId ?: -1)
            report.put("qual", quality?.name ?: Quality.EMPTY.name)
            report.put("rez", screenSize.x.toString() + "x" + screenSize.y)
            report.put("dpi", screenDensity)

            JSONSender(report, Server.getReportAddress()).start()
        } catch (ignored: Throwable) {
        }
    }

    @JvmStatic
    fun sendViewReport(channel: Channel?, quality: Quality?, startTime: Long, streamStart: Long, streamEnd: Long, backgroundPlay: Boolean = false) {
        val report = JSONObject()
        try {
            // Use the server time if it is within one day after the start, otherwise the device time
            var endTime = TimeUtils.getCurrentTime()
            // Example: with a start of 1,000 and a server time of 90,000,000, the gap exceeds
            // 86,400,000 ms, so the device clock is tried instead. An end that falls before the
            // start is handled the same way.
            if (endTime < startTime || endTime - startTime > 86400000 /* 1 day */) {
                endTime = System.currentTimeMillis()
            }
            // If the device clock is also outside the one-day window, the view is not reported at
            // all.
            if (endTime < startTime || endTime - startTime > 86400000 /* 1 day */)
                return

            /* No channel no report */
            if (channel == null)
                return

            val platform = "android"
            var clientName = platform
            try {
                // Add the app version name to the client name if it is possible
                val version = DigiOnline.getInstance()?.resources?.getString(R.string.app_version) ?: ""
                // This yields "android-<version>", or "android-" when the application instance is
                // unavailable. "_back" may be appended below, and the same string is sent as both
                // client and platform.
                clientName += "-$version"
            } catch (ignored: Exception) {
            }

            if (backgroundPlay) {/* Playing in background */
                clientName += "_back"
            }

            Database.getActiveUser()?.let { it ->
                if (it.isNotEmpty())
                    // The active user is sent only as a SHA-512 hash, and only when it is
                    // non-empty.
                    report.put("user", Database.generateSHA512(it.toString()))
            }

            report.put("client", clientName)
            report.put("stream_name", channel.streamName)
            report.put("id_stream", channel.streamId)
            report.put("quality", quality?.name ?: Quality.EMPTY.name)
            report.put("start", startTime)
            report.put("end", endTime)
            report.put("platform", clientName)
            // Stream bounds are included only when both of them are positive.
            if (streamStart > 0 && streamEnd > 0) {
                report.put("stream_start", streamStart)
                report.put("stream_end", streamEnd)
            }

            JSONSender(report, Server.getReportAddress()).start()
        } catch (ignored: Throwable) {
        }
    }

    @JvmStatic
    fun sendErrorReport(error: Throwable) {
        try {
            val obj = JSONObject()
            obj.put("stack", Log.getStackTraceString(error))

            obj.put("manufacturer", "" + Build.MANUFACTURER)
            obj.put("brand", "" + Build.BRAND)
            obj.put("model", "" + Build.MODEL)

            obj.put("manufacturer", "" + Build.MANUFACTURER)
            obj.put("brand", "" + Build.BRAND)
            obj.put("model", "" + Build.MODEL)
            obj.put("codename", "" + Build.VERSION.CODENAME)
            obj.put("inc", "" + Build.VERSION.INCREMENTAL)
            obj.put("release", "" + Build.VERSION.RELEASE)
            obj.put("sdk", "" + Build.VERSION.SDK_INT.toString())

            JSONSender(obj, Server.getReportAddress()).start()
        } catch (ignored: JSONException) {
        }
    }
}
