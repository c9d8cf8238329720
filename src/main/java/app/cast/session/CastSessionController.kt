/*
 * Bridges the phone player and a Google Cast receiver by listening to Cast session events. When a
 * session starts or resumes while the phone player is active, it sends the player's current item
 * to the receiver and stops the phone. loadChannel picks a stream quality from the channel's
 * flags, waits for the program list, builds the stream URL, metadata and custom data, and loads
 * them through the session's RemoteMediaClient. The last loaded event is kept in castEvent, so the
 * phone can resume it when the session ends, unless stopPlayback cleared it first. attach picks up
 * the current session and registers the listener, detach undoes both, and every other call acts
 * only while the held session is connected.
 */
package app.cast.session

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory
import app.analytics.CrashReporter
import app.cast.controls.CastControllerFragment
import app.channels.VideoQuality
import app.database.AppSettings
import app.dialog.LogConfig as Logger
import app.main2.TvApplication as DigiOnlineApp
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.material.snackbar.Snackbar
import hu.pelviza.helper.data.DataLoader
import hu.pelviza.online.v4.R
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * The controller is its own SessionManagerListener, so it gets events only between attach and
 * detach; useDotProgressBar is only passed on to the controller dialog.
 */
class CastSessionController(private val context: Context, private val useDotProgressBar: Boolean) :
        SessionManagerListener<Session> {

    /**
     * Set on start, resume and attach, and cleared on suspend, both failures, end and detach;
     * public calls check isConnected on it before acting.
     */
    private var session: CastSession? = null

    private var castContext: CastContext? = null

    /**
     * Stays null if getting the shared CastContext throws in init; attach and detach then do
     * nothing through the null-safe calls.
     */
    private var sessionManager: SessionManager? = null

    // The event last sent to the device; it comes back to the phone when the session ends.
    private var castEvent: EpgEvent? = null

    init {
        // Any exception here is only logged, so construction does not fail from the Cast setup.
        try {
            if (castContext == null) castContext = CastContext.getSharedInstance(context)

            if (sessionManager == null) sessionManager = castContext?.sessionManager
        } catch (e: Exception) {
            Logger.logException(e, null)
        }

        // If the context is an Activity with a window, a Snackbar is shown on its root view and
        // let yields Unit. Otherwise the chain yields null and a Toast is shown instead.
        if (!isGooglePlayServicesAvailable) {
            val activity: Activity? = context as? Activity
            if ((activity?.window?.decorView?.rootView)?.let {
                        Snackbar.make(it, R.string.ss_google_play_warn, Snackbar.LENGTH_LONG)
                                .show()
                    }
                            == null
            ) {
                Toast.makeText(context, R.string.ss_google_play_warn, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Suspend and both failure callbacks only drop the session. Unlike onSessionEnded they keep
     * castEvent, so a later end can still hand it back to the phone.
     */
    override fun onSessionSuspended(session: Session, reason: Int) {
        this.session = null
    }

    override fun onSessionResumeFailed(session: Session, error: Int) {
        this.session = null
    }

    override fun onSessionStartFailed(session: Session, error: Int) {
        this.session = null
    }

    override fun onSessionEnded(session: Session, error: Int) {
        this.session = null
        // Playback comes back to the phone, unless the phone already plays.
        val player = DigiOnlineApp.getPlayerController()
        // Nothing happens on the phone if no event was loaded or stopPlayback cleared it.
        // Otherwise the item is set, marked to play and prepared, in that order.
        castEvent?.let { event ->
            if (player != null && !player.isActive()) {
                player.setItem(event)
                player.setShouldPlay(true)
                player.prepare()
            }
        }
        // Cleared so that a later session end does not resume the same event again.
        castEvent = null
    }

    /**
     * Behaves the same as onSessionStarted: only a CastSession is kept, and the phone's item is
     * handed over only while the phone player is active.
     */
    override fun onSessionResumed(session: Session, wasSuspended: Boolean) {
        if (session is CastSession) {
            this.session = session

            if (DigiOnlineApp.getPlayerController()?.isActive() == true) {
                // loadChannel returns true once the program-list load is started, not when the
                // receiver plays. On false (not connected or no quality flag), the phone keeps
                // playing.
                if (DigiOnlineApp.getPlayerController()
                        ?.getItem()
                        ?.let(this@CastSessionController::loadChannel) == true) {
                    // Playback has moved to the device, so the phone stops playing.
                    DigiOnlineApp.getPlayerController()?.stop()
                }
            }
        }
    }

    /**
     * No work is needed while a session is starting, ending or resuming; the later callbacks set
     * or clear the session.
     */
    override fun onSessionStarting(session: Session) {}

    override fun onSessionStarted(session: Session, sessionId: String) {
        if (session is CastSession) {
            this.session = session

            if (DigiOnlineApp.getPlayerController()?.isActive() == true) {
                if (DigiOnlineApp.getPlayerController()
                        ?.getItem()
                        ?.let(this@CastSessionController::loadChannel) == true) {
                    // Playback has moved to the device, so the phone stops playing.
                    DigiOnlineApp.getPlayerController()?.stop()
                }
            }
        }
    }

    override fun onSessionEnding(session: Session) {}

    override fun onSessionResuming(session: Session, sessionId: String) {}

    // ---------- VOLUME

    val deviceName: String?
        get() {
        // Null when not connected, even if a session object is still held.
        return if (session?.isConnected == true) session?.castDevice?.friendlyName else null
    }

    val volume: Double
        get() {
            // Any exception while reading the volume is swallowed and reported as 0.0, the same
            // value as with no connected session.
            try {
                if (session?.isConnected == true) {
                    return session?.volume ?: 0.0
                }
            } catch (ignored: Exception) {}
            return 0.0
        }

    // ---------- API

    private fun logResult(r: RemoteMediaClient.MediaChannelResult) {
        // Only the custom data is logged, at warning level; the result's status is not checked.
        Logger.log("r: " + r.customData, Log.WARN)
    }

    /**
     * A fixed result with status RESULT_DEAD_CLIENT and no custom data; requestMediaStatus uses it
     * to answer at once when there is no connection.
     */
    class DeadClientResult : RemoteMediaClient.MediaChannelResult {
        override fun getCustomData(): JSONObject? {
            return null
        }

        override fun getStatus(): Status {
            return Status.RESULT_DEAD_CLIENT
        }
    }

    /**
     * Returns false with no side effects if not connected or if the channel has none of the four
     * quality flags. Otherwise it stores castEvent, starts the program load and returns true
     * before anything is sent, so a JSON error in the callback does not change the result.
     */
    fun loadChannel(event: EpgEvent): Boolean {
        val channel: Channel = event.channel
        val quality: VideoQuality?

        if (session?.isConnected != true) return false

        // Checks run from HD down, so a channel flagged both HD and medium is cast as
        // VideoQuality.hd.
        if (channel.isHd()) quality = VideoQuality.hd
        else if (channel.isHq()) quality = VideoQuality.high
        else if (channel.isMq()) quality = VideoQuality.medium
        else if (channel.isLq()) quality = VideoQuality.low else quality = null

        if (quality == null) return false
        castEvent = event

        // The receiver request is built inside loadFinished because the live event and its
        // password come from the loaded list; the second loader is ignored.
        DigiOnlineApp.loadProgramsForDate(
                null,
                loadFinished =
                        { loader: DataLoader<EventList2?>?, _: DataLoader<CategoryMap?> ->
                            val customData = JSONObject()
                            try {
                                customData.put("id_stream", channel.getId())
                                customData.put("logo_url", channel.getDroidLogoPath())
                                customData.put("channel_name", channel.nameValue)
                                // Null if the loader or its data is null or the list has no
                                // current entry for the channel.
                                val liveEvent: EpgEvent? =
                                        loader?.currentData?.findCurrent(channel)
                                // An incomplete event is described by the live event's title and a
                                // complete event by its own title. An incomplete event with no
                                // live event gets no description.
                                if (liveEvent != null && event.isIncomplete()) {
                                    customData.put("channel_description", liveEvent.title)
                                } else if (!event.isIncomplete()) {
                                    customData.put("channel_description", event.title)
                                }

                                val builder: MediaInfo.Builder
                                // The password is read only from the live event's program, even
                                // when a complete event is cast.
                                val pass: String? =
                                        liveEvent?.getProgram()?.password

                                // There are three cases. With no password, an incomplete event
                                // gives a live stream with event id -1, and a complete event gives
                                // a buffered stream for event.id. With a password, the result is
                                // always a live stream with id -1 plus the password.
                                if (pass == null || pass.isBlank()) {
                                    if (event.isIncomplete()) {
                                        val streamUrl =
                                                ApiUrls.getStreamUrl(
                                                        channel.getId(),
                                                        quality.name,
                                                        context.getString(R.string.app_version),
                                                        AppSettings.getUserLoginToken(
                                                                AppSettings.lastUserName
                                                        ),
                                                        -1,
                                                        null
                                                )
                                        builder = MediaInfo.Builder(streamUrl)
                                        builder.setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                                    } else {
                                        // For a buffered stream, "hd" in the quality name becomes
                                        // "hq", so an HD channel asks with "hq" while high, medium
                                        // and low pass through unchanged.
                                        val streamUrl =
                                                ApiUrls.getStreamUrl(
                                                        channel.getId(),
                                                        quality.name.replace("hd", "hq"),
                                                        context.getString(R.string.app_version),
                                                        AppSettings.getUserLoginToken(
                                                                AppSettings.lastUserName
                                                        ),
                                                        event.id,
                                                        null
                                                )
                                        builder = MediaInfo.Builder(streamUrl)
                                        builder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                    }
                                } else {
                                    val streamUrl =
                                            ApiUrls.getStreamUrl(
                                                    channel.getId(),
                                                    quality.name,
                                                    context.getString(R.string.app_version),
                                                    AppSettings.getUserLoginToken(
                                                            AppSettings.lastUserName
                                                    ),
                                                    -1,
                                                    pass
                                            )
                                    builder = MediaInfo.Builder(streamUrl)
                                    builder.setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                                }

                                // The same customData object goes on both the MediaInfo and the
                                // load options.
                                builder.setCustomData(customData)
                                val metadata = MediaMetadata()
                                // An incomplete event takes the live event's title, or an empty
                                // string if there is none.
                                if (event.isIncomplete()) {
                                    metadata.putString(
                                            MediaMetadata.KEY_TITLE,
                                            liveEvent?.title ?: ""
                                    )
                                } else {
                                    metadata.putString(MediaMetadata.KEY_TITLE, event.title)
                                }

                                val options: MediaLoadOptions =
                                        MediaLoadOptions.Builder()
                                                .setAutoplay(true)
                                                .setCustomData(customData)
                                                .build()

                                builder.setMetadata(metadata)
                                // All three cases are sent with the HLS content type.
                                builder.setContentType("application/x-mpegURL")
                                // The session is read again here because it may have been cleared
                                // while the list loaded. If it is null, the load is skipped
                                // silently, although castEvent is already set.
                                val remote: RemoteMediaClient? = session?.remoteMediaClient
                                val info: MediaInfo = builder.build()

                                remote?.load(info, options)
                                        ?.setResultCallback { c: RemoteMediaClient.MediaChannelResult ->
                                            logResult(c)
                                        }
                            } catch (e: JSONException) {
                                // Only a JSONException is caught here; it is reported to
                                // CrashReporter and nothing is sent.
                                Logger.logException(e, CrashReporter)
                            }
                        }
        )
        return true
    }

    /**
     * Checked afresh on each read; only ConnectionResult.SUCCESS counts as available.
     */
    val isGooglePlayServicesAvailable: Boolean
        get() {
            val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
            val status: Int = googleApiAvailability.isGooglePlayServicesAvailable(context)
            return status == ConnectionResult.SUCCESS
        }

    // ---------- misc

    val isSessionConnected: Boolean
        get() = session?.isConnected == true

    // ---------- Sending additional messages

    fun sendMessage(castDevice: CastDevice, namespace: String, message: String) {
        // Does nothing unless the session is connected and has a remote media client.
        if (session?.isConnected == true) session
                        ?.remoteMediaClient
                        ?.onMessageReceived(castDevice, namespace, message)
    }

    /**
     * Registers the callback under the remote media client's own namespace. It returns early when
     * not connected or when the client or namespace is missing, and an IOException from
     * registration is dropped.
     */
    fun registerMessageListener(messageReceivedCallback: Cast.MessageReceivedCallback) {
        try {
            if (session?.isConnected != true) return

            val remote: RemoteMediaClient =
                    session?.remoteMediaClient ?: return
            val namespace: String = remote.namespace ?: return
            session?.setMessageReceivedCallbacks(namespace, messageReceivedCallback)
        } catch (ignored: IOException) {}
    }

    /**
     * When not connected, the callback gets a DeadClientResult at once on the calling thread.
     * Otherwise it waits for the status request, with a 5 second timeout.
     */
    fun requestMediaStatus(resultCallback: ResultCallback<in RemoteMediaClient.MediaChannelResult>) {
        if (session?.isConnected != true) {
            resultCallback.onResult(DeadClientResult())
            return
        }
        session?.remoteMediaClient
                ?.requestStatus()
                ?.setResultCallback(resultCallback, 5, TimeUnit.SECONDS)
    }

    // ---------- DETTACH / ATTACH

    fun detach() {
        // The reference is dropped before unregistering; castEvent is kept.
        session = null
        sessionManager?.removeSessionManagerListener(this)
    }

    fun attach() {
        // Picks up a session that was already running, so the controller sees it when attached
        // later. Unlike onSessionStarted, no item is handed over here; the listener added next
        // handles later events.
        session = sessionManager?.currentCastSession
        sessionManager?.addSessionManagerListener(this)
    }

    // ---------- CAST

    fun stopPlayback() {
        // Playback stopped on the device does not come back to the phone.
        castEvent = null
        // castEvent is cleared even when no session is connected; the receiver's media is stopped
        // only when connected.
        if (session?.isConnected == true) session?.remoteMediaClient?.stop()
    }

    fun setupMediaRouteButton(mediaRouteButton: MediaRouteButton) {
        // The controller dialog for a connected route is replaced by CastControllerFragment, which
        // is given this controller and useDotProgressBar.
        mediaRouteButton.setDialogFactory(
                object : MediaRouteDialogFactory() {

                    override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment {
                        return CastControllerFragment(this@CastSessionController, useDotProgressBar)
                    }
                }
        )

        try {
            // If setup fails, the failure is only logged, and the custom dialog factory set above
            // stays in place.
            CastButtonFactory.setUpMediaRouteButton(context.applicationContext, mediaRouteButton)
        } catch (e: Exception) {
            Logger.logException(e, null)
        }
    }

    /**
     * The level is passed on unchanged; the Cast SDK expects 0.0 to 1.0. The call is ignored when
     * not connected, and an IOException is swallowed.
     */
    fun setVolume(castVolume: Double) {
        try {
            if (session?.isConnected != true) return
            session?.setVolume(castVolume)
        } catch (ignored: IOException) {}
    }
}
