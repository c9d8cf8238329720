/*
 * Receives the ticket password, either from the prompt or from the stored value. On success it
 * sets the password on the ticket, saves the ticket and hands it to the loader listener, which
 * prepares the player; on failure it stops the player.
 */
package hu.pelviza.online.v4.fragment

import hu.pelviza.online.v4.Ticket
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.utils.PasswordListener

class TicketPasswordCallback(val ticket: Ticket, val ticketLoaderListener: TicketLoaderListener) : PasswordListener {
    override fun onFailed() {
        DigiOnline.getInstance()?.mediaPlayer?.stopPlayer()
    }

    override fun onSuccess(password: String) {
        ticket.password = password
        Database.saveTicket(ticket)
        ticketLoaderListener.onLoadFinished(ticket)
    }
}
