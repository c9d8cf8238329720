/*
 * Builds a stream request URL for one EPG event and turns the JSON reply into a StreamState. The
 * constructor assembles the URL from the channel id, the chosen quality, the app version, the
 * stored login token and the program password, then sets the listener on the DataLoader base.
 * parseBytes reads the reply's error, aspect and stream URL fields and may probe the returned URL
 * over the network. It falls back to a generic error message when it obtains neither a URL nor an
 * error.
 */
package app.analytics

import app.cast.session.ApiUrls
import app.cast.session.Constants
import app.cast.session.EpgEvent
import app.cast.session.StreamState
import app.channels.VideoQuality
import app.database.AppSettings
import app.dialog.LogConfig
import app.main2.TvApplication as DigiOnlineApplication
import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.HttpMethod
import hu.pelviza.helper.data.LoadListener
import hu.pelviza.helper.data.RemoteDataFetcher
import hu.pelviza.online.v4.R
import org.json.JSONObject

/**
 * The base constructor gets an empty URL; init replaces the inherited url before it sets the
 * listener.
 */
open class StreamUrlLoader(
    private val event: EpgEvent,
    private val quality: VideoQuality?,
    listener: LoadListener<StreamState>
) : DataLoader<StreamState>("") {

    init {
        val token = AppSettings.getUserLoginToken(AppSettings.lastUserName)
        val program = event.getProgram()
        // A null quality sends an empty quality name, and a missing application instance sends the
        // fallback text instead of the app version.
        url = ApiUrls.getStreamUrl(
            event.channel.getId(),
            quality?.name ?: "",
            DigiOnlineApplication.getApplicationInstance()?.getString(R.string.app_version) ?: Constants.getZeroText(),
            token,
            -1,
            program?.password
        )

        // The EPG window is added only for a complete event on a channel that is not paid.
        if (!event.isIncomplete() && !event.channel.isPaid()) {
            url += "&id_epg=${event.id}&start=${event.startSec}&end=${event.endSec}"
        }

        // The query carries the login token and program password, so only the endpoint is logged
        LogConfig.logger.writeLog(url.substringBefore('?'))
        this.listener = listener
    }

    /**
     * Fields are applied in a fixed order: stream_errno, aspect, stream_err, then stream_url. An
     * Int stream_err therefore overrides the code read from stream_errno, and a nonzero code from
     * either field stops the stream URL from being read.
     */
    override fun parseBytes(data: ByteArray?): StreamState {
        var streamUrl = ""
        var error = ""
        var aspect = 1.7777778f
        var errorCode = 0
        var hasErrorField = false
        val app = DigiOnlineApplication.getApplicationInstance()

        try {
            // A null body becomes an empty object that matches no field, so it ends in the generic
            // error below. Malformed JSON throws to the outer catch instead.
            val jsonObject = data?.let { JSONObject(String(it, Charsets.UTF_8)) } ?: JSONObject()

            try {
                if (jsonObject.has("stream_errno")) {
                    errorCode = jsonObject.getInt("stream_errno")
                }
            } catch (e: Exception) {
                LogConfig.logger.logException(e, CrashReporter)
            }

            if (jsonObject.has("aspect")) {
                val aspectStr = jsonObject.getString("aspect")
                try {
                    // "4:3" gives 4/3 ≈ 1.333 and "1.85" parses directly. "4:3:1" has three parts
                    // and keeps the default, and a non-numeric part throws and is ignored.
                    aspect = if (aspectStr.contains(":")) {
                        val wh = aspectStr.split(":").dropLastWhile { it.isEmpty() }
                        if (wh.size == 2) wh[0].toFloat() / wh[1].toFloat() else aspect
                    } else {
                        aspectStr.toFloat()
                    }
                } catch (_: Throwable) { /* keep default */ }
            }

            if (jsonObject.has("stream_err")) {
                hasErrorField = true
                val errObj = jsonObject.get("stream_err")
                // An Int is used as an index into the localized error array. With five entries,
                // code 3 shows entry 3 and code 7 falls back to entry 0, while zero or negative
                // codes leave the message empty. Any other type is taken as the message text.
                error = if (errObj is Int) {
                    errorCode = errObj
                    if (errorCode > 0) {
                        val errors = app?.resources?.getStringArray(R.array.sa_stream_errors) ?: emptyArray()
                        if (errorCode < errors.size) errors[errorCode] else errors[0]
                    } else ""
                } else {
                    jsonObject.getString("stream_err")
                }
                // The event's ticket hash is cleared whenever the reply has a stream_err field,
                // even when its value is 0.
                AppSettings.clearTicketHash(AppSettings.getTicket(event.id))
            }

            if (errorCode == 0 && error.isEmpty() && jsonObject.has("stream_url")) {
                streamUrl = jsonObject.getString("stream_url")
                try {
                    val urlCheck = RemoteDataFetcher.execute(streamUrl, method = HttpMethod.GET)
                    // This network request runs during parsing. A 402 on an HD request swaps the
                    // HD marker for HQ; a failed check keeps the URL unchanged.
                    if (urlCheck.code() == 402 && quality == VideoQuality.hd) {
                        streamUrl = streamUrl.replace("&q=hd", "&q=hq")
                    }
                } catch (e: Exception) {
                    LogConfig.logger.logException(e, CrashReporter)
                }
            }
        } catch (e: Exception) {
            LogConfig.logger.logException(e, CrashReporter)
            error = app?.getString(R.string.ss_unknown_error) ?: Constants.getUnknownErrorText()
        }

        // Example: stream_errno 5 with no stream_err skips stream_url and leaves error empty, so
        // the generic message is set here while errorCode stays 5.
        if (streamUrl.isEmpty() && error.isEmpty()) {
            error = app?.getString(R.string.ss_unknown_error) ?: Constants.getUnknownErrorText()
        }

        return StreamState(error, streamUrl, aspect, error, errorCode, hasErrorField)
    }

    /**
     * Every parsed state counts as valid, including one that carries an error.
     */
    override fun isValidResult(parsedData: StreamState?): Boolean = true

    override fun toString(): String = "$event: $quality"
}
