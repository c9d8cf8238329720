/*
 * Extends the text input field with an optional listener that receives every text change after the
 * base handling, along with the view that changed.
 */
package hu.pelviza.helper.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.textfield.TextInputEditText

class EditText(context: Context, attrs: AttributeSet) : TextInputEditText(context, attrs) {
	
	var onTextChangedListener: OnTextChangedListener? = null
	
	override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter)
		// When no listener is set, only the base handling runs. The view is passed so that one
		// listener can serve several fields.
		onTextChangedListener?.onTextChanged(this, text, start, lengthBefore, lengthAfter)
	}
	
	interface OnTextChangedListener {
		
		fun onTextChanged(view: View, text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int)
		
	}
	
}
