/*
 * Plays channel 1 in MainActivity and casts it to SimulatedReceiver, checking what the receiver is
 * sent and what the phone's player does. Every test starts in openChannelOne, which clears
 * players, writes settings before StandIn.startApp and opens the channel page from a
 * shortcut-style intent. dropPlayers runs both before and after each test. chooseDevice connects
 * through the route chooser that the header's cast button opens. controller opens the dialog that
 * the same button shows while connected. The tests then read the receiver's loadedMedia,
 * playerState and volume.
 */
package app.cast.session

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import app.database.AppSettings
import app.main2.TvApplication
import com.google.android.gms.cast.framework.SimulatedReceiver
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class CastTest {

    private val device = SimulatedReceiver.getInstance()
    private lateinit var screen: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun openChannelOne() {
        dropPlayers()
        AppSettings.dataAnalyzerAnswer = 1
        AppSettings.selectedTheme = Theme.getDark()
        StandIn.startApp()
        // ExoPlayer plays the local stream here; Android's MediaPlayer needs a device
        AppSettings.useExoplayer = true
        // the channel's shortcut opens its page
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .setAction("channel").putExtra(Constants.getStreamIdExtra(), 1)
        screen = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = screen.get()
        // Waits until the page shows channel 1's name, so its buttons exist before any click.
        StandIn.waitUntil { activity.findViewById<TextView>(R.id.channel_name)?.text == "Egyes" }
    }

    @After
    fun dropPlayers() {
        StandIn.dropPlayers()
    }

    /** Picks the device in the list the header's cast button opens. */
    private fun chooseDevice() {
        // a moment passes before the tap, as the route list refreshes at most every 300 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        castButton().performClick()
        StandIn.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(androidx.mediarouter.R.id.mr_chooser_list)
        // The receiver must be the first route the chooser lists. A different first entry fails
        // here, before the click.
        assertEquals("Living Room TV", (list.adapter.getItem(0) as androidx.mediarouter.media.MediaRouter.RouteInfo).name)
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        // Later steps, such as waiting for loadedMedia, rely on the session being fully connected.
        StandIn.waitUntil { activity.castController!!.isSessionConnected }
    }

    /** The controller dialog the header's cast button opens while casting. */
    private fun controller(): Dialog {
        castButton().performClick()
        StandIn.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun castButton() = activity.findViewById<ViewGroup>(R.id.media_route_button_layout).getChildAt(0)

    private fun player() = TvApplication.getPlayerController()!!

    @Test
    fun aChannelSentToTheChosenDevicePlaysTheServersStreamThereAndTheControllerShowsAndStopsIt() {
        chooseDevice()
        activity.findViewById<View>(R.id.video_fullscreen).performClick()
        // With a session connected, the fullscreen button sends the channel to the receiver. The
        // phone's player stays inactive, as asserted below.
        StandIn.waitUntil { device.loadedMedia != null }

        val snackbar = activity.findViewById<View>(com.google.android.material.R.id.snackbar_text).parent as View
        // The snackbar's message and its action label, in that order.
        assertEquals(listOf("Lejátszás itt: Living Room TV", "Lejátszás ezen az eszközön"), StandIn.texts(snackbar))
        val url = device.loadedMedia.getString("contentId")
        // The receiver gets an api/streams URL on StandIn.server rather than the HLS address
        // itself. Reading that URL returns content that names channel 1's hls path.
        assertTrue(url, url.startsWith(StandIn.server.baseUrl() + "api/streams?"))
        assertTrue(URL(url).readText().contains("hls/1/"))
        assertEquals("PLAYING", device.playerState)
        assertFalse(player().isActive())

        activity.castController!!.setVolume(0.456)
        val dialog = controller()
        val channelName = dialog.findViewById<TextView>(R.id.channel_name)
        StandIn.waitUntil { channelName.isShown }
        assertEquals("Egyes", channelName.text)
        val volume = dialog.findViewById<SeekBar>(R.id.volume_slider)
        // Example: a device volume of 0.456 shows as 45 on the slider, so the value is truncated,
        // not rounded.
        assertEquals(45, volume.progress)
        // opening the controller leaves the device's volume as it was; the user's change is sent
        assertEquals(0.456, device.volume, 1e-9)
        volume.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS.id,
            Bundle().apply { putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, 40f) })
        // Setting the slider to 40 through accessibility reaches the receiver as volume 0.4.
        assertEquals(0.4, device.volume, 1e-9)
        dialog.findViewById<View>(R.id.stop_button).performClick()
        StandIn.waitUntil { device.playerState == "IDLE" }

        // what was stopped does not come back to the phone when casting ends
        controller().findViewById<View>(android.R.id.button1).performClick()
        StandIn.waitUntil { !activity.castController!!.isSessionConnected }
        assertFalse(player().isActive())
    }

    @Test
    fun theControllerOpenWhenTheScreenIsRebuiltComesBackAndStillStopsTheDevice() {
        chooseDevice()
        activity.findViewById<View>(R.id.video_fullscreen).performClick()
        StandIn.waitUntil { device.playerState == "PLAYING" }
        controller()

        // recreate rebuilds the activity. The new instance must show the controller dialog again,
        // and that dialog must still control the receiver.
        screen.recreate()
        activity = screen.get()
        StandIn.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.stop_button).performClick()
        StandIn.waitUntil { device.playerState == "IDLE" }
    }

    @Test
    fun choosingTheDeviceMovesLocalPlaybackThereAndStoppingCastingBringsItBack() {
        // Starts local playback first, so that choosing the device has something to move.
        activity.findViewById<View>(R.id.video_start_stop).performClick()
        assertTrue(player().isActive())

        chooseDevice()
        StandIn.waitUntil { device.loadedMedia != null }
        assertEquals("LIVE", device.loadedMedia.getString("streamType"))
        // The receiver's customData carries the stream id, 1, as in the opening intent.
        assertEquals(1, device.loadedMedia.getJSONObject("customData").getInt("id_stream"))
        assertFalse(player().isActive())

        controller().findViewById<View>(android.R.id.button1).performClick()
        StandIn.waitUntil { !activity.castController!!.isSessionConnected }
        assertEquals("IDLE", device.playerState)
        // Once the session ends, local playback resumes on the same channel.
        assertTrue(player().isActive())
        assertEquals(1, player().getItem()!!.channel.getId())
    }
}
