/*
 * Builds the request URLs for the streaming API. Every getter starts from baseUrl, which is
 * assembled from the scheme, host and port held in this object, so a call to setServerAddress
 * changes every URL built after it. Caller-supplied query values go through enc, while numeric ids
 * and the fixed platform and version parameters are appended as they are.
 */
package app.cast.session

import android.net.Uri
import app.database.AppSettings
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ApiUrls {
    /**
     * Scheme, host and port are only replaced together, by setServerAddress after its checks pass.
     */
    private var scheme: String = "https"
    private var host: String = "streaming.example"
    /**
     * An empty port makes baseUrl leave out the ":port" part.
     */
    private var port: String = ""
    /**
     * The pattern has no time fields, so the time of day of the requested date never reaches the
     * EPG request.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

    @JvmStatic
    fun getCategoriesUrl(): String {
        return baseUrl + "api/playprograms/getAllCategoriesAndPrograms?platform=Android&_content_type=text/json&version=815"
    }


    @JvmStatic
    fun getEpgUrl(date: Date?): String {
        // A null date means the current day.
        return baseUrl + "api/epg/getEPGAll?platform=Android&_content_type=text/json&version=815" + "&date=" + dateFormat.format(date ?: Date())
    }

    @JvmStatic
    fun getHomescreenUrl(): String {
        return baseUrl + "api/homescreen/getHomescreen?platform=Android&_content_type=text/json&version=815"
    }

    @JvmStatic
    fun getLoginUrl(username: String, password: String, deviceId: String, manufacturer: String, model: String, os: String, checksum: String): String {
        // Every value here is encoded, so characters such as '&' or '=' in a password cannot break
        // the query apart.
        return baseUrl + "api/user/login?platform=Android&_content_type=text/json&accept=1&version=815" + "&user=" + enc(username) + "&pass=" + enc(password) + "&accept=1&i=" + enc(deviceId) + "&dma=" + enc(manufacturer) + "&dmo=" + enc(model) + "&o=" + enc(os) + "&c=" + enc(checksum)
    }

    /**
     * This uses form encoding, so "a b&c" becomes "a+b%26c".
     */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    @JvmStatic
    fun getTokenUrl(): String {
        return baseUrl + "api/token?platform=Android&_content_type=text/json&version=815"
    }

    @JvmStatic
    fun getRecommendedUrl(): String {
        return baseUrl + "api/recommended_tv/getRecommended?platform=Android&_content_type=text/json&version=815"
    }
    @JvmStatic
    fun getFeedbackUrl(): String {
        return baseUrl + "api/feedback?platform=Android&_content_type=text/json&version=815"
    }

    @JvmStatic
    val baseUrl : String get()  = "$scheme://$host" + (if (port.isEmpty())"" else ":$port")+ "/"

    @JvmStatic
    fun setServerAddress(serverAddress: String) {
        try {
            val u = Uri.parse(serverAddress)
            val host = u.host
            var port = ""
            // Uri.getPort returns -1 when no port is given, so an address without a port clears
            // any earlier port; "" + 8080 yields "8080".
            if (u.port > 0) port = port + u.port
            val scheme = u.scheme
            // An address missing host or scheme, or one that throws while parsing, leaves the
            // current settings unchanged.
            if (host.isNullOrEmpty() || scheme.isNullOrEmpty()) return
            // The fields are assigned only after both checks pass, so an invalid address never
            // leaves host and scheme from different addresses.
            this.scheme = scheme
            this.host = host
            this.port = port
        } catch (e: Exception) { //Invalid server address
        }
    }


    /**
     * Returns the URL of a stream. With a ticket password the ticket stream is requested,
     * authorized by a token built from the current time.
     */
     @JvmStatic
     fun getStreamUrl(streamId: Int, quality: String, appVersion: String, deviceId: String, eventId: Long, ticketPassword :String?): String {
        // An empty ticket password is handled like null and gives the regular stream URL.
        return if (ticketPassword != null && ticketPassword.isNotEmpty()) {
            // ticket stream with a time based token
            baseUrl + "api/dsstreams/getStream?_content_type=text/json&action=getStream&action=getStream&quality=" + enc(quality) + "&program=" + streamId + "&version_app=" + enc(appVersion) + "&device=" + enc(deviceId) + "&ticket=" + enc(ticketPassword) + "&token=" + AppSettings.sha512("YOUR_TOKEN_SALT" + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(Date()))
        } else {
            // regular stream
            baseUrl + "api/streams?platform=Android&_content_type=text/json&accept=1&version=815" + "&action=getStream&quality=" + enc(quality) + "&id_stream=" + streamId + "&version_app=" + enc(appVersion) + "&i=" + enc(deviceId) + if (eventId > 0) "&id_epg=" + eventId else ""
        }
    }

}
