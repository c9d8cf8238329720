/*
 * Turns a filtered list of channels into list rows that show the current event, its progress, its
 * age rating, the next event, a favorite toggle and a ticket button for paid channels.
 * setSelectedCategory builds the items list, and getView binds each row from it, reading the
 * current and next events from the shared event list on every bind. Row taps go to the
 * EventActionListener. Touches on the logo and on the current event name pass through a gesture
 * detector whose long press starts a drag, and a drop on another row reorders ranks in AppSettings
 * and reloads the list. Views carry their channel, event or ticket password in tags, which the
 * click, drag and favorite handlers read when the event happens rather than capturing them at bind
 * time.
 */
package app.channels

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Context
import android.graphics.Canvas
import android.util.TypedValue
import android.view.DragEvent
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.cast.session.Channel
import app.cast.session.CategoryMap
import app.cast.session.EpgEvent
import app.cast.session.EventList2
import app.database.AppSettings
import app.dialog.LogConfig
import app.dialog.createAlertDialog
import app.analytics.CrashReporter
import app.main2.TvApplication as DigiOnlineApp
import hu.pelviza.helper.utils.TimeUtils as Clock
import app.ui.binding.ChannelHolderBinding
import hu.pelviza.online.v4.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The selectedCategory parameter is only handed to setSelectedCategory in init. When listener is
 * null, row taps and long presses are not wired.
 */
