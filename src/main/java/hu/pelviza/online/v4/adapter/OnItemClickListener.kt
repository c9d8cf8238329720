/*
 * Receives row interactions from list adapters: taps and long taps on channels, taps on events and
 * their buy and play controls, and URL taps. Each call carries the adapter that raised it, so one
 * listener can serve several lists.
 */
package hu.pelviza.online.v4.adapter

import android.widget.BaseAdapter

import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.Event

interface OnItemClickListener {
    fun onChannelItemClicked(adapter: BaseAdapter, clickedChannel: Channel)
    fun onChannelItemLongClicked(adapter: BaseAdapter, clickedChannel: Channel)
    fun onEventItemClicked(adapter: BaseAdapter, event: Event)
    fun onEventBuyClicked(adapter: BaseAdapter, event: Event)
    fun onEventPlayClicked(adapter: BaseAdapter, event: Event)
    fun onUrlClicked(adapter: BaseAdapter, url: String)
}
