package app.database

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {

    @Test
    fun favouritesKeepTheirOrderAndSettingsSurviveARestart() {
        AppSettings.appendRank(7)
        AppSettings.appendRank(3)
        AppSettings.appendRank(5)
        AppSettings.channelListStyle = "STYLE_LIST"

        // A new start of the application runs its database clean-up and migration again.
        RuntimeEnvironment.getApplication().onCreate()

        assertEquals(listOf(7, 3, 5), AppSettings.getChannelFavoriteOrder())
        assertEquals("STYLE_LIST", AppSettings.channelListStyle)
    }
}
