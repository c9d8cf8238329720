/*
 * Paints a round badge for a rating code: a coloured disc, a dark ring inside it, and centred text
 * in a font loaded from assets. setRating normalises the code and requests a redraw, and
 * onSizeChanged records the view size. onDraw picks the text and disc colour from the stored code.
 * It draws nothing until both a non-zero size and a rating exist.
 */
package hu.pelviza.online.v4.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import hu.pelviza.online.v4.R
import java.util.Locale

class RatingView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * Packed ARGB colour ints, assigned directly to Paint.color.
     */
    companion object {
        private val ratingRed = -1237980
        private val ratingGreen = -7485889
        private val ratingYellow = -13563
        private val ratingTextColor = -14475488
    }

    /*********************** Members & Setters **********************************/

    private var rating: String? = null
    private var width: Float = 0.toFloat()
    private var height: Float = 0.toFloat()
    private val paint: Paint = Paint()
    private val typeface: Typeface

    /*********************** Constructor **************************************/

    init {
        paint.isAntiAlias = true
        // Any failure loading the font asset falls back to Typeface.DEFAULT, so construction still
        // succeeds.
        typeface =
            try {
                Typeface.createFromAsset(context.assets, "fonts/" + context.getString(R.string.font_vagBold))
            } catch (exception: Exception) {
                Typeface.DEFAULT
            }
    }

    /*********************** Methods *****************************************/

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (isInEditMode)  // This is just to allow for inspecting the layout in AndroidStudio
            rating = "x"

        // height is only checked for zero here. All geometry below comes from width, so the badge
        // is laid out as if the view were square.
        if (width == 0f || height == 0f || rating == null)
            return

        val text: String
        // The empty code, K and KN draw a green disc with no text. 6, 12 and 16 draw yellow and 18
        // draws red, each showing the code. X draws a red disc with a single symbol glyph. Any
        // other code keeps its own text on a transparent disc.
        when (rating!!.uppercase(Locale.getDefault())) {
            "" -> {
                text = ""
                paint.color = ratingGreen
            }
            "K" ,
            "KN" -> {
                text = ""
                paint.color = ratingGreen
            }
            "6" -> {
                text = rating!!
                paint.color = ratingYellow
            }
            "12" -> {
                text = rating!!
                paint.color = ratingYellow
            }
            "16" -> {
                text = rating!!
                paint.color = ratingYellow
            }
            "18" -> {
                text = rating!!
                paint.color = ratingRed
            }
            "X" ,
            "x" -> {
                text = "\u2716"
                paint.color = ratingRed
            }
            else -> {
                text = rating!!
                paint.color = Color.TRANSPARENT
            }
        }

        // Everything scales with width. For width 120 the text size is 40, the ring radius 40 with
        // stroke 15, and the baseline sits at 75, just below the centre at 60.
        val textSize = width / 6 * 2
        val offset = width / 2

        // circle
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = 0F
        canvas.drawCircle(width / 2, width / 2, width / 2, paint)

        // line
        paint.color = ratingTextColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = width / 6 * .75f
        canvas.drawCircle(offset, offset, width / 6 * 4 / 2, paint)

        // text
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.typeface = typeface
        paint.strokeWidth = 1f
        paint.textAlign = Paint.Align.LEFT

        paint.textSize = textSize
        // Subtracting half the measured text width centres the text horizontally on the badge.
        canvas.drawText(text, offset - paint.measureText(text) / 2, offset + textSize / 2 * .75f, paint)
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
        width = newWidth.toFloat()
        height = newHeight.toFloat()
        post{ invalidate() }
    }

    fun setRating(value: String?) {
        // A null value, or the word null in any letter case, clears the rating, so onDraw skips
        // drawing. Other codes are stored upper-cased.
        if (value == null || value.compareTo("null", true) == 0) {
            rating = null
        } else {
            rating = value.uppercase(Locale.getDefault())
        }
        invalidate()
    }
}
