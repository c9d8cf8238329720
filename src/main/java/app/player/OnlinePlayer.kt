/*
 * Plays a channel or programme stream through one reused Android MediaPlayer. prepare resolves a
 * stream URL for the current item and quality with StreamUrlLoader, then sets the data source and
 * calls prepareAsync; onPrepared requests audio focus, starts playback and notifies listeners.
 * State goes from Stopped through PrepareStarted and Prepared to Playing, and isActive (any state
 * but Stopped) decides whether a resolved URL is played. setItem must come before prepare, and
 * setItem and setQuality stop an active player first. A main-looper handler runs loadSource every
 * five minutes to re-resolve the URL and restart playback only when it has changed.
 */
package app.player

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.view.SurfaceHolder
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import app.analytics.CrashReporter
import app.analytics.StreamUrlLoader
import app.cast.session.EpgEvent
import app.cast.session.LoginCredentials
import app.cast.session.StreamState
import app.channels.VideoQuality
import app.database.AppSettings
import app.dialog.LogConfig
import app.main2.TvApplication as DigiOnlineApp
import hu.pelviza.helper.utils.TimeUtils as Clock
import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.LoadError
import hu.pelviza.helper.data.LoadListener
import hu.pelviza.online.v4.receiver.MediaPlayerReceiver

class OnlinePlayer(private val context: Context) : MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer2 {
    /**
     * One instance serves every stream: each new URL goes through stop, reset, setDataSource and
     * prepareAsync on this same player.
     */
    private val mediaPlayer = MediaPlayer()
    /**
     * Activated in init with a media-button receiver and released only in release.
     */
    private val mediaSession = MediaSessionCompat(context, "DIGIOnlinePlayer")
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    /**
     * Stopped is the only inactive value; isActive treats every other state as active.
     */
    private var state = PlayerState.Stopped
    private var item: EpgEvent? = null
    private var quality: VideoQuality? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var listeners = ArrayList<PlayerListener>()
    /**
     * Last resolved stream URL. loadSource compares new URLs to it case-insensitively, and an
     * empty value means no URL is known yet, so the next good load restarts playback.
     */
    private var url = ""
    /**
     * Only setShouldPlay writes this; false pauses the MediaPlayer, true does nothing more here.
     */
    private var shouldPlay = true
    /**
     * -1 means no start is recorded; onPrepared sets it, stop sends it with the stream stats and
     * then resets it to -1.
     */
    private var startTime = -1L
    private var aspectRatio = 0f
    /**
     * True only after a focus loss stopped an active player; it lets a later focus gain re-prepare
     * and keeps stop from abandoning the focus request. prepare clears it.
     */
    private var pausedByFocus = false
    /**
     * Kept so abandonAudioFocus can release the same request that onPrepared registered.
     */
    private var activeFocusRequest: AudioFocusRequestCompat? = null
    private var firstPrepare = true
    /**
     * Bound to the main looper, so loadSource and its reposts run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted in init. loadSource posts it again on every run, so a single chain runs per instance.
     */
    private val retryRunnable = Runnable { loadSource() }

    // Stops playback on focus loss and restarts it when focus comes back
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener {
        runCatching {
            when (it) {
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS -> {
                    // Read before stop() sets state to Stopped. Because the flag is true when stop
                    // runs, stop keeps the focus request registered, so this listener can still
                    // receive the gain.
                    pausedByFocus = isActive()
                    stop()
                }
                AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE -> {
                    // Resumes only if the loss stopped the player and nothing has restarted it
                    // since.
                    if (pausedByFocus && !isActive()) {
                        prepare()
                        pausedByFocus = false
                    }
                }
            }
        }
    }
    private var statsEnabled = false

    init {
        mediaSession.isActive = true
        // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // added there; older versions use FLAG_UPDATE_CURRENT alone.
        mediaSession.setMediaButtonReceiver(PendingIntent.getBroadcast(context, 0, Intent(context, MediaPlayerReceiver::class.java), if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT))
        // The first URL check runs after retryDelayMs, 300000 ms.
        handler.postDelayed(retryRunnable, retryDelayMs)
    }

    override fun addListener(listener: PlayerListener) {
        // A listener already in the list is not added twice, so it gets one callback per event.
        if (!listeners.contains(listener))
            listeners.add(listener)
    }

