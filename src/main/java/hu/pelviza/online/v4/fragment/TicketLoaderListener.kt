/*
 * Finishes the ticket step before playback. A loaded ticket is saved and the player is prepared,
 * while a load error is logged through the report sender and the player is stopped.
 */
package hu.pelviza.online.v4.fragment

import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.Ticket
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.utils.ReportSender

class TicketLoaderListener : DataLoaderListener<Ticket>() {
    /**
     * Nothing is shown while the ticket loads.
     */
    override fun onLoadStarted() {}

    override fun onLoadError(error: DataLoaderError) {
        Logger.logError(error.exception, ReportSender)
        DigiOnline.getInstance()?.mediaPlayer?.stopPlayer()
    }

    override fun onLoadFinished(data: Ticket) {
        // TicketPasswordCallback saves the ticket before calling this directly, so on that path
        // the ticket is saved twice.
        Database.saveTicket(data)
        DigiOnline.getInstance()?.mediaPlayer?.prepare()
    }
}
