/*
 * Acts as an AlertDialog.Builder on the device-default light dialog theme. Its create and show
 * both pass the built dialog through setupDialog, which restyles the buttons and title divider
 * once the dialog is shown and, before Lollipop, clears the window background.
 */
package hu.pelviza.online.v4.dialog

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import hu.pelviza.online.v4.R

open class DialogBuilder
constructor(context: Context) : AlertDialog.Builder(context,
        android.R.style.Theme_DeviceDefault_Light_Dialog) {
    override fun create(): AlertDialog {
        return super.create().also {
            setupDialog(it)
        }
    }

    override fun show(): AlertDialog {
        return super.show().also {
            setupDialog(it)
        }
    }

    // Any exception here or in the show listener is swallowed, so a styling failure leaves a plain
    // but working dialog. A caller's later setOnShowListener would replace this listener.
    private fun setupDialog(dialog: AlertDialog) {
        try {
            dialog.setOnShowListener {
                try {
                    // The buttons are styled inside the show listener because AlertDialog only
                    // creates them as the dialog is shown.
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.resources.getColor(R.color.dk_blue))
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.resources.getColor(R.color.dk_blue))
                    val dividerResId = context.resources.getIdentifier("titleDivider", "id", "android")
                    // The divider is looked up by name in the android package, and ?.let skips
                    // styling when no such view is found.
                    dialog.findViewById<View?>(dividerResId)?.let {
                        it.setBackgroundColor(context.resources.getColor(R.color.turquoise))
                        it.setPadding(20, 0, 20, 0)
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        dialog.window?.let {
                            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        }
                } catch (les: Exception) {
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                dialog.window?.let {
                    it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
        } catch (ise: Exception) {
        }
    }
}
