/*
 * Draws a scrollable grid of channel rows, each holding timed events, beside a time axis and a
 * current-time marker. It paints onto an offscreen RGB_565 bitmap with Android Canvas, then
 * uploads that bitmap as a texture and shows it as one full-viewport quad through OpenGL ES 2.0.
 * drawRows does both painting and hit testing: given a null canvas and a MotionEvent, it walks the
 * same geometry and returns the event under the touch. scroll, zoom and setViewTime change
 * scrollOffset and viewCalendar, which every later frame reads. onSurfaceChanged must run before
 * frames show anything, because it creates the bitmap, shader program, buffers and texture; the
 * row setters and drawRows synchronise on this instance.
 */
package app.cast.session

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import hu.pelviza.helper.utils.TimeUtils as Clock
import hu.pelviza.online.v4.R
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.max
import kotlin.math.min

class TimelineView : GLSurfaceView.Renderer {

    /**
     * Setting the context loads both arrow drawables; setting null clears them, and drawNowMarker
     * then draws no arrow.
     */
    var context: Context? = null
        set(value) {
            field = value
            arrowLeft = value?.let { ContextCompat.getDrawable(it, R.drawable.ic_arrow_left) }
            arrowRight = value?.let { ContextCompat.getDrawable(it, R.drawable.ic_arrow_right) }
        }

    var textColor = Color.BLACK
    /**
     * Also the width of the header column and the height of the time axis; zoom rescales it.
     */
    var rowHeight = 46f
    /**
     * Doubles as the text size of event titles and as the floor that zoom keeps rowHeight above.
     */
    var minRowHeight = 12f
    var backgroundColor = Color.WHITE
    var marginRight = 5f
    var marginLeft = 5f
    var marginTop = 5f
    var marginBottom = 5f
    /**
     * Converts time to x. At 10, a 30-minute event is 300 px wide.
     */
    var pixelsPerMinute = 10f
    var gridStrokeWidth = 0.5f
    var endedFillColor = Color.WHITE
    var fillColor = Color.WHITE
    var airingFillColor = 0xFFE5F5FB.toInt()
    var emptyFillColor = Color.WHITE
    var endedTextColor = Color.BLACK
    var highlightColor = Color.BLACK
    var airingTextColor = Color.BLACK
    var endedStrokeColor = 0xFFDDDDDD.toInt()
    var airingStrokeColor = 0xFFDDDDDD.toInt()
    var strokeColor = 0xFFDDDDDD.toInt()
    var emptyStrokeColor = Color.WHITE
    var rowBackgroundColor = 0xFFFFFFFF.toInt()
    var gridColor = 0x00FFFFFF
    var timeTextColor = 0xFFFFFFFF.toInt()
    var nowLineColor = 0xFFD7504A.toInt()

    var headerBackgroundColor = Color.TRANSPARENT

    private var arrowLeft: Drawable? = null
    private var arrowRight: Drawable? = null

    /**
     * Vertical shift of the rows, never above 0; scroll clamps it and zoom rescales or resets it.
     */
    private var scrollOffset = 0f
    /**
     * The time shown at x = rowHeight, the left edge of the event area.
     */
    private var viewCalendar = GregorianCalendar()
    private var lastScrollOffset = -1f
    /**
     * Starts null, so the first scroll that moves anything reports a change.
     */
    private var lastScrollCalendar: GregorianCalendar? = null

    /**
     * Created in onSurfaceChanged at surface size. Its width and height stand for the view size in
     * hitTest, getCenterDate, setViewTime, zoom and scroll, which use 0 while it is null.
     */
    private var offscreenBitmap: Bitmap? = null

    private val paint = Paint()
    private val rect = RectF()
    /**
     * Reset to identity each frame, so the quad's -1..1 coordinates map straight onto the
     * viewport.
     */
    private val mvpMatrix = FloatArray(16)

