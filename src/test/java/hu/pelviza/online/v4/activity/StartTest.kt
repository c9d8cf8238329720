package hu.pelviza.online.v4.activity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun starts() {
        StandIn.startApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandIn.waitUntil(5) { false.also { } || true }
        println("started " + activity)
    }
}
