/*
 * Keeps an ongoing notification with fullscreen, play/pause and exit controls for the app's shared
 * player controller, and restores the last event after the app's task is removed. Control enters
 * through onStartCommand. A null intent (a sticky restart) restores the event, quality and
 * position that onTaskRemoved stored in AppSettings, while a string under MEDIA_SERVICE_COMMAND
 * continues, toggles, stops, exits or clears. The service registers itself as a PlayerListener, so
 * onStarted and onStopped rebuild the notification, and loadPlayerAndLogo fills eventList and logo
 * asynchronously, with each callback rebuilding it again. savedPosition carries a restored
 * position from the restart path to the next onStarted, which consumes it once.
 */
package hu.pelviza.online.v4.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.IBinder
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat

import hu.pelviza.helper.data.LoadError
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

import app.analytics.CrashReporter
import app.channels.VideoQuality
import app.cast.session.Channel
import app.cast.session.Constants
import app.cast.session.EpgEvent
import app.cast.session.EventList2 as EventList
import app.database.AppSettings
import app.dialog.LogConfig
import app.main2.TvApplication as DigiOnlineApp
import app.player.PlayerListener

/**
 * Service that displays the media player controls of the current stream in the notification area.
 * The current stream is the current event of [DigiOnlineApp.playerController].
 */
class MediaPlayerService : JobIntentService(), PlayerListener {

    /**
     * Channel logo drawn in the notification. While it is null, buildNotification shows the
     * launcher icon instead.
     */
    private var logo: Bitmap? = null
    private var currentChannel: Channel? = null

    /**
     * Set only on the restart path of onStartCommand and reset to null at the start of every
     * onStartCommand call. onStarted seeks to it once and then clears it.
     */
    private var savedPosition: Long? = null

    override fun onHandleWork(intent: Intent) {

    }

    /**
     * Removes only the notification that show posts under NOTIFICATION_ID, not the foreground
     * placeholder posted with id 1. It returns silently if no NotificationManager is available.
     */
    private fun cancelNotification() {

        val notificationManager = getSystemService(NOTIFICATION_SERVICE)
            as? NotificationManager ?: return
        notificationManager.cancel(NOTIFICATION_ID)
    }

    /**
     * Starts up to two asynchronous loads, the program list and the channel logo. Each completion
     * callback calls buildNotification, so the notification updates as the data arrives.
     */
    private fun loadPlayerAndLogo() {

        // loadRequested is Unit while a program load is pending, which keeps a second load from
        // starting. The list is loaded only while eventList is null.
        if (eventList == null && loadRequested == null) {

            // The callback clears the pending flag even when data is null, so a failed load can be
            // retried on the next call, while a successful one makes eventList non-null and stops
            // further list loads.
            DigiOnlineApp.loadProgramsForDate(null) { data, _ ->

                loadRequested = null
                eventList = data?.currentData

                if (eventList != null) {

                    buildNotification()
                }
            }

            loadRequested = Unit
        }

        // The logo is loaded only when the controller has an item with a channel, and only while
        // no logo is held or the channel differs from currentChannel.
        DigiOnlineApp.getPlayerController()?.getItem()?.channel?.let { channel ->

            if (channel != currentChannel || logo == null) {

                // The loaded image replaces logo, and the rebuild puts it into the channel logo
                // view.
                DigiOnlineApp.loadChannelImage(channel, false, null) { data ->

                    logo = data.currentData

                    buildNotification()
                }
            }
        }
    }

    /**
     * Used as a flag: Unit means a program list load is in flight, and null means none is.
     */
    private var loadRequested: Unit? = null
    /**
     * Program list searched by buildNotification for the current event of the playing channel.
     * loadPlayerAndLogo never reloads it once it is set.
     */
    private var eventList: EventList? = null

    /**
     * Builds a fresh RemoteViews notification from the controller state and posts it through show.
     * It posts nothing if there is no item, or if the player is active but has no quality or
     * notifications are disabled.
     */
    private fun buildNotification() {

        // Android 12 and later require every PendingIntent to state its mutability.
        // FLAG_UPDATE_CURRENT lets each rebuild refresh the stream id extra.
        val notificationFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

        } else PendingIntent.FLAG_UPDATE_CURRENT

        val smallContentView = RemoteViews(packageName, R.layout.layout_player_notification)

