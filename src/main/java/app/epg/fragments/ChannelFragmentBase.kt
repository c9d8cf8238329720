package app.epg.fragments

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.CrashReporter
import app.cast.session.CategoryMap
import app.cast.session.Channel
import app.cast.session.EpgEvent
import app.cast.session.EventList2
import app.channels.AspectRatio
import app.channels.AspectRatioAdapter
import app.channels.ChannelAdapter3
import app.channels.EventListAdapter
import app.channels.QualityAdapter
import app.channels.VideoQuality
import app.database.AppSettings
import app.dialog.createAlertDialog
import app.dialog.formatDate
import app.main2.TvApplication as DigiOnlineApp
import app.player.PlayerListener
import app.ui.binding.BugReporterBinding
import app.ui.binding.ChannelFragmentBinding
import hu.pelviza.helper.data.LoadError
import hu.pelviza.helper.widget.CheckableImageView
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.service.MediaPlayerService
import java.util.Date

/**
 * The player page: the chosen channel with its current programme and programme list, the channel
 * list, quality and aspect pickers and the player's state. The portrait layout shows the player
 * above the lists; the landscape layout is the full screen player. Playback goes through the
 * application's player.
 */
abstract class ChannelFragmentBase(screenName: String) : BaseFragment(screenName), PlayerListener, SurfaceHolder.Callback {
    protected lateinit var binding: ChannelFragmentBinding

    /**
     * The channel shown. -1 until one is chosen; then the player's channel is shown, if any.
     */
    var streamId: Int = -1

    /**
     * The programme played by startPlayback.
     */
    var currentItem: EpgEvent? = null