    /**
     * Locks on this instance only for the call itself; the loader callbacks run later, outside the
     * lock.
     */
    @Synchronized
    override fun prepare() {
        // An explicit prepare overrides any pending focus-based resume.
        pausedByFocus = false
        state = PlayerState.PrepareStarted
        listeners.forEach {
            runCatching { it.onPreparing() }
        }
        val event = getItem()
        if (event != null) {
            // A quality is chosen only when none is set: the saved quality for the channel (id -1
            // if missing), else the default play quality. If the channel lacks it, a mobile-data
            // connection picks getQualityType, otherwise getQuality.
            if (getQuality() == null) {
                var q: VideoQuality? = AppSettings.getQuality(getItem()?.channel?.getId() ?: -1) ?: AppSettings.defaultPlayQuality
                if (getItem()?.channel?.hasQuality(q) != true) {
                    q = (if (DigiOnlineApp.getApplicationInstance()?.isMobileDataConnected() == true) getItem()?.channel?.getQualityType() else getItem()?.channel?.getQuality())
                }
                // state is set to Stopped so that setQuality sees an inactive player and neither
                // stops it nor calls prepare again; PrepareStarted is restored right after.
                state = PlayerState.Stopped
                setQuality(q)
                state = PlayerState.PrepareStarted
            }

            // This load reports playWhenReady false and onLoadingChanged(false), while the
            // periodic reload in loadSource uses true.
            StreamUrlLoader(event, getQuality(), object : LoadListener<StreamState>() {
                override fun onLoadStarted() {
                    listeners.forEach {
                        runCatching { it.onLoadingChanged(false) }
                    }
                }

                override fun onLoadFinished(loader: DataLoader<StreamState>) {
                    super.onLoadFinished(loader)
                    val streamData = loader.currentData

                    // No data at all: the player goes back to Stopped and listeners get a data
                    // error with code -1.
                    if (streamData == null) {
                        state = PlayerState.Stopped
                        getListeners().forEach {
                            runCatching { it.onDataError(LoadError(Exception(), loader.errorMessage ?: "", -1), false) }
                        }
                    } else if (streamData.hasError()) {
                        getListeners().forEach {
                            runCatching { it.onLoadError(streamData.errorCode, streamData.streamError ?: "") }
                        }
                    } else {
                        try {
                            url = streamData.currentUrl
                            aspectRatio = streamData.aspectRatio
                            // Listeners are attached when the player is not playing, and also when
                            // the isPlaying query throws.
                            try {
                                if (!mediaPlayer.isPlaying) {
                                    setPlayerListeners()
                                }
                            } catch (ex: Exception) {
                                setPlayerListeners()
                            }
                            // If stop() ran while the URL was loading, the URL is stored but not
                            // played.
                            if (isActive()) {
                                getListeners().forEach {
                                    runCatching { it.onUrlChanged(streamData.currentUrl, false) }
                                }
                                // setDataSource needs the player back in its idle state, so stop
                                // and reset come first; each is wrapped because stop throws in
                                // some states.
                                runCatching { mediaPlayer.stop() }
                                runCatching { mediaPlayer.reset() }
                                mediaPlayer.setDataSource(context, Uri.parse(url))
                                mediaPlayer.prepareAsync()
                            }
                        } catch (ex: Exception) {
                            LogConfig.logger.log(ex, CrashReporter)
                            state = PlayerState.Stopped
                            getListeners().forEach {
                                // An IllegalStateException is reported as 9001 and any other
                                // exception as 9002.
                                runCatching { it.onLoadError(if (ex is IllegalStateException) 9001 else 9002, ex.message ?: "") }
                            }
                        }
                    }
                }
            }).load()
        }

        // Without an item no load starts; only a log entry is written.
        if (event == null)
            LogConfig.logger.log(Exception("Call setEvent(event) method before prepare!"), null)
    }

    /**
     * The holder is kept so onPrepared can apply it again after each prepare; MediaPlayer errors
     * here are ignored.
     */
    override fun setDisplay(surfaceHolder: SurfaceHolder?) {
        this.surfaceHolder = surfaceHolder
        try {
            mediaPlayer.setDisplay(surfaceHolder)
        } catch (ex: Exception) {

        }
    }

    override fun clearDisplay(holder: SurfaceHolder?) {
        // Clears the display only when the given holder is the current one, so releasing an old
        // surface does not detach a newer one.
        if (surfaceHolder == holder) {
            surfaceHolder = null
            try {
                mediaPlayer.setDisplay(null)
            } catch (ex: Exception) {

            }
        }
    }

    override fun isActive() = state != PlayerState.Stopped

    override fun getItem() = item

    override fun setItem(value: EpgEvent?) {
        var event = value
        // An airing event on a free channel is replaced by an event made from the channel alone.
        if (event?.isAiring() == true && !event.channel.isPaid())
            event = EpgEvent(event.channel)

        // Setting the same item again neither stops playback nor notifies listeners.
        if (item == event)
            return

        if (isActive())
            stop()

        item = event
        // With a null item setQuality returns early, so the old quality stays.
        setQuality(VideoQuality.getDefaultQuality(event))

        listeners.forEach {
            runCatching { it.onItemChanged(item) }
        }
    }