        val builder = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID).apply {

            setChannelId(NOTIFICATION_CHANNEL_ID)
            setSmallIcon(R.drawable.ic_tv)
            setOngoing(true)
            setPriority(NotificationCompat.PRIORITY_HIGH)
        }

        // Request code 1000 keeps this content intent separate from the button intents with codes
        // 0, 1 and 2, because PendingIntent matching ignores extras.
        val fullPendingIntent: PendingIntent = Intent(applicationContext, MainActivity::class.java).run {

            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            // -1 is sent when there is no current program or channel.
            putExtra(Constants.getStreamIdExtra(), DigiOnlineApp.getCurrentProgram()?.channel?.getId() ?: -1)
            action = Constants.getActionStartFullscreen()

            PendingIntent.getActivity(applicationContext, 1000, this,notificationFlags)
        }

        builder.setContentIntent(fullPendingIntent)

        // Without an item, the method returns and any earlier notification stays as it was.
        val currentEvent = DigiOnlineApp.getPlayerController()?.getItem() ?: return

        // Selects the pause icon when active and the play icon otherwise.
        val isActive = DigiOnlineApp.getPlayerController()?.isActive() == true

        // An active player needs its event, its quality and enabled notifications
        if (isActive) {

            DigiOnlineApp.getPlayerController()?.getItem() ?: return
            DigiOnlineApp.getPlayerController()?.getQuality() ?: return

            // The notifications-enabled check runs only for an active player, so an inactive
            // player can still post.
            if (!DigiOnlineApp.areNotificationsEnabled(this, NOTIFICATION_CHANNEL_ID)) return
        }

        Intent(applicationContext, MainActivity::class.java).run {

            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            putExtra(Constants.getStreamIdExtra(), DigiOnlineApp.getCurrentProgram()?.channel?.getId() ?: -1)
            action = Constants.getActionStartFullscreen()

            // Fullscreen button, reopening MainActivity with the same extras as the content
            // intent.
            PendingIntent.getActivity(applicationContext, 0, this, notificationFlags)
        }.also { pendingIntent ->

            Intent(applicationContext, MediaPlayerService::class.java).run {

                // The exit button sends this command back into onStartCommand, which stops the
                // player, cancels the notification and ends the service.
                putExtra(MEDIA_SERVICE_COMMAND, COMMAND_EXIT_PLAYER)

                PendingIntent.getService(applicationContext, 1, this, notificationFlags)
            }.also { exitPendingIntent ->

                Intent(applicationContext, MediaPlayerService::class.java).run {

                    putExtra(MEDIA_SERVICE_COMMAND, COMMAND_TOGGLE_PLAYER)

                    // The toggle and exit intents differ only in their extras, so the distinct
                    // request codes 1 and 2 are what keep them from replacing each other.
                    PendingIntent.getService(applicationContext, 2, this, notificationFlags)

                }.also { togglePendingIntent ->

                    if (isActive) {

                        // Both branches wire the same three buttons. Only the play/pause icon
                        // differs.
                        smallContentView.apply {

                            setOnClickPendingIntent(R.id.n_fullscreen, pendingIntent)
                            setOnClickPendingIntent(R.id.n_exit, exitPendingIntent)
                            setOnClickPendingIntent(R.id.n_play_pause, togglePendingIntent)

                            setImageViewResource(R.id.n_play_pause, R.drawable.ic_pause)
                        }

                    } else {

                        smallContentView.apply {

                            setOnClickPendingIntent(R.id.n_exit, exitPendingIntent)
                            setOnClickPendingIntent(R.id.n_fullscreen, pendingIntent)
                            setOnClickPendingIntent(R.id.n_play_pause, togglePendingIntent)
                            setImageViewResource(R.id.n_play_pause, R.drawable.ic_play)
                        }
                    }

                    smallContentView.setTextViewText(R.id.n_channel_name,
                        currentEvent.channel.getName())

                    // The current event line starts hidden and is shown only when a program list
                    // is loaded and the item has a channel.
                    smallContentView.setViewVisibility(R.id.n_current_event, View.GONE)

                    eventList?.let { eventList ->

                        DigiOnlineApp.getPlayerController()?.getItem()?.channel?.let { channel ->

                            val current = eventList.findCurrent(channel)
                            smallContentView.setViewVisibility(R.id.n_current_event, View.VISIBLE)
                            smallContentView.setTextViewText(R.id.n_current_event, current.title)
                        }
                    }

                    // A null item also passes this test. The item title overwrites the event text,
                    // but it shows only if the step above made the view visible. For example, with
                    // eventList null the text is set while the view stays GONE.
                    if (DigiOnlineApp.getPlayerController()?.getItem()?.isIncomplete() != true) {

                        smallContentView.setTextViewText(R.id.n_current_event,
                            DigiOnlineApp.getPlayerController()?.getItem()?.title)
                    }

                    // A default icon is set first, because each build starts from a fresh
                    // RemoteViews.
                    smallContentView.setImageViewResource(R.id.n_channel_logo, R.drawable.ic_launcher)

                    logo?.let { bitmap ->

                        smallContentView.setImageViewBitmap(R.id.n_channel_logo, bitmap)
                    }

                    builder.setContent(smallContentView)

                    val notification = builder.build()

                    // show creates the channel if needed and posts under NOTIFICATION_ID,
                    // replacing the previous notification.
                    show(this@MediaPlayerService, notification)
                }
            }
        }
    }

    /**
     * Only started through intents. Binding is not supported.
     */
    override fun onBind(intent: Intent): IBinder? {

        return null
    }

    /**
     * Of the listener callbacks, only start, stop and the two error callbacks act. The others do
     * nothing here.
     */
    override fun onItemChanged(event: EpgEvent?) {}

    override fun onTimeUpdate(
        urlString: String,
        timestampMillis: Long,
        nanoSeconds: Long
    ) {
        // ignored
    }

    override fun onPreparing() {}

    override fun onDataError(error: LoadError, fromCache: Boolean) { }

    override fun onQualityChanged(quality: VideoQuality?) { }

    /**
     * Any load error stops playback.
     */
    override fun onLoadError(errorCode: Int, error: String) {

        DigiOnlineApp.getPlayerController()?.stop()
    }

    override fun onLoadingChanged(loading: Boolean) { }

    /**
     * Any player error stops playback as well.
     */
    override fun onPlayerError(error: Exception) {

        DigiOnlineApp.getPlayerController()?.stop()
    }

    /**
     * Applies a position restored after a restart, once, and then redraws the notification with
     * the current state. The CONTINUE command also calls this directly.
     */
    override fun onStarted() {

        savedPosition?.let { position ->

            savedPosition = null
            DigiOnlineApp.getPlayerController()?.seekTo(position)
        }

        buildNotification()
    }

    /**
     * Redraws so the play icon and button wiring match the stopped player.
     */
    override fun onStopped() {

        buildNotification()
    }

    override fun onUrlChanged(url: String, changed: Boolean) {

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // On Android 8 and later, a service started in the foreground must call startForeground
        // promptly, so a blank placeholder with id 1 is posted first. Creating a channel that
        // already exists does not change its importance, so on these versions this DEFAULT
        // importance is the one that holds unless show created the channel earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "ExampleTV m\u00e9dialej\u00e1tsz\u00f3",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.enableVibration(false)
            channel.enableLights(false)
            // The channel stays silent: no sound, vibration or lights.
            channel.setSound(null, null)

            getSystemService(NOTIFICATION_SERVICE).run {

                (this as NotificationManager).createNotificationChannel(channel)
            }

            startForeground(
                1,
                NotificationCompat.Builder(
                    this,
                    NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("")
                    .build()
            )
        }

        // Any exception below is logged and the service still returns START_STICKY.
        try {

            savedPosition = null

            // The system restarts a START_STICKY service with a null intent. That path restores
            // the state saved by onTaskRemoved instead of running a command.
            if (intent == null) {

                // With notifications disabled, nothing is restored and the player is stopped.
                if (!DigiOnlineApp.areNotificationsEnabled(this, NOTIFICATION_CHANNEL_ID)) {

                    DigiOnlineApp.getPlayerController()?.stop()

                } else {

                    // onTaskRemoved writes the position as a setting, so it is read before the
                    // settings below are cleared.
                    savedPosition = AppSettings.getString(Constants.getLastEventPositionKey())?.toLongOrNull()

                    AppSettings.putString(Constants.getLastEventKey(), null)
                    AppSettings.putString(Constants.getLastEventQualityKey(), null)
                    AppSettings.putString(Constants.getLastEventPositionKey(), null)

                    // The serialized event is restored only if both it and the quality bytes are
                    // present. Otherwise only buildNotification runs.
                    val streamBytes = AppSettings.getCachedData(Constants.getLastEventKey(), Long.MAX_VALUE).data

                    if (streamBytes != null) {

                        val streamQualityBytes = AppSettings.getCachedData(Constants.getLastEventQualityKey(), Long.MAX_VALUE).data

                        if (streamQualityBytes != null) {

                            val byteIn = ByteArrayInputStream(streamBytes)
                            var objIn: ObjectInputStream? = null
                            try {

                                // With back play disabled, nothing is restored, though the
                                // notification is still built.
                                if (AppSettings.isBackPlayEnabled) {

                                    // The listener is registered before setItem and prepare, so
                                    // the onStarted that follows sees savedPosition and seeks.
                                    DigiOnlineApp.getPlayerController()?.addListener(this)

                                    objIn = ObjectInputStream(byteIn)

                                    // A stored object that is not an EpgEvent becomes a null item.
                                    val event = objIn.readObject() as? EpgEvent
                                    DigiOnlineApp.getPlayerController()?.setItem(event)
                                    // The quality name is decoded with UTF-8, the charset
                                    // onTaskRemoved used to encode it.
                                    DigiOnlineApp.getPlayerController()?.setQuality(
                                        VideoQuality(
                                            streamQualityBytes.toString(Charsets.UTF_8),
                                            true
                                        )
                                    )

                                    DigiOnlineApp.getPlayerController()?.prepare()
                                }
                            } catch (e: Exception) {

                                // A failed deserialization is logged. The notification is still
                                // built afterwards.
                                LogConfig.logger.log(e, CrashReporter)

                            } finally {

                                // Closing objIn also closes the byte stream. objIn stays null if
                                // the failure happened before it was created.
                                try {
                                    objIn?.close()

                                } catch (ignored: IOException) {
                                    // ignored
                                }
                            }
                        }
                    }

                    buildNotification()
                }

                // The restart path ends here and never reaches the command dispatch.
                return START_STICKY
            }

            // A missing or unknown command does nothing and falls through to START_STICKY.
            when (intent.getStringExtra(MEDIA_SERVICE_COMMAND)) {

                COMMAND_CONTINUE_PLAYER -> {

                    loadPlayerAndLogo()

                    if (!DigiOnlineApp.areNotificationsEnabled(this, NOTIFICATION_CHANNEL_ID)) {

                        DigiOnlineApp.getPlayerController()?.stop()

                    } else {

                        DigiOnlineApp.getPlayerController()?.addListener(this)

                        if (DigiOnlineApp.getPlayerController()?.isActive() == true) {

                            // savedPosition was reset to null at the start of this call, so
                            // onStarted here only rebuilds the notification.
                            onStarted()

                        } else {
                            buildNotification()
                        }
                    }
                }

                // Does nothing, although on Android 8 and later the placeholder foreground
                // notification is still posted above.
                COMMAND_EMPTY -> {}

                COMMAND_CLEAR_NOTIFICATION -> {

                    // Unlike exit, this leaves the player untouched.
                    DigiOnlineApp.getPlayerController()?.removeListener(this)
                    cancelNotification()
                    // Ends the service, so no further player callbacks reach it.
                    stopSelf()
                }

                // Stops first and removes the listener afterwards, so a notification rebuilt by
                // onStopped during stop is removed by the cancel that follows.
                COMMAND_EXIT_PLAYER -> {

                    if (DigiOnlineApp.getPlayerController()?.isActive() == true) {

                        DigiOnlineApp.getPlayerController()?.stop()
                    }

                    DigiOnlineApp.getPlayerController()?.removeListener(this)

                    cancelNotification()

                    stopSelf()
                }

                // Unlike exit, the service stays registered and running, so a later onStarted
                // posts the notification again.
                COMMAND_STOP_PLAYER -> {


                    DigiOnlineApp.getPlayerController()?.addListener(this)

                    DigiOnlineApp.getPlayerController()?.stop()

                    cancelNotification()
                }

                COMMAND_TOGGLE_PLAYER -> {

                    loadPlayerAndLogo()

                    DigiOnlineApp.getPlayerController()?.addListener(this)

                    when {

                        // A playing, complete item without media info is paused through
                        // setShouldPlay(false). Any other playing item is stopped.
                        DigiOnlineApp.getPlayerController()?.isActive() == true &&
                                DigiOnlineApp.getPlayerController()?.getShouldPlay() == true -> {

                            if (DigiOnlineApp.getPlayerController()?.getItem()?.isIncomplete() != true &&
                                DigiOnlineApp.getPlayerController()?.getMediaInfo() == null) {

                                DigiOnlineApp.getPlayerController()?.setShouldPlay(false)

                            } else {

                                DigiOnlineApp.getPlayerController()?.stop()
                            }
                        }
                        // Reached only when not playing. With notifications disabled, the player
                        // is stopped and the method returns without rebuilding.
                        !DigiOnlineApp.areNotificationsEnabled(this, NOTIFICATION_CHANNEL_ID) -> {

                            DigiOnlineApp.getPlayerController()?.stop()

                            return START_STICKY
                        }
                        // An incomplete item, or one with media info, is prepared again when back
                        // play is enabled. Otherwise it just resumes.
                        DigiOnlineApp.getPlayerController()?.getItem()?.isIncomplete() == true ||
                                DigiOnlineApp.getPlayerController()?.getMediaInfo() != null -> {

                            if (AppSettings.isBackPlayEnabled) {

                                DigiOnlineApp.getPlayerController()?.prepare()

                            } else {

                                DigiOnlineApp.getPlayerController()?.setShouldPlay(true)
                            }

                        }
                        else -> {

                            DigiOnlineApp.getPlayerController()?.setShouldPlay(true)
                        }
                    }

                    // Redraws the notification to reflect the toggled state.
                    buildNotification()
                }
            }

            return START_STICKY

        } catch (e: Exception) {

            LogConfig.logger.log(e, CrashReporter)
        }

        return START_STICKY
    }

    /**
     * While active, saves the serialized event, position and quality name for the restart path of
     * onStartCommand. Otherwise it overwrites those entries with null. The player is stopped in
     * both cases, after its position has been read.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)

        if (DigiOnlineApp.getPlayerController()?.isActive() == true) {

            // If serialization fails, the result is null and none of the three entries is written.
            val streamBytes = try {

                DigiOnlineApp.getPlayerController()?.getItem()?.let { event ->

                    ByteArrayOutputStream().use {

                        val outputStream = ObjectOutputStream(it)
                        outputStream.writeObject(event)
                        outputStream.flush()
                        it.toByteArray()
                    }
                }
            } catch (e: java.lang.Exception) { null }

            streamBytes?.let { bytes ->

                AppSettings.putBlob(Constants.getLastEventKey(), bytes)

                // An incomplete item that should play stores position 0. Any other item stores
                // getPosition, or null if there is none.
                if (DigiOnlineApp.getPlayerController()?.getItem()?.isIncomplete() == true &&
                        DigiOnlineApp.getPlayerController()?.getShouldPlay() == true) {

                    AppSettings.putString(Constants.getLastEventPositionKey(), "0")

                } else {

                    AppSettings.putString(Constants.getLastEventPositionKey(),
                        DigiOnlineApp.getPlayerController()?.getPosition()?.toString())
                }

                // The quality is stored as its name in UTF-8 bytes and rebuilt by name on restore.
                AppSettings.putBlob(
                    Constants.getLastEventQualityKey(),
                    DigiOnlineApp.getPlayerController()?.getQuality()?.name?.toByteArray(Charsets.UTF_8)
                )
            }

        } else {

            AppSettings.putString(Constants.getLastEventKey(), null)
            AppSettings.putString(Constants.getLastEventQualityKey(), null)
            AppSettings.putString(Constants.getLastEventPositionKey(), null)
            AppSettings.putBlob(Constants.getLastEventKey(), null)
        }

        DigiOnlineApp.getPlayerController()?.stop()
    }

    companion object {

        /**
         * Intent extra key whose value selects one of the command strings below.
         */
        const val MEDIA_SERVICE_COMMAND = "hu.pelviza.online.v4.service.MediaPlayerService.COMMAND"

        const val COMMAND_CONTINUE_PLAYER = "COMMAND_CONTINUE_PLAYER"

        const val COMMAND_EMPTY = "COMMAND_EMPTY"

        const val COMMAND_CLEAR_NOTIFICATION = "COMMAND_CLEAR_NOTIFICATION"

        const val COMMAND_EXIT_PLAYER = "COMMAND_EXIT_PLAYER"

        const val COMMAND_STOP_PLAYER = "COMMAND_STOP_PLAYER"

        const val COMMAND_TOGGLE_PLAYER = "COMMAND_TOGGLE_PLAYER"

        /**
         * Shared by the channel created in onStartCommand, the notification builder and show.
         */
        private const val NOTIFICATION_CHANNEL_ID = "DIGIOnlinePlayer"

        /**
         * Separate from the placeholder foreground id 1, so show and cancelNotification act only
         * on the player notification.
         */
        private const val NOTIFICATION_ID = 1001

        /**
         * Posts the player notification, creating its channel first if it does not exist yet.
         */
        fun show(context: Context, notification: Notification) {

            // Returns without posting if the system provides no NotificationManager.
            val notificationManager = (context.getSystemService(Context.NOTIFICATION_SERVICE)
                    as? NotificationManager) ?: return

            // Notification channels exist only on Android 8 and later. This creates one with HIGH
            // importance only if onStartCommand has not already created it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {

                val importance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.ss_player_name),
                    importance
                )
                channel.enableVibration(false)
                channel.enableLights(false)
                channel.setSound(null, null)
                notificationManager.createNotificationChannel(channel)
            }

            notificationManager.notify(NOTIFICATION_ID, notification)
        }
    }
}
