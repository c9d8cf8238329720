/*
 * Follows the authentication task started by the start/stop button. The fragment's video progress
 * indicator is shown while the task loads and hidden when it ends. A confirmed login starts
 * playback, and any other result falls back to user registration. The error and finished paths
 * both end by restoring the fragment's click listener, which the start/stop handler cleared before
 * starting the task.
 */
package hu.pelviza.online.v4.fragment

import android.view.View
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.tasks.AuthenticationTask
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener

class AuthenticationLoaderListener(val activity: MainActivity, val registrationListener: RegistrationCallback, val listener: StartStopClickListener) : DataLoaderListener<AuthenticationTask>() {
    override fun onLoadStarted() {
        listener.fragment.videoProgress?.visibility = View.VISIBLE
    }

    override fun onLoadError(error: DataLoaderError) {
        listener.fragment.videoProgress?.visibility = View.GONE
        // A load error is handled like a rejected login: registration is offered, and the
        // registration callback decides whether playback follows.
        MainActivity.registerUser(activity, registrationListener)
        listener.fragment.restoreOnClickListener()
    }

    override fun onLoadFinished(data: AuthenticationTask) {
        listener.fragment.videoProgress?.visibility = View.GONE
        if (data.isAuthenticated()) {
            listener.fragment.startVideoPlay(true)
            listener.fragment.restoreOnClickListener()
        } else {
            MainActivity.registerUser(activity, registrationListener)
            listener.fragment.restoreOnClickListener()
        }
    }
}
