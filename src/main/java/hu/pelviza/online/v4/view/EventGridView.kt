/*
 * Shows a scrollable, zoomable programme grid of free channels' events, drawn with OpenGL ES 2 by
 * a TimelineView renderer that this view configures and redraws on demand. Layout sizes and
 * colours come from XML attributes. loadEvents then fetches four consecutive days of programmes
 * and channel logos, filling renderer rows by channel index. Touches go to a scale detector for
 * pinches or to a gesture detector for scrolls, flings and taps, each of which changes renderer
 * state and then calls requestRender. Flings run as a background task that posts repeated scroll
 * steps to the main thread, and scrolls and jumps to now report the centre date to
 * eventGridListener.
 */
package hu.pelviza.online.v4.view

import android.content.Context
import android.content.res.TypedArray
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.cast.session.TimelineView
import app.channels.EventActionListener
import app.channels.ItemActionListener
import app.database.AppSettings
import app.dialog.LogConfig
import app.dialog.createAlertDialog
import app.main2.TvApplication as DigiOnlineApp
import hu.pelviza.helper.tasks.BaseTask as BackgroundTask
import hu.pelviza.helper.utils.TimeUtils as Clock
import hu.pelviza.online.v4.R
import java.util.Date
import kotlin.math.abs

class EventGridView(context: Context, attrs: AttributeSet) : GLSurfaceView(context, attrs) {

    /**
     * Read from an integer attribute by ordinal, so the constant order must match the values that
     * attribute can take.
     */
    enum class GridMode {
        MODE_CONTINUOUS,
        MODE_PAGER,
    }

    interface EventGridListener {
        fun onDateSelected(date: Date)
    }

    /**
     * Holds all scroll, zoom and event state; the view only forwards input to it and requests
     * redraws.
     */
    private val renderer = TimelineView()
    private var gestureDetector: GestureDetector? = null
    private var scaleGestureDetector: ScaleGestureDetector? = null
    private var flingTask: FlingTask? = null
    private var itemClickListener: EventActionListener? = null
    /**
     * Set only after the final day of loadEvents completes; after that, loadEvents just redraws
     * and notifies.
     */
    private var loaded = false
    var eventGridListener: EventGridListener? = null
    private var title = ""
    var gridMode = GridMode.MODE_CONTINUOUS

    init {
        setAttributes(attrs)
        initView()
    }

    private fun initView() {
        setEGLContextClientVersion(2)
        setRenderer(renderer)
        setZOrderOnTop(false)
        // Frames are drawn only when requestRender is called, so every state change below must be
        // followed by one.
        renderMode = RENDERMODE_WHEN_DIRTY
        title = "${context.resources.getString(R.string.main_menu_button_event_list)} - "
        gestureDetector = GestureDetector(context, GestureListener())
        scaleGestureDetector = ScaleGestureDetector(context, ScaleListener())
        setOnTouchListener { v, event ->
            onTouch(v, event)
        }
        eventGridListener?.onDateSelected(renderer.getCenterDate())
    }

    private fun onTouch(v: View, event: MotionEvent): Boolean {
        // With two or more pointers only the scale detector sees the event, so a pinch never also
        // scrolls; single-pointer events go only to the gesture detector.
        return if (event.pointerCount > 1) scaleGestureDetector?.onTouchEvent(event) ?: false
        else gestureDetector?.onTouchEvent(event) ?: false
    }

