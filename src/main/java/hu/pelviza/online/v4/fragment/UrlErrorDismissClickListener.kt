/*
 * Dialog button handler for a URL error alert that drops the fragment's stored alert dialog
 * reference when any button is pressed.
 */
package hu.pelviza.online.v4.fragment

import android.content.DialogInterface
import hu.pelviza.online.v4.Event

class UrlErrorDismissClickListener(val event: Event, val fragment: ChannelFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.alertDialog = null
    }
}
