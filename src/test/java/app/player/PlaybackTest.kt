/*
 * Plays channels end to end against StandIn.server. Each test opens a ChannelFragment from an
 * intent and drives the player through the page's buttons. It then checks what the server received
 * (stream queries, segment requests and feedback) and the per-channel settings that were saved.
 * The player is reached through TvApplication.getPlayerController and cast to HlsPlayer or
 * OnlinePlayer, depending on AppSettings.useExoplayer. Background play is tested by building
 * MediaPlayerService from the intents the app started and running their commands by hand. Players
 * are dropped before and after every test, and setup stores the first-run answers before the app
 * starts.
 */
package app.player

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.cast.session.Constants
import app.cast.session.Theme
import app.channels.AspectRatio
import app.channels.QualityAdapter
import app.channels.VideoQuality
import app.database.AppSettings
import app.epg.fragments.ChannelFragment
import app.main2.TvApplication
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.service.MediaPlayerService
import hu.pelviza.online.v4.view.VideoView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowMediaPlayer
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Assigned by openChannel. A test must open a channel before it uses activity or page;
     * otherwise the lateinit access throws.
     */
    private lateinit var activity: ActivityController<MainActivity>
    /**
     * The channel page whose current item is the opened channel, assigned inside the wait in
     * openChannel.
     */
    private lateinit var page: ChannelFragment

    @Before
    fun start() {
        // Players left by an earlier test are dropped before the settings are written.
        // useExoplayer is set to true after startApp, so HlsPlayer is used unless a test changes
        // it.
        dropPlayers()
        AppSettings.dataAnalyzerAnswer = 1
        AppSettings.selectedTheme = Theme.getDark()
        StandIn.startApp()
        AppSettings.useExoplayer = true
    }

    @After
    fun dropPlayers() {
        StandIn.dropPlayers()
    }

    /** Runs the main looper with the clock going (the player's own thread keeps time by it) until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // The 30 s limit is wall-clock time, not looper time; with 10 ms of real sleep per round
        // it allows roughly 3000 rounds before check throws.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Opens a channel's page the way the app's notifications do. */
    private fun openChannel(id: Int) {
        // The action and the stream id extra select the channel; setup() runs the whole create,
        // start and resume sequence.
        val intent = Intent(app, MainActivity::class.java).setAction("channel").putExtra(Constants.getStreamIdExtra(), id)
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Fragments showing another channel are skipped. The matching fragment is stored in page,
        // and the wait ends only once one is found.
        waitFor {
            activity.get().supportFragmentManager.fragments.filterIsInstance<ChannelFragment>()
                .firstOrNull { it.currentItem?.channel?.getId() == id }?.also { page = it } != null
        }
    }

    /**
     * Looks the view up in the page's view at call time; requireView throws if the page has no
     * view yet.
     */
    private fun <T : View> view(id: Int): T = page.requireView().findViewById(id)

    private fun player() = TvApplication.getPlayerController() as HlsPlayer

    private fun playChannel(id: Int) {
        openChannel(id)
        view<View>(R.id.video_start_stop).performClick()
        // The click only asks for playback; the state reaches Playing later on the player's own
        // thread, hence the wait.
        waitFor { player().getState() == PlayerState.Playing }
    }

    /** Runs the command the app last handed to the player service; returns it. */
    private fun runServiceCommand(): String? {
        // Takes and removes the next started service intent. It returns null, running nothing,
        // when the app started no service.
        val intent = shadowOf(app).nextStartedService ?: return null
        // A new service is built for each command, with startId 1. The looper is idled so the
        // service's posted work is done before the caller checks the player.
        Robolectric.buildService(MediaPlayerService::class.java, intent).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        return intent.getStringExtra(MediaPlayerService.MEDIA_SERVICE_COMMAND)
    }

    /**
     * Looks up the notification with id 1001; it is null when none is shown.
     */
    private fun playerNotification() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1001)

    @Test
    fun aChannelOpenedInTheAppPlaysItsStreamInItsQualityAndStoppingSendsTheViewingStats() {
        // The quality for channel 1 is stored before the page opens, so the first stream query
        // already carries it.
        AppSettings.setStreamQuality(VideoQuality.high, 1)
        playChannel(1)

        // The saved quality must reach both the API query and the segment paths under /hls/1/hq/.
        assertEquals("hq", StandIn.server.lastQuery("api/streams")["quality"])
        assertTrue(StandIn.server.requests().any { it.startsWith("GET /hls/1/hq/") && it.endsWith(".ts") })
        assertEquals(View.GONE, view<View>(R.id.video_overlay).visibility)

        view<View>(R.id.video_start_stop).performClick()
        // isActive turns false right after the stop click, but the viewing stats arrive later, so
        // the feedback is polled.
        assertFalse(player().isActive())
        waitFor { StandIn.server.feedback().any { it.contains("\"id_stream\":1") && it.contains("\"quality\":\"hq\"") } }
    }

    @Test
    fun inFullScreenThePickedAspectAndQualityAreRememberedForTheChannelAndAProblemCanBeReported() {
        openChannel(1)
        view<View>(R.id.video_fullscreen).performClick()
        waitFor { player().getState() == PlayerState.Playing }
        // the phone is turned, as the full screen player asks
        RuntimeEnvironment.setQualifiers("+land")
        // Applies the landscape qualifier set above to the running activity before the full-screen
        // controls are used.
        activity.configurationChange()

        view<Spinner>(R.id.aspect_spinner).setSelection(AspectRatio.ASPECT_4_3.ordinal)
        // Picking 4:3 shows up as a width ratio of 3/4 on the VideoView. It is also stored under
        // aspect_ratio_ plus the channel id, here aspect_ratio_1.
        waitFor { view<VideoView>(R.id.video_view).widthRatio == 3f / 4f }
        assertEquals(AspectRatio.ASPECT_4_3.ordinal, AppSettings.getInt("aspect_ratio_1", -1))

        val qualities = view<Spinner>(R.id.quality_spinner)
        val list = qualities.adapter as QualityAdapter
        // Picks the first enabled entry that differs from the playing quality, so the selection is
        // a real change; first() throws if there is no such entry.
        val other = (0 until list.count).first { list.isEnabled(it) && list.getItem(it) != player().getQuality() }
        val picked = list.getItem(other)
        qualities.setSelection(other)
        // Both conditions are needed: the player is back in Playing after the switch, and the last
        // stream query names the picked quality.
        waitFor { player().getState() == PlayerState.Playing && StandIn.server.lastQuery("api/streams")["quality"] == picked.name }
        assertEquals(picked, AppSettings.getQuality(1))
        assertTrue(StandIn.server.requests().any { it.startsWith("GET /hls/1/${picked.name}/index.m3u8") })

        view<View>(R.id.bug_report).performClick()
        val form = ShadowDialog.getLatestDialog() as AlertDialog
        // Ticking bug_choppy and confirming must send feedback with problemId 3 for stream 1.
        form.findViewById<CheckBox>(R.id.bug_choppy)!!.isChecked = true
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { StandIn.server.feedback().any { it.contains("\"problemId\":\"3\"") && it.contains("\"id_stream\":1") } }
    }

    @Test
    fun aChannelNeedingALoginAsksForItFirstAndAStreamTheServerRefusesShowsItsReason() {
        openChannel(3)
        // Counts the requests made so far, so that only requests after the start click are
        // checked.
        val asked = StandIn.server.requests().size
        view<View>(R.id.video_start_stop).performClick()
        assertTrue(ShadowDialog.getLatestDialog().let { it.isShowing && it.findViewById<View>(R.id.username) != null })
        // Channel 3 stops at the login form, and no stream query is sent after the click.
        assertFalse(StandIn.server.requests().drop(asked).any { it.contains("/api/streams") })

        openChannel(5)
        view<View>(R.id.video_start_stop).performClick()
        val info = view<TextView>(R.id.information_text)
        waitFor { info.visibility == View.VISIBLE && info.text.isNotBlank() }
        // The server's refusal for channel 5 is shown as entry 4 of sa_stream_errors, counting
        // from 0.
        assertEquals(app.resources.getStringArray(R.array.sa_stream_errors)[4], info.text.toString())
    }

    @Test
    fun theOtherPlayerChosenInTheSettingsTakesOverTheChannelAndItsQuality() {
        AppSettings.useExoplayer = false
        // With the other player, ShadowMediaPlayer needs media info for its source; here the media
        // is 60 000 ms long with a 10 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 10) }
        openChannel(1)
        view<View>(R.id.video_start_stop).performClick()
        val online = TvApplication.getPlayerController() as OnlinePlayer
        waitFor { online.getState() == PlayerState.Playing }

        StandIn.openMenu(activity.get(), R.string.main_menu_button_settings)
        // The selector is clicked only once the settings page shows it on screen.
        waitFor { activity.get().findViewById<View>(R.id.player_selector_value)?.isShown == true }
        activity.get().findViewById<View>(R.id.player_selector_value).performClick()

        // One click switches to HlsPlayer. The OnlinePlayer stops, and the new player carries
        // channel 1 at the same quality.
        assertTrue(AppSettings.useExoplayer)
        assertFalse(online.isActive())
        assertEquals(1, player().getItem()?.channel?.getId())
        assertEquals(online.getQuality(), player().getQuality())
    }

    @Test
    fun leavingWhilePlayingHandsThePlayerToTheServiceItsMediaButtonActsOnItAndComingBackTakesItBack() {
        AppSettings.isBackPlayEnabled = true
        playChannel(1)
        // Services started while playing are cleared, so runServiceCommand sees only the ones that
        // leaving causes.
        shadowOf(app).clearStartedServices()

        // Leaving is delivered as userLeaving, then pause and stop. The service must then get
        // COMMAND_CONTINUE_PLAYER and keep the player running with its notification.
        activity.userLeaving()
        activity.pause().stop()
        assertEquals(MediaPlayerService.COMMAND_CONTINUE_PLAYER, runServiceCommand())
        assertTrue(player().isActive())
        assertNotNull(playerNotification())

        // A media-play key release sent as an ordered broadcast. Each broadcast becomes one
        // COMMAND_TOGGLE_PLAYER, so the first pauses the player and the second resumes it.
        val button = Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY))
        app.sendOrderedBroadcast(button, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MediaPlayerService.COMMAND_TOGGLE_PLAYER, runServiceCommand())
        assertFalse(player().isActive())
        app.sendOrderedBroadcast(button, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MediaPlayerService.COMMAND_TOGGLE_PLAYER, runServiceCommand())
        waitFor { player().getState() == PlayerState.Playing }

        // The page reloads on resume; once its logo has landed, the overlay stays hidden.
        view<ImageView>(R.id.video_overlay).setImageDrawable(null)
        // Coming back runs restart, start and resume. The overlay image was cleared above, so the
        // wait can only end once the page has loaded its logo again.
        activity.restart().start().resume()
        assertEquals(MediaPlayerService.COMMAND_CLEAR_NOTIFICATION, runServiceCommand())
        assertNull(playerNotification())
        waitFor { view<ImageView>(R.id.video_overlay).drawable != null }
        assertEquals(View.GONE, view<View>(R.id.video_overlay).visibility)
    }

    @Test
    fun aChannelPlayingWhenTheTaskIsRemovedPlaysAgainWhenTheSystemRestartsTheService() {
        AppSettings.isBackPlayEnabled = true
        playChannel(1)
        // A service is built with no intent; calling onTaskRemoved on it must stop the player.
        val service = Robolectric.buildService(MediaPlayerService::class.java).create().get()
        service.onTaskRemoved(Intent())
        assertFalse(player().isActive())

        // the system restarts a sticky service without an intent
        service.onStartCommand(null, 0, 2)
        // The restart with a null intent must bring the player back, playing channel 1 again.
        assertTrue(player().isActive())
        waitFor { player().getState() == PlayerState.Playing }
        assertEquals(1, player().getItem()?.channel?.getId())
    }

    @Test
    fun withBackgroundPlayOffLeavingStopsThePlayback() {
        AppSettings.isBackPlayEnabled = false
        playChannel(1)

        activity.userLeaving()
        // With background play off, userLeaving alone stops the player and no service is started.
        assertFalse(player().isActive())
        assertNull(shadowOf(app).nextStartedService)
    }
}
