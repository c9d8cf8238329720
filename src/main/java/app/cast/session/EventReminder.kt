/*
 * Carries everything needed to remind the user of an upcoming event and turns it into an exact
 * wake-up alarm. The alarm broadcasts to EventNotificationReceiver at the start time minus the
 * offset. scheduleAlarm and cancelAlarm build the same Intent, with the same receiver class,
 * action and request code notificationId. That is how the PendingIntent in cancelAlarm matches the
 * scheduled one, since extras take no part in PendingIntent matching. The class is Serializable,
 * so a reminder can be stored or passed along whole.
 */
package app.cast.session

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import hu.pelviza.online.v4.receiver.EventNotificationReceiver
import java.io.Serializable

/**
 * notificationId also serves as the PendingIntent request code, and -1 makes scheduleAlarm do
 * nothing. All times here are in milliseconds.
 */
class EventReminder(
    private val notificationId: Int,
    private val notificationOffsetMillis: Long,
    val eventId: Long,
    val channelId: Int,
    val channelName: String,
    val eventName: String,
    val startTimeMillis: Long,
    val endTimeMillis: Long,
    val logoUrl: String,
    private val logoKey: String?,
    val darkLogoUrl: String?,
    private val darkLogoKey: String?,
    val eventDescription: String?,
    val longEventDescription: String?
): Serializable {

    fun scheduleAlarm(context: Context) {
        if (notificationId != -1) {
            val intent: Intent
            val requestCode: Int
            // Android 12 (S) and later require an explicit mutability flag. FLAG_CANCEL_CURRENT
            // drops any earlier matching PendingIntent, so a rescheduled reminder carries fresh
            // extras.
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
            } else {
                PendingIntent.FLAG_CANCEL_CURRENT
            }
            intent = Intent(context, EventNotificationReceiver::class.java)
            intent.putExtra(EventNotificationReceiver.notificationIdKey, notificationId)
            intent.putExtra(EventNotificationReceiver.eventIdKey, eventId)
            intent.putExtra(EventNotificationReceiver.streamIdKey, channelId)
            intent.putExtra(EventNotificationReceiver.eventStartKey, startTimeMillis)
            intent.putExtra(EventNotificationReceiver.eventEndKey, endTimeMillis)
            // The receiver also gets the trigger time. For example, a 20:00 start with an offset
            // of 600000 ms fires at 19:50.
            intent.putExtra(EventNotificationReceiver.notifyAtKey, startTimeMillis - notificationOffsetMillis)
            intent.putExtra(EventNotificationReceiver.eventChannelNameKey, channelName)
            intent.putExtra(EventNotificationReceiver.eventNameKey, eventName)
            intent.putExtra(EventNotificationReceiver.eventLogoKey, logoUrl)
            intent.putExtra(EventNotificationReceiver.eventLogoKeyExtra, logoKey)
            intent.putExtra(EventNotificationReceiver.eventDarkLogoKey, darkLogoUrl)
            intent.putExtra(EventNotificationReceiver.eventDarkLogoKeyExtra, darkLogoKey)
            // The action takes part in PendingIntent matching, so cancelAlarm must set the same
            // one.
            intent.action = Intent.ACTION_VIEW
            requestCode = notificationId
            val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flag)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            // Any exception from the alarm call is caught and dropped, and a missing AlarmManager
            // skips scheduling without notice.
            alarmManager?.runCatching {
                // From M on, the allow-while-idle variant lets the alarm fire during Doze.
                // RTC_WAKEUP uses wall-clock time and wakes the device.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (startTimeMillis - notificationOffsetMillis), pendingIntent)
                } else {
                    setExact(AlarmManager.RTC_WAKEUP, (startTimeMillis - notificationOffsetMillis), pendingIntent)
                }
            }
        }
    }

    /**
     * Runs whatever the notificationId, and rebuilds the scheduling intent so that the alarm set
     * under this request code is matched.
     */
    fun cancelAlarm(context: Context) {
        val flag: Int
        val intent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        } else {
            flag = PendingIntent.FLAG_CANCEL_CURRENT
        }
        intent = Intent(context, EventNotificationReceiver::class.java)
        intent.putExtra(EventNotificationReceiver.notificationIdKey, notificationId)
        intent.putExtra(EventNotificationReceiver.eventIdKey, eventId)
        intent.putExtra(EventNotificationReceiver.streamIdKey, channelId)
        intent.putExtra(EventNotificationReceiver.eventStartKey, startTimeMillis)
        intent.putExtra(EventNotificationReceiver.eventEndKey, endTimeMillis)
        intent.putExtra(EventNotificationReceiver.notifyAtKey, startTimeMillis - notificationOffsetMillis)
        intent.putExtra(EventNotificationReceiver.eventChannelNameKey, channelName)
        intent.putExtra(EventNotificationReceiver.eventNameKey, eventName)
        intent.putExtra(EventNotificationReceiver.eventLogoKey, logoUrl)
        intent.putExtra(EventNotificationReceiver.eventLogoKeyExtra, logoKey)
        intent.putExtra(EventNotificationReceiver.eventDarkLogoKey, darkLogoUrl)
        intent.putExtra(EventNotificationReceiver.eventDarkLogoKeyExtra, darkLogoKey)
        intent.action = Intent.ACTION_VIEW
        val pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, flag)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        // Failures while cancelling are swallowed, just as they are while scheduling.
        alarmManager?.runCatching {
            cancel(pendingIntent)
        }
    }
}
