/*
 * Checks how MainActivity reaches its pages from outside and how back and exit leave them.
 * Launcher shortcuts and a reminder intent each select a pager page; back steps from the drawer to
 * the page and then to the exit question; the drawer's exit entry finishes the activity. Intents
 * after the first start are delivered to one ActivityController with newIntent, so every case acts
 * on the same running activity. The drawer's slide is advanced by hand in steps of looper time.
 */
package app.main

import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import app.cast.session.Constants
import app.epg.fragments.ChannelFragmentBase
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    @Test
    fun launcherShortcutsAndTheReminderOpenTheirPages() {
        val activity = StandIn.startMain()
        val shortcuts = activity.getSystemService(ShortcutManager::class.java).dynamicShortcuts
        val pages = mapOf("channelList" to R.string.main_menu_button_channel_list,
            "favoriteList" to R.string.main_menu_button_favorites,
            "eventList" to R.string.main_menu_button_event_list,
            "settings" to R.string.main_menu_button_settings)
        // Exactly these four actions must be registered, no more and no fewer. The map also gives
        // the menu label whose text each action should put in the drawer header.
        assertEquals(pages.keys, shortcuts.map { it.intent!!.action }.toSet())
        // A shortcut used while the app is closed starts it on its page.
        val settings = shortcuts.first { it.id == "settings" }.intent!!
        // A fresh activity is built from the settings shortcut to check the cold start. The
        // expected index comes from menuController instead of a fixed number.
        val controller = Robolectric.buildActivity(MainActivity::class.java, settings).setup()
        val main = controller.get()
        assertEquals(main.menuController!!.findPosition(R.string.main_menu_button_settings),
            main.fragmentPager.currentItem)
        // Used while it runs, each one turns the running activity to its page.
        for (shortcut in shortcuts) {
            // Each shortcut intent goes to the activity that is already running; the header title
            // is then compared with the label that the map gives for its action.
            controller.newIntent(shortcut.intent)
            assertEquals(main.getString(pages.getValue(shortcut.intent!!.action!!)),
                main.findViewById<TextView>(R.id.menu_drawer_title).text.toString())
        }
        // A reminder's notification opens the channel page on its channel.
        controller.newIntent(Intent(main, MainActivity::class.java)
            .setAction(Constants.getActionStartFullscreen()).putExtra(Constants.getStreamIdExtra(), 4))
        shadowOf(Looper.getMainLooper()).idle()
        // The channel page is expected second from last: with N pages it is index N - 2, so 7
        // pages give index 5.
        assertEquals(main.fragmentPager.adapter!!.itemCount - 2, main.fragmentPager.currentItem)
        // single() also fails when more than one channel page exists, so the reminder must reuse
        // the one page rather than add another.
        val page = main.supportFragmentManager.fragments.filterIsInstance<ChannelFragmentBase>().single()
        assertEquals(4, page.streamId)
    }

    @Test
    fun backClosesTheDrawerThenGoesBackAPageThenAsksBeforeLeaving() {
        val activity = StandIn.startMain()
        val looper = shadowOf(Looper.getMainLooper())
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // No frames are drawn here: each computeScroll stands for one frame of the drawer's slide.
        val slide = { repeat(20) { looper.idleFor(Duration.ofMillis(50)); drawer.computeScroll() } }
        StandIn.openMenu(activity, R.string.main_menu_button_channel_list)
        // Remembered so the test can show that closing the drawer does not change the page.
        val channels = activity.fragmentPager.currentItem
        activity.findViewById<View>(R.id.menu_drawer).performClick()
        slide()
        assertTrue(drawer.isDrawerOpen(Gravity.START))

        // The first back only closes the drawer and leaves the page unchanged.
        activity.onBackPressed()
        slide()
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        assertEquals(channels, activity.fragmentPager.currentItem)

        // With the drawer shut, back returns the pager to page 0.
        activity.onBackPressed()
        assertEquals(0, activity.fragmentPager.currentItem)

        // On the first page back asks; once the question has gone, back asks again, and a second
        // back while it shows leaves.
        activity.onBackPressed()
        looper.idleFor(Duration.ofSeconds(5))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theDrawersExitEntryLeavesTheApp() {
        val activity = StandIn.startMain()
        // The exit entry is picked like any other menu label, and the activity must finish with no
        // confirmation.
        StandIn.openMenu(activity, R.string.ss_exit)
        assertTrue(activity.isFinishing)
    }
}
