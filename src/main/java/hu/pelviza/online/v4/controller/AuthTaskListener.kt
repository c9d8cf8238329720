/*
 * Handles the authentication check that runs before playback: the progress bar is shown when
 * loading starts. On success the login menu and playback start at once. Otherwise MainActivity's
 * registration flow is opened: a login hides the progress bar and starts playback, and a failure
 * marks the controller inactive and reports the player exit with null.
 */
package hu.pelviza.online.v4.controller

import android.view.View
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.tasks.AuthenticationTask
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.utils.RegistrationListener

/**
 * Callback for the authentication task before playback
 */
internal class AuthTaskListener(private val controller: FullScreenPlayController) : DataLoaderListener<AuthenticationTask>() {

	override fun onLoadStarted() {
		controller.progressBar?.visibility = View.VISIBLE
	}

	override fun onLoadFinished(data: AuthenticationTask) {
		if (data.isAuthenticated()) {
			// ok, we have been logged in, handle the rest
			controller.mainActivity.setupLoginMenu(data.userName)
			controller.startPlayback()

		} else {
			// we have to aks for user credentials
			MainActivity.registerUser(controller.mainActivity, object : RegistrationListener {
				override fun onLoggedIn() {
					// The user name comes from the database here because the task reported no
					// authenticated user.
					controller.mainActivity.setupLoginMenu(Database.getActiveUser())
					controller.progressBar?.visibility = View.GONE
					controller.startPlayback()
				}

				override fun onLoggedOut() {
					// nothing
				}

				override fun onFailed() {
					controller.isActive = false
					controller.fullScreenPlayControllerListener.playerExited(null)
				}
			})
		}
	}

	override fun onLoadError(error: DataLoaderError) {
	}
}
