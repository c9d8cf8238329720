package hu.pelviza.online.v4.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import app.cast.session.Theme
import app.database.AppSettings
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testing.StandIn

/**
 * The start command: the stand-in server, the application, then the launcher activity named by the
 * manifest. Prints the texts on the screen and writes a screenshot (target/start-screen.png, or the
 * path in -Dstart.screen).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartScreen {

    @Test
    fun start() {
        // The answers of the first-run questions, as the app stores them.
        AppSettings.dataAnalyzerAnswer = 1
        AppSettings.selectedTheme = Theme.getDark()
        StandIn.startApp()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        val root = activity.window.decorView
        // The home page: the promo header, the slide of free channels and the recommended programmes.
        val expected = listOf("Kezdőlap", "Hírek", "Egyes", "Ajánlott műsorok", "Sport Plusz", "Mozi Prémium")
        StandIn.waitUntil { StandIn.texts(root).containsAll(expected) }
        val shown = StandIn.texts(root)
        shown.forEach { println(it) }

        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("start.screen") ?: "target/start-screen.png")
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.absolutePath)
    }
}
