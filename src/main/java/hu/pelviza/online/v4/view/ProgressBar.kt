/*
 * Draws a two-colour bar whose filled share is progress divided by maximum, filling from the left
 * when horizontal and from the bottom when vertical. Colours, limits, starting progress and
 * orientation are read from styled attributes once, at construction. draw takes its geometry only
 * from the size cached in onSizeChanged. Setters that change appearance queue invalidate() through
 * post, so draw runs later on the view's thread with the latest values.
 */
package hu.pelviza.online.v4.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import hu.pelviza.online.v4.R

class ProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /*********************** Enum **********************************************/

    enum class Orientation {
        HORIZONTAL, VERTICAL
    }

    /*********************** Members *******************************************/

    private var width: Int = 0

    // Own getter name, so it does not clash with View.getHeight()
    @get:JvmName("getBarHeight")
    var height: Int = 0

    /**
     * Upper bound for progress. Lowering it below the current progress pulls progress down first,
     * so progress never ends above maximum: progress 80 with maximum set to 60 becomes 60.
     */
    var maximum: Int = 0
        set(value) {
            if (field == value) {
                return
            }
            if (value < progress) {
                progress = value
            }
            field = value
            post {
                invalidate()
            }
        }

    /**
     * Out-of-range or unchanged values are ignored rather than clamped. With maximum 100, passing
     * 150 or -5 leaves progress as it was.
     */
    var progress: Int = 0
        set(value) {
            // is progress in the range?
            if (value != field && value >= 0 && value <= maximum) {
                field = value
                post {
                    invalidate()
                }
            }
        }

    private var progressColor: Int = 0
        set(value) {
            field = value
            post {
                invalidate()
            }
        }

    private var trackColor: Int = 0
        set(value) {
            field = value
            post {
                invalidate()
            }
        }

    private val paint: Paint = Paint()
    private val bounds: Rect = Rect()
    private var orientation: Orientation = Orientation.HORIZONTAL
        set(value) {
            field = value
            post {
                invalidate()
            }
        }

    /*********************** Constructor ****************************************/

    init {
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ProgressBar, 0, 0)
        try {
            progressColor = attributes.getColor(4, ContextCompat.getColor(context, R.color.darker_grey))
            trackColor = attributes.getColor(0, ContextCompat.getColor(context, R.color.lt_grey))
            // maximum must be assigned before progress. It starts at 0, and the progress setter
            // rejects anything above the current maximum, so the default 50 would otherwise be
            // dropped.
            maximum = attributes.getInt(2, 100)
            progress = attributes.getInt(5, 50)
            // Only the stored integer 1 selects vertical; any other value, including the default
            // 0, gives horizontal.
            when (attributes.getInt(3, 0)) {
                1 -> orientation = Orientation.VERTICAL
                else -> orientation = Orientation.HORIZONTAL
            }
        } finally {
            attributes.recycle()
        }
    }

    /*********************** Methods *******************************************/

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = progressColor
        when (orientation) {
            Orientation.HORIZONTAL -> {
                // Example: progress 25, maximum 100 and width 200 give a split at x = 50. The
                // track covers 50..200 and the fill 0..50. Both rectangles compute the split the
                // same way, so they meet exactly.
                bounds.set((progress / maximum.toFloat() * width).toInt(), 0, width, height)
                paint.color = trackColor
                canvas.drawRect(bounds, paint)
                bounds.set(0, 0, (progress / maximum.toFloat() * width).toInt(), height)
                paint.color = progressColor
                canvas.drawRect(bounds, paint)
            }
            else -> {
                // Vertical fill grows upward. With height 200 and progress 25 of 100, the track
                // spans y 0..150 and the fill y 150..200.
                bounds.set(0, 0, width, height - (progress / maximum.toFloat() * height).toInt())
                paint.color = trackColor
                canvas.drawRect(bounds, paint)
                bounds.set(0, height - (progress / maximum.toFloat() * height).toInt(), width, height)
                paint.color = progressColor
                canvas.drawRect(bounds, paint)
            }
        }
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
        // These are the only dimensions draw reads. Before the first size change they are 0, so
        // nothing visible is drawn.
        width = newWidth
        height = newHeight
        post {
            invalidate()
        }
    }
}
