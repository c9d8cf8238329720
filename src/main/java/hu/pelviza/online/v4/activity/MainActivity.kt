/*
 * Creates a Cast session controller, puts its media route button in the app bar, and ties the
 * controller to the lifecycle by detaching on pause and attaching on resume. Exceptions from
 * either call are ignored so lifecycle changes still finish.
 */
package hu.pelviza.online.v4.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ContextThemeWrapper
import androidx.mediarouter.app.MediaRouteButton
import hu.pelviza.online.v4.R
import app.main.BaseActivity
import app.cast.session.CastSessionController

class MainActivity : BaseActivity() {

    /**
     * Other code can read this controller, but only this activity sets it, in onCreate.
     */
    var castController: CastSessionController? = null
        private set

    @SuppressLint("ShowToast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        castController = CastSessionController(this, false)
        // MediaRouteButton needs an AppCompat-themed context, so it gets a wrapper context.
        val mediaRouteButton =
            MediaRouteButton(ContextThemeWrapper(this, R.style.Theme_AppCompat))

        castController?.setupMediaRouteButton(mediaRouteButton)

        binding.appBar.mediaRouteButtonLayout.addView(mediaRouteButton)
    }

    override fun onPause() {
        super.onPause()
        try {
            castController?.detach()
        } catch (e: Exception) {
            /*empty*/
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            castController?.attach()
        } catch (e: Exception) {
            /*empty*/
        }
    }
}
