/*
 * Re-applies the hidden system UI flags each time the decor view is touched.
 */
package hu.pelviza.online.v4.controller

import android.os.Build
import android.view.View

import android.view.MotionEvent

internal class DecorViewTouchListener(

		// FullScreen Elements
		private val decorView: View) : View.OnTouchListener {

	override fun onTouch(v: View?, event: MotionEvent?): Boolean {
		try {
			if (Build.VERSION.SDK_INT < 19) {
				decorView.systemUiVisibility = 8
			} else {
				decorView.systemUiVisibility = FullScreenPlayController.hiddenUI
			}
		} catch (e: Exception) {

		}

		// Returning false leaves the touch unconsumed, so other handlers still receive it.
		return false
	}
}
