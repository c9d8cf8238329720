/*
 * Builds a cast controller dialog that shows what a cast receiver is playing and offers a play or
 * stop button and a volume slider. The fragment passes its arguments to the dialog, where the
 * "show_play_button" flag chooses whether the button casts the local player's event or stops cast
 * playback. The view starts with every program detail hidden and a spinner showing. When a current
 * activity exists and is connected, a message callback parses MEDIA_STATUS messages, and on a
 * PLAYING state it looks up the channel and current event to fill the logo, name, times, progress
 * and rating. A media status request follows, and its result hides the spinner and button only on
 * failure.
 */
package hu.pelviza.online.v4.cast

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.mediarouter.app.MediaRouteControllerDialog
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.tasks.BitmapLoader
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.utils.ReportSender
import hu.pelviza.online.v4.view.ProgressBar
import hu.pelviza.online.v4.view.RatingView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * The only override hands dialog creation to the nested dialog, so all behaviour lives there.
 */
class CastControllerDialogFragment : MediaRouteControllerDialogFragment() {

    override fun onCreateControllerDialog(context: Context, savedInstanceState: Bundle?): MediaRouteControllerDialog {
        // Arguments can be null here, and the dialog then treats the play flag as false.
        return CustomMediaRouteControllerDialog(context, arguments)
    }

    class CustomMediaRouteControllerDialog(context: Context, args: Bundle?) : MediaRouteControllerDialog(context) {
        /**
         * This is set once in init. It decides which listener the button starts with and whether
         * the button may be visible before any cast message arrives.
         */
        private var showPlayButton: Boolean

        init {
            // Both a missing bundle and a missing key give false.
            showPlayButton = args?.getBoolean("show_play_button", false) ?: false
        }

