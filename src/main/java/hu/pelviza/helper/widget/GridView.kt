/*
 * Exposes the platform GridView with overloaded constructors for code and layout use.
 */
package hu.pelviza.helper.widget

import android.content.Context
import android.util.AttributeSet

class GridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : android.widget.GridView(context, attrs, defStyleAttr)
