/*
 * Builds the Cast framework configuration: the receiver application id is read from a string
 * resource, and the media notification gets a single stop-casting action.
 */
package hu.pelviza.online.v4.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions
import hu.pelviza.online.v4.R

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        val notificationActions: MutableList<String> = ArrayList()
        notificationActions.add(MediaIntentReceiver.ACTION_STOP_CASTING)
        // These values index into notificationActions for the compact notification view; 0 selects
        // the stop-casting entry, which is the only entry, so any other index would point past the
        // list.
        val  compatActions = intArrayOf(0)
        val mediaOptions: com.google.android.gms.cast.framework.media.CastMediaOptions =
            com.google.android.gms.cast.framework.media.CastMediaOptions.Builder()
                .setNotificationOptions(NotificationOptions.Builder()
                    .setActions(notificationActions, compatActions)
                    .build())
                .build()
        val castOptions = CastOptions.Builder()
            .setReceiverApplicationId(context.getString(R.string.app_id))
            .setCastMediaOptions(mediaOptions)
            .build()
        return castOptions
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        // Null means no session providers beyond the default Cast one.
        return null
    }
}
