/*
 * Opens each drawer page of MainActivity and waits until the texts of the header and the current
 * page include the expected ones. The current page is found by the pager's fragment tag, f plus
 * the item index, so every check follows the pager. Some tests set a list style in AppSettings
 * before the app starts. One moves the app's clock by writing the private fields of TimeUtils
 * through reflection and restores them afterwards. The last test points the app at a closed local
 * port to reach the load error.
 */
package hu.pelviza.online.v4.activity

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cast.session.EpgEvent
import app.cast.session.Theme
import app.database.AppSettings
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.R
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import testing.StandIn

/** Each page of the drawer menu opens with the stand-in server's data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartTest {

    /**
     * The channel names that the list styles must show; the channel list test expects one
     * Következő: text for each name.
     */
    private val channels = listOf("Egyes", "Kettes", "Sport Plusz", "Hír24")

    /** The view of the page the pager shows. */
    private fun page(activity: MainActivity): View? =
        activity.supportFragmentManager.findFragmentByTag("f" + activity.fragmentPager.currentItem)?.view

    /** The texts of the header and of the page shown. */
    private fun shown(activity: MainActivity): List<String> =
        StandIn.texts(activity.findViewById(R.id.header)) + (page(activity)?.let { StandIn.texts(it) } ?: emptyList())

    /** Starts the app, taps the menu entry [label] and waits until the screen shows [expected]. */
    private fun open(label: Int, vararg expected: String): MainActivity {
        val activity = StandIn.startMain()
        StandIn.openMenu(activity, label)
        // containsAll ignores order and extra texts, so only presence is checked, polled until it
        // holds.
        StandIn.waitUntil { shown(activity).containsAll(expected.toList()) }
        return activity
    }

    /**
     * Collects content descriptions depth first, the group's own before its children's. A group
     * that is not shown still adds its own description but none of its children's.
     */
    private fun descriptions(view: View): List<String> =
        listOfNotNull(view.contentDescription?.toString()) +
            if (view is ViewGroup && view.isShown) (0 until view.childCount).flatMap { descriptions(view.getChildAt(it)) } else emptyList()

    /** Gives the app's clock a server time, so that it follows the elapsed realtime; -1 takes it away. */
    private fun setServerTime(time: Long, stamp: Long) {
        // Writes the fields serverTime and serverTimeStamp by reflection; setLong with a null
        // receiver works only on static long fields.
        for ((name, value) in listOf("serverTime" to time, "serverTimeStamp" to stamp))
            TimeUtils::class.java.getDeclaredField(name).apply { isAccessible = true }.setLong(null, value)
    }

    @Test
    fun homeReturnsFromTheDrawerWithTheChannelSlideAndRecommendations() {
        val activity = open(R.string.main_menu_button_info, "Tudnivalók")
        StandIn.openMenu(activity, R.string.main_menu_button_home)
        StandIn.waitUntil { shown(activity).containsAll(listOf("Kezdőlap", "Egyes", "Ajánlott műsorok", "Sport Plusz")) }
        // each recommendation shows its programme's title
        val recommended = page(activity)!!.findViewById<RecyclerView>(R.id.recommended_list)
        // Only the recommendation items laid out so far are checked, and each must show its
        // current_event_name.
        assertTrue((0 until recommended.childCount).all { recommended.getChildAt(it).findViewById<View>(R.id.current_event_name).isShown })
    }

    @Test
    fun channelListShowsEachChannelWithItsProgrammes() {
        AppSettings.channelListStyle = "STYLE_LIST"
        val activity = open(R.string.main_menu_button_channel_list, "Csatornák", *channels.toTypedArray())
        // One Következő: text per channel, so each channel row shows a next programme.
        assertEquals(channels.size, shown(activity).count { it == "Következő:" })
        // the category chooser offers the categories that have channels without a ticket
        val categories = page(activity)!!.findViewById<AdapterView<*>>(R.id.category_selector)
        // Positions 0 and 1 of the selector are skipped; from position 2 on, the entries must be
        // exactly these two, in this order.
        assertEquals(listOf("Közszolgálati", "Sport Hírek"),
            (2 until categories.adapter.count).map { (categories.adapter.getView(it, null, categories) as TextView).text.toString() })
    }

    @Test
    fun channelTilesShowTheServersCategoriesAndChannels() {
        val activity = open(R.string.main_menu_button_channel_list, "Közszolgálati", "Sport Hírek", "Prémium")
        // The channel is looked for among content descriptions, not among texts.
        StandIn.waitUntil { descriptions(page(activity)!!).any { it.contains("Mozi Prémium") } }
    }

    @Test
    fun gridGuideLoadsTheDaysAndCentresOnToday() {
        // Today's date in the default time zone, in the form the header is expected to show after
        // the label.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        open(R.string.main_menu_button_event_list, "Műsorújság: $today")
    }

    @Test
    fun listGuideShowsWhatIsOnNow() {
        AppSettings.eventListStyle = "STYLE_LIST"
        open(R.string.main_menu_button_event_list, "Most", *channels.toTypedArray())
    }

    @Test
    fun pagedGuideShowsEveryChannelsProgrammes() {
        AppSettings.eventListStyle = "STYLE_PAGER"
        open(R.string.main_menu_button_event_list, "Híradó", "Hangverseny", "Hírek", "Premier: Az utolsó vonat")
    }

    @Test
    fun aboutOpensTheChangelog() {
        val activity = open(R.string.main_menu_button_about, "Névjegy", "Változások")
        activity.findViewById<View>(R.id.label_changelog).performClick()
        assertTrue(shown(activity).containsAll(listOf("4.1.0", "Kedvenc csatornák")))
    }

    @Test
    fun tappingAChannelOpensItsPageWithItsProgrammes() {
        AppSettings.channelListStyle = "STYLE_LIST"
        val activity = open(R.string.main_menu_button_channel_list, "Hír24")
        val list = page(activity)!!.findViewById<ListView>(R.id.list)
        (0 until list.childCount).map { list.getChildAt(it) }.first { StandIn.texts(it).contains("Hír24") }.performClick()
        StandIn.waitUntil { shown(activity).containsAll(listOf("Hír24", "Hírek", "Gazdaság")) }
        // The channel page sits at index itemCount - 2, the same slot that the reminder in
        // NavigationTest opens.
        assertEquals(activity.fragmentPager.adapter!!.itemCount - 2, activity.fragmentPager.currentItem)

        // when the first programme ends while the page is shown, it leaves the list; the app's clock
        // follows the elapsed realtime once it knows the server's time, so the test gives it one
        val programmes = page(activity)!!.findViewById<ListView>(R.id.event_list)
        val first = programmes.adapter.getItem(0) as EpgEvent
        // Pins the app's server time to now at the current elapsed realtime, so advancing the
        // shadow clock moves the app's clock by the same amount.
        setServerTime(System.currentTimeMillis(), SystemClock.elapsedRealtime())
        try {
            // Advances just past the first programme's end: with endSec 1000 and now at 940, the
            // step is 61 s.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(first.endSec - TimeUtils.nowSeconds() + 1))
            // laid out again one pixel lower, as when the text above it moves it, with no new measure
            programmes.layout(programmes.left, programmes.top + 1, programmes.right, programmes.bottom + 1)
            // One second of looper time lets the work the list posted after the move run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            StandIn.waitUntil { programmes.adapter.isEmpty || programmes.adapter.getItem(0) != first }
        } finally {
            // Both fields are reset to -1 even when the wait fails, so later tests run without a
            // server time.
            setServerTime(-1, -1)
        }
    }

    @Test
    fun withTheServerDownHomeReportsTheLoadError() {
        AppSettings.dataAnalyzerAnswer = 1
        AppSettings.selectedTheme = Theme.getDark()
        // The server address is set to port 1 on localhost, and onCreate runs again so the app
        // reads it before the activity loads its data.
        AppSettings.putString("server_address", "http://127.0.0.1:1/")
        RuntimeEnvironment.getApplication().onCreate()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The dialog appears asynchronously, so the wait polls until the latest dialog is showing;
        // its message must then read Betöltési hiba.
        StandIn.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertEquals("Betöltési hiba", message.toString())
    }
}
