/*
 * Posts notifications for scheduled programme events and re-arms their alarms after a reboot.
 * onReceive either reschedules every stored notification on boot, or reads the event extras, drops
 * events whose end has passed and picks a "started" or "starts" text by comparing the start with
 * the current time. showEventNotification then loads the logo asynchronously and builds the
 * notification with it, or with the launcher icon on a load error. showNotification attaches a tap
 * action to MainActivity, creates the channel on first use and posts the notification under the
 * event id.
 */
package hu.pelviza.online.v4.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.cast.session.Constants
import app.database.AppSettings
import app.main2.TvApplication as DigiOnlineApp
import hu.pelviza.helper.utils.TimeUtils as Clock
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import java.util.Date

class EventNotificationReceiver : BroadcastReceiver() {

    /**
     * Extra names are prefixed with the class name so they do not collide with extras set by other
     * components.
     */
    companion object ExtraKeys {

        private const val channelId = "DIGIOnlineEventMessage"

        val notificationIdKey = "${EventNotificationReceiver::class.java.name}.NOTIFICATION_ID"

        val eventIdKey = "${EventNotificationReceiver::class.java.name}.EVENT_ID"

        val streamIdKey = "${EventNotificationReceiver::class.java.name}.STREAM_ID"

        val notifyAtKey = "${EventNotificationReceiver::class.java.name}.EVENT_NOTIFY_AT"

        val eventStartKey = "${EventNotificationReceiver::class.java.name}.EVENT_START"

        val eventEndKey = "${EventNotificationReceiver::class.java.name}.EVENT_END"

        val eventNameKey = "${EventNotificationReceiver::class.java.name}.EVENT_NAME"

        val eventChannelNameKey = "${EventNotificationReceiver::class.java.name}.EVENT_CHANNEL_NAME"

        val eventLogoKey = "${EventNotificationReceiver::class.java.name}.EVENT_LOGO"

        val eventLogoKeyExtra = "${EventNotificationReceiver::class.java.name}.EVENT_LOGO_KEY"

        val eventDarkLogoKey = "${EventNotificationReceiver::class.java.name}.EVENT_DARK_LOGO"

        val eventDarkLogoKeyExtra = "${EventNotificationReceiver::class.java.name}.EVENT_DARK_LOGO_KEY"

        /**
         * Nothing is posted synchronously: the notification appears only from inside the image
         * loader callback, and only for a non-null bitmap or a non-null error message.
         */
        fun showEventNotification(context: Context, eventId: Int, streamId: Int, title: String, message: String, logo: String, logoKey: String) {

            DigiOnlineApp.loadImageUrl(logo, null) { loader ->

                val bitmap = loader.currentData
                if (bitmap != null) {
                    NotificationCompat.Builder(context, channelId)
                        .setContentTitle(title) // set name
                        .setContentText(message) // set description
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notification_small)
                        .setColorized(true)
                        .setColor(ContextCompat.getColor(context, R.color.digi_blue))
                        .setLargeIcon(bitmap)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .run { showNotification(context, eventId, streamId) }
                }

                // Fall back to the launcher icon when the logo could not be loaded
                if (loader.errorMessage != null) {
                    NotificationCompat.Builder(context, channelId)
                        .setContentTitle(title) // set name
                        .setContentText(message) // set description
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notification_small)
                        .setColorized(true)
                        .setColor(ContextCompat.getColor(context, R.color.digi_blue))
                        .setLargeIcon(((ContextCompat.getDrawable(context, R.drawable.ic_launcher) as BitmapDrawable).bitmap))
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .run { showNotification(context, eventId, streamId)       }
                }
            }
        }

        /**
         * Must run on a builder whose content is already set; it finishes the builder, so both
         * image branches share the tap action, the channel setup and the posting.
         */
        private fun NotificationCompat.Builder.showNotification(context: Context, eventId: Int, streamId: Int) {

            // From Android 12 (S) a PendingIntent must declare its mutability, so the flag is
            // added only there.
            val flags = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                else -> PendingIntent.FLAG_UPDATE_CURRENT
            }
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(Constants.getStreamIdExtra(), streamId)
            intent.action = Constants.getActionStartFullscreen()
            // Using eventId as the request code keeps one PendingIntent per event; with
            // FLAG_UPDATE_CURRENT, a second event with the same id replaces the extras of the
            // first.
            val pendingIntent = PendingIntent.getActivity(context, eventId, intent,
                flags
            )

            setContentIntent(pendingIntent)

            val notification = build()
            val notificationManager = NotificationManagerCompat.from(context)
            // Channels exist only from Android O. Once a channel is created, the system fixes its
            // importance and sound, so these are set only when the channel is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val eventChannel: NotificationChannel? = notificationManager.getNotificationChannel(channelId )

                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()

                if (eventChannel == null) {
                    val importance = NotificationManager.IMPORTANCE_DEFAULT
                    val channel = NotificationChannel(channelId , context.getString(R.string.ss_alarm_notification_name), importance)
                    channel.enableVibration(false)
                    channel.enableLights(true)
                    channel.lightColor =  context.getColor(R.color.digi_blue)
                    channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes)
                    channel.enableVibration(true)
                    notificationManager.createNotificationChannel(channel)
                }
            }

            // Posting under the same eventId replaces an earlier notification for that event
            // instead of adding a second one.
            notificationManager.notify(eventId, notification)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                val notifications = AppSettings.getNotifications()
                // Alarms do not survive a reboot, so each stored notification schedules its alarm
                // again.
                notifications.forEach { it.scheduleAlarm(context) }
            }
            else -> {
                // When start or end is missing it defaults to the read time. A missing end
                // therefore is not after the later Clock.currentTimeMillis() check, unless the clock moves back,
                // so nothing is shown.
                val eventId = intent.getLongExtra(eventIdKey, 0L)
                val eventStart = intent.getLongExtra(eventStartKey, Clock.currentTimeMillis())
                val eventEnd = intent.getLongExtra(eventEndKey, Clock.currentTimeMillis())
                val channelName = intent.getStringExtra(eventChannelNameKey) ?: ""
                val eventName = intent.getStringExtra(eventNameKey) ?: ""
                val logoUrl = intent.getStringExtra(eventLogoKey) ?: ""
                val darkLogoUrl = intent.getStringExtra(eventDarkLogoKey) ?: ""
                // When the stream id extra is missing, the id becomes 0, and that value is still
                // forwarded to MainActivity.
                val streamId = intent.getIntExtra(streamIdKey, 0 )

                // Skip events that have already ended
                if (eventEnd > Clock.currentTimeMillis()) {
                    if (eventStart <= Clock.currentTimeMillis()) {
                        val startTime = Clock.format("HH:mm", Date(eventStart))
                        val description = context.getString(R.string.ss_event_started, startTime)
                        // eventId is read as a Long and narrowed with toInt, which keeps only the
                        // low 32 bits, so 4294967297 becomes 1.
                        ExtraKeys.showEventNotification(context, eventId.toInt(), streamId, eventName, description, logoUrl, darkLogoUrl)
                    } else {
                        val startTime = Clock.format("HH:mm", Date(eventStart))
                        val description = context.getString(R.string.ss_event_starts, startTime)
                        ExtraKeys.showEventNotification(context, eventId.toInt(), streamId, eventName, description, logoUrl, darkLogoUrl)
                    }
                }
            }
        }
    }
}
