/*
 * Wraps an Android MediaPlayer to play the stream of a selected event at a chosen quality, and
 * reports each stage to a DigiOnlinePlayerListener. Setting event or quality stops any running
 * playback. prepare() settles on a quality, loads the stream address asynchronously through
 * StreamAddressLoader, and hands the URL to a MediaPlayer whose onPrepared callback starts
 * playback. A main-looper handler runs updateEvent every updateInterval to reload the address,
 * restarting only when the URL differs. Audio focus loss stops playback and a later gain prepares
 * it again; release() undoes the focus, media-button and timer registrations made at construction.
 */
package hu.pelviza.online.v4.mediaplayer

import android.content.ComponentName
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder

import hu.pelviza.helper.Logger
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.StreamAddress
import hu.pelviza.online.v4.Ticket
import hu.pelviza.online.v4.adapter.Quality
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.receiver.MediaPlayerReceiver
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.tasks.StreamAddressLoader
import hu.pelviza.online.v4.utils.ReportSender

class DigiOnlineMediaPlayer(private val context: Context) : MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayerInterface {
    override var event: Event? = null
        set(value) {
            // Current events of non-paid channels are replaced by a live event of the channel
            val newEvent = if (value != null && value.isCurrent && !value.channel!!.isPaid) Event(value.channel!!) else value
            // Setting an equal event returns early, so it neither stops playback nor notifies the
            // listener.
            if (field == newEvent)
                return

            if (playing)
                stopPlayer()

            field = newEvent
            // Runs after field is assigned because the quality setter reads event to validate the
            // value.
            quality = Quality.get(newEvent)
            mediaPlayerListener?.eventChanged(field)
        }

    override var quality: Quality? = null
        set(value) {
            // A null value always enters this branch, even when quality is already null. With no
            // event nothing changes and no callback fires.
            if ((field != value) or (value == null)) {
                if (event == null)
                    return

                if (playing)
                    stopPlayer()

                // If the channel does not answer true for value, including when value is null,
                // Quality.get(event) is stored instead.
                field = if ((event == null) or (event?.channel == null) or ((event?.channel?.supportsQuality(value)) != true))
                    Quality.get(event)
                else
                    value

                mediaPlayerListener?.qualityChanged(field)
            }
        }

    override var playWhenReady: Boolean = true
        set(value) {
            field = value
            // Turning this off pauses at once; turning it on does not resume playback here.
            if (!playWhenReady)
                try {
                    mediaPlayer?.pause()
                }
                catch (ex: Exception) {  }
        }

    private var playing = false

    override val ticket: Ticket
        get() {
            event?.ticket?.let {
                return it
            }
            // With no ticket on the event, returns one holding the event id, or 0 without an
            // event, and two empty strings.
            return Ticket(event?.id?: 0, "", "")
        }

    private var mediaPlayer: MediaPlayer? = null

    override var mediaPlayerListener: DigiOnlinePlayerListener? = null

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Records whether playback was running when focus was lost, so that regaining focus restarts
     * only in that case.
     */
    private var stoppedByFocus = false

    private var surfaceHolder: SurfaceHolder? = null

    override var isPlaying: Boolean
        get() = playing
        private set(value) { playing = value }

    /**
     * Holds -1 until onPrepared records a start; stopPlayer reports it to playStopped and resets
     * it.
     */
    private var startTime: Long = -1

    private var streamURL = ""
    private val mediaPlayerReceiver: ComponentName

    private var aspectRatio: Float = 0.toFloat()
        private set
    private var resetStartTime = true

    private val eventUpdater = object : Runnable {
        override fun run() {
            updateEvent()
        }
    }

