/*
 * Drives the programme search in the running main activity. StandIn.search turns a word into a
 * list view whose adapter items are EpgEvent objects. The tests check the titles and timing of
 * those items, and the detail dialog that a row opens. The second test works the search dialog by
 * hand and checks that an empty word leaves the pager on page 0.
 */
package app.epg.fragments

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.cast.session.EpgEvent
import hu.pelviza.online.v4.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * JUnit creates a new instance for each test method, so every test starts its own main
     * activity before its body runs.
     */
    private val activity = StandIn.startMain()

    /**
     * Collects every adapter item of the returned list, in adapter order, as EpgEvent; an item of
     * another type would fail the cast.
     */
    private fun results(word: String) = StandIn.search(activity, word).let { list -> (0 until list.count).map { list.adapter.getItem(it) as EpgEvent } }

    @Test
    fun aWordOfTheTitleFindsTheComingProgrammesAndOpensTheirDetails() {
        val list = StandIn.search(activity, "HÍREK")
        val found = (0 until list.count).map { list.adapter.getItem(it) as EpgEvent }
        // The news of the fourth channel start every hour from midnight, so those before now have ended.
        assertTrue(found.isNotEmpty() && found.all { it.title.lowercase().contains("hírek") && !it.isEnded() })
        // startSec is in seconds, so multiplying by 1000 lets it be compared with the millisecond
        // clock. 3 * 86_400_000 ms is three days, so the last hit must start more than three days
        // from now.
        assertTrue(found.last().startSec * 1000 > System.currentTimeMillis() + 3 * 86_400_000L)

        // Row 0 is built with no recycled view and clicked; the AlertDialog it opens must name the
        // first result in event_name.
        list.adapter.getView(0, null, list).performClick()
        val details = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(found[0].title, details.findViewById<TextView>(R.id.event_name)!!.text.toString())
    }

    @Test
    fun anEmptyTextIsRefusedAndANewWordFiltersTheResultsAgain() {
        activity.findViewById<View>(R.id.epg_search).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The input is cleared and then confirmed; the wait requires the dialog to close while the
        // pager stays at page 0.
        dialog.findViewById<EditText>(R.id.epg_search_input)!!.setText("")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.waitUntil { !dialog.isShowing }
        assertEquals(0, activity.fragmentPager.currentItem)

        assertTrue(results("hírek").isNotEmpty())
        // The second word replaces the earlier results: every row must have exactly this title,
        // with none of the earlier hits left.
        val again = results("gazdaság")
        assertTrue(again.isNotEmpty() && again.all { it.title == "Gazdaság" })
    }
}
