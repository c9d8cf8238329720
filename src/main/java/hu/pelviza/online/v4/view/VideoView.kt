/*
 * Sizes a SurfaceView from ratio attributes. One side comes from the measure spec or from a
 * fraction of the display, and the other side is that length scaled by a ratio. heightRatio and
 * widthRatio exclude each other: each setter zeroes the other and requests a new layout. onMeasure
 * applies these rules only in an Activity context or the layout editor. It falls back to the
 * standard measurement when no rule applies or a computed side is 0.
 */
package hu.pelviza.online.v4.view

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import hu.pelviza.online.v4.R

class VideoView(context: Context, attrs: AttributeSet) : SurfaceView(context, attrs) {

    /*********************** Members & Setters *********************************/

    private val size = Point()

    /**
     * A non-zero value clears widthRatio. That nested setter receives 0, so it does not clear this
     * value in turn.
     */
    var heightRatio = 0f
        set(value) {
            field = value
            if (field != 0.0f) {
                widthRatio = 0f
            }
            requestLayout()
        }
    private var heightFraction: Float = 9 / 16f

    var widthRatio = 0.0f
        set(value) {
            field = value
            if (field != 0.0f) {
                heightRatio = 0.0f
            }
            requestLayout()
        }
    private var widthFraction = 0f

    /*********************** Constructor **************************************/

    init {
        val a =
            context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.Ratio,
                0, 0)

        try {
            // widthRatio is assigned after heightRatio, so when both attributes are present the
            // width ratio wins and heightRatio ends at 0. Fractions use base 1, so 50% reads as
            // 0.5.
            heightRatio = a.getFloat(0, 0f)
            widthRatio = a.getFloat(3, 0f)
            heightFraction = a.getFraction(1, 1, 100, 0f)
            widthFraction = a.getFraction(2, 1, 100, 0f)
        } finally {
            a.recycle()
        }
    }

    /*********************** Methods **************************************/

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val context = context
        var height = 0
        var width = 0

        // For the case, when we're having this View inside an activity
        // And for AndroidStudio preview
        if (context is Activity || isInEditMode) {

            if (widthFraction > 0.0f && heightRatio > 0.0f) {
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).getDefaultDisplay().getSize(size)
                // Example: display width 1080 and widthFraction 0.5 give width 540. heightRatio
                // 0.5625 then gives height 303.
                width = (widthFraction * size.x).toInt()
                height = (width * heightRatio).toInt()
                setMeasuredDimension(width, height)
            } else if (heightFraction > 0.0f && widthRatio > 0.0f) {
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).getDefaultDisplay().getSize(size)
                height = (heightFraction * size.y).toInt()
                width = (height * widthRatio).toInt()
                setMeasuredDimension(width, height)
            } else if (heightRatio > 0.0f) {
                // set the dimensions
                width = View.MeasureSpec.getSize(widthMeasureSpec)
                height = (width * heightRatio).toInt()
                setMeasuredDimension(width, height)
            } else if (widthRatio > 0.0f) {
                // set the dimensions for vertical videos
                height = View.MeasureSpec.getSize(heightMeasureSpec)
                // This branch divides by the ratio: height 1600 with widthRatio 1.6 gives width
                // 1000.
                width = (height / widthRatio).toInt()
                setMeasuredDimension(width, height)
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }

            // A side truncated to 0 hands the measurement back to SurfaceView.
            if (width == 0 || height == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