    private var eventId: Long = -1L
    private var playOnLoad = false
    private var fullscreenRequested = false
    private var playing = false
    private var container: FrameLayout? = null
    private var categories: CategoryMap? = null
    private var events: EventList2? = null
    private var qualityAdapter: QualityAdapter? = null
    private var aspectAdapter: AspectRatioAdapter? = null
    private var hideControlsTask: DeferredRunnable? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The page is a container, so the portrait or landscape layout can be swapped in on
        // rotation.
        this.container = FrameLayout(inflater.context)
        populateView(inflater)
        return this.container
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (container != null) {
            populateView(LayoutInflater.from(context))
            showChannel()
        }
        // The full screen player hides the app bar and never starts a refresh.
        if (isResumed) {
            mainActivity?.setBarVisibility(if (isLandscape) View.GONE else View.VISIBLE)
            setRefreshEnabled(!isLandscape)
        }
    }

    override fun onResume() {
        super.onResume()
        // Extras put on the activity's intent by showEventInChannelFragment are used up here.
        mainActivity?.intent?.let { intent ->
            if (intent.hasExtra(KEY_STREAM_ID)) {
                streamId = intent.getIntExtra(KEY_STREAM_ID, -1)
                eventId = intent.getLongExtra(KEY_EVENT_ID, -1L)
                playOnLoad = intent.getBooleanExtra(KEY_START_PLAYBACK, false)
                currentItem = null
                intent.removeExtra(KEY_STREAM_ID)
                intent.removeExtra(KEY_EVENT_ID)
                intent.removeExtra(KEY_START_PLAYBACK)
            }
        }
        DigiOnlineApp.getPlayerController()?.let {
            it.addListener(this)
            playing = it.isActive()
        }
        // Back on the page, the background player's notification is cleared.
        if (AppSettings.isBackPlayEnabled) {
            val clearIntent = Intent(context, MediaPlayerService::class.java)
            clearIntent.putExtra(MediaPlayerService.MEDIA_SERVICE_COMMAND, MediaPlayerService.COMMAND_CLEAR_NOTIFICATION)
            mainActivity?.startService(clearIntent)
        }
        mainActivity?.setBarVisibility(if (isLandscape) View.GONE else View.VISIBLE)
        setRefreshEnabled(!isLandscape)
        // The programme list is redrawn every tick, so progress and the current programme move on.
        refreshCallback = { (binding.eventList.adapter as? EventListAdapter)?.notifyDataSetChanged() }
        loadChannel()
    }

    override fun onPause() {
        super.onPause()
        hideControlsTask?.setCancelled(true)
        DigiOnlineApp.getPlayerController()?.removeListener(this)
        // Leaving the page gives the orientation and the menu back to the other pages.
        mainActivity?.unlockDrawer()
        mainActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        fullscreenRequested = false
    }

    /**
     * Inflates the layout of the current orientation into the container and wires its controls.
     */
    private fun populateView(inflater: LayoutInflater) {
        val container = container ?: return
        container.removeAllViews()
        binding = ChannelFragmentBinding.inflate(inflater, container, true)
        val context = inflater.context

        binding.videoView.holder.addCallback(this)
        binding.videoStartStop.setOnClickListener {
            val player = DigiOnlineApp.getPlayerController()
            if (player != null && player.isActive()) {
                player.stop()
            } else {
                fullscreenRequested = false
                setFullscreen(false)
            }
        }
        binding.videoFullscreen?.setOnClickListener {
            fullscreenRequested = true
            setFullscreen(true)
        }
        binding.exitButton?.setOnClickListener { leaveFullscreen() }
        binding.bugReport?.setOnClickListener { showProblemReport() }
        // In full screen a touch on the video shows the controls again for a while.
        binding.videoView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                showControls(true)
            }
            false
        }

        qualityAdapter = QualityAdapter(context, R.layout.text_view_normal)
        binding.qualitySelector?.adapter = qualityAdapter
        binding.qualitySelector?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            onQualitySelected(position)
        }
        binding.qualitySpinner?.adapter = qualityAdapter

        aspectAdapter = AspectRatioAdapter(context, R.layout.text_view_large)
        binding.aspectSpinner?.adapter = aspectAdapter

        binding.showFavoritesOnly?.onCheckedChangeListener = object : CheckableImageView.OnCheckedChangeListener {
            override fun onCheckedChanged(view: CheckableImageView, isChecked: Boolean) {
                showChannelList()
            }
        }

        updatePlayerState()
        showControls(true)
    }

    /**
     * Loads the day's programmes and shows the chosen channel. Without a chosen channel the one the
     * player holds is shown.
     */
    private fun loadChannel() {
        progressBar?.visibility = View.VISIBLE
        DigiOnlineApp.loadProgramsForDate(null) { eventsLoader, categoriesLoader ->
            progressBar?.visibility = View.GONE
            setRefreshing(false)
            if (view == null) return@loadProgramsForDate
            categories = categoriesLoader.currentData
            events = eventsLoader?.currentData
            val player = DigiOnlineApp.getPlayerController()
            if (streamId == -1) {
                streamId = player?.getItem()?.channel?.getId() ?: -1
            }
            val channel = categories?.findStream(streamId)
            val events = events
            if (channel == null || events == null) {
                // A failed load shows its error; a load without the chosen channel says so.
                binding.informationText.visibility = View.VISIBLE
                binding.informationText.text = if (categories == null || events == null) {
                    eventsLoader?.errorMessage ?: categoriesLoader.errorMessage ?: getString(R.string.ss_load_error)
                } else {
                    getString(R.string.ss_unknown_event)
                }
                return@loadProgramsForDate
            }
            binding.informationText.visibility = View.GONE
            if (currentItem?.channel?.getId() != streamId) {
                // The programme playing on this channel is kept; otherwise the asked for or the
                // current programme is taken.
                val playerItem = player?.getItem()
                currentItem = if (player?.isActive() == true && playerItem?.channel?.getId() == streamId) {
                    playerItem
                } else {
                    (if (eventId != -1L) events.findById(eventId) else null) ?: events.findCurrent(channel)
                }
            }
            eventId = -1L
            showChannel()
            if (playOnLoad) {
                playOnLoad = false
                fullscreenRequested = true
                setFullscreen(true)
            }
        }
    }

    /**
     * Fills the views from the loaded channel, its programmes and the player.
     */
    private fun showChannel() {
        val activity = mainActivity ?: return
        val channel = categories?.findStream(streamId) ?: return
        val events = events ?: return
        val darkTheme = AppSettings.selectedTheme.isDark

        activity.setBarTitle(channel.nameValue ?: "")
        binding.channelName?.text = channel.nameValue
        binding.channelLogo?.let { DigiOnlineApp.loadChannelImage(channel, darkTheme, it) }
        // The logo over the video takes the bitmap only; updatePlayerState decides whether it shows.
        DigiOnlineApp.loadChannelImage(channel, darkTheme, null) { loader ->
            loader.currentData?.let { if (channel.getId() == streamId) binding.videoOverlay.setImageBitmap(it) }
        }

        val current = events.findCurrent(channel)
        binding.currentEventName?.text = current.title
        binding.currentEventNameBottom?.text = current.title
        binding.currentEventDescription?.text = current.description

        binding.favoriteButton?.setOnCheckedChangeListener(null)
        binding.favoriteButton?.isChecked = channel.isFavorite()
        binding.favoriteButton?.setOnCheckedChangeListener { _, isChecked -> channel.setFavorite(isChecked) }

        // The programmes of the day from now on, with the current one first.
        binding.eventList.adapter = EventListAdapter(activity, events, channel, formatDate(Date(), "yyyy-MM-dd"), this, R.layout.event_holder).apply {
            loadEvents(channel, null, null)
            setShowDescription(true)
        }
        showChannelList()
        showQualities(channel)
        showAspectRatio(channel)
        updatePlayerState()
    }

    private fun showChannelList() {
        val activity = mainActivity ?: return
        val categories = categories ?: return
        val adapter = ChannelAdapter3(activity, categories, -1, -1, false, false, this, AppSettings.selectedTheme.isDark, R.layout.channel_list_item_horizontal)
        if (binding.showFavoritesOnly?.isChecked == true) {
            adapter.setFavoritesOnly(true)
        }
        binding.channelList.adapter = adapter
    }

    /**
     * Lists the four qualities, each enabled when the channel offers it, and marks the player's.
     */
    private fun showQualities(channel: Channel) {
        val adapter = qualityAdapter ?: return
        adapter.clear()
        adapter.addQuality(VideoQuality(VideoQuality.low.name, channel.isLq()))
        adapter.addQuality(VideoQuality(VideoQuality.medium.name, channel.isMq()))
        adapter.addQuality(VideoQuality(VideoQuality.high.name, channel.isHq()))
        adapter.addQuality(VideoQuality(VideoQuality.hd.name, channel.isHd()))
        val player = DigiOnlineApp.getPlayerController()
        val quality = if (player?.getItem()?.channel?.getId() == channel.getId()) player.getQuality() else VideoQuality.getDefaultQuality(currentItem)
        adapter.selectedIndex = adapter.indexOf(quality)
        binding.qualitySpinner?.onItemSelectedListener = null
        binding.qualitySpinner?.setSelection(adapter.selectedIndex.coerceAtLeast(0), false)
        binding.qualitySpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onQualitySelected(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * The chosen quality is stored for the channel; a playing player restarts with it.
     */
    private fun onQualitySelected(position: Int) {
        val adapter = qualityAdapter ?: return
        if (position == adapter.selectedIndex || !adapter.isEnabled(position)) return
        val quality = adapter.getItem(position)
        adapter.selectedIndex = position
        AppSettings.setStreamQuality(quality, streamId)
        val player = DigiOnlineApp.getPlayerController()
        if (player?.getItem()?.channel?.getId() == streamId) {
            player.setQuality(quality)
        }
    }

    private fun showAspectRatio(channel: Channel) {
        val adapter = aspectAdapter ?: return
        val ratio = aspectRatioOf(channel.getId())
        adapter.setSelectedIndex(adapter.indexOf(ratio))
        binding.aspectSpinner?.onItemSelectedListener = null
        binding.aspectSpinner?.setSelection(adapter.indexOf(ratio), false)
        binding.aspectSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selected = adapter.getItem(position) as AspectRatio
                adapter.setSelectedIndex(position)
                AppSettings.setAspectRatio(streamId, selected)
                resizeVideo(selected)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        resizeVideo(ratio)
    }

    /**
     * The ratio stored for the channel ("0", "1" or "2" in AspectRatio order), else the default.
     */
    private fun aspectRatioOf(channelId: Int): AspectRatio {
        return AspectRatio.values().getOrNull(AppSettings.getInt("aspect_ratio_$channelId", -1)) ?: AppSettings.defaultAspectRatio
    }

    /**
     * Only the full screen player follows the ratio; the portrait player keeps its layout. A screen
     * wider than the ratio is limited by its height, a narrower one by its width.
     */
    private fun resizeVideo(ratio: AspectRatio) {
        if (!isLandscape) return
        val metrics: DisplayMetrics = resources.displayMetrics
        val screenRatio = metrics.widthPixels.toFloat() / metrics.heightPixels
        when (ratio) {
            AspectRatio.ASPECT_16_9 -> {
                if (screenRatio <= 16.0f / 9.0f) binding.videoView.heightRatio = 9.0f / 16.0f else binding.videoView.widthRatio = 9.0f / 16.0f
            }
            AspectRatio.ASPECT_4_3 -> {
                if (screenRatio <= 4.0f / 3.0f) binding.videoView.heightRatio = 3.0f / 4.0f else binding.videoView.widthRatio = 3.0f / 4.0f
            }
            AspectRatio.ASPECT_FULL_SCREEN -> {
                binding.videoView.heightRatio = 0f
                binding.videoView.widthRatio = 0f
            }
        }
    }

    /**
     * Plays currentItem in the application's player, in full screen when that was asked for.
     */
    fun startPlayback() {
        val item = currentItem ?: return
        val player = DigiOnlineApp.getPlayerController() ?: return
        binding.informationText.visibility = View.GONE
        player.addListener(this)
        player.setItem(item)
        player.setShouldPlay(true)
        player.prepare()
        if (fullscreenRequested) {
            enterFullscreen()
        }
    }

    /**
     * Playing in full screen or in place. The page plays locally; subclasses may check the login or
     * hand the channel to a cast device first.
     */
    open fun setFullscreen(isFullscreen: Boolean) {
        startPlayback()
    }

    private fun enterFullscreen() {
        val activity = mainActivity ?: return
        activity.lockDrawer()
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    private fun leaveFullscreen() {
        val activity = mainActivity ?: return
        fullscreenRequested = false
        activity.unlockDrawer()
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * The problem report form. Each ticked problem is sent by its number (1 to 7) followed by a
     * space, then the text written, with the channel, the player's quality and the screen.
     */
    private fun showProblemReport() {
        val context = context ?: return
        val form = BugReporterBinding.inflate(layoutInflater)
        createAlertDialog(context, customView = form.root, titleRes = R.string.ss_send_report,
            positiveButtonRes = R.string.ss_send, negativeButtonRes = R.string.ss_cancel, positiveButtonCallback = {
                var problemId = ""
                listOf(form.bugAvSync, form.bugVideoCorruption, form.bugChoppy, form.bugNoVideo, form.bugNoAudio, form.bugNoAudioVideo, form.bugCannotPlay)
                    .forEachIndexed { i, box -> if (box.isChecked) problemId += "${i + 1} " }
                problemId += form.bugOther.text?.toString() ?: ""
                val metrics = resources.displayMetrics
                CrashReporter.sendProblemReport(problemId, categories?.findStream(streamId), DigiOnlineApp.getPlayerController()?.getQuality(),
                    Point(metrics.widthPixels, metrics.heightPixels), metrics.densityDpi)
                Toast.makeText(context, R.string.ss_report_sent, Toast.LENGTH_LONG).show()
            })
    }

    /**
     * In full screen the top and bottom controls hide 5 s after they were shown.
     */
    private fun showControls(show: Boolean) {
        hideControlsTask?.setCancelled(true)
        val visibility = if (show) View.VISIBLE else View.GONE
        binding.topGroup?.visibility = visibility
        binding.bottomGroup?.visibility = visibility
        binding.videoStartStop.visibility = if (show || !playing) View.VISIBLE else View.GONE
        if (show && isLandscape && playing) {
            hideControlsTask = DeferredRunnable({ showControls(false) }, false).also {
                handler.postDelayed(it, 5000L)
            }
        }
    }

    /**
     * Shows whether the player plays this channel: the start/stop icon, the logo over the video and
     * the screen kept on while playing.
     */
    private fun updatePlayerState() {
        val player = DigiOnlineApp.getPlayerController()
        val ownItem = player?.getItem()?.channel?.getId() == streamId
        val active = ownItem && player?.isActive() == true
        val shown = ownItem && playing
        binding.videoStartStop.setImageResource(if (active) R.drawable.ic_stop else R.drawable.ic_play)
        binding.videoOverlay.visibility = if (shown) View.GONE else View.VISIBLE
        if (!active) {
            binding.videoProgress.visibility = View.GONE
        }
        binding.videoView.keepScreenOn = shown
    }

    override fun onEventSelected(sender: Any?, event: Channel?) {
        // A channel picked in the list is shown here; a playing player switches to it.
        val channel = event ?: return
        if (channel.getId() == streamId) return
        val wasActive = DigiOnlineApp.getPlayerController()?.isActive() == true
        streamId = channel.getId()
        currentItem = events?.findCurrent(channel) ?: EpgEvent(channel)
        showChannel()
        if (wasActive) {
            startPlayback()
        }
    }

    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        // The full screen player never starts a refresh.
        return isLandscape || binding.eventList.canScrollVertically(-1)
    }

    override fun onRefresh() {
        loadChannel()
    }

    // The player's callbacks

    override fun onItemChanged(item: EpgEvent?) {
        updatePlayerState()
    }

    override fun onUrlChanged(url: String, playWhenReady: Boolean) {
    }

    override fun onStarted() {
        playing = true
        binding.videoProgress.visibility = View.GONE
        binding.informationText.visibility = View.GONE
        updatePlayerState()
        showControls(true)
    }

    override fun onStopped() {
        playing = false
        updatePlayerState()
        showControls(true)
    }

    override fun onPlayerError(ex: Exception) {
        showPlayerError(getString(R.string.ss_unknown_error))
    }

    override fun onLoadError(errorCode: Int, errorMessage: String) {
        showPlayerError(errorMessage.ifBlank { getString(R.string.ss_load_error) })
    }

    override fun onDataError(error: LoadError, playWhenReady: Boolean) {
        showPlayerError(getString(R.string.ss_load_error))
    }

    override fun onTimeUpdate(url: String, currentPosition: Long, duration: Long) {
    }

    override fun onQualityChanged(quality: VideoQuality?) {
        val adapter = qualityAdapter ?: return
        if (DigiOnlineApp.getPlayerController()?.getItem()?.channel?.getId() == streamId) {
            adapter.selectedIndex = adapter.indexOf(quality)
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onPreparing() {
        binding.videoProgress.visibility = View.VISIBLE
        binding.informationText.visibility = View.GONE
        updatePlayerState()
    }

    private fun showPlayerError(message: String) {
        if (view == null) return
        playing = false
        binding.videoProgress.visibility = View.GONE
        binding.informationText.text = message
        binding.informationText.visibility = View.VISIBLE
        updatePlayerState()
        showControls(true)
    }

    // The video surface is handed to the player while it exists.

    override fun surfaceCreated(holder: SurfaceHolder) {
        DigiOnlineApp.getPlayerController()?.setDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        DigiOnlineApp.getPlayerController()?.setDisplay(holder)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        DigiOnlineApp.getPlayerController()?.clearDisplay(holder)
    }

    companion object {
        const val KEY_STREAM_ID = "ChannelFragmentBase.KEY_STREAM_ID"
        const val KEY_START_PLAYBACK = "ChannelFragmentBase.KEY_START_PLAYBACK"
        const val KEY_EVENT_ID = "ChannelFragmentBase.KEY_EVENT_ID"
    }
}
