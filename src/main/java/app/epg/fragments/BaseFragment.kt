/*
 * Base screen for pages hosted in MainActivity. It picks up the host activity when the fragment is
 * created and attached. On every resume it shows and schedules hiding of the bars, registers
 * itself on the activity's swipe-refresh layout, reports a screen view and starts a periodic task
 * that calls refreshCallback. Pause and destroy cancel that task, so a subclass only needs to
 * assign refreshCallback. The listener methods send a selected channel to the host's channel
 * screen and a selected ticket to the purchase screen or a notification dialog.
 */
package app.epg.fragments

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.PeriodicCallbackTask
import app.cast.session.Channel
import app.cast.session.Constants
import app.cast.session.EpgEvent
import app.channels.EventActionListener
import app.database.AppSettings
import app.dialog.LogConfig
import app.main.BaseActivity
import app.main2.TvApplication as DigiOnlineApp
import hu.pelviza.online.v4.activity.BuyTicketActivity
import hu.pelviza.online.v4.activity.MainActivity

abstract class BaseFragment(private val screenName: String) : Fragment(), SwipeRefreshLayout.OnChildScrollUpCallback, SwipeRefreshLayout.OnRefreshListener, EventActionListener {
    /**
     * Stays null when the host is not a MainActivity, because of the safe cast. Every call that
     * depends on the activity then does nothing.
     */
    private var activity: MainActivity? = null
    private var refreshTask: PeriodicCallbackTask? = null
    /**
     * Read again on every tick, so a subclass can replace or clear it at any time without
     * restarting the task.
     */
    protected var refreshCallback: (() -> Unit)? = null
    private val refreshLayout: SwipeRefreshLayout?
        get() = activity?.swipeRefresh
    protected val mainActivity: MainActivity?
        get() = activity
    protected val progressBar: ProgressBar?
        get() = activity?.progressBar
    /**
     * False while detached, since a null context ends the chain as null.
     */
    val isLandscape: Boolean
        get() = context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = context as? MainActivity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as? MainActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // runCatching swallows any exception from cancelling, so teardown always reaches the null
        // assignment.
        if (refreshTask != null) {
            runCatching { refreshTask?.cancel(true) }
        }
        refreshTask = null
    }

    override fun onPause() {
        super.onPause()
        // The periodic tasks share AsyncTask's serial executor, so the task of a paused page is
        // cancelled for the next resumed page's task to run.
        runCatching { refreshTask?.cancel(true) }
        refreshTask = null
    }

    override fun onResume() {
        super.onResume()
        activity?.setBarVisibility(View.VISIBLE)
        activity?.scheduleHideBars()
        // Registered on every resume because the layout belongs to the activity and is shared, so
        // the page currently showing takes over both callbacks.
        refreshLayout?.setOnChildScrollUpCallback(this)
        refreshLayout?.setOnRefreshListener(this)
        try {
            activity?.let {
                // The label is the screen name followed by the theme name in parentheses, for
                // example "InfoFragment (X)" when the theme's name is X. A tracking failure is
                // only logged and does not abort resume.
                DigiOnlineApp.getApplicationInstance()?.trackScreen(it, screenName + " (" + AppSettings.selectedTheme.name + ")")
            }
        } catch (ex: Exception) {
            LogConfig.logger.logException(ex, null)
        }
        // Clears the description of the previous page; subclasses set their own after calling
        // super.onResume.
        activity?.setBarDescription("")
        // Every 10_000 ms on the main thread, runs whatever refreshCallback holds at that moment; a
        // null callback makes the tick do nothing.
        refreshTask = PeriodicCallbackTask(10_000, Handler(Looper.getMainLooper())) {
            refreshCallback?.invoke()
        }
        // A new task is created on each resume, and any failure to start it is swallowed so the
        // page still resumes.
        runCatching {
            refreshTask?.paused = false
            refreshTask?.execute()
        }
    }

    fun setRefreshing(refreshing: Boolean) {
        refreshLayout?.isRefreshing = refreshing
    }

    fun setRefreshEnabled(enable: Boolean) {
        refreshLayout?.isEnabled = enable
    }

    fun setRefreshIndicator(show: Boolean) {
        refreshLayout?.isRefreshing = show
    }

    override fun onEventSelected(sender: Any?, event: Channel?) {
        // A null event is ignored. A host that is not a BaseActivity drops the selection.
        event?.let {
            (context as? BaseActivity)?.showEventInChannelFragment(it.getId())
        }
    }

    override fun onEventLongClick(sender: Any?, event: Channel?) {
    }

    override fun onCategoriesChanged(sender: Any?) {
    }

    override fun onTicketSelected(sender: Any?, ticket: EpgEvent) {
        // Opens the purchase screen with the ticket's URL and event id as extras.
        startActivity(Intent(context, BuyTicketActivity::class.java).apply {
            putExtra(Constants.getTicketUrlExtra(), ticket.ticketUrl)
            putExtra(Constants.getEventIdExtra(), ticket.id)
        })
    }

    override fun onTicketClick(sender: Any?, ticket: EpgEvent) {
        DigiOnlineApp.showEventNotificationDialog(context, ticket)
    }

    override fun onTicketLongClick(sender: Any?, ticket: EpgEvent) {
    }
}
