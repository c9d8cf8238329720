/*
 * Channel playback screen. Before returning a new fragment, the factory can set a video quality on
 * the player controller for the app's current program. setFullscreen and onEventSelected first
 * offer the item to an active cast device and show a Snackbar whose action plays it locally
 * instead. Otherwise setFullscreen starts local playback. When a playable channel meets a last
 * user name that fails validation, a login dialog is shown with CastListener, and cancelling it
 * calls setFullscreen(true) again.
 */
package app.epg.fragments

import android.view.View
import app.analytics.LoginTask
import app.analytics.StateListener
import app.cast.session.Channel
import app.cast.session.EpgEvent
import app.cast.session.LoginDialog
import app.channels.VideoQuality
import app.database.AppSettings
import app.main.BaseActivity
import app.main2.TvApplication as DigiOnlineApp
import com.google.android.material.snackbar.Snackbar
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity

class ChannelFragment : ChannelFragmentBase("ChannelFragment") {
    class CastListener internal constructor(private val activity: MainActivity, private val fragment: ChannelFragment) : StateListener {
        override fun onStarted() {
        }

        override fun onFinish() {
        }

        /**
         * Refreshes the displayed user name. The retry runs the login check again, so the dialog
         * reappears while the name is still invalid.
         */
        override fun onCancel() {
            (activity as? BaseActivity)?.updateUserName(AppSettings.lastUserName)
            fragment.setFullscreen(true)
        }
    }

    companion object Factory {
        /**
         * Order of choice: if the app already has a current quality, nothing is set. Otherwise it
         * uses the quality saved for the channel, then the default play quality if the channel
         * offers it. Failing those, it uses the quality type on mobile data or the channel's
         * quality otherwise. Example: no saved quality, default not offered, mobile data on →
         * getQualityType().
         */
        fun create(): ChannelFragment {
            val fragment = ChannelFragment()
            if (DigiOnlineApp.getCurrentProgram() != null) {
                var quality: VideoQuality? = null
                val currentQuality = DigiOnlineApp.getCurrentQuality()
                if (currentQuality == null) {
                    // Falls back to channel id 0 when the program has no channel.
                    val channelId = DigiOnlineApp.getCurrentProgram()?.channel?.getId() ?: 0
                    quality = AppSettings.getQuality(channelId)
                    if (quality == null) {
                        val defaultPlayQuality = AppSettings.defaultPlayQuality
                        // Only an explicit false from hasQuality skips the default. A null channel
                        // yields null, and the default is then used.
                        quality = if (DigiOnlineApp.getCurrentProgram()?.channel?.hasQuality(defaultPlayQuality) == false) {
                            try {
                                if (DigiOnlineApp.getApplicationInstance()?.isMobileDataConnected() == true) DigiOnlineApp.getCurrentProgram()?.channel?.getQualityType() else DigiOnlineApp.getCurrentProgram()?.channel?.getQuality()
                            } catch (e: Exception) {
                                // Any exception while checking the connection falls back to the
                                // channel's plain quality.
                                DigiOnlineApp.getCurrentProgram()?.channel?.getQuality()
                            }
                        } else {
                            defaultPlayQuality
                        }
                    }
                }
                // A null quality, including the case where a current quality already exists,
                // leaves the player controller untouched.
                quality?.let { selectedQuality ->
                    DigiOnlineApp.getPlayerController()?.setQuality(selectedQuality)
                }
            }
            return fragment
        }
    }

    override fun setFullscreen(isFullscreen: Boolean) {
        val activity = mainActivity ?: return
        val playbackItem = currentItem ?: return
        // A playable channel requires a valid last user name before anything is played or cast.
        if (playbackItem.channel.isPlayable() && !LoginTask.VALIDATOR.isValid(AppSettings.lastUserName)) {
            mainActivity?.let { LoginDialog.show(it, CastListener(activity, this), false) }
            return
        }
        var deviceName: String? = null
        if (activity.castController != null) {
            val castController = activity.castController
            deviceName = castController?.deviceName
        }

        // Casting is tried only for fullscreen requests with a known device name. If loadChannel
        // does not return true, playback starts locally.
        if (isFullscreen && deviceName != null && mainActivity?.castController?.loadChannel(playbackItem) == true) {
            Snackbar.make(binding.root, activity.getString(R.string.ss_sent_to_chromecast, deviceName), Snackbar.LENGTH_LONG)
                .setAction(R.string.ss_play_on_device, ::onPlayOnDeviceRetryClick)
                .show()
        } else {
            startPlayback()
        }
    }

    override fun onEventSelected(sender: Any?, event: Channel?) {
        // Reselecting the stream already shown does nothing, not even the base navigation.
        if (event?.getId() == streamId) return
        if (event != null) {
            var deviceName: String? = null
            if (mainActivity?.castController != null) {
                val castController = mainActivity?.castController
                deviceName = castController?.deviceName
            }
            // The cast attempt does not stop the base call below, so the channel screen is opened
            // either way.
            if (deviceName != null && mainActivity?.castController?.loadChannel(EpgEvent(event)) == true) {
                // Falls back to an empty message when the fragment has no context.
                Snackbar.make(binding.root, context?.getString(R.string.ss_sent_to_chromecast, deviceName) ?: "", Snackbar.LENGTH_LONG)
                    .setAction(R.string.ss_play_on_device, ::onPlayOnDeviceClick)
                    .show()
            }
        }
        super.onEventSelected(sender, event)
    }

    private fun onPlayOnDeviceClick(view: View) {
        startPlayback()
    }

    private fun onPlayOnDeviceRetryClick(view: View) {
        startPlayback()
    }
}
