/*
 * Dialog button handler that tries to play the event on a cast device; when the activity reports
 * that cast playback did not start, it plays on the device instead.
 */
package hu.pelviza.online.v4.fragment

import android.content.DialogInterface
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.activity.MainActivity

class CastPlayClickListener(val event: Event, val context: MainActivity, val fragment: ChannelFragment, val askForChromeCast: Boolean) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (!context.startCastPlay(event)) {
            fragment.startVideoPlay(false)
        }
    }
}
