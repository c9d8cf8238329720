/*
 * Runs the full-screen player screen: start() binds the activity's views, wires their listeners
 * and starts playback, and touch gestures then drive brightness, volume, the overlay menu and the
 * sliding event and channel lists. The controller registers itself as the shared media player's
 * listener and as the video surface callback. Playback callbacks (prepare, play, stop, errors,
 * event and quality changes) and surface lifecycle events therefore arrive here and update the
 * progress bar, overlay image, labels and dialogs. The current program is read from
 * DigiOnline.mediaPlayerEvent and the player from DigiOnline.instance, both shared with the rest
 * of the app. The view fields stay null until start() runs, so calls made before it change nothing
 * visible. Leaving the screen goes through FullScreenPlayControllerListener, and clearing isActive
 * also stops the periodic stream-info loop.
 */
package hu.pelviza.online.v4.controller

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Pair
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.framework.CastButtonFactory

import hu.pelviza.helper.Logger
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.Ticket
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.adapter.AspectAdapter
import hu.pelviza.online.v4.adapter.AspectRatio
import hu.pelviza.online.v4.adapter.ChannelLogoAdapter
import hu.pelviza.online.v4.adapter.DateAdapter
import hu.pelviza.online.v4.adapter.EventListAdapter
import hu.pelviza.online.v4.adapter.OnItemClickListener
import hu.pelviza.online.v4.adapter.Quality
import hu.pelviza.online.v4.adapter.QualityAdapter
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.dialog.BugReportDialog
import hu.pelviza.online.v4.dialog.DialogBuilder
import hu.pelviza.online.v4.mediaplayer.DigiOnlinePlayerListener
import hu.pelviza.online.v4.service.MediaPlayerService
import hu.pelviza.online.v4.tasks.AuthenticationTask
import hu.pelviza.online.v4.tasks.BitmapLoader
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.utils.PasswordListener
import hu.pelviza.online.v4.utils.ReportSender
import hu.pelviza.online.v4.view.ProgressBar
import hu.pelviza.online.v4.view.VideoView

import java.io.File
import java.util.Date
import java.util.Locale

import kotlin.math.abs

/**
 * Takes its views, window, dialogs and cast state from mainActivity, and reports exit,
 * send-to-back and stop to fullScreenPlayControllerListener. It is the click listener for the side
 * lists, the listener for player callbacks and the callback for the video surface.
 */
class FullScreenPlayController(internal val mainActivity: MainActivity, internal val fullScreenPlayControllerListener: FullScreenPlayControllerListener) : OnItemClickListener, DigiOnlinePlayerListener, SurfaceHolder.Callback {

    private var gestureScanner: GestureDetector? = null
    private var aspectSelector: Spinner? = null
    private var qualitySelector: Spinner? = null
    private var reportTextView: TextView? = null
    private var eventListView: ListView? = null
    private var channelListView: ListView? = null
    /**
     * Stays -1 until a channel is clicked. The channel adapter's notifyDataSetChanged override
     * uses it to scroll the channel list back to the clicked row.
     */
    private var selectedChannelPosition = -1
    private var volumeIndicator: ProgressBar? = null
    private var brightnessIndicator: ProgressBar? = null
    private var videoOverlay: ImageView? = null
    private var streamSeekBar: SeekBar? = null
    private var streamPositionView: TextView? = null
    private var streamLengthView: TextView? = null
    internal var currentTimeView: TextView? = null
    private var lockButton: TextView? = null
    private var favoriteButton: TextView? = null
    private var exitButton: TextView? = null
    private var sendBackButton: TextView? = null
    private var audioManager: AudioManager? = null
    private var dateSelector: Spinner? = null
    private var progressLayout: RelativeLayout? = null
    private var statLabel: TextView? = null
    private var menuLayout: RelativeLayout? = null
    private var informationView: TextView? = null
    private var videoView: VideoView? = null
    internal var progressBar: android.widget.ProgressBar? = null
    private var selectedDate: Date? = null
    /**
     * Read by the stream-info loop; while it is true the loop stops posting itself again.
     */
    private var paused: Boolean = false
    /**
     * Holds the most recent stream-info loop. The loop's identity check against this field makes
     * any older loop stop once a new one has been stored.
     */
    private var streamInfoUpdater: Runnable? = null
    private var lockAlert: Toast? = null
    private var screenLocked: Boolean = false
    /**
     * Starts true and is cleared when the user accepts the mobile network warning or a video error
     * occurs. While it is true, startPlayback may show the warning again and qualityChanged does
     * not restart playback.
     */
    private var showNetworkWarning = true
    /**
     * True while the user drags the seek bar, so setStreamInfo leaves the thumb where the finger
     * is instead of moving it to the live position.
     */
    private var seeking: Boolean = false
    private var mediaRouteButton: MediaRouteButton? = null
    internal var batteryPercentageView: TextView? = null
    internal var batteryIcon: TextView? = null
    /**
     * Cleared on this class's exit paths. The stream-info loop checks it before posting itself
     * again.
     */
    var isActive = false
        internal set
    private var informationLayout: RelativeLayout? = null
    /**
     * The pending auto-hide task for the menu; resetMenuHider replaces it.
     */
    private var menuHider: CancellableRunnable? = null
    /**
     * Bound to the main looper, so the delayed menu hider and stream-info runs touch the views on
     * the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var channelImage: ImageView? = null
    internal var channelNameView: TextView? = null
    internal var currentEventDescriptionView: TextView? = null
    internal var currentEventNameBottomView: TextView? = null
    internal var currentEventNameView: TextView? = null
    private var qualityAdapter: QualityAdapter? = null
    private var channelLogoAdapter: ChannelLogoAdapter? = null
    private var eventListAdapter: EventListAdapter? = null
    private var dateAdapter: DateAdapter? = null
    /**
     * Non-null while the video-error or program-not-started dialog is open, which stops a second
     * copy from being stacked on top. Pressing OK in either dialog resets it.
     */
    internal var alertDialog: AlertDialog? = null

