/*
 * Binds a fixed list of EpgEvent into RecyclerView rows built from channel_holder. Each row shows
 * the channel name, title, description, a Hungarian age rating, the time range and, for events
 * that are airing, a progress bar. Click handlers are attached as lambdas. Each handler reads an
 * EpgEvent or a Channel back from the clicked view's tag and forwards it to the optional
 * EventActionListener. For paid channels a button either opens a ticket action or shows the stored
 * ticket password. The row's content description is assembled from the channel name, title, rating
 * text and length text.
 */
package app.channels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cast.session.Channel
import app.cast.session.EpgEvent
import app.cast.session.LoginCredentials
import app.database.AppSettings
import app.dialog.createAlertDialog
import app.main2.TvApplication as ImageLoader
import app.ui.binding.ChannelHolderBinding
import hu.pelviza.online.v4.R
import java.util.Locale

class RecommendedEventAdapter(private val context: Context, private val recommendedEvents: List<EpgEvent>, private val onItemClickListener: EventActionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val layoutInflater = LayoutInflater.from(context)

    private fun onChannelClick(adapter: RecommendedEventAdapter, v: View) {
        // A safe cast: a tag of any other type, or a missing listener, makes the click do nothing.
        val channel = v.tag as? Channel
        val onItemClickListener = adapter.onItemClickListener
        if (channel != null && onItemClickListener != null) {
            onItemClickListener.onEventSelected(adapter, channel)
        }
    }

    private fun onRecommendedClick(adapter: RecommendedEventAdapter, v: View) {
        val event = v.tag as? EpgEvent
        val onItemClickListener = adapter.onItemClickListener
        if (event != null && onItemClickListener != null) {
            onItemClickListener.onTicketSelected(null, event)
        }
    }

    /**
     * Shows the ticket password as the dialog message, with a close button and a second button
     * whose label comes from ss_empty.
     */
    private fun showTicketPassword(adapter: RecommendedEventAdapter, ticket: LoginCredentials, v: View) {
        createAlertDialog(adapter.context, ticket.password, positiveButtonRes = R.string.ss_close,
                negativeButtonRes = R.string.ss_empty, titleRes = R.string.ss_ticket_password)
    }

    private fun onEventItemClick(onItemClickListener: EventActionListener, v: View) {
        // This returns silently when the tag is not an EpgEvent.
        val event = v.tag as? EpgEvent ?: return
        onItemClickListener.onTicketClick(null, event)
    }

    private fun onChannelItemClick(onItemClickListener: EventActionListener, v: View) {
        val channel = v.tag as? Channel ?: return
        onItemClickListener.onEventSelected(null, channel)
    }

    private fun onChannelLongClick(onItemClickListener: EventActionListener, v: View): Boolean {
        // The tag is first read as a Channel and otherwise as an EpgEvent's channel. The method
        // returns true, marking the long click consumed, even when neither is found.
        val channel = v.tag as? Channel ?: (v.tag as? EpgEvent)?.channel ?: return true
        onItemClickListener.onEventLongClick(null, channel)
        return true
    }

    private fun onEventClick(adapter: RecommendedEventAdapter, v: View) {
        val event = v.tag as? EpgEvent
        val onItemClickListener = adapter.onItemClickListener
        if (event != null && onItemClickListener != null) {
            onItemClickListener.onTicketClick(adapter, event)
        }
    }

    override fun getItemCount(): Int {
        return recommendedEvents.size
    }

    override fun getItemId(position: Int): Long {
        return recommendedEvents[position].id
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // bind wraps the existing item view, so binding.root is holder.itemView and the tag set on
        // it is replaced later by the event.
        val binding = ChannelHolderBinding.bind(holder.itemView)
        val event = recommendedEvents[position]
        binding.root.tag = event.channel

        binding.nextEventLabel.visibility = View.GONE
        binding.nextEventName.visibility = View.GONE
        binding.currentEventName.tag = event.channel
        binding.channelName.text = event.channel.nameValue
        binding.channelLogo.visibility = View.GONE
        binding.currentEventName.text = event.title
        binding.currentEventDescription.text = event.description
        var ratingDesc = ""
        var lengthDesc = ""
        // This is a case-insensitive compare, so "HUN" and "hun" both show the rating.
        if (event.ratingCountry.compareTo("hun", true) == 0) {
            binding.currentEventRating.visibility = View.VISIBLE
            // Lowercasing lets "X" match "x". Any value not listed leaves ratingDesc empty, yet
            // setRating still receives the raw value.
            when (event.ratingValue.lowercase(Locale.ROOT)) {
                "6" -> ratingDesc = context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_6)
                "12" -> ratingDesc = context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_12)
                "15" -> ratingDesc = context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_15)
                "16" -> ratingDesc = context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_16)
                "18", "x" -> ratingDesc = context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_18)
            }
            binding.currentEventRating.setRating(event.ratingValue)
        } else
            binding.currentEventRating.visibility = View.GONE
        binding.currentEventName.visibility = View.VISIBLE
        binding.currentEventStartTime.text = event.getTimeRange()
        if (event.isAiring()) {
            // Elapsed minutes use integer division; for example, 1830 elapsed seconds gives 30.
            lengthDesc = context.getString(R.string.dsc_length) + ": " + event.getDurationMinutes() + " " + context.getString(R.string.dsc_minute) + ". " + context.getString(R.string.dsc_elapsed) + ": " + (event.getElapsedSec() / 60) + " " + context.getString(R.string.dsc_minute)
            binding.currentEventProgress.visibility = View.VISIBLE
            // The bar works in seconds. For example, 1800 elapsed of 5400 fills one third.
            binding.currentEventProgress.max = event.getLengthSec()
            binding.currentEventProgress.progress = event.getElapsedSec()
        } else
            binding.currentEventProgress.visibility = View.GONE

        // This runs only when a listener was given. For non-paid channels it also adds a
        // long-click handler that reaches onChannelLongClick.
        onItemClickListener?.also { onItemClickListener ->
            if (event.channel.isPaid()) {
                holder.itemView.tag = event
                holder.itemView.setOnClickListener { v -> onEventItemClick(onItemClickListener, v) }
            } else {
                holder.itemView.tag = event
                holder.itemView.setOnClickListener { v -> onChannelItemClick(onItemClickListener, v) }
                holder.itemView.setOnLongClickListener { v -> onChannelLongClick(onItemClickListener, v) }
            }
        }

        // The logo is reloaded only when its tag holds a different channel. This skips a repeat
        // load when a recycled row is bound to the same channel.
        if (binding.channelLogo.tag != event.channel) {
            binding.channelLogo.tag = event.channel
            binding.channelLogo.contentDescription = event.channel.nameValue
            ImageLoader.loadChannelImage(event.channel, AppSettings.selectedTheme.isDark, binding.channelLogo)
        }
        holder.itemView.tag = event
        // This listener is set after the ones above, so a row click ends up in onEventClick.
        holder.itemView.setOnClickListener { v -> onEventClick(this, v) }
        binding.channelLogo.tag = event.channel
        binding.channelLogo.setOnClickListener { v -> onChannelClick(this, v) }

        if (event.channel.isPaid()) {
            binding.favoriteButton.visibility = View.VISIBLE
            // A null password selects the button and routes its click to onTicketSelected. A
            // stored password makes the click show that password instead.
            val ticket = AppSettings.getTicket(event.id)
            if (ticket.password == null) {
                binding.favoriteButton.isSelected = true
                binding.favoriteButton.tag = event
                binding.favoriteButton.setOnClickListener { v -> onRecommendedClick(this, v) }
            } else {
                binding.favoriteButton.isSelected = false
                binding.favoriteButton.tag = ticket.password
                binding.favoriteButton.setOnClickListener { v -> showTicketPassword(this, ticket, v) }
            }
        } else
            binding.favoriteButton.visibility = View.GONE
        // The parts are always joined with ". ", so empty rating or length text still leaves
        // separators, for example "Name. Title. . ".
        holder.itemView.contentDescription = event.channel.nameValue + ". " + event.title + ". " + ratingDesc + ". " + lengthDesc
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view is inflated with the parent for layout params but not attached, because
        // RecyclerView adds it itself.
        return ItemHolder((layoutInflater?.inflate(R.layout.channel_holder, parent, false)) ?: View(context))
    }

    /**
     * A plain holder, because each bind creates a fresh binding from itemView.
     */
    class ItemHolder(view: View) : RecyclerView.ViewHolder(view)
}
