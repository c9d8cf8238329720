/*
 * Receives push messages from Firebase Cloud Messaging and turns them into visible output. A
 * message's data map is wrapped in a Program and broadcast to MessageReceiver. A notification part
 * that has a body is shown as an alert dialog over the app's current activity. The dialog is built
 * on the main looper by a companion helper that logs failures rather than throwing. New
 * registration tokens are handed to the application object when it is a DigiOnline.
 */
package hu.pelviza.online.v4.service

import android.content.Intent
import android.os.Handler
import androidx.annotation.StyleRes
import app.cast.session.Program
import app.database.AppSettings
import app.dialog.LogConfig
import app.dialog.createAlertDialog
import app.main2.TvApplication as DigiOnlineApp
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.receiver.MessageReceiver

class MessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        LogConfig.logger.writeLog("notification: ${remoteMessage.data}")
        LogConfig.logger.writeLog("message received: ${remoteMessage.notification}")
        // The data part is a message for MessageReceiver, which posts it as a notification.
        if (remoteMessage.data.isNotEmpty())
            sendBroadcast(Intent(this, MessageReceiver::class.java).putExtra(MessageReceiver.messageExtraKey, Program(remoteMessage.data)))
        val notification = remoteMessage.notification
        // Messages without a notification part, or whose body is null, are only logged and produce
        // no dialog.
        if (notification == null || notification.body == null)
            return
        // Firebase delivers onMessageReceived on a background thread, so the dialog is built on
        // the main looper instead.
        Handler(mainLooper).post {
            showMessageDialog(notification)
        }
    }

    override fun onNewToken(token: String) {
        (application as? DigiOnline)?.sendMessagingToken(token)
        super.onNewToken(token)
    }

    /**
     * Stateless no-op passed as the dialog's OK callback, so dismissing the dialog needs no
     * action.
     */
    private object DoNothing: () -> Unit {
        override fun invoke() {
            // do nothing
        }
    }

    companion object {

        private fun showMessageDialog(notification: RemoteMessage.Notification) {
            try {
                @StyleRes val theme = if (AppSettings.selectedTheme.isDark) R.style.DialogThemeDark else R.style.DialogThemeLight
                // currentActivity may be null when no activity is in front; any failure while
                // building the dialog is caught below and only logged.
                val activity = DigiOnlineApp.getApplicationInstance()?.currentActivity
                createAlertDialog(activity,
                    notification.body,
                    R.string.ss_ok,
                    messageRes = R.string.ss_empty,
                    positiveButtonCallback = DoNothing,
                    title = notification.title,
                    titleRes = R.string.ss_digionline_message,
                    themeResId = theme)

            } catch (ex: Throwable) {
                LogConfig.logger.logException(ex, null)
            }
        }
    }
}
