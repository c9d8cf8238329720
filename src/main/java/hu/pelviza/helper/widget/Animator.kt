/*
 * Exposes the platform AdapterViewAnimator under this package without adding behaviour.
 */
package hu.pelviza.helper.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterViewAnimator

class Animator(context: Context?, attrs: AttributeSet?) : AdapterViewAnimator(context, attrs)