    override fun getQuality() = quality

    override fun setQuality(quality: VideoQuality?) {
        // A null request always goes on, so it is replaced by the item's default quality below.
        if (this.quality == quality && quality != null)
            return

        if (getItem() == null)
            return

        val wasActive = isActive()

        if (isActive())
            stop()

        // A quality the channel does not offer falls back to the item's default.
        this.quality = if (getItem()?.channel?.hasQuality(quality) == true) quality else VideoQuality.getDefaultQuality(getItem())

        listeners.forEach {
            runCatching { it.onQualityChanged(this.quality) }
        }

        // Re-prepares only if the player was active before the change.
        if (wasActive)
            prepare()
    }

    override fun stop() {
        state = PlayerState.Stopped
        if (!pausedByFocus)
            abandonAudioFocus()

        runCatching { mediaPlayer.stop() }
        runCatching { mediaPlayer.reset() }

        val event = getItem()
        val q = getQuality()

        // Stats are sent only when enabled and both item and quality are set; startTime may still
        // be -1 if playback never started.
        if (event != null && q != null && isStatsEnabled()) {
            CrashReporter.sendStreamStats(event.channel, q, startTime, event.startSec, event.endSec)
        }

        startTime = -1

        getListeners().forEach {
            runCatching { it.onStopped() }
        }
    }

    fun release() {
        // Ends the periodic reload chain; after MediaPlayer.release this player cannot be used
        // again.
        handler.removeCallbacks(retryRunnable)
        abandonAudioFocus()
        runCatching { mediaSession.release() }
        try {
            mediaPlayer.release()
        } catch (ex: Exception) {

        }
    }

    private fun abandonAudioFocus() {
        // No-op when no focus request is held.
        val request = activeFocusRequest ?: return
        audioManager?.let { AudioManagerCompat.abandonAudioFocusRequest(it, request) }
        activeFocusRequest = null
    }

    override fun seekTo(position: Long) {
        try {
            // The position is cut down to Int milliseconds for MediaPlayer.
            mediaPlayer.seekTo(position.toInt())
        } catch (ex: Exception) {
            LogConfig.logger.log(ex, CrashReporter)
        }
    }

    fun getDuration(): Long {
        return try {
            // Returns 0 while not playing and when the query throws.
            if (mediaPlayer.isPlaying) {
                mediaPlayer.duration.toLong()
            } else {
                0
            }
        } catch (ex: Exception) {
            LogConfig.logger.log(ex, CrashReporter)
            0
        }
    }

    override fun getPosition(): Long {
        return try {
            (if (mediaPlayer.isPlaying) {
                mediaPlayer.currentPosition
            } else {
                0
            }).toLong()
        } catch (ex: Exception) {
            LogConfig.logger.log(ex, CrashReporter)
            0
        }
    }

