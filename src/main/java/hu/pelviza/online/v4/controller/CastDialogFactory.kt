/*
 * Supplies the media route controller dialog as a fresh CastControllerDialogFragment for each
 * call.
 */
package hu.pelviza.online.v4.controller

import android.os.Bundle
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory
import hu.pelviza.online.v4.cast.CastControllerDialogFragment

internal class CastDialogFactory : MediaRouteDialogFactory() {

	override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment {
		val dialog = CastControllerDialogFragment()
		val args = Bundle()
		// Asks the fragment to show its play button.
		args.putBoolean("show_play_button", true)
		dialog.arguments = args
		return dialog
	}

}
