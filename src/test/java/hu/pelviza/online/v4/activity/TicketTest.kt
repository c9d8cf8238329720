/*
 * Robolectric tests of buying a programme ticket, each starting from StandIn.startMain. The first
 * taps a search result's button and follows the intent into BuyTicketActivity. It fetches the
 * ticket page and its buy link over HTTP and passes the finished URL to the WebView's client. It
 * then checks that AppSettings holds the code, that the row shows it and that StreamUrlLoader
 * sends it. The second checks the intent extras sent by a paid home-page recommendation.
 */
package hu.pelviza.online.v4.activity

import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.StreamUrlLoader
import app.cast.session.Constants
import app.cast.session.EpgEvent
import app.cast.session.StreamState
import app.channels.VideoQuality
import app.database.AppSettings
import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.LoadListener
import hu.pelviza.online.v4.R
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class TicketTest {

    @Test
    fun aTicketBoughtOnItsPageIsStoredShownAndPlayedThroughTheTicketStream() {
        val activity = StandIn.startMain()
        val list = StandIn.search(activity, "Budapest Jazz")
        val adapter = list.adapter

        // A null convertView makes getView build a new row, whose tag holds the EpgEvent whose id
        // later keys the stored ticket.
        val row = adapter.getView(0, null, list)
        val event = row.tag as EpgEvent
        row.findViewById<View>(R.id.favorite_button).performClick()
        // nextStartedActivity only reads the intent the click started; the activity itself is
        // built by hand further down.
        val buy = shadowOf(activity).nextStartedActivity
        assertEquals(BuyTicketActivity::class.java.name, buy.component!!.className)

        // What the WebView would do: load the programme's ticket page and follow its buy link.
        val page = URL(buy.getStringExtra(Constants.getTicketUrlExtra())).readText()
        // The href sits inside HTML, where & is written as &amp;, so the replace restores the
        // query separators that Uri.parse needs to find code.
        val done = Regex("id=\"buy\" href=\"([^\"]+)\"").find(page)!!.groupValues[1].replace("&amp;", "&")
        // Requesting the done URL moves the code on the server from offered to sold, which the
        // ticket stream request below depends on.
        URL(done).readText()
        val ticketPage = Robolectric.buildActivity(BuyTicketActivity::class.java, buy).setup().get()
        val web = ticketPage.findViewById<WebView>(R.id.bt_webView)
        // Robolectric's WebView loads no pages, so onPageFinished is called by hand with the done
        // URL for the activity's client to take the code from.
        shadowOf(web).webViewClient.onPageFinished(web, done)
        val code = Uri.parse(done).getQueryParameter("code")
        assertEquals(code, AppSettings.getTicket(event.id).password)

        // The row now shows the ticket's password, and the stream is asked for with the ticket.
        adapter.getView(0, null, list).findViewById<View>(R.id.favorite_button).performClick()
        // A fresh getView picks up the stored ticket, and the click now shows the code as the
        // dialog message.
        assertEquals(code, ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        var state: StreamState? = null
        // The listener only records the result, and waitUntil below idles the main looper until it
        // arrives.
        StreamUrlLoader(event, VideoQuality.high, object : LoadListener<StreamState>() {
            override fun onLoadStarted() {}
            override fun onLoadFinished(dataLoader: DataLoader<StreamState>) { state = dataLoader.currentData }
        }).load()
        StandIn.waitUntil { state != null }
        assertEquals(code, StandIn.server.lastQuery("api/dsstreams/getStream")["ticket"])
        // The server answers with an error for an unsold code, a code of another channel or a bad
        // token, so no error means all of these matched.
        assertFalse(state!!.hasError())
    }

    @Test
    fun theBuyButtonOfAPaidRecommendationOnTheHomePageOpensItsTicketPage() {
        val activity = StandIn.startMain()
        var list: RecyclerView? = null
        // The list's adapter is set only after a background load, so the view is looked up again
        // on each poll.
        StandIn.waitUntil { list = activity.findViewById(R.id.recommended_list); list?.adapter != null }
        val adapter = list!!.adapter!!
        // Each position is bound into a new view holder by hand; first throws
        // NoSuchElementException when no recommendation has a ticket URL.
        val row = (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list!!, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
        }.first { (it.tag as EpgEvent).ticketUrl.isNotBlank() }
        val event = row.tag as EpgEvent

        row.findViewById<View>(R.id.favorite_button).performClick()
        val buy = shadowOf(activity).nextStartedActivity
        assertEquals(BuyTicketActivity::class.java.name, buy.component!!.className)
        assertEquals(event.ticketUrl, buy.getStringExtra(Constants.getTicketUrlExtra()))
        assertEquals(event.id, buy.getLongExtra(Constants.getEventIdExtra(), 0))
    }
}