    private val onAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        runCatching {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE -> if (stoppedByFocus) {
                    if (!isPlaying) {
                        prepare()
                        stoppedByFocus = false
                    }
                }
                AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    // Read before stopPlayer, which clears isPlaying.
                    stoppedByFocus = isPlaying
                    stopPlayer()
                }
            }
        }
    }

    private var audioManager: AudioManager? = null

    private fun initMediaPlayer() {
        // Releases any previous player before replacing it; release errors are ignored.
        mediaPlayer?.let { runCatching { it.release() } }
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setOnCompletionListener(this)
        mediaPlayer!!.setOnBufferingUpdateListener(this)
        mediaPlayer!!.setOnErrorListener(this)
        mediaPlayer!!.setOnInfoListener(this)
        mediaPlayer!!.setOnPreparedListener(this)
        mediaPlayer!!.setOnVideoSizeChangedListener(this)
        mediaPlayer!!.setScreenOnWhilePlaying(true)
    }

    override fun stopPlayer() {
        // The reference is dropped after stopping, so a prepare still finishing on the old player
        // is discarded by the identity check in onPrepared.
        isPlaying = false
        mediaPlayer?.let {
            runCatching {
                it.stop()
                it.release()
            }
        }
        mediaPlayer = null

        val event = this.event
        // playStopped is sent only with both an event and a quality; startTime may still be -1 if
        // playback never started.
        if (event != null && quality != null)
                mediaPlayerListener?.playStopped(startTime, TimeUtils.getCurrentTime(), event, quality!!)

        startTime = -1
    }

    override fun setVideoSurfaceHolder(surfaceHolder: SurfaceHolder) {
        // Kept so onPrepared can attach it to a player created later.
        this.surfaceHolder = surfaceHolder
        try {
            mediaPlayer?.setDisplay(surfaceHolder)
        }
        catch (ex: Exception) {  }
    }

    override fun clearVideoSurfaceHolder(surfaceHolder: SurfaceHolder) {
        // Ignores a holder other than the one stored, so a late clear for an old surface cannot
        // detach a newer one.
        if (this.surfaceHolder === surfaceHolder) {
            this.surfaceHolder = null
            try {
                mediaPlayer?.setDisplay(null)
            }
            catch (ex: Exception) {  }
        }
    }

    @Synchronized
    override fun prepare() {
        mediaPlayerListener?.prepareStarted()
        if (event != null) {
            var quality = this.quality
            if (quality == null) {
                // Picks the quality saved for the channel's streamId, else the default. An
                // unsupported pick becomes the lowest channel quality on a mobile network and the
                // highest otherwise.
                quality = Database.getQuality(event?.channel?.streamId ?: -1) ?: Database.getDefaultQuality()

                if ((event == null) or (event?.channel == null) or (event?.channel?.supportsQuality(quality) != true)) {
                    quality = if (DigiOnline.getInstance()?.isOnMobileNetwork == true)
                        event?.channel?.lowestQuality
                    else
                        event?.channel?.highestQuality
                }

                // Goes through the setter, which can still replace an unsupported value with
                // Quality.get(event) and stops playback if it is running.
                this.quality = quality
            }

            mediaPlayerListener?.urlLoadStarted()
            StreamAddressLoader(event!!, this.quality!!, object : DataLoaderListener<StreamAddress> {
                override fun onLoadStarted() {
                    mediaPlayerListener?.urlLoadStarted()
                }

                override fun onLoadError(dataLoaderError: DataLoaderError) {
                    mediaPlayerListener?.urlLoadError(dataLoaderError)
                }

                override fun onLoadFinished(item: StreamAddress) {
                    mediaPlayerListener?.urlLoaded()
                    if (!item.hasError()) {
                        try {
                            streamURL = item.url
                            aspectRatio = item.aspectRatio

                            try {
                                // A player that is playing is reused; otherwise, or if the check
                                // throws, a new one is built.
                                if (!(mediaPlayer?.isPlaying?: false))
                                    initMediaPlayer()
                            }
                            catch (ex2: Exception) {
                                initMediaPlayer()
                            }

                            // reset returns the player to the idle state that setDataSource
                            // requires; prepareAsync then leads to onPrepared.
                            mediaPlayer?.reset()
                            mediaPlayer?.setDataSource(context, Uri.parse(streamURL))
                            mediaPlayer?.prepareAsync()
                            Logger.logMessage(streamURL, 3)
                        } catch (ex: Exception) {
                            Logger.logError(ex, ReportSender)
                            // IllegalStateException is reported as 9001 and any other exception as
                            // 9002, with -1 for both extra values.
                            mediaPlayerListener?.streamError(if (ex is IllegalStateException) 9001 else 9002, ex.message ?: "", -1, -1)
                        }

                    } else {
                        mediaPlayerListener?.streamError(item.errorCode, item.streamError ?: "", -1, -1)
                    }
                }
            }).start()

        } else Logger.logError(Exception("Call setEvent(event) method before prepare!"), null)
    }

    // Reloads the stream address while playing and restarts playback when it has changed
    private fun updateEvent() {
        // Does nothing while stopped or without an event, apart from scheduling the next run.
        if ((event != null) and isPlaying) {
            // Quality.EMPTY is resolved the same way as in prepare before the address is loaded.
            if (quality == Quality.EMPTY) {
                var quality = Database.getQuality(event?.channel?.streamId?: 0) ?: Database.getDefaultQuality()

                if ((event == null) or (event?.channel == null) or (event?.channel?.supportsQuality(quality) != true)) {
                    quality = if (DigiOnline.getInstance()?.isOnMobileNetwork == true)
                        event?.channel?.lowestQuality
                    else
                        event?.channel?.highestQuality
                }

                this.quality = quality
            }

            mediaPlayerListener?.urlLoadStarted()
            StreamAddressLoader(event!!, quality!!, object: DataLoaderListener<StreamAddress> {
                override fun onLoadStarted() {
                    mediaPlayerListener?.urlLoadStarted()
                }

                override fun onLoadError(dataLoaderError: DataLoaderError) {
                    // Both load outcomes schedule the next run, so the periodic reload keeps going
                    // after failures too.
                    handler.postDelayed(eventUpdater, updateInterval)
                    mediaPlayerListener?.urlLoadError(dataLoaderError)
                }

                override fun onLoadFinished(item: StreamAddress) {
                    handler.postDelayed(eventUpdater, updateInterval)
                    mediaPlayerListener?.urlLoaded()
                    if (!item.hasError()) {
                        try {
                            // Compares ignoring case, so a URL differing only in letter case keeps
                            // the current playback. An empty streamURL always causes a restart.
                            if (!((streamURL.isNotEmpty()) && (item.url.compareTo(streamURL, true) == 0))) {
                                streamURL = item.url
                                // stopPlayer sets mediaPlayer to null, so the check below always
                                // builds a fresh player and no reset is needed.
                                stopPlayer()

                                try {
                                    if (!(mediaPlayer?.isPlaying?: false))
                                        initMediaPlayer()
                                }
                                catch (ex2: Exception) {
                                    Logger.logError(ex2, ReportSender)
                                    initMediaPlayer()
                                }

                                mediaPlayer?.setDataSource(context, Uri.parse(streamURL))
                                mediaPlayer?.prepareAsync()
                            }

                        } catch (ex: Exception) {
                            Logger.logError(ex, ReportSender)
                            mediaPlayerListener?.streamError(if (ex is IllegalStateException) 9001 else 9002, ex.message ?: "", -1, -1)
                        }

                    } else {
                        mediaPlayerListener?.streamError(item.errorCode, item.streamError ?: "", -1, -1)
                        // Clearing the URL makes the next successful reload restart playback.
                        streamURL = ""
                    }
                }
            }).start()

        } else
            handler.postDelayed(eventUpdater, updateInterval)
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {}

    override fun onCompletion(mp: MediaPlayer) {
        stopPlayer()
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        isPlaying = false
        mediaPlayerListener?.videoError(Exception("$what ; $extra"), startTime, TimeUtils.getCurrentTime())

        try { mediaPlayer?.release() }
        catch (ex: Exception) {  }

        // Returning true marks the error as handled, so MediaPlayer does not then call
        // onCompletion.
        return true
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        return false
    }

    override fun onPrepared(mp: MediaPlayer) {
        // A player that has since been replaced or dropped is stopped and released here instead of
        // being started.
        if (mp !== mediaPlayer) {
            try { mp.stop() }
            catch (ex: Exception) {  }
            try { mp.release() }
            catch (ex: Exception) {  }

            return
        }

        if (resetStartTime)
            startTime = TimeUtils.getCurrentTime()

        resetStartTime = true

        isPlaying = true
        mediaPlayerListener?.playStarted()
        try { mediaPlayer?.start() }
        catch (ex: Exception) {  }
        try { mediaPlayer?.start() }
        catch (ex: Exception) {  }
        // The surface is attached after start, using whatever holder setVideoSurfaceHolder last
        // stored.
        mediaPlayer?.setDisplay(surfaceHolder)
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {}

    override fun seekTo(position: Long) {
        try {
            // The Long position in milliseconds is truncated to Int as MediaPlayer.seekTo
            // requires.
            mediaPlayer?.seekTo(position.toInt())
        } catch (ex: Exception) {
            Logger.logError(ex, ReportSender)
        }
    }

    override val duration: Long
        get() {
            // Reports 0 unless a player exists and is playing; errors are logged and also give 0.
            mediaPlayer?.let {
                if (it.isPlaying)
                    try {
                        return (mediaPlayer?.duration?: 0).toLong()
                    }
                    catch (ex: Exception) {
                        Logger.logError(ex, ReportSender)
                    }
            }
            return 0
        }

    override val currentPosition: Long
        get() {
            try {
                // Same rule as duration: 0 unless the player is playing, with errors logged.
                mediaPlayer?.let {
                    if (it.isPlaying)
                        return (mediaPlayer?.currentPosition?: 0).toLong()
                }
            }
            catch (ex: Exception) {
                Logger.logError(ex, ReportSender)
            }
        return 0
        }

    fun release() {
        // Removes the periodic update and gives up the audio focus and media-button receiver
        // registered in init.
        handler.removeCallbacks(eventUpdater)
        audioManager?.abandonAudioFocus(onAudioFocusChangeListener)
        audioManager?.unregisterMediaButtonEventReceiver(mediaPlayerReceiver)
        try {
            mediaPlayer?.release()
        }
        catch (ex: Exception) {  }
    }

    override fun copyFrom(other: MediaPlayerInterface) {
        // Event is copied first because its setter resets quality; the copied quality then
        // overrides that reset. Callbacks from both setters reach this object's current listener,
        // since the listener is copied last.
        event = other.event
        quality = other.quality
        mediaPlayerListener = other.mediaPlayerListener
    }

    init {
        initMediaPlayer()
        mediaPlayerReceiver = ComponentName(context, MediaPlayerReceiver::class.java)
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        audioManager?.registerMediaButtonEventReceiver(mediaPlayerReceiver)
        audioManager?.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        // The first address reload runs one updateInterval after construction.
        handler.postDelayed(eventUpdater, updateInterval)
    }


    companion object {
        /**
         * Delay in milliseconds for Handler.postDelayed: 300000 ms is five minutes between
         * reloads.
         */
        private var updateInterval: Long = 300000
    }
}
