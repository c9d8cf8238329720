/*
 * Exercises the login dialog opened from the header's user logo against StandIn.server. submit
 * fills LoginDialog.loginBinding's fields, presses OK and waits for a different latest dialog: an
 * error dialog, or the one shown after a successful login. Login state is read back through
 * AppSettings.lastUserName checked by LoginTask.VALIDATOR, and through the user logos' content
 * descriptions and the logout label's visibility.
 */
package app.cast.session

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.analytics.LoginTask
import app.database.AppSettings
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val user = "teszt@example.com"

    private fun latest() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun text(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id)?.text?.toString()

    /** Fills the login form and presses its OK button; returns the dialog that is shown next. */
    private fun submit(form: AlertDialog, name: String, password: String, privacy: Boolean = true): AlertDialog {
        LoginDialog.loginBinding.username.setText(name)
        LoginDialog.loginBinding.password.setText(password)
        LoginDialog.loginBinding.acceptPrivacy.isChecked = privacy
        // Remembers the current latest dialog, so the wait ends only once a new one is shown. The
        // same form object is reused across submits.
        val before = ShadowDialog.getLatestDialog()
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.waitUntil { ShadowDialog.getLatestDialog() !== before }
        return latest()
    }

    @Test
    fun loginShowsTheUserWhoIsKeptUntilLogout() {
        val activity = StandIn.startMain()
        activity.findViewById<View>(R.id.user_logo).performClick()
        // The dialog shown after a successful submit is confirmed with its positive button.
        submit(latest(), user, "teszt123").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs pending main-thread work, so the header updates after login before the assertions
        // read it.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(LoginTask.VALIDATOR.isValid(AppSettings.lastUserName))
        assertEquals(activity.getString(R.string.dsc_logout_user, user), activity.findViewById<View>(R.id.user_logo).contentDescription)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.menu_logout_label).visibility)

        // A new start still knows the user; the drawer's logout asks, then forgets the login.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.dsc_logout_user, user), again.findViewById<View>(R.id.menu_user_logo).contentDescription)
        again.findViewById<View>(R.id.menu_logout_label).performClick()
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(LoginTask.VALIDATOR.isValid(AppSettings.lastUserName))
        assertEquals(View.GONE, again.findViewById<View>(R.id.menu_logout_label).visibility)
        assertEquals(again.getString(R.string.dsc_login), again.findViewById<View>(R.id.user_logo).contentDescription)
    }

    @Test
    fun theFormChecksItsFieldsAndAWrongPasswordShowsTheServersMessage() {
        val activity = StandIn.startMain()
        activity.findViewById<View>(R.id.user_logo).performClick()
        val form = latest()
        val title = androidx.appcompat.R.id.alertTitle
        // Counts login requests so far. The three invalid submits below must add none, because the
        // form rejects them before any request is sent.
        val requests = StandIn.server.requests().count { it.contains("/api/user/login") }

        // Each invalid case shows a dialog titled with its problem: privacy not accepted, a user
        // name of a single space counted as missing, or an empty password.
        assertEquals(activity.getString(R.string.ss_not_accepted_privacy), text(submit(form, user, "teszt123", privacy = false), title))
        assertEquals(activity.getString(R.string.als_error_message_username_missing), text(submit(form, " ", "teszt123"), title))
        assertEquals(activity.getString(R.string.als_error_message_password_missing), text(submit(form, user, ""), title))
        assertEquals(requests, StandIn.server.requests().count { it.contains("/api/user/login") })

        val failed = submit(form, user, "rossz")
        assertEquals(activity.getString(R.string.ss_login_failed), text(failed, title))
        // The body is the text the server returned for the wrong password.
        assertEquals("Hibás felhasználónév vagy jelszó.", text(failed, android.R.id.message))
        // A failed login leaves no valid stored user name.
        assertFalse(LoginTask.VALIDATOR.isValid(AppSettings.lastUserName))
    }
}
