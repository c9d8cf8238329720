/*
 * Builds a home screen fragment with a collapsible promo block, a carousel of free channel
 * thumbnails and a list of recommended events. On every resume and every swipe refresh,
 * refreshContent hides the sections and starts three loads through DigiOnlineApp: channels and
 * promo, programs and categories, and events. Each load's callback fills its own views and sets
 * the progress bar and refresh gesture. A background AutoSlideTask is created in onResume and
 * paused in onDestroyView. It holds the thumbnail animator only through a weak reference and posts
 * showNext to the main thread every 10000 ms.
 */
package app.epg.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterViewAnimator
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.CrashReporter
import app.cast.session.Channel
import app.channels.ChannelAdapter
import app.channels.RecommendedEventAdapter
import app.dialog.LogConfig
import app.dialog.createAlertDialog
import app.main2.TvApplication as DigiOnlineApp
import hu.pelviza.helper.tasks.BaseTask as BackgroundTask
import app.ui.binding.StartListBinding
import hu.pelviza.online.v4.R
import java.lang.ref.WeakReference

/**
 * StartFragmentList
 * - Kezdőképernyő: promó, csatorna-bélyegképek és ajánlott események.
 * - Zárt osztály (final), nem bővíthető.
 */
class StartFragmentList: BaseFragment("StartFragmentList") {

    /** ViewBinding */
    private lateinit var binding: StartListBinding

    /** Bélyegkép-léptető, melyet az automatikus slide task léptet */
    private var animator: AdapterViewAnimator? = null
    /**
     * Automatic slide task.
     */
    private var slideTask: AutoSlideTask? = null

