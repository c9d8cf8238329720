/*
 * Application base class that prepares storage, settings, the EPG prefetch, the analytics switches
 * and the player notification channel at startup. It also records which activity is currently in
 * the foreground. Its companion object holds process-wide state: the application instance, the
 * last loaded category map and the two player objects. It exposes static helpers that chain data
 * loaders, load channel images into views, show the how-to-use page in a WebView and build the
 * event reminder dialog. Most helpers return null or do nothing until onCreate has set the
 * instance, and again after onTerminate clears it.
 */
package app.main2

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import app.analytics.BitmapLoader
import app.analytics.CategoryLoader
import app.analytics.CrashReporter
import app.analytics.EpgLoader
import app.analytics.RecommendedLoader
import app.analytics.UserInfoLoader
import android.app.Application as BaseApplication
import app.cast.session.ApiUrls
import app.cast.session.CategoryMap
import app.cast.session.Channel
import app.cast.session.Constants
import app.cast.session.EpgEvent
import app.cast.session.EventList
import app.cast.session.EventList2
import app.cast.session.EventReminder
import app.cast.session.HomeScreenData
import app.cast.session.ResultCallback
import app.channels.VideoQuality
import app.database.AppSettings
import app.dialog.LogConfig
import app.dialog.createAlertDialog
import app.player.HlsPlayer
import app.player.MediaPlayer2
import app.player.OnlinePlayer
import app.storage.DatabaseManager
import hu.pelviza.helper.utils.TimeUtils
import app.ui.binding.EventDetailsBinding

import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.LoadListener
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity

import java.util.Date
import java.util.Locale

/**
 * Subclasses supply the four analytics hooks, and the class registers itself for activity
 * lifecycle callbacks in onCreate.
 */
@SuppressLint("DefaultLocale")
abstract class TvApplication : BaseApplication(), Application.ActivityLifecycleCallbacks {

    /**
     * Called from onCreate with the stored settings values. A failure in any of these switches is
     * logged and does not stop startup.
     */
    abstract fun setCrashlyticsEnabled(value: Boolean)
    abstract fun setAnalyticsEnabled(value: Boolean)
    abstract fun setPerformanceAnalysisEnabled(value: Boolean)
    abstract fun trackScreen(activity: Activity?, screenName: String?)

    /**
     * Current activity UI element
     */
    var currentActivity: Activity? = null
        private set

    /**
     * Returns true only when the active network is mobile data. It also returns true if the
     * connectivity service is missing or the lookup throws. When there is no active network, the
     * type is null and the result is false.
     */
    fun isMobileDataConnected(): Boolean {
        var mobileConnected = true
        try {
            val conMan = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (conMan != null) {
                val netInfo = conMan.activeNetworkInfo
                val type = netInfo?.type
                mobileConnected = type == ConnectivityManager.TYPE_MOBILE
            }
        } catch (t: Throwable) {
        }
        return mobileConnected
    }

