/*
 * Base for screens hosted by MainActivity. On attach it caches the activity and its header
 * progress bar, and on start it sends an analytics screen view. On resume it resets the shared
 * header state and starts a fresh timer that calls whatever timerTaskFunction holds. The timer is
 * cancelled and dropped in onPause, so each resume-to-pause period owns its own timer.
 */
package hu.pelviza.online.v4.fragment

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.google.android.gms.analytics.HitBuilders
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.tasks.TimerTask

open class BaseFragment : Fragment() {
    /**
     * Null when the host is not a MainActivity; every use in this class goes through safe calls.
     */
    protected var mainActivity: MainActivity? = null
        private set
    private var progressBar: ProgressBar? = null

    protected fun getProgressBar(): ProgressBar? = progressBar

    private var timerTask: TimerTask? = null
    /**
     * Read on each tick rather than captured, so a subclass may set or change it at any time.
     */
    protected var timerTaskFunction: (() -> Unit)? = null

    override fun onStart() {
        super.onStart()
        try {
            (mainActivity?.application as? DigiOnline)?.analyticsTracker?.let { tracker ->
                when (this) {
                    is AboutFragment -> {
                        tracker.setScreenName("AboutFragment")
                    }
                    is ChannelFragment -> {
                        tracker.setScreenName("ChannelFragment")
                    }
                    is EventGridFragment -> {
                        tracker.setScreenName("EventGridFragment")
                    }
                    is EventListFragment -> {
                        tracker.setScreenName("EventListFragment")
                    }
                    is EventSearchFragment -> {
                        tracker.setScreenName("EventSearchFragment")
                    }
                    is InfoFragment -> {
                        tracker.setScreenName("InfoFragment")
                    }
                    is MainFragment -> {
                        tracker.setScreenName("MainFragment")
                    }
                    is SettingsFragment -> {
                        tracker.setScreenName("SettingsFragment")
                    }
                    else -> {
                        tracker.setScreenName("BaseFragment")
                    }
                }
                // The hit is sent under the runtime class's simple name, which is set last.
                tracker.setScreenName(this::class.java.simpleName)
                tracker.send(HitBuilders.ScreenViewBuilder().build())
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the bar description and hides the action button with its click listener removed,
        // so a subclass that uses the button must set it up after calling super.onResume().
        mainActivity?.setBarDescription("")
        mainActivity?.actionButton?.let {
            it.bringToFront()
            it.setOnClickListener(null)
            it.hide()
        }
        // Created anew on each resume with 1000 and a main-looper Handler; runCatching hides any
        // failure to start it.
        timerTask = TimerTask(1000, Handler(Looper.getMainLooper())) {
            timerTaskFunction?.invoke()
        }
        timerTask?.runCatching {
            setDisabled(false)
            execute()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mainActivity = context as? MainActivity
        progressBar = mainActivity?.findViewById(R.id.main_header_progress_circular)
        progressBar?.bringToFront()

    }

    override fun onPause() {
        super.onPause()
        timerTask?.runCatching {
            cancel(true)
        }
        timerTask = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
