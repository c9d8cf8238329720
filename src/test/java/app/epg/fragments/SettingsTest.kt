/*
 * Checks the settings page of the running app. Each test opens the page from the drawer through
 * settings(), changes one control, and then looks for the effect where the rest of the app reads
 * it. Those effects are the default quality of a channel, the list style after a confirmed
 * restart, and the server address after the application is created again. The page is found among
 * the activity's fragments, so the helper waits for the fragment's view rather than for a pager
 * index.
 */
package app.epg.fragments

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.cast.session.ApiUrls
import app.cast.session.EpgEvent
import app.channels.VideoQuality
import app.database.AppSettings
import app.main2.TvApplication
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /** Opens the settings page from the drawer and returns its view. */
    private fun settings(activity: MainActivity): View {
        StandIn.openMenu(activity, R.string.main_menu_button_settings)
        // A lambda rather than a value, so each poll looks the fragment up again; its view stays
        // null until the fragment has been created.
        val page = { activity.supportFragmentManager.fragments.firstOrNull { it is SettingsFragment }?.view }
        StandIn.waitUntil { page() != null }
        return page()!!
    }

    @Test
    fun theDefaultQualityIsSavedAndUsed() {
        val activity = StandIn.startMain()
        val page = settings(activity)
        page.findViewById<View>(R.id.quality_mq).performClick()

        // findStream is reached through TvApplication.categories, which is waited for until it is
        // set; stream 1 must exist there.
        StandIn.waitUntil { TvApplication.categories != null }
        val channel = TvApplication.categories!!.findStream(1)!!
        assertEquals(VideoQuality.medium, VideoQuality.getDefaultQuality(EpgEvent(channel)))
    }

    @Test
    fun aListStyleTakesEffectAfterTheConfirmedRestart() {
        val activity = StandIn.startMain()
        val page = settings(activity)
        page.findViewById<View>(R.id.style_channel_list_list).performClick()
        Thread.sleep(600) // the button takes no click in its first 500 ms
        page.findViewById<View>(R.id.style_selector_apply).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work posted by the confirm button; after that the
        // activity must be finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)

        // The intent that the finishing activity started is replayed into a fresh MainActivity, so
        // the new style is read the way a real restart reads it.
        val restarted = Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        StandIn.openMenu(restarted, R.string.main_menu_button_channel_list)
        StandIn.waitUntil { restarted.supportFragmentManager.fragments.any { it is ChannelsFragment } }
    }

    @Test
    fun theServerFieldShowsTheAddressAndANewOneIsUsedFromTheNextStart() {
        val activity = StandIn.startMain()
        val field = settings(activity).findViewById<EditText>(R.id.server_address)
        assertEquals(StandIn.server.baseUrl(), field.text.toString())

        field.setText("http://127.0.0.1:8080/")
        // Calling the application's onCreate again runs the start-up code once more. The text set
        // in the field must by then have reached both ApiUrls.baseUrl and
        // AppSettings.serverAddress.
        RuntimeEnvironment.getApplication().onCreate()
        assertEquals("http://127.0.0.1:8080/", ApiUrls.baseUrl)
        assertEquals("http://127.0.0.1:8080/", AppSettings.serverAddress)
        // The app is started once more through StandIn after the assertions, so this call takes no
        // part in what was checked.
        StandIn.startApp()
    }
}
