package app.cast.session

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouter
import app.database.AppSettings
import com.google.android.gms.cast.framework.SimulatedReceiver
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testing.RealSleep
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealSleep::class])
class CastTest {
    fun dump(v: View, ind: String = "") { println(ind + v.javaClass.simpleName + " id=" + (if (v.id > 0) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "?" } else "") + " vis=" + v.visibility + " " + ((v as? android.widget.TextView)?.text ?: "")); if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$ind  ") }

    @Test
    fun explore() {
        AppSettings.dataAnalyzerAnswer = 1
        AppSettings.selectedTheme = Theme.getDark()
        StandIn.startApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val button = activity.findViewById<ViewGroup>(R.id.media_route_button_layout).getChildAt(0) as MediaRouteButton
        println("CLICK " + button.performClick())
        StandIn.waitUntil(5) { ShadowDialog.getLatestDialog() != null }
        val d = ShadowDialog.getLatestDialog()
        println("DIALOG " + d + " " + d?.javaClass)
        dump(d.window!!.decorView)
        val list = d.findViewById<ListView>(androidx.mediarouter.R.id.mr_chooser_list)
        println("ROUTES " + MediaRouter.getInstance(activity).routes.map { it.name + " en=" + it.isEnabled + " m=" + it.matchesSelector(button.routeSelector) + " sel=" + it.isSelected })
        for (i in 0 until 5) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400)); println("T " + android.os.SystemClock.uptimeMillis() + " count=" + list.adapter.count + " showing=" + d.isShowing + " attached=" + d.window!!.decorView.isAttachedToWindow + " adapter=" + list.adapter) }
        (d as androidx.mediarouter.app.MediaRouteChooserDialog).refreshRoutes()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        println("after refresh count=" + list.adapter.count)
        StandIn.waitUntil(5) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); list.adapter.count > 0 }
        println("LIST " + list + " " + list?.adapter?.count)
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        StandIn.waitUntil(5) { activity.castController?.isSessionConnected == true }
        println("CONNECTED " + activity.castController?.deviceName)
        // go to a channel
        activity.showEventInChannelFragment(1)
        StandIn.waitUntil(20) { activity.findViewById<View>(R.id.video_fullscreen) != null && activity.findViewById<android.widget.TextView>(R.id.channel_name)?.text?.isNotEmpty() == true }
        println("PAGE " + activity.findViewById<android.widget.TextView>(R.id.channel_name)?.text)
        activity.findViewById<View>(R.id.video_fullscreen).performClick()
        StandIn.waitUntil(5) { true }
        println("LATEST " + ShadowDialog.getLatestDialog())
        StandIn.waitUntil(20) { SimulatedReceiver.getInstance().loadedMedia != null }
        println("MEDIA " + SimulatedReceiver.getInstance().loadedMedia + " " + SimulatedReceiver.getInstance().playerState)
        fun find(v: View, cls: Class<*>): View? = if (cls.isInstance(v)) v else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), cls) } else null
        val sb = find(activity.window.decorView, com.google.android.material.snackbar.Snackbar.SnackbarLayout::class.java)
        if (sb != null) dump(sb) else println("NO SNACKBAR")
        println("CLICK2 " + button.performClick())
        StandIn.waitUntil(5) { ShadowDialog.getLatestDialog() !== d }
        val c = ShadowDialog.getLatestDialog()
        StandIn.waitUntil(10) { c.findViewById<android.widget.TextView>(R.id.current_event_name)?.visibility == View.VISIBLE }
        println("CONTROLLER " + c)
        dump(c.window!!.decorView)
        c.findViewById<View>(R.id.stop_button).performClick()
        StandIn.waitUntil(10) { SimulatedReceiver.getInstance().playerState == "IDLE" }
        println("AFTER STOP " + SimulatedReceiver.getInstance().playerState + " showing=" + c.isShowing)
        button.performClick()
        val c2 = ShadowDialog.getLatestDialog()
        println("C2 " + (c2 !== c))

        c2.findViewById<View>(android.R.id.button1)?.let { println("BUTTON1 " + (it as? android.widget.TextView)?.text) }
        c2.findViewById<View>(android.R.id.button2)?.let { println("BUTTON2 " + (it as? android.widget.TextView)?.text) }
    }
}
