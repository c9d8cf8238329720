/*
 * Plays HLS live streams through an ExoPlayer and reports every step to a list of PlayerListener
 * objects. Callers set an item, optionally a quality, then call prepare; prepare fills in a
 * missing quality, asks StreamUrlLoader for the stream URL and, once it arrives, builds an
 * HlsMediaSource for the player. The player starts only when ExoPlayer reports STATE_READY, which
 * moves state to Playing and requests audio focus. A Runnable on the main-thread Handler
 * re-fetches the URL every retryDelayMs and swaps the source when the URL changes. stop, loss of
 * audio focus, end of stream and load errors all return state to Stopped, which is what isActive
 * checks.
 */
package app.player

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

import com.google.android.exoplayer2.video.VideoSize

import app.analytics.CrashReporter
import app.analytics.StreamUrlLoader
import app.channels.VideoQuality
import app.database.AppSettings
import app.dialog.LogConfig
import app.main2.TvApplication
import app.cast.session.EpgEvent
import app.cast.session.LoginCredentials
import app.cast.session.StreamState

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import android.view.SurfaceHolder

import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource

import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.LoadError
import hu.pelviza.helper.data.LoadListener
import hu.pelviza.online.v4.receiver.MediaPlayerReceiver

import java.io.IOException

import app.player.MediaPlayer2 as PlayerInterface

import hu.pelviza.helper.utils.TimeUtils as Clock

/**
 * HLS stream lejátszó.
 */
class HlsPlayer(private val context: Context) : PlayerInterface, Player.Listener, MediaSourceEventListener {

    /**
     * Starts as Stopped; the other values only mark how far a start has got, because isActive just
     * compares against Stopped.
     */
    private var state = PlayerState.Stopped
    /**
     * Stays null until setQuality or prepare fills it; prepare treats null as "choose one for the
     * channel".
     */
    private var quality: VideoQuality? = null
    private var item: EpgEvent? = null
    private var mediaInfo: LoginCredentials? = null

    private var statsEnabled = false