    private fun setAttributes(attrs: AttributeSet) {
        val ta: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.EventGridView, 0, 0)
        // the numbers are indices into the EventGridView styleable attributes
        try {
            renderer.rowHeight = ta.getDimensionPixelSize(24, renderer.rowHeight.toInt()).toFloat()
            renderer.minRowHeight = ta.getDimensionPixelSize(13, renderer.minRowHeight.toInt()).toFloat()
            // This value serves as the shared default margin, which each of the four side-specific
            // attributes may override.
            var p = ta.getDimensionPixelSize(1, renderer.marginLeft.toInt())
            renderer.marginLeft = ta.getDimensionPixelSize(4, p).toFloat()
            renderer.marginRight = ta.getDimensionPixelSize(3, p).toFloat()
            renderer.marginTop = ta.getDimensionPixelSize(5, p).toFloat()
            renderer.marginBottom = ta.getDimensionPixelSize(2, p).toFloat()
            renderer.gridStrokeWidth = ta.getDimensionPixelSize(0, renderer.gridStrokeWidth.toInt()).toFloat()
            renderer.pixelsPerMinute = ta.getDimensionPixelSize(17, renderer.pixelsPerMinute.toInt()).toFloat()
            renderer.pixelsPerMinute = ta.getDimensionPixelSize(17, renderer.pixelsPerMinute.toInt()).toFloat()
            renderer.nowLineColor = ta.getColor(9, renderer.nowLineColor)
            renderer.backgroundColor = ta.getColor(14, renderer.backgroundColor)
            renderer.timeTextColor = ta.getColor(27, renderer.timeTextColor)
            renderer.headerBackgroundColor = ta.getColor(25, renderer.headerBackgroundColor)
            renderer.gridColor = ta.getColor(26, renderer.gridColor)
            renderer.rowBackgroundColor = ta.getColor(16, renderer.rowBackgroundColor)
            renderer.endedFillColor = ta.getColor(22, renderer.endedFillColor)
            renderer.fillColor = ta.getColor(19, renderer.fillColor)
            renderer.airingFillColor = ta.getColor(7, renderer.airingFillColor)
            renderer.emptyFillColor = ta.getColor(11, renderer.emptyFillColor)
            renderer.endedTextColor = ta.getColor(23, renderer.endedTextColor)
            renderer.textColor = ta.getColor(20, renderer.textColor)
            renderer.highlightColor = ta.getColor(12, renderer.highlightColor)
            renderer.airingTextColor = ta.getColor(8, renderer.airingTextColor)
            renderer.endedStrokeColor = ta.getColor(21, renderer.endedStrokeColor)
            renderer.airingStrokeColor = ta.getColor(6, renderer.airingStrokeColor)
            renderer.strokeColor = ta.getColor(18, renderer.strokeColor)
            renderer.emptyStrokeColor = ta.getColor(10, renderer.emptyStrokeColor)
            // An ordinal outside the enum throws here; the catch logs it and skips the font setup
            // after it, leaving the values already read in place.
            val m = ta.getInt(15, 0)
            gridMode = GridMode.values()[m]

            ResourcesCompat.getFont(context, R.font.font_default)?.let { f ->
                renderer.setTypeface(f)
            }

        } catch (e: Exception) {
            LogConfig.logger.logException(e, null)
        }
        // Recycled after the try so the array is returned even when an attribute read fails.
        ta.recycle()
    }

    @Synchronized
    fun loadEvents(listener: ItemActionListener?) {
        if (loaded) {
            requestRender()
            listener?.onItemAction(this)
            return
        }

        // Start of today; this same Date object is advanced by one day before each further
        // request.
        val date = Clock.getStartDateOfCurrentDay()
        var loadCount = 0

        fun loadAndShow(date: Date) {
            // A copy of date is passed because the outer date is mutated before the next request.
            DigiOnlineApp.loadProgramsForDate(Date(date.time), force = false) { eventsLoader, categoriesLoader ->
                val events = eventsLoader?.currentData
                if (events != null) {
                    val categories = categoriesLoader.currentData
                    if (categories != null) {
                        // Rows are indexed by position in the sorted list of unpaid channels, so a
                        // channel keeps its row across days only while getSortedStreams returns
                        // the same order.
                        val channels = categories.getSortedStreams().filter { !it.isPaid() }
                        channels.forEachIndexed { index, channel ->
                            val channelEvents = events.filterByChannel(null, null, channel)
                            renderer.setRowChannel(index, channel)
                            // Only a row without a header image loads the channel logo; once a
                            // header is set, later days just add events to that row.
                            if (!renderer.hasRowHeader(index)) {
                                renderer.addEvents(index, channelEvents)
                                DigiOnlineApp.loadChannelImage(channel, AppSettings.selectedTheme.isDark, null)
                                { imageLoader ->
                                    val bitmap = imageLoader.currentData
                                    if (bitmap != null) {
                                        renderer.setRowHeader(index, bitmap)
                                        requestRender()
                                        // Only the day that is today scrolls to now, so loads of
                                        // later days do not move the view.
                                        if (Clock.isSameDay(events.date, Clock.now())) {
                                            renderer.scrollToNow()
                                            eventGridListener?.onDateSelected(renderer.getCenterDate())
                                        }
                                    }
                                    // If the logo fails, the view still scrolls to now for today,
                                    // so the grid is positioned even without a header.
                                    if (imageLoader.errorMessage != null) {
                                        if (Clock.isSameDay(events.date, Clock.now())) {
                                            renderer.scrollToNow()
                                            requestRender()
                                            eventGridListener?.onDateSelected(renderer.getCenterDate())
                                        }
                                    }
                                }
                            } else {
                                renderer.addEvents(index, channelEvents)
                                if (Clock.isSameDay(events.date, Clock.now())) {
                                    renderer.scrollToNow()
                                    eventGridListener?.onDateSelected(renderer.getCenterDate())
                                }
                            }
                        }
                        listener?.onItemAction(this)
                    }
                }
                // Recursion from inside the callback chains the loads: at loadCount 0, 1 and 2 the
                // next day is requested, so today plus three following days load before the else
                // branch runs.
                if (loadCount < 3) {
                    loadCount++
                    date.time += 86400000
                    loadAndShow(date)
                } else {
                    // Only the last day's result is checked here, so the error dialog appears when
                    // that final load yields no events.
                    if (events == null) {
                        createAlertDialog(
                            context,
                            eventsLoader?.errorMessage ?: categoriesLoader.errorMessage,
                            R.string.ss_ok,
                            titleRes = R.string.ss_load_error
                        )
                    }
                    requestRender()
                    loaded = true
                }
            }
        }

        loadAndShow(date)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The renderer gets the context on each attach, before the first redraw is requested.
        renderer.context = context
        requestRender()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            // A running fling is stopped so it no longer posts scroll steps after the view leaves
            // the window.
            flingTask?.stop()
        } catch (_: Throwable) {
        }
    }

    fun setOnItemClickListener(l: EventActionListener) {
        itemClickListener = l
    }

    private inner class GestureListener : GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

        /**
         * A touch halts a running fling. It always returns true so the gesture is received.
         */
        override fun onDown(e: MotionEvent) = flingTask?.let {
            it.stop()
            true
        } ?: true

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            // The result of renderer.scroll is passed on unchanged; FlingTask stops once it is
            // false.
            val t = renderer.scroll(distanceX, distanceY)
            eventGridListener?.onDateSelected(renderer.getCenterDate())
            requestRender()
            return t
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val absX = abs(velocityX)
            val absY = abs(velocityY)
            val ratioX = absX / absY
            val ratioY = absY / absX
            // Flings slower than 1000 px/s on both axes are consumed without scrolling.
            if (absX < 1000 && absY < 1000) return true
            flingTask?.stop()
            flingTask = null

            // An axis more than five times faster than the other flings alone; otherwise each axis
            // over 1000 is kept. Example: velocities 6000 and 1000 give ratioX 6, so the fling is
            // horizontal only; 3000 and 800 give ratioX 3.75, so the else branch runs and drops Y
            // because it is under 1000.
            flingTask = when {
                ratioX > 5 ->
                    FlingTask(velocityX, 0f, renderer.pixelsPerMinute, this@GestureListener)
                ratioY > 5 ->
                    FlingTask(0f, velocityY, renderer.pixelsPerMinute, this@GestureListener)
                else ->
                    FlingTask(
                        if (absX > 1000) velocityX else 0f,
                        if (absY > 1000) velocityY else 0f,
                        renderer.pixelsPerMinute,
                        this@GestureListener
                    )
            }
            flingTask?.start()
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean = false

        override fun onLongPress(e: MotionEvent) {
            // do nothing
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val hitResult = renderer.hitTest(e)

            // A tap on the upper-left corner cancels any fling and jumps back to the current time.
            if (hitResult.upperLeftCorner) {
                try {
                    flingTask?.stop()
                } catch (_: Throwable) {
                }
                renderer.scrollToNow()
                requestRender()
                eventGridListener?.onDateSelected(renderer.getCenterDate())
                return true
            }

            // Without a click listener, taps on channels or events are not handled.
            val l = itemClickListener ?: return false

            val c = hitResult.channel
            // A hit with no channel falls back to the event under the tap; a miss on both returns
            // false.
            if (c == null) {
                val ev = hitResult.event ?: return false
                l.onTicketClick(null, ev)
                return false
            }

            l.onEventSelected(null, c)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean = false

        override fun onDoubleTapEvent(e: MotionEvent): Boolean = false

        override fun onShowPress(e: MotionEvent) {
            // do nothing
        }
    }

    private inner class ScaleListener : ScaleGestureDetector.OnScaleGestureListener {

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            renderer.zoom(detector.scaleFactor)
            requestRender()
            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector) = true

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // do nothing
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    private class FlingTask(
        private val velocityX: Float,
        private val velocityY: Float,
        private val sizePerMin: Float,
        private val gestureListener: GestureListener
    ) : BackgroundTask<Any, Any, Any>() {

        /**
         * Starts true, so doInBackground's loop exits at once unless onPreExecute has cleared it
         * first.
         */
        private var finished = true

        override fun onPreExecute() {
            finished = false
        }

        override fun onPostExecute(result: Any?) {
            // do nothing
        }

        private fun scrollOnce() {
            // X moves by velocity/1000 minutes, converted with sizePerMin, and Y moves by
            // velocity/100 pixels. The signs flip because scroll distances run opposite to fling
            // velocity. Example: velocityX 3000 with sizePerMin 4 gives a step of -12 px.
            val scrollX = -velocityX / 1000
            val scrollY = -velocityY / 100
            if (!gestureListener.onScroll(null, null, sizePerMin * scrollX, scrollY)) {
                stop()
            }
        }

        override fun doInBackground(vararg params: Any?): Any? {
            // 130 steps 40 ms apart give a fling of at most about 5.2 seconds at constant speed,
            // ended early by stop().
            val c = 1300 / 10
            for (i in 0 until c) {
                if (finished) break
                // Each step is posted to the main looper, so renderer and listener calls happen on
                // the UI thread while this loop only paces them.
                Handler(Looper.getMainLooper()).post {
                    scrollOnce()
                }
                SystemClock.sleep(40L)
            }
            return null
        }

        fun stop() {
            finished = true
        }
    }

}
