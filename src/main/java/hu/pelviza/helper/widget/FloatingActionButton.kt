package hu.pelviza.helper.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Draggable button; onTouch runs only where this is set as a touch listener.
 */
class FloatingActionButton : com.google.android.material.floatingactionbutton.FloatingActionButton,
    View.OnTouchListener {

    companion object {
        // this is a threshold to define a click related how far the finger has moved
        private var CLICK_DRAG_TOLERANCE = 10f // Often, there will be a slight, unintentional, drag when the user taps the FAB, so we need to account for this.
    }

    private var downRawX: Float = 0.toFloat()
    private var downRawY: Float = 0.toFloat()
    private var dX: Float = 0.toFloat()
    private var dY: Float = 0.toFloat()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {

                // Save the ACTION_DOWN coordinates
                downRawX = motionEvent.rawX
                downRawY = motionEvent.rawY

                // The offset from finger to view origin keeps the grab point under the finger, so
                // the corner does not jump to it.
                dX = view.x - downRawX
                dY = view.y - downRawY

                return true // Consumed
            }

            MotionEvent.ACTION_MOVE -> {

                val viewWidth = view.width
                val viewHeight = view.height

                // Without a View parent the parent size counts as 0.
                val viewParent = view.parent as? View
                val parentWidth = viewParent?.width ?: 0
                val parentHeight = viewParent?.height ?: 0

                // Keep the FAB within the bounds of the parent
                val newX = motionEvent.rawX + dX
                // Clamp to 0..parentWidth - viewWidth. E.g. parent 1080, view 160: newX 1000 gives
                // 920, and -30 gives 0.
                val newX2 = Math.min((parentWidth - viewWidth).toFloat(), Math.max(0f, newX))

                val newY = motionEvent.rawY + dY
                val newY2 = Math.min((parentHeight - viewHeight).toFloat(), Math.max(0f, newY))

                // Zero duration places the view at once while still using the animator.
                view.animate()
                    .x(newX2)
                    .y(newY2)
                    .setDuration(0)
                    .start()

                return true // Consumed
            }

            MotionEvent.ACTION_UP -> {

                val upRawX = motionEvent.rawX
                val upRawY = motionEvent.rawY

                // Measured from the down point only, so a drag that returns within tolerance still
                // counts as a click.
                val upDX = upRawX - downRawX
                val upDY = upRawY - downRawY

                // Both axes must stay under 10 px. A 12 px move on one axis is consumed without a
                // click.
                return if (abs(upDX) < CLICK_DRAG_TOLERANCE && abs(upDY) < CLICK_DRAG_TOLERANCE) {
                    performClick() // A click
                } else {
                    true // Consumed
                }
            }
        }

        // Other actions, including ACTION_CANCEL, go to the normal touch handling.
        return super.onTouchEvent(motionEvent)
    }
}