    private var vertexBuffer: FloatBuffer? = null
    private var texCoordBuffer: FloatBuffer? = null
    private var indexBuffer: ShortBuffer? = null
    private var program = 0
    private var positionHandle = 0
    private var texCoordHandle = 0
    private var mvpHandle = 0
    private var samplerHandle = 0
    private var textureId = 0

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)

    /**
     * Indexed by row position; null entries are placeholders added when a later index is set
     * first.
     */
    private val rows = mutableListOf<Row?>()

    init {
        paint.isAntiAlias = true
    }

    /**
     * The top-left vertex (-1, 1) gets texture coordinate (0, 0), the bitmap's first row, so the
     * image appears upright.
     */
    private fun initBuffers() {
        val verticesData = floatArrayOf(
            1.0f, -1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f
        )
        val texCoordData = floatArrayOf(
            1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f
        )
        // Two triangles sharing the 2–1 diagonal cover the whole quad.
        val indexData = shortArrayOf(
            2, 3, 1,
            0, 2, 1
        )

        // glVertexAttribPointer and glDrawElements read these buffers from their current position,
        // so they are direct, in native byte order, and rewound to 0 after put.
        vertexBuffer = ByteBuffer
                .allocateDirect(verticesData.size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(verticesData)
        vertexBuffer?.position(0)

        texCoordBuffer = ByteBuffer
                .allocateDirect(texCoordData.size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(texCoordData)
        texCoordBuffer?.position(0)

        indexBuffer = ByteBuffer
                .allocateDirect(indexData.size * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer()
                .put(indexData)
        indexBuffer?.position(0)
    }

    /**
     * The attribute and uniform names here must match the ones onSurfaceChanged looks up. The
     * vertex stage multiplies positions by uMVP and forwards texture coordinates; the fragment
     * stage samples uSampler.
     */
    private fun createProgram(): Int {
        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, """attribute vec4 aPosition;
attribute vec2 aCoord;
varying vec2 vCoord;
uniform mat4 uMVP;
   void main() {
       gl_Position = uMVP * aPosition;
       vCoord = aCoord;
   }
""")
        val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, """#ifdef GL_FRAGMENT_PRECISION_HIGH
   precision highp float;
#else
   precision mediump float;
#endif
varying vec2 vCoord;
uniform sampler2D uSampler;
void main() {
   gl_FragColor = texture2D(uSampler,vCoord);
}
""")
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        return program
    }

    private fun loadShader(type: Int, shaderCode: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, shaderCode)
        GLES20.glCompileShader(shader)
        return shader
    }

    /**
     * Square header cell at the left of a row. With a touch inside it, returns a new EpgEvent
     * built from the row's channel, which hitTest unwraps. With a null canvas it only hit-tests.
     */
    private fun drawRowHeader(canvas: Canvas?, rowItem: Row?, top: Float, motionEvent: MotionEvent?): EpgEvent? {
        val bottom = top + rowHeight
        rect.set(0f, top, rowHeight, bottom)
        val event = rowItem?.channel?.let { if (motionEvent != null && rect.contains(motionEvent.x, motionEvent.y)) EpgEvent(it) else null }
        if (canvas != null) {
            rect.set( 0f, top, rowHeight, bottom )

            val clipWidth = rowHeight - marginLeft - marginRight
            val clipHeight = rowHeight - marginTop - marginBottom

            paint.style = Paint.Style.FILL
            paint.color = rowBackgroundColor
            canvas.drawRect(rect, paint)
            if (rowItem != null && rowItem.headerBitmap != null) {
                val logoBitmap = rowItem.headerBitmap!!
                // Fits the logo inside the margins and keeps its aspect ratio. With rowHeight 46
                // and margins 5, the box is 36×36, so a 120×60 logo gets scale 0.3 and is drawn
                // 36×18.
                val scale = min(clipWidth, clipHeight) / max(logoBitmap.width, logoBitmap.height)
                val matrix = Matrix()
                matrix.preScale(scale, scale)
                matrix.postTranslate(0f + marginLeft, top + marginTop)
                canvas.drawBitmap(logoBitmap, matrix, null)
            }
        }
        return event
    }

    /**
     * Paints the corner square over the header column's top. Then it marks the current time: a
     * vertical line if it falls in the event area, otherwise an arrow in the corner. Example: 15
     * minutes after viewCalendar at 10 px per minute gives x = 46 + 150 = 196.
     */
    private fun drawNowMarker(canvas: Canvas, width: Int) {
        paint.color = nowLineColor
        paint.strokeWidth = gridStrokeWidth * 2
        val x = rowHeight + (Clock.currentTimeMillis() - viewCalendar.timeInMillis) / 60000f * pixelsPerMinute

        paint.style = Paint.Style.FILL
        paint.color = headerBackgroundColor
        rect.set(0f, 0f, rowHeight, rowHeight)
        canvas.drawRect(rect, paint)

        paint.color = gridColor
        paint.style = Paint.Style.STROKE
        canvas.drawRect(rect, paint)

        // The line is drawn only past the corner cell and its margins, so it never crosses the
        // arrow area. At exactly x == width nothing is drawn.
        if (x > rowHeight + gridStrokeWidth * 2 + marginRight + marginLeft && x < width) {
            paint.color = nowLineColor
            canvas.drawLine(x, 0f, x, 16656f, paint)
        } else if (x < width) {
            // Current time lies left of the visible range
            val drawable = arrowLeft ?: return
            rect.set(marginLeft, marginTop, rowHeight - marginRight, rowHeight - marginBottom)
            // roundOut turns the float bounds into the smallest integer Rect enclosing them.
            drawable.bounds = Rect().apply { rect.roundOut(this) }
            DrawableCompat.setTint(drawable, textColor)
            drawable.draw(canvas)
        } else if (x > width) {
            // Current time lies right of the visible range
            val drawable = arrowRight ?: return
            rect.set(marginLeft, marginTop, rowHeight - marginRight, rowHeight - marginBottom)
            drawable.bounds = Rect().apply { rect.roundOut(this) }
            DrawableCompat.setTint(drawable, textColor)
            drawable.draw(canvas)
        }
    }

    /**
     * Lays a row's events out left to right from x = rowHeight. Returns the first one whose
     * rectangle contains the touch. Times are in seconds here, so viewCalendar milliseconds are
     * divided by 1000.
     */
    private fun drawEvents(canvas: Canvas?, events: List<EpgEvent>?, top: Float, width: Int, motionEvent: MotionEvent?): EpgEvent? {
        var event: EpgEvent? = null
        var leftBound = rowHeight
        val bottom = top + rowHeight
        if (events != null) {
            // Starts at the event covering the view time, or at the row's first event if none
            // covers it. addEvents never stores an empty list, so events[0] exists whenever events
            // is non-null.
            val eventIterator = events.eventsFrom(events.findEventAt(viewCalendar.timeInMillis / 1000)?.startSec ?: events[0].startSec).iterator()
            var firstEvent = true
            while (eventIterator.hasNext()) {
                val e = eventIterator.next()
                var eventWidth = e.getDurationMinutes() * pixelsPerMinute
                if (firstEvent) {
                    // Only the part after the view start is shown. Viewing from 20:10, an event of
                    // 20:00–20:30 at 10 px per minute is 300 − 100 = 200 px wide.
                    eventWidth -= (viewCalendar.timeInMillis / 1000 - e.startSec) / 60f * pixelsPerMinute
                    firstEvent = false
                }
                // A negative width means the starting event ended before the view time, and the
                // row stays blank.
                if (eventWidth < 0) {
                    break
                }
                val eventRight = leftBound + eventWidth
                rect.set(leftBound, top, eventRight, bottom)
                if (motionEvent != null && event == null && rect.contains(motionEvent.x, motionEvent.y)) {
                    event = e
                }
                if (canvas != null) {
                    paint.color = if (e.isAiring()) airingStrokeColor else if (e.isEnded()) endedStrokeColor else strokeColor
                    paint.strokeWidth = gridStrokeWidth
                    paint.style = Paint.Style.STROKE
                    // Pulls the right edge inside the bitmap by half a stroke so the border stays
                    // visible; the clipped width is what leftBound advances by.
                    if (rect.right > width) {
                        rect.right = width - gridStrokeWidth / 2
                        eventWidth = rect.width()
                    }
                    canvas.drawRect(rect, paint)
                    // The stroke pass moved the right edge, so the rectangle is rebuilt and
                    // clipped again before the fill.
                    rect.set(leftBound, top, eventRight, bottom)
                    if (rect.right > width) {
                        rect.right = width - gridStrokeWidth / 2
                        eventWidth = rect.width()
                    }
                    paint.style = Paint.Style.FILL
                    paint.color = if (e.isAiring()) airingFillColor else if (e.isEnded()) endedFillColor else fillColor
                    canvas.drawRect(rect, paint)
                    rect.set(leftBound + marginLeft, top + marginTop, eventRight - marginRight, bottom - marginBottom)
                    paint.textSize = minRowHeight
                    paint.color = if (e.isAiring()) airingTextColor else if (e.isEnded()) endedTextColor else textColor
                    paint.textAlign = Paint.Align.CENTER
                    var text = e.title
                    val textLine = StringBuilder()
                    if (paint.measureText(text) <= rect.width()) {
                        textLine.append(text)
                    } else {
                        // Shorten the title so that it fits with a trailing ellipsis
                        while (text.isNotEmpty() && paint.measureText(textLine.toString() + "..." + text.substring(0, 1)) < rect.width()) {
                            textLine.append(text.substring(0, 1))
                            text = text.substring(1)
                        }
                        textLine.append("...")
                    }
                    // Using a baseline half the text size below the centre roughly centres the
                    // text vertically.
                    canvas.drawText(textLine.toString(), rect.centerX(), rect.centerY() + minRowHeight / 2, paint)
                }
                leftBound += eventWidth
                if (leftBound > width) {
                    break
                }
            }
        } else if (canvas != null) {
            paint.color = emptyFillColor
            paint.style = Paint.Style.FILL
            paint.strokeWidth = gridStrokeWidth
            rect.set(leftBound, top, width.toFloat(), bottom)
            canvas.drawRect(rect, paint)
            paint.color = emptyStrokeColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = gridStrokeWidth
            rect.set(leftBound, top, width.toFloat(), bottom)
            canvas.drawRect(rect, paint)
        }
        return event
    }

    /**
     * Fills the top band, then walks minute by minute from the start of the hour containing
     * viewCalendar. Minutes that are a multiple of timeStep, counted from the hour, get a time
     * label and a full-height line; all others get a 15 px tick.
     */
    private fun drawTimeAxis(canvas: Canvas, width: Int, timeStep: Int = 10) {
        paint.color = headerBackgroundColor
        paint.style = Paint.Style.FILL_AND_STROKE

        paint.style = Paint.Style.FILL
        rect.set(0f, 0f, width.toFloat(), rowHeight)
        paint.color = headerBackgroundColor
        canvas.drawRect(rect, paint)

        val lineHeight = 15

        val cal = GregorianCalendar()
        cal.timeInMillis = viewCalendar.timeInMillis
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0

        var min = 0
        var x = -1f
        while (x < width) {
            // Integer division drops partial minutes. With a view at 20:07:30, the 20:00 mark is
            // −450000 ms away, which gives −7 minutes and x = 46 − 70 = −24. The loop stops once x
            // reaches width.
            x = rowHeight + (cal.timeInMillis - viewCalendar.timeInMillis) / 60000 * pixelsPerMinute

            val time = timeFormat.format(cal.time)

            if (min % timeStep == 0) {
                paint.textAlign = Paint.Align.LEFT
                paint.style = Paint.Style.FILL
                paint.color = timeTextColor
                canvas.drawText(time, x + marginLeft, rowHeight - marginBottom, paint)

                paint.color = gridColor
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = gridStrokeWidth
                canvas.drawLine(x, 0f, x, rowHeight , paint)
            } else {
                paint.color = gridColor
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = gridStrokeWidth
                canvas.drawLine(x, rowHeight , x, rowHeight - lineHeight, paint)
            }

            cal.add(Calendar.MINUTE, 1)
            min++
        }
    }

    /**
     * Picks a region by the touch position. The corner square, widened by margins and strokes,
     * reports upperLeftCorner. The header column reports the channel. Anything else reports the
     * event that a canvas-less drawRows finds.
     */
    fun hitTest(e: MotionEvent) : HitResult {
        if (e.x < rowHeight + gridStrokeWidth * 2 + marginLeft + marginRight && e.y < rowHeight + gridStrokeWidth * 2 + marginTop + marginBottom) {
            return HitResult(upperLeftCorner = true, event = null, channel = null)
        } else if (e.x < rowHeight) {
            val channel = drawRows(null, offscreenBitmap?.width ?: 0, offscreenBitmap?.height ?: 0, e)?.channel
            return HitResult(upperLeftCorner = false, event = null, channel = channel)
        } else {
            val event = drawRows(null, offscreenBitmap?.width ?: 0, offscreenBitmap?.height ?: 0, e)
            return HitResult(upperLeftCorner = false, event = event, channel =  null)
        }
    }

    /**
     * Each branch of hitTest sets at most one of event and channel.
     */
    inner class HitResult(
            val upperLeftCorner: Boolean,
            val event: EpgEvent?,
            val channel: Channel?
    )

    /**
     * Returns whether the row at [position] has a header bitmap.
     */
    fun hasRowHeader(position: Int): Boolean {
        return position < rows.size && rows[position]?.headerBitmap != null
    }

    /**
     * Gives the time at the horizontal centre of the event area. That centre lies width/2 −
     * rowHeight/2 past the area's left edge, plus half a stroke on each side. With width 1000,
     * rowHeight 46, stroke 0.5 and 10 px per minute, that is 47.75 minutes after viewCalendar.
     */
    fun getCenterDate(): Date =
        Date((viewCalendar.time.time + ((offscreenBitmap?.width ?: 0) / 2 - rowHeight / 2 + gridStrokeWidth) / pixelsPerMinute * 60000).toLong())

    /**
     * Inverse of getCenterDate: sets viewCalendar so the given date, now by default, sits at the
     * centre.
     */
    fun setViewTime(date: Date = Date()) {
        viewCalendar.timeInMillis = (date.time.toFloat() - ((offscreenBitmap?.width ?: 0) / 2 - rowHeight / 2 + gridStrokeWidth) / pixelsPerMinute * 60000).toLong()
    }

    /**
     * Centres the view on the current time.
     */
    fun scrollToNow() {
        setViewTime(Clock.now())
    }

    /**
     * Scales rows and text together. One call enlarges by at most 3×, and a request below
     * minRowHeight is raised to it. When all rows would then be shorter than the bitmap (or 24
     * px), rowHeight is scaled so they fill that height and the view returns to the top.
     */
    fun zoom(scale: Float) {
        var cappedScale = scale
        val requestedRowHeight = rowHeight * scale
        if (cappedScale > 3f) {
            cappedScale = 3f
        }
        if (requestedRowHeight < minRowHeight) {
            cappedScale = minRowHeight / rowHeight
        }
        val newRowHeight = rowHeight * cappedScale
        val newHeight = newRowHeight + 2 * gridStrokeWidth + marginTop + marginBottom
        if (rows.isNotEmpty() && newHeight * rows.size < maxOf(24, offscreenBitmap?.height ?: 0)) {
            val minScale = maxOf(24, offscreenBitmap?.height ?: 0) / (rows.size * newHeight)
            rowHeight *= minScale

            minRowHeight *= minScale

            scrollOffset = 0f
        } else {
            rowHeight *= cappedScale
            minRowHeight *= cappedScale

            // Scaling the offset with the content keeps roughly the same rows in view.
            scrollOffset *= cappedScale
        }
    }

    /**
     * A vertical drag moves scrollOffset between 0 and the content height minus the bitmap height.
     * Content height counts one extra row for the time axis. A horizontal drag moves the view
     * time: at 10 px per minute, 50 px is 5 minutes. Returns true only if the offset or time
     * changed, so callers know whether to redraw.
     */
    fun scroll(distanceX: Float, distanceY: Float): Boolean {
        if (rows.size == 0) {
            return false
        }
        scrollOffset -= distanceY
        if (scrollOffset > 0) {
            scrollOffset = 0f
        }

        val height = (rowHeight + marginTop + marginBottom + 2 * gridStrokeWidth) * (rows.size + 1)

        if (scrollOffset < -(height - (offscreenBitmap?.height ?: 0))) {
            scrollOffset = -(height - (offscreenBitmap?.height ?: 0))
        }
        viewCalendar.add(Calendar.MILLISECOND, (distanceX / pixelsPerMinute * 60000).toInt())
        // Do not scroll further back than one hour before now
        val historyCapCal = GregorianCalendar().apply { add(Calendar.MILLISECOND, -3600000) }
        if (viewCalendar.before(historyCapCal)) {
            viewCalendar = historyCapCal
        }
        // GregorianCalendar equality compares the time and the calendar settings, not just the
        // instant.
        if (lastScrollOffset != scrollOffset || viewCalendar != lastScrollCalendar) {
            lastScrollOffset = scrollOffset
            offscreenBitmap?.width
            lastScrollCalendar = GregorianCalendar().apply { timeInMillis = viewCalendar.timeInMillis }
            return true
        }
        return false
    }

    fun setTypeface(value: Typeface) {
        paint.typeface = value
    }

    /**
     * Merges a batch into row index and pads rows with nulls so the index exists. The batch is
     * combined with the stored events and sorted by start. Gaps become filler events, and an
     * untitled entry gives way to a titled one with the same span.
     */
    fun addEvents(index: Int, events: List<EpgEvent>) {
        synchronized(this) {
            if (events.isEmpty()) {
                return
            }
            while (rows.size - 1 < index && index < 1000) {
                rows.add(null)
            }
            val row = rows[index] ?: Row().also { rows[index] = it }
            if (row.events == null) {
                row.events = mutableListOf()
            }
            // An earlier batch's gap fillers go; the loop below fills the gaps that remain
            row.events?.apply { removeAll { it.id == 0L && it.title == Constants.getNoDataText() } }
            row.events?.apply { addAll(events) }
            // The sort is stable, so events with equal starts keep their insertion order.
            row.events?.apply { sortWith(Comparator { o1, o2 ->
                if (o1.startSec > o2.startSec) {
                    1
                } else if (o1.startSec < o2.startSec) {
                    -1
                } else {
                    0
                }
            }) }
            // Fill gaps between events and drop duplicates without a title
            val newEvents = mutableListOf<EpgEvent>()
            row.events?.forEach {
                if (newEvents.isEmpty()) {
                    newEvents.add(it)
                    return@forEach
                }
                val last = newEvents.last()
                // A gap gets a filler covering it. For example, 20:00–20:30 followed by
                // 20:45–21:00 gets a 20:30–20:45 filler in between.
                if (last.endSec < it.startSec) {
                    newEvents.add(EpgEvent(it.channel, last.endSec, it.startSec))
                    newEvents.add(it)
                } else if (last.endSec == it.startSec) {
                    newEvents.add(it)
                } else if (last.startSec == it.startSec && last.endSec == it.endSec) {
                    if (last.title.isEmpty()) {
                        if (it.title.isNotEmpty()) {
                            newEvents.removeAt(newEvents.size - 1)
                            newEvents.add(it)
                        }
                    }
                }
            }
            row.events = newEvents
        }
    }

    /**
     * Walks rows top-down from just below the time axis; each row takes rowHeight + 2·stroke +
     * marginTop + marginBottom, e.g. 46 + 1 + 5 + 5 = 57. It stops after the first row that passes
     * height. The axis and marker are drawn last so they cover rows scrolled under the top band.
     * It shares the lock with the row setters.
     */
    @Synchronized
    fun drawRows(canvas: Canvas?, width: Int, height: Int, motionEvent: MotionEvent? = null): EpgEvent? {
        if (rows.isEmpty()) {
            return null
        }
        var event: EpgEvent? = null
        var topBound = scrollOffset + rowHeight
        for (i in 0 until rows.size) {
            val row = rows[i]
            // A row whose top is above the bitmap is skipped; only its height is added.
            if (topBound < 0) {
                topBound += rowHeight + 2 * gridStrokeWidth + marginTop + marginBottom
                continue
            }
            // Once a hit is found it is kept; later rows are still drawn but cannot replace it.
            if (event == null) {
                event = drawRowHeader(canvas, row, topBound, motionEvent)
            } else {
                drawRowHeader(canvas, row, topBound, motionEvent)
            }
            if (event == null) {
                event = drawEvents(canvas, row?.events, topBound, width, motionEvent)
            } else {
                drawEvents(canvas, row?.events, topBound, width, motionEvent)
            }

            topBound += rowHeight + 2 * gridStrokeWidth + marginTop + marginBottom
            if (topBound > height) {
                break
            }
        }
        if (canvas != null) {
            drawTimeAxis(canvas, width)
            drawNowMarker(canvas, width)
        }
        return event
    }

    /**
     * Repaints the whole bitmap each frame and uploads it into the texture left bound by
     * onSurfaceChanged or the previous frame. It then draws the textured quad.
     */
    override fun onDrawFrame(gl: GL10) {
        offscreenBitmap?.apply {
            eraseColor(backgroundColor)
            val canvas =  Canvas(offscreenBitmap!!)
            drawRows(canvas, width, height)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, offscreenBitmap, 0)
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        android.opengl.Matrix.setIdentityM(mvpMatrix, 0)
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(samplerHandle, 0)
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0)
        // The stride is 12 bytes for three floats per vertex and 8 bytes for two texture floats.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false,
                12, vertexBuffer)
        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false,
                8, texCoordBuffer)
        GLES20.glEnableVertexAttribArray(texCoordHandle)
        // Six indices, the two triangles from initBuffers.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer)
        System.gc()
    }

    /**
     * Recreates the bitmap at the new size. Only on the first call is viewCalendar zeroed and then
     * centred on now, after the bitmap exists so the centring uses the real width. It then builds
     * the GL buffers, program and texture and uploads the first image.
     */
    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        if (offscreenBitmap == null) {
            viewCalendar.timeInMillis = 0
        }
        offscreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        if (viewCalendar.timeInMillis == 0L) {
            setViewTime()
        }
        offscreenBitmap?.apply {
            eraseColor(backgroundColor)
            val canvas =  Canvas(offscreenBitmap!!)
            drawRows(canvas, width, height)
        }

        initBuffers()
        program = createProgram()
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition")
        texCoordHandle = GLES20.glGetAttribLocation(program, "aCoord")
        mvpHandle = GLES20.glGetUniformLocation(program, "uMVP")
        samplerHandle = GLES20.glGetUniformLocation(program, "uSampler")

        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        textureId = textures[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        // Bitmap rows are uploaded without padding assumptions.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        // OpenGL ES 2.0 only allows textures of arbitrary size with clamp-to-edge wrapping and no
        // mipmap filter, which these settings provide.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST.toFloat())
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST.toFloat())
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        offscreenBitmap?.apply {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, offscreenBitmap, 0)
        }
    }

    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        GLES20.glClearColor(0.8f, 0.8f, 0.8f, 1.0f)
    }

    /**
     * Same null padding as addEvents; creates the row if needed and sets its channel.
     */
    fun setRowChannel(index: Int, channel: Channel) {
        synchronized(this) {
            while (rows.size - 1 < index && index < 1000) {
                rows.add(null)
            }
            val row: Row = rows[index] ?: Row().also { rows[index] = it }
            row.channel = channel
        }
    }

    /**
     * Same null padding; creates the row if needed and stores the logo drawn by drawRowHeader.
     */
    fun setRowHeader(index: Int, rowHeader: Bitmap) {
        synchronized(this) {
            while (rows.size - 1 < index && index < 1000) {
                rows.add(null)
            }
            val row = rows[index] ?: Row().also { rows[index] = it }
            row.headerBitmap = rowHeader
        }
    }

    /**
     * Each field stays null until its setter runs. drawRowHeader and drawEvents handle a null
     * channel, logo or event list.
     */
    private inner class Row {
        var channel: Channel? = null
        var headerBitmap: Bitmap? = null
        var events: MutableList<EpgEvent>? = null
    }
}
