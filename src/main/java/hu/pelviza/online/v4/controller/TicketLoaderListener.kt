package hu.pelviza.online.v4.controller

import android.app.AlertDialog
import android.view.View
import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.Ticket
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener

internal class TicketLoaderListener(private val controller: FullScreenPlayController) : DataLoaderListener<Ticket>() {

	override fun onLoadStarted() {
		Logger.logMessage("onLoadStarted", 7)
		controller.progressBar?.visibility = View.VISIBLE
	}

	override fun onLoadFinished(data: Ticket) {
		if (data.hasError()) {
			// A ticket with an error has its stored password removed.
			Database.removeTicketPassword(data)

			// At most one error dialog is shown at a time. Its OK and cancel handlers clear the
			// field so a later error can show a new one.
			if (controller.alertDialog == null) {
				val b = AlertDialog.Builder(controller.mainActivity)
				b.setTitle(R.string.ss_error)
				b.setMessage(R.string.ss_ticket_error)
				b.setOnCancelListener { exitPlayer() }
				b.setPositiveButton(R.string.ss_ok) { _, _ -> exitPlayer() }
				controller.alertDialog = b.show()
			}

			Logger.logMessage("onLoadError", 7)
			controller.progressBar?.visibility = View.GONE
		} else {
			// The ticket is saved before playback starts.
			Database.saveTicket(data)

			// we got the new ticket, start the playback
			controller.startPlayback()

			Logger.logMessage("onLoadFinished", 7)
			controller.progressBar?.visibility = View.GONE
		}
	}

	override fun onLoadError(error: DataLoaderError) {
		// This is the same single-dialog guard as the error-ticket branch, so a load error and an
		// error ticket never stack two dialogs.
		if (controller.alertDialog == null) {
			val b = AlertDialog.Builder(controller.mainActivity)
			b.setTitle(R.string.ss_error)
			b.setMessage(R.string.ss_ticket_error)
			b.setOnCancelListener { exitPlayer() }
			b.setPositiveButton(R.string.ss_ok) { _, _ -> exitPlayer() }
			controller.alertDialog = b.show()
		}

		Logger.logMessage("onLoadError", 7)
		controller.progressBar?.visibility = View.GONE
	}

	// Closes the error dialog's guard and leaves the player, whether the dialog is confirmed or cancelled.
	private fun exitPlayer() {
		controller.alertDialog = null
		controller.isActive = false
		controller.fullScreenPlayControllerListener.playerExited(null)
	}
}
