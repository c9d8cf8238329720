/*
 * Shows a programme guide in a RecyclerView, with one row per channel. Each row has the channel
 * logo and a horizontal strip of that channel's programmes for the hour starting at startTime.
 * onBindViewHolder asks the EventList2 for the channel's events in that window and hands them to
 * bindPrograms, which sizes each programme by its visible duration using layout weights. Logo taps
 * go to onEventSelected with the channel, and programme taps go to onTicketClick with the event.
 */
package app.channels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import app.cast.session.Channel
import app.cast.session.EpgEvent
import app.cast.session.EventList2
import app.database.AppSettings
import app.main2.TvApplication as DigiOnlineApp
import app.ui.binding.ChannelRowBinding
import app.ui.binding.LogoListBinding
import hu.pelviza.online.v4.R
import java.util.Date
import kotlin.math.max
import kotlin.math.min

class EpgAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private val context: Context
    private val channels: List<Channel?>?
    private val events: EventList2?
    private val clickListener: EventActionListener?
    
    var startTime: Long = 0
    
    constructor(
        context: Context,
        channels: List<Channel?>?,
        events: EventList2?,
        clickListener: EventActionListener?
    ) {
        this.context = context
        this.channels = channels
        this.events = events
        this.clickListener = clickListener
    }

    private fun bindPrograms(
        binding: LinearLayoutCompat?,
        events: List<EpgEvent?>?,
        startSec: Long,
        endSec: Long
    ) {
        if (binding != null) {
            // Programme views left over from a recycled row are removed first, so a null or empty
            // event list leaves the strip blank.
            binding.removeAllViews()
            if (events == null || events.isEmpty()) {
                return
            }
            // The weight sum is the window length in seconds, and each child's weight is its
            // clipped duration in seconds, so widths are proportional to time. Example: for a
            // 10:00–11:00 window (3600), an event from 09:30 to 10:20 is clipped to 10:00–10:20,
            // giving weight 1200, one third of the strip.
            binding.setWeightSum((endSec - startSec).toFloat())
            for (event in events) {
                // The event!! assertion means a null entry in the list throws here.
                val start = max(event!!.startSec.toDouble(), startSec.toDouble()).toLong()
                val end = min(event.endSec.toDouble(), endSec.toDouble()).toLong()
                val row = ChannelRowBinding.inflate(LayoutInflater.from(context), binding, false)
                val params = LinearLayoutCompat.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, (end - start).toFloat())
                binding.addView(row.getRoot(), params)
                row.getRoot().setTag(event)
                // The event is read back from the view tag and passed to onTicketClick with a null
                // first argument.
                row.getRoot().setOnClickListener { v ->
                    val ev = v.getTag() as? EpgEvent
                    if (ev != null) clickListener?.onTicketClick(null, ev)
                }
                row.eventName.setText(event.title)
                row.eventDescription.setText(event.description)
                row.startTime.setText(event.formatStart("HH:mm"))
                // Name and description are marked selected only while the event is airing.
                if (event.isAiring()) {
                    row.eventName.setSelected(true)
                    row.eventDescription.setSelected(true)
                } else {
                    row.eventName.setSelected(false)
                    row.eventDescription.setSelected(false)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return if (channels != null) channels.size else 0
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0.
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The generated binding is created from itemView on every bind instead of being held in
        // the holder.
        val binding = LogoListBinding.bind(holder.itemView)
        if (channels != null) {
            val channel = channels[position]
            if (channel != null) {
                binding.logo.setTag(channel)
                binding.logo.setContentDescription(channel.nameValue)
                binding.logo.setOnClickListener { v ->
                    val ch = v.getTag() as? Channel
                    if (ch != null) clickListener?.onEventSelected(this, ch)
                }
                // startTime is in seconds, while Date takes milliseconds, hence the factor 1000.
                // The window is a fixed 3600 seconds, and startTime is only read here, so changing
                // it takes effect when rows are rebound.
                val currentEvents: List<EpgEvent?>? = events?.filterByChannel(
                    Date(startTime * 1000L),
                    Date((startTime + 3600) * 1000L),
                    channel
                )
                // The same one-hour bounds are passed in seconds, so clipping matches the filter
                // window.
                bindPrograms(binding.list, currentEvents, startTime, (startTime + 3600))
                binding.list.setOverScrollMode(View.OVER_SCROLL_NEVER)
                // The logo is hidden before loadChannelImage is called, and nothing in this
                // adapter makes it visible again.
                binding.logo.setVisibility(View.INVISIBLE)
                DigiOnlineApp.loadChannelImage(channel, AppSettings.selectedTheme.isDark, binding.logo)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_channel_row, parent, false)
        val viewHolder = ChannelRowHolder(view)
        return viewHolder
    }

    /**
     * The itemView!! assertion makes a null view fail here.
     */
    class ChannelRowHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
}