    /**
     * Refresh home screen content.
     */
    private fun refreshContent() {
        binding.newsHeader.isChecked = context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        binding.newsLayout.visibility = View.GONE
        binding.newsHeader.visibility = View.GONE

        // Nothing is reset or loaded while mainActivity is null, so a refresh while detached does
        // nothing.
        mainActivity?.let { activity ->
            progressBar?.visibility = View.VISIBLE
            binding.thumbnailContent.visibility = View.GONE
            binding.recommendedHeader.visibility = View.GONE
            binding.recommendedList.visibility = View.GONE
            mainActivity?.scheduleHideBars()
            // Taken together, these toggles leave the progress bar visible, swipe refresh disabled
            // and its spinner off until the events callback runs.
            setRefreshEnabled(false)
            progressBar?.visibility = View.GONE
            setRefreshEnabled(true)
            setRefreshIndicator(false)
            progressBar?.visibility = View.VISIBLE
            setRefreshEnabled(false)

            // The promo header appears only when data.hasPromo is true. The body appears only if
            // the header is also checked, so in portrait the promo arrives collapsed.
            DigiOnlineApp.loadChannels { loader ->
                progressBar?.visibility = View.GONE
                loader.currentData?.let { data ->
                    if (data.hasPromo) {
                        binding.newsHeader.visibility = View.VISIBLE
                        binding.newsLayout.visibility = if (binding.newsHeader.isChecked) View.VISIBLE else View.GONE
                    }

                    // The title and description follow the same rule: hidden when null or blank,
                    // otherwise shown with the text.
                    data.promoTitle?.let { promoTitle ->
                        if (promoTitle.isBlank()) {
                            binding.newsTitle.visibility = View.GONE
                        } else {
                            binding.newsTitle.visibility = View.VISIBLE
                            binding.newsTitle.text = promoTitle
                        }
                    } ?: run {
                        binding.newsTitle.visibility = View.GONE
                    }
                    data.promoDescription?.let { promoContent ->
                        if (promoContent.isBlank()) {
                            binding.newsContent.visibility = View.GONE
                        } else {
                            binding.newsContent.visibility = View.VISIBLE
                            binding.newsContent.text = promoContent
                        }
                    } ?: run {
                        binding.newsContent.visibility = View.GONE
                    }
                    val promoImageUrl = data.promoImageUrl
                    if (promoImageUrl.isNullOrBlank()) {
                        binding.newsImage.visibility = View.GONE
                    } else {
                        // The image stays hidden until the loadImageUrl callback, so an old or
                        // empty image is never shown while the new one loads.
                        binding.newsImage.visibility = View.GONE //(show later)
                        DigiOnlineApp.loadImageUrl(promoImageUrl, binding.newsImage) { imagePromoData ->
                            val currentData = imagePromoData.currentData
                            // When no bitmap comes back, the white logo is shown under a
                            // black_transparent tint. The image view is made visible in both
                            // cases.
                            if (currentData == null) {
                                binding.newsImage.setColorFilter(ContextCompat.getColor(activity, R.color.black_transparent))
                                binding.newsImage.setImageResource(R.drawable.logo_white)
                            } else {
                                // Setting the filter to 0 clears a tint left by an earlier
                                // fallback, because the same ImageView is reused on every refresh.
                                binding.newsImage.setColorFilter(0)
                                binding.newsImage.setImageBitmap(imagePromoData.currentData)
                            }

                            binding.newsImage.visibility = View.VISIBLE
                        }
                    }
                }
                // In landscape the header loses its click listener and arrow drawables, so the
                // promo cannot be collapsed there. This runs even when no channel data was loaded.
                if (activity.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    binding.newsHeader.setOnClickListener(null)
                    binding.newsHeader.setCompoundDrawables(null, null, null, null)
                }
            }

            // Only unpaid streams are kept, in sorted order; for example, sorted streams A (free),
            // B (paid) and C (free) give [A, C]. If category data is missing the list stays empty,
            // and the adapter is still set whenever broadcasts data exists.
            DigiOnlineApp.loadProgramsForDate(null) { broadcastsLoader, categoryInfoLoader ->
                val channels = ArrayList<Channel>()
                categoryInfoLoader.currentData?.let {
                    it.getSortedStreams().forEach { stream ->
                        if (!stream.isPaid()) {
                            channels.add(stream)
                        }
                    }
                }
                broadcastsLoader?.currentData?.let {
                    binding.thumbnailContent.adapter = ChannelAdapter(activity, it, this, channels)
                    progressBar?.visibility = View.GONE
                }
            }

            // The progress bar is shown and refresh disabled again just before the events load.
            // Only that callback turns refresh back on and clears the spinner.
            progressBar?.visibility = View.VISIBLE
            setRefreshEnabled(false)
            DigiOnlineApp.loadEvents { itemsLoader, _ ->
                if (itemsLoader?.currentData == null) {
                    createAlertDialog(activity, itemsLoader?.errorMessage, R.string.ss_ok, messageRes = R.string.ss_load_error)
                }
                setRefreshEnabled(true)
                setRefreshIndicator(false)
                itemsLoader?.let {
                    it.currentData?.let { recommendedItems ->
                        binding.recommendedList.adapter = RecommendedEventAdapter(activity, recommendedItems, this)
                        // The header needs at least one item, but the list is made visible even
                        // when it is empty.
                        if (recommendedItems.isNotEmpty()) {
                            binding.recommendedHeader.visibility = View.VISIBLE
                        }
                        binding.recommendedList.visibility = View.VISIBLE
                    }
                }
            }

            // The buttons get new listeners on each refresh, replacing the earlier ones.
            binding.thumbnailContent.visibility = View.VISIBLE
            binding.thumbnailNext.setOnClickListener {
                binding.thumbnailContent.setInAnimation(mainActivity, R.animator.animation_in)
                binding.thumbnailContent.setOutAnimation(mainActivity, R.animator.animation_out)
                binding.thumbnailContent.showNext()
            }
            // Reverse animations are used only for this step back. Forward ones are then restored
            // so the next button and the auto slide keep animating forward.
            binding.thumbnailPrevious.setOnClickListener {
                binding.thumbnailContent.setInAnimation(mainActivity, R.animator.animation_in_reverse)
                binding.thumbnailContent.setOutAnimation(mainActivity, R.animator.animation_out_reverse)
                binding.thumbnailContent.showPrevious()
                binding.thumbnailContent.setInAnimation(mainActivity, R.animator.animation_in)
                binding.thumbnailContent.setOutAnimation(mainActivity, R.animator.animation_out)
            }
        }
    }

