/*
 * Reads a font resource from the layout attributes once at construction. The three-argument addTab
 * then applies it to every TextView inside each newly added tab's view.
 */
package hu.pelviza.helper.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.R

/**
 * Applies the font given in the layout attributes to the text views of a tab.
 */
class TabLayout(context: Context, attrs: AttributeSet?) : com.google.android.material.tabs.TabLayout(context, attrs) {
	
	private var typeface: Typeface? = null
	
	init {
		applyTypeface(attrs)
	}
	
	private fun applyTypeface(attrs: AttributeSet?) {
		if (attrs != null) {
			val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.TabLayout, 0, 0)
			runCatching {
				// A missing fontFamily gives resource id 0. Any failure while loading the font is
				// swallowed, which leaves typeface null, and then tabs keep their default font.
				typeface = ResourcesCompat.getFont(context, typedArray.getResourceId(R.styleable.TabLayout_fontFamily, 0))
			}
			// Runs outside runCatching, so the typed array is recycled even when font loading
			// fails.
			typedArray.recycle()
		}
	}
	
	/**
	 * Only delegates. The font is applied in the three-argument overload.
	 */
	override fun addTab(tab: Tab) {
		super.addTab(tab)
	}
	
	override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
		super.addTab(tab, position, setSelected)
		typeface?.let { tf ->
			(getChildAt(0) as ViewGroup).apply {
				with(getChildAt(tab.position) as ViewGroup) {
					for (i in 0 until childCount) {
						(getChildAt(i) as? TextView)?.apply {
							// Inside this apply block, typeface refers to the TextView's current
							// typeface. The new font therefore keeps that view's existing style,
							// such as bold.
							setTypeface(tf, typeface.style)
						}
					}
				}
			}
		}
	}
	
}
