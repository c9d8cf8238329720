/*
 * Follows the fade started by the touch listener. While the fade runs, touches on the video view
 * are switched off. When it ends, the fullscreen and start/stop buttons are hidden if the player
 * is playing and shown otherwise. The touch listener is put back only while playback continues, so
 * a stopped player leaves the controls visible.
 */
package hu.pelviza.online.v4.fragment

import android.annotation.SuppressLint
import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import hu.pelviza.online.v4.app.DigiOnline

class TouchAnimationListener(val touchListener: PlayStartedTouchListener) : AnimationListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onAnimationStart(animation: Animation) {
        // Removing the touch listener keeps new presses from restarting the fade while it runs.
        touchListener.fragment.videoView?.setOnTouchListener(null)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onAnimationEnd(animation: Animation) {
        // Controls stay hidden only while playback is running
        touchListener.fragment.fullscreenButton?.visibility = run err@{
            // A missing app instance or player counts as not playing, so the button stays visible.
            val digiOnline = DigiOnline.getInstance() ?: return@err View.VISIBLE
            val mediaPlayer = digiOnline.mediaPlayer ?: return@err View.VISIBLE
            if (mediaPlayer.isPlaying()) {
                return@err View.GONE
            }
            View.VISIBLE
        }
        touchListener.fragment.startStopButton?.visibility = run err@{
            val digiOnline = DigiOnline.getInstance() ?: return@err View.VISIBLE
            val mediaPlayer = digiOnline.mediaPlayer ?: return@err View.VISIBLE
            if (mediaPlayer.isPlaying()) {
                return@err View.GONE
            }
            View.VISIBLE
        }
        // When playback has stopped, the listener is not re-attached, and the video view ignores
        // touches until something else sets it again.
        DigiOnline.getInstance()?.mediaPlayer?.let {
            if (it.isPlaying()) {
                touchListener.fragment.videoView?.setOnTouchListener(touchListener)
            }
        }
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
