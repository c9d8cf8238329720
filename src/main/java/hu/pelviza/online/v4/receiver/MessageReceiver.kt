/*
 * Turns a broadcast carrying a serialized Program into a notification whose tap target depends on
 * program.duration. The notification is posted only when a tap target is built: 1 opens
 * MainActivity with the program, 2 and 3 view the program's imageUrl, and any other value or an
 * unusable URL posts nothing. The program id serves both as the PendingIntent request code and as
 * the notification id, so a new message with the same id replaces the earlier one.
 */
package hu.pelviza.online.v4.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.cast.session.Program
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity

class MessageReceiver : BroadcastReceiver() {

    companion object {
        val messageExtraKey = "${MessageReceiver::class.java.name}.MESSAGE"

        private val channelId = "DIGIOnlineMessage"
    }

    override fun onReceive(context: Context, intent: Intent) {

        // A missing extra, or one of another type, becomes null through the as? cast, and then
        // nothing is shown.
        val program = intent.getSerializableExtra(messageExtraKey)
        showMessageNotification(context, program as? Program)
    }

    private fun showMessageNotification(context: Context, program: Program?) {

        if (program != null) {
            // setOnlyAlertOnce keeps the sound from replaying when a notification with the same id
            // is updated.
            val builder = NotificationCompat.Builder(context, channelId)
                .setContentTitle(program.name) // set name
                .setContentText(program.subtitle) // set description
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
            .setLargeIcon(((context.resources.getDrawable(R.drawable.ic_launcher) as BitmapDrawable).bitmap))
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE).setOnlyAlertOnce(true)

            var intent: Intent? = null
            when (program.duration) {
                // REORDER_TO_FRONT brings an existing MainActivity back instead of starting
                // another on top, and the program travels as an extra under the same key.
                1 -> {
                    intent = Intent(context, MainActivity::class.java)
                    intent.putExtra(messageExtraKey, program)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                }
                2 -> {
                    // Case 2 tests isNotEmpty and case 3 tests isNotBlank, so a whitespace-only
                    // URL such as "  " still yields a view intent in case 2 but none in case 3.
                    if (program.imageUrl.isNotEmpty()) {
                        intent =  Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(program.imageUrl)
                    }
                }
                3 -> {
                    intent = Intent(Intent.ACTION_VIEW)
                    if (program.imageUrl.isNotBlank()) {
                        intent.data = Uri.parse(program.imageUrl)
                    } else {
                        intent = null
                    }
                }
            }

            if (intent != null) {

                val flags = when {
                    // From Android 12 (S) a PendingIntent must declare its mutability, so
                    // FLAG_IMMUTABLE is added only there.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    else -> PendingIntent.FLAG_UPDATE_CURRENT
                }

                val pendingIntent = PendingIntent.getActivity(context, program.id, intent,flags)
                builder.setContentIntent(pendingIntent)

                val notification = builder.build()
                val notificationManager = NotificationManagerCompat.from(context)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    var eventChannel: NotificationChannel? = notificationManager.getNotificationChannel(channelId)
                    // The channel is created with high importance only when it is missing; an
                    // existing channel keeps its own settings.
                    if (eventChannel == null) {
                        val importance: Int = NotificationManager.IMPORTANCE_HIGH
                        val channel = NotificationChannel(channelId, context.getString(R.string.ss_message_notification_name), importance)
                        channel.enableVibration(false)
                        channel.enableLights(true)
                        channel.lightColor = context.getColor(R.color.digi_blue)
                        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null )
                        notificationManager.createNotificationChannel(channel)
                    }
                }
                notificationManager.notify(program.id, notification)
            }
        }
    }
}
