/*
 * Builds every API URL the app calls from a base of protocol, host and optional port. Each getter
 * recomputes from the current base, so once setServerAddress succeeds, later calls use the new
 * server. Every query carries platform, content type and version parameters, and the stream URL
 * switches between two endpoints depending on whether a ticket password is given.
 */
package hu.pelviza.online.v4

import android.net.Uri
import hu.pelviza.online.v4.database.Database
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * URLs for configured server
 */
object Server {
    private var PROTOCOL = "https"
    private var HOST = "streaming.example"
    private var PORT = ""
    /**
     * English locale keeps the digits ASCII whatever the device locale is.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

    @JvmStatic
    val serverAddress: String
        get() = PROTOCOL + "://" + HOST + (if (PORT.length == 0) "" else ":$PORT") + "/"

    @JvmStatic
    val categoriesAndProgramsAddress: String
        get() = serverAddress + "api/playprograms/getAllCategoriesAndPrograms?platform=Android&_content_type=text/json&version=765"
    @JvmStatic
    val recommendedProgramsAddress: String
        get() = serverAddress + "api/recommended_tv/getRecommended?platform=Android&_content_type=text/json&version=765"
    @JvmStatic
    val homeScreenLayoutAddress: String
        get() = serverAddress + "api/homescreen/getHomescreen?platform=Android&_content_type=text/json&version=765"

    @JvmStatic
    fun getEpgAllAddress(date: Date?): String {
        return serverAddress +
                "api/epg/getEPGAll?platform=Android&_content_type=text/json&version=765" +
                "&date=" + dateFormat.format(date ?: Date())
    }

    @JvmStatic
    val reportAddress: String
        get() = serverAddress + "api/feedback?platform=Android&_content_type=text/json&version=765"

    @JvmStatic
    fun getStreamAddress(streamId: Int, quality: String, appVersion: String, deviceId: String, eventId: Long, ticketPassword: String?): String {
        // A null or empty ticket password selects the plain streams endpoint. Otherwise the
        // ticketed endpoint is used, with a token.
        return if (ticketPassword == null || ticketPassword.length == 0) {
            serverAddress +
                    "api/streams?platform=Android&_content_type=text/json&accept=1&version=765" +
                    "&action=getStream&quality=" + quality + "&id_stream=" + streamId + "&version_app=" + appVersion +
                    "&i=" + deviceId + if (eventId > 0) "&id_epg=$eventId" else ""
        } else {
            serverAddress +
                    "api/dsstreams/getStream?_content_type=text/json&action=getStream&action=getStream" +
                    "&quality=" + quality + "&program=" + streamId + "&version_app=" + appVersion + "&device=" + deviceId +
                    "&ticket=" + ticketPassword + "&token=" + Database.generateSHA512("TOKEN_SALT_PLACEHOLDER"
                    + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(Date()))
        }
    }

    @JvmStatic
    fun getUserAuthenticationAddress(username: String, passwordHash: String, deviceId: String, checksum: String): String {
        return serverAddress +
                "api/user?platform=Android&_content_type=text/json&accept=1&version=765" +
                "&action=authenticateUser&user=" + username + "&pass=" + passwordHash + "&d=" + deviceId + "&c=" + checksum
    }

    @JvmStatic
    fun getRegisterUserAddress(username: String, passwordHash: String): String {
        return serverAddress +
                "api/user?platform=Android&_content_type=text/json&accept=1&version=765" +
                "&action=registerUser&user=" + username + "&pass=" + passwordHash
    }

    @JvmStatic
    fun getRegisterDeviceAddress(username: String, password: String, deviceId: String, manufacturer: String, model: String, os: String, checksum: String): String {
        return serverAddress +
                "api/devices?platform=Android&_content_type=text/json&accept=1&version=765" +
                "&action=registerDevice&user=" + username + "&pass=" + password + "&i=" + deviceId + "&dma=" + manufacturer +
                "&dmo=" + model + "&o=" + os + "&c=" + checksum
    }

    @JvmStatic
    fun setServerAddress(serverAddress: String) {
        try {
            val u = Uri.parse(serverAddress)
            val host = u.host
            var port = ""
            if (u.port > 0) port = port + u.port
            val scheme = u.scheme
            // A missing host or scheme leaves all three previous values in place. A parse
            // exception is swallowed the same way.
            if (host.isNullOrEmpty() || scheme.isNullOrEmpty()) return
            PROTOCOL = scheme
            HOST = host
            PORT = port
        } catch (e: Exception) { //Invalid server address
        }
    }
}
