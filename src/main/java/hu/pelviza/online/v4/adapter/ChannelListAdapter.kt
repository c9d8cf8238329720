/*
 * Backs a channel list: each row shows a channel's logo, its current and next programme, a
 * favorite or ticket button and a spoken summary for accessibility. setSelectedCategory filters
 * the channels delivered by DigiOnline.loadEvents into the shared channels list, and getView binds
 * each row inside a second loadEvents callback. Rows carry their Channel in the view tag, which
 * the click handlers, the logo callbacks and the drag-and-drop code all read back. A long press on
 * a row's logo or event name in the favorites list starts a drag carrying the channel's streamId.
 * Dropping it on another row reorders favorites through Database and rebuilds the list.
 */
package hu.pelviza.online.v4.adapter

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.DragEvent
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import hu.pelviza.helper.Logger
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.dialog.DialogBuilder
import hu.pelviza.online.v4.tasks.BitmapLoader
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.utils.ReportSender
import hu.pelviza.online.v4.view.RatingView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("DEPRECATION")
class ChannelListAdapter(val context: Context, selectedCategory: Long, progressBar: ProgressBar?, val onItemClickListener: OnItemClickListener?, private val onCompletionListener: OnCompletionListener?) : BaseAdapter() {

    /**
     * Replaced wholesale when a category load completes, but also changed in place when a favorite
     * is removed or a drop reorders the list; each change is followed by notifyDataSetChanged.
     */
    var channels: MutableList<Channel> = mutableListOf()
        private set
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
    /**
     * Starts at Long.MIN_VALUE so that the call in init gets past the equality check and loads,
     * unless the caller passes that same value; -1 and -2 are the special categories handled in
     * setSelectedCategory.
     */
    var selectedCategory: Long = Long.MIN_VALUE
    /**
     * One detector serves every row; its GestureListener remembers whichever row was touched last,
     * which becomes the drag source.
     */
    private val gestureDetector = ChannelListGestureDetector(context, GestureListener())


    init {
        setSelectedCategory(selectedCategory, progressBar)
    }


    /**
     * Selecting the current category again returns at once: no reload, no progress bar and no
     * onComplete call.
     */
    fun setSelectedCategory(category: Long, progressBar: ProgressBar?) {
        if(category == selectedCategory)
            return
        selectedCategory = category
        progressBar?.visibility = View.VISIBLE
        // Only categories is used here; if it is null the old channels stay, yet the progress bar
        // is still hidden and both the list and onCompletionListener are notified.
        DigiOnline.loadEvents(null) { events, categories, e ->
            categories?.let {
                val list = mutableListOf<Channel>()
                // -1: all categories, -2: favorites
                for(channel in if(selectedCategory == -2L) it.favoriteChannels else it.channels) {
                    // For a regular category, channels of other categories are skipped and paid
                    // channels are dropped. For -2 every favorite whose category position differs
                    // from -2 is kept, paid ones included. For -1 only the paid check applies.
                    // Example: category 3, a free channel in category 3 is added, one in category
                    // 5 is skipped.
                    if(selectedCategory != -1L && channel.category.position != selectedCategory) {
                        if(selectedCategory == -2L)
                            list.add(channel)
                        continue
                    }
                    if(!channel.isPaid)
                        list.add(channel)
                }
                channels = list
            }
            progressBar?.visibility = View.GONE
            notifyDataSetChanged()
            onCompletionListener?.onComplete(this@ChannelListAdapter)
        }
    }


    override fun getCount(): Int {
        return channels.size
    }


    override fun getItem(position: Int): Any {
        return channels[position]
    }


