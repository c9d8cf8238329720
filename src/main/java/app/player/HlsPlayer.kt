package app.player

import a2.a2_2
import a2.e2_2
import a2.k1_2
import a2.s_2

import a4.z_2

import analytics.StreamAnalytics
import app.analytics.StreamUrlLoader
import app.channels.VideoQuality
import app.database.AppSettings
import app.analytics.CrashReporter
import main.TvApplication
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

import b3.b0_2
import b3.j0_2
import b3.u_2
import b3.x_2

import com.google.android.exoplayer2.source.hls.HlsMediaSource

import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.LoadError
import hu.pelviza.helper.data.LoadListener
import hu.pelviza.online.v4.receiver.MediaPlayerReceiver

import java.io.IOException

import util.Clock

import y3.t_2

/**
 * HLS stream lejátszó.
 */
class HlsPlayer(private val context: Context) : PlayerInterface, e2_2.e_2, j0_2 {

    private var state = PlayerState.Stopped
    private var quality: VideoQuality? = null
    private var channel: EpgEvent? = null
    private var analytics: LoginCredentials? = null

    private var loading = false

    private var resumeAfterFocus = false
    private val audioManager: AudioManager? = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange -> onAudioFocusChanged(focusChange) }


    private var volume = 0f
    private var mediaSource: HlsMediaSource? = null
    private val player: s_2 = s_2.b_2(context).f()

    private var streamUrl = ""

    private val handler = Handler(Looper.getMainLooper())
    private val loadRunnable = Runnable { loadStream() }

    private val mediaSession = MediaSessionCompat(context, "ExampleTvPlayer")

    private var playStartTime: Long = -1

    private var listeners: ArrayList<PlayerListener> = arrayListOf()

    init {
        player.K(this)
        mediaSession.j(true)
        // From Android 12 (API S) a PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // added only there.
        mediaSession.m(
            PendingIntent.getBroadcast(
                context, 0,
                Intent(context, MediaPlayerReceiver::class.java),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                else
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        // The first periodic URL refresh runs one retryDelayMs after construction. loadStream then
        // reschedules itself, so a single chain runs per instance.
        handler.postDelayed(loadRunnable, retryDelayMs)
    }

    companion object {
        /**
         * Shared by every instance through the companion. 300_000 ms is 5 minutes between URL
         * refreshes.
         */
        private var retryDelayMs = 300_000L
    }

    // ---------------------------------------------------------------------------
    // PlayerInterface implementáció
    // ---------------------------------------------------------------------------

    override fun setEvent(event: EpgEvent?) {
        // futó műsor ingyenes csatornán: az eseményt a csatornából állítjuk elő
        val filtered = if (event != null && event.isAiring && !event.channel.isPaid) {
            // The replacement event is built from the channel alone, so the equality check below
            // compares against this rebuilt event, not the one passed in.
            EpgEvent(event.channel)
        } else {
            event
        }
        // Setting the same event again keeps playback and quality untouched.
        if (channel == filtered) return
        // Stop before swapping so stop() sends stats for the outgoing event.
        if (isPlaying()) stop()
        channel = filtered
        // channel is assigned first because setQuality refuses to run while getEvent() is null.
        setQuality(VideoQuality.forEvent(filtered))
        CrashReporter.log("set quality : ${getQuality()} for channel : ${filtered?.channel}", Log.VERBOSE)
        // runCatching keeps one throwing listener from blocking the rest.
        listeners.forEach { runCatching { it.onEventChanged(channel) } }
    }

    override fun setQuality(q: VideoQuality?) {
        // Only a repeated non-null quality is skipped; null always goes through the
        // stop-and-restart path.
        if (quality == q && q != null) return
        if (getEvent() == null) {
            CrashReporter.logException(Exception("set event first!!!"), null)
            return
        }
        // Captured before stop(), since stop() sets Stopped and isPlaying() would then be false.
        val wasPlaying = isPlaying()
        if (isPlaying()) stop()
        quality = q
        listeners.forEach { runCatching { it.onQualityChanged(quality) } }
        if (wasPlaying) prepare()
    }

    override fun getQuality(): VideoQuality? = quality

    override fun getEvent(): EpgEvent? = channel

    override fun prepare() {
        // előkészítés alatt még ne induljon a lejátszás
        player.q(false)
        // Any state but Stopped makes isPlaying() true, which the load callback and loadStream
        // rely on.
        state = PlayerState.PrepareStarted
        listeners.forEach { runCatching { it.onPrepareStarted() } }

        val event = getEvent()
        if (event == null) {
            CrashReporter.logException(Exception("Call setEvent(event) method before prepare!"), null)
            return
        }

        // Fallback order: saved quality for the channel (id -1 when there is no channel), then the
        // default, then, if the channel lacks it, qualityType on mobile data or quality otherwise.
        if (getQuality() == null) {
            setQuality(AppSettings.getQuality(getEvent()?.channel?.id ?: -1))
            if (getQuality() == null) setQuality(AppSettings.getDefaultPlayQuality())
            if (getEvent()?.channel?.hasQuality(getQuality()) != true) {
                val isMobile = TvApplication.getInstance()?.isMobileDataConnected == true
                setQuality(if (isMobile) getEvent()?.channel?.qualityType else getEvent()?.channel?.quality)
            }
        }

        val loader = StreamUrlLoader(event, getQuality(), object : LoadListener<StreamState> {
            override fun onLoadStarted() {
                listeners.forEach { runCatching { it.onStreamLoadStarted(false) } }
            }

            override fun onLoadFinished(dLoader: DataLoader<StreamState>) {
                val data = dLoader.currentData
                if (data == null) {
                    listeners.forEach { runCatching { it.onError(-1, "Nem sikerült betölteni az adatfolyamot.") } }
                    return
                }
                listeners.forEach { runCatching { it.onStreamUrlLoaded(data.currentUrl, false) } }

                if (data.hasError()) {
                    listeners.forEach {
                        runCatching { it.onError(data.errorCode, data.streamError ?: "") }
                    }
                    return
                }

                try {
                    streamUrl = data.currentUrl
                    volume = data.aspectRatio

                    // If stop() ran while the URL was loading, the URL is only stored and no
                    // source is attached.
                    if (isPlaying()) {
                        val mdf = t_2.a_2(context)
                        val mediaItem = k1_2.e(data.currentUrl)
                        // The old source is handed this player before being replaced, and the new
                        // one gets it with a main-thread Handler.
                        mediaSource?.b(this@HlsPlayer)
                        mediaSource = HlsMediaSource.Factory(mdf).c(mediaItem)
                        mediaSource?.i(Handler(Looper.getMainLooper()), this@HlsPlayer)
                        player.I(mediaItem, true)
                        player.h()
                    }
                } catch (e: Exception) {
                    CrashReporter.logException(e, StreamAnalytics)
                    listeners.forEach {
                        runCatching {
                            // IllegalStateException is reported as 9001, any other exception as
                            // 9002.
                            it.onError(if (e is IllegalStateException) 9001 else 9002, e.message ?: "")
                        }
                    }
                }
            }
        })
        loader.load()
    }

    override fun stop() {
        runCatching { player.stop() }
        // Set before stats and listeners run, so onStopped observers already see isPlaying()
        // false.
        setState(PlayerState.Stopped)

        getEvent()?.let { event ->
            getQuality()?.let { q ->
                if (isRestricted()) {
                    StreamAnalytics.sendStreamStats(
                        event.channel, q,
                        playStartTime,
                        event.start, event.end
                    )
                }
            }
        }
        // Reset so the next session's stats never reuse this start time.
        playStartTime = -1

        listeners.forEach { runCatching { it.onStopped() } }
    }

    override fun setSurface(surface: SurfaceHolder) {
        player.B(surface)
    }

    override fun clearSurface(surface: SurfaceHolder) {
        player.C(surface)
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        player.q(playWhenReady)
    }

    override fun seek(timeMs: Long) {
        player.p(timeMs)
    }

    // ---------------------------------------------------------------------------
    // Property getterek
    // ---------------------------------------------------------------------------

    fun getState(): PlayerState = state

    override fun getPlayWhenReady(): Boolean = player.r()

    override fun getAnalytics(): LoginCredentials? = analytics

    /**
     * PrepareStarted and Prepared both count as playing.
     */
    override fun isPlaying(): Boolean = getState() != PlayerState.Stopped

    fun isRestricted(): Boolean = loading

    fun releasePlayer() {
        player.a()
    }

    override fun getCurrentLength(): Long = player.A()

    override fun getCurrentPosition(): Long = player.D()

    fun getPlayer(): s_2 = player

    // ---------------------------------------------------------------------------
    // Audio focus
    // ---------------------------------------------------------------------------

    private fun onAudioFocusChanged(focusChange: Int) {
        runCatching {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    // Mentjük ha volt aktív lejátszás
                    resumeAfterFocus = isPlaying()
                    // resumeAfterFocus is read before this call, because stop() makes isPlaying()
                    // false.
                    stop()
                }
                AudioManager.AUDIOFOCUS_GAIN,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE -> {
                    // Resumes at most once per loss, and not if playback was restarted meanwhile.
                    if (resumeAfterFocus && !isPlaying()) {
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
        // Refreshes only while an event is set and the player is not stopped. Otherwise the next
        // attempt is just rescheduled.
        if (getEvent() != null && isPlaying()) {
            if (getQuality() == null) {
                setQuality(AppSettings.getQuality(getEvent()?.channel?.id ?: -1))
                if (getQuality() == null) setQuality(AppSettings.getDefaultPlayQuality())
                if (getEvent()?.channel?.hasQuality(getQuality()) != true) {
                    val isMobile = TvApplication.getInstance()?.isMobileDataConnected == true
                    setQuality(if (isMobile) getEvent()?.channel?.qualityType else getEvent()?.channel?.quality)
                }
            }

            // Non-null here because of the check above, and setQuality never changes channel.
            val event = channel!!
            val loader = StreamUrlLoader(event, getQuality(), object : LoadListener<StreamState> {
                override fun onLoadStarted() {
                    listeners.forEach { runCatching { it.onStreamLoadStarted(true) } }
                }
                override fun onLoadFinished(dLoader: DataLoader<StreamState>) {
                    // Rescheduled before any early return, so the refresh keeps running after
                    // missing data or stream errors.
                    handler.postDelayed(loadRunnable, retryDelayMs)
                    val data = dLoader.currentData

                    if (data == null) {
                        listeners.forEach {
                            runCatching {
                                it.onLoadError(LoadError(Exception("Nem sikerült betölteni az adatfolyamot."), "Nem sikerült betölteni az adatfolyamot.", -1), true)
                            }
                        }
                        return
                    }

                    listeners.forEach { runCatching { it.onStreamUrlLoaded(data.currentUrl, true) } }

                    if (data.hasError()) {
                        listeners.forEach {
                            runCatching { it.onError(data.errorCode, data.streamError ?: "") }
                        }
                        // Clearing the URL forces the next successful refresh to rebuild the
                        // source even if the URL is unchanged.
                        streamUrl = ""
                        return
                    }

                    try {
                        // Compared ignoring case, so a URL differing only in letter case does not
                        // restart the source.
                        if (streamUrl.isEmpty() || data.currentUrl.compareTo(streamUrl, true) != 0) {
                            streamUrl = data.currentUrl
                            val mdf = t_2.a_2(context)
                            val mediaItem = k1_2.e(streamUrl)
                            mediaSource?.b(this@HlsPlayer)
                            mediaSource = HlsMediaSource.Factory(mdf).c(mediaItem)
                            mediaSource?.i(Handler(Looper.getMainLooper()), this@HlsPlayer)
                            player.I(mediaItem, true)
                            player.h()
                        }
                    } catch (e: Exception) {
                        CrashReporter.logException(e, StreamAnalytics)
                        listeners.forEach {
                            runCatching {
                                it.onError(if (e is IllegalStateException) 9001 else 9002, e.message ?: "")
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
    // e_2
    // ---------------------------------------------------------------------------

    override fun i(z: Boolean, state: Int) {
        // 3: lejátszásra kész, 4: a lejátszás véget ért
        when (state) {
            3 -> {
                setState(PlayerState.Prepared)
                if (isPlaying()) {
                    setState(PlayerState.Playing)
                    // hangfókusz kérése lejátszás indításakor
                    audioManager?.let { am ->
                        val focusRequest = androidx.media.a_2.b_2(1)
                        focusRequest.d(focusListener)
                        androidx.media.b_2.a(am, focusRequest.a())
                    }
                    player.q(true)
                    // a lejátszás kezdete a statisztikához
                    playStartTime = Clock.now()
                    listeners.forEach { runCatching { it.onPlaying() } }
                } else {
                    runCatching { player.stop() }
                    setState(PlayerState.Stopped)
                }
            }
            4 -> {
                // Going through stop() sends the stats and notifies onStopped, as a manual stop
                // does.
                this.stop()
            }
        }
    }

    override fun g0(error: a2_2?) {
        super.g0(error)
        if (error != null) {
            setState(PlayerState.Stopped)
            CrashReporter.logException(error, StreamAnalytics)
            listeners.forEach { runCatching { it.onPlaybackError(error) } }
        }
    }

    override fun c(videoSize: z_2) {}

    override fun m(state: Int) {}

    override fun k(isLoading: Boolean) {}

    override fun z() {}

    /**
     * Same handling as g0, without the null check.
     */
    override fun l(error: a2_2) {
        super.l(error)
        setState(PlayerState.Stopped)
        CrashReporter.logException(error, StreamAnalytics)
        listeners.forEach { runCatching { it.onPlaybackError(error) } }
    }

    override fun y() {
        CrashReporter.log("onRenderedFirstFrame", Log.VERBOSE)
    }

    override fun X(pIndex: Int, mediaPeriodId: b0_2.a_2?, loadEventInfo: u_2, mediaLoadData: x_2) {}

    override fun F(
        pIndex: Int,
        mediaPeriodId: b0_2.a_2?,
        loadEventInfo: u_2,
        mediaLoadData: x_2,
        e: IOException,
        wasCanceled: Boolean
    ) {
        // The failed source is dropped before stop(), and listeners get the error before
        // onStopped.
        mediaSource?.b(this)
        mediaSource = null
        listeners.forEach { runCatching { it.onPlaybackError(e) } }
        stop()
    }

    override fun J(pIndex: Int, mediaPeriodId: b0_2.a_2?, loadEventInfo: u_2, mediaLoadData: x_2) {
        listeners.forEach {
            runCatching {
                it.onMediaLoaded(loadEventInfo.b.a.toString(), loadEventInfo.f, loadEventInfo.g)
            }
        }
    }

    override fun f0(pIndex: Int, mediaPeriodId: b0_2.a_2?, loadEventInfo: u_2, mediaLoad: x_2) {}

    // ---------------------------------------------------------------------------
    // Figyelők
    // ---------------------------------------------------------------------------

    fun setListeners(list: ArrayList<PlayerListener>) { listeners = list }

    /**
     * setEvent may pick its own quality, so the other player's quality is applied afterwards and
     * overrides it.
     */
    override fun set(other: PlayerInterface) {
        setEvent(other.getEvent())
        setQuality(other.getQuality())
        // A fresh list is used, so later additions to the other player's list do not reach this
        // one.
        setListeners(arrayListOf())
        getListeners().addAll(other.getListeners())
    }

    override fun getListeners(): ArrayList<PlayerListener> = listeners

    override fun addListener(l: PlayerListener) {
        // Adding a listener that is already registered does nothing.
        if (!getListeners().contains(l)) getListeners().add(l)
    }

    override fun removeListener(l: PlayerListener) { getListeners().remove(l) }

    fun setState(state: PlayerState) {
        this.state = state
    }

    fun setReleased(released: Boolean) {
        // The flag is kept in loading, which isRestricted() returns and stop() checks before
        // sending stats.
        this.loading = released
    }
}
