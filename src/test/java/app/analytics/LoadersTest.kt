package app.analytics

import app.cast.session.CategoryMap
import app.main2.TvApplication
import hu.pelviza.helper.data.DataLoader
import org.junit.Assert.assertEquals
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
}