        override fun onCreateMediaControlView(savedInstanceState: Bundle?): View {
            // The built-in volume control is turned off because the layout's own slider drives the
            // cast volume instead.
            setVolumeControlEnabled(false)

            val view = layoutInflater.inflate(R.layout.mediacontrol_layout, null)
            // If the inflated root is not a RelativeLayout, layout is null. Every lookup then
            // yields null, all the safe calls below do nothing, and an empty View is returned at
            // the end.
            val layout = (view as? RelativeLayout)

            val startStopButton = layout?.findViewById<TextView>(R.id.button)
            val channelImage = layout?.findViewById<ImageView>(R.id.channel_logo)
            val channelName = layout?.findViewById<TextView>(R.id.channel_name)
            val programName = layout?.findViewById<TextView>(R.id.program_name)
            val programLength = layout?.findViewById<TextView>(R.id.program_length)
            val programStart = layout?.findViewById<TextView>(R.id.program_start)
            val currentEventProgress = layout?.findViewById<ProgressBar>(R.id.current_event_progress)
            val currentEventRating = layout?.findViewById<RatingView>(R.id.current_event_rating)
            val clockIcon = layout?.findViewById<View>(R.id.clock_icon)
            val volumeSlider = layout?.findViewById<SeekBar>(R.id.volume_slider)
            val progressBar = layout?.findViewById<android.widget.ProgressBar>(R.id.progress)

            // These details stay hidden until a PLAYING status fills them. INVISIBLE keeps their
            // space, so the dialog does not resize when they appear.
            channelImage?.visibility = View.INVISIBLE
            channelName?.visibility = View.INVISIBLE
            programName?.visibility = View.INVISIBLE
            programLength?.visibility = View.INVISIBLE
            currentEventProgress?.visibility = View.INVISIBLE
            currentEventRating?.visibility = View.INVISIBLE
            clockIcon?.visibility = View.INVISIBLE
            programStart?.visibility = View.INVISIBLE

            // The button shows only when the flag is set, a local player exists and it is playing.
            // For example, with the flag true and the player paused, the button stays invisible.
            startStopButton?.run {
                val player = DigiOnline.instance?.mediaPlayer
                visibility = if (!showPlayButton || player == null || !player.isPlaying) View.INVISIBLE else View.VISIBLE
            }

            // The spinner stays up until a cast message arrives or the status request reports
            // failure.
            progressBar?.visibility = View.VISIBLE
            // The slider starts at zero and disabled, and is enabled only once the cast volume has
            // been read.
            volumeSlider?.progress = 0
            volumeSlider?.isEnabled = false

            // Without a current activity no listeners are attached, and the button, spinner and
            // slider keep the state set above.
            val mainActivity = DigiOnline.instance?.currentActivity
            if (mainActivity != null) {
                // If the local player has no event, nothing is cast, but the button is still
                // hidden and the dialog still closes.
                val playListener = View.OnClickListener {
                    DigiOnline.instance?.mediaPlayer?.event?.let {
                        mainActivity.startCastPlay(it)
                    }
                    startStopButton?.visibility = View.INVISIBLE
                    dismiss()
                }
                // The stop listener hides the same views hidden at creation, plus the button, and
                // then closes the dialog.
                val stopListener = View.OnClickListener {
                    progressBar?.visibility = View.VISIBLE
                    mainActivity.stopCastPlayback()
                    channelImage?.visibility = View.INVISIBLE
                    channelName?.visibility = View.INVISIBLE
                    programName?.visibility = View.INVISIBLE
                    programLength?.visibility = View.INVISIBLE
                    currentEventProgress?.visibility = View.INVISIBLE
                    currentEventRating?.visibility = View.INVISIBLE
                    clockIcon?.visibility = View.INVISIBLE
                    programStart?.visibility = View.INVISIBLE
                    startStopButton?.visibility = View.INVISIBLE
                    dismiss()
                }

                volumeSlider?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // The slider position is divided by 100, so 50 gives a cast volume of 0.5.
                        // Only user changes are written, so the programmatic assignment further
                        // down does not write back here.
                        if (fromUser) {
                            mainActivity.castVolume = progress.toDouble() / 100.0
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })

                // In play mode the rating is hidden and the spinner shown again; both were already
                // set that way above.
                if (showPlayButton) {
                    startStopButton?.setText(R.string.ic_play)
                    startStopButton?.setOnClickListener(playListener)
                    currentEventRating?.visibility = View.INVISIBLE
                    progressBar?.visibility = View.VISIBLE
                }
                else {
                    // Stop mode only sets the icon and listener. With the flag false the button
                    // was made invisible above and reappears only when a PLAYING status arrives.
                    startStopButton?.setText(R.string.ic_square)
                    startStopButton?.setOnClickListener(stopListener)
                }

                if (mainActivity.isConnectedToCast) {
                    try {
                        volumeSlider?.run {
                            // The listener is already attached but ignores this non-user change,
                            // so the truncated value is not written back to the cast volume.
                            progress = (mainActivity.castVolume * 100.0).toInt()
                            isEnabled = true
                        }
                    } catch (e: Exception) {
                        // Volume not available: the slider stays disabled
                    }

                    // Each message first hides the spinner. It is then passed to the activity
                    // before this code parses it, so the activity sees it even when the parsing
                    // fails.
                    mainActivity.setCastMessageReceivedCallbacks(object : Cast.MessageReceivedCallback {

                        override fun onMessageReceived(castDevice: CastDevice, namespace: String, message: String) {
                            Logger.logMessage(namespace + "\n" + message, 7)
                            progressBar?.visibility = View.INVISIBLE

                            try {
                                mainActivity.onCastMessageReceived(castDevice, namespace, message)
                                // A message that is not valid JSON throws here and is only logged
                                // by the catch at the end.
                                val messageJSON = JSONObject(message)

                                // A message missing either key hides the button and spinner. A
                                // message with both keys but another type leaves the view
                                // untouched.
                                if (messageJSON.has("type") && messageJSON.has("status")) {
                                    val type = messageJSON.getString("type")
                                    // compareTo returning 0 is an exact, case-sensitive match.
                                    if ("MEDIA_STATUS".compareTo(type) == 0) {
                                        // Only a single status entry is handled
                                        val statuses = messageJSON.optJSONArray("status")

                                        // An empty array, or one with two or more entries, is
                                        // ignored.
                                        if (statuses != null && statuses.length() == 1) {
                                            val status = statuses.getJSONObject(0)
                                            if (status.has("media") && status.has("playerState")) {
                                                val playerState = status.getString("playerState")
                                                // Any other player state leaves the button and
                                                // details as they are.
                                                if ("PLAYING".compareTo(playerState) == 0) {
                                                    // A playing receiver always gets the stop button,
                                                    // whatever the show_play_button flag says.
                                                    startStopButton?.visibility = View.VISIBLE
                                                    startStopButton?.setText(R.string.ic_square)
                                                    startStopButton?.setOnClickListener(stopListener)

                                                    val media = status.getJSONObject("media")
                                                    if (media.has("customData")) {
                                                        val mediaCustomData = media.getJSONObject("customData")
                                                        if (mediaCustomData.has("id_stream")) {
                                                            // The callback may receive null events or
                                                            // categories, and each part below checks its own
                                                            // input. An id_stream value that is not an int
                                                            // throws JSONException, which is logged and treated
                                                            // as no channel.
                                                            DigiOnline.loadEvents(null) { events, categories, _ ->
                                                                if (categories != null) {
                                                                    val channel = try {
                                                                        categories.getChannelById(mediaCustomData.getInt("id_stream"))
                                                                    }
                                                                    catch (e: JSONException) {
                                                                        Logger.logError(e, ReportSender)
                                                                        null
                                                                    }
                                                                    if (channel != null) {
                                                                        // The logo loads separately. The image becomes
                                                                        // visible only on success, and on error it stays
                                                                        // hidden and the error is logged.
                                                                        BitmapLoader(channel.logoKey, channel.logoUrl, object : DataLoaderListener<Bitmap>() {
                                                                            override fun onLoadError(error: DataLoaderError) {
                                                                                Logger.logError(error.exception, ReportSender)
                                                                            }

                                                                            override fun onLoadFinished(data: Bitmap) {
                                                                                channelImage?.visibility = View.VISIBLE
                                                                                channelImage?.setImageBitmap(data)
                                                                            }

                                                                            override fun onLoadStarted() {
                                                                            }
                                                                        }).start()

                                                                        // The channel name appears only when a channel was
                                                                        // found.
                                                                        channelName?.run {
                                                                            visibility = View.VISIBLE
                                                                            text = channel.streamName
                                                                        }
                                                                    }
                                                                }

                                                                if (events != null) {
                                                                    // The channel is looked up again for the event. If
                                                                    // categories is null or the channel is missing,
                                                                    // currentEvent is null and no program details are
                                                                    // shown.
                                                                    val currentEvent = try {
                                                                        categories?.getChannelById(mediaCustomData.getInt("id_stream"))?.let {
                                                                            events.getCurrentEvent(it)
                                                                        }
                                                                    }
                                                                    catch (e: JSONException) {
                                                                        Logger.logError(e, ReportSender)
                                                                        null
                                                                    }

                                                                    if (currentEvent != null) {
                                                                        programLength?.visibility = View.VISIBLE
                                                                        programStart?.visibility = View.VISIBLE
                                                                        currentEventProgress?.visibility = View.VISIBLE
                                                                        currentEventRating?.visibility = View.VISIBLE
                                                                        programName?.visibility = View.VISIBLE
                                                                        clockIcon?.visibility = View.VISIBLE

                                                                        programName?.text = currentEvent.name
                                                                        val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
                                                                        // Minutes come from integer division of the second
                                                                        // span. For example, a start of 3600 and an end of
                                                                        // 9000 give 5400 / 60 = 90. A span under ten minutes
                                                                        // is zero-padded, so 300 seconds gives "05".
                                                                        programLength?.text = String.format(Locale.ENGLISH, "%02d%s", (currentEvent.endSec - currentEvent.startSec) / 60, mainActivity.getString(R.string.ss_min))
                                                                        // The bar uses the event's own length and elapsed
                                                                        // time, not the start and end seconds used above.
                                                                        currentEventProgress?.setMaximum(currentEvent.length)
                                                                        currentEventProgress?.setProgress(currentEvent.elapsedTime)
                                                                        // The seconds are multiplied by 1000L because Date
                                                                        // takes milliseconds, and the Long avoids Int
                                                                        // overflow. The HH:mm times follow the device's
                                                                        // default time zone.
                                                                        programStart?.text = String.format(Locale.ENGLISH, "%s - %s", simpleDateFormat.format(Date(1000L * currentEvent.startSec)), simpleDateFormat.format(Date(1000L * currentEvent.endSec)))
                                                                        // Only a "hun" rating country, in any letter case,
                                                                        // shows a rating. Any other country clears it with
                                                                        // null.
                                                                        if (currentEvent.ratingCountry.equals("hun", ignoreCase = true)) {
                                                                            currentEventRating?.setRating(currentEvent.ratingValue)
                                                                        }
                                                                        else {
                                                                            currentEventRating?.setRating(null)
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else {
                                    startStopButton?.visibility = View.INVISIBLE
                                    progressBar?.visibility = View.INVISIBLE
                                }
                            }
                            catch (e: Exception) {
                                Logger.logError(e, ReportSender)
                            }
                        }
                    })

                    // The result acts only when the status is null or has status code 15. In that
                    // case the spinner and button are hidden, and any other result leaves them to
                    // the message callback.
                    mainActivity.requestCastMediaStatus(object : ResultCallback<RemoteMediaClient.MediaChannelResult> {
                        override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
                            if (result.status == null || result.status.statusCode == 15) {
                                progressBar?.visibility = View.INVISIBLE
                                startStopButton?.visibility = View.INVISIBLE
                            }
                        }
                    })
                }
                else {
                    // Without a cast connection neither the button nor the spinner is shown, and
                    // the slider stays disabled.
                    startStopButton?.visibility = View.INVISIBLE
                    progressBar?.visibility = View.INVISIBLE
                }
            }

            // A blank view stands in when the inflated layout could not be used.
            return layout ?: View(context)
        }
    }
}