    override fun onCreate() {
        super.onCreate()

        // The database file is set before the AppSettings calls below, and the instance is
        // published before anything later in startup can reach it through getApplicationInstance.
        DatabaseManager.setDatabaseFile(getDatabasePath("digionline.sqlite"))
        instance = this

        val appSettings = AppSettings
        appSettings.resetSchema()
        appSettings.migrateDatabase()
        appSettings.deleteOldDatabases(this)

        // The server address must be set from settings before the prefetch starts, so that the EPG
        // requests go to the configured server.
        ApiUrls.setServerAddress(AppSettings.serverAddress)
        val from = Date()
        // The prefetch window covers now up to eight days ahead.
        val to = Date(from.time + Constants.getSecondsPerDay() * 1000 * 8)
        EpgLoader.PREFETCHER.prefetch(from, to)
        registerActivityLifecycleCallbacks(this)

        // The three switches run inside one runCatching block. If the first one throws, the other
        // two are skipped and the exception is only logged.
        runCatching {
            setAnalyticsEnabled(AppSettings.isAnalyticsEnabled)
            setCrashlyticsEnabled(AppSettings.isCrashlyticsEnabled)
            setPerformanceAnalysisEnabled(AppSettings.isPerformanceAnalysisEnabled)
        }.onFailure { e ->
            LogConfig.logger.logException(e, null)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // Notification channels exist only from Android O on. The channel is created once; later
        // starts find it and leave any user changes to it alone.
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel("DIGIOnlinePlayer") == null) {
            val notificationChannel = NotificationChannel(
                    "DIGIOnlinePlayer",
                    getString(R.string.ss_player_name),
                    NotificationManager.IMPORTANCE_HIGH
            )
            // The player channel has high importance but no vibration, lights or sound.
            notificationChannel.enableVibration(false)
            notificationChannel.enableLights(false)
            notificationChannel.setSound(null, null)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    override fun onLowMemory() {
        LogConfig.logger.log("onLowMemory", Log.WARN)
        // Drops the shared DataLoader memory cache, so later loads must fetch or decode their data
        // again.
        DataLoader.memCache.clear()
        super.onLowMemory()
    }

    override fun onTerminate() {
        // Clears both references, so the static helpers return null or do nothing from here on.
        currentActivity = null
        instance = null
        super.onTerminate()
    }

    /**
     * The created, started and resumed callbacks all make the given activity current. The clearing
     * callbacks reset it only when it is that same activity.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The equality check stops an activity that is going away from clearing a newer one. For
        // example, when A opens B, the order is A paused, B created, started and resumed, then A
        // stopped. A's stop leaves B as current.
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    companion object {
        private const val TAG = "tvapp"

        /**
         * Set in onCreate and cleared in onTerminate. Every static helper that needs a Context
         * reads it through getApplicationInstance.
         */
        private var instance: TvApplication? = null

        /**
         * The last non-null category map loaded. It is written by CategoriesLoadCallback and by
         * the two chained loaders, and read by the how-to-use page to fill in the stream count.
         */
        var categories: CategoryMap? = null
            private set

        /**
         * Holds the HlsPlayer and the OnlinePlayer. getPlayerController keeps at most one of them
         * set after each call.
         */
        private var playerController: HlsPlayer? = null

        private var listController: OnlinePlayer? = null

        /**
         * Runs when the companion object is first used. It chains the crash handler, so the
         * exception is logged to the crash reporter and then still passed to whatever handler was
         * installed before.
         */
        init {
            LogConfig.defaultTag = TAG
            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread: Thread, ex: Throwable ->
                LogConfig.logger.logException(ex, CrashReporter)
                previousHandler?.uncaughtException(thread, ex)
            }
        }

        fun startForegroundServiceCompat(context: Context, intent: Intent) {
            ContextCompat.startForegroundService(context, intent)
        }

        fun getApplicationInstance(): TvApplication? {
            return instance
        }

        /**
         * Keeps at most one of the two player kinds alive, chosen by useExoplayer on each call.
         * The other kind is stopped and released when it is active. Returns null before onCreate
         * sets the instance or after onTerminate.
         */
        fun getPlayerController(): MediaPlayer2? {
            // Worked case: with useExoplayer on, an active OnlinePlayer is stopped and released
            // and the HlsPlayer is created. If the setting is later turned off, an active
            // HlsPlayer is released and set to null, and a new OnlinePlayer is built. An inactive
            // player of the other kind is dropped in the first branch but kept in the second.
            val app = getApplicationInstance()
            if (app != null) {
                if (AppSettings.useExoplayer) {
                    val playerController = listController
                    if (playerController != null && playerController.isActive()) {
                        listController?.stop()
                        listController?.release()
                    }
                    listController = null
                    // A new HlsPlayer gets stats turned on and is stopped right away, so it starts
                    // out idle until an item is set.
                    if (this.playerController == null) {
                        this.playerController = HlsPlayer(app)
                        this.playerController?.setStatsEnabled(true)
                        this.playerController?.stop()
                    }
                    return this.playerController
                } else {
                    val hlsPlayer = this.playerController
                    if (hlsPlayer != null && hlsPlayer.isActive()) {
                        hlsPlayer.stop()
                        hlsPlayer.releasePlayer()
                        this.playerController = null
                    }

                    if (listController == null) {
                        listController = OnlinePlayer(app)
                        listController?.setStatsEnabled(true)
                    }
                    return listController
                }
            }
            return null
        }

        fun getCurrentProgram(): EpgEvent? {
            return getPlayerController()?.getItem()
        }

        fun getCurrentQuality(): VideoQuality? {
            // Returns the player's quality only when the playing item's channel reports that it
            // has that quality. It returns null when there is no player, no item, or the quality
            // does not match.
            val channel = getPlayerController()?.getItem()?.channel
            if (channel != null) {
                if (channel.hasQuality(getPlayerController()?.getQuality())) {
                    return getPlayerController()?.getQuality()
                }
            }
            return null
        }

        /**
         * Checks whether notifications are enabled, optionally for the given notification channel
         */
        fun areNotificationsEnabled(context: Context, channelId: String?): Boolean {
            // With a blank channel id, only the app-wide switch is checked. With a given id that
            // exists, the player channel is created at default importance, and the result is
            // whether the given channel's importance is anything other than NONE. An id that does
            // not exist gives false.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationsEnabled = if (channelId.isNullOrBlank()) {
                    NotificationManagerCompat.from(context).areNotificationsEnabled()
                } else {
                    val notificationManager = NotificationManagerCompat.from(context)
                    if (notificationManager.getNotificationChannel(channelId) != null) {
                        val channel = NotificationChannel(
                                "DIGIOnlinePlayer",
                                context.getString(R.string.app_name),
                                NotificationManager.IMPORTANCE_DEFAULT
                        )
                        notificationManager.createNotificationChannel(channel)
                        (notificationManager.getNotificationChannel(channelId)?.importance ?: NotificationManager.IMPORTANCE_NONE) != NotificationManager.IMPORTANCE_NONE
                    } else {
                        false
                    }
                }
                notificationsEnabled
            } else {
                NotificationManagerCompat.from(context).areNotificationsEnabled()
            }
        }

        ///////////////////////////////////////////////////////////////////////////////
        /// Data loading
        ///////////////////////////////////////////////////////////////////////////////

        fun loadCategories(loadFinished: (DataLoader<CategoryMap?>) -> Unit) {
            // The callback passes the finished loader to the caller first and only then caches a
            // non-null map in categories.
            val loadCallback = CategoriesLoadCallback(loadFinished)
            val categoryLoader = CategoryLoader(loadCallback)

            categoryLoader.load()
        }

        fun loadProgramsForDate(
                date: Date?,
                force: Boolean = false,
                loadFinished: (DataLoader<EventList2?>?, DataLoader<CategoryMap?>) -> Unit
        ) {
            // Categories always load first, because the EPG loader needs the map. If the map is
            // null, the caller gets a null program loader together with the category loader, and
            // no EPG request is made.
            loadCategories(loadFinished = { categoriesLoader ->
                val categoryMap = categoriesLoader.currentData
                if (categoryMap != null) {
                    categories = categoryMap
                    val loadCallback = ProgramsLoadCallback(loadFinished, categoriesLoader)
                    val epgLoader = EpgLoader(categoryMap, date, force, loadCallback)
                    epgLoader.load()
                } else {
                    loadFinished(null, categoriesLoader)
                }
            })
        }

        fun loadEvents(
                loadFinished: (DataLoader<EventList?>?, DataLoader<CategoryMap?>) -> Unit
        ) {
            // This follows the same chain as loadProgramsForDate, but the second step is the
            // recommended-events loader instead of the EPG loader.
            loadCategories(loadFinished = { categoriesLoader ->
                val categoryMap = categoriesLoader.currentData
                if (categoryMap != null) {
                    categories = categoryMap
                    val loadCallback = EventsLoadCallback(loadFinished, categoriesLoader)
                    val eventLoader = RecommendedLoader(categoryMap, loadCallback)
                    eventLoader.load()
                } else {
                    loadFinished(null, categoriesLoader)
                }
            })
        }

        fun loadChannels(loadFinished: (DataLoader<HomeScreenData?>) -> Unit) {
            val loadCallback = ChannelsLoadCallback(loadFinished)
            val loader = UserInfoLoader(loadCallback)
            loader.load()
        }

        fun loadChannelLogo(channel: Channel, logo: AppCompatImageView?, loadFinished: ((DataLoader<Bitmap>) -> Unit)? = null) {
            val logoUrl: String?
            val logoKey: String?

            logoUrl = channel.getThumbnailPath()
            logoKey = channel.getThumbKey()

            // Uses the thumbnail path and key. The callback ignores the view tag, so a reused view
            // can show a stale logo.
            val bitmapLoader = BitmapLoader(logoKey, logoUrl, ImageLoadCallbackNoTag(logo, loadFinished), -1, -1)
            bitmapLoader.load()
        }

        fun loadChannelImage(
                channel: Channel,
                useDarkTheme: Boolean,
                logo: AppCompatImageView?,
                loWidth: Int = 256,
                loHeight: Int = 256,
                loadFinished: ((DataLoader<Bitmap>) -> Unit)? = null
        ) {
            val logoUrl: String?
            val logoKey: String?

            if (useDarkTheme && !channel.getLogoDarkUrl().isNullOrEmpty()) {
                logoUrl = channel.getLogoDarkUrl()!!
                logoKey = channel.getLogoDarkKey()
            } else {
                logoUrl = channel.getDroidLogoPath()
                logoKey = channel.getLogoKey()
            }

            // The channel is stored in the view tag before loading starts. TaggedImageLoadCallback
            // only touches the view while the tag still equals this channel, so a recycled list
            // row ignores late results meant for an earlier channel.
            logo?.tag = channel
            val bitmapLoader = BitmapLoader(logoKey, logoUrl, TaggedImageLoadCallback(loadFinished, logo, channel), loWidth, loHeight)
            bitmapLoader.load()
        }

        fun loadImageUrl(url: String, image: AppCompatImageView?, loadFinished: ((DataLoader<Bitmap>) -> Unit)? = null) {
            // The cache key is the MD5 of the URL, so the same URL always maps to the same cache
            // entry.
            val bitmapLoader = BitmapLoader(AppSettings.md5(url), url, ImageLoadCallback(image, loadFinished), -1, -1)
            bitmapLoader.load()
        }

        @SuppressLint("SetJavaScriptEnabled")
        fun showHowToUse(context: Context, view: WebView?) {
            val ws = view?.settings
            ws?.javaScriptEnabled = true

            // One TypedValue is reused for all three theme lookups. For each one, a resolved
            // resource id is read as a color resource, and an inline value is read as raw color
            // data. An attribute that does not resolve leaves its color null, and then no colors
            // are injected.
            val typedValue = TypedValue()
            var color: Int? = null
            val theme: Resources.Theme? = context.theme
            if (theme != null) {
                val resolved = theme.resolveAttribute(R.attr.backgroundPrimary, typedValue, true)
                if (resolved) {
                    if (typedValue.resourceId != 0) {
                        color = ContextCompat.getColor(context, typedValue.resourceId)
                    } else {
                        color = typedValue.data
                    }
                }
            }
            var color1: Int? = null
            val theme1: Resources.Theme? = context.theme
            if (theme1 != null) {
                val resolved = theme1.resolveAttribute(R.attr.textColorPrimary, typedValue, true)
                if (resolved) {
                    if (typedValue.resourceId != 0) {
                        color1 = ContextCompat.getColor(context, typedValue.resourceId)
                    } else {
                        color1 = typedValue.data
                    }
                }
            }
            var color2: Int? = null
            val theme2: Resources.Theme? = context.theme
            if (theme2 != null) {
                val resolved = theme2.resolveAttribute(R.attr.textColorLink, typedValue, true)
                if (resolved) {
                    if (typedValue.resourceId != 0) {
                        color2 = ContextCompat.getColor(context, typedValue.resourceId)
                    } else {
                        color2 = typedValue.data
                    }
                }
            }
            view?.settings?.javaScriptEnabled = true
            // Fallback is allowed once, so the first load error switches to the bundled asset copy
            // of the page.
            view?.webViewClient = HowToUseWebViewClient(context = context, allowFallback = true, backgroundColor = color, textColor = color1, linkColor = color2)

            view?.loadUrl("${ApiUrls.baseUrl}howtouse.html")
        }

        fun showEventNotificationDialog(
                context: Context?,
                event: EpgEvent?,
                onEventNotificationItemChangedListener: ResultCallback? = null,
                titleViewRes: Int? = R.layout.text_view_large,
                positiveButtonRes: Int? = R.string.ss_watch_program,
                negativeButtonRes: Int? = R.string.quit_message_close,
                positiveButtonAction: (() -> Unit)? = {
                    event?.let { event ->
                        if ((event.isEnded() && event.channel.isVod()) || event.channel.isPaid() || event.isAiring()) {
                            getPlayerController()?.run { setItem(event); prepare() }
                            val intent = Intent(getApplicationInstance(), MainActivity::class.java).apply {
                                action = Constants.getActionStartFullscreen()
                                putExtra(Constants.getStreamIdExtra(), event.channel.getId())
                                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            }
                            context?.startActivity(intent)
                        }
                    }
                },
                negativeButtonAction: (() -> Unit)? = {}
        ) {
            // Nothing is shown without an event or a current activity. The dialog is inflated and
            // shown on the current activity, not on the passed context.
            event ?: return

            val app = getApplicationInstance()
            val activity = app?.currentActivity ?: return

            val inflater = LayoutInflater.from(activity)

            val titleView: TextView? = if (titleViewRes != null) {
                val view = inflater.inflate(titleViewRes, null)
                (view as? TextView)?.apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    // The title is the channel name and the start time on two lines. English
                    // locale keeps the formatting fixed.
                    text = String.format(Locale.ENGLISH, "%s\n%s", event.channel.nameValue, event.formatStart("yyyy-MM-dd HH:mm"))
                }
            } else {
                null
            }


            val binding = EventDetailsBinding.inflate(inflater)

            binding.notificationLabel.bringToFront()
            binding.eventStartTime.text = event.formatStart("HH:mm")

            // The logo starts invisible, and the image callback shows it once the bitmap arrives.
            binding.channelLogo.visibility = View.INVISIBLE
            loadChannelImage(event.channel, AppSettings.selectedTheme.isDark, binding.channelLogo)
            binding.eventName.text = event.title
            binding.eventDescription.text = event.description
            binding.eventLongDescription.text = event.longDescription

            // Reminders need the start to be more than 5 minutes away. Each option appears only
            // while its lead time fits. For example, with a start 1200 s away, the 5- and
            // 15-minute boxes show and the 30-minute box is hidden.
            if (event.startSec > TimeUtils.nowSeconds() + 300) {
                binding.notification5.visibility = View.VISIBLE
                binding.notification15.visibility = if (event.startSec > (TimeUtils.nowSeconds() + 900)) View.VISIBLE else View.GONE
                binding.notification30.visibility = if (event.startSec > (TimeUtils.nowSeconds() + 1800)) View.VISIBLE else View.GONE

                // The boxes are reset and restored before any listener is attached. This way,
                // restoring saved reminders does not schedule alarms or notify the caller.
                binding.notification5.isChecked = false
                binding.notification15.isChecked = false
                binding.notification30.isChecked = false

                // Lead times are in milliseconds: 300000, 900000 and 1800000 are 5, 15 and 30
                // minutes. They match the values the listeners pass as n * 60000L. Passing false
                // only looks up an existing reminder and does not create one.
                for (notificationTime in listOf(300000L, 900000L, 1800000L)) {
                    // Check the boxes of reminders that already exist
                    AppSettings.getOrInsertNotification(event, notificationTime, false) ?: continue
                    when (notificationTime) {
                        300000L -> binding.notification5.isChecked = true
                        900000L -> binding.notification15.isChecked = true
                        1800000L -> binding.notification30.isChecked = true
                    }
                }

                // When checked, the reminder is fetched or inserted and its alarm is scheduled.
                // When unchecked, the existing row is read before it is deleted, so its alarm can
                // still be cancelled. In both cases the listener receives the reminder, and
                // nothing happens if no reminder was found.
                binding.notification5.setOnCheckedChangeListener { button: CompoundButton, checked: Boolean ->
                    var reminder: EventReminder? = null

                    if (checked) {
                        reminder = AppSettings.getOrInsertNotification(event, 5 * 60000L, true)
                    } else {
                        // Remove reminder
                        reminder = AppSettings.getOrInsertNotification(event, 5 * 60000L, false)
                        AppSettings.deleteNotification(event.id, 5 * 60000L)
                    }

                    reminder?.let {
                        if (checked) reminder.scheduleAlarm(activity) else reminder.cancelAlarm(activity)
                        onEventNotificationItemChangedListener?.onResult(reminder)
                    }
                }

                // This box works the same way as the 5-minute box, with a 15-minute lead time.
                binding.notification15.setOnCheckedChangeListener { button: CompoundButton, checked: Boolean ->
                    var reminder: EventReminder? = null

                    if (checked) {
                        reminder = AppSettings.getOrInsertNotification(event, 15 * 60000L, true)
                    } else {
                        // Remove reminder
                        reminder = AppSettings.getOrInsertNotification(event, 15 * 60000L, false)
                        AppSettings.deleteNotification(event.id, 15 * 60000L)
                    }

                    reminder?.let {
                        if (checked) reminder.scheduleAlarm(activity) else reminder.cancelAlarm(activity)
                        onEventNotificationItemChangedListener?.onResult(reminder)
                    }
                }

                // This box works the same way as the 5-minute box, with a 30-minute lead time.
                binding.notification30.setOnCheckedChangeListener { button: CompoundButton, checked: Boolean ->
                    var reminder: EventReminder? = null

                    if (checked) {
                        reminder = AppSettings.getOrInsertNotification(event, 30 * 60000L, true)
                    } else {
                        // Remove reminder
                        reminder = AppSettings.getOrInsertNotification(event, 30 * 60000L, false)
                        AppSettings.deleteNotification(event.id, 30 * 60000L)
                    }

                    reminder?.let {
                        if (checked) reminder.scheduleAlarm(activity) else reminder.cancelAlarm(activity)
                        onEventNotificationItemChangedListener?.onResult(reminder)
                    }
                }
            } else {
                // The ended case is checked first. An event that has ended has also started, so
                // the order picks the more specific message.
                if (event.endSec < TimeUtils.nowSeconds()) {
                    binding.notificationLabel.setText(R.string.ss_notification_not_available_ended)
                } else if (event.startSec < TimeUtils.nowSeconds()) {
                    binding.notificationLabel.setText(R.string.ss_notification_not_available_started)
                } else {
                    binding.notificationLabel.setText(R.string.ss_notification_not_available)
                }

                binding.notification5.visibility = View.GONE
                binding.notification15.visibility = View.GONE
                binding.notification30.visibility = View.GONE
            }

            // The positive button appears only while the event is airing. The default positive
            // action also starts playback for paid channels and ended VOD events, but here it is
            // only reachable for airing events.
            createAlertDialog(
                        context = activity,
                        positiveButtonRes = if (event.isAiring()) positiveButtonRes else null,
                        negativeButtonRes = negativeButtonRes,
                        neutralButtonRes = R.string.ss_empty,
                        messageRes = R.string.ss_empty,
                        customView = binding.root,
                        titleView = titleView,
                        positiveButtonCallback = { positiveButtonAction?.let { action -> action() } },
                        negativeButtonCallback = { negativeButtonAction?.let { action -> action() } }
                        )
        }

        /**
         * Hides the view while loading and shows it with the bitmap when one arrives. The caller's
         * callback runs even when the load produced no bitmap.
         */
        class ImageLoadCallback(private val view: AppCompatImageView?, private val loadFinished: ((DataLoader<Bitmap>) -> Unit)? = null) : LoadListener<Bitmap>() {
            override fun onLoadStarted() {
                view?.visibility = View.INVISIBLE
            }

            override fun onLoadFinished(dataLoader: DataLoader<Bitmap>) {
                super.onLoadFinished(dataLoader)

                dataLoader.currentData?.let { bitmap ->
                    view?.setImageBitmap(bitmap)
                    view?.visibility = View.VISIBLE
                }

                loadFinished?.invoke(dataLoader)
            }
        }

        /**
         * Same behavior as ImageLoadCallback, but the view is changed only while its tag still
         * matches the channel that was requested. The caller's callback still runs either way.
         */
        class TaggedImageLoadCallback(private val loadFinished: ((DataLoader<Bitmap>) -> Unit)? = null, private val view: AppCompatImageView?, private val channel: Channel) : LoadListener<Bitmap>() {
            override fun onLoadStarted() {
                if (view != null && view.tag == channel) {
                    view.visibility = View.INVISIBLE
                }
            }

            override fun onLoadFinished(dataLoader: DataLoader<Bitmap>) {
                super.onLoadFinished(dataLoader)

                dataLoader.currentData?.let { bitmap ->
                    if (view != null && view.tag == channel) {
                        view.setImageBitmap(bitmap)
                        view.visibility = View.VISIBLE
                    }
                }

                loadFinished?.invoke(dataLoader)
            }
        }

        /**
         * Behaves the same as ImageLoadCallback. It is used for channel logos, where no tag is
         * set.
         */
        class ImageLoadCallbackNoTag(private val view: AppCompatImageView?, private val loadFinished: ((DataLoader<Bitmap>) -> Unit)? = null) : LoadListener<Bitmap>() {
            override fun onLoadStarted() {
                view?.visibility = View.INVISIBLE
            }

            override fun onLoadFinished(dataLoader: DataLoader<Bitmap>) {
                super.onLoadFinished(dataLoader)

                dataLoader.currentData?.let { bitmap ->
                    view?.setImageBitmap(bitmap)
                    view?.visibility = View.VISIBLE
                }

                loadFinished?.invoke(dataLoader)
            }
        }

        class CategoriesLoadCallback(private val loadFinished: (DataLoader<CategoryMap?>) -> Unit) : LoadListener<CategoryMap?>() {
            override fun onLoadStarted() {}

            /**
             * The caller runs before the map is cached. Code inside the callback that reads
             * categories still sees the earlier value; the chained loaders set it themselves for
             * that reason.
             */
            override fun onLoadFinished(categoriesLoader: DataLoader<CategoryMap?>) {
                loadFinished.invoke(categoriesLoader)

                // Keep the loaded categories in memory
                val map = categoriesLoader.currentData ?: return
                categories = map
            }
        }

        /**
         * Passes the EPG result back together with the category loader that produced the map it
         * was built from.
         */
        class ProgramsLoadCallback(private val loadFinished: (DataLoader<EventList2?>?, DataLoader<CategoryMap?>) -> Unit, private val categoriesLoader: DataLoader<CategoryMap?>) : LoadListener<EventList2?>() {
            override fun onLoadStarted() {}

            override fun onLoadFinished(dataLoader: DataLoader<EventList2?>) {
                loadFinished.invoke(dataLoader, categoriesLoader)
            }
        }

        /**
         * Passes the recommended-events result back together with its category loader, matching
         * the shape used for programs.
         */
        class EventsLoadCallback(private val loadFinished: (DataLoader<EventList?>?, DataLoader<CategoryMap?>) -> Unit, private val categoriesLoader: DataLoader<CategoryMap?>) : LoadListener<EventList?>() {
            override fun onLoadStarted() {}

            override fun onLoadFinished(dataLoader: DataLoader<EventList?>) {
                loadFinished.invoke(dataLoader, categoriesLoader)
            }
        }

        class ChannelsLoadCallback(private val loadFinished: (DataLoader<HomeScreenData?>) -> Unit) : LoadListener<HomeScreenData?>() {
            override fun onLoadStarted() {}

            override fun onLoadFinished(dataLoader: DataLoader<HomeScreenData?>) {
                loadFinished.invoke(dataLoader)
            }
        }

        /**
         * allowFallback is mutable state, so only the first error of any kind redirects to the
         * asset page. Errors on the fallback page itself do not loop.
         */
        class HowToUseWebViewClient(private val context: Context, private var allowFallback: Boolean, private val backgroundColor: Int?, private val textColor: Int?, private val linkColor: Int?) : WebViewClient() {
            /**
             * Runs after every page finish, including the fallback page. It fills the element with
             * id count with the number of sorted streams from the cached categories, then applies
             * the theme colors to the body.
             */
            private fun injectColors(view: WebView?, url: String?) {
                val categoryMap = categories
                if (categoryMap != null) {
                    if (!categoryMap.getSortedStreams().isNullOrEmpty() && view != null) {
                        view.loadUrl("javascript:(function(){try{document.getElementById('count').innerHTML = '${categoryMap.getSortedStreams().size}';}catch(error){}})()")
                    }
                }
                if (backgroundColor != null && textColor != null && linkColor != null && view != null) {
                    // Drop the alpha part of the ARGB colors
                    val sb = String.format("%X", backgroundColor).removeRange(0, 2)
                    val tb = String.format("%X", textColor).removeRange(0, 2)
                    val lb = String.format("%X", linkColor).removeRange(0, 2)
                    val vb = String.format("%X", linkColor).removeRange(0, 2)
                    view.loadUrl("javascript:(function(){document.body.bgColor = '#$sb';document.body.text = '#$tb';document.body.link = '#$lb';document.body.vLink = '#$vb';})()")
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                injectColors(view, url)
            }

            /**
             * This is the older error callback that takes a URL string. It has the same one-time
             * fallback as the request-based overloads below.
             */
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                if (allowFallback) {
                    allowFallback = false
                    view?.loadUrl("file:///android_asset/howtouse.html")
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (allowFallback) {
                    allowFallback = false
                    view?.loadUrl("file:///android_asset/howtouse.html")
                }
            }

            /**
             * HTTP error statuses also trigger the fallback, not only network failures.
             */
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (allowFallback) {
                    allowFallback = false
                    view?.loadUrl("file:///android_asset/howtouse.html")
                }
            }

            /**
             * Every link is handed to an external ACTION_VIEW activity, and true keeps the WebView
             * on the current page. If no app can open the link, the exception is swallowed by
             * runCatching.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, request: String?): Boolean {
                request?.let {
                    runCatching {
                        val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(it) }
                        context.startActivity(intent)
                    }
                }
                return true
            }
        }

    }
}