    /**
     * volumeValue is a fraction from 0 to 1; anything outside that range only hides the indicator.
     * The fraction is scaled to the music stream's maximum index and truncated: with a maximum of
     * 15 and 0.5, cVol is 7.5, so both the indicator and the stream get 7 while the label reads
     * 50%. Without an AudioManager the indicator maximum and progress fall back to 0.
     */
    private fun setVolume(volumeValue: Float) {
        if (volumeValue < 0 || volumeValue > 1) {
            volumeIndicator?.visibility = View.INVISIBLE
            return
        }
        val maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val cVol = maxVolume?.let { it * volumeValue }
        volumeIndicator?.maximum = maxVolume ?: 0
        Logger.logMessage("max: $maxVolume, current: $cVol", 3)
        volumeIndicator?.setProgress(cVol?.toInt() ?: 0)
        audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, cVol?.toInt() ?: 0, 0)
        // One fade-out object is started on both the indicator and the label so they disappear
        // together after 2000 ms. Its end listener hides them, which leaves them gone rather than
        // merely transparent.
        val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
        alphaAnimation.duration = 2000
        informationView?.text = String.format(Locale.ENGLISH, "%s: %d%%", mainActivity.getString(R.string.ss_volume), (volumeValue * 100).toInt())
        volumeIndicator?.visibility = View.VISIBLE
        informationView?.visibility = View.VISIBLE
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                volumeIndicator?.visibility = View.INVISIBLE
                informationView?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        volumeIndicator?.startAnimation(alphaAnimation)
        informationView?.startAnimation(alphaAnimation)
    }

    /**
     * Sets a brightness override for this window only, not the system setting. The changed
     * attributes must be assigned back to the window to take effect. For example, 0.3 gives
     * indicator progress 30 of 100 and a label reading 30%; values outside 0..1 only hide the
     * indicator.
     */
    private fun setBrightness(floatValue: Float) {
        if (floatValue < 0 || floatValue > 1) {
            brightnessIndicator?.visibility = View.INVISIBLE
            return
        }
        val lp = mainActivity.window.attributes
        lp.screenBrightness = floatValue
        brightnessIndicator?.maximum = 100
        brightnessIndicator?.setProgress((floatValue * 100).toInt())
        mainActivity.window.attributes = lp
        val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
        alphaAnimation.duration = 2000
        informationView?.text = String.format(Locale.ENGLISH, "%s: %d%%", mainActivity.getString(R.string.ss_brightness), (lp.screenBrightness * 100).toInt())
        brightnessIndicator?.visibility = View.VISIBLE
        informationView?.visibility = View.VISIBLE
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                brightnessIndicator?.visibility = View.INVISIBLE
                informationView?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        brightnessIndicator?.startAnimation(alphaAnimation)
        informationView?.startAnimation(alphaAnimation)
    }

    /**
     * Must run before the rest of the controller does anything visible. In order it locks the
     * drawer, marks the controller active, registers as player listener, binds the views, stacks
     * them, installs the adapters and listeners, and fills the lists. It then warns if there is no
     * connection, clears the background notification, starts the stream-info loop, hides the
     * system UI, applies the current event and starts playback if the player is idle.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun start() {
        mainActivity.lockDrawer()
        isActive = true
        val digiOnline = DigiOnline.instance
        val mediaPlayer = digiOnline?.mediaPlayer
        // Registering this early means player callbacks during setup reach this controller. Until
        // the views are bound, those callbacks find null fields and change nothing.
        mediaPlayer?.mediaPlayerListener = this
        val castPlayButton = mainActivity.findViewById<View>(R.id.markerCastPlayPlaceholder)
        if (castPlayButton != null) {
            castPlayButton.visibility = View.GONE
        }
        val spacer = mainActivity.findViewById<View>(R.id.itemCastPlayButtonSpacer)
        if (spacer != null) {
            spacer.isEnabled = false
        }
        //init casting
        try {
            mediaRouteButton = mainActivity.findViewById(R.id.fullscreen_mediaroute)
            mediaRouteButton?.dialogFactory = StartDialogFactory()
            CastButtonFactory.setUpMediaRouteButton(mainActivity.applicationContext, mediaRouteButton!!)
        } catch (cnfe: Exception) {
            //do nothing
        }

        lockAlert = Toast.makeText(mainActivity, R.string.s_screen_locked, Toast.LENGTH_SHORT)
        // GestureListener keeps no state of its own, so the separate instance given as the
        // double-tap listener behaves exactly like the first.
        gestureScanner = GestureDetector(mainActivity, GestureListener())
        gestureScanner?.setOnDoubleTapListener(GestureListener())
        audioManager = mainActivity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        val rootLayout = mainActivity.findViewById<RelativeLayout>(R.id.rootLayout)
        videoView = mainActivity.findViewById(R.id.videoView)
        informationView = mainActivity.findViewById(R.id.textInformationView)
        brightnessIndicator = mainActivity.findViewById(R.id.brightnessIndicator)
        volumeIndicator = mainActivity.findViewById(R.id.volumeIndicator)
        progressBar = mainActivity.findViewById(R.id.progressBar)
        lockButton = mainActivity.findViewById(R.id.buttonLock)
        favoriteButton = mainActivity.findViewById(R.id.buttonFavorite)
        aspectSelector = mainActivity.findViewById(R.id.spinnerAspect)
        qualitySelector = mainActivity.findViewById(R.id.spinnerQuality)
        eventListView = mainActivity.findViewById(R.id.listViewEvents)
        channelListView = mainActivity.findViewById(R.id.listViewChannels)
        channelImage = mainActivity.findViewById(R.id.channelLogoView)
        channelNameView = mainActivity.findViewById(R.id.channelNameTextView)
        currentEventNameView = mainActivity.findViewById(R.id.currentEventNameView)
        currentEventNameBottomView = mainActivity.findViewById(R.id.currentEventNameBottomView)
        currentEventDescriptionView = mainActivity.findViewById(R.id.currentEventDescriptionView)
        exitButton = mainActivity.findViewById(R.id.buttonExit)
        sendBackButton = mainActivity.findViewById(R.id.buttonSendBack)
        currentTimeView = mainActivity.findViewById(R.id.currentTimeView)
        batteryPercentageView = mainActivity.findViewById(R.id.batteryPercentage)
        batteryIcon = mainActivity.findViewById(R.id.batteryIcon)
        reportTextView = mainActivity.findViewById(R.id.buttonReport)
        menuLayout = mainActivity.findViewById(R.id.playerMenuLayout)
        streamPositionView = mainActivity.findViewById(R.id.textViewPlayTime)
        streamLengthView = mainActivity.findViewById(R.id.textViewPlayLength)
        streamSeekBar = mainActivity.findViewById(R.id.seekBarPlay)
        dateSelector = mainActivity.findViewById(R.id.spinnerDate)
        statLabel = mainActivity.findViewById(R.id.statLabel)
        videoOverlay = mainActivity.findViewById(R.id.videoOverlay)
        progressLayout = mainActivity.findViewById(R.id.progressLayout)
        informationLayout = mainActivity.findViewById(R.id.informationLayout)

        // Makes this controller the surface callback, so the player's video output follows the
        // surface as it is created, changed and destroyed.
        videoView?.holder?.addCallback(this)
        // bringToFront moves a view to the top of its own parent, so in a shared parent each later
        // call lands above the earlier ones. The progress bar is raised last.
        videoView?.bringToFront()
        videoOverlay?.bringToFront()
        volumeIndicator?.bringToFront()
        brightnessIndicator?.bringToFront()
        menuLayout?.bringToFront()
        dateSelector?.bringToFront()
        statLabel?.bringToFront()
        informationView?.bringToFront()
        progressBar?.bringToFront()
        videoView?.setKeepScreenOn(true)
        qualityAdapter = QualityAdapter(mainActivity, R.layout.textview_white_big)
        aspectSelector?.adapter = AspectAdapter(mainActivity, R.layout.textview_white_big)
        val adapter = aspectSelector?.adapter as? AspectAdapter
        // The aspect is stored per stream id, with -1 used when there is no current channel. A
        // position of -1 means the stored aspect isn't in the adapter, and the spinner keeps its
        // default item.
        val position = adapter?.getItemPosition(Database.getAspectRatio(DigiOnline.mediaPlayerEvent?.channel?.streamId ?: -1)) ?: -1
        if (position != -1) {
            aspectSelector?.setSelection(position)
        }
        qualitySelector?.adapter = qualityAdapter
        // Toggles the lock, then redraws the menu so the lock icon changes and the other controls
        // are hidden or shown to match.
        lockButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                screenLocked = !screenLocked
                setMenuVisible(true)
            }
        })
        // Any scroll in either side list restarts the five-second hide timer, so the menu stays up
        // while the user browses.
        val scrollListener = object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                resetMenuHider()
            }
        }
        eventListView?.setOnScrollListener(scrollListener)
        channelListView?.setOnScrollListener(scrollListener)

        // Every touch on the root layout goes to the gesture detector. The detector's onDown
        // returns true, so the root keeps receiving the rest of the gesture.
        rootLayout.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                return if (gestureScanner != null) {
                    gestureScanner!!.onTouchEvent(event)
                } else {
                    true
                }
            }
        })
        reportTextView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The dialog window is made non-focusable while it is shown, then given the
                // activity's system UI flags so the hidden bars stay hidden. The flag is cleared
                // afterwards so the dialog can take input.
                val bugReportDialog = BugReportDialog(mainActivity, DigiOnline.mediaPlayerEvent?.channel, DigiOnline.instance?.mediaPlayer?.quality).create()
                bugReportDialog.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                bugReportDialog.show()
                bugReportDialog.window?.decorView?.systemUiVisibility = mainActivity.window.decorView.systemUiVisibility
                bugReportDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        })
        // Send-to-back leaves the player running; it only deactivates this controller and hands
        // off to the listener.
        sendBackButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                isActive = false
                fullScreenPlayControllerListener.playerSentToBack()
            }
        })
        // A failure while stopping is ignored so the exit still happens. The listener hears
        // playerStopped before playerExited.
        exitButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    DigiOnline.instance?.mediaPlayer?.stopPlayer()
                } catch (e: Throwable) {
                    //do nothing
                }

                isActive = false
                fullScreenPlayControllerListener.playerStopped()
                fullScreenPlayControllerListener.playerExited(null)
            }
        })
        // Stores the chosen aspect for the current stream and re-lays the video at once. An
        // unreadable selection falls back to ASPECT_FULL_SCREEN.
        aspectSelector?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                val aspect = aspectSelector?.selectedItem as? AspectRatio ?: AspectRatio.ASPECT_FULL_SCREEN
                Logger.logMessage("Setting aspect:  " + aspect, 3)
                Database.setAspectRatio(DigiOnline.mediaPlayerEvent?.channel?.streamId ?: -1, aspect)

                resizeVideoPlayer()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            aspectSelector?.setPopupBackgroundResource(R.color.black_transparent)
            qualitySelector?.setPopupBackgroundResource(R.color.black_transparent)
        }
        // Seek bar values are milliseconds, because setStreamInfo sets max to the player's
        // duration in ms. progressVal keeps the last position the user chose while the player was
        // playing.
        streamSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var progressVal: Int = 0

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val mediaPlayer = DigiOnline.instance?.mediaPlayer
                    if (mediaPlayer?.isPlaying == true) {
                        progressVal = progress

                        // Splits the millisecond position into hours, minutes and seconds.
                        // Example: 3723500 ms gives 3723 s, so hours is 1 with 123 s left, minutes
                        // is 2 and seconds is 3, shown as 01:02:03. 125000 ms has no hours and
                        // shows as 02:05.
                        var duration = progressVal / 1000
                        val hours = duration / 3600
                        duration -= (hours * 3600).toInt()
                        val minutes = duration / 60
                        duration -= (minutes * 60).toInt()
                        val seconds = duration

                        if (hours.toInt() != 0) {
                            informationView?.text = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds)
                        } else {
                            informationView?.text = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
                        }

                        setMenuVisible(true)
                    }

                }
            }

            // Setting seeking stops setStreamInfo from moving the thumb during the drag. The label
            // shows the thumb's starting time in the same format as onProgressChanged.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
                var duration = seekBar.progress / 1000
                val hours = duration / 3600
                duration -= (hours * 3600).toInt()
                val minutes = duration / 60
                duration -= (minutes * 60).toInt()
                val seconds = duration

                if (hours.toInt() != 0) {
                    informationView?.text = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds)
                } else {
                    informationView?.text = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds)
                }

                informationView?.visibility = View.VISIBLE
            }

            // Ends the drag and seeks to progressVal, the last position recorded while playing.
            // Then it redraws the labels at once instead of waiting for the next loop run.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                informationView?.visibility = View.GONE
                val mediaPlayer = DigiOnline.instance?.mediaPlayer
                mediaPlayer?.seekTo(progressVal)
                setStreamInfo()
            }
        })
        // Both side lists start hidden; a horizontal fling or a tap on the bottom event name
        // slides them in.
        eventListView?.visibility = View.GONE
        channelListView?.visibility = View.GONE
        setupQualitySelector()
        setStreamInfo()
        fillLists()
        // When returning to a stream that is already playing, this clears the spinner and overlay
        // right away.
        if (DigiOnline.instance?.mediaPlayer?.isPlaying == true) {
            playStarted()
        }
        // Without a connection a dialog offers only exit; both OK and cancel leave the player.
        // Setup still continues below while the dialog is open.
        if (!mainActivity.hasInternetConnection()) {

            val builder = DialogBuilder(mainActivity)
            builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    isActive = false
                    fullScreenPlayControllerListener.playerExited(null)
                }
            })
            builder.setTitle(R.string.ss_error)
            builder.setMessage(R.string.ss_no_internet)
            builder.setPositiveButton(R.string.ss_ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    isActive = false
                    fullScreenPlayControllerListener.playerExited(null)
                }
            })
            builder.show()

        }

        // When background play is enabled, sends the service the command to clear its
        // notification.
        if (Database.isBackgroundPlayEnabled()) {
            val intent = Intent(mainActivity, MediaPlayerService::class.java)
            intent.putExtra("hu.pelviza.online.v4.service.MediaPlayerService.COMMAND", "COMMAND_CLEAR_NOTIFICATION")
            mainActivity.startService(intent)
        }
        DigiOnline.instance?.mediaPlayer?.mediaPlayerListener = this
        // Without a video view, the update loop, system UI hiding, menu touch listener and
        // playback start below are all skipped.
        if (videoView == null) {
            return
        }
        // Refreshes the stream info every 250 ms while paused is false, the controller is active
        // and this is the latest loop. The first run is posted on the video view, later runs go
        // through handler.
        streamInfoUpdater = object : Runnable {

            override fun run() {

                // Labels are only refreshed while the player reports playing, so a preparing or
                // stopped player keeps the last values shown.
                if (DigiOnline.instance?.mediaPlayer?.isPlaying == true) {
                    setStreamInfo()
                }

                if (!paused && isActive && streamInfoUpdater === this) {
                    handler.postDelayed(this, 250)
                }
            }

        }
        videoView?.post(streamInfoUpdater)

        // Before KitKat a fixed flag value is written; from KitKat on, the immersive set in
        // hiddenUI is used.
        val decorView = mainActivity.window.decorView
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            decorView.systemUiVisibility = 8
        } else {
            decorView.systemUiVisibility = hiddenUI
        }
        menuLayout?.setOnTouchListener(MenuTouchListener(decorView))
        // Pushes the player's current event into the views and clears the spinner and overlay.
        // Errors are logged rather than thrown, so start() still reaches the playback check.
        try {
            eventChanged(DigiOnline.instance?.mediaPlayer?.event)
            playStarted()
        } catch (e: Exception) {
            Logger.logError(e, ReportSender)
        }

        // An idle player goes through startPlayback, which handles authentication, tickets and the
        // mobile network warning.
        if (DigiOnline.instance?.mediaPlayer?.isPlaying != true) {
            startPlayback()
        }
    }

    /**
     * With no event, shows zero position and empty length and disables the seek bar. An empty
     * event shows the empty length and a disabled bar; otherwise max is the duration in ms.
     * Example: 5430000 ms is 5430 s, so hours is 1 and 1830 s remain, shown as 1:30:30. 754000 ms
     * has no hours and shows as 12:34. Hours are not zero-padded here, unlike in the seek label.
     */
    private fun setStreamInfo() {
        if (DigiOnline.mediaPlayerEvent == null) {
            streamPositionView?.setText(R.string.ss_zero_time)
            streamLengthView?.setText(R.string.ss_empty_length)
            streamSeekBar?.max = 0
            streamSeekBar?.isEnabled = false
            return
        }
        val duration = DigiOnline.instance?.mediaPlayer?.duration ?: 0L
        if (DigiOnline.mediaPlayerEvent?.isEmpty == true) {
            streamLengthView?.setText(R.string.ss_empty_length)
            streamSeekBar?.max = 0
            streamSeekBar?.isEnabled = false
        } else {
            streamSeekBar?.max = duration.toInt()
            var seconds = duration / 1000
            val hours = seconds / 3600
            var displayDuration = ""
            if (hours != 0L) {
                displayDuration = hours.toString() + ":"
                seconds -= hours * 3600
            }
            displayDuration += String.format(Locale.getDefault(), "%02d", seconds / 60) + ":"
            displayDuration += String.format(Locale.getDefault(), "%02d", seconds - seconds / 60 * 60)
            streamLengthView?.text = displayDuration
        }
        // The position label uses the same formatting as the length. The thumb only follows it
        // while the user is not dragging.
        val position = DigiOnline.instance?.mediaPlayer?.currentPosition ?: 0L
        if (!seeking) {
            streamSeekBar?.progress = position.toInt()
        }
        // show minutes, if have hours too add them
        var seconds = position / 1000
        val hours = seconds / 3600
        var displayDuration = ""
        if (hours != 0L) {
            displayDuration = hours.toString() + ":"
            seconds -= hours * 3600
        }
        displayDuration += String.format(Locale.getDefault(), "%02d", seconds / 60) + ":"
        displayDuration += String.format(Locale.getDefault(), "%02d", seconds - seconds / 60 * 60)
        streamPositionView?.text = displayDuration
    }

    /**
     * Clears the quality list and, if there is an event, refills it with four entries tied to the
     * channel's quality flags. The listener is detached while the player's current quality is
     * selected, defaulting to the first entry, and attached afterwards. A later user choice then
     * sets the player's quality and prepares the stream again.
     */
    private fun setupQualitySelector() {

        qualityAdapter?.clear()
        if (DigiOnline.mediaPlayerEvent == null) {
            return
        }

        val channel = DigiOnline.mediaPlayerEvent?.channel
        // Each entry is paired with the channel's matching flag, and the flag is false when there
        // is no channel.
        qualityAdapter?.add(Quality(Quality.Q_LQ.name, channel != null && channel.isLowQuality))
        qualityAdapter?.add(Quality(Quality.Q_MQ.name, channel != null && channel.isMidQuality))
        qualityAdapter?.add(Quality(Quality.Q_HQ.name, channel != null && channel.isHighQuality))
        qualityAdapter?.add(Quality(Quality.Q_HD.name, channel != null && channel.isHighDefinition))
        qualitySelector?.onItemSelectedListener = null
        qualitySelector?.setSelection(qualityAdapter?.getItemPosition(DigiOnline.instance?.mediaPlayer?.quality)
                ?: 0, true)
        qualitySelector?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                DigiOnline.instance?.mediaPlayer?.quality = qualityAdapter?.getItem(i)

                DigiOnline.instance?.mediaPlayer?.prepare()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }
    }

    /**
     * Does nothing without an event. When shown, the lock button and information layout appear.
     * Locking hides the favorite, aspect, quality, report, date and top-bar controls while leaving
     * the lock button visible. Hiding also closes both side lists. Each call reloads the channel's
     * events and refills the lists, and showing restarts the five-second hide timer.
     */
    private fun setMenuVisible(menuVisible: Boolean) {
        Logger.logMessage("setMenuVisible: " + menuVisible, 2)
        if (DigiOnline.mediaPlayerEvent == null) {
            return
        }

        lockButton?.visibility = if (menuVisible) View.VISIBLE else View.GONE

        if (menuVisible) {
            informationLayout?.visibility = View.VISIBLE
            if (screenLocked) {
                lockButton?.contentDescription = mainActivity.getString(R.string.dsc_unlock_screen)
                lockButton?.setText(R.string.ic_locked)
            } else {
                lockButton?.contentDescription = mainActivity.getString(R.string.dsc_lock_screen)
                lockButton?.setText(R.string.ic_not_locked)
            }
            // A non-empty event shows the progress row and places the information layout above it;
            // otherwise the layout is anchored to the bottom. Passing 0 as the subject removes a
            // RelativeLayout rule.
            if (DigiOnline.mediaPlayerEvent?.isEmpty == false) {
                progressLayout?.visibility = View.VISIBLE
                (informationLayout?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ABOVE, R.id.progressLayout)
                (informationLayout?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
            } else {
                progressLayout?.visibility = View.GONE
                (informationLayout?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ABOVE, 0)
                (informationLayout?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1)
            }
        } else {
            informationLayout?.visibility = View.GONE
            progressLayout?.visibility = View.GONE
        }
        favoriteButton?.visibility = if (menuVisible && !screenLocked) View.VISIBLE else View.GONE
        aspectSelector?.visibility = if (menuVisible && !screenLocked) View.VISIBLE else View.GONE
        qualitySelector?.visibility = if (menuVisible && !screenLocked) View.VISIBLE else View.GONE
        reportTextView?.visibility = if (menuVisible && !screenLocked) View.VISIBLE else View.GONE
        currentEventNameBottomView?.visibility = if (menuVisible && !screenLocked) View.VISIBLE else View.GONE
        if (!menuVisible) {
            eventListView?.visibility = View.GONE
            channelListView?.visibility = View.GONE
        }
        setTopLayoutVisibility(if (menuVisible && !screenLocked) View.VISIBLE else View.GONE)
        // The date selector appears only when the menu is shown, the screen is unlocked and the
        // event is not empty.
        dateSelector?.visibility = if (menuVisible && !screenLocked && DigiOnline.mediaPlayerEvent?.isEmpty != true) View.VISIBLE else View.GONE
        updateInfo()
        fillLists()

        if (menuVisible) {
            resetMenuHider()
        }
    }

    /**
     * The parameter is a visibility constant such as View.VISIBLE or View.GONE, applied to every
     * view in the top bar.
     */
    private fun setTopLayoutVisibility(menuVisible: Int) {
        channelNameView?.visibility = menuVisible
        currentEventNameView?.visibility = menuVisible
        currentEventDescriptionView?.visibility = menuVisible
        batteryIcon?.visibility = menuVisible
        batteryPercentageView?.visibility = menuVisible
        currentTimeView?.visibility = menuVisible
        exitButton?.visibility = menuVisible
        mediaRouteButton?.visibility = menuVisible
        sendBackButton?.visibility = menuVisible
        channelImage?.visibility = menuVisible
    }

    // Reloads the events of the current channel
    private fun updateInfo() {
        // Nothing is loaded when there is no event or the event has no channel.
        if (DigiOnline.mediaPlayerEvent != null) {
            val channel = DigiOnline.mediaPlayerEvent?.channel
            if (channel != null) {
                DigiOnline.loadEvents(null, ChannelInfoLoader(channel, this))
            }
        }
    }

    /**
     * Records the clicked row for later scrolling. While a non-empty event on an unpaid channel is
     * playing, a click only refreshes the lists and does not switch. Otherwise, when a cast
     * session has a name, a dialog offers casting the channel or playing it here; the local choice
     * sets the player's event without calling startPlayback. With a cast session but no name,
     * nothing happens. Without casting, the event is set and playback started.
     */
    override fun onChannelItemClicked(adapter: BaseAdapter?, clickedChannel: Channel?) {
        if (clickedChannel != null) {
            selectedChannelPosition = (adapter as? ChannelLogoAdapter)?.getItemPosition(clickedChannel) ?: 0

            if (DigiOnline.mediaPlayerEvent?.isEmpty != true && DigiOnline.mediaPlayerEvent?.channel?.isPaid != true) {
                fillLists()
                return
            }

            if (mainActivity.isConnectedToCast) {
                val castName = mainActivity.castName
                if (castName != null) {
                    val adb = AlertDialog.Builder(mainActivity)
                    adb.setPositiveButton(castName) { dialogInterface, i -> mainActivity.startCastPlay(Event(clickedChannel)) }.setTitle(R.string.ss_select_action).setIcon(R.drawable.ic_mr_button_connected_00_light)
                            .setNegativeButton(R.string.ss_play_channel) { dialogInterface, i -> DigiOnline.instance?.mediaPlayer?.event = Event(clickedChannel) }

                    adb.show()
                }
            } else {
                DigiOnline.instance?.mediaPlayer?.event = Event(clickedChannel)
                startPlayback()
            }
        }
    }

    override fun onChannelItemLongClicked(adapter: BaseAdapter?, clickedChannel: Channel?) {
        // do nothing
    }

    override fun onEventBuyClicked(adapter: BaseAdapter?, event: Event) {
        // do nothing
    }

    /**
     * Only opens the activity's detail view for the event; playback is not touched.
     */
    override fun onEventItemClicked(adapter: BaseAdapter?, event: Event) {
        mainActivity.showEventDetails(event)
    }

    /**
     * Only hands the event to the player; unlike a channel click, startPlayback is not called
     * here.
     */
    override fun onEventPlayClicked(adapter: BaseAdapter?, event: Event) {
        DigiOnline.instance?.mediaPlayer?.event = event
    }

    override fun onUrlClicked(adapter: BaseAdapter?, url: String) {
        // do nothing
    }

    /**
     * Replaces the video with the monoscope image and shows the connection error text, and hides
     * the spinner.
     */
    override fun urlLoadError(error: DataLoaderError) {
        Logger.logMessage("urlLoadError", 7)
        progressBar?.visibility = View.GONE
        videoOverlay?.visibility = View.VISIBLE
        videoOverlay?.setImageResource(R.drawable.monoscope)
        informationView?.setText(R.string.ss_connection_error)
    }

    override fun urlLoadStarted() {
        // do nothing
    }

    override fun urlLoaded() {
        // do nothing
    }

    /**
     * Shows the spinner while the stream prepares and hides any message left over from earlier.
     */
    override fun prepareStarted() {
        progressBar?.visibility = View.VISIBLE
        informationView?.visibility = View.GONE
    }

    /**
     * Clears the spinner, overlay and message, asks the player to play when ready, and re-applies
     * the stored aspect. start() also calls it directly.
     */
    override fun playStarted() {
        progressBar?.visibility = View.GONE
        videoOverlay?.visibility = View.GONE
        informationView?.visibility = View.GONE
        DigiOnline.instance?.mediaPlayer?.setPlayWhenReady(true)
        resizeVideoPlayer()
    }

    /**
     * Covers the video with black. A view report is sent only when both times are positive: a
     * non-empty event reports its own start and end seconds, and an empty one reports -1 for both.
     * A startTime of 0 sends nothing.
     */
    override fun playStopped(startTime: Long, endTime: Long, event: Event, quality: Quality) {
        progressBar?.visibility = View.GONE
        videoOverlay?.visibility = View.VISIBLE
        videoOverlay?.setImageResource(R.drawable.transparent)
        videoOverlay?.setBackgroundColor(Color.BLACK)
        if (startTime > 0 && endTime > 0 && !event.isEmpty) {
            ReportSender.sendViewReport(event.channel, quality, startTime, event.startSec, event.endSec)
        } else if (startTime > 0 && endTime > 0) {
            ReportSender.sendViewReport(event.channel, quality, startTime, (-1).toLong(), (-1).toLong())
        }
    }

    /**
     * For 5001, a playing stream is stopped and the active user's registration deleted. If the
     * message is non-empty, a dialog asks whether to continue: Yes calls startPlayback and No
     * exits; an empty message shows no dialog. For 5006 while playing, the stream is stopped and
     * the message shown. Any other case, including 5006 when not playing, only shows the message.
     */
    override fun streamError(errorCode: Int, error: String, startTime: Long, endTime: Long) {
        Logger.logMessage("streamError", 7)
        progressBar?.visibility = View.GONE
        videoOverlay?.visibility = View.VISIBLE
        videoOverlay?.setImageResource(R.drawable.monoscope)
        Logger.logMessage(error, 4)
        if (errorCode == 5001) {
            if (DigiOnline.instance?.mediaPlayer?.isPlaying == true) {
                DigiOnline.instance?.mediaPlayer?.stopPlayer()
            }
            val activeUser = Database.getActiveUser()
            if (activeUser != null) {
                Database.deleteRegistration(activeUser)
            }
            if (error.length > 0) {
                val builder = AlertDialog.Builder(mainActivity)
                builder.setTitle(R.string.ss_error)
                builder.setPositiveButton(R.string.ss_yes, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        startPlayback()
                    }
                })
                builder.setNegativeButton(R.string.ss_no, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        isActive = false
                        fullScreenPlayControllerListener.playerExited(null)
                    }
                })
                builder.setMessage(error + "\n" + mainActivity.getString(R.string.ss_q_continue_playback))
                builder.show()
            }
        } else if (errorCode == 5006 && DigiOnline.instance?.mediaPlayer?.isPlaying == true) {
            DigiOnline.instance?.mediaPlayer?.stopPlayer()
            informationView?.setText(error)
            informationView?.visibility = View.VISIBLE
        } else {
            informationView?.setText(error)
            informationView?.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the monoscope and an error dialog, unless one is already open according to
     * alertDialog. OK passes the exception to playerExited. The player is stopped and
     * showNetworkWarning cleared, so a later startPlayback skips the mobile warning.
     */
    override fun videoError(error: Exception, startTime: Long, endTime: Long) {
        videoOverlay?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        videoOverlay?.setImageResource(R.drawable.monoscope)
        informationView?.setText(R.string.ss_video_error)
        if (alertDialog == null) {
            val builder = AlertDialog.Builder(mainActivity)
            builder.setTitle(R.string.ss_error)
            builder.setPositiveButton(R.string.ss_ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    alertDialog = null
                    fullScreenPlayControllerListener.playerExited(error)
                    isActive = false
                }
            })
            builder.setMessage(R.string.ss_video_error)
            alertDialog = builder.create()
            alertDialog?.show()
        }
        DigiOnline.instance?.mediaPlayer?.stopPlayer()
        showNetworkWarning = false
    }

    /**
     * Fills the stats label with the file name from the URL path, the kilobytes loaded, the
     * seconds taken and the rate. Example: 512000 bytes in 2000 ms gives 500.00kB, 2.000000 s and
     * 250.00kB/s. A zero duration yields Infinity or NaN in the rate rather than an exception, and
     * any exception leaves the label unchanged.
     */
    override fun onLoadCompleted(url: String, loadDurationMs: Long, bytesLoaded: Long) {
        try {
            val data = Uri.parse(url)
            if (statLabel != null) {
                statLabel!!.setText(String.format(Locale.ENGLISH, "%s\n%.2fkB@%02fs\n%.2fkB/s", File(data.path ?: "").name, bytesLoaded / 1024f, loadDurationMs / 1000f, (bytesLoaded / (loadDurationMs / 1000f) / 1024f)))
            }
        } catch (e: Exception) {
            //do nothing
        }

    }

    /**
     * Rebuilds the quality list and lays out the progress row for non-empty unpaid events. It sets
     * up the favorite button and date selector and enables the seek bar only when unlocked,
     * non-empty and unpaid. It then creates the date adapter once, shows the menu, loads the
     * channel logo and fills the names. Finally it lets a tap on the bottom event name open both
     * side lists.
     */
    override fun eventChanged(event: Event?) {
        setupQualitySelector()
        if (DigiOnline.mediaPlayerEvent?.isEmpty == false && DigiOnline.mediaPlayerEvent?.channel?.isPaid != true) {
            progressLayout?.visibility = View.VISIBLE
            (informationLayout?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ABOVE, R.id.progressLayout)
            (informationLayout?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
        } else {
            progressLayout?.visibility = View.GONE
            (informationLayout?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ABOVE, 0)
            (informationLayout?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1)
        }

        // For a non-empty unpaid event the favorite button is disabled and the date selector
        // shown. In the other case the selector is hidden and the button toggles the channel's
        // isFavorite flag, with the heart icon updated on the spot.
        if (DigiOnline.mediaPlayerEvent?.isEmpty != true && DigiOnline.mediaPlayerEvent?.channel?.isPaid != true) {
            favoriteButton?.isEnabled = false
            dateSelector?.visibility = View.VISIBLE
        } else {
            dateSelector?.visibility = View.GONE
            favoriteButton?.isEnabled = true
            if (DigiOnline.mediaPlayerEvent?.channel?.isFavorite == true) {
                favoriteButton?.setText(R.string.ic_heart)
                favoriteButton?.contentDescription = mainActivity.getString(R.string.dsc_favorite_remove)
            } else {
                favoriteButton?.setText(R.string.ic_heart_empty)
                favoriteButton?.contentDescription = mainActivity.getString(R.string.dsc_favorite_add)
            }
            favoriteButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (DigiOnline.mediaPlayerEvent?.channel?.isFavorite == true) {
                        favoriteButton?.setText(R.string.ic_heart_empty)
                        DigiOnline.mediaPlayerEvent?.channel?.isFavorite = false
                    } else {
                        favoriteButton?.setText(R.string.ic_heart)
                        DigiOnline.mediaPlayerEvent?.channel?.isFavorite = true
                    }
                }
            })
        }
        streamSeekBar?.isEnabled = !screenLocked && DigiOnline.mediaPlayerEvent?.isEmpty != true && DigiOnline.mediaPlayerEvent?.channel?.isPaid != true
        if (DigiOnline.mediaPlayerEvent?.isEmpty != true) {
            if (DigiOnline.mediaPlayerEvent?.channel?.isPaid == true) {
                fillLists()
            } else {
                // The selected date follows the event on each change. When the date adapter
                // already exists, the spinner's selection is not moved to match.
                selectedDate = DigiOnline.mediaPlayerEvent?.date
                if (dateAdapter == null) {
                    // The adapter is built once, covering from 777600000 ms before the start of
                    // the current day up to TimeUtils.endDateOfCurrentDay.
                    dateAdapter = DateAdapter(mainActivity, Date(TimeUtils.getStartOfCurrentDay() - 777600000L), TimeUtils.endDateOfCurrentDay, false)
                    dateAdapter?.setTextColor(mainActivity.resources.getColor(R.color.white))
                    dateSelector?.adapter = dateAdapter
                    selectedDate = DigiOnline.mediaPlayerEvent?.date

                    dateSelector?.setSelection(dateAdapter?.getItemPosition(selectedDate) ?: 0)
                    fillLists()
                    dateSelector?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                            // An item whose second value is a non-empty LongArray selects a date
                            // at that array's first value. Anything else falls back to the current
                            // time. The lists are refilled for the new day.
                            selectedDate = (adapterView?.adapter?.getItem(i) as? Pair<*, *>)?.second
                                    .let { it as? LongArray }
                                    .takeIf { it?.isNotEmpty() == true }
                                    ?.run { Date(first()) }
                                    ?: Date()
                            fillLists()
                        }

                        override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                    }
                }
            }
        } else {
            fillLists()
        }
        setMenuVisible(true)

        try {
            val channel = DigiOnline.mediaPlayerEvent?.channel
            if (channel != null) {
                // The default bitmap is shown while the logo loads; a cached or freshly loaded
                // bitmap replaces it, and errors are only logged.
                val bitmapLoader = BitmapLoader(channel.logoKey, channel.logoUrl, object : DataLoaderListener<Bitmap> {
                    override fun onLoadedFromCache(data: Bitmap) {
                        channelImage?.setImageBitmap(data)
                    }

                    override fun onLoadStarted() {
                        channelImage?.setImageBitmap(MainActivity.DEFAULT_BITMAP)
                    }

                    override fun onLoadFinished(data: Bitmap) {
                        channelImage?.setImageBitmap(data)
                    }

                    override fun onLoadError(error: DataLoaderError) {
                        Logger.logError(error.exception, ReportSender)
                    }

                    override fun onLoadedFromMemoryCache(result: Bitmap) {
                        channelImage?.setImageBitmap(result)
                    }
                })
                bitmapLoader.squareSize = 200
                bitmapLoader.start()
            }
        } catch (e: Exception) {
            Logger.logError(e, ReportSender)
        }

        // Names are first taken from the event itself. The loadEvents callback below then replaces
        // them with the channel's current event, or with empty text when none is found, and does
        // nothing if the channel has gone.
        channelNameView?.text = DigiOnline.mediaPlayerEvent?.channel?.streamName ?: ""
        currentEventNameView?.text = DigiOnline.mediaPlayerEvent?.name
        currentEventNameBottomView?.text = DigiOnline.mediaPlayerEvent?.name
        currentEventDescriptionView?.text = DigiOnline.mediaPlayerEvent?.description
        DigiOnline.loadEvents(null, { events, categories, error ->
            val channel = DigiOnline.mediaPlayerEvent?.channel ?: return@loadEvents
            val currentEvent = events?.getCurrentEvent(channel)
            currentEventNameView?.text = currentEvent?.name ?: ""
            currentEventNameBottomView?.text = currentEvent?.name ?: ""
            currentEventDescriptionView?.text = currentEvent?.description ?: ""
        })
        // Shows the menu, then opens both lists when neither is visible and the channel is not
        // paid. The event list is given 40% of the real screen width, for example 768 px on a 1920
        // px wide display. The event list slides in from the left by its width and the channel
        // list from the right, each over 1000 ms.
        val listener = object : View.OnClickListener {
            override fun onClick(view: View) {
                setMenuVisible(true)

                if ((eventListView == null || eventListView!!.visibility != View.VISIBLE) &&
                        (channelListView == null || channelListView!!.visibility != View.VISIBLE) &&
                        DigiOnline.mediaPlayerEvent?.channel?.isPaid != true) {
                    val metrics = DisplayMetrics()
                    if (Build.VERSION.SDK_INT > 16) {
                        mainActivity.windowManager.defaultDisplay.getRealMetrics(metrics)
                    } else {
                        mainActivity.windowManager.defaultDisplay.getMetrics(metrics)
                    }
                    val params = eventListView?.layoutParams
                    if (params != null) {
                        params.width = (metrics.widthPixels * 0.4).toInt()
                    }
                    eventListView?.layoutParams = params

                    eventListView?.measure(0, 0)
                    val eventListViewWidth = eventListView?.width ?: 0
                    val channelListViewWidth = channelListView?.width ?: 0
                    var eventAnimation: TranslateAnimation
                    var channelAnimation: TranslateAnimation
                    if (eventListView?.visibility == View.VISIBLE) {
                        eventAnimation = TranslateAnimation(0f, (-eventListViewWidth).toFloat(), 0f, 0f)
                        channelAnimation = TranslateAnimation(0f, channelListViewWidth.toFloat(), 0f, 0f)
                    } else {
                        eventAnimation = TranslateAnimation((-eventListViewWidth).toFloat(), 0f, 0f, 0f)
                        channelAnimation = TranslateAnimation(channelListViewWidth.toFloat(), 0f, 0f, 0f)
                    }
                    eventListView?.visibility = View.VISIBLE
                    channelListView?.visibility = View.VISIBLE
                    dateSelector?.visibility = if (DigiOnline.mediaPlayerEvent?.isEmpty != true && DigiOnline.mediaPlayerEvent?.channel?.isPaid != true) View.VISIBLE else View.GONE
                    eventAnimation.duration = 1000
                    channelAnimation.duration = 1000
                    eventListView?.animation = eventAnimation
                    channelListView?.animation = channelAnimation
                    eventListView?.animate()
                    channelListView?.animate()
                }
            }

        }
        currentEventNameBottomView?.setOnClickListener(listener)
        fillLists()
    }

    /**
     * Does nothing without an event. The event adapter is created once, restyled on each call and
     * offers the VOD option only for non-empty unpaid events. With no selected date the interval
     * is passed as nulls; otherwise it runs from the date to its end of day. The channel adapter
     * is also created once, and the current stream is excluded from it on each call.
     */
    private fun fillLists() {
        if (DigiOnline.mediaPlayerEvent == null) {
            return
        }
        if (eventListAdapter == null) {

            eventListAdapter = EventListAdapter(mainActivity, DigiOnline.mediaPlayerEvent?.channel, null, this, null)
        }
        eventListAdapter?.apply {
            setTextColor(R.color.white)
            setBackgroundColor(R.color.transparent)
            setOutdatedEventBackgroundColor(R.color.transparent)
            setCurrentEventBackgroundColor(R.color.transparent)
            setShowVODOption(DigiOnline.mediaPlayerEvent?.isEmpty != true && DigiOnline.mediaPlayerEvent?.channel?.isPaid != true)
        }

        eventListView?.adapter = eventListAdapter
        if (selectedDate == null) {
            eventListAdapter?.setChannelAndInterval(DigiOnline.mediaPlayerEvent?.channel, null, null, true)
        } else {
            val date = selectedDate
            eventListAdapter?.setChannelAndInterval(DigiOnline.mediaPlayerEvent?.channel, date, TimeUtils.endOfDay(date), true)
        }

        if (channelLogoAdapter == null) {
            channelLogoAdapter = object : ChannelLogoAdapter(mainActivity,
                    null,
                    (-1).toLong(),
                    DigiOnline.mediaPlayerEvent?.channel?.streamId ?: -1,
                    DigiOnline.mediaPlayerEvent?.isEmpty != true,
                    DigiOnline.mediaPlayerEvent?.channel?.isPaid == true,
                    this,
                    R.layout.channel_listitem_vertical) {
                override fun notifyDataSetChanged() {
                    super.notifyDataSetChanged()

                    try {
                        // Scrolls back to the clicked channel after each data change. Position 0
                        // and the initial -1 are skipped: with 30 rows, position 12 scrolls, while
                        // 0 or 30 do not.
                        if (selectedChannelPosition in 1 until count) {
                            channelListView?.setSelection(selectedChannelPosition)
                        }
                    } catch (e: Throwable) {
                        //do nothing
                    }

                }
            }
            channelLogoAdapter?.setExcludedStream(DigiOnline.mediaPlayerEvent?.channel?.streamId ?: -1)
            channelListView?.adapter = channelLogoAdapter
        } else {
            channelLogoAdapter?.setExcludedStream(DigiOnline.mediaPlayerEvent?.channel?.streamId ?: -1)
        }
        channelLogoAdapter?.notifyDataSetChanged()
        eventListAdapter?.notifyDataSetChanged()
    }

    /**
     * Above API 16 the real display size is used. With 16:9, a screen whose width/height is at
     * most 16/9 gets setHeightRatio(9/16): 1920x1080 gives 1.777…, which is not above 16/9. A
     * 2340x1080 screen gives about 2.17 and takes setWidthRatio instead. 4:3 works the same way
     * with 3/4. Full screen passes height/width, about 0.4615 for 2340x1080.
     */
    private fun resizeVideoPlayer() {
        val metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT > 16) {
            mainActivity.windowManager.defaultDisplay.getRealMetrics(metrics)
        } else {
            mainActivity.windowManager.defaultDisplay.getMetrics(metrics)
        }
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        val channelId = DigiOnline.mediaPlayerEvent?.channel?.streamId ?: -1
        val aspect = Database.getAspectRatio(channelId)
        when (aspect) {
            AspectRatio.ASPECT_16_9 -> {
                if (screenWidth.toFloat() / screenHeight <= 16.0f / 9.0f) {
                    videoView?.setHeightRatio(9.0f / 16.0f)
                } else {
                    videoView?.setWidthRatio(9.0f / 16.0f)
                }
            }
            AspectRatio.ASPECT_4_3 -> {
                if (screenWidth.toFloat() / screenHeight <= 4.0f / 3.0f) {
                    videoView?.setHeightRatio(3.0f / 4.0f)
                } else {
                    videoView?.setWidthRatio(3.0f / 4.0f)
                }
            }
            AspectRatio.ASPECT_FULL_SCREEN -> {
                videoView?.setHeightRatio(screenHeight / screenWidth.toFloat())
            }
        }
    }

    /**
     * An encrypted channel runs the authentication task and returns if the active user isn't
     * registered; a registered user falls through to the normal start. A paid channel with a
     * ticket goes through the ticket path and returns. The normal start shows the spinner, then
     * either warns about mobile data, re-runs playStarted for a playing stream, or stops and
     * prepares the player. Failures here exit with the exception.
     */
    internal fun startPlayback() {
        val ticket = DigiOnline.mediaPlayerEvent?.ticket
        if (DigiOnline.mediaPlayerEvent?.channel?.isEncrypted == true) {

            val activeUser = Database.getActiveUser()
            val password = Database.getPassword(activeUser)
            val authenticationTask = AuthenticationTask(mainActivity, activeUser, password
                    ?: "", true, AuthTaskListener(this))
            if (!AuthenticationTask.isRegistered(activeUser)) {
                authenticationTask.start()
                return
            }

        } else if (ticket != null && DigiOnline.mediaPlayerEvent?.channel?.isPaid == true) {
            // startSec is in seconds and the current time is in ms. With startSec 1000 and a
            // current time of 999500 ms, 1000 > 999, so the not-started dialog appears and OK
            // exits.
            if ((DigiOnline.mediaPlayerEvent?.startSec ?: 0) > TimeUtils.getCurrentTime() / 1000) {

                if (alertDialog == null) {
                    val builder = AlertDialog.Builder(mainActivity)
                    builder.setTitle(R.string.ss_error)
                    builder.setMessage(R.string.ss_program_not_started)
                    builder.setPositiveButton(R.string.ss_ok, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            alertDialog = null
                            isActive = false
                            fullScreenPlayControllerListener.playerExited(null)
                        }
                    })
                    alertDialog = builder.show()
                }
                return
            }
            val listener = TicketLoaderListener(this)

            // When the user enters a ticket password, it is wrapped in a new Ticket for the event
            // id and fed to the loader listener as if it had been loaded. Failing the prompt
            // exits.
            val actionAfterPasswordset = object : PasswordListener {
                override fun onSuccess(password: String) {
                    val passwordFromService = Ticket(DigiOnline.mediaPlayerEvent?.id
                            ?: 0, null, null)
                    listener.onLoadStarted()
                    passwordFromService.error = null
                    passwordFromService.password = password
                    listener.onLoadFinished(passwordFromService)
                }

                override fun onFailed() {
                    isActive = false
                    fullScreenPlayControllerListener.playerExited(null)
                }
            }

            // A blank ticket password opens the password prompt; otherwise the existing ticket
            // goes straight to the listener as if loaded from the server.
            if (ticket.password.isNullOrBlank()) {
                MainActivity.getTicketPassword(mainActivity, actionAfterPasswordset, DigiOnline.mediaPlayerEvent)
                return
            }
            listener.onLoadStarted()
            listener.onLoadedFromServer(ticket)
            return
        }

        informationView?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
        // The warning shows only when the player is idle, the setting is on, the device is on
        // mobile data and the warning hasn't been accepted. Yes clears the flag and restarts the
        // stream, and No exits. The dialog can't be cancelled, so one of the two must be chosen.
        if (DigiOnline.instance?.mediaPlayer?.isPlaying != true && Database.mobileNetworkWarn &&
                DigiOnline.instance?.isOnMobileNetwork == true && showNetworkWarning) {

            val builder = DialogBuilder(mainActivity)
            builder.setTitle(R.string.ss_warning)
            builder.setMessage(R.string.ss_no_wireless_warn)
            builder.setPositiveButton(R.string.ss_yes, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    try {
                        showNetworkWarning = false
                        DigiOnline.instance?.mediaPlayer?.stopPlayer()
                        DigiOnline.instance?.mediaPlayer?.prepare()
                    } catch (e: Exception) {
                        Logger.logError(e, ReportSender)
                        isActive = false
                        fullScreenPlayControllerListener.playerExited(null)
                        return
                    }

                }
            })
            builder.setNegativeButton(R.string.ss_no, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    isActive = false
                    fullScreenPlayControllerListener.playerExited(null)
                }
            })
            builder.setCancelable(false)
            builder.show()
        } else if (DigiOnline.instance?.mediaPlayer?.isPlaying == true) {
            if (DigiOnline.instance?.mediaPlayer?.isPlaying == true) {
                try {
                    playStarted()
                } catch (e: Exception) {
                    isActive = false
                    fullScreenPlayControllerListener.playerExited(e)
                }

            }
        } else {
            try {
                DigiOnline.instance?.mediaPlayer?.stopPlayer()
                DigiOnline.instance?.mediaPlayer?.prepare()
            } catch (e: Exception) {
                isActive = false
                fullScreenPlayControllerListener.playerExited(e)
            }

        }
    }

    /**
     * The previous hider is both flagged as cancelled and removed from the queue. A new one hides
     * the menu 5000 ms from now.
     */
    fun resetMenuHider() {
        if (menuHider != null) {
            menuHider!!.cancelled = true
            handler.removeCallbacks(menuHider!!)
        }
        menuHider = CancellableRunnable({ setMenuVisible(false) }, false)
        handler.postDelayed(menuHider!!, 5000)
    }

    /**
     * Follows exactly the exit button's path. Before start() has bound the button, nothing
     * happens.
     */
    fun exit() {
        exitButton?.performClick()
    }

    /**
     * playerExited carries the exception that caused the exit, or null. The exit button calls
     * playerStopped first, and send-to-back calls only playerSentToBack.
     */
    interface FullScreenPlayControllerListener {
        fun playerExited(error: Exception?)

        fun playerSentToBack()

        fun playerStopped()
    }

    private inner class GestureListener : GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

        /**
         * Returning true here makes the root's touch listener consume ACTION_DOWN, so the scroll,
         * fling and tap events that follow are still delivered.
         */
        override fun onDown(e: MotionEvent): Boolean {
            // do nothing
            return true
        }

        override fun onShowPress(e: MotionEvent) {
            // do nothing
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // do nothing
            return true
        }

        /**
         * While locked, scrolling only shows the locked toast, skipping it when its view is
         * already visible. Horizontal drags are ignored. A vertical drag in the left 20% of the
         * screen sets brightness and in the right 20% sets volume, from the finger's height within
         * the indicator. Example: indicator at y 200, height 400 and finger at 300 give 1 -
         * 100/400 = 0.75. A finger above or below the indicator gives a value outside 0..1, which
         * hides it.
         */
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {

            if (screenLocked) {
                try {
                    if (lockAlert?.view?.windowVisibility == View.VISIBLE) {
                        return true
                    }
                    lockAlert?.show()
                } catch (e: Throwable) {
                    lockAlert?.show()
                }

                return true
            }

            val display = mainActivity.windowManager.defaultDisplay
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)
            if (abs(distanceX) > abs(distanceY)) {
                return true
            }
            if (e2.x < metrics.widthPixels * 0.2) {
                brightnessIndicator?.visibility = View.VISIBLE
                brightnessIndicator?.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY)

                val relY = e2.y - (brightnessIndicator?.y ?: 0f)
                setBrightness(1 - relY / (brightnessIndicator?._getHeight() ?: 1))
                return true
            } else if (e2.x > metrics.widthPixels * 0.8) {
                volumeIndicator?.visibility = View.VISIBLE
                volumeIndicator?.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY)
                val relY = e2.y - (volumeIndicator?.y ?: 0f)
                setVolume(1 - relY / (volumeIndicator?._getHeight() ?: 1))
            }
            return true
        }

        /**
         * While locked, a fling only shows the toast and returns false. A swipe of more than 100
         * px, such as x 500 to 650, opens a list. Rightwards opens the event list at 40% of the
         * screen width, sliding in from the left; leftwards opens the channel list at 20%, sliding
         * in from the right. On a paid channel it shows the menu instead, and an already open list
         * is left as is. Either list hides the date selector, and errors are logged.
         */
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            try {

                if (screenLocked) {
                    try {
                        if (lockAlert?.view?.windowVisibility == View.VISIBLE) {
                            return false
                        }
                        lockAlert?.show()
                    } catch (e: Throwable) {
                        lockAlert?.show()
                    }

                    return false
                }
                if (e2.x - e1.x > 100) {
                    if (DigiOnline.mediaPlayerEvent != null && DigiOnline.mediaPlayerEvent?.channel?.isPaid == true) {
                        setMenuVisible(true)
                        return true
                    }
                    if (eventListView?.visibility == View.VISIBLE) {
                        return true
                    }
                    resetMenuHider()
                    val metrics = DisplayMetrics()
                    if (Build.VERSION.SDK_INT > 16) {
                        mainActivity.windowManager.defaultDisplay.getRealMetrics(metrics)
                    } else {
                        mainActivity.windowManager.defaultDisplay.getMetrics(metrics)
                    }
                    val params = eventListView?.layoutParams
                    if (params != null) {
                        params.width = (metrics.widthPixels * 0.4).toInt()
                    }
                    eventListView?.layoutParams = params
                    eventListView?.measure(0, 0)
                    val width = eventListView?.width ?: 0
                    val animation: TranslateAnimation
                    if (eventListView?.visibility == View.VISIBLE) {
                        animation = TranslateAnimation(0f, -width.toFloat(), 0f, 0f)
                    } else {
                        animation = TranslateAnimation(-width.toFloat(), 0f, 0f, 0f)
                    }
                    eventListView?.visibility = View.VISIBLE
                    dateSelector?.visibility = View.GONE
                    animation.duration = 1000
                    eventListView?.animation = animation
                    eventListView?.animate()
                    return true
                } else if (e1.x - e2.x > 100) {
                    if (DigiOnline.mediaPlayerEvent != null && DigiOnline.mediaPlayerEvent?.channel?.isPaid == true) {
                        setMenuVisible(true)
                        return true
                    }
                    if (channelListView?.visibility == View.VISIBLE) {
                        return true
                    }
                    resetMenuHider()
                    val metrics = DisplayMetrics()
                    if (Build.VERSION.SDK_INT > 16) {
                        mainActivity.windowManager.defaultDisplay.getRealMetrics(metrics)
                    } else {
                        mainActivity.windowManager.defaultDisplay.getMetrics(metrics)
                    }
                    val params = channelListView?.layoutParams
                    if (params != null) {
                        params.width = (metrics.widthPixels * 0.2).toInt()
                    }
                    channelListView?.layoutParams = params

                    channelListView?.measure(0, 0)
                    val width = channelListView?.width ?: 0
                    val animation: TranslateAnimation
                    if (channelListView?.visibility == View.VISIBLE) {
                        animation = TranslateAnimation(0f, width.toFloat(), 0f, 0f)
                    } else {
                        animation = TranslateAnimation(width.toFloat(), 0f, 0f, 0f)
                    }
                    channelListView?.visibility = View.VISIBLE
                    dateSelector?.visibility = View.GONE
                    animation.duration = 1000
                    channelListView?.animation = animation
                    channelListView?.animate()
                    return true
                }
            } catch (e: Exception) {
                Logger.logError(e, ReportSender)
            }

            return true
        }

        override fun onLongPress(e: MotionEvent) {
            // do nothing
        }

        /**
         * Fires only after the double-tap timeout, so a tap that becomes a double tap does not
         * show the menu.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            setMenuVisible(true)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // do nothing
            return false
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            // do nothing
            return true
        }
    }

    /**
     * The flag is checked when the task runs, so setting cancelled turns a still-queued instance
     * into a no-op.
     */
    class CancellableRunnable(private val runUnit: () -> Unit, var cancelled: Boolean) : Runnable {
        override fun run() {
            if (!cancelled) {
                runUnit()
            }
        }
    }

    /**
     * Restarts only a playing stream, and only once the mobile network warning is no longer
     * pending.
     */
    override fun qualityChanged(quality: Quality?) {
        if (DigiOnline.instance?.mediaPlayer?.isPlaying == true && !showNetworkWarning) {
            startPlayback()
        }
    }

    /**
     * The player's output is attached to the video surface when it is created and re-attached when
     * its format or size changes.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        DigiOnline.instance?.mediaPlayer?.setVideoSurfaceHolder(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        DigiOnline.instance?.mediaPlayer?.setVideoSurfaceHolder(holder)
    }

    /**
     * Detaching the holder as the surface goes away keeps the player from drawing to a destroyed
     * surface.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        DigiOnline.instance?.mediaPlayer?.clearVideoSurfaceHolder(holder)
    }

    companion object {
        /**
         * Computed once when the class is loaded. From KitKat on it includes
         * SYSTEM_UI_FLAG_IMMERSIVE, which keeps the bars hidden while the user interacts; start()
         * applies it on those versions.
         */
        val hiddenUI =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                else
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

}