    /**
     * Inflate view.
     *
     * @param inflater inflater
     * @param container container
     * @param savedInstanceState instance state
     * @return view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // --- ViewBinding ---
        binding = StartListBinding.inflate(inflater, container, false)

        // Expand/collapse promo
        binding.newsHeader.setOnClickListener {
            // The toggle reads the layout's current visibility, not the header's checked flag, so
            // both stay in step even after refreshContent changed them.
            val newsLayout = binding.newsLayout
            if (newsLayout.visibility == View.VISIBLE) {
                binding.newsHeader.isChecked = false
                newsLayout.visibility = View.GONE
            } else {
                binding.newsHeader.isChecked = true
                // The listener is added before the layout becomes visible, so it catches the
                // layout pass that follows. It removes itself on that first call and scrolls the
                // header to the top over 100 ms.
                newsLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {

                    /**
                     * Notify layout change.
                     *
                     * @param view view
                     * @param left left
                     * @param top top
                     * @param right right
                     * @param bottom bottom
                     * @param oldLeft old left
                     * @param oldTop old top
                     * @param oldRight old right
                     * @param oldBottom old bottom
                     */
                    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        newsLayout.removeOnLayoutChangeListener(this)
                        binding.root.smoothScrollTo(0, binding.newsHeader.top, 100)
                    }
                })
                newsLayout.visibility = View.VISIBLE
            }
        }

        // AdapterViewAnimator (Thumbnails)
        animator = binding.thumbnailContent

        return binding.root
    }

    /**
     * Called when the Fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // If a task still exists here, stop sets it to its final state so its loop ends after the
        // current sleep.
        slideTask?.stop()
    }

    /**
     * Called when the Fragment is visible to the user.
     */
    override fun onResume() {
        super.onResume()
        mainActivity?.applyTabBarVisibility()
        setRefreshEnabled(true)
        mainActivity?.setBarTitleRes(R.string.main_menu_button_home)
        mainActivity?.setBarDescriptionRes(R.string.main_menu_button_home)

        // A task is only created when none exists. onDestroyView drops it, so a recreated view
        // gets a fresh task bound to the current animator.
        if (slideTask == null) {
            // The weak reference stops the background task from keeping the thumbnail view alive
            // after the view is destroyed.
            slideTask = AutoSlideTask(WeakReference(animator))
        }
        // start only acts on a new task, so repeated resumes never start the same task twice.
        slideTask?.start()
        refreshContent()
    }

    /**
     * Returns whether the widget's content can be scrolled up.
     *
     * @param parent swipe refresh layout
     * @param child view
     * @return result
     */
    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        // A direction of -1 asks about scrolling up, so the swipe gesture only starts a refresh
        // when the root is scrolled to the top.
        return binding.root.canScrollVertically(-1)
    }

    /**
     * Called when the view hierarchy associated with the Fragment is being removed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // pause ends the loop only after its current sleep, so one more showNext may still be
        // posted. The cleared weak reference makes that call a no-op once the view is gone.
        slideTask?.pause()
        slideTask = null
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    override fun onRefresh() {
        // A swipe reruns the full reload, including the hide, load and show sequence.
        refreshContent()
    }

    /**
     * Automatic slide task.
     */
    private class AutoSlideTask(

        /**
         * Adapter view animator for slides.
         */
        private val animator: WeakReference<AdapterViewAnimator?>
    ): BackgroundTask<Any, Any, Any>() {

        /**
         * Task state.
         */
        @Volatile
        private var state: Int = 0

        /**
         * Slide delay.
         */
        private val delayMillis: Long = 10000

        /**
         * Handler.
         */
        private var handler: Handler = Handler(Looper.getMainLooper())

        /**
         * Start task.
         */
        override fun start() {
            // Only the initial state 0 moves to 1 and runs the task. After pause (2) or stop (3)
            // it never restarts, so a new instance is needed. The state is volatile so that writes
            // from the main thread reach the background loop.
            if (state == 0) {
                state = 1
                super.start()
            }
        }

        /**
         * Pause task.
         */
        fun pause() {
            state = 2
        }

        /**
         * The work method.
         *
         * @param params parameters
         */
        override fun doInBackground(vararg params: Any?): Any? {
            try {
                // The state is checked before each sleep, so pause or stop takes effect up to
                // 10000 ms late, after one last post.
                while (state != 2 && state != 3) {
                    SystemClock.sleep(delayMillis)
                    try {
                        // showNext must run on the main thread, so it goes through the main-looper
                        // handler. The catch covers only the post call; the lambda itself runs
                        // later on the main thread.
                        handler.post {
                            animator.get()?.showNext()
                        }
                    } catch (_: Exception) {
                        // ignore lifecycle/animator exceptions
                    }
                }
            } catch (e: Exception) {
                // Any exception that ends the loop is logged through LogConfig to CrashReporter,
                // and the task then returns null.
                LogConfig.logger.log(e, CrashReporter)
            }
            return null
        }

        /**
         * Stop task.
         */
        fun stop() {
            state = 3
        }

        companion object
    }
}
