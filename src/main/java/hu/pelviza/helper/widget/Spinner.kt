/*
 * Never lets the spinner hold a null adapter. A non-null adapter is passed through unchanged.
 */
package hu.pelviza.helper.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter
import androidx.appcompat.widget.AppCompatSpinner

@Suppress("unused")
class Spinner(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs) {
	
	override fun setAdapter(adapter: SpinnerAdapter?) {
		if (null != adapter) {
			super.setAdapter(adapter)
		}else {
			// A null adapter is replaced by one that reports zero items. The spinner then shows no
			// entries instead of running without an adapter.
			super.setAdapter(object : BaseAdapter() {
				
				
				override fun getCount(): Int = 0
				
				override fun getItemId(position: Int): Long = 0
				
				override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
					return View(context)
				}
				
				override fun getItem(position: Int): Any {
					return 0
				}
				
			})
		}
	}
	
}
