/*
 * Positive-button handler for the mobile-network warning on an unencrypted channel; confirming
 * starts playback through the fragment.
 */
package hu.pelviza.online.v4.fragment

import android.content.DialogInterface

class PlayClickListener(val listener: StartStopClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        listener.fragment.startVideoPlay(true)
    }
}
