/*
 * A media-route controller dialog that shows what is being cast and offers one play or stop
 * button. When its view is built, the event views start hidden and a spinner is shown. The button
 * mode comes from a boolean in the fragment arguments, and if the session is connected the dialog
 * reads the volume, registers a message listener and requests media status. Each incoming
 * MEDIA_STATUS payload with a single PLAYING entry switches the button to stop mode and, given an
 * id_stream, fills in channel and current-event details. The binding, sessionListener and
 * useDotProgressBar are shared by every handler, so the two fields must be set before the view is
 * created.
 */
package app.cast.controls

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar
import androidx.mediarouter.app.MediaRouteControllerDialog
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import app.ui.binding.MediaControlBinding
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import app.database.AppSettings
import app.dialog.setImageFromThemeAttr
import hu.pelviza.helper.view.DotProgressBar
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.main2.TvApplication as DigiOnlineApp
import org.json.JSONObject
import app.cast.session.CastSessionController
import app.cast.session.Constants

/**
 * The session controller and the progress-bar style are constructor arguments, and each new dialog
 * receives them through onCreateControllerDialog. A fragment the system recreates has neither and
 * takes the main activity's controller.
 */
class CastControllerFragment(
    private val sessionManagerListener: CastSessionController? = null,
    private val useDotProgressBar: Boolean = false
) : MediaRouteControllerDialogFragment() {

    /**
     * Passes the fragment arguments so the dialog's init block can read the play-button flag. The
     * constructor's controller takes precedence, and only when it is null is the main activity's
     * castController used, which stays null under any other host activity.
     */
    override fun onCreateControllerDialog(context: Context, savedInstanceState: Bundle?): MediaRouteControllerDialog {
        return CastControllerDialog(context, arguments).also {
            it.sessionListener = sessionManagerListener ?: (activity as? MainActivity)?.castController
            it.useDotProgressBar = useDotProgressBar
        }
    }

    class CastControllerDialog(context: Context, bundle: Bundle?) : MediaRouteControllerDialog(context) {

        /**
         * Every use is null-safe, so a missing controller turns clicks, volume changes and status
         * handling into no-ops instead of crashes.
         */
        var sessionListener: CastSessionController? = null
        /**
         * Read only once, in onCreateMediaControlView, so setting it after the view exists changes
         * nothing.
         */
        var useDotProgressBar = false
        /**
         * Assigned in onCreateMediaControlView; any handler running before that would throw
         * UninitializedPropertyAccessException.
         */
        private lateinit var binding: MediaControlBinding

        /**
         * When true the dialog starts in play mode: the button shows the play icon and casts the
         * local item instead of stopping playback.
         */
        private var playbackEnabled = false

        init {
            // A null bundle or a missing key leaves playbackEnabled false, i.e. stop mode.
            bundle?.let {
                playbackEnabled = it.getBoolean(Constants.getShowPlayButtonKey(), false)
            }
        }

        /**
         * Casts whatever the local player controller currently holds. With no controller or no
         * item, nothing is sent, but the dialog still hides the button and closes.
         */
        private fun onCastButtonClick(view: View) {
            val currentEvent = DigiOnlineApp.getPlayerController()?.getItem()
            currentEvent?.let {
                sessionListener?.loadChannel(it)
            }

            binding.stopButton.visibility = View.INVISIBLE
            dismiss()
        }

        /**
         * Shows the spinner, asks the controller to stop, then hides all event views and the
         * button before dismissing.
         */
        private fun onStopButtonClick(view: View) {
            binding.progressbarHolder.visibility = View.VISIBLE
            sessionListener?.stopPlayback()

            binding.channelLogo.visibility = View.INVISIBLE
            binding.channelName.visibility = View.INVISIBLE
            binding.currentEventName.visibility = View.INVISIBLE
            binding.currentEventLength.visibility = View.INVISIBLE
            binding.currentEventProgress.visibility = View.INVISIBLE
            binding.currentEventRating.visibility = View.INVISIBLE
            binding.clockIcon.visibility = View.INVISIBLE
            binding.currentEventStartTime.visibility = View.INVISIBLE

            binding.stopButton.visibility = View.INVISIBLE
            dismiss()
        }

        /**
         * Handles one raw cast message, where message is its JSON payload. The spinner is hidden first,
         * so it disappears even when parsing fails. Any exception is swallowed, which leaves every
         * other view as it was.
         */
        private fun onMediaStatusReceived(
            stopPlayListener: View.OnClickListener,
            castDevice: CastDevice,
            namespace: String,
            message: String
        ) {
            binding.progressbarHolder.visibility = View.INVISIBLE

            try {
                // The raw message is forwarded before any parsing, so it reaches the controller
                // even if the JSON later fails; if forwarding throws, parsing is skipped.
                sessionListener?.sendMessage(castDevice, namespace, message)

                // jsonObject is reused and narrowed step by step: root, then status[0], then
                // media, then customData.
                var jsonObject = JSONObject(message)
                // A root carrying both keys but a type other than MEDIA_STATUS falls through
                // without changing any view.
                if (jsonObject.has("type") && jsonObject.has("status")) {
                    val type = jsonObject.getString("type")
                    // compareTo returning 0 means exact, case-sensitive string equality.
                    if ("MEDIA_STATUS".compareTo(type) == 0) {
                        // optJSONArray yields null when status is not an array, and the elvis
                        // return then leaves the views untouched.
                        val status = jsonObject.optJSONArray("status")
                        status?.let {
                            // Exactly one status entry is accepted; zero or several entries return
                            // early with no view changes.
                            jsonObject = if (it.length() == 1) {
                                it.getJSONObject(0)
                            } else {
                                return
                            }
                        } ?: return

                        // Any playerState other than PLAYING leaves the button exactly as it was.
                        if (jsonObject.has("media") && jsonObject.has("playerState")) {
                            jsonObject.getString("playerState").let {
                                if ("PLAYING".compareTo(it) == 0) {
                                    // Switches to stop mode regardless of playbackEnabled, so a
                                    // dialog opened in play mode flips once remote playback is
                                    // reported.
                                    binding.stopButton.visibility = View.VISIBLE
                                    binding.stopButton.setImageFromThemeAttr(R.attr.stopIcon)
                                    binding.stopButton.setOnClickListener(stopPlayListener)

                                    // getJSONObject throws if media is not an object, and the
                                    // catch block then ends processing silently.
                                    jsonObject = jsonObject.getJSONObject("media")
                                    if (jsonObject.has("customData")) {
                                        jsonObject = jsonObject.getJSONObject("customData")
                                        // optInt falls back to -1 for a non-integer value, and
                                        // that -1 is still passed to findStream.
                                        if (jsonObject.has("id_stream")) {
                                            // View updates happen inside this callback. Nothing is
                                            // shown when the categories loader has no data or the
                                            // stream id matches no channel.
                                            DigiOnlineApp.loadProgramsForDate(
                                                null
                                            ) { eventsLoader, categoriesLoader ->
                                                categoriesLoader.currentData?.let { categories ->
                                                    categories.findStream(
                                                        jsonObject.optInt(
                                                            "id_stream",
                                                            -1
                                                        )
                                                    )?.let { channel ->
                                                        AppSettings.selectedTheme.isDark.let { isDarkTheme ->
                                                            DigiOnlineApp.loadChannelImage(
                                                                channel,
                                                                isDarkTheme,
                                                                binding.channelLogo
                                                            )
                                                        }
                                                        // The channel name appears as soon as the channel is
                                                        // found, even when no event data is available.
                                                        binding.channelName.visibility =
                                                            View.VISIBLE
                                                        binding.channelName.text = channel.nameValue

                                                        // Event views are only revealed when the events
                                                        // loader has data; otherwise the channel logo and
                                                        // name stay alone.
                                                        eventsLoader?.currentData?.let { events ->
                                                            events.findCurrent(channel).let { event ->
                                                                binding.currentEventLength.visibility =
                                                                    View.VISIBLE
                                                                binding.currentEventStartTime.visibility =
                                                                    View.VISIBLE
                                                                binding.currentEventProgress.visibility =
                                                                    View.VISIBLE
                                                                binding.currentEventRating.visibility =
                                                                    View.VISIBLE
                                                                binding.currentEventName.visibility =
                                                                    View.VISIBLE
                                                                binding.clockIcon.visibility =
                                                                    View.VISIBLE

                                                                binding.currentEventName.text =
                                                                    event.title
                                                                // A 24-hour clock pattern, formatted in the device's
                                                                // default time zone.
                                                                val simpleDateFormat =
                                                                    SimpleDateFormat(
                                                                        "HH:mm",
                                                                        Locale.ENGLISH
                                                                    )
                                                                // Length in whole minutes via integer division,
                                                                // zero-padded. For example, startSec 72000 and
                                                                // endSec 77400 gives 5400/60 = 90, shown as "90"
                                                                // plus the unit, while a 300-second event gives
                                                                // "05".
                                                                binding.currentEventLength.text =
                                                                    String.format(
                                                                        Locale.ENGLISH,
                                                                        "%02d%s",
                                                                        (event.endSec - event.startSec) / 60,
                                                                        context.getString(R.string.ss_min)
                                                                    )

                                                                // Both values are in seconds, so the bar fills
                                                                // proportionally to elapsed time within the event.
                                                                binding.currentEventProgress.max =
                                                                    event.getLengthSec()
                                                                binding.currentEventProgress.progress =
                                                                    event.getElapsedSec()

                                                                // Epoch seconds are multiplied by 1000 for Date. For
                                                                // example, 20:00 and 21:30 render as "20:00 -
                                                                // 21:30".
                                                                binding.currentEventStartTime.text =
                                                                    String.format(
                                                                        Locale.ENGLISH,
                                                                        "%s - %s",
                                                                        simpleDateFormat.format(
                                                                            Date(event.startSec * 1000L)
                                                                        ),
                                                                        simpleDateFormat.format(
                                                                            Date(event.endSec * 1000L)
                                                                        )
                                                                    )

                                                                // A case-insensitive match, so "HUN" also qualifies;
                                                                // any other country clears the rating by passing
                                                                // null.
                                                                if (event.ratingCountry.compareTo(
                                                                        "hun",
                                                                        true
                                                                    ) == 0
                                                                ) {
                                                                    binding.currentEventRating.setRating(
                                                                        event.ratingValue)
                                                                } else {
                                                                    binding.currentEventRating.setRating(
                                                                        null)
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
                    }
                } else {
                    // Reached when the root lacks type or status: hides the stop button, and the
                    // spinner was already hidden at the top of the method.
                    binding.stopButton.visibility = View.INVISIBLE
                    binding.progressbarHolder.visibility = View.INVISIBLE
                }
            } catch (e: Exception) {
            }
        }

        private fun onMediaChannelResult(mediaChannelResult: RemoteMediaClient.MediaChannelResult) {
            // status code 15: the request timed out
            if (mediaChannelResult.status.statusCode == 15) {
                binding.progressbarHolder.visibility = View.INVISIBLE
                binding.stopButton.visibility = View.INVISIBLE
            }
        }

        /**
         * The order matters. Event views are hidden, the button and spinner set, and the slider
         * wired before the button mode is applied; the connection check runs last because it can
         * hide them again.
         */
        override fun onCreateMediaControlView(savedInstanceState: Bundle?): View {
            // The base dialog's volume control is switched off; the layout's own volumeSlider is
            // used instead.
            setVolumeControlEnabled(false)

            binding = MediaControlBinding.inflate(
                layoutInflater
            )

            // Either spinner is added into progressbarHolder, so later visibility changes on the
            // holder show or hide whichever one was chosen.
            if (useDotProgressBar) {
                binding.progressbarHolder.addView(DotProgressBar(context))
            } else {
                val pb = ProgressBar(context)
                pb.isIndeterminate = true
                binding.progressbarHolder.addView(pb)
            }

            binding.channelLogo.visibility = View.INVISIBLE
            binding.channelName.visibility = View.INVISIBLE
            binding.currentEventName.visibility = View.INVISIBLE
            binding.currentEventLength.visibility = View.INVISIBLE
            binding.currentEventProgress.visibility = View.INVISIBLE
            binding.currentEventRating.visibility = View.INVISIBLE
            binding.clockIcon.visibility = View.INVISIBLE
            binding.currentEventStartTime.visibility = View.INVISIBLE

            // In play mode the button is visible only while the local player controller exists and
            // is active; otherwise it stays hidden until a PLAYING status arrives.
            if (playbackEnabled) {
                val playerController = DigiOnlineApp.getPlayerController()
                if (playerController != null && playerController.isActive()) {
                    binding.stopButton.visibility = View.VISIBLE
                } else {
                    binding.stopButton.visibility = View.INVISIBLE
                }
            } else {
                binding.stopButton.visibility = View.INVISIBLE
            }

            binding.progressbarHolder.visibility = View.VISIBLE

            // Zeroed and disabled until a connected session supplies the real volume.
            binding.volumeSlider.progress = 0
            binding.volumeSlider.isEnabled = false

            // Built once per view so the same stop listener can later be handed to
            // onMediaStatusReceived for PLAYING updates.
            val castButtonListener = View.OnClickListener { onCastButtonClick(it) }
            val stopButtonListener = View.OnClickListener { onStopButtonClick(it) }

            binding.volumeSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Progress is treated as a percentage, so 50 becomes 0.5. Only user changes
                    // are sent, so the initial set below does not write the volume back.
                    if (fromUser) {
                        sessionListener?.setVolume(progress / 100.0)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

            // Play mode pairs the play icon with casting the local item; stop mode pairs the stop
            // icon with stopping playback.
            if (playbackEnabled) {
                binding.stopButton.setImageFromThemeAttr(R.attr.playIcon)
                binding.stopButton.setOnClickListener(castButtonListener)
                binding.currentEventRating.visibility = View.INVISIBLE
                binding.progressbarHolder.visibility = View.VISIBLE
            } else {
                binding.stopButton.setImageFromThemeAttr(R.attr.stopIcon)
                binding.stopButton.setOnClickListener(stopButtonListener)
            }

            // The comparison with true treats a null controller as disconnected.
            if (sessionListener?.isSessionConnected == true) {
                try {
                    // Scales the 0.0–1.0 volume to 0–100, truncating, so 0.37 gives 37 and 0.999
                    // gives 99. If reading throws, the slider keeps 0 and stays disabled, because
                    // isEnabled is set afterwards.
                    binding.volumeSlider.progress = sessionListener?.let { (it.volume * 100).toInt() } ?: 0
                    binding.volumeSlider.isEnabled = true
                } catch (e: Exception) {
                }

                // A listener is registered each time this view is built, and every message it
                // receives passes through onMediaStatusReceived with the stop listener.
                sessionListener?.registerMessageListener { castDevice, namespace, message ->
                    onMediaStatusReceived(stopButtonListener, castDevice, namespace, message)
                }
                // The callback sees only the request's result status, which onMediaChannelResult
                // checks for code 15.
                sessionListener?.requestMediaStatus {
                    onMediaChannelResult(it)
                }
            } else {
                // Without a connected session, the dialog shows no button or spinner, only the
                // disabled slider.
                binding.stopButton.visibility = View.INVISIBLE
                binding.progressbarHolder.visibility = View.INVISIBLE
            }

            return binding.root
        }
    }

}
