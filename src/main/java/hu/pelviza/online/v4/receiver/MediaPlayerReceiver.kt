/*
 * Handles media-button and boot broadcasts by starting MediaPlayerService, in both cases only when
 * background playback is enabled in AppSettings. A released play key sends the toggle command,
 * while a boot starts the service with no command.
 */
package hu.pelviza.online.v4.receiver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.KeyEvent
import app.database.AppSettings
import app.main2.TvApplication as DigiOnlineApp
import hu.pelviza.online.v4.service.MediaPlayerService

/**
 * Ennek a receivernek a feladata, hogy
 * reagáljon a hardware gombok megnyomására, és úgy is, ha az alkalmazás
 * éppen inaktív állapotban van.
 */
class MediaPlayerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        when (intent.action) {

            Intent.ACTION_MEDIA_BUTTON -> {

                val event = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_KEY_EVENT)
                if (event is KeyEvent ) {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_MEDIA_PLAY -> {

                            // Only the key release acts, so one press toggles playback once rather
                            // than on both the down and the up event; other key codes and actions
                            // pass through untouched.
                            if (event.action == KeyEvent.ACTION_UP && AppSettings.isBackPlayEnabled) {
                                // Stops lower-priority receivers of the ordered media-button
                                // broadcast from handling the same press, and resultCode marks it
                                // as handled.
                                abortBroadcast()
                                if (AppSettings.isBackPlayEnabled) {
                                    val serviceIntent = Intent(context, MediaPlayerService::class.java)
                                    serviceIntent.putExtra(MediaPlayerService.MEDIA_SERVICE_COMMAND,
                                        MediaPlayerService.COMMAND_TOGGLE_PLAYER)
                                    DigiOnlineApp.startForegroundServiceCompat(context, serviceIntent)
                                }
                                resultCode = Activity.RESULT_OK
                            }
                        }
                    }
                }
            }

            Intent.ACTION_BOOT_COMPLETED -> {
                if (AppSettings.isBackPlayEnabled) {
                    val serviceIntent = Intent(context, MediaPlayerService::class.java)
                    DigiOnlineApp.startForegroundServiceCompat(context, serviceIntent)
                }
            }
        }
    }
}
