/*
 * Touch handler for the video view. Each finger press makes the fullscreen and start/stop buttons
 * visible and runs a three-second fade on them. The fade's listener then decides whether the
 * buttons stay hidden and whether touches are accepted again.
 */
package hu.pelviza.online.v4.fragment

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation

// Shows the player controls on touch and fades them out again.
class PlayStartedTouchListener(val fragment: ChannelFragment) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_DOWN) {
            fragment.fullscreenButton?.visibility = View.VISIBLE
            fragment.startStopButton?.visibility = View.VISIBLE
            // One animation object is started on both buttons, so they fade in step.
            val animation = AlphaAnimation(1f, 0f).apply {
                duration = 3000
                setAnimationListener(TouchAnimationListener(this@PlayStartedTouchListener))
            }
            fragment.fullscreenButton?.startAnimation(animation)
            fragment.startStopButton?.startAnimation(animation)
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false
    }
}
