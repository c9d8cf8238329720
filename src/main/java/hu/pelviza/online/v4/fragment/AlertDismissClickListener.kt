/*
 * Dialog button handler that, on any button press, clears the channel fragment's stored alert
 * dialog so the fragment no longer holds it.
 */
package hu.pelviza.online.v4.fragment

import android.content.DialogInterface
import hu.pelviza.online.v4.activity.MainActivity

class AlertDismissClickListener(val context: MainActivity, val fragment: ChannelFragment, val askForChromeCast: Boolean) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.alertDialog = null
    }
}
