/*
 * Keeps its own checked flag, which is read from the layout's checked attribute at inflation.
 * setChecked and toggle change that flag, refresh the drawable state and notify the listener. When
 * the flag is set, onCreateDrawableState adds the platform checked state, so selector drawables
 * can react to it.
 */
package hu.pelviza.helper.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import app.dialog.LogConfig as Logger
import app.R

/**
 * An [AppCompatImageView] that implements [Checkable].
 */
class CheckableImageView(context: Context, attrs: AttributeSet) :
	AppCompatImageView(context, attrs),
	Checkable {
	
	private var checked: Boolean = false
	var onCheckedChangeListener: OnCheckedChangeListener? = null
	
	init {
		applyAttributes(context, attrs)
	}
	
	private fun applyAttributes(context: Context, attrs: AttributeSet) {
		val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckableImageView)
		try {
			val checkedValue = R.styleable.CheckableImageView_checked
			// This runs from init, so no listener is attached yet and no callback fires. Because
			// the flag starts false, a missing or false attribute changes nothing.
			setChecked(typedArray.hasValue(checkedValue) && typedArray.getBoolean(checkedValue, false))
		} catch (e: Exception) {
			Logger.log(e, null)
		} finally {
			typedArray.recycle()
		}
	}
	
	override fun isChecked() = checked
	
	override fun onCreateDrawableState(extraSpace: Int): IntArray {
		val drawableState = if (checked) {
			// One extra slot is reserved so that the merged state_checked value fits in the
			// returned array.
			val state = super.onCreateDrawableState(extraSpace + 1)
			val CHECKED_STATE = intArrayOf(android.R.attr.state_checked)
			mergeDrawableStates(state, CHECKED_STATE)
			state
		} else {
			super.onCreateDrawableState(extraSpace)
		}
		return drawableState
	}
	
	override fun setChecked(checked: Boolean) {
		// Only a real change refreshes the state and notifies, so setting the same value twice
		// gives one callback.
		if (checked != this.checked) {
			this.checked = checked
			refreshDrawableState()
			if (null != onCheckedChangeListener) {
				onCheckedChangeListener?.onCheckedChanged(this, checked)
			}
		}
	}
	
	override fun toggle() {
		// Unlike setChecked, this always flips the flag and always notifies the listener.
		checked = !checked
		refreshDrawableState()
		if (null != onCheckedChangeListener) {
			onCheckedChangeListener?.onCheckedChanged(this, checked)
		}
	}
	
	interface OnCheckedChangeListener {
		fun onCheckedChanged(view: CheckableImageView, isChecked: Boolean)
	}
	
}