class EventListAdapter3(
    private val context: Context,
    selectedCategory: Long,
    private val listener: EventActionListener?,
    private val categories: CategoryMap,
    private val events: EventList2
) : BaseAdapter() {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private var items: ArrayList<Channel> = ArrayList<Channel>()
    /**
     * Starts at Long.MIN_VALUE so the first setSelectedCategory call from init rebuilds items. A
     * caller passing Long.MIN_VALUE would leave the list empty, because that call returns early.
     */
    private var selectedCategory: Long = Long.MIN_VALUE
    /**
     * One detector serves all rows, and its listener remembers only the row touched last.
     */
    private val gestureDetector: TapGestureDetector

    init {
        gestureDetector = TapGestureDetector(context, GestureListener())
        setSelectedCategory(selectedCategory)
    }

    fun getSelectedCategory(): Long {
        return selectedCategory
    }

    /**
     * Rebuilds items for a category and refreshes the list, and does nothing when given the
     * current value. The value -2 reads categories.getAllStreams(), and any other value reads
     * getSortedStreams().
     */
    fun setSelectedCategory(selectedCategory: Long) {
        if (selectedCategory == this.selectedCategory) {
            return
        }
        this.selectedCategory = selectedCategory
        val filtered = ArrayList<Channel>()
        val sourceList = if (selectedCategory == -2L) {
            categories.getAllStreams()
        } else {
            categories.getSortedStreams()
        }
        // -1 skips the category filter; -2 also keeps channels outside the category
        for (channel in sourceList) {
            // Channels whose category position differs from the selection, or that have no
            // category, are dropped. Under -2 they are kept instead, even when paid. Example: with
            // selection 3, a channel at position 3 goes on to the paid check and one at position 5
            // is skipped.
            if (selectedCategory != -1L && channel.getCategory()?.getPosition()?.toLong() != selectedCategory) {
                // this.selectedCategory was already set to the parameter above, so this tests the
                // new selection.
                if (this.selectedCategory == -2L) {
                    filtered.add(channel)
                }
                continue
            }
            // Paid channels that reach this point never enter the list, so under -1 or a real
            // category only unpaid channels are shown.
            if (channel.isPaid()) {
                continue
            }
            channel.setPaid(false)
            filtered.add(channel)
        }
        // The list object is replaced rather than changed in place; handlers added in getView read
        // items when they run, so they see the new list.
        items = filtered
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // The channel id doubles as the stable row id.
        return items[position].getId().toLong()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled row's views when one is given; otherwise it inflates a new row
        // without attaching it to parent.
        val binding: ChannelHolderBinding = convertView?.let { ChannelHolderBinding.bind(it) }
            ?: ChannelHolderBinding.inflate(layoutInflater, parent, false)

        val channel: Channel = items[position]
        // The root tag holds whatever was last assigned to it further down: the channel, or the
        // current event for paid rows when a listener exists. The logo is reloaded only when that
        // tag differs from this channel, so a paid row reloads its logo on every bind.
        if (binding.root.tag != channel) {
            binding.root.tag = channel

            // channel logo
            binding.channelLogo.visibility = View.INVISIBLE
            // The logo is hidden first so the previous channel's image is not seen while this one
            // loads. The selected theme's isDark flag is passed along with the channel.
            DigiOnlineApp.loadChannelImage(channel, AppSettings.selectedTheme.isDark, binding.channelLogo)
        }

        // prepare current event data
        val currentEvent: EpgEvent = events.findCurrent(channel)
        binding.favoriteButton.visibility = View.VISIBLE
        binding.currentEventName.tag = channel
        binding.channelName.visibility = View.VISIBLE
        binding.channelName.text = channel.nameValue

        // prepare next event data
        val nextEvent: EpgEvent = events.findNext(channel)

        // event name
        var durationOfEvent = currentEvent.title
        // Stays empty unless the rating is Hungarian with a known value, and is appended to the
        // row's spoken description at the end.
        var ratingDescription = ""
        // Title and description appear only for complete events. Otherwise the text is cleared so
        // a recycled row does not keep old text.
        if (currentEvent.isComplete() && currentEvent.hasTitle()) {
            binding.currentEventName.text = currentEvent.title
        } else {
            binding.currentEventName.text = ""
        }
        if (currentEvent.isComplete() && currentEvent.hasDescription()) {
            binding.currentEventDescription.text = currentEvent.description
        } else {
            binding.currentEventDescription.text = ""
        }

        // event age rating
        if (currentEvent.ratingCountry.compareTo("hun", true) == 0) {
            binding.currentEventRating.visibility = View.VISIBLE
            when (currentEvent.ratingValue.lowercase()) {
                "6" -> ratingDescription = context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_6)
                "12" -> ratingDescription = context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_12)
                "15" -> ratingDescription = context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_15)
                "16" -> ratingDescription = context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_16)
                "18", "x" -> ratingDescription = context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_18)
                "" -> {}
            }
            binding.currentEventRating.setRating(currentEvent.ratingValue)
        } else {
            binding.currentEventRating.visibility = View.GONE
        }

        // next event
        if (nextEvent.isComplete() && nextEvent.hasTitle()) {
            binding.nextEventName.visibility = View.VISIBLE
            binding.nextEventLabel.visibility = View.VISIBLE
            binding.nextEventName.text = nextEvent.title
        } else {
            binding.nextEventName.visibility = View.GONE
            binding.nextEventLabel.visibility = View.GONE
        }

        // description
        val timePresentation = if (Clock.currentTimeMillis() > nextEvent.startSec * 1000L) {
            context.getString(R.string.dsc_next_event) + ": " + nextEvent.title + ". " + context.getString(
                R.string.dsc_starts
            ) + ": " + SimpleDateFormat("HH 'óra' mm 'perckor'", Locale.ENGLISH).format(
                Date(1000L * nextEvent.startSec)
            )
        } else {
            context.getString(R.string.dsc_next_event) + ": " + nextEvent.title + ". " + context.getString(
                R.string.dsc_starts
            ) + ": " + SimpleDateFormat(
                "MMMM d HH 'óra' mm 'perckor'", Locale.getDefault()
            ).format(Date(1000L * nextEvent.startSec))
        }

        // progress bar
        if (currentEvent.isComplete()) {
            // Max and progress are both in seconds. For example, a 3600 s event with 900 s elapsed
            // fills a quarter of the bar.
            binding.currentEventProgress.visibility = View.VISIBLE
            binding.currentEventProgress.max = currentEvent.getLengthSec()
            binding.currentEventProgress.progress = currentEvent.getElapsedSec()
        } else {
            binding.currentEventProgress.visibility = View.GONE
        }

        // time range of current event
        if (!currentEvent.getTimeRange().isBlank()) {
            binding.currentEventStartTime.visibility = View.VISIBLE
            binding.clockIcon.visibility = View.VISIBLE
            binding.currentEventStartTime.text = currentEvent.getTimeRange()
        } else {
            binding.currentEventStartTime.visibility = View.GONE
            binding.clockIcon.visibility = View.GONE
        }
        // Extends the spoken text from the title with the length and the elapsed minutes. Elapsed
        // minutes use integer division, so 1830 s reads as 30.
        durationOfEvent += ". " + (context.getString(R.string.dsc_length) + ": " + currentEvent.getDurationMinutes() + " " + context.getString(
            R.string.dsc_minute
        ) + ". " + context.getString(R.string.dsc_elapsed) + ": " + currentEvent.getElapsedSec() / 60 + " " + context.getString(
            R.string.dsc_minute
        ))

        // favorites
        binding.favoriteButton.setOnCheckedChangeListener(null)
        // The old checked listener was removed just above, so setting isChecked on a recycled row
        // cannot fire it and change another channel's favorite flag.
        if (channel.isFavorite()) {
            binding.favoriteButton.isChecked = true
            binding.favoriteButton.contentDescription =
                context.getString(R.string.dsc_favorite_remove, channel.nameValue)
        } else {
            binding.favoriteButton.isChecked = false
            binding.favoriteButton.contentDescription =
                context.getString(R.string.dsc_favorite_add, channel.nameValue)
        }
        // The listener reads the channel from this tag when toggled. For paid channels the tag is
        // replaced further down by the event or the ticket password, so the cast to Channel yields
        // null and toggling does nothing.
        binding.favoriteButton.tag = channel
        binding.favoriteButton.setOnCheckedChangeListener { buttonView, isChecked ->
            val channel = buttonView.tag as? Channel
            if (channel != null) {
                channel.setFavorite(isChecked)
                // Unchecking removes the row at once only in the -2 category. The listener is told
                // that categories changed before the list refreshes.
                if (getSelectedCategory() == -2L && !isChecked) {
                    // drop the unchecked channel from this list
                    items.remove(channel)
                    listener?.onCategoriesChanged(this)
                    notifyDataSetChanged()
                }
            }
        }

        // click handling depends on whether the channel is paid
        if (listener != null) {
            // Paid rows carry the current event in the root tag and report onTicketClick. Unpaid
            // rows carry the channel and report onEventSelected on a tap and onEventLongClick on a
            // long press.
            if (channel.isPaid()) {
                binding.root.setTag(currentEvent)
                binding.root.setOnClickListener({ view: View ->
                    val tag = view.tag
                    val event = tag as? EpgEvent
                    if (event != null) {
                        listener.onTicketClick(this, event)
                    }
                })
            } else {
                binding.root.setTag(channel)
                binding.root.setOnClickListener({ view: View ->
                    val tag = view.tag
                    val channel = tag as? Channel
                    if (channel != null) {
                        listener.onEventSelected(this, channel)
                    }
                })
                binding.root.setOnLongClickListener({ view: View ->
                    val tag = view.tag
                    val channel = tag as? Channel
                    if (channel != null) {
                        listener.onEventLongClick(this, channel)
                    }
                    // Returning true consumes the long press, so no click follows it.
                    true
                })
            }
        }
        // Touches on the logo go to the shared detector with the row root as anchor, so a long
        // press drags the whole row.
        binding.channelLogo.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            if (gestureDetector != null) {
                return@OnTouchListener gestureDetector.handleTouch(binding.root, motionEvent)
            }
            false
        })
        // Touches on the current event name are routed the same way, so a long press on it also
        // drags the row.
        binding.currentEventName.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            if (gestureDetector != null) {
                return@OnTouchListener gestureDetector.handleTouch(binding.root, motionEvent)
            }
            false
        })
        // Returning true for every drag action, including the start, keeps this row receiving
        // later drag events; only a drop does any work.
        binding.root.setOnDragListener(
            View.OnDragListener{ view: View?, dragEvent: DragEvent? ->
                if (view == null) return@OnDragListener false
                if (dragEvent == null) return@OnDragListener false
                if (dragEvent.action == DragEvent.ACTION_DROP) {
                    try {
                        // The clip text is the dragged channel id set in onLongPress. The id stays
                        // -1 if no item in the current list has that id, and the drop is then
                        // ignored. A null id arrives as the text null, whose toInt throws and is
                        // logged by the catch below.
                        var sourceChannelId = -1
                        for (channel in items) {
                            if (channel.getId() == dragEvent.clipData.getItemAt(0).text.toString()
                                    .toInt()
                            ) {
                                sourceChannelId = channel.getId()
                            }
                        }
                        if (sourceChannelId == -1) return@OnDragListener true
                        val destinationChannel = (view.tag as? Channel)
                        // Dropping a row onto itself changes nothing.
                        if (destinationChannel != null && sourceChannelId == destinationChannel.getId()) return@OnDragListener true
                        // measure(0, 0) passes unspecified specs, giving the row's natural height
                        // to split at.
                        view.measure(0, 0)
                        val height = view.measuredHeight

                        // user dropped it in the upper half of the list item
                        if (dragEvent.y < height / 2) {
                            val targetChannel =
                                (view.tag as? Channel)
                            if (targetChannel != null) {
                                // Upper half uses insertRankAt, lower half uses insertRankAfter.
                                AppSettings.insertRankAt(sourceChannelId, targetChannel.getId())
                            }
                        } else  // user dropped it in the lower half of the list item
                        {
                            val targetChannel =
                                (view.tag as? Channel)
                            if (targetChannel != null) {
                                AppSettings.insertRankAfter(sourceChannelId, targetChannel.getId())
                            }
                        }
                        // The list is refilled with all of categories.getAllStreams(), without the
                        // category and paid filtering of setSelectedCategory. The first refresh
                        // runs while the list is empty.
                        items.clear()
                        notifyDataSetChanged()
                        items.addAll(categories.getAllStreams())
                        notifyDataSetChanged()
                    } catch(t : Exception){
                        // Any failure while parsing or reordering is logged, and the drop still
                        // returns true.
                        LogConfig.logException(t, CrashReporter)
                    }
                }
                true
            })

        // The logo's tag is separate from the root tag. The logo tag and its spoken name are
        // updated only when the channel changes.
        val channelLogoTag = binding.channelLogo.tag
        if (channelLogoTag != channel) {
            binding.channelLogo.tag = channel
            binding.channelLogo.contentDescription = channel.nameValue
        }

        // ticket button of paid channels
        if (channel.isPaid()) {
            binding.favoriteButton.visibility = View.VISIBLE
            // The ticket is looked up by the current event's id on every bind.
            val ticket = AppSettings.getTicket(currentEvent.id)
            // no password for this ticket yet
            if (ticket.password == null) {
                binding.favoriteButton.isSelected = true
                binding.favoriteButton.tag = currentEvent
                binding.favoriteButton.setOnClickListener { view ->
                    val tag = view.tag
                    val event = tag as? EpgEvent
                    if (event != null) {
                        listener?.onTicketSelected(this@EventListAdapter3, event)
                    }
                }
            } else {
                binding.favoriteButton.isSelected = false
                binding.favoriteButton.tag = ticket.password
                binding.favoriteButton.setOnClickListener({ view ->
                    createAlertDialog(
                        context,
                        ticket.password,
                        positiveButtonRes = R.string.ss_close,
                        negativeButtonRes = R.string.ss_empty,
                        titleRes = R.string.ss_ticket_password
                    )
                })
            }
        } else {
            // Unpaid rows clear any selected state and click listener that a recycled paid row may
            // have left.
            binding.favoriteButton.isSelected = false
            binding.favoriteButton.setOnClickListener(null)
        }

        // accessibility description of the whole row
        binding.root.contentDescription = channel.nameValue + ". " + durationOfEvent + ". " + ratingDescription + ". " + timePresentation
        return binding.root
    }

    /**
     * Only the long press does work; onFling returns true and every other callback returns false.
     */
    inner class GestureListener : GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
        /**
         * Set by handleTouch before each event reaches the detector, so onLongPress drags
         * whichever row was touched last.
         */
        private var anchorView: View? = null
        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onShowPress(e: MotionEvent) {}
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return false
        }

        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {
            // Reordering by drag is offered only in the -2 category.
            if (getSelectedCategory() != -2L) {
                return
            }
            val shadow =
                DragShadow(this@EventListAdapter3, anchorView)
            val tag = anchorView?.tag
            val channel = tag as? Channel
            val channelId = channel?.getId()
            // The channel id travels as plain text, which the drop handler parses back to an Int.
            // With no channel in the tag, the text becomes null.
            val data = ClipData.newPlainText("label", channelId.toString())
            val view = anchorView
            if (view != null) {
                // No local state and no flags are passed, so the drop side has only the clip text
                // to work with.
                ViewCompat.startDragAndDrop(view, data, shadow, null, 0)
            }
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return false
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            return false
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            return false
        }

        fun setAnchorView(anchorView: View?) {
            this.anchorView = anchorView
        }

        private inner class DragShadow(private val adapter: EventListAdapter3, view: View?) :
            View.DragShadowBuilder(view) {
            /**
             * Fills the shadow with the theme's dragDropShadowColor before the view is drawn over
             * it. A resource reference is loaded through ContextCompat, an inline value is used as
             * it is, and an unresolved attribute gives 0, a transparent fill.
             */
            override fun onDrawShadow(canvas: Canvas) {
                val value = TypedValue()
                canvas.drawColor(
                    if (adapter.context.theme
                            .resolveAttribute(R.attr.dragDropShadowColor, value, true)
                    ) {
                        if (value.resourceId != 0) {
                            ContextCompat.getColor(
                                adapter.context,
                                value.resourceId
                            )
                        } else {
                            value.data
                        }
                    } else {
                        0
                    }
                )
                super.onDrawShadow(canvas)
            }

        }

    }

    private class TapGestureDetector(context: Context, private val gestureListener: GestureListener) :
        GestureDetector(context, gestureListener) {
        /**
         * The anchor must be set before forwarding, because callbacks raised by this event read
         * it.
         */
        fun handleTouch(anchorView: View, motionEvent: MotionEvent): Boolean {
            gestureListener.setAnchorView(anchorView)
            return super.onTouchEvent(motionEvent)
        }
    }

}
