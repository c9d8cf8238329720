/*
 * Shows one channel's live stream: a video surface with a dimmed logo overlay, play/stop and
 * fullscreen buttons, a quality grid and the channel's event list, with a separate fullscreen
 * layout. The factory picks a starting quality; onCreateView returns only an empty FrameLayout,
 * and onResume builds the real layout into it through populateViewForOrientation, then registers
 * the fragment as the shared player's listener. Player callbacks such as playStarted, playStopped,
 * streamError and urlLoadError drive the buttons, overlay and dialogs. Fullscreen swaps in another
 * layout and hands control to FullScreenPlayController, whose exit callbacks restore the normal
 * layout. All state shared with the rest of the app lives in DigiOnline.mediaPlayerEvent,
 * DigiOnline.mediaPlayerQuality and DigiOnline.instance's mediaPlayer.
 */
package hu.pelviza.online.v4.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import hu.pelviza.helper.Logger
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.BuyTicketActivity
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.adapter.EventListAdapter
import hu.pelviza.online.v4.adapter.OnCompletionListener
import hu.pelviza.online.v4.adapter.OnItemClickListener
import hu.pelviza.online.v4.adapter.Quality
import hu.pelviza.online.v4.adapter.QualityAdapter
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.controller.FullScreenPlayController
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.dialog.DialogBuilder
import hu.pelviza.online.v4.mediaplayer.DigiOnlinePlayerListener
import hu.pelviza.online.v4.service.MediaPlayerService
import hu.pelviza.online.v4.tasks.BitmapLoader
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.utils.ReportSender
import hu.pelviza.online.v4.view.VideoView

/**
 * Serves as the event-list adapter's click and completion listener, the player's listener, the
 * video surface's callback and the fullscreen controller's listener, so most methods below are
 * entered from those objects rather than called directly.
 */
