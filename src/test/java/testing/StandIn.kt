package testing

import ApiServer
import android.os.Looper
import app.database.AppSettings
import java.nio.file.Paths
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
}