    override fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
    }

    private fun setPlayerListeners() {
        mediaPlayer.setOnCompletionListener(this)
        mediaPlayer.setOnBufferingUpdateListener(this)
        mediaPlayer.setOnErrorListener(this)
        mediaPlayer.setOnInfoListener(this)
        mediaPlayer.setOnPreparedListener(this)
        mediaPlayer.setOnVideoSizeChangedListener(this)
        // Keeps the screen on during playback through the attached surface.
        mediaPlayer.setScreenOnWhilePlaying(true)
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {

    }

    override fun onCompletion(mp: MediaPlayer) {
        stop()
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Sets Stopped without calling stop(), so no reset, stats or onStopped follow. Returning
        // true marks the error handled, so MediaPlayer does not also call onCompletion.
        state = PlayerState.Stopped

        listeners.forEach {
            runCatching { it.onPlayerError(Exception("$what ; $extra")) }
        }
        return true
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Returning false leaves every info event unhandled.
        return false
    }

    override fun onPrepared(mp: MediaPlayer) {
        state = PlayerState.Prepared

        // A callback from any other MediaPlayer object is stopped and released instead of played.
        if (mp == mediaPlayer) {
            if (firstPrepare)
                startTime = Clock.currentTimeMillis()
            firstPrepare = true
            if (isActive()) {
                audioManager?.let {
                    // Focus is requested each time playback starts and the request is stored so
                    // stop and release can abandon it.
                    val focusRequest = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                    focusRequest.setOnAudioFocusChangeListener(audioFocusListener)
                    val request = focusRequest.build()
                    activeFocusRequest = request
                    AudioManagerCompat.requestAudioFocus(it, request)
                }
                runCatching { mediaPlayer.start() }

                state = PlayerState.Playing
                getListeners().forEach {
                    runCatching { it.onStarted() }
                }
            }

            // The stored surface is applied again after every prepare.
            mediaPlayer.setDisplay(surfaceHolder)
        } else {
            runCatching { mp.stop() }
            runCatching { mp.release() }
        }
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {

    }

    override fun getShouldPlay() = shouldPlay

    override fun setShouldPlay(value: Boolean) {
        shouldPlay = value

        // Passing true does not resume playback.
        if (!value) {
            try {
                mediaPlayer.pause()
            } catch (ex: Exception) {

            }
        }
    }

    override fun switchFrom(other: MediaPlayer2) {
        // Each of these may stop this player or prepare it again.
        setItem(other.getItem())
        setQuality(other.getQuality())

        // A new list is made so this player does not share the other player's list object.
        listeners = ArrayList()
        getListeners().addAll(other.getListeners())
    }

    override fun getListeners() = listeners

    override fun getMediaInfo(): LoginCredentials {
        // Falls back to credentials built from the item id, or 0, with empty strings.
        return getItem()?.getProgram() ?: LoginCredentials(getItem()?.id ?: 0, "", "")
    }

    // Re-resolves the stream URL of the active item and restarts playback when it changed;
    // reschedules itself on every outcome.
    private fun loadSource() {
        val item = getItem()
        if (item == null || !isActive()) {
            handler.postDelayed(retryRunnable, retryDelayMs)
        } else {
            // When the quality is hd, it is chosen again as in prepare, but with channel id 0 as
            // the fallback; setQuality then stops and re-prepares the active player if the choice
            // changes.
            if (getQuality() == VideoQuality.hd) {
                var q: VideoQuality? = AppSettings.getQuality(item.channel?.getId() ?: 0) ?: AppSettings.defaultPlayQuality
                if (item.channel?.hasQuality(q) != true)
                    q = if (DigiOnlineApp.getApplicationInstance()?.isMobileDataConnected() == true) item.channel?.getQualityType() else item.channel?.getQuality()
                setQuality(q)
            }

            StreamUrlLoader(item, getQuality(), object : LoadListener<StreamState>() {
                override fun onLoadStarted() {
                    listeners.forEach { runCatching { it.onLoadingChanged(true) } }
                }

                override fun onLoadFinished(loader: DataLoader<StreamState>) {
                    super.onLoadFinished(loader)
                    // Reposted before the result is checked, so error results keep the periodic
                    // chain going.
                    handler.postDelayed(retryRunnable, retryDelayMs)
                    val streamData = loader.currentData

                    if (streamData == null) {
                        getListeners().forEach {
                            runCatching { it.onDataError(LoadError(Exception(), loader.errorMessage ?: "", -1), true) }
                        }
                    } else if (streamData.hasError()) {
                        getListeners().forEach {
                            runCatching { it.onLoadError(streamData.errorCode, streamData.streamError ?: "") }
                        }
                        // Clearing the URL makes the next successful load count as a change and
                        // restart playback.
                        url = ""
                    } else {
                        try {
                            // For example, a URL that differs only in letter case is treated as
                            // the same, and playback goes on untouched.
                            if (url.isNotEmpty() && streamData.currentUrl.compareTo(url, true) == 0)
                                return

                            url = streamData.currentUrl

                            // stop notifies onStopped, may send stats and sets Stopped; onPrepared
                            // later moves the state to Prepared and Playing.
                            stop()
                            try {
                                if (!mediaPlayer.isPlaying) {
                                    setPlayerListeners()
                                }
                            } catch (ex: Exception) {
                                LogConfig.logger.log(ex, CrashReporter)
                                setPlayerListeners()
                            }
                            getListeners().forEach {
                                runCatching { it.onUrlChanged(streamData.currentUrl, true) }
                            }
                            mediaPlayer.setDataSource(context, Uri.parse(url))
                            mediaPlayer.prepareAsync()
                        } catch (ex: Exception) {
                            LogConfig.logger.log(ex, CrashReporter)
                            getListeners().forEach {
                                runCatching { it.onLoadError(if (ex is IllegalStateException) 9001 else 9002, ex.message ?: "") }
                            }
                        }
                    }
                }
            }).load()
        }
    }

    /**
     * Changes the state directly, without stopping the player or notifying listeners.
     */
    fun setState(state: PlayerState) {
        this.state = state
    }

    fun setStatsEnabled(enabled: Boolean) {
        statsEnabled = enabled
    }

    fun isStatsEnabled() = statsEnabled
    fun getState() = state
    /**
     * Uses the given list object itself, so later changes the caller makes to that list reach this
     * player.
     */
    fun setListeners(listeners: ArrayList<PlayerListener>) {
        this.listeners = listeners
    }

    companion object {
        /**
         * 5 * 60 * 1000 = 300000 ms between URL checks, and between idle checks when no item is
         * active.
         */
        private var retryDelayMs = 5 * 60 * 1000L
    }
}
