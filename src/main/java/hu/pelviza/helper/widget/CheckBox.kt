/*
 * Exposes AppCompatCheckBox under this package without adding behaviour.
 */
package hu.pelviza.helper.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

class CheckBox(context: Context, attrs: AttributeSet) : AppCompatCheckBox(context, attrs)
