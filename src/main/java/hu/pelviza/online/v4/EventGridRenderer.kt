/*
 * Draws a scrollable programme grid into an Android Bitmap with Canvas, uploads the bitmap as a
 * texture and shows it on a full-screen quad through an OpenGL ES 2.0 program. Rows are supplied
 * by position (logo bitmap, channel, events); each row is a square logo cell followed by event
 * cells whose width is event minutes times pixelPerMinute, measured from the startTime calendar.
 * scroll moves rows through offsetY and the time window through startTime, and getTouchResult maps
 * a tap back to the header corner, a channel or an event by repeating the drawing layout.
 * onSurfaceChanged must run before onDrawFrame because it sizes the bitmap and creates the
 * buffers, program and texture. drawContent, getClickedObject and the row setters lock the
 * renderer.
 */
package hu.pelviza.online.v4

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import android.view.MotionEvent
import hu.pelviza.helper.Logger
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.utils.ReportSender
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class EventGridRenderer : GLSurfaceView.Renderer {
    private var context: Context? = null
    private var ionicFont: Typeface? = null
    /**
     * Time at the left edge of the event columns, just right of the logo cell; scroll shifts it
     * and the startDate setter positions it.
     */
    private var startTime: GregorianCalendar = GregorianCalendar()
    /**
     * Set to 20 hours after construction in init; scroll keeps startTime at least one bitmap width
     * of minutes before it.
     */
    private val endTime: GregorianCalendar = GregorianCalendar()
    /**
     * Together with lastStartDate, holds the last accepted scroll position so that scroll can
     * report when nothing moved.
     */
    private var lastOffsetY = -1f
    /**
     * Vertical scroll of the rows in pixels; 0 puts the first row directly under the header.
     */
    var offsetY: Float = 0.toFloat()
        get() = field
        set(value) {
            field = value
        }
    private val hourFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
    /**
     * Rows indexed by position; null entries are gaps left when a later position is set first.
     */
    private var data: MutableList<RowItem?> = ArrayList()

    /**
     * One-pixel logo for rows without a header; init paints it cellColor and drawContent scales it
     * up to logoSize.
     */
    private val defaultBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    // ---- változók ----
    private var logoSize = 36f
    /**
     * Bounds within which scale keeps logoSize.
     */
    private var maxLogoSize = 72f

    private var minLogoSize = 12f
    private var fontSize = 12f
    private var textPadding = 5f
    /**
     * Horizontal scale of the time axis; at the default of 10, a 90-minute event is 900 px wide.
     */
    var pixelPerMinute = 10f

    private var borderSize = 0.5f

    private var cellColor = Color.WHITE
    private var textColor = Color.BLACK

    private var currentTextColor = -0xbbbbbc
    private var borderColor = -0x222223
    private var currentCellColor = -0x1a0a05
    private var emptyCellColor = Color.WHITE
    private var timeLineColor = -0x28afb6

    private val paint = Paint()
    private var lastStartDate: Calendar? = null
    private var textureId: Int = 0
    /**
     * The setter places the given date near the middle of the bitmap: with width 1000, logo 36,
     * border 0.5 and 10 px/min, startTime goes back (500 - 18 + 0.5) / 10 = 48.25 minutes.
     */
    var startDate: Date
        get() = startTime.time
        set(value) {
            startTime.timeInMillis = value.time - ((bitmap.width / 2 - logoSize / 2 + borderSize) / pixelPerMinute * (60 * 1000)).toLong()
        }

    init {
        paint.isAntiAlias = true
        defaultBitmap.setPixel(0, 0, cellColor)
        // endTime depends only on the time of construction; nothing shown here moves it later.
        endTime.timeInMillis = startTime.timeInMillis + 20 * 3600 * 1000 // +20 óra
    }

    /**
     * The arrow branches of drawContent swap in ionicFont for a moment and then restore this
     * typeface.
     */
    fun setTypeface(typeface: Typeface) {
        paint.typeface = typeface
    }

    fun setContext(context: Context?) {
        this.context = context

        // Without a context the font stays Typeface.DEFAULT, and drawContent then skips the
        // off-screen arrows; while context is null it paints only a blank fill.
        this.ionicFont = context?.let { Typeface.createFromAsset(it.assets, "fonts/ion_icons.ttf") }
                ?: Typeface.DEFAULT

    }

    // A háttér színének beállítása
    override fun onSurfaceCreated(unused: GL10, config: EGLConfig) {
        GLES20.glClearColor(0.8f, 0.8f, 0.8f, 1.0f)
    }

    /**
     * Rebuilds the bitmap at the surface size while keeping the date shown near the middle, then
     * draws once and creates the quad buffers, the shader program and the texture that onDrawFrame
     * uses.
     */
    override fun onSurfaceChanged(unused: GL10, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        // The date the startDate setter placed half the old width in
        val shownDate = Date(startTime.timeInMillis + ((bitmap.width / 2 - logoSize / 2 + borderSize) / pixelPerMinute * (60 * 1000)).toLong())
        bitmap.recycle()
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        // Places the same date again, now that the real width is known.
        startDate = shownDate
        drawContent()
        initPlane()
        _planeProgram = loadProgram(vertexShader, fragmentShader)
        // Locations are looked up by the variable names declared in vertexShader and
        // fragmentShader, so renaming one there breaks this link.
        _planeAPositionLocation = GLES20.glGetAttribLocation(_planeProgram, "aPosition")
        _planeACoordinateLocation = GLES20.glGetAttribLocation(_planeProgram, "aCoord") //2Foszlopos
        _planeUMVPLocation = GLES20.glGetUniformLocation(_planeProgram, "uMVP") //4Foszlopos mátrix
        _planeUSamplerLocation = GLES20.glGetUniformLocation(_planeProgram, "uSampler") //Sampler
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        textureId = textures[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)

        // Unpack alignment 1 lets bitmap rows of any width upload; nearest filtering and clamped
        // edges fit a texture that is shown at exactly the viewport size.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST.toFloat())
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST.toFloat())
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
    }

    override fun onDrawFrame(unused: GL10) {
        // Every frame repaints the whole bitmap on the CPU and uploads it again into the texture
        // bound in onSurfaceChanged.
        drawContent()
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        // An identity matrix passes the clip-space corners through unchanged, so the quad fills
        // the viewport exactly.
        Matrix.setIdentityM(mvpMatrix, 0)
        GLES20.glUseProgram(_planeProgram)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(_planeUSamplerLocation, 0)
        GLES20.glUniformMatrix4fv(_planeUMVPLocation, 1, false, mvpMatrix, 0)
        GLES20.glVertexAttribPointer(_planeAPositionLocation, 3, GLES20.GL_FLOAT, false, 12, _planeVFB)
        GLES20.glEnableVertexAttribArray(_planeAPositionLocation)
        GLES20.glVertexAttribPointer(_planeACoordinateLocation, 2, GLES20.GL_FLOAT, false, 8, _planeTFB)
        GLES20.glEnableVertexAttribArray(_planeACoordinateLocation)
        // Six indices make the two triangles of the quad built in initPlane.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, _planeISB)

        System.gc()
    }

    private var _planeVFB: FloatBuffer? = null  //Vertex
    private var _planeTFB: FloatBuffer? = null  //TextureCoordinate
    private var _planeISB: ShortBuffer? = null  //IndiceSequence
    private var _planeProgram: Int = 0
    private var _planeAPositionLocation: Int = 0
    private var _planeACoordinateLocation: Int = 0
    private var _planeUMVPLocation: Int = 0
    private var _planeUSamplerLocation: Int = 0

    // Geometria értékek egy négyzet leírásához
    private fun initPlane() {
        // The corners span clip space from -1 to 1; bottom vertices take texture v 1 because the
        // bitmap's first row is uploaded at v 0 while GL's y axis points up.
        val vertexCoordinateValue = floatArrayOf(// v0
                1f, -1f, 0f, // v1
                -1f, -1f, 0f, // v2
                1f, 1f, 0f, // v3
                -1f, 1f, 0f
        )

        val textureCoordinateValue = floatArrayOf(// v0
                1f, 1f, // v1
                0f, 1f, // v2
                1f, 0f, // v3
                0f, 0f
        )

        // Triangles (v2, v3, v1) and (v0, v2, v1) cover the square.
        val indiceValue = shortArrayOf(2.toShort(), 3.toShort(), 1.toShort(), 0.toShort(), 2.toShort(), 1.toShort())

        // GL reads these direct buffers outside the Java heap, so they need native byte order; the
        // position is reset to 0 so that reading starts at the first value.
        var vbb = ByteBuffer.allocateDirect(vertexCoordinateValue.size * 4)
        vbb.order(ByteOrder.nativeOrder())
        _planeVFB = vbb.asFloatBuffer()
        _planeVFB?.put(vertexCoordinateValue)
        _planeVFB?.position(0)

        vbb = ByteBuffer.allocateDirect(textureCoordinateValue.size * 4)
        vbb.order(ByteOrder.nativeOrder())
        _planeTFB = vbb.asFloatBuffer()
        _planeTFB?.put(textureCoordinateValue)
        _planeTFB?.position(0)


        var ibb = ByteBuffer.allocateDirect(indiceValue.size * 2)
        ibb.order(ByteOrder.nativeOrder())
        _planeISB = ibb.asShortBuffer()
        _planeISB?.put(indiceValue)
        _planeISB?.position(0)
    }

    private fun loadShader(type: Int, shaderCode: String): Int {
        return GLES20.glCreateShader(type).also {
            GLES20.glShaderSource(it, shaderCode)
            GLES20.glCompileShader(it)
        }
    }

    /**
     * Links the two compiled shaders into a new program and returns its handle.
     */
    private fun loadProgram(vertexShader: String, fragmentShader: String): Int {
        val vertexShaderFinal = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader)
        val fragmentShaderFinal = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
        val program = GLES20.glCreateProgram()             // create empty OpenGL ES Program
        GLES20.glAttachShader(program, vertexShaderFinal)   // add the vertex shader to program
        GLES20.glAttachShader(program, fragmentShaderFinal) // add the fragment shader to program
        GLES20.glLinkProgram(program)                  // create OpenGL program executables
        return program
    }

    /**
     * Reset to identity on every frame before it is uploaded as uMVP.
     */
    private val mvpMatrix = FloatArray(16)

    // Vertex shader
    private val vertexShader = "attribute vec4 aPosition;          \n" +
            "attribute vec2 aCoord;             \n" +
            "varying vec2 vCoord;               \n" +
            "uniform mat4 uMVP;                 \n" +
            "void main() {                      \n" +
            " gl_Position = uMVP * aPosition;   \n" +
            " vCoord = aCoord;                  \n" +
            "}                                  \n"

    private val fragmentShader = "#ifdef GL_FRAGMENT_PRECISION_HIGH              \n" +
            "precision highp float;                         \n" +
            "#else                                          \n" +
            "precision mediump float;                       \n" +
            "#endif                                         \n" +
            "varying vec2 vCoord;                           \n" +
            "uniform sampler2D uSampler;                    \n" +
            "void main() {                                  \n" +
            " gl_FragColor = texture2D(uSampler,vCoord);    \n" +
            "}                                              \n"

    /**
     * Starts at 1x1 and is replaced by a surface-sized RGB_565 bitmap in onSurfaceChanged; all
     * layout bounds use its width and height.
     */
    private var bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private val rectF = RectF()
    /**
     * Reused on every frame for the hour labels of the time axis.
     */
    private val time = GregorianCalendar()
    @Synchronized
    private fun drawContent() {
        // With no context or no rows, only a blank cellColor fill is drawn.
        if (context == null || data.isEmpty()) {
            Canvas(bitmap).drawColor(cellColor)
            return
        }
        val can = Canvas(bitmap)
        var rowTop = offsetY + textPadding * 2 + fontSize
        // háttér színe
        paint.color = borderColor
        can.drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), paint)
        for (row in data.indices) {
            // teljesen felette
            val item = data[row]
            // Rows wholly above the top still advance rowTop, so later rows land in the right
            // place.
            if (rowTop + logoSize + borderSize * 2 < 0) {
                rowTop += logoSize + borderSize * 2
                continue
            }
            // Gap rows keep their height but draw nothing.
            if (item == null) {
                rowTop += logoSize + borderSize * 2
                continue
            }

            // logo
            paint.color = cellColor
            can.drawRect(borderSize, rowTop + borderSize, borderSize + logoSize, rowTop + borderSize + logoSize, paint)

            // logo kép
            var logoBitmap: Bitmap? = item.rowHeader
            if (logoBitmap == null)
                logoBitmap = defaultBitmap
            // Uniform scale taken from the logo's width; a 72 px wide logo at logoSize 36 is drawn
            // at 0.5.
            val scale = logoSize / logoBitmap!!.width.toFloat()
            val matrix = android.graphics.Matrix()
            matrix.preScale(scale, scale)
            matrix.postTranslate(borderSize, rowTop + borderSize)
            can.drawBitmap(logoBitmap, matrix, null)

            // rows
            if (item!!.eventList != null && item.eventList!!.isEmpty()) {
                paint.color = emptyCellColor
                paint.style = Paint.Style.FILL
                can.drawRect(logoSize + borderSize * 2, rowTop + borderSize, bitmap!!.width.toFloat(), rowTop + logoSize + borderSize, paint)

                // NO INFO
                paint.textSize = fontSize
                paint.color = textColor
                paint.textAlign = Paint.Align.LEFT
                var str: String = "Nincs információ"
                context?.let { str = it.resources.getString(R.string.ss_no_information) }
                can.drawText(str, logoSize + borderSize + textPadding, rowTop + logoSize / 2 + fontSize / 2, paint)
            } else if (item.eventList != null) {
                var lastX = logoSize + borderSize * 2

                // kezdeti width
                var currentWidth: Float

                // első objektum
                val startSec = item.eventList?.lowerStart(startTime.getTimeInMillis() / 1000)?.startSec
                        ?: item.eventList!![0].startSec
                var eventList = item.eventList!!.subListByStartSec(startSec, endTime.getTimeInMillis())
                if (eventList == null) {
                    eventList = ArrayList<Event>()
                }
                for (i in eventList!!.indices) {
                    // Minutes become pixels: a 45-minute event is 450 px at 10 px/min.
                    currentWidth = eventList[i].lengthMinutes * pixelPerMinute

                    // the first visible event starts before the left edge
                    if (i == 0) {
                        // Removes the part before startTime: an event that began 15 minutes before
                        // the edge loses 150 px at 10 px/min, and one that has already ended goes
                        // negative and ends the row.
                        currentWidth -= (startTime.getTimeInMillis() / 1000 - eventList[i].startSec) / 60f * pixelPerMinute
                    }
                    if (currentWidth < 0) {
                        break
                    }


                    // színek
                    paint.color = if (eventList[i].isCurrent()) currentCellColor else cellColor
                    paint.strokeWidth = 0f
                    paint.style = Paint.Style.FILL

                    // rect
                    rectF.set(lastX + borderSize, rowTop + borderSize, lastX + currentWidth - borderSize, rowTop + logoSize + borderSize)
                    // The last cell is clipped to the right edge, and currentWidth follows so the
                    // text fits the part that is visible.
                    if (rectF.right > bitmap?.width!!) {
                        rectF.right = bitmap?.width!! - borderSize
                        currentWidth = rectF.width()
                    }
                    can.drawRect(rectF, paint)

                    // Event text
                    paint.textSize = fontSize
                    paint.color = textColor
                    paint.textAlign = Paint.Align.CENTER

                    var irText = eventList[i].name
                    // text shrink
                    var irText3 = ""
                    // A name wider than the cell minus padding is cut: characters move one at a
                    // time into irText3 while irText3 + "..." + the next character still fits,
                    // then irText3 is trimmed and "..." is appended.
                    if (paint.measureText(irText) < currentWidth - textPadding * 2) {
                        // ok
                    } else {

                        while (paint.measureText(irText3 + "..." + irText.substring(0, 1)) < currentWidth - textPadding * 2) {
                            irText3 += irText.substring(0, 1)
                            irText = irText.substring(1)
                        }

                        // Two-pointer trim: begin skips leading characters at or below a space,
                        // then end walks back over trailing ones; an all-blank prefix leaves begin
                        // past end and so gives an empty string.
                        var begin = 0
                        var end = irText3.length - 1
                        var foundFirst = false

                        while (begin <= end) {
                            val whatCharToCheck = if (foundFirst) end else begin
                            val isWhiteSpace = irText3[whatCharToCheck] <= ' '
                            if (!foundFirst) {
                                if (!isWhiteSpace) {
                                    foundFirst = true
                                } else {
                                    begin++
                                }
                            } else {
                                if (!isWhiteSpace) break
                                end--
                            }
                        }
                        // trim
                        irText = irText3.subSequence(begin, end + 1).toString() + "..."
                        // fail
                        if (paint.measureText(irText) > currentWidth - textPadding * 2 || currentWidth.toInt() == 0) {
                            irText = ""
                        }
                    }

                    if (eventList[i].isCurrent()) {
                        paint.color = currentTextColor
                    }


                    // The baseline sits half a font size below the cell centre, so the glyphs
                    // appear roughly centred vertically.
                    can.drawText(irText, rectF.centerX(), rectF.centerY() + fontSize / 2, paint)

                    lastX += currentWidth

                    // Stops once the next cell would begin past the right edge.
                    if (lastX > bitmap?.width!!) { // utolsó látszó esemény
                        break
                    }
                } // for events

            }
            rowTop += logoSize + borderSize * 2
            // Stops at the first row whose top lies below the bitmap.
            if (rowTop > bitmap?.height!!)
                break
        } // for rows


        // time line
        val logoAndTime = textPadding * 2 + fontSize
        rectF.set(0f, 0f, bitmap?.width!!.toFloat(), logoAndTime)


        paint.style = Paint.Style.FILL
        paint.color = borderColor
        can.drawRect(rectF, paint)

        // ora
        time.setTimeInMillis(startTime.getTimeInMillis())
        time.set(Calendar.MINUTE, 0)

        // Labels start at the whole hour at or before startTime: at 25 minutes past, lastX = 10 +
        // (-25) * 10 = -240 at the defaults, so the first labels fall left of the visible area.
        var lastX = textPadding * 2 + (time.getTimeInMillis() - startTime.getTimeInMillis()) / 1000 / 60 * pixelPerMinute

        paint.textAlign = Paint.Align.LEFT

        while (lastX < bitmap?.width!!) {
            val irSzoveg = hourFormat.format(time.time)
            paint.style = Paint.Style.STROKE
            // Only the left and bottom of this rect are used, as the start and baseline of the
            // label.
            rectF.set(borderSize + lastX + textPadding * 2, textPadding, borderSize + lastX + textPadding * 2 + 10 * pixelPerMinute, logoAndTime - textPadding)
            paint.color = emptyCellColor
            can.drawLine(borderSize + lastX + textPadding, 0f, borderSize + lastX + textPadding, logoAndTime + borderSize,  paint)

            paint.style = Paint.Style.FILL_AND_STROKE
            paint.color = textColor
            can.drawText(irSzoveg, rectF.left, rectF.bottom, paint)
            // Each 10-minute label step advances 10 * pixelPerMinute, 100 px at the defaults.
            lastX += 10 * pixelPerMinute
            time.add(Calendar.MINUTE, 10)
        }


        try {


            // current time marker, or an arrow when it is off screen
            val timeLineY = textPadding * 2 + fontSize
            paint.color = timeLineColor
            paint.strokeWidth = 0f
            // Now line x is logoSize + borderSize plus the minutes since startTime times
            // pixelPerMinute; 30 minutes gives 36.5 + 300 = 336.5 px at the defaults.
            val timeLineX = logoSize + borderSize + pixelPerMinute * ((TimeUtils.getCurrentTime() - startTime.getTimeInMillis()) / 60000f)
            // The line is drawn only inside the event columns; otherwise an arrow in the header's
            // left corner points toward now, but only when the icon font was loaded.
            if (timeLineX > logoSize + borderSize * 2 && timeLineX < bitmap?.width!!) { // minden csak jobbra
                can.drawLine(timeLineX, timeLineY, timeLineX, bitmap?.height!!.toFloat(), paint)
            } else if (timeLineX < bitmap?.width!! && Typeface.DEFAULT != this.ionicFont) {



                paint.textAlign = Paint.Align.CENTER

                rectF.set(0f, 0f, ((logoSize + (2 * textPadding)).toFloat()).toFloat(), timeLineY)
                paint.color = borderColor
                can.drawRect(rectF, paint)
                paint.textSize = fontSize

                val oTypeFace = paint.typeface
                paint.typeface = ionicFont
                paint.color = textColor

                var str = "\uf4c7"
                // The string resource replaces the built-in glyph whenever a context exists; the
                // same applies to the right arrow below.
                context?.let {  str = it.resources.getString(R.string.ic_arrow_left) }



                can.drawText(str, rectF.centerX(), rectF.centerY() + textPadding, paint)

                paint.typeface = oTypeFace
            } else if (timeLineX > bitmap?.width!! && Typeface.DEFAULT != ionicFont) {


                paint.textAlign = Paint.Align.CENTER

                rectF.set(0f, 0f, ((logoSize + 2 * textPadding).toFloat()).toFloat(), timeLineY)
                paint.color = borderColor
                can.drawRect(rectF, paint)
                paint.textSize = fontSize

                val oTypeFace = paint.typeface
                paint.typeface = ionicFont

                var str = "\uf499"
                context?.let {  str = it.resources.getString(R.string.ic_arrow_right) }


                // Right-arrow colour comes from the black colour resource, or Color.BLACK when
                // there is no context.
                context?.let {  paint.color =  it.resources.getColor(R.color.black)  }?: run {paint.color =  Color.BLACK}

                can.drawText(str, rectF.centerX(), rectF.centerY() + textPadding, paint)

                paint.typeface = oTypeFace
            }

        } catch (t: Throwable) {
            // A failure in the marker drawing is logged and reported, and the rest of the frame
            // stays as drawn.
            Logger.logError(t, ReportSender)
        }

    }

    @Synchronized
    private fun getClickedObject(e: MotionEvent): Event? {
        var rowTop = offsetY + textPadding * 2 + fontSize
        for (row in data.indices) {
            // teljesen felette
            val item = data[row]
            if (rowTop + logoSize + borderSize * 2 < 0) {
                rowTop += logoSize + borderSize * 2
                continue
            }
            val cellRectF = RectF(borderSize, rowTop + borderSize, borderSize + logoSize, rowTop + borderSize + logoSize)
            if (cellRectF.contains(e.x, e.y)) {
                // logo esemény
                return if (item == null || item!!.channel == null) {
                    null
                } else {
                    Event(item!!.channel!!)
                }

            }
            if (item != null && item!!.eventList != null) {

                // event checking
                if (item!!.eventList!!.isEmpty()) { // nincs esemény --> üres
                    return null
                }

                var lastX = logoSize + borderSize * 2


                // első objektum
                val startSec = item!!.eventList?.lowerStart(startTime.getTimeInMillis() / 1000)?.startSec
                        ?: item!!.eventList!![0].startSec
                var eventList = item!!.eventList!!.subListByStartSec(startSec, endTime.getTimeInMillis())
                if (eventList == null) {
                    eventList = ArrayList<Event>()
                }

                for ((i, event) in eventList.withIndex()) {
                    var currentWidth = event.lengthMinutes * pixelPerMinute
                    if (i == 0) {
                        currentWidth -= (startTime.getTimeInMillis() / 1000 - eventList[i].startSec) / 60f * pixelPerMinute
                    }

                    if (currentWidth < 0)
                        break

                    // object
                    val eventRectF = RectF(borderSize + lastX, rowTop + borderSize, lastX + currentWidth - borderSize, rowTop + logoSize + borderSize)
                    // Hit boxes use the same border inset as the drawn cells, so a tap on a grid
                    // line between cells hits nothing.
                    if (eventRectF.contains(e.x, e.y)) {
                        return event

                    }

                    lastX += currentWidth
                    if (lastX > bitmap?.width!!)
                        break

                }
            }
            // utolsó render után
            rowTop += logoSize + borderSize * 2
            if (rowTop > bitmap?.height!!)
                break
        }
        return null
    }

    fun setLogoSize(logoSize: Float) {
        this.logoSize = logoSize
    }

    fun setMaxLogoSize(maxLogoSize: Float) {
        this.maxLogoSize = maxLogoSize
    }

    fun setMinLogoSize(minLogoSize: Float) {
        this.minLogoSize = minLogoSize
    }

    /**
     * Limits the factor so logoSize stays between min and max, e.g. 36 times 3 is capped to 72 /
     * 36 = 2. If the rows plus one header row would then be shorter than the bitmap, logo and font
     * are sized to fill it exactly and scrolling resets: height 740 with 19 rows gives 740 / 20 =
     * 37.
     */
    fun scale(factor: Float) {
        var factor = factor
        if (logoSize * factor > maxLogoSize) factor = maxLogoSize / logoSize
        if (logoSize * factor < minLogoSize) factor = minLogoSize / logoSize

        // helyreállítás
        if (logoSize * factor * (data.size + 1) < bitmap?.height!!) {
            val target = bitmap?.height!!.toFloat() / (data.size + 1).toFloat()
            val ratio = target / logoSize
            logoSize *= ratio
            fontSize *= ratio
            offsetY = 0f
        } else {
            logoSize *= factor
            fontSize *= factor
            // offsetY scales together with the rows so the same rows stay near the top;
            // textPadding and borderSize do not scale.
            offsetY *= factor
        }
    }

    fun setFontSize(fontSize: Float) {
        this.fontSize = fontSize
    }

    fun setTextPadding(textPadding: Float) {
        this.textPadding = textPadding
    }

    fun setBorderSize(borderSize: Float) {
        this.borderSize = borderSize
    }

    fun setCellColor(cellColor: Int) {
        this.cellColor = cellColor
    }

    fun setTextColor(textColor: Int) {
        this.textColor = textColor
    }

    fun setCurrentTextColor(currentTextColor: Int) {
        this.currentTextColor = currentTextColor
    }

    fun setBorderColor(borderColor: Int) {
        this.borderColor = borderColor
    }

    fun setEmptyCellColor(emptyCellColor: Int) {
        this.emptyCellColor = emptyCellColor
    }

    fun setCurrentCellColor(currentCellColor: Int) {
        this.currentCellColor = currentCellColor
    }

    fun setTimeLineColor(timeLineColor: Int) {
        this.timeLineColor = timeLineColor
    }

    /**
     * Applies a gesture delta: vertically through offsetY, horizontally by distanceX /
     * pixelPerMinute minutes (100 px is 10 minutes at the defaults), never earlier than one hour
     * before now. Returns false for no rows or when neither offsetY nor startTime changed since
     * the last accepted call, true otherwise.
     */
    fun scroll(distanceX: Float, distanceY: Float) : Boolean
    {
        if (data.size == 0)
            return false

        offsetY -= distanceY
        // Clamps offsetY between 0 and the value that puts the last row at the bottom: 20 rows of
        // 37 px with their borders, height 600 and header 22 give -162. When all rows fit, that
        // bound is positive and, being applied second, wins.
        if (this.offsetY > 0)
            this.offsetY = 0f
        // keep the last row at the bottom edge
        if (offsetY < -((logoSize + borderSize * 2) * data.size) + bitmap?.height!! - (textPadding * 2 + fontSize))
            offsetY = -((logoSize + borderSize * 2) * data.size) + bitmap?.height!! - (textPadding * 2 + fontSize)
        startTime.add(Calendar.MILLISECOND, (distanceX / pixelPerMinute * 60 * 1000).toInt())
        val minDate = GregorianCalendar()
        minDate.add(Calendar.MILLISECOND, -1 * 60 * 60000) // -60min
        if (startTime.before(minDate))
            startTime = minDate

        if (lastOffsetY == offsetY && startTime == lastStartDate)
            return false
        else
            lastOffsetY = offsetY
        // Keeps at least one bitmap width of minutes before endTime: width 1000 and border 0.5 at
        // 10 px/min give 99 whole minutes.
        val oneCellWidthInMillis = (((bitmap?.width!!.toFloat() - 2 * borderSize) / pixelPerMinute).toInt() * (60 * 1000))
        if (endTime.getTimeInMillis() - startTime.getTimeInMillis() < oneCellWidthInMillis) {
            startTime.setTimeInMillis(endTime.getTimeInMillis() - oneCellWidthInMillis)
        }
        // Stored as a copy, because later scrolls change startTime in place with add.
        lastStartDate = GregorianCalendar()
        lastStartDate?.setTimeInMillis(startTime.getTimeInMillis())
        return true
    }


    /**
     * For a tap in the header corner upperLeftCorner is set; otherwise channel is filled for a
     * logo tap or event for a grid tap, and either may be null when nothing is hit.
     */
    inner class TouchResult(val upperLeftCorner: Boolean, val event: Event?, val channel: Channel?)

    fun getTouchResult(e: MotionEvent): TouchResult {
        // logon
        if (e.x < logoSize + borderSize * 2 && e.y < 2 * textPadding + fontSize) {
            return TouchResult( true, null, null)
        } else if (e.x < logoSize) { // objektum
            // Only the channel of the placeholder Event from getClickedObject is passed on.
            return TouchResult(false, null, getClickedObject(e)?.channel)
        } else {
            return TouchResult(false, getClickedObject(e), null)
        }
    }

    /**
     * Pads data with null rows up to the position (padding stops at 1000) and creates the RowItem
     * on demand; setRowChannel and addRowEvents follow the same pattern.
     */
    fun setRowHeader(position: Int, rowHeader: Bitmap) {
        synchronized(this)
        {
            while (data.size - 1 < position && position < 1000)
                data.add(null)
            var item = data[position]

            if (item == null) {
                item = RowItem()
                data[position] = item
            }
            item!!.rowHeader = rowHeader
        }
    }

    fun setRowChannel(position: Int, channel: Channel) {
        synchronized(this)
        {
            while (data.size - 1 < position && position < 1000)
                data.add(null)
            var item = data[position]

            if (item == null) {
                val ch = RowItem()
                data[position] = ch
                item = ch
            }
            item!!.channel = channel
        }
    }

    /**
     * Merges events into the row, sorts them by start, then rebuilds the list so neighbours touch:
     * an end of 1000 followed by a start of 1600 inserts a placeholder Event for 1000 to 1600. A
     * start equal to the previous end is kept; an exact duplicate span keeps the first entry
     * unless that one has an empty name and the newer one has a name; any other overlap drops the
     * later event. An empty events list leaves the row untouched.
     */
    fun addRowEvents(position: Int, events: List<Event>) {
        synchronized(this)
        {
            if (events.isEmpty() == false) {
                while (data.size - 1 < position && position < 1000)
                    data.add(null)
                var item = data[position]
                if (item == null) {
                    item = RowItem()
                    data[position] = item
                }

                if (item!!.eventList == null)
                    item!!.eventList = ArrayList<Event>()

                if (item!!.eventList != null) {
                    for (eventsToAdd in events) {
                        item!!.eventList!!.add(eventsToAdd)
                    }
                }
                // The gap pass below assumes ascending starts, so the sort must come first.
                item!!.eventList?.sortWith(Comparator { event, event1 ->
                    when {
                        event.startSec > event1.startSec -> 1
                        event.startSec < event1.startSec -> -1
                        else -> 0
                    }
                })


                // gap a két esemény között
                var eventList: MutableList<Event> = ArrayList() // createdEventList
                for (nextEvent in item!!.eventList ?: listOf()) {

                    if (eventList!!.isEmpty()) {
                        // if 1 - add
                        eventList.add(nextEvent)
                        continue
                    }
                    // if 2 - check prev endsec for gap, and add res, anyway add this
                    var lastEvent = eventList[eventList.size - 1]
                    if (lastEvent.endSec < nextEvent.startSec) {
                        // add missing to futurre
                        val emptyEvent = Event(nextEvent.channel, lastEvent.endSec, nextEvent.startSec)
                        eventList.add(emptyEvent)
                        eventList.add(nextEvent)
                        continue
                    } else if (lastEvent!!.endSec == nextEvent.startSec) { // normal case

                        eventList.add(nextEvent)
                        continue
                    } else if (lastEvent.startSec == nextEvent.startSec && lastEvent!!.endSec == nextEvent.endSec) { // if 2.1 same time
                        if (lastEvent!!.name.length == 0 && nextEvent.name.length > 0) {
                            // replace
                            eventList.removeAt(eventList.size - 1)
                            eventList.add(nextEvent)
                            continue
                        }
                    }
                }
                item!!.eventList = eventList
            }
        }
    }

    fun hasRowHeader(position: Int): Boolean {
        // Out-of-range positions and gap rows both count as having no header.
        if (position < data.size && data[position]?.rowHeader != null) {
            return true
        }
        return false
    }

    /**
     * Per-row state; each field stays null until its setter has run.
     */
    private inner class RowItem {

        internal var rowHeader: Bitmap? = null
        internal var eventList: MutableList<Event>? = null
        internal var channel: Channel? = null
    }
}

/**
 * Both bounds are inclusive; the receiver's order is kept in a new list, which is empty when
 * nothing matches.
 */
fun List<Event>.subListByStartSec(minSec: Long, maxSec: Long): List<Event> {
    val filtered = ArrayList<Event>()
    for (i in indices) {
        if (get(i).startSec in minSec..maxSec) filtered.add(get(i))
    }
    return filtered
}

/**
 * Expects ascending starts: returns the event just before the first one that starts after sec,
 * null if the very first one does, and the last event when none do; starts 100, 200, 300 with sec
 * 250 give the 200 event.
 */
fun List<Event>.lowerStart(sec: Long): Event? {
    for (i in indices) {
        if (get(i).startSec > sec) {
            return if (i > 0) get(i - 1) else null
        }
    }
    return get(indices.last)
}
