/*
 * Walks through one first start of MainActivity: the consent dialog, then the theme chooser, then
 * a second activity built from the intent the first one launched. The order matters because each
 * step acts on the dialog that ShadowDialog reports as the latest. A dialog opened out of turn
 * would be the one clicked.
 */
package app.main

import android.content.DialogInterface
import android.os.Looper
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import app.database.AppSettings
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class FirstRunTest {

    @Test
    fun firstRunAsksConsentThenThemeAndTheRestartKeepsTheChoice() {
        StandIn.startApp()
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The data question comes first; "yes" switches the data collection on.
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work the click posted, before the setting is read and
        // before the chooser is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppSettings.isAnalyticsEnabled)

        // Then the theme chooser; picking the light theme restarts the app.
        val chooser = ShadowDialog.getLatestDialog()
        // The chooser's list is the first child of its custom frame. Clicking item 0 picks the
        // theme that is later asserted as AppThemeLight.
        val list = chooser.findViewById<ViewGroup>(R.id.custom).getChildAt(0) as ListView
        list.performItemClick(list.adapter.getView(0, null, list), 0, list.adapter.getItemId(0))
        assertTrue(first.isFinishing)
        val restart = shadowOf(first).nextStartedActivity

        // The new start runs in the chosen theme and asks nothing.
        val second = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        assertEquals(R.style.AppThemeLight, second.themeResId)
        // The latest dialog is still the chooser, so the second start opened no dialog of its own.
        assertSame(chooser, ShadowDialog.getLatestDialog())
        assertNotNull(second.fragmentPager.adapter)
    }
}
