/*
 * Drives the app's loaders against StandIn.server after StandIn.startApp: categories, a day's
 * programme guide and stream URLs. Each helper starts a load with a callback that stores the
 * result in a local. It then polls StandIn.waitUntil until that local is set, so assertions only
 * see finished data. The stream tests chain these helpers, taking the current programme of a
 * channel from today's guide.
 */
package app.analytics

import app.cast.session.CategoryMap
import app.cast.session.EpgEvent
import app.cast.session.EventList2
import app.cast.session.StreamState
import app.channels.VideoQuality
import app.main2.TvApplication
import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.LoadListener
import hu.pelviza.helper.utils.TimeUtils
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class LoadersTest {

    @Before
    fun start() = StandIn.startApp()

    @Test
    fun categoriesAndChannelsFromTheServerBecomeTheAppsModels() {
        var loader: DataLoader<CategoryMap?>? = null
        TvApplication.loadCategories { loader = it }
        StandIn.waitUntil { loader != null }

        val categories = loader!!.loadedData!!
        assertEquals(3, categories.size)
        assertTrue(categories.getSortedStreams().any { it.getName() == "Hír24" })
    }

    /** Today's guide as the pages load it; the day is named by its UTC noon, as the server counts days. */
    private fun todaysGuide(): EventList2 {
        var events: EventList2? = null
        // Example: a day starting at T ms is asked for as T + 43,200,000 ms, twelve hours later.
        // If the loader comes back null, events stays null and the wait keeps polling.
        TvApplication.loadProgramsForDate(Date(TimeUtils.getStartOfCurrentDay() + 12 * 3600_000L)) { loader, _ -> events = loader?.currentData }
        StandIn.waitUntil { events != null }
        return events!!
    }

    private fun channel(name: String) = TvApplication.categories!!.getSortedStreams().first { it.getName() == name }

    private fun streamState(event: EpgEvent, quality: VideoQuality): StreamState {
        var state: StreamState? = null
        StreamUrlLoader(event, quality, object : LoadListener<StreamState>() {
            override fun onLoadStarted() {}
            override fun onLoadFinished(dataLoader: DataLoader<StreamState>) { state = dataLoader.currentData }
        }).load()
        StandIn.waitUntil { state != null }
        return state!!
    }

    @Test
    fun theGuideOfADayHoldsThatDaysProgrammesAndTheCurrentOneIsFound() {
        val events = todaysGuide()
        // Converts to seconds, because events keep startSec and endSec in seconds. A programme
        // counts as the day's only if it lies within dayStart to dayStart + 86400.
        val dayStart = TimeUtils.getStartOfCurrentDay() / 1000

        assertTrue(events.isNotEmpty())
        assertTrue(events.all { it.startSec >= dayStart && it.endSec <= dayStart + 86400 })
        val egyes = channel("Egyes")
        val current = events.findCurrent(egyes)
        assertTrue(current.isAiring() && current.channel == egyes)
        // The lookup by channel id must return the very same object as findCurrent, not an equal
        // one.
        assertSame(current, events.findCurrentByStream(egyes.getId()))
    }

    @Test
    fun aStreamUrlIsGotForAChannelAndQuality() {
        val state = streamState(todaysGuide().findCurrent(channel("Egyes")), VideoQuality.hd)

        assertFalse(state.hasError())
        assertTrue(state.currentUrl, state.currentUrl.endsWith("/hls/1/hd/index.m3u8"))
        // The chosen quality reaches the server as the "quality" query parameter of the
        // api/streams request.
        assertEquals("hd", StandIn.server.lastQuery("api/streams")["quality"])
    }

    @Test
    fun aQualityTheChannelLacksReachesTheListenerWithTheServersMessage() {
        val state = streamState(todaysGuide().findCurrent(channel("Hír24")), VideoQuality.hd)

        // A quality the channel lacks comes back as a StreamState with an error, carrying the
        // server's text in streamError, rather than as a failed load.
        assertTrue(state.hasError())
        assertEquals("Ez a minőség (hd) ezen a csatornán nem érhető el; van: lq, mq", state.streamError)
    }
}
