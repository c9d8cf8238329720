package hu.pelviza.online.v4.activity

import app.cast.session.Theme
import app.database.AppSettings
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun starts() {
        AppSettings.dataAnalyzerAnswer = 1
        AppSettings.selectedTheme = Theme.getDark()
        StandIn.startApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandIn.waitUntil(10) { false }
    }
}
