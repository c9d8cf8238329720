/*
 * Covers reminders set from a programme's details dialog. details searches through StandIn.search
 * and opens the dialog of the chosen result, whose checkboxes schedule an alarm before the start.
 * The tests follow that alarm to its notification and to the page its tap opens. They also find
 * the reminder on the reminders page and cancel it there, check it is set again after a boot
 * broadcast, and check that an airing programme offers watching instead.
 */
package app.cast.session

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import app.epg.fragments.ChannelFragmentBase
import app.epg.fragments.NotificationsFragment
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class RemindersTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity and
     * AlarmManager shadow.
     */
    private val activity = StandIn.startMain()
    private val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))

    /** Searches [word] and opens the details of the first result that [pick] accepts. */
    private fun details(word: String, pick: (EpgEvent) -> Boolean): Pair<EpgEvent, AlertDialog> {
        val list = StandIn.search(activity, word)
        // Takes the first result that pick accepts, and throws NoSuchElementException if none
        // does.
        val position = (0 until list.count).first { pick(list.adapter.getItem(it) as EpgEvent) }
        list.adapter.getView(position, null, list).performClick()
        return list.adapter.getItem(position) as EpgEvent to ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Starts more than an hour from now, so reminders of 5, 15 or 30 minutes before the start all
     * lie in the future.
     */
    private fun later(event: EpgEvent) = event.startSec * 1000 > System.currentTimeMillis() + 3600_000

    @Test
    fun reminderFromTheDetailsNotifiesAndItsTapOpensTheChannel() {
        val (event, dialog) = details("mozi", ::later)
        // The dialog is titled with the channel and the start, not with the error default.
        val texts = StandIn.texts(dialog.window!!.decorView)
        assertEquals("${event.channel.nameValue}\n${event.formatStart("yyyy-MM-dd HH:mm")}", texts.first())
        assertFalse(texts.contains(activity.getString(R.string.alert_error)))
        dialog.findViewById<CheckBox>(R.id.notification_15)!!.performClick()

        val alarm = alarms.scheduledAlarms.single()
        // Example: a start at startSec 1,800,000,000 gives an alarm at 1,800,000,000,000 − 900,000
        // ms, fifteen minutes earlier.
        assertEquals(event.startSec * 1000 - 15 * 60_000, alarm.triggerAtTime)
        // Sending the alarm's PendingIntent triggers the reminder as the alarm going off would.
        alarm.operation!!.send()
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        StandIn.waitUntil { notifications.allNotifications.isNotEmpty() }
        val notification = notifications.allNotifications.single()
        assertEquals(event.title, notification.extras.getString(Notification.EXTRA_TITLE))

        // Starts the activity from the intent saved in the notification's content PendingIntent,
        // the same intent a tap would deliver.
        val tapped = Robolectric.buildActivity(MainActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        StandIn.waitUntil { tapped.supportFragmentManager.fragments.any { it is ChannelFragmentBase && it.isResumed } }
        assertEquals(event.channel.getId(), tapped.supportFragmentManager.fragments.filterIsInstance<ChannelFragmentBase>().single().streamId)
    }

    @Test
    fun reminderListShowsTheReminderAndCancellingItThereRemovesAlarmAndRow() {
        val (event, dialog) = details("mozi", ::later)
        dialog.findViewById<CheckBox>(R.id.notification_30)!!.performClick()
        // Dismissing the dialog keeps the reminder, so the list below still shows it.
        dialog.dismiss()

        activity.findViewById<View>(R.id.reminder).performClick()
        StandIn.waitUntil { activity.supportFragmentManager.fragments.any { it is NotificationsFragment && it.view != null } }
        val page = activity.supportFragmentManager.fragments.filterIsInstance<NotificationsFragment>().single().requireView()
        val list = page.findViewById<ListView>(R.id.list)
        StandIn.waitUntil { list.adapter?.count == 1 }
        assertEquals(event.title, (list.adapter.getItem(0) as EventReminder).eventName)

        list.adapter.getView(0, null, list).performClick()
        val box = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<CheckBox>(R.id.notification_30)!!
        assertTrue(box.isChecked)
        box.performClick()
        // Unticking the box in the list's dialog cancels the alarm and empties the page at once:
        // the adapter is removed and information_text is shown.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertNull(list.adapter)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.information_text).visibility)
    }

    @Test
    fun storedRemindersAreSetAgainAfterARestart() {
        val (_, dialog) = details("mozi", ::later)
        dialog.findViewById<CheckBox>(R.id.notification_5)!!.performClick()
        val before = alarms.scheduledAlarms.single()
        // Cancels the alarm directly, so only the stored reminder can bring it back.
        activity.getSystemService(AlarmManager::class.java).cancel(before.operation!!)

        // After the boot broadcast, the stored reminder must be scheduled again with the same
        // trigger time.
        activity.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        StandIn.waitUntil { alarms.scheduledAlarms.isNotEmpty() }
        assertEquals(before.triggerAtTime, alarms.scheduledAlarms.single().triggerAtTime)
    }

    @Test
    fun airingProgrammeOffersWatchInsteadOfReminders() {
        // Every programme of the second channel has an "n" in its title, and one of them is on now.
        val (event, dialog) = details("n") { it.isAiring() }
        // An airing programme hides the reminder boxes.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.notification_5)!!.visibility)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val watch = shadowOf(activity).nextStartedActivity
        // The positive button starts the fullscreen action for the programme's channel. The -1
        // default makes a missing extra fail the comparison.
        assertEquals(Constants.getActionStartFullscreen(), watch.action)
        assertEquals(event.channel.getId(), watch.getIntExtra(Constants.getStreamIdExtra(), -1))
    }
}
