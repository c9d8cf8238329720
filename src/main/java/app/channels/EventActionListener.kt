/*
 * Callback contract the channel list adapter uses to report ticket and channel taps, long presses
 * and category changes, passing itself as the first argument.
 */
package app.channels

import app.cast.session.Channel
import app.cast.session.EpgEvent

interface EventActionListener {
    fun onTicketSelected(eventListAdapter: Any?, epgEvent: EpgEvent)
    fun onTicketLongClick(eventListAdapter: Any?, epgEvent: EpgEvent)
    fun onTicketClick(eventListAdapter: Any?, epgEvent: EpgEvent)
    fun onEventSelected(eventListAdapter: Any?, channel: Channel?)
    fun onEventLongClick(eventListAdapter: Any?, channel: Channel?)
    fun onCategoriesChanged(eventListAdapter: Any?)
}
