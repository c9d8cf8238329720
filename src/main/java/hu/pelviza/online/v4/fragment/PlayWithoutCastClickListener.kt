/*
 * Dialog button handler that skips casting and starts playback on the device by calling the
 * fragment's start method with false.
 */
package hu.pelviza.online.v4.fragment

import android.content.DialogInterface
import hu.pelviza.online.v4.activity.MainActivity

class PlayWithoutCastClickListener(val context: MainActivity, val fragment: ChannelFragment, val askForChromeCast: Boolean) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.startVideoPlay(false)
    }
}
