/*
 * Receives the outcome of the registration or login prompt that is opened when authentication
 * fails. On failure the login menu is reset, and the fragment is told that playback stopped for
 * the current media event. On login the menu shows the active user and playback starts, after a
 * confirmation dialog when the device is on a mobile network and the warning is enabled.
 */
package hu.pelviza.online.v4.fragment

import android.content.DialogInterface
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.adapter.Quality
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.dialog.DialogBuilder
import hu.pelviza.online.v4.utils.RegistrationListener

class RegistrationCallback(val builder: DialogBuilder, val listener: StartStopClickListener) : RegistrationListener {
    override fun onFailed() {
        listener.fragment.mainActivity?.setupLoginMenu(null)
        // The listener is restored before reporting the stop, so the button works again even when
        // there is no media player event.
        listener.fragment.restoreOnClickListener()
        DigiOnline.mediaPlayerEvent?.let {
            listener.fragment.playStopped(-1, -1, it, Quality.EMPTY)
        }
    }

    override fun onLoggedIn() {
        listener.fragment.mainActivity?.setupLoginMenu(Database.activeUser)
        if (Database.mobileNetworkWarn && DigiOnline.getInstance()?.isOnMobileNetwork() == true) {
            builder.setTitle(R.string.ss_warning)
            builder.setMessage(R.string.ss_no_wireless_warn)
            builder.setPositiveButton(R.string.ss_yes, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    listener.fragment.startVideoPlay(true)
                }
            })
            // Choosing no passes a null listener, so the dialog just closes without playing.
            builder.setNegativeButton(R.string.ss_no, null)
            builder.show()
        } else {
            listener.fragment.startVideoPlay(true)
        }
        // The listener is restored at once, even while the warning dialog is still open.
        listener.fragment.restoreOnClickListener()
    }

    override fun onLoggedOut() {}
}