class ChannelFragment : BaseFragment(),
    OnItemClickListener,
    DigiOnlinePlayerListener,
    SurfaceHolder.Callback,
    OnCompletionListener,
    FullScreenPlayController.FullScreenPlayControllerListener {

    /**
     * Long toast with the program-not-started text, built again on each onCreateView call.
     */
    internal var toast: Toast? = null
    internal var videoView: VideoView? = null
    internal var videoProgress: ProgressBar? = null
    internal var eventProgressBar: ProgressBar? = null
    private var eventListView: ListView? = null
    private var channelLogo: ImageView? = null
    internal var startStopButton: TextView? = null
    private var currentProgramLabel: TextView? = null
    private var videoOverlay: ImageView? = null
    /**
     * Acts as a guard against stacked error dialogs: urlLoadError, videoError and the paid-program
     * check show a new dialog only while this is null.
     */
    internal var alertDialog: AlertDialog? = null
    internal var fullscreenButton: TextView? = null
    private var qualityAdapter: QualityAdapter? = null
    private var eventListAdapter: EventListAdapter? = null
    private var fullScreenPlayController: FullScreenPlayController? = null
    /**
     * Set only by newInstance. onResume switches to fullscreen while it is true, and
     * switchToFullScreen resets it, so the automatic switch happens once.
     */
    private var startFullScreen = false
    private var rootLayout: SwipeRefreshLayout? = null

    private var channelName: TextView? = null
    private var alertMessageLabel: TextView? = null
    /**
     * Every assignment here sets it to true. onPause reads it to choose between handing playback
     * to the background service and stopping the player.
     */
    private var showNotification = true

    /**
     * A single listener instance that populateViewForOrientation and restoreOnClickListener both
     * attach, so the button always gets the same handler.
     */
    private val startStopClickListener: View.OnClickListener = StartStopClickListener(this)

    /**
     * Re-attaches the shared start/stop listener when the button exists; runCatching swallows any
     * exception the call throws.
     */
    fun restoreOnClickListener() {
        startStopButton?.let {
            runCatching {
                it.setOnClickListener(startStopClickListener)
            }
        }
    }

    @SuppressLint("ShowToast")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val activity = activity

        if (activity != null) {
            toast = Toast.makeText(mainActivity, R.string.ss_program_not_started, Toast.LENGTH_LONG)
            // The quality adapter is created here, so setupQualitySelector does nothing until the
            // view has been created.
            qualityAdapter = QualityAdapter(activity, R.layout.textview_quality)
            return FrameLayout(activity)
        }

        return null
    }

    override fun onPause() {

        val mediaPlayer = DigiOnline.instance?.mediaPlayer

        // Playback continues in MediaPlayerService only when all three hold: the flag is set, the
        // player is currently playing, and background play is enabled in Database.
        if (showNotification &&
            mediaPlayer?.isPlaying == true &&
            Database.isBackgroundPlayEnabled()) {

            val mobs = Intent(mainActivity, MediaPlayerService::class.java)
            mobs.putExtra("hu.pelviza.online.v4.service.MediaPlayerService.COMMAND", "COMMAND_START_PLAYER")
            mainActivity?.startService(mobs)
        } else {
            mediaPlayer?.let {
                if (it.isPlaying) {
                    it.stopPlayer()
                }
            }
        }

        super.onPause()
    }

    /**
     * Undoes the fullscreen state. It takes back the player's listener, lets the orientation
     * follow the sensor again, shows the tab bar, sets the system UI flags, refreshes the quality
     * grid and clears the background-play notification. It returns early without an activity.
     */
    private fun switchToNoFullScreen() {

        if (mainActivity == null) {
            return
        }

        // Re-registers this fragment so player callbacks update the normal layout and not the
        // fullscreen one.
        DigiOnline.instance?.mediaPlayer?.setMediaPlayerListener(this)
        mainActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        mainActivity?.findViewById<View>(R.id.tab_layout)?.visibility = View.VISIBLE

        // KitKat and later add the immersive flag to the stable, layout-fullscreen and fullscreen
        // flags used on older releases.
        @Suppress("DEPRECATION") val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        // Releases below KitKat get a fixed raw value instead of the flags computed above.
        @Suppress("DEPRECATION") if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mainActivity?.window?.decorView?.systemUiVisibility = 8
        } else {
            mainActivity?.window?.decorView?.systemUiVisibility = flags
        }

        setupQualitySelector()
        showNotification = true

        // Background play may have posted a player notification while the app was away; the
        // service is told to remove it.
        if (Database.isBackgroundPlayEnabled()) {
            /*
             * Clears notification
             */
            val mobs = Intent(mainActivity, MediaPlayerService::class.java)
            mobs.putExtra("hu.pelviza.online.v4.service.MediaPlayerService.COMMAND", "COMMAND_CLEAR_NOTIFICATION")
            mainActivity?.startService(mobs)
        }
    }

    /**
     * When show is true, loads the events and writes the name of the current channel's running
     * event into the label. The label becomes visible only when the player is not playing. When
     * show is false the label is hidden at once. Nothing happens when the label view does not
     * exist yet.
     */
    private fun setShowProgramName(show: Boolean) {

        currentProgramLabel?.let {
            if (show) {
                DigiOnline.loadEvents(null ) { events, categories, error ->
                    if (events != null) {
                        // This inner it is the current media-player event, which hides the label
                        // captured by the outer let.
                        DigiOnline.mediaPlayerEvent?.let {
                            val currentEvent = events.getCurrentEvent(it.channel)
                            // When the channel has no current event, the label keeps its previous
                            // text and visibility.
                            if (!currentEvent.isEmpty()) {
                                currentProgramLabel?.text = currentEvent.name
                                if (DigiOnline.instance != null && DigiOnline.instance?.mediaPlayer?.isPlaying == true) {
                                    currentProgramLabel?.visibility = View.GONE
                                } else {
                                    currentProgramLabel?.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Does nothing while the fullscreen controller is active. Otherwise it rebuilds the normal
     * layout for the new orientation, passing configChanged as true so that rotating to landscape
     * during playback can jump to fullscreen.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (fullScreenPlayController != null && fullScreenPlayController?.isActive() == true) {
            /*
             * We are in fullscreen
             */
        } else {
            val inflater = LayoutInflater.from(activity)

            populateViewForOrientation(inflater, view as? ViewGroup, true)
        }
    }

    /**
     * Inflates and wires the normal channel layout into viewGroup, syncs it with the player state
     * and loads the channel logo and event list. configChanged is true only from
     * onConfigurationChanged, so a resume in landscape keeps the normal layout.
     */
    private fun populateViewForOrientation(inflater: LayoutInflater, viewGroup: ViewGroup?, configChanged: Boolean) {
        val quality: Quality?

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            && DigiOnline.instance?.mediaPlayer?.isPlaying == true
            && configChanged) {

            quality = DigiOnline.instance?.mediaPlayer?.quality

            // Fullscreen replaces the normal layout only when the player has a quality and an
            // event. Otherwise the code falls through and inflates normally.
            if (quality != null && DigiOnline.mediaPlayerEvent != null) {

                switchToFullScreen()
                return
            }
        }

        // Clears the previous layout first. Without this, each resume or rotation would stack
        // another inflated copy into the container.
        viewGroup?.removeAllViewsInLayout()
        rootLayout = inflater.inflate(R.layout.fragment_channel_screen, viewGroup).findViewById(R.id.content_view)
        // Swipe-to-refresh starts only when the event list is scrolled to the top.
        // canScrollVertically(-1) is true while the list can still move up, so the gesture then
        // scrolls the list instead.
        rootLayout?.setOnChildScrollUpCallback { _, _ ->
            return@setOnChildScrollUpCallback if (eventListView != null) {
                eventListView?.canScrollVertically(-1) == true
            } else false
        }

        // A refresh reloads the event list. The spinner stops when the adapter reports completion
        // through onComplete.
        rootLayout?.setOnRefreshListener { refreshContent() }

        // Without a selected event the screen has nothing to show, so it shows a short toast and
        // leaves through the back stack before any view is wired.
        if (DigiOnline.mediaPlayerEvent == null) {

            Toast.makeText(context, R.string.error_message_title, Toast.LENGTH_SHORT).show()

            activity?.supportFragmentManager?.popBackStack()

            return
        }

        setShowProgramName(true)

        videoView = rootLayout?.findViewById(R.id.video_view)
        videoOverlay = rootLayout?.findViewById(R.id.video_overlay)
        val qualityGridView = rootLayout?.findViewById<GridView>(R.id.quality_selector)
        currentProgramLabel = rootLayout?.findViewById(R.id.program_name)
        channelLogo = rootLayout?.findViewById(R.id.channel_logo)
        channelName = rootLayout?.findViewById(R.id.channel_name)
        fullscreenButton = rootLayout?.findViewById(R.id.fullscreen_button)
        startStopButton = rootLayout?.findViewById(R.id.start_stop_button)
        videoProgress = rootLayout?.findViewById(R.id.video_progress)
        eventProgressBar = rootLayout?.findViewById(R.id.event_list_progress)
        eventListView = rootLayout?.findViewById(R.id.event_list_view)
        alertMessageLabel = rootLayout?.findViewById(R.id.alert_message_label)

        // Starting state before the player state is applied: spinners hidden, fullscreen button
        // shown, play icon, empty channel name and default logo.
        eventProgressBar?.visibility = View.GONE
        videoProgress?.visibility = View.GONE
        fullscreenButton?.visibility = View.VISIBLE

        startStopButton?.setText(R.string.ic_play)
        startStopButton?.contentDescription = getString(R.string.dsc_play)
        channelName?.text = ""
        channelLogo?.setImageBitmap(MainActivity.DEFAULT_BITMAP)
        channelLogo
            ?.contentDescription = DigiOnline.mediaPlayerEvent?.channel?.streamName

        // Removing before adding keeps the surface callback registered once, even though this
        // method runs on every resume and rotation.
        videoView?.holder?.removeCallback(this)
        videoView?.holder?.addCallback(this)
        // Each bringToFront call lifts its view above the earlier ones, so this order fixes the
        // stacking: the alert label ends on top and the video view at the bottom of this group.
        videoView?.bringToFront()
        videoOverlay?.bringToFront()
        videoProgress?.bringToFront()
        fullscreenButton?.bringToFront()
        startStopButton?.bringToFront()
        currentProgramLabel?.bringToFront()
        progressBar?.bringToFront()
        eventProgressBar?.bringToFront()
        alertMessageLabel?.bringToFront()
        alertMessageLabel?.visibility = View.GONE
        // An image alpha of 40 on the 0–255 scale leaves the logo overlay faint behind the
        // controls.
        videoOverlay?.imageAlpha = 40

        // Matches the buttons and overlay to what the shared player is already doing. The -1 times
        // tell playStopped not to send a view report.
        if (DigiOnline.instance?.mediaPlayer?.isPlaying == true) {
            playStarted()
        } else {
            DigiOnline.mediaPlayerEvent?.let {playStopped(-1, -1, it, Quality.EMPTY)}
        }

        val activity = mainActivity

        if (activity != null) {

            val channel = DigiOnline.mediaPlayerEvent?.channel

            // The fragment is passed twice, once as the item-click listener and once as the
            // completion listener that stops the refresh spinner.
            eventListAdapter = EventListAdapter(activity, channel, eventProgressBar, this, this)
        }

        eventListAdapter?.setShowDescription(true)
        eventListView?.adapter = eventListAdapter

        // Any exception from logo loading or the wiring in this block is caught and dropped, so
        // the title and quality grid below are still set up.
        try {
            DigiOnline.mediaPlayerEvent?.channel?.logoUrl?.let {

                // The logo is loaded at a 200-pixel square size. Every successful path, from
                // either cache or from the server, puts the same bitmap into both the channel logo
                // and the video overlay.
                val loader = BitmapLoader(

                    DigiOnline.mediaPlayerEvent?.channel?.logoKey,
                    it,
                    object : DataLoaderListener<Bitmap>() {
                        override fun onLoadStarted() {
                            channelLogo?.setImageBitmap(MainActivity.DEFAULT_BITMAP)
                            videoOverlay?.setImageBitmap(MainActivity.DEFAULT_BITMAP)
                        }

                        override fun onLoadError(error: DataLoaderError) {
                            Logger.logError(error.exception, ReportSender)
                        }

                        override fun onLoadedFromCache(result: Bitmap) {
                            super.onLoadedFromCache(result)

                            channelLogo?.setImageBitmap(result)
                            videoOverlay?.setImageBitmap(result)
                        }

                        override fun onLoadedFromMemoryCache(result: Bitmap) {
                            super.onLoadedFromMemoryCache(result)

                            channelLogo?.setImageBitmap(result)
                            videoOverlay?.setImageBitmap(result)
                        }

                        override fun onLoadFinished(data: Bitmap) {
                            super.onLoadedFromServer(data)

                            channelLogo?.setImageBitmap(data)
                            videoOverlay?.setImageBitmap(data)
                        }
                    }
                )

                loader.setSquareSize(200)
                loader.start()
            }

            // When the event is gone by this point, a connection-error dialog is shown and the
            // rest of the block is skipped, including the start/stop listener.
            if (DigiOnline.mediaPlayerEvent == null) {

                mainActivity?.let {
                    val dialogBuilder = DialogBuilder(it)

                    dialogBuilder.setTitle(R.string.ss_error)
                    dialogBuilder.setMessage(R.string.ss_connection_error)
                    dialogBuilder.setPositiveButton(R.string.ss_ok, null)

                    dialogBuilder.show()
                }

                return
            }

            channelName?.text = DigiOnline.mediaPlayerEvent?.channel?.streamName ?: ""
            progressBar?.visibility = View.INVISIBLE
            setupQualitySelector()
            startStopButton?.setOnClickListener(startStopClickListener)

        } catch (e: Exception) {
        }

        setShowProgramName(true)

        mainActivity?.setBarTitle(DigiOnline.mediaPlayerEvent?.channel?.streamName ?: "")

        qualityGridView?.adapter = qualityAdapter

        qualityGridView?.onItemClickListener = object : AdapterView.OnItemClickListener {
            // A grid tap marks the item as selected and stores it for this stream, using stream id
            // 0 when there is no event. It then applies the quality to the player and restarts
            // playback if the player was playing.
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                val item = qualityAdapter?.getItem(position)

                qualityAdapter?.selectedIndex = position

                Database.setQuality(item, DigiOnline.mediaPlayerEvent?.channel?.streamId ?: 0)

                // The playing state is read before the quality changes, so only a stream that was
                // already running is restarted.
                val start = DigiOnline.instance?.mediaPlayer?.isPlaying == true

                DigiOnline.instance?.mediaPlayer?.setQuality(item)

                if (start) {
                    // Passing false skips the cast prompt, so the new quality replays locally.
                    startVideoPlay(false)
                }
            }
        }

        // Shared by the fullscreen button, the channel name and the logo. It refuses fullscreen
        // until the player has a quality, and otherwise hands the selected event to the player
        // before switching.
        val clickListener = object : View.OnClickListener {
            override fun onClick(view: View?) {

                var dialogBuilder: DialogBuilder? = null

                mainActivity?.let {
                    dialogBuilder = DialogBuilder(it)
                }

                dialogBuilder?.apply {
                    setTitle(R.string.ss_error)
                    setPositiveButton(android.R.string.ok, null)
                }

                val quality = DigiOnline.instance?.mediaPlayer?.quality

                if (quality == null) {
                    dialogBuilder?.apply {
                        setMessage(R.string.ss_select_quality)
                        show()
                    }
                    return
                }

                DigiOnline.mediaPlayerEvent?.let {
                    DigiOnline.instance?.mediaPlayer?.setEvent(it)
                }

                switchToFullScreen()
            }
        }

        fullscreenButton?.setOnClickListener(clickListener)
        channelName?.setOnClickListener(clickListener)
        channelLogo?.setOnClickListener(clickListener)
        fullscreenButton?.bringToFront()
    }

    /**
     * Leaves fullscreen through the controller when it is active. The return value tells the
     * caller whether there was fullscreen to leave.
     */
    fun stopFullscreenPlayback(): Boolean {

        if (fullScreenPlayController != null && fullScreenPlayController?.isActive() == true) {
            fullScreenPlayController?.exit()
            return true
        }

        return false
    }

    /**
     * Replaces the fragment's content with the fullscreen layout, lets the controller take over
     * and locks the orientation to landscape, still following the sensor. It stops after inflating
     * when there is no activity.
     */
    private fun switchToFullScreen() {
        startFullScreen = false

        // Without a view there is nothing to inflate into, so the method stops before touching the
        // layout or the controller.
        val viewGroup = view as? ViewGroup ?: return

        viewGroup.removeAllViewsInLayout()
        LayoutInflater.from(activity).inflate(R.layout.fragment_channel_fullscreen, viewGroup)

        if (mainActivity == null) {
            return
        }

        // The controller is created once and reused on later switches.
        if (fullScreenPlayController == null) {
            mainActivity?.let {
                fullScreenPlayController = FullScreenPlayController(it, this)
            }
        }

        fullScreenPlayController?.start()
        mainActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    /**
     * When no usable event remains, the normal layout is rebuilt in place and the user stays on
     * this screen. When an event is still set, the normal state is restored and the fragment is
     * popped off the back stack.
     */
    override fun playerExited(e: Exception?) {

        if (DigiOnline.mediaPlayerEvent == null || DigiOnline.mediaPlayerEvent?.isEmpty() == true) {
            mainActivity?.unLockDrawer()

            val viewGroup = view as? ViewGroup ?: return
            viewGroup.removeAllViewsInLayout()

            val inflater = LayoutInflater.from(activity)
            switchToNoFullScreen()
            populateViewForOrientation(inflater, viewGroup, false)
        } else {

            switchToNoFullScreen()

            mainActivity?.supportFragmentManager?.popBackStack()
            mainActivity?.unLockDrawer()
        }
    }

    /**
     * Restores the normal UI, then opens the home screen so the app goes to the background.
     * onPause can then hand playback to the background service.
     */
    override fun playerSentToBack() {
        switchToNoFullScreen()

        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(homeIntent)
    }

    override fun playerStopped() {
        switchToNoFullScreen()
    }

    /**
     * Reloads the current channel's events through the adapter. The two nulls and false are passed
     * to setChannelAndInterval unchanged.
     */
    private fun refreshContent() {

        eventListAdapter?.setChannelAndInterval(
            DigiOnline.mediaPlayerEvent?.channel,
            null,
            null,
            false
        )
    }

    override fun onResume() {
        super.onResume()

        val contentResolver = context?.applicationContext?.contentResolver

        if (contentResolver != null) {
            // Settings.Secure.getInt throws when the setting is absent, and runCatching absorbs
            // that. The event list is refreshed periodically only when accessibility is not
            // enabled (value other than 1); otherwise null is passed.
            runCatching {
                val value: (() -> Unit)? = if (android.provider.Settings.Secure.getInt(
                        contentResolver,
                        Settings.Secure.ACCESSIBILITY_ENABLED
                    ) != 1) {
                    { eventListAdapter?.notifyDataSetChanged() }
                } else null

                setTimerTaskFunction(value)
            }
        }

        mainActivity?.unLockDrawer()
        setupQualitySelector()

        showNotification = true

        if (Database.isBackgroundPlayEnabled()) {
            /*
             * Clears notification
             */
            val mobs = Intent(mainActivity, MediaPlayerService::class.java)
            mobs.putExtra("hu.pelviza.online.v4.service.MediaPlayerService.COMMAND", "COMMAND_CLEAR_NOTIFICATION")
            mainActivity?.startService(mobs)
        }

        val inflater = LayoutInflater.from(activity)
        // The layout is rebuilt on every resume with configChanged false, so resuming never
        // triggers the landscape fullscreen switch.
        populateViewForOrientation(inflater, view as? ViewGroup, false)

        // The listener is set after the views exist, so the playStarted call below and later
        // callbacks reach the new views.
        DigiOnline.instance?.mediaPlayer?.setMediaPlayerListener(this)

        if (DigiOnline.instance?.mediaPlayer?.isPlaying == true) {
            playStarted()
        }

        if (startFullScreen) {
            switchToFullScreen()
        }
    }

    /**
     * Starts playback of the selected event. It returns when there is no activity or no selected
     * event. With a cast connection and askForChromeCast set, it offers a choice between casting
     * and local play; a null cast name falls straight through to local play. Local play checks the
     * quality, then whether a paid event has started, before preparing the player.
     */
    fun startVideoPlay(askForChromeCast: Boolean) {

        val activity = mainActivity ?: return

        val selectedEvent = DigiOnline.mediaPlayerEvent ?: return

        if (activity.isConnectedToCast && askForChromeCast) {

            val alertDialog = AlertDialog.Builder(activity)

            if (activity.getCastName() == null) {
                startVideoPlay(false)
            } else {
                // @formatter:off
                alertDialog.setPositiveButton(
                        activity.getCastName(),
                        ChromeCastSelectListener(selectedEvent, activity, this, askForChromeCast)
                    )
                alertDialog.setTitle(R.string.ss_select_action)
                alertDialog.setIcon(R.drawable.ic_mr_button_connected_00_light)
                alertDialog.setNegativeButton(
                        R.string.ss_play_local_channel,
                        LocalPlayListener(activity, this, askForChromeCast)
                    )
                alertDialog.show()
            }

            // @formatter:on

        } else {

            alertMessageLabel?.visibility = View.GONE
            startStopButton?.visibility = View.INVISIBLE

            val dialogBuilder = DialogBuilder(activity).apply {
                setTitle(R.string.ss_error)
                setPositiveButton(android.R.string.ok, null)
            }

            // Without a chosen quality, the method asks for one and puts the buttons back into the
            // stopped state, because the start/stop button was hidden just above.
            if (DigiOnline.mediaPlayerQuality == null) {
                dialogBuilder.apply {
                    setMessage(R.string.ss_select_quality)
                    show()
                }

                videoProgress?.visibility = View.GONE
                startStopButton?.visibility = View.VISIBLE
                startStopButton?.setText(R.string.ic_play)
                startStopButton?.contentDescription = getString(R.string.dsc_play)
                return
            }

            if (selectedEvent.channel.isPaid) {
                // startSec is in seconds and the clock is divided from milliseconds. For example,
                // startSec 1,000,100 against a clock of 1,000,000,000 ms, which is 1,000,000 s,
                // means the program has not started, so playback is refused.
                if (selectedEvent.startSec > (TimeUtils.getCurrentTime() / 1000)) {

                    if (alertDialog == null) {
                        dialogBuilder.apply {
                            setTitle(R.string.ss_error)
                            setMessage(R.string.ss_program_not_started)
                            setPositiveButton(
                                R.string.ss_ok,
                                ProgramNotStartedListener(activity, this@ChannelFragment, askForChromeCast)
                            )
                            // The shown dialog is kept in the guard field, so repeated attempts do
                            // not stack more not-started dialogs.
                            alertDialog = show()
                        }
                    }

                    playStopped(-1, -1, selectedEvent, Quality.EMPTY)
                    return
                }

                // Paid channels reload the events first, and the listener decides what happens
                // next. Free channels prepare the player directly.
                eventProgressBar?.visibility = View.VISIBLE
                DigiOnline.loadEvents(null,
                    EventsLoadedListener(
                        selectedEvent,
                        activity,
                        this@ChannelFragment,
                        askForChromeCast
                    )
                )
            } else {
                DigiOnline.instance?.mediaPlayer?.prepare()
            }
        }
    }

    /**
     * Rebuilds the four quality entries in order LQ, MQ, HQ and HD. Each gets the flag from the
     * matching channel check, which is false when there is no event. The grid then selects the
     * current global quality.
     */
    private fun setupQualitySelector() {

        qualityAdapter?.apply {
            clear()
            add(
                Quality(Quality.Q_LQ.name, DigiOnline.mediaPlayerEvent?.channel?.isLowQuality() == true)
            )
            add(
                Quality(Quality.Q_MQ.name, DigiOnline.mediaPlayerEvent?.channel?.isMidQuality() == true)
            )
            add(
                Quality(Quality.Q_HQ.name, DigiOnline.mediaPlayerEvent?.channel?.isHighQuality() == true)
            )
            add(
                Quality(Quality.Q_HD.name, DigiOnline.mediaPlayerEvent?.channel?.isHighDefinition() == true)
            )

            setSelectedItem(DigiOnline.mediaPlayerQuality)
        }
    }

    /**
     * Channel clicks come from the shared listener interface and have no effect on this screen.
     */
    override fun onChannelItemClicked(
        adapter: BaseAdapter?,
        clickedChannel: Channel?
    ) {
    }

    override fun onChannelItemLongClicked(
        adapter: BaseAdapter?,
        clickedChannel: Channel?
    ) {
    }

    override fun onEventItemClicked(
        adapter: BaseAdapter?,
        event: Event
    ) {
        /*
         * Show event details.
         */
        mainActivity?.showEventDetails(event)
    }

    /**
     * Playing from the list sets the event and the default quality on the player and goes
     * fullscreen, without the quality and paid-program checks in startVideoPlay.
     */
    override fun onEventPlayClicked(adapter: BaseAdapter?, event: Event) {

        DigiOnline.instance?.mediaPlayer?.setEvent(event)
        DigiOnline.instance?.mediaPlayer?.setQuality(Database.getDefaultQuality())

        switchToFullScreen()
    }

    /**
     * Opens the ticket purchase screen with the event's ticket URL and id as extras.
     */
    override fun onEventBuyClicked(adapter: BaseAdapter?, event: Event) {

        val intent = Intent(mainActivity, BuyTicketActivity::class.java)
        intent.putExtra("E_TICKET_URL", event.ticketUrl)
        intent.putExtra("E_EVENT_ID", event.id)

        mainActivity?.startActivity(intent)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun playStarted() {
        videoView?.keepScreenOn = true

        Logger.logMessage("playStarted()", Log.DEBUG)

        setShowProgramName(false)

        videoProgress?.visibility = View.GONE
        videoOverlay?.visibility = View.GONE
        videoOverlay?.imageAlpha = 40
        currentProgramLabel?.visibility = View.GONE
        alertMessageLabel?.visibility = View.GONE

        val touchListener = PlayStartedTouchListener(this)

        videoProgress?.visibility = View.GONE

        if (DigiOnline.instance?.mediaPlayer?.isPlaying == false) {

            fullscreenButton?.visibility = View.VISIBLE
            startStopButton?.setText(R.string.ic_play)
            startStopButton?.contentDescription = getString(R.string.dsc_play)
            setShowProgramName(true)
        } else {

            fullscreenButton?.visibility = View.VISIBLE
            startStopButton?.setText(R.string.ic_pause)
            startStopButton?.contentDescription = getString(R.string.dsc_pause)

            // An AlphaAnimation does not keep its end alpha here, so the end callback sets
            // visibility itself. The buttons are hidden only if playback is still running when the
            // fade finishes.
            val alphaAnimation: Animation = AlphaAnimation(1.0f, 0.0f)
            alphaAnimation.duration = 3000

            alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    if (DigiOnline.instance?.mediaPlayer?.isPlaying == true) {
                        fullscreenButton?.visibility = View.GONE
                    } else {
                        fullscreenButton?.visibility = View.VISIBLE
                    }

                    startStopButton?.visibility =
                        if (DigiOnline.instance?.mediaPlayer?.isPlaying == true) View.GONE else View.VISIBLE
                }
            })

            fullscreenButton?.startAnimation(alphaAnimation)
            startStopButton?.startAnimation(alphaAnimation)
            videoView?.setOnTouchListener(touchListener)
        }
    }

    override fun urlLoadStarted() {
    }

    override fun urlLoaded() {
    }

    /**
     * Shows at most one retry dialog for a stream URL failure, and only while an event is
     * selected. The UI is put into the stopped state first. Cancelling the dialog clears the guard
     * field so later errors can show a dialog again.
     */
    override fun urlLoadError(e: DataLoaderError) {

        if (alertDialog == null) {

            DigiOnline.mediaPlayerEvent?.let { mediaPlayerEvent ->

                mainActivity?.let { activity ->

                    val dialogBuilder = DialogBuilder(activity)

                    dialogBuilder.setTitle(R.string.ss_error)
                    dialogBuilder.setMessage(R.string.ss_connection_error)
                    dialogBuilder.setPositiveButton(R.string.ss_ok, UrlErrorRetryListener(mediaPlayerEvent, this@ChannelFragment))
                    dialogBuilder.setCancelable(true)

                    playStopped(-1, -1, mediaPlayerEvent, Quality.EMPTY)

                    alertDialog = dialogBuilder.create()
                    alertDialog?.setOnCancelListener { alertDialog = null }
                    alertDialog?.show()
                }
            }
        }
    }

    override fun onLoadCompleted(
        address: String,
        totalDuration: Long,
        totalBytes: Long
    ) {
    }

    /**
     * Clears any earlier error text and shows the video spinner while the player prepares. The
     * screen is kept on from this point.
     */
    override fun prepareStarted() {
        alertMessageLabel?.setText(R.string.ss_empty)
        alertMessageLabel?.visibility = View.GONE
        videoProgress?.visibility = View.VISIBLE
        videoView?.keepScreenOn = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun playStopped(startTime: Long, endTime: Long, event: Event, quality: Quality) {

        videoView?.keepScreenOn = false

        setShowProgramName(true)

        videoProgress?.visibility = View.GONE
        videoOverlay?.visibility = View.VISIBLE

        // The overlay logo is reloaded from the stopped event's channel, which can differ from the
        // event shown when the layout was built.
        val loader = BitmapLoader(
            event.channel.logoKey,
            event.channel.logoUrl,
            object : DataLoaderListener<Bitmap>() {
                override fun onLoadStarted() {
                    videoOverlay?.setImageBitmap(MainActivity.DEFAULT_BITMAP)
                }

                override fun onLoadError(error: DataLoaderError) {
                    Logger.logError(error.exception, ReportSender)
                }

                override fun onLoadedFromCache(result: Bitmap) {
                    super.onLoadedFromCache(result)

                    videoOverlay?.setImageBitmap(result)
                }

                override fun onLoadedFromMemoryCache(result: Bitmap) {
                    super.onLoadedFromMemoryCache(result)

                    videoOverlay?.setImageBitmap(result)
                }

                override fun onLoadFinished(data: Bitmap) {
                    super.onLoadedFromServer(data)

                    videoOverlay?.setImageBitmap(data)
                }
            }
        )
        loader.setSquareSize(200)
        loader.start()

        videoOverlay?.imageAlpha = 40
        videoOverlay?.scaleType = ImageView.ScaleType.FIT_CENTER

        // The range is empty unless 0 < startTime < endTime. For example, startTime 100 and
        // endTime 160 send a report, while the -1, -1 used elsewhere in this class gives the empty
        // range 1..-2 and sends nothing.
        if (startTime in 1..(endTime - 1)) {
            ReportSender.sendViewReport(event.channel, DigiOnline.mediaPlayerQuality, startTime, -1, -1)
        }

        setupQualitySelector()
        // Detaches the video touch listener that playStarted attached.
        videoView?.setOnTouchListener(null)

        startStopButton?.setText(R.string.ic_play)
        startStopButton?.contentDescription = getString(R.string.dsc_play)
        // Cancels the fade from playStarted so both buttons show fully.
        startStopButton?.clearAnimation()
        fullscreenButton?.clearAnimation()
        startStopButton?.visibility = View.VISIBLE
        fullscreenButton?.visibility = View.VISIBLE
    }

    /**
     * Handles stream errors by code. For 5001 it stops playback, deletes the active user's
     * registration and, when there is a message, asks whether to continue. For 5006 during
     * playback it stops the player and shows a static image with the message. Every other case
     * shows the message and calls playStopped with the player's event.
     */
    override fun streamError(
        errorCode: Int,
        errorMessage: String,
        startTime: Long,
        endTime: Long
    ) {
        Logger.logMessage(errorMessage, Log.INFO)

        if (errorCode == 5001) {

            val mediaPlayer = DigiOnline.instance?.mediaPlayer
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer.stopPlayer()
            }

            Database.getActiveUser()?.let {
                Database.deleteRegistration(it)
            }

            if (errorMessage.isNotEmpty()) {
                val builder = AlertDialog.Builder(mainActivity)
                builder.setTitle(R.string.ss_error)
                // Yes retries by simulating a tap on the start/stop button. No puts the controls
                // back into the stopped state.
                builder.setPositiveButton(R.string.ss_yes) { _, _ -> startStopButton?.performClick() }
                builder.setNegativeButton(R.string.ss_no) { _, _ ->
                    fullscreenButton?.visibility = View.VISIBLE
                    startStopButton?.visibility = View.VISIBLE
                    startStopButton?.setText(R.string.ic_play)
                    startStopButton?.contentDescription = getString(R.string.dsc_play)
                    videoProgress?.visibility = View.GONE
                    setShowProgramName(true)
                }
                // The server message and the continue-playback question share one dialog,
                // separated by a newline.
                builder.setMessage(errorMessage + '\n' + mainActivity?.getString(R.string.ss_q_continue_playback))
                builder.show()
            }
            return
        }

        if (errorCode == 5006) {

            DigiOnline.instance?.mediaPlayer?.let {
                if (it.isPlaying) {
                    it.stopPlayer()

                    // The overlay switches to the monoscope image, fully stretched with alpha
                    // raised to 100. The early return skips playStopped, so the image is not
                    // replaced by the channel logo.
                    videoOverlay?.setImageResource(R.drawable.monoscope)
                    videoOverlay?.imageAlpha = 100
                    videoOverlay?.visibility = View.VISIBLE
                    videoOverlay?.scaleType = ImageView.ScaleType.FIT_XY
                    videoOverlay?.imageAlpha = 100
                    alertMessageLabel?.text = errorMessage
                    alertMessageLabel?.visibility = View.VISIBLE
                    return
                }
            }
        }

        // Reached for 5006 only when the player was not playing; the message then appears in a
        // dialog as well as in the label.
        if (errorCode == 5006) {
            val builder = AlertDialog.Builder(mainActivity)
            builder.setTitle(R.string.ss_error)
            builder.setNeutralButton(R.string.ss_ok, null)
            builder.setMessage(errorMessage)
            builder.show()
        }

        alertMessageLabel?.text = errorMessage
        alertMessageLabel?.visibility = View.VISIBLE

        // When the player has no event, the label shows the message but the controls are not
        // reset.
        DigiOnline.instance?.mediaPlayer?.event?.let {
            val mediaPlayerQuality = DigiOnline.instance?.mediaPlayer?.quality ?: Quality.EMPTY
            playStopped(-1, -1, it, mediaPlayerQuality)
        }
    }

    /**
     * Logs the error, shows one video-error dialog unless another is already up, and stops the
     * player. Any exception from stopping is swallowed by runCatching.
     */
    override fun videoError(e: Exception, startTime: Long, endTime: Long) {

        Logger.logError(Exception(e), ReportSender)

        videoView?.keepScreenOn = false

        if (alertDialog == null) {

            val builder = AlertDialog.Builder(mainActivity)
            builder.setTitle(R.string.ss_error)
            // Pressing OK clears the guard so a later error can show a dialog again.
            builder.setPositiveButton(R.string.ss_ok) { _, _ ->
                alertDialog = null
            }
            builder.setMessage(R.string.ss_video_error)

            alertDialog = builder.create()
            alertDialog?.show()
        }

        runCatching {
            DigiOnline.instance?.mediaPlayer?.stopPlayer()
        }
    }

    /**
     * Both player changes can alter which qualities apply or which one is selected, so the grid is
     * rebuilt.
     */
    override fun eventChanged(event: Event) {
        setupQualitySelector()
    }

    override fun qualityChanged(q: Quality) {
        setupQualitySelector()
    }

    /**
     * The shared player renders into this view's surface once the surface exists and again after
     * each size change.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        DigiOnline.instance?.mediaPlayer?.setVideoSurfaceHolder(holder)
    }

    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) {
        DigiOnline.instance?.mediaPlayer?.setVideoSurfaceHolder(holder)

    }

    /**
     * Detaches the holder from the player when the surface goes away.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        DigiOnline.instance?.mediaPlayer?.clearVideoSurfaceHolder(holder)
    }

    /**
     * Called by the event-list adapter when a load ends, and stops the swipe-refresh spinner.
     */
    override fun onComplete(sender: Any) {
        rootLayout?.isRefreshing = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onUrlClicked(adapter: BaseAdapter?, url: String) {
    }

    companion object {

        /**
         * Creates the fragment and, when no global quality is set yet, picks one in this order:
         * the stored quality for the stream, then the default. If the channel does not support the
         * default, a mobile network gets the channel's lowest quality and any other network its
         * highest. An exception while choosing falls back to the highest. For example, with no
         * stored value and an unsupported default on mobile data, the lowest quality is chosen.
         */
        fun newInstance(startFullScreen: Boolean): ChannelFragment {

            val f = ChannelFragment()
            f.startFullScreen = startFullScreen

            var quality: Quality? = null
            if (DigiOnline.mediaPlayerQuality == null) {
                quality = Database.getQuality(DigiOnline.mediaPlayerEvent?.channel?.streamId ?: 0)

                if (quality == null) {
                    quality = Database.getDefaultQuality()

                    // The comparison with false skips the fallback when there is no event, leaving
                    // the default quality in place.
                    if (DigiOnline.mediaPlayerEvent?.channel?.supportsQuality(quality) == false) {
                        quality = try {
                            if (DigiOnline.instance?.isOnMobileNetwork == true) {
                                DigiOnline.mediaPlayerEvent?.channel?.lowestQuality
                            } else {
                                DigiOnline.mediaPlayerEvent?.channel?.highestQuality
                            }
                        } catch (e: Exception) {
                            DigiOnline.mediaPlayerEvent?.channel?.highestQuality
                        }
                    }
                }
            }

            // Only a newly chosen quality is pushed to the player; an existing global quality is
            // left as it is.
            if (quality != null) {
                DigiOnline.instance?.mediaPlayer?.setQuality(quality)
                f.setupQualitySelector()
            }

            return f
        }
    }
}