    /**
     * Set only by a focus loss that stopped active playback, so that the next focus gain can
     * restart it.
     */
    private var resumeAfterFocus = false
    /**
     * Safe cast, so a missing service leaves this null and the focus calls are skipped.
     */
    private val audioManager: AudioManager? = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange -> onAudioFocusChanged(focusChange) }


    private var aspectRatio = 0f
    /**
     * The source currently given to the player; it is replaced, and the old one's event listener
     * removed, whenever a new URL is built.
     */
    private var mediaSource: HlsMediaSource? = null
    private val player: ExoPlayer = ExoPlayer.Builder(context).build()

    /**
     * Last URL handed to the player; the periodic reload compares against it, and an empty value
     * forces the next reload to rebuild the source.
     */
    private var streamUrl = ""

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as one instance so the postDelayed calls and removeCallbacks in releasePlayer refer to
     * the same Runnable.
     */
    private val loadRunnable = Runnable { loadStream() }

    private val mediaSession = MediaSessionCompat(context, "ExampleTvPlayer")

    /**
     * -1 means playback never reached STATE_READY since the last stop; stop sends it to the stream
     * statistics as it is.
     */
    private var playStartTime: Long = -1

    /**
     * The error last passed to onPlayerErrorChanged; onPlayerError compares against it by identity
     * so one error is not reported twice.
     */
    private var handledError: PlaybackException? = null

    /**
     * Every notification loops over this list with runCatching, so a listener that throws does not
     * keep the later ones from being called.
     */
    private var listeners: ArrayList<PlayerListener> = arrayListOf()

    /**
     * Runs at construction: it subscribes to player events, activates the media session, registers
     * the media-button receiver and schedules the first periodic reload.
     */
    init {
        player.addListener(this)
        mediaSession.isActive = true
        // On Android 12 (S) and later a PendingIntent must state its mutability, so FLAG_MUTABLE
        // is added there; older versions accept FLAG_UPDATE_CURRENT alone.
        mediaSession.setMediaButtonReceiver(
            PendingIntent.getBroadcast(
                context, 0,
                Intent(context, MediaPlayerReceiver::class.java),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                else
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        // The first reload runs only after a full delay; the initial URL comes from prepare, not
        // from this loop.
        handler.postDelayed(loadRunnable, retryDelayMs)
    }

    companion object {
        /**
         * Shared by all instances; 300,000 ms is five minutes between stream URL reloads.
         */
        private var retryDelayMs = 300_000L
    }

    // ---------------------------------------------------------------------------
    // PlayerInterface implementáció
    // ---------------------------------------------------------------------------

    override fun setItem(event: EpgEvent?) {
        // futó műsor ingyenes csatornán: az eseményt a csatornából állítjuk elő
        val filtered = if (event != null && event.isAiring() && !event.channel.isPaid()) {
            // Only the channel is passed on, so the event's other data is not kept.
            EpgEvent(event.channel)
        } else {
            event
        }
        // An equal item is a no-op: there is no stop, no quality change and no onItemChanged.
        if (item == filtered) return
        // The stop happens before item is replaced, so the stats sent by stop() belong to the
        // previous event.
        if (isActive()) stop()
        item = filtered
        // item is assigned first because setQuality refuses to run while getItem() is null.
        setQuality(VideoQuality.getDefaultQuality(filtered))
        LogConfig.log("set quality : ${getQuality()} for channel : ${filtered?.channel}", Log.VERBOSE)
        // Listeners see onQualityChanged from setQuality before onItemChanged, unless setQuality
        // returned early because the quality was unchanged.
        listeners.forEach { runCatching { it.onItemChanged(item) } }
    }

    override fun setQuality(q: VideoQuality?) {
        // Only a repeated non-null quality is skipped; setQuality(null) always goes on, so it
        // clears the choice and lets prepare pick one again.
        if (quality == q && q != null) return
        if (getItem() == null) {
            LogConfig.logException(Exception("set event first!!!"), null)
            return
        }
        // Captured before stop(), since stop() sets Stopped and isActive() would then be false.
        val wasPlaying = isActive()
        if (isActive()) stop()
        quality = q
        listeners.forEach { runCatching { it.onQualityChanged(quality) } }
        // prepare fetches a new URL for the new quality; if q was null, prepare chooses the
        // quality itself first.
        if (wasPlaying) prepare()
    }

    override fun getQuality(): VideoQuality? = quality

    override fun getItem(): EpgEvent? = item

    override fun prepare() {
        // előkészítés alatt még ne induljon a lejátszás
        player.playWhenReady = false
        // Any state but Stopped makes isActive() true, which the load callback and loadStream
        // rely on.
        state = PlayerState.PrepareStarted
        listeners.forEach { runCatching { it.onPreparing() } }

        val event = getItem()
        if (event == null) {
            LogConfig.logException(Exception("Call setEvent(event) method before prepare!"), null)
            return
        }

        if (getQuality() == null) {
            // Fallback chain: the quality stored for this channel id (-1 when there is no
            // channel), then the app default, then, if the channel lacks that quality, the
            // channel's own value, chosen by whether mobile data is connected. Example: saved
            // quality null and default HD on a channel without HD over mobile data gives
            // getQualityType().
            quality = AppSettings.getQuality(getItem()?.channel?.getId() ?: -1)
            if (getQuality() == null) quality = AppSettings.defaultPlayQuality
            if (getItem()?.channel?.hasQuality(getQuality()) != true) {
                val isMobile = TvApplication.getApplicationInstance()?.isMobileDataConnected() == true
                quality = if (isMobile) getItem()?.channel?.getQualityType() else getItem()?.channel?.getQuality()
            }
            // Assigned directly rather than through setQuality, so the player is not stopped again
            // and listeners get a single onQualityChanged.
            listeners.forEach { runCatching { it.onQualityChanged(quality) } }
        }

        val loader = StreamUrlLoader(event, getQuality(), object : LoadListener<StreamState>() {
            override fun onLoadStarted() {
                // prepare passes false here and to onUrlChanged, while the periodic reload in
                // loadStream passes true in both places.
                listeners.forEach { runCatching { it.onLoadingChanged(false) } }
            }

            override fun onLoadFinished(dLoader: DataLoader<StreamState>) {
                val data = dLoader.currentData
                if (data == null) {
                    // A missing result is reported with code -1 and no reload is scheduled from
                    // here; the periodic loop keeps running from its own postDelayed.
                    listeners.forEach { runCatching { it.onLoadError(-1, "Nem sikerült betölteni az adatfolyamot.") } }
                    return
                }
                listeners.forEach { runCatching { it.onUrlChanged(data.currentUrl, false) } }

                // onUrlChanged has already fired by this point, so listeners get the URL even when
                // the result carries an error.
                if (data.hasError()) {
                    listeners.forEach {
                        runCatching { it.onLoadError(data.errorCode, data.streamError ?: "") }
                    }
                    return
                }

                try {
                    streamUrl = data.currentUrl
                    aspectRatio = data.aspectRatio

                    // If stop() ran while the URL was loading, the URL is still stored but no
                    // source is built.
                    if (isActive()) {
                        val mdf = DefaultDataSource.Factory(context)
                        val mediaItem = MediaItem.fromUri(data.currentUrl)
                        // Removing this object from the old source keeps that source's load errors
                        // from reaching onLoadError, which would stop the new playback.
                        mediaSource?.removeEventListener(this@HlsPlayer)
                        mediaSource = HlsMediaSource.Factory(mdf).createMediaSource(mediaItem)
                        mediaSource?.addEventListener(Handler(Looper.getMainLooper()), this@HlsPlayer)
                        // The true argument makes ExoPlayer reset the position, so each new URL
                        // starts from the default position.
                        mediaSource?.let { player.setMediaSource(it, true) }
                        // playWhenReady is still false from the top of prepare; playback only
                        // starts once onPlayerStateChanged sees STATE_READY.
                        player.prepare()
                    }
                } catch (e: Exception) {
                    LogConfig.logException(e, CrashReporter)
                    listeners.forEach {
                        runCatching {
                            // An IllegalStateException is reported as 9001 and any other exception
                            // as 9002, with the exception message as text.
                            it.onLoadError(if (e is IllegalStateException) 9001 else 9002, e.message ?: "")
                        }
                    }
                }
            }
        })
        loader.load()
    }

    override fun stop() {
        // Cleared so that an explicit stop is not undone by a later focus gain; the focus-loss
        // path sets it again after calling stop.
        resumeAfterFocus = false
        // Failures of player.stop are ignored, so the state change and notifications below always
        // run.
        runCatching { player.stop() }
        // Set before stats and listeners run, so onStopped observers already see isActive()
        // false.
        setState(PlayerState.Stopped)

        // Stats are sent only when an item, a quality and the stats flag are all present.
        getItem()?.let { event ->
            getQuality()?.let { q ->
                if (isStatsEnabled()) {
                    CrashReporter.sendStreamStats(
                        event.channel, q,
                        playStartTime,
                        event.startSec, event.endSec
                    )
                }
            }
        }
        // Reset so the next session's stats do not reuse this start time.
        playStartTime = -1

        listeners.forEach { runCatching { it.onStopped() } }
    }

    override fun setDisplay(surface: SurfaceHolder?) {
        player.setVideoSurfaceHolder(surface)
    }

    override fun clearDisplay(surface: SurfaceHolder?) {
        player.clearVideoSurfaceHolder(surface)
    }

    override fun setShouldPlay(playWhenReady: Boolean) {
        player.playWhenReady = playWhenReady
    }

    override fun seekTo(timeMs: Long) {
        player.seekTo(timeMs)
    }

    // ---------------------------------------------------------------------------
    // Property getterek
    // ---------------------------------------------------------------------------

    fun getState(): PlayerState = state

    /**
     * Reads the ExoPlayer flag directly, so it can differ from state, e.g. false during
     * PrepareStarted.
     */
    override fun getShouldPlay(): Boolean = player.playWhenReady

    override fun getMediaInfo(): LoginCredentials? = mediaInfo

    /**
     * PrepareStarted, Prepared and Playing all count as active.
     */
    override fun isActive(): Boolean = getState() != PlayerState.Stopped

    fun isStatsEnabled(): Boolean = statsEnabled

    /**
     * Stops the reload loop, gives up audio focus and frees the session and player. It does not
     * call stop(), so neither stats nor onStopped are sent, and a released ExoPlayer cannot be
     * used again.
     */
    fun releasePlayer() {
        handler.removeCallbacks(loadRunnable)
        audioManager?.abandonAudioFocus(focusListener)
        mediaSession.release()
        player.release()
    }

    fun getDuration(): Long = player.duration

    override fun getPosition(): Long = player.currentPosition

    fun getPlayer(): ExoPlayer = player

    // ---------------------------------------------------------------------------
    // Audio focus
    // ---------------------------------------------------------------------------

    private fun onAudioFocusChanged(focusChange: Int) {
        // Errors thrown from stop or prepare while handling focus changes are discarded.
        runCatching {
            when (focusChange) {
                // A transient loss is treated like a permanent one: playback is fully stopped, so
                // resuming needs a new prepare and URL load. Other values such as ducking losses
                // fall into the empty else branch.
                AudioManager.AUDIOFOCUS_LOSS,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    // Mentjük ha volt aktív lejátszás
                    val wasActive = isActive()
                    // wasActive is read before this call, because stop() makes isActive() false
                    // and clears resumeAfterFocus.
                    stop()
                    resumeAfterFocus = wasActive
                }
                AudioManager.AUDIOFOCUS_GAIN,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE -> {
                    // Only restarts when nothing has started playback in the meantime; the flag is
                    // then cleared so later focus gains do nothing.
                    if (resumeAfterFocus && !isActive()) {
                        prepare()
                        resumeAfterFocus = false
                    }
                }
                else -> {}
            }
        }
    }

    // ---------------------------------------------------------------------------
    // Stream betöltés
    // ---------------------------------------------------------------------------

    // Időnként újrakéri a stream URL-t; ha megváltozott, újraindítja a forrást
    private fun loadStream() {
        // When there is no item or the player is stopped, the check is just rescheduled, so the
        // loop keeps running for the player's whole life.
        if (getItem() != null && isActive()) {
            if (getQuality() == null) {
                // Unlike prepare, these go through setQuality; because the player is active here,
                // each call that is not skipped stops it and runs prepare again.
                setQuality(AppSettings.getQuality(getItem()?.channel?.getId() ?: -1))
                if (getQuality() == null) setQuality(AppSettings.defaultPlayQuality)
                if (getItem()?.channel?.hasQuality(getQuality()) != true) {
                    val isMobile = TvApplication.getApplicationInstance()?.isMobileDataConnected() == true
                    setQuality(if (isMobile) getItem()?.channel?.getQualityType() else getItem()?.channel?.getQuality())
                }
            }

            // Non-null here because of the check above, and setQuality never changes item.
            val event = item!!
            val loader = StreamUrlLoader(event, getQuality(), object : LoadListener<StreamState>() {
                override fun onLoadStarted() {
                    listeners.forEach { runCatching { it.onLoadingChanged(true) } }
                }
                override fun onLoadFinished(dLoader: DataLoader<StreamState>) {
                    // Rescheduled first, before any of the early returns below, so every finished
                    // load leads to another one after retryDelayMs.
                    handler.postDelayed(loadRunnable, retryDelayMs)
                    val data = dLoader.currentData

                    if (data == null) {
                        listeners.forEach {
                            runCatching {
                                // A missing result is reported through onDataError, not
                                // onLoadError as in prepare.
                                it.onDataError(LoadError(Exception("Nem sikerült betölteni az adatfolyamot."), "Nem sikerült betölteni az adatfolyamot.", -1), true)
                            }
                        }
                        return
                    }

                    listeners.forEach { runCatching { it.onUrlChanged(data.currentUrl, true) } }

                    if (data.hasError()) {
                        listeners.forEach {
                            runCatching { it.onLoadError(data.errorCode, data.streamError ?: "") }
                        }
                        // Clearing the stored URL makes the next successful reload rebuild the
                        // source even if it returns the same URL.
                        streamUrl = ""
                        return
                    }

                    try {
                        // Compared ignoring case, so a URL that differs only in letter case does
                        // not rebuild the source; the player is rebuilt only when the URL changed
                        // or none is stored.
                        if (streamUrl.isEmpty() || data.currentUrl.compareTo(streamUrl, true) != 0) {
                            streamUrl = data.currentUrl
                            val mdf = DefaultDataSource.Factory(context)
                            val mediaItem = MediaItem.fromUri(streamUrl)
                            mediaSource?.removeEventListener(this@HlsPlayer)
                            mediaSource = HlsMediaSource.Factory(mdf).createMediaSource(mediaItem)
                            mediaSource?.addEventListener(Handler(Looper.getMainLooper()), this@HlsPlayer)
                            mediaSource?.let { player.setMediaSource(it, true) }
                            player.prepare()
                        }
                    } catch (e: Exception) {
                        LogConfig.logException(e, CrashReporter)
                        listeners.forEach {
                            runCatching {
                                it.onLoadError(if (e is IllegalStateException) 9001 else 9002, e.message ?: "")
                            }
                        }
                    }
                }
            })
            loader.load()
        } else {
            handler.postDelayed(loadRunnable, retryDelayMs)
        }
    }

    // ---------------------------------------------------------------------------
    // Player.Listener
    // ---------------------------------------------------------------------------

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // 3: lejátszásra kész, 4: a lejátszás véget ért
        when (playbackState) {
            // Returning early while Playing keeps a later STATE_READY, e.g. after rebuffering,
            // from requesting focus again and resetting the start time.
            Player.STATE_READY -> {
                if (getState() == PlayerState.Playing) return
                setState(PlayerState.Prepared)
                if (isActive()) {
                    setState(PlayerState.Playing)
                    // hangfókusz kérése lejátszás indításakor
                    audioManager?.let { am ->
                        val focusRequest = androidx.media.AudioFocusRequestCompat.Builder(androidx.media.AudioManagerCompat.AUDIOFOCUS_GAIN)
                        focusRequest.setOnAudioFocusChangeListener(focusListener)
                        androidx.media.AudioManagerCompat.requestAudioFocus(am, focusRequest.build())
                    }
                    // This is where playback actually begins after prepare left playWhenReady
                    // false.
                    player.playWhenReady = true
                    // a lejátszás kezdete a statisztikához
                    playStartTime = Clock.currentTimeMillis()
                    listeners.forEach { runCatching { it.onStarted() } }
                } else {
                    runCatching { player.stop() }
                    setState(PlayerState.Stopped)
                }
            }
            Player.STATE_ENDED -> {
                // End of stream goes through stop(), so stats and onStopped are sent as for a
                // manual stop.
                this.stop()
            }
        }
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {
        super.onPlayerErrorChanged(error)
        // A null error clears the stored one, so a later error is not mistaken for it.
        handledError = error
        if (error != null) {
            // Only the state is changed here; player.stop, stats and onStopped are not run.
            setState(PlayerState.Stopped)
            LogConfig.logException(error, CrashReporter)
            listeners.forEach { runCatching { it.onPlayerError(error) } }
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {}

    override fun onPlaybackStateChanged(state: Int) {}

    override fun onIsLoadingChanged(isLoading: Boolean) {}

    /**
     * Same handling as onPlayerErrorChanged, without the null check.
     */
    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        // Identity, not equality: only the exact instance already handled in onPlayerErrorChanged
        // is skipped.
        if (error === handledError) return
        setState(PlayerState.Stopped)
        LogConfig.logException(error, CrashReporter)
        listeners.forEach { runCatching { it.onPlayerError(error) } }
    }

    override fun onRenderedFirstFrame() {
        LogConfig.log("onRenderedFirstFrame", Log.VERBOSE)
    }

    override fun onLoadStarted(pIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {}

    override fun onLoadError(
        pIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        e: IOException,
        wasCanceled: Boolean
    ) {
        // Runs for every load error the source reports, regardless of wasCanceled. Dropping the
        // source means the next prepare builds a new one; after stop, loadStream only reschedules
        // until prepare runs again.
        mediaSource?.removeEventListener(this)
        mediaSource = null
        listeners.forEach { runCatching { it.onPlayerError(e) } }
        stop()
    }

    override fun onLoadCompleted(pIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        listeners.forEach {
            runCatching {
                // Forwards each completed load's URI, duration in milliseconds and byte count.
                it.onTimeUpdate(loadEventInfo.dataSpec.uri.toString(), loadEventInfo.loadDurationMs, loadEventInfo.bytesLoaded)
            }
        }
    }

    override fun onLoadCanceled(pIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoad: MediaLoadData) {}

    // ---------------------------------------------------------------------------
    // Figyelők
    // ---------------------------------------------------------------------------

    fun setListeners(list: ArrayList<PlayerListener>) { listeners = list }

    /**
     * setItem may pick its own quality, so the other player's quality is applied afterwards and
     * overrides it.
     */
    override fun switchFrom(other: PlayerInterface) {
        setItem(other.getItem())
        setQuality(other.getQuality())
        // A new list, so adding listeners afterwards does not change the other player's list.
        setListeners(arrayListOf())
        // Copies references only; the other player still notifies the same listeners until they
        // are removed there.
        getListeners().addAll(other.getListeners())
    }

    override fun getListeners(): ArrayList<PlayerListener> = listeners

    override fun addListener(l: PlayerListener) {
        // Uses equals, so a listener already present is not added twice and is notified only once.
        if (!getListeners().contains(l)) getListeners().add(l)
    }

    /**
     * Removes the first match; a listener not in the list is ignored.
     */
    override fun removeListener(l: PlayerListener) { getListeners().remove(l) }

    /**
     * Plain assignment with no notification; callers fire listener events themselves.
     */
    fun setState(state: PlayerState) {
        this.state = state
    }

    fun setStatsEnabled(enabled: Boolean) {
        // stop() checks the flag before sending stats.
        this.statsEnabled = enabled
    }
}
