/*
 * Installs itself as the base class's only click listener and holds the caller's listener
 * separately. Each base click is checked against the time of the last accepted click, and only
 * accepted clicks reach the stored listener.
 */
package hu.pelviza.helper.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton

/**
 * A Button that ignores clicks arriving within 500 ms of the last accepted one.
 */
class Button(context: Context, attrs: AttributeSet) : AppCompatButton(context, attrs), View.OnClickListener {
	/**
	 * Starts at construction time, so clicks in the first 500 ms after creation are dropped as
	 * well.
	 */
	var lastClicked: Long = System.currentTimeMillis()
	private val clickIntervalMillis: Long = 500
	var onSingleClickListener: View.OnClickListener? = null
	
	init {
		super.setOnClickListener(this)
	}
	
	override fun onClick(view: View?) {
		val currentTime = System.currentTimeMillis()
		// The comparison is strict: a click exactly 500 ms after the last accepted one is ignored.
		if (currentTime - lastClicked > clickIntervalMillis) {
			lastClicked = System.currentTimeMillis()
			onSingleClickListener?.onClick(view)
		}
	}
	
	/**
	 * Any listener set from outside is stored rather than passed to the base class, so the
	 * debounce in onClick cannot be bypassed.
	 */
	override fun setOnClickListener(listener: View.OnClickListener?) {
		onSingleClickListener = listener
	}
}
