/*
 * Tests TimelineView on its own, without a layout. Events are built from JSON fields for one
 * channel. A touch is passed through drawRows to find the event under it. zoom and setRowHeader
 * are called before any rows exist.
 */
package app.cast.session

import android.graphics.Bitmap
import android.view.MotionEvent
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The programme guide's grid: its rows, the events in them and the pinch zoom. */
@RunWith(RobolectricTestRunner::class)
class TimelineViewTest {

    private val channel = Channel(null as Category?)
    private val start = 1_800_000_000L

    /**
     * id_epg is fromMinute + 1, which keeps ids unique per event. Times are in seconds counted
     * from start.
     */
    private fun event(title: String, fromMinute: Int, toMinute: Int) = EpgEvent(JSONObject()
        .put("id_epg", fromMinute + 1).put("program_name", title)
        .put("start_ts", start + fromMinute * 60).put("end_ts", start + toMinute * 60), channel)

    @Test
    fun anEventLoadedLaterIntoAGapTakesItsPlace() {
        val view = TimelineView()
        view.setViewTime(Date(start * 1000))
        view.addEvents(0, listOf(event("A", 0, 10), event("C", 20, 30)))
        // B fills the 10–15 minute gap between A and C in the same row 0.
        view.addEvents(0, listOf(event("B", 10, 15)))

        // the first row's band, 12 minutes in: the view starts 2.25 minutes in at 10 px a minute
        val touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 46f + (12 - 2.25f) * 10, 60f, 0)
        // Called with a null canvas, drawRows returns the event under the touch.
        assertEquals("B", view.drawRows(null, 2000, 500, touch)?.title)
    }

    @Test
    fun zoomingAndARowsLogoBeforeTheRowsArriveKeepTheGridUsable() {
        val view = TimelineView()
        view.zoom(2f)
        assertEquals(92f, view.rowHeight)

        view.setRowHeader(300, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        assertTrue(view.hasRowHeader(300))
    }
}
