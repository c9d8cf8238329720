/*
 * Plays live HLS streams for a selected event on top of SimpleExoPlayer and reports progress and
 * errors to a DigiOnlinePlayerListener. The event must be set before quality or prepare() are
 * used. prepare() fills in a missing quality, then loads a stream address in the background and
 * hands an HlsMediaSource to the base player. The base player's READY state marks playback as
 * started, and stopPlayer() reports how long it ran. A main-thread handler re-runs updateEvent
 * every UPDATE_INTERVAL to reload the address and re-prepare when the URL changes. Audio focus
 * callbacks stop playback and resume it, and release() tears down the handler, focus and
 * media-button registration.
 */
package hu.pelviza.online.v4.mediaplayer

import android.content.ComponentName
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Surface

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.google.android.exoplayer2.video.VideoRendererEventListener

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

import java.io.IOException

public class DigiOnlineExoPlayer(context: Context, defaultRenderersFactory: DefaultRenderersFactory, defaultTrackSelector: DefaultTrackSelector, defaultLoadControl: DefaultLoadControl, defaultBandwidthMeter: DefaultBandwidthMeter) : SimpleExoPlayer(context, defaultRenderersFactory, defaultTrackSelector, defaultLoadControl, defaultBandwidthMeter, null, Looper.myLooper()),
    Player.EventListener, VideoRendererEventListener, AudioRendererEventListener, VideoListener, MediaSourceEventListener, MediaPlayerInterface {
  
  /**
   * Kept for the system audio service and for building the user agent and data source factory each
   * time a stream is prepared.
   */
  private val context: Context
  
  override val ticket: Ticket? = null
  /**
   * Each real change stops any running playback, resets quality for the new event and notifies the
   * listener with the possibly replaced event.
   */
  override var event: Event? = null
        set(value) {
          var newEvent = value
          // a current event of a free channel is replaced by a new event of its channel
          if (newEvent != null && newEvent.isCurrent && !newEvent.channel.isPaid) {
              newEvent = Event(newEvent.channel)
          }
          // Assigning a value equal by == returns here, before playback is stopped, so an
          // unchanged event keeps the stream running.
          if (field == newEvent) return
          if (isPlaying()) stopPlayer()
          // The field is assigned before quality so that the quality setter's event check sees the
          // new event. When the new event is null, that setter logs an error and leaves quality
          // unchanged.
          field = newEvent
          quality = Quality.get(newEvent)
          Logger.logMessage("set quality : $quality for channel : ${newEvent?.channel}", 2)
          mediaPlayerListener?.eventChanged(field)
        }
  /**
   * -1 means no start has been recorded. It is set on STATE_READY, passed to playStopped and reset
   * by stopPlayer().
   */
  private var startTime = -1L
  /**
   * Tracked here instead of being read from the base player: it becomes true only on STATE_READY
   * and is cleared by stopPlayer() and onPlayerError().
   */
  private var playing: Boolean = false
  /**
   * An empty value means there is no current URL, which forces updateEvent to re-prepare on its
   * next successful load.
   */
  private var streamURL = ""
  
  override var mediaPlayerListener: DigiOnlinePlayerListener? = null
  /**
   * Bound to the main looper, so the periodic eventUpdater always runs on the main thread.
   */
  private val handler = Handler(Looper.getMainLooper())
  private val eventUpdater = Runnable { this@DigiOnlineExoPlayer.updateEvent() }
  override var quality: Quality? = null
        /**
         * If quality changed need to stop the player
         *
         * @param value quality to set
         */
        set(value) {
          // Only a repeated non-null value is ignored. Assigning null again still runs the
          // fallback to Quality.get(event).
          if (field == value && value != null) return
          if (event == null) {
              Logger.logError(Exception("set event first!!!"), null)
              return
          }
          if (isPlaying()) stopPlayer()
          // A quality the channel doesn't support, including null, is replaced by
          // Quality.get(event). The listener always receives the stored value, not the requested
          // one.
          field = if (event != null && event!!.channel != null && event!!.channel!!.supportsQuality(value))
              value
          else
             Quality.get(event)
          mediaPlayerListener?.qualityChanged(field)
        }

  /**
   * Records whether focus loss interrupted active playback, so that regaining focus restarts only
   * in that case.
   */
  private var stoppedByFocus: Boolean = false
  private val onAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
    runCatching {
        when (focusChange) {
        // Permanent and transient loss both stop playback fully.
        // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK is not matched, so ducking requests are ignored.
        AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
            stoppedByFocus = isPlaying()
            stopPlayer()
        }
        // Resuming calls prepare(), which reloads the stream address. The !playing check avoids
        // re-preparing when something else has already restarted playback.
        AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE -> if (stoppedByFocus && !playing) {
            prepare()
            stoppedByFocus = false
        }
        }
    }
  }
  /**
   * Registered for media button events in init and unregistered in release().
   */
  private val mediaPlayerReceiver: ComponentName?
  private val audioManager: AudioManager?
  private var hlsMediaSource: HlsMediaSource? = null
  /**
   * Copied from the loaded stream address on each prepare().
   */
  private var aspectRatio: Float = 0.toFloat()
  /**
   * Set by release() so that an eventUpdater run already queued returns without rescheduling.
   */
  private var released = false
  
  /**
   * Listeners are attached and playWhenReady is set before any source exists, so every later
   * prepare starts playing as soon as the player is ready. The result of the focus request is not
   * checked.
   */
  init {
      mediaPlayerReceiver = ComponentName(context, MediaPlayerReceiver::class.java)
      this.context = context
      addListener(this)
      addVideoListener(this)
      playWhenReady = true
      audioManager = this.context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
      audioManager?.registerMediaButtonEventReceiver(mediaPlayerReceiver)
      audioManager?.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
      handler.postDelayed(eventUpdater, UPDATE_INTERVAL)
  }
  
  override fun isPlaying(): Boolean {
    return playing
  }
  
  /**
   * playing is cleared first so that callbacks triggered by stop() see the player as stopped.
   * Exceptions from stop() are swallowed. playStopped is sent only when both event and quality are
   * set; if stopping happens before STATE_READY, it reports a startTime of -1.
   */
  override fun stopPlayer() {
    playing = false
    runCatching { super.stop() }
    val currentEvent = event
    val currentQuality = quality
    if(null != currentEvent && null != currentQuality) mediaPlayerListener?.playStopped(startTime, TimeUtils.getCurrentTime(), currentEvent, currentQuality)
    startTime = -1L
    Logger.logMessage("$playing", 6)
  }

  /**
   * A missing quality is resolved in order: the value stored for the channel's streamId (-1 when
   * there is no channel), then the database default, then the lowest quality on a mobile network
   * or the highest otherwise if the channel doesn't support it. Each assignment passes through the
   * quality setter, which may replace the value again.
   */
  override fun prepare() {
    Logger.logMessage("prepare", 2)
    mediaPlayerListener?.prepareStarted()
    event?.let {
        if (quality == null) {
            quality = Database.getQuality(it.channel?.streamId ?: -1)
            if (quality == null) {
                quality = Database.getDefaultQuality()
            }
            if (it.channel?.supportsQuality(quality) != true) {
                quality = if (DigiOnline.getInstance()?.isOnMobileNetwork == true)
                    it.channel?.lowestQuality
                else
                    it.channel?.highestQuality
            }
        }
        // Fired here before the loader starts and again when the loader reports onLoadStarted, so
        // the listener may receive it twice.
        mediaPlayerListener?.urlLoadStarted()
        StreamAddressLoader(it, quality, object : DataLoaderListener<StreamAddress> {
            override fun onLoadFinished(t: StreamAddress) {
                mediaPlayerListener?.urlLoaded()
                if (t.hasError()) {
                    // On an address error no media source is built and the player keeps its
                    // previous state. The -1, -1 arguments carry no timing.
                    mediaPlayerListener?.streamError(t.errorCode, t.streamError ?: "", -1, -1)
                } else {
                    try {
                      streamURL = t.url
                      aspectRatio = t.aspectRatio
                      val bandwidthMeter = DefaultBandwidthMeter()
                      val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "DigiOnline"), bandwidthMeter)
                      val mediaSource = HlsMediaSource.Factory(dataSourceFactory)
                          .createMediaSource(Uri.parse(streamURL), Handler(), this@DigiOnlineExoPlayer)
                      hlsMediaSource = mediaSource
                      // The three-argument base prepare resets position and state, so a new URL
                      // always starts from a fresh live window.
                      super@DigiOnlineExoPlayer.prepare(mediaSource, true, true)
                      Logger.logMessage("prepared: $streamURL", 5)
                    } catch (e: Exception) {
                        Logger.logError(e, ReportSender)
                        // IllegalStateException is reported as 9001 and every other exception as
                        // 9002.
                        mediaPlayerListener?.streamError(if (e is IllegalStateException) 9001 else 9002, e.message ?: "", -1, -1)
                    }
                }
            }

            override fun onLoadStarted() {
                mediaPlayerListener?.urlLoadStarted()
            }

            override fun onLoadError(error: DataLoaderError) {
                mediaPlayerListener?.urlLoadError(error)
            }
        }).start()
    }
        ?: Logger.logError(Exception("Call setEvent(event) method before prepare!"), null)
  }
  
  /**
   * The update loop is stopped before the base player is released, so updateEvent never touches a
   * released player.
   */
  override fun release() {
    Logger.logMessage("release", 2)
    released = true
    handler.removeCallbacks(eventUpdater)
    audioManager?.abandonAudioFocus(onAudioFocusChangeListener)
    audioManager?.unregisterMediaButtonEventReceiver(mediaPlayerReceiver)
    super.release()
  }
  
  /**
   * The event is copied first because the quality setter rejects changes while the event is null.
   * The listener is copied last, so the eventChanged and qualityChanged callbacks caused here
   * still go to this player's previous listener.
   */
  override fun copyFrom(other: MediaPlayerInterface) {
    Logger.logMessage("copyFrom", 2)
    event = other.event
    quality = other.quality
    mediaPlayerListener = other.mediaPlayerListener
  }
  
  /**
   * READY can arrive more than once, for example after rebuffering. Each time it restarts
   * startTime and calls playStarted again. STATE_ENDED goes through stopPlayer() so that the
   * played interval is reported.
   */
  override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
    Logger.logMessage("onPlayerStateChanged", 2)
    if (playbackState == Player.STATE_READY) {
      this.startTime = TimeUtils.getCurrentTime()
      playing = true
      mediaPlayerListener?.playStarted()
    } else
      if (playbackState == Player.STATE_ENDED)
        stopPlayer()
    Logger.logMessage("state: $playbackState", 4)
  }
  
  override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
  }
  
  override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
  }
  
  override fun onLoadingChanged(isLoading: Boolean) {
  }
  
  override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
  }
  
  /**
   * stopPlayer() is not called here, so playStopped is not sent and startTime keeps its value
   * until the next stop or READY.
   */
  override fun onPlayerError(error: ExoPlaybackException?) {
    playing = false
    Logger.logError(error, ReportSender)
    mediaPlayerListener?.videoError(error ?: Exception(), startTime, TimeUtils.getCurrentTime())
  }
  
  override fun onPositionDiscontinuity(reason: Int) {
  }
  
  override fun onSeekProcessed() {
  }
  
  override fun onVideoEnabled(counters: DecoderCounters) {
  }
  
  override fun onVideoDecoderInitialized(decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long) {
    Logger.logMessage("onVideoDecoderInitialized: $decoderName", 2)
  }
  
  override fun onVideoInputFormatChanged(format: Format) {
  }
  
  override fun onDroppedFrames(count: Int, elapsedMs: Long) {
    Logger.logMessage("onDroppedFrames: $count : $elapsedMs", 2)
  }
  
  override fun onVideoDisabled(counters: DecoderCounters) {
  }
  
  override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
  }
  
  override fun onRenderedFirstFrame(surface: Surface?) {
  }
  
  override fun onRenderedFirstFrame() {
    Logger.logMessage("onRenderedFirstFrame", 2)
  }
  
  override fun onAudioEnabled(counters: DecoderCounters) {
  }
  
  override fun onAudioSessionId(sessionId: Int) {
  }
  
  override fun onAudioDecoderInitialized(decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long) {
    Logger.logMessage("onAudioDecoderInitialized: $decoderName", 2)
  }
  
  override fun onAudioInputFormatChanged(format: Format) {
  }
  
  override fun onAudioSinkUnderrun(bufferSize: Int, bufferSizeMs: Long, elapsedSinceLastFeedMs: Long) {
  }
  
  override fun onAudioDisabled(counters: DecoderCounters) {
  }
  
  /**
   * While playing, reloads the stream address of the current event and re-prepares the player if the URL changed;
   * otherwise schedules the next check
   */
  private fun updateEvent() {
    // Returns without rescheduling, which ends the periodic loop after release().
    if (released) return
    // When idle, it only reschedules. When playing, the loader's error or finish callback
    // schedules the next run, so only one check is queued at a time.
    if (event != null && isPlaying()) {
      Logger.logMessage("updateEvent", 2)
      // Same quality fallback chain as prepare().
      if (quality == null) {
          quality = Database.getQuality(event!!.channel?.streamId ?: -1)
          if (quality == null) {
              quality = Database.getDefaultQuality()
          }
          if (event!!.channel?.supportsQuality(quality) != true) {
              quality = if (DigiOnline.getInstance()?.isOnMobileNetwork == true)
                  event!!.channel?.lowestQuality
              else
                  event!!.channel?.highestQuality
          }
      }
      mediaPlayerListener?.urlLoadStarted()
      StreamAddressLoader(event!!, quality, object : DataLoaderListener<StreamAddress> {
        override fun onLoadError(error: DataLoaderError) {
          handler.postDelayed(eventUpdater, UPDATE_INTERVAL)
          mediaPlayerListener?.urlLoadError(error)
        }
        
        override fun onLoadStarted() {
          mediaPlayerListener?.urlLoadStarted()
        }
        
        override fun onLoadFinished(t: StreamAddress) {
          handler.postDelayed(eventUpdater, UPDATE_INTERVAL)
          mediaPlayerListener?.urlLoaded()
          if (t.hasError()) {
            mediaPlayerListener?.streamError(t.errorCode, t.streamError ?:"", -1, -1)
            // Clearing the URL guarantees that the next successful check re-prepares, even if the
            // address comes back unchanged.
            streamURL = ""
          } else {
            try {
                // The comparison ignores case, so a URL differing only in letter case does not
                // restart playback. Only a changed address rebuilds the source.
                if (streamURL.isEmpty() || t.url.compareTo(streamURL, true) != 0) {
                streamURL = t.url
                val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
                val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "DigiOnline"), bandwidthMeter)
                val mediaSource = HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(streamURL), Handler(), this@DigiOnlineExoPlayer)
                hlsMediaSource = mediaSource
                // This is the base player's three-argument prepare, not this class's prepare(), so
                // it skips quality resolution and address loading.
                prepare(mediaSource, true, true)
              }
            } catch (e: Exception) {
              Logger.logError(e, ReportSender)
              mediaPlayerListener?.streamError(if (e is IllegalStateException) 9001 else 9002, e.message ?: "", -1, -1)
            }
          }
        }
      }).start()
    } else
      handler.postDelayed(eventUpdater, UPDATE_INTERVAL)
  }
  
  override fun onLoadStarted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: MediaSourceEventListener.LoadEventInfo, mediaLoadData: MediaSourceEventListener.MediaLoadData) {
  }
  
  override fun onLoadCompleted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: MediaSourceEventListener.LoadEventInfo, mediaLoadData: MediaSourceEventListener.MediaLoadData) {
    // Sent for every completed load of the HLS source, such as each playlist or segment, with its
    // URI, duration and bytes loaded.
    mediaPlayerListener?.let { it.onLoadCompleted( loadEventInfo.dataSpec.uri.toString(), loadEventInfo.loadDurationMs,loadEventInfo.bytesLoaded) }
  }
  
  override fun onLoadCanceled(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: MediaSourceEventListener.LoadEventInfo, mediaLoadData: MediaSourceEventListener.MediaLoadData) {
  }
  
  /**
   * Any load IOException drops the source and stops playback. stopPlayer() then reports
   * playStopped, and the next prepare or URL change rebuilds the source.
   */
  override fun onLoadError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: MediaSourceEventListener.LoadEventInfo, mediaLoadData: MediaSourceEventListener.MediaLoadData, error: IOException, wasCanceled: Boolean) {
    Logger.logMessage("onLoadError: ${loadEventInfo.dataSpec.uri}\n $mediaLoadData", 6)
    hlsMediaSource = null
    mediaPlayerListener?.videoError(error, -1, -1)
    stopPlayer()
  }
  
  override fun onReadingStarted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId) {
  }
  
  override fun onMediaPeriodCreated(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId) {
  }
  
  override fun onDownstreamFormatChanged(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, mediaLoadData: MediaSourceEventListener.MediaLoadData) {
  }
  
  override fun onMediaPeriodReleased(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId) {
  }
  
  public companion object {
    /**
     * 5 minutes
     */
    private var UPDATE_INTERVAL = (30 * 10000).toLong()
  }
}
