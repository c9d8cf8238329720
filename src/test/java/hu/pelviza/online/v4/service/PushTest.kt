/*
 * Robolectric tests of the messaging service. The first runs a message intent through
 * MessagingService and follows notification 7 into MainActivity. It checks the dialog text and the
 * image link, and that a pause and resume keeps the same dialog. The second calls onNewToken
 * directly and checks that TokenStorage and the server's token set end up with the new token only.
 */
package hu.pelviza.online.v4.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import messaging.TokenStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * startCommand hands the intent to the service, and idling the main looper runs what it posted
     * there before the test looks for the notification.
     */
    private fun deliver(vararg extras: Pair<String, String>) {
        val push = Intent("com.google.firebase.MESSAGING_EVENT")
        extras.forEach { (key, value) -> push.putExtra(key, value) }
        Robolectric.buildService(MessagingService::class.java, push).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPushedMessageIsNotifiedAndShownOnce() {
        StandIn.startMain()
        val link = StandIn.server.baseUrl() + "ajanlat"
        deliver("id" to "7", "title" to "Új műsor", "message_short" to "Ma este", "message_long" to "Koncert élőben",
            "action_type" to "1", "action_parameter" to link, "logo_url" to StandIn.server.baseUrl() + "img/logo/6.png")

        // Tapping the notification opens the app with the message, which shows it in its dialog.
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification is found under the id extra's value; savedIntent is the intent its
        // PendingIntent wraps, so starting MainActivity with it stands for the tap.
        val tap = shadowOf(shadowOf(manager).getNotification(7).contentIntent).savedIntent
        val controller = Robolectric.buildActivity(MainActivity::class.java, tap).setup()
        val dialog = ShadowDialog.getLatestDialog()
        // The expected text is message_short and message_long joined by a newline.
        assertEquals("Ma este\nKoncert élőben", dialog.findViewById<TextView>(R.id.message_text_view).text.toString())
        val image = dialog.findViewById<View>(R.id.message_image)
        // waitUntil polls until the image is visible and fails after its default 20 seconds.
        StandIn.waitUntil { image.visibility == View.VISIBLE }
        image.performClick()
        assertEquals(link, shadowOf(controller.get()).nextStartedActivity.dataString)

        // Resuming must not show a new dialog; the latest one stays the same object, so the
        // message appears once.
        controller.pause().resume()
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun aNewTokenReplacesTheOldOneOnTheServer() {
        StandIn.startApp()
        StandIn.waitUntil { TokenStorage.loadToken() != null }
        val old = TokenStorage.loadToken()!!

        Robolectric.buildService(MessagingService::class.java).create().get().onNewToken("uj-token-1")
        StandIn.waitUntil { TokenStorage.loadToken() == "uj-token-1" }
        assertEquals(old, StandIn.server.lastQuery("api/token")["old_token"])
        // Filtering to these two tokens ignores other tests' registrations; the update action
        // removes old_token, so only the new one may remain.
        assertEquals(setOf("uj-token-1"), StandIn.server.tokens().filter { it == old || it == "uj-token-1" }.toSet())
    }
}
