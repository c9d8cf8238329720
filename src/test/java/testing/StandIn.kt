package testing

import ApiServer
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.cast.session.Theme
import app.database.AppSettings
import app.epg.fragments.EventSearchFragment
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import java.nio.file.Paths
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The stand-in API server of stubs/, shared by the tests, and the app pointed at it through its
 * own server setting.
 */
object StandIn {

    val server: ApiServer by lazy { ApiServer.start(0, Paths.get("stubs/data")) }

    /** Stores the server address setting and starts the application again, as a new launch does. */
    fun startApp() {
        AppSettings.putString("server_address", server.baseUrl())
        RuntimeEnvironment.getApplication().onCreate()
    }

    /** Runs the main looper until [done] holds, letting background loads finish; fails after [seconds]. */
    fun waitUntil(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Starts the app as a returning user (data question answered, theme chosen) and opens MainActivity. */
    fun startMain(): MainActivity {
        AppSettings.dataAnalyzerAnswer = 1
        AppSettings.selectedTheme = Theme.getDark()
        startApp()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Taps the drawer menu's entry with the label [label]. */
    fun openMenu(activity: MainActivity, label: Int) {
        val menu = activity.findViewById<RecyclerView>(R.id.menu_list)
        val adapter = menu.adapter!!
        val position = activity.menuController!!.findPosition(label)!!
        val holder = adapter.createViewHolder(menu, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        holder.itemView.performClick()
    }

    /** Searches [text] through the header's search dialog and returns the result list once it is filled. */
    fun search(activity: MainActivity, text: String): ListView {
        activity.findViewById<View>(R.id.epg_search).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.epg_search_input)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        var list: ListView? = null
        waitUntil {
            list = activity.supportFragmentManager.fragments.filterIsInstance<EventSearchFragment>().firstOrNull()
                ?.view?.findViewById(R.id.event_list)
            list?.adapter != null
        }
        return list!!
    }

    /** The texts the user sees in [view]: those of the shown TextViews, in drawing order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The app keeps its players in static fields, but a player's own thread ends with the test: each test starts and ends without them. */
    fun dropPlayers() {
        for (name in listOf("playerController", "listController"))
            app.main2.TvApplication::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
}
