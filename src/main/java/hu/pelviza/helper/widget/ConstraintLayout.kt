package hu.pelviza.helper.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import app.dialog.LogConfig as Logger
import app.R

/**
 * Exposes header, even, odd, warning and highlighted as custom drawable states so selectors can
 * style the layout.
 */
class ConstraintLayout(context: Context, attrs: AttributeSet?) : androidx.constraintlayout.widget.ConstraintLayout(context, attrs) {
	
	/**
	 * Every flag setter refreshes the drawable state so selectors update at once. The flags are
	 * independent, so even and odd can both be true.
	 */
	var header: Boolean = false
		set(value) {
			field = value
			refreshDrawableState()
		}
		
	var even: Boolean = false
		set(value) {
			field = value
			refreshDrawableState()
		}
		
	var odd: Boolean = false
		set(value) {
			field = value
			refreshDrawableState()
		}
		
	var warning: Boolean = false
		set(value) {
			field = value
			refreshDrawableState()
		}
	
	var highlighted: Boolean = false
		set(value) {
			field = value
			refreshDrawableState()
		}
	
	init {
		readAttributes(context, attrs)
	}
	
	private fun readAttributes(context: Context?, attrs: AttributeSet?) {
		context?.apply {
			// Each assignment below goes through a setter and so refreshes the drawable state.
			val typedArray: TypedArray = obtainStyledAttributes(attrs, R.styleable.ConstraintLayout, 0, 0)
			try {
				header = typedArray.getBoolean(R.styleable.ConstraintLayout_header, false)
				even = typedArray.getBoolean(R.styleable.ConstraintLayout_even, false)
				odd = typedArray.getBoolean(R.styleable.ConstraintLayout_odd, false)
				warning = typedArray.getBoolean(R.styleable.ConstraintLayout_warning, false)
				highlighted = typedArray.getBoolean(R.styleable.ConstraintLayout_highlighted, false)
			} catch (exception: Exception) {
				// Flags read before the failure keep their values, and the rest stay false.
				Logger.log(exception, null)
			} finally {
				typedArray.recycle()
			}
		}
	}
	
	override fun onCreateDrawableState(extraSpace: Int): IntArray {
		//Create a list where we will add the enabled extraStates
		val extraStateArray = arrayListOf<Int>()
		
		//If header is true we add our custom state to the list
		if (header) {
			extraStateArray.add(R.attr.state_header)
		}
		
		//If even is true we add our custom state to the list
		if (even) {
			extraStateArray.add(R.attr.state_even)
		}
		
		//If odd is true we add our custom state to the list
		if (odd) {
			extraStateArray.add(R.attr.state_odd)
		}
		
		//If warning is true we add our custom state to the list
		if (warning) {
			extraStateArray.add(R.attr.state_warning)
		}
		
		//If highlighted is true we add our custom state to the list
		if (highlighted) {
			extraStateArray.add(R.attr.state_highlighted)
		}
		
		//Create a new array that is as big as the previous one plus the state array we want to add
		val drawableState: IntArray = super.onCreateDrawableState(extraSpace + extraStateArray.size)
		
		//If any extra state is set,
		if (extraStateArray.isNotEmpty()) {
			//merge our state in the previously created array
			mergeDrawableStates(drawableState, extraStateArray.toIntArray())
		}
		
		return drawableState
		
	}
	
}
