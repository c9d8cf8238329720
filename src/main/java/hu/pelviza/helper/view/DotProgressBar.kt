/*
 * Draws a row of dots that pulse one after another as a loading indicator. Both constructors call
 * setupDots, which adds dotCount dot views, each with its own grow-then-shrink animator. It also
 * builds an endlessly repeating loop animator whose integer value steps from 0 to dotCount and
 * starts the matching dot's animator. setVisibility, window detach and window attach start, cancel
 * or resume that loop.
 */
package hu.pelviza.helper.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.R

class DotProgressBar: FrameLayout {

    private lateinit var container: LinearLayout
    private var dotSize: Int = 0
    private var dotMargin: Int = 0
    private var cachedAnimator: ValueAnimator? = null
    private var loopAnimator: ValueAnimator? = null
    /**
     * -1 means no step has fired yet, so the loop's first value 0 counts as new.
     */
    private var lastLoopValue = -1
    /**
     * Set on detach when the loop was running, and consumed on the next attach.
     */
    private var resumeOnAttach = false
    private var dotCount = 3
    private val dotAnimators: MutableList<Animator> = mutableListOf()
    private var duration = 1000L

    private var minScale = 0.5f
    private var maxScale = 1f

    private var dotDrawable = R.drawable.dot

    constructor(ctx: Context) : super(ctx) {
        dotMargin = dpToPx(4f, context)

        dotSize = dpToPx(8f, context)
        setupDots()
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        dotMargin = dpToPx(4f, context)
        dotSize = dpToPx(8f, context)
        setupDots()
    }

    /**
     * Returns cachedAnimator when set. With 1000 ms and 3 dots, each direction lasts 333 ms by
     * integer division; repeatCount 1 with REVERSE grows then shrinks once, about 666 ms, so the
     * pulse overlaps the next dot's start.
     */
    private fun createDotAnimator(child: View): Animator = cachedAnimator
        ?: ValueAnimator.ofFloat(minScale, maxScale).apply {
            addUpdateListener {
                child.scaleX = it.animatedValue as Float
                child.scaleY = it.animatedValue as Float
            }
            this.duration = this@DotProgressBar.duration / dotCount.toLong()
            repeatCount = 1
            repeatMode = ValueAnimator.REVERSE
            interpolator = LinearInterpolator()
        }

    private fun setupDots() {
        clipChildren = false
        clipToPadding = false

        container = LinearLayout(context)

        val params = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }

        container.layoutParams = params
        container.clipChildren = false
        container.clipToPadding = false

        addView(container)

        dotAnimators.clear()

        // Each dot is dotSize * 2 square with dotMargin on every side: 16 dp plus 4 dp margins by
        // default. dotAnimators follows view order, so index i drives the i-th dot.
        repeat(dotCount) {
            val dotLayoutParams = FrameLayout.LayoutParams(
                dotSize * 2,
                dotSize * 2
            ).apply {
                setMargins(dotMargin, dotMargin, dotMargin, dotMargin)
            }

            container.addView(View(context).apply {
                layoutParams = dotLayoutParams
                scaleX = minScale
                scaleY = minScale
                setBackgroundResource(dotDrawable)
                // Tint the dot with the theme's dot color, when the theme defines one
                val typedValueF = TypedValue()
                // A non-zero resourceId means the attribute refers to a color resource; otherwise
                // data holds the color itself.
                if (context.theme.resolveAttribute(
                    R.attr.dotColor,
                    typedValueF, true)) {
                    val defaultColor =
                        ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled)),
                        intArrayOf(if(typedValueF.resourceId != 0)
                            ContextCompat.getColor(context, typedValueF.resourceId)
                        else
                            typedValueF.data))
                    ViewCompat.setBackgroundTintList(this, defaultColor)
                }
                dotAnimators.add(createDotAnimator(this))
            })
        }

        loopAnimator?.cancel()
        // Over 1000 ms the value reads 0, then 1 near 333 ms, then 2 near 667 ms, and 3 only at
        // the end. Value 3 equals dotCount and has no dot, so it only records the step; after the
        // restart, 0 differs from 3, so dot 0 fires again.
        loopAnimator = ValueAnimator.ofInt(0, dotCount).apply {
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                // Many frames share one value, so this guard starts each dot once per step.
                if (value != lastLoopValue) {
                    lastLoopValue = value
                    if (value != dotCount) {
                        dotAnimators[value].start()
                    }
                }
            }
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            this.duration = this@DotProgressBar.duration
            interpolator = LinearInterpolator()
        }
    }

    fun startAnimation() {
        // Reset so that the first value 0 counts as a change even if the loop last stopped at 0.
        lastLoopValue = -1
        loopAnimator?.start()
    }

    fun stopAnimation() {
        loopAnimator?.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeOnAttach) {
            resumeOnAttach = false
            if (visibility == VISIBLE) startAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        // Read before stopAnimation, since cancelling leaves the loop no longer started.
        resumeOnAttach = loopAnimator?.isStarted == true
        stopAnimation()
        super.onDetachedFromWindow()
    }

    /**
     * Creating or attaching the view does not start the loop by itself; it runs only after this is
     * called with a visible value or startAnimation is called.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == GONE || visibility == INVISIBLE) {
            stopAnimation()
        } else {
            startAnimation()
        }

        super.setVisibility(visibility)
    }

    companion object {
        fun dpToPx(dp: Float, context: Context): Int {
            // Scales by densityDpi / 160 and truncates, so 8 dp is 24 px at 480 dpi and 10 px at
            // 213 dpi.
            return (dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
        }
    }
}
