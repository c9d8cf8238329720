/*
 * Handles taps on the start/stop button. When the player is playing it is stopped; otherwise the
 * handler runs several checks before starting playback. Encrypted channels need a registered
 * active user, and if there is none an authentication task is started and its listeners carry the
 * flow on. Both play paths may first show a mobile-network warning dialog. The button's listener
 * is cleared at the start of the play path and restored when each branch finishes, either here or
 * in the authentication and registration callbacks.
 */
package hu.pelviza.online.v4.fragment

import android.view.View
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.dialog.DialogBuilder
import hu.pelviza.online.v4.tasks.AuthenticationTask

class StartStopClickListener(val fragment: ChannelFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The comparison with true sends a missing app instance or player into the start branch.
        if (DigiOnline.getInstance()?.mediaPlayer?.isPlaying() == true) {
            DigiOnline.getInstance()?.let {
                it.mediaPlayer?.stopPlayer()
            }
        } else {
            // Without an attached activity nothing happens, and the button's listener stays in
            // place.
            fragment.mainActivity?.let { context ->
                DialogBuilder(context).let { builder ->
                    builder.setTitle(R.string.ss_error)
                    // With the listener cleared, further taps do nothing until
                    // restoreOnClickListener is called.
                    fragment.startStopButton?.setOnClickListener(null)
                    DigiOnline.mediaPlayerEvent?.let {
                        if (it.channel?.isEncrypted() == true) {
                            // A registered user skips network authentication and goes straight to
                            // the mobile-network check.
                            if (AuthenticationTask.isRegistered(Database.activeUser)) {
                                if (Database.mobileNetworkWarn && DigiOnline.getInstance()?.isOnMobileNetwork() == true) {
                                    builder.setTitle(R.string.ss_warning)
                                    builder.setMessage(R.string.ss_no_wireless_warn)
                                    builder.setPositiveButton(R.string.ss_yes, EncryptedPlayClickListener(this))
                                    builder.setNegativeButton(R.string.ss_no, null)
                                    builder.show()
                                } else {
                                    fragment.startVideoPlay(true)
                                }
                                fragment.restoreOnClickListener()
                                return
                            }
                            // The saved password, or an empty string when there is none, is sent
                            // with the active user; the builder and this listener are passed on so
                            // that the callbacks can show the warning and restore the button.
                            AuthenticationTask(context, Database.activeUser, Database.getPassword(Database.activeUser) ?: "", true, AuthenticationLoaderListener(context, RegistrationCallback(builder, this), this)).also {
                                it.start()
                            }
                            // This return skips the restore below; the authentication listener
                            // restores the button when the task ends.
                            return
                        }
                    }
                    // Reached for unencrypted channels and when there is no media player event.
                    if (Database.mobileNetworkWarn && DigiOnline.getInstance()?.isOnMobileNetwork() == true) {
                        builder.setTitle(R.string.ss_warning)
                        builder.setMessage(R.string.ss_no_wireless_warn)
                        builder.setPositiveButton(R.string.ss_yes, PlayClickListener(this))
                        builder.setNegativeButton(R.string.ss_no, null)
                        builder.show()
                    } else {
                        fragment.startVideoPlay(true)
                    }
                    fragment.restoreOnClickListener()
                }
            }
        }
    }
}
