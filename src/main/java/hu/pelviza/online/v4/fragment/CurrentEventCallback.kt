/*
 * Runs after an events and categories load. It looks up the event currently on the given event's
 * channel and makes sure that event's ticket has a password. When there is no current event, the
 * fragment's toast is shown instead. A stored password goes straight to the password callback;
 * otherwise the activity asks the user for one, passing the same callback.
 */
package hu.pelviza.online.v4.fragment

import android.view.View
import hu.pelviza.online.v4.Categories
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.Events
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.tasks.DataLoaderError

class CurrentEventCallback(val event: Event, val context: MainActivity, val fragment: ChannelFragment, val askForChromeCast: Boolean) : Function3<Events?, Categories?, DataLoaderError?, Unit> {
    override fun invoke(events: Events?, categories: Categories?, error: DataLoaderError?) {
        // Nothing happens when events is null, including on an error, and the event progress bar
        // then stays visible.
        events?.let {
            fragment.eventProgressBar?.visibility = View.GONE
            it.getCurrentEvent(event.channel).also {
                if (it.isEmpty()) {
                    // Avoid stacking the toast while it is already on screen
                    if (fragment.toast?.view?.windowVisibility == View.VISIBLE) {
                        return
                    }
                    fragment.toast?.show()
                } else {
                    // The ticket is looked up by the current event's id, not by the event this
                    // callback was built with.
                    Database.getTicket(it.id).also { ticket ->
                        TicketLoaderListener().also { ticketLoaderListener ->
                            TicketPasswordCallback(ticket, ticketLoaderListener).also { callback ->
                                val password = ticket.password
                                if (password != null) {
                                    // A saved password skips the prompt: the callback saves the
                                    // ticket and hands it to the loader listener, which prepares
                                    // the player.
                                    callback.onSuccess(password)
                                } else {
                                    MainActivity.getTicketPassword(context, callback, it)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
