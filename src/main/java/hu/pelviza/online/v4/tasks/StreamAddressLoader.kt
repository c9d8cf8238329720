/*
 * Requests the playback address of one event at a chosen quality and turns the server's JSON reply
 * into a StreamAddress. The request URL is built once at construction from the channel's stream
 * id, quality name, app version, device id and any ticket password, with the event's EPG window
 * added for free channels. The reply is read for an error number, an aspect ratio, a stream error
 * and a stream URL; a URL is only taken when no error was found, and it is probed with a HEAD
 * request first. Failures end in an error text instead of an exception.
 */
package hu.pelviza.online.v4.tasks

import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.Server
import hu.pelviza.online.v4.StreamAddress
import hu.pelviza.online.v4.adapter.Quality
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.utils.ReportSender
import org.apache.http.client.methods.HttpHead
import org.apache.http.impl.client.DefaultHttpClient
import org.json.JSONObject

class StreamAddressLoader(
    private val event: Event,
    private val quality: Quality?,
    dataListener: DataLoaderListener<StreamAddress>
) :
    DataLoader<StreamAddress>(
        null,
        "",
        -1L,
        false,
        dataListener
    ) {

    /**
     * The base class was given an empty address, so dataUrl gets its real value here.
     */
    init {
        val deviceId = Database.getDeviceId()
        val ticket = event.ticket

        dataUrl = Server.getStreamAddress(
            event.channel.streamId,
            quality?.name ?: "",
            DigiOnline.instance?.getString(R.string.app_version) ?: "0",
            deviceId, -1,
            ticket?.password
        )

        if (!event.isEmpty() && !event.channel.isPaid)
            // For example, event id 5 running from 1000 to 4600 seconds appends
            // &id_epg=5&start=1000&end=4600.
            dataUrl += "&id_epg=" + event.id + "&start=" + event.startSec + "&end=" + event.endSec
    }

    override fun toString(): String {
        return event.toString() + ": " + quality
    }

    override fun transform(data: ByteArray?): StreamAddress {
        var errCode = 0
        var errText = ""
        var hasStreamError = false
        var url = ""
        // Stays 16:9 unless the reply has a parsable aspect field.
        var aspect = 16f / 9f

        try {
            val json =
                if (data != null)
                    JSONObject(String(data))
                else
                    JSONObject()

            errCode = try {
                if (json.has("stream_errno"))
                    json.getInt("stream_errno")
                else
                    0
            } catch (e: Exception) {
                Logger.logError(e, ReportSender)
                0
            }

            if (json.has("aspect")) {
                val a = json.getString("aspect")
                try {
                    if (a.contains(":")) {
                        // "4:3" gives 4/3, about 1.33; a plain value such as "1.78" is used as is,
                        // and anything unparsable keeps the 16:9 default.
                        val nums = a.split(":".toRegex()).dropLastWhile (String::isEmpty).toTypedArray()
                        if (nums.size == 2)
                            aspect =
                                nums[0].toFloat() / nums[1].toFloat()
                    } else
                        aspect = a.toFloat()
                } catch (ignored: Throwable) {
                }
            }

            if (json.has("stream_err")) {
                hasStreamError = true
                val err = json.get("stream_err")
                // A numeric stream_err replaces the stream_errno value and, when positive, picks a
                // localized message by index, falling back to the first entry when out of range.
                if (err is Int) {
                    errCode = err
                    errText = if (errCode > 0) {
                        val errStrings = DigiOnline.instance?.run {
                            resources?.getStringArray(R.array.sa_stream_errors)
                        } ?: emptyArray()

                        if (errCode < errStrings.size) errStrings[errCode] else errStrings[0]
                    } else ""
                } else {
                    errText = json.getString("stream_err")
                }

                // Any stream error also removes the stored ticket hash for this event.
                val t = Database.getTicket(event.id)
                Database.removeTicketHash(t)
            }

            // A nonzero stream_errno alone is enough to block the URL.
            if (errCode == 0 && errText.isEmpty() && json.has("stream_url")) {
                url = json.getString("stream_url")
                val client = DefaultHttpClient()

                try {
                    val request = HttpHead(url)
                    val response = client.execute(request)
                    val status = response.statusLine

                    // HD stream refused with HTTP 402: fall back to HQ
                    when (status.statusCode) {
                        402 ->
                            if (quality == Quality.Q_HD)
                                url = url.replace("&q=hd", "&q=hq")
                    }
                } catch (e: Exception) {
                    // A failed probe is only logged, and the URL is still returned.
                    Logger.logError(e, ReportSender)
                } finally {
                    // Runs whether or not the probe succeeded, so each client is shut down.
                    client.connectionManager.shutdown()
                }
            }
        } catch (e: Exception) {
            Logger.logError(e, ReportSender)
            errText = DigiOnline.instance?.getString(R.string.ss_unknown_error) ?: "Ismeretlen hiba"
        }

        // Ensures an error text whenever no URL was obtained, for example a reply with neither
        // stream_url nor any error field.
        if (url.isEmpty() && errText.isEmpty())
            errText = DigiOnline.instance?.getString(R.string.ss_unknown_error) ?: "Ismeretlen hiba"

        return StreamAddress(errText, url, aspect, errText, errCode, hasStreamError)
    }

}