    /**
     * Row ids are stream ids, so they stay stable when the list is rebuilt or reordered.
     */
    override fun getItemId(position: Int): Long {
        return channels[position].streamId.toLong()
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as is. If the inflater is missing, channelHolder stays null,
        // every binding below is skipped and a blank View is returned.
        val channelHolder = convertView ?: inflater?.inflate(R.layout.channel_holder, parent, false)
        val channel = channels[position]
        // Setting the tag before any asynchronous work lets later callbacks check whether this row
        // still shows the same channel.
        channelHolder?.tag = channel
        val channelLogo = channelHolder?.findViewById<ImageView>(R.id.channel_logo)
        val channelName = channelHolder?.findViewById<TextView>(R.id.channel_name)
        val currentEventName = channelHolder?.findViewById<TextView>(R.id.event_name)
        val currentEventDescription = channelHolder?.findViewById<TextView>(R.id.event_description)
        val currentEventStartTime = channelHolder?.findViewById<TextView>(R.id.current_event_start)
        val currentEventProgress = channelHolder?.findViewById<hu.pelviza.online.v4.view.ProgressBar>(R.id.event_progress)
        val nextEventName = channelHolder?.findViewById<TextView>(R.id.next_event_name)
        val currentEventRating = channelHolder?.findViewById<RatingView>(R.id.rating)
        val favoriteButton = channelHolder?.findViewById<TextView>(R.id.favorite)
        // These pieces build the row's contentDescription at the end of binding; the rating stays
        // empty unless a known rating is found.
        var txCurrentEventName: String? = null
        var txCurrentEventRating: String? = ""
        var txNextEventName: String? = null
        var txCurrentEventProgress: String? = null


        // All binding happens inside this callback, so when the row gets its data depends on when
        // loadEvents delivers.
        DigiOnline.loadEvents(null) { events, categories, e ->
            val currentEvent = events?.getCurrentEvent(channel)
            channelName?.text = channel.streamName
            // Without a current event only the channel name and the EPG placeholders are filled,
            // and the remaining bindings are skipped.
            if(events == null || currentEvent == null) {
                // The early return also skips the logo load, the listeners, the paid-ticket button
                // and the contentDescription update.
                txCurrentEventProgress = ""

                currentEventName?.text = context.getString(R.string.ss_no_epg)
                currentEventDescription?.text = context.getString(R.string.ss_no_epg)
                nextEventName?.text = context.getString(R.string.ss_no_epg)
                currentEventStartTime?.text = " -- "
                currentEventProgress?.visibility = View.GONE
                return@loadEvents
            }

            favoriteButton?.visibility = View.VISIBLE

            currentEventName?.tag = channel

            channelName?.text = channel.streamName

            // Each load callback checks that the row's tag is still this channel, so a row
            // recycled for another channel is not overwritten by a late bitmap. Load errors are
            // only logged.
            val logoLoader = BitmapLoader(channel.logoKey, channel.logoUrl, object  : DataLoaderListener<Bitmap>() {
                override fun onLoadStarted() {
                    channelLogo?.setImageBitmap(MainActivity.DEFAULT_BITMAP)
                }

                override fun onLoadFinished(bitmap: Bitmap) {
                    super.onLoadedFromServer(bitmap)
                    if(channel == channelHolder?.tag) {
                        channelLogo?.setImageBitmap(bitmap)
                    }
                }

                override fun onLoadedFromCache(bitmap: Bitmap) {
                    super.onLoadedFromCache(bitmap)
                    if(channel == channelHolder?.tag) {
                        channelLogo?.setImageBitmap(bitmap)
                    }
                }

                override fun onLoadedFromMemoryCache(bitmap: Bitmap) {
                    super.onLoadedFromMemoryCache(bitmap)
                    if(channel == channelHolder?.tag) {
                        channelLogo?.setImageBitmap(bitmap)
                    }
                }

                override fun onLoadError(error: DataLoaderError) {
                    Logger.logError(error.exception, ReportSender)
                }
            })
            logoLoader.setSquareSize(200)

            val nextEvent = events.getNextEvent(channel)

            txCurrentEventName = currentEvent.name
            currentEventName?.text = currentEvent.name
            currentEventDescription?.text = currentEvent.description
            // The rating badge and spoken rating are used only when the rating country is "hun",
            // compared case-insensitively. Any other country hides the badge.
            if(currentEvent.ratingCountry.compareTo("hun", true) == 0) {
                currentEventRating?.visibility = View.VISIBLE

                // "x" and "18" give the same spoken text. An empty or unknown value gives an empty
                // string, but the badge stays visible and setRating still receives the raw value.
                txCurrentEventRating = when(currentEvent.ratingValue?.toLowerCase()) {
                    "x", "18" -> {
                        "${context.getString(R.string.dsc_rating)}: ${context.getString(R.string.dsc_rating_18)}"
                    }
                    "16" -> {
                        "${context.getString(R.string.dsc_rating)}: ${context.getString(R.string.dsc_rating_16)}"
                    }
                    "15" -> {
                        "${context.getString(R.string.dsc_rating)}: ${context.getString(R.string.dsc_rating_15)}"
                    }
                    "12" -> {
                        "${context.getString(R.string.dsc_rating)}: ${context.getString(R.string.dsc_rating_12)}"
                    }
                    "6" -> {
                        "${context.getString(R.string.dsc_rating)} ${context.getString(R.string.dsc_rating_6)}"
                    }
                    "" -> {
                        ""
                    }
                    else -> {
                        ""
                    }
                }
                currentEventRating?.setRating(currentEvent.ratingValue)
            } else {
                currentEventRating?.visibility = View.GONE
            }
            nextEventName?.text = nextEvent.name
            // startSec is in seconds and is turned into milliseconds before comparing. A start
            // before the end of today is spoken as time only; a later one also gets month and day
            // in the default locale. Example: startSec 1_700_000_000 becomes 1_700_000_000_000 ms.
            txNextEventName = if(TimeUtils.getEndOfCurrentDay() > nextEvent.startSec * 1000L)
                "${context.getString(R.string.dsc_next_event)}: ${nextEvent.name}. ${context.getString(R.string.dsc_starts)}: ${SimpleDateFormat("HH 'óra' mm 'perckor'", Locale.ENGLISH).format(Date(nextEvent.startSec * 1000L))}"
                else
                "${context.getString(R.string.dsc_next_event)}: ${nextEvent.name}. ${context.getString(R.string.dsc_starts)}: ${SimpleDateFormat("MMMM d HH 'óra' mm 'perckor'", Locale.getDefault()).format(Date(nextEvent.startSec * 1000L))}"
            currentEventProgress?.visibility = View.VISIBLE
            // elapsedTime is in seconds, as the division by 60 below shows. Integer division
            // truncates, so 150 seconds is read out as 2 minutes.
            currentEventProgress?.setMaximum(currentEvent.length)
            currentEventProgress?.setProgress(currentEvent.elapsedTime)
            currentEventStartTime?.text = currentEvent.interval
            txCurrentEventProgress = "${context.getString(R.string.dsc_length)}: ${currentEvent.lengthMinutes} ${context.getString(R.string.dsc_minute)}. ${context.getString(R.string.dsc_elapsed)}: ${currentEvent.elapsedTime / 60} ${context.getString(R.string.dsc_minute)}"

            if(channel.isFavorite) {
                favoriteButton?.text = context.getString(R.string.ic_heart)
                favoriteButton?.contentDescription = "${channel.streamName}. ${context.getString(R.string.dsc_favorite_remove)}"
            } else {
                favoriteButton?.text = context.getString(R.string.ic_heart_empty)
                favoriteButton?.contentDescription = "${channel.streamName}. ${context.getString(R.string.dsc_favorite_add)}"
            }

            // The click handler reads the channel from the button's own tag rather than from the
            // captured variable. findViewById on the clicked view returns the view itself when its
            // id matches.
            favoriteButton?.tag = channel
            favoriteButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    (v.getTag() as? Channel)?.let {channel ->
                        v.findViewById<TextView>(R.id.favorite)?.let {favBtn ->
                            if(channel.isFavorite) {
                                channel.isFavorite = false
                                favBtn.text = context.getString(R.string.ic_heart_empty)
                                // In the favorites list, unfavoriting removes the row at once. In
                                // other lists only the heart icon changes.
                                if(selectedCategory == -2L) {
                                    channels.remove(channel)
                                    notifyDataSetChanged()
                                }
                            } else {
                                channel.isFavorite = true
                                favBtn.text = context.getString(R.string.ic_heart)
                            }
                        }
                    }
                }
            } )

            // Row click and long-click handlers are set only when a listener was supplied.
            // Otherwise a recycled row keeps whatever handlers it had before.
            onItemClickListener?.let {listener ->
                if(channel.isPaid) {
                    // For paid channels clicks report the current event and no long-click
                    // handler is set.
                    channelHolder?.tag = channel
                    channelHolder?.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View) {
                            (v.tag as? Channel)?.takeIf { it == channel }?.let {
                                listener.onEventItemClicked(this@ChannelListAdapter, currentEvent)
                            }
                        }
                    })
                } else {
                    channelHolder?.tag = channel
                    channelHolder?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            (v.tag as? Channel)?.let {
                                listener.onChannelItemClicked(this@ChannelListAdapter, it)
                            }
                        }
                    })

                    channelHolder?.setOnLongClickListener(object : View.OnLongClickListener {
                        override fun onLongClick(v: View): Boolean {
                            (v.tag as? Channel)?.let {
                                listener.onChannelItemLongClicked(this@ChannelListAdapter, it)
                            }
                            // Returning true consumes the long click, so a normal click does not
                            // follow it.
                            return true
                        }
                    })
                }
            }

            // Touches on the logo and the event name go to the shared detector with the whole row,
            // so a long press there drags the row. The !! cannot fail here, because these child
            // views exist only when channelHolder does.
            channelLogo?.setOnTouchListener(object: View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    return gestureDetector?.onTouch(channelHolder!!, event) ?: false
                }
            })

            currentEventName?.setOnTouchListener(object: View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    return gestureDetector?.onTouch(channelHolder!!, event) ?: false
                }
            })

            // This returns true for every drag action, including ACTION_DRAG_STARTED, which
            // Android requires for a view to receive the later ACTION_DROP.
            channelHolder?.setOnDragListener(object: View.OnDragListener {
                override fun onDrag(v: View?, event: DragEvent?): Boolean {
                    if(v == null || event == null)
                        return false
                    when(event.action) {
                        DragEvent.ACTION_DROP -> {
                            try {
                                var id = -1
                                for (channel in channels) {
                                    // The drop text must parse as an integer; text such as "null"
                                    // throws, and the exception is caught and logged below. id
                                    // stays -1 when no listed channel has that streamId.
                                    if (channel.streamId == event.clipData.getItemAt(0).text.toString().toInt()) {
                                        id = channel.streamId
                                    }
                                }
                                // Dropping a channel onto its own row does nothing. When the
                                // target row has no Channel tag, no database call is made, but the
                                // list below is still rebuilt.
                                if (id != -1 && (v.tag as? Channel == null || id != (v.tag as? Channel)?.streamId)) {
                                    // The row is measured unconstrained to get a height for the
                                    // half split. Example: height 120 and drop y 40 place the
                                    // dragged favorite before the target; y 80 places it after.
                                    v.measure(0, 0)
                                    if (event.y < v.measuredHeight / 2) {
                                        (v.tag as? Channel)?.let {
                                            Database.setFavoriteBefore(
                                                id,
                                                it.streamId
                                            )
                                        }
                                    } else {
                                        (v.tag as? Channel)?.let {
                                            Database.setFavoriteAfter(
                                                id,
                                                it.streamId
                                            )
                                        }
                                    }
                                    // The list is refilled from the favorites in the categories
                                    // captured by this row's bind. The new order appears only if
                                    // that list reflects the Database change.
                                    channels.clear()
                                    notifyDataSetChanged()
                                    categories?.favoriteChannels?.let {
                                        channels.addAll(it)
                                        notifyDataSetChanged()
                                    }
                                }
                            } catch(ex: Exception) {
                                hu.pelviza.helper.Logger.logError(ex, ReportSender)
                            }
                        }
                    }
                    return true
                }
            })

            // The logo tag records which channel's logo this row last started loading, so
            // rebinding the same channel does not restart the loader.
            if(channelLogo?.tag != channel) {
                channelLogo?.tag = channel
                logoLoader.start()
            }

            // For paid channels the favorite button is turned into a ticket button, replacing the
            // heart text and handler set above. With no password on the event's ticket it offers
            // purchase; otherwise a click shows the password in a dialog.
            if(channel.isPaid) {
                val ticket = Database.getTicket(currentEvent.id)
                if (ticket.password == null) {
                    favoriteButton?.text = context.getString(R.string.ic_card)
                    // The deprecated getColor is allowed by the class-level suppression. The
                    // fallback colors apply only when resources are null.
                    favoriteButton?.setTextColor(context.resources?.getColor(R.color.digi_blue_negative) ?: Color.BLUE)
                    favoriteButton?.tag = currentEvent
                    favoriteButton?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            (v.tag as? Event)?.let {ev ->
                                onItemClickListener?.onEventBuyClicked(this@ChannelListAdapter, ev)
                            }
                        }
                    })
                } else {
                    favoriteButton?.text = context.getString(R.string.ic_card_ok)
                    favoriteButton?.setTextColor(context.resources?.getColor(R.color.dk_green) ?: Color.GREEN)
                    favoriteButton?.tag = ticket.password
                    favoriteButton?.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View) {
                            val dialogBuilder = DialogBuilder(context)
                            dialogBuilder.setTitle(R.string.ss_ticket_password)
                            dialogBuilder.setMessage(ticket.password)
                            dialogBuilder.setNegativeButton(R.string.ss_close, null)
                            dialogBuilder.show()
                        }
                    })
                }
            }

            // Built from the pieces above. When the EPG is missing, this line is never reached and
            // the row keeps its previous description.
            channelHolder?.contentDescription = "${channel.streamName}. $txCurrentEventName. $txCurrentEventRating. $txCurrentEventProgress. $txNextEventName"
        }

        // Returns a blank view only when inflation was impossible, so the list never gets a null
        // view.
        return channelHolder ?: View(DigiOnline.instance)
    }


    /**
     * Stores the touched row in the listener before delegating, so onLongPress knows which view to
     * drag.
     */
    internal class ChannelListGestureDetector(context: Context, private val gestureListener: GestureListener) : GestureDetector(context, gestureListener) {

        internal fun onTouch(view: View, event: MotionEvent): Boolean {
            gestureListener.setView(view)
            return super.onTouchEvent(event)
        }


    }


    /**
     * Only onLongPress does any work; the other callbacks are no-ops. onFling returns true, every
     * other gesture returns false.
     */
    inner class GestureListener : GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

        private var view: View? = null

        override fun onShowPress(motionEvent: MotionEvent) {

        }


        override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
            return false
        }


        /**
         * Returning false here makes the touch listeners report the touch as not handled, so the
         * views' own touch handling still runs.
         */
        override fun onDown(motionEvent: MotionEvent): Boolean {
            return false
        }


        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return true
        }


        override fun onScroll(motionEvent: MotionEvent, motionEvent1: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return false
        }


        override fun onLongPress(motionEvent: MotionEvent) {
            // Reordering by drag is only possible in the favorites list
            if(selectedCategory != -2L)
                return

            // The shadow paints the translucent color over the whole canvas first, then the
            // default image of the row on top.
            val shadowBuilder = object: View.DragShadowBuilder(view) {

                override fun onDrawShadow(canvas: Canvas) {
                    val color = view?.context?.resources?.getColor(R.color.black_transparent) ?: Color.BLACK
                    canvas.drawColor(color)
                    super.onDrawShadow(canvas)
                }

            }

            // The drag text is the streamId as a string. Without a Channel tag it becomes "null",
            // which the drop handler fails to parse and logs.
            val dragData = ClipData.newPlainText("label", ((view?.tag as? Channel)?.streamId).toString())
            (view as? View)?.startDrag(dragData, shadowBuilder, null, 0)
        }


        override fun onDoubleTap(motionEvent: MotionEvent): Boolean {
            return false
        }


        override fun onDoubleTapEvent(motionEvent: MotionEvent): Boolean {
            return false
        }


        override fun onSingleTapConfirmed(motionEvent: MotionEvent): Boolean {
            return false
        }


        /**
         * Called on every touch routed through ChannelListGestureDetector, before the detector
         * runs.
         */
        fun setView(view: View?) {
            this.view = view
        }

    }

}
