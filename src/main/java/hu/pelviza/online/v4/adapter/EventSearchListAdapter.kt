/*
 * Builds a list of upcoming TV events whose names contain a search text and turns each one into a
 * row of a list view. setFilter starts a chain of EventsLoader runs, one day at a time, reusing a
 * single listener. Each run's results are merged into the events list, sorted, and published with
 * notifyDataSetChanged. The chain stops after about ten days or on the first load error. getView
 * fills a recycled row from one event: channel logo, rating, progress, start text, ticket button
 * and an accessibility description. The row's tag holds the current event, so click and logo
 * callbacks act on the row's current content.
 */
package hu.pelviza.online.v4.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import hu.pelviza.helper.Logger
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.Events
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.BuyTicketActivity
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.dialog.DialogBuilder
import hu.pelviza.online.v4.tasks.BitmapLoader
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.tasks.EventsLoader
import hu.pelviza.online.v4.utils.ReportSender
import hu.pelviza.online.v4.view.RatingView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Comparator
import java.util.Date
import java.util.Locale

class EventSearchListAdapter(private val context: Context, filter: String, progressBar: ProgressBar?, onItemClickListener: OnItemClickListener?) : BaseAdapter() {
    private val inflater: LayoutInflater? = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
    /**
     * Start of the day currently being loaded. setFilter resets it and each finished load moves it
     * forward, so it is shared state of the whole loading chain.
     */
    val startDate = Date()
    /**
     * Always replaced with a new list, never changed in place, so getCount and getView keep
     * reading a consistent list while a merge is being built.
     */
    var events: List<Event> = ArrayList()
        private set
    val progressBar: ProgressBar?
    private val onItemClickListener: OnItemClickListener?
    private var filterGeneration = 0

    /**
     * Orders events by name, ignoring case, then by earlier start, then by lower channel position.
     * A null first argument compares as equal, and a null second argument sorts after a non-null
     * first. Example: two "News" events at the same startSec on channel positions 3 and 1 sort as
     * position 1 first.
     */
    private val eventComparator =
        Comparator<Event?> { o1, o2 ->
            if (o1 == null) return@Comparator 0
            if (o2 == null) return@Comparator -1
            val result = o1.name.compareTo(o2.name, ignoreCase = true)
            if (result == 0) {
                if (o1.startSec < o2.startSec) {
                    return@Comparator -1
                } else if (o1.startSec > o2.startSec || o1.channel.position > o2.channel.position) {
                    return@Comparator 1
                } else if (o1.channel.position < o2.channel.position) {
                    return@Comparator -1
                }
            } else return@Comparator if (result < 0) -1 else 1
            0
        }

    /**
     * Shows the progress bar and starts the first search as soon as the adapter is created.
     */
    init {
        this.onItemClickListener = onItemClickListener
        this.progressBar = progressBar
        progressBar?.visibility = View.VISIBLE
        setFilter(filter)
    }

    /**
     * A null filter is ignored and keeps the current list and any loading chain. An empty filter
     * matches every event that is not outdated.
     */
    fun setFilter(filter: String?) {
        if (filter == null) {
            return
        }
        // Loads started for an earlier filter keep this older number and are dropped in
        // onLoadFinished, so their results never mix into the new list.
        val generation = ++filterGeneration
        // Clears the visible rows right away, before any new results arrive.
        events = ArrayList()
        notifyDataSetChanged()
        // Fixed reference point for the ten-day limit. It is captured once per search, while
        // startDate keeps moving.
        val endDate = Date()
        startDate.time = TimeUtils.getCurrentTime()

        val listener: DataLoaderListener<Events> = object : DataLoaderListener<Events>() {
            override fun onLoadStarted() {
                progressBar?.visibility = View.VISIBLE
            }

            // An error ends the chain: no further day is requested, so the list keeps only the
            // days loaded so far.
            override fun onLoadError(error: DataLoaderError) {
                progressBar?.visibility = View.GONE
                Logger.logError(error.exception, ReportSender)
            }

            override fun onLoadFinished(data: Events) {
                if (generation != filterGeneration) return
                // Starts from a copy of the current results so earlier days are kept when a new
                // day is merged in.
                val newEvents: MutableList<Event> = ArrayList(events)
                for (event in data) {
                    if (event.isOutDated) continue
                    if (filter.isNotEmpty()) {
                        // Case-insensitive substring match using the default locale. Filtering
                        // "hír" matches "Híradó".
                        if (!event.name.lowercase(Locale.getDefault()).contains(filter.lowercase(Locale.getDefault())))
                            continue
                    }
                    // Skips events already in the list, as decided by Event equality. This
                    // prevents duplicates when days overlap.
                    if (!newEvents.contains(event)) {
                        newEvents.add(event)
                    }
                }
                newEvents.sortWith(eventComparator)
                events = newEvents
                notifyDataSetChanged()
                // Keep loading the following days until ten days ahead are covered
                if (startDate.time - endDate.time < 86400000L * 10) {
                    // Moves forward one day (86,400,000 ms) and loads that day with this same
                    // listener. For example, after the day at offset 9 days, the gap is still
                    // under ten days, so the offset-10 day is loaded as well.
                    startDate.time += 86400000L * 1
                    DigiOnline.loadCategories { categories, _ ->
                        if (categories != null) {
                            EventsLoader(categories, startDate, this).start()
                        }
                    }
                } else {
                    // The ten-day window is covered, so loading is finished.
                    progressBar?.visibility = View.GONE
                }
            }
        }
        progressBar?.visibility = View.VISIBLE
        // Categories are needed before events can be loaded. If they come back null, nothing is
        // loaded and the progress bar stays visible.
        DigiOnline.loadCategories { categories, _ ->
            if (categories != null) {
                EventsLoader(categories, startDate, listener).start()
            }
        }
    }

    override fun getCount(): Int {
        return events.size
    }

    override fun getItem(position: Int): Any {
        assert(position > -1 && position < count)
        return events[position]
    }

    /**
     * Uses the event's start time in seconds as the row id.
     */
    override fun getItemId(position: Int): Long {
        assert(position > -1 && position < count)
        return events[position].startSec
    }

    /**
     * Row views are reused. Everything set conditionally below is reset or set in both branches so
     * a recycled row does not show the previous event's state.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val event = events[position]
        if (convertView == null) {
            convertView = inflater?.inflate(R.layout.channel_holder, parent, false)
        }
        val layout = convertView as? RelativeLayout
        // ARGB colours: a translucent dark shade for outdated events, and -0x1 (0xFFFFFFFF) opaque
        // white otherwise.
        layout?.setBackgroundColor(if (event.isOutDated) 0x20000000 else -0x1)
        val logo = layout?.findViewById<View>(R.id.logo) as ImageView?
        val channel = layout?.findViewById<View>(R.id.channel_title) as TextView?
        val name = layout?.findViewById<View>(R.id.event_title) as TextView?
        val desc = layout?.findViewById<View>(R.id.event_desv) as TextView?
        val time = layout?.findViewById<View>(R.id.event_time) as TextView?
        val progress = layout?.findViewById<View>(R.id.event_progress) as hu.pelviza.online.v4.view.ProgressBar?
        val infoView = layout?.findViewById<View>(R.id.event_info) as TextView?
        val descView = layout?.findViewById<View>(R.id.event_description) as TextView?
        val ratingView = layout?.findViewById<View>(R.id.rating) as RatingView?
        val ticketView = layout?.findViewById<View>(R.id.ticket) as TextView?
        infoView?.visibility = View.INVISIBLE
        descView?.visibility = View.INVISIBLE
        ticketView?.visibility = View.GONE
        (ratingView?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
        (ratingView?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.CENTER_VERTICAL, 1)
        // The row's tag briefly holds the channel. It is replaced with the event further down, and
        // the logo callbacks only check for an Event tag.
        val channelLogo = event.channel
        logo?.tag = channelLogo
        layout?.tag = channelLogo
        val loader = BitmapLoader(
            channelLogo.logoKey,
            channelLogo.logoUrl,
            object : DataLoaderListener<Bitmap>() {
                override fun onLoadStarted() {
                    logo?.setImageBitmap(MainActivity.DEFAULT_BITMAP)
                }

                override fun onLoadError(error: DataLoaderError) {
                    Logger.logError(error.exception, ReportSender)
                }

                // Sets the bitmap only if the row still shows an event of the same channel. A late
                // load for a recycled row must not overwrite the logo of the event now shown
                // there.
                override fun onLoadFinished(data: Bitmap) {
                    val tagEvent = layout?.tag as? Event
                    if (channelLogo == tagEvent?.channel) {
                        logo?.setImageBitmap(data);
                    }
                }

                override fun onLoadedFromCache(data: Bitmap) {
                    super.onLoadedFromCache(data)
                    val tagEvent = layout?.tag as? Event
                    if (channelLogo == tagEvent?.channel) {
                        logo?.setImageBitmap(data);
                    }
                }

                override fun onLoadedFromMemoryCache(result: Bitmap) {
                    super.onLoadedFromMemoryCache(result)
                    val tagEvent = layout?.tag as? Event
                    if (channelLogo == tagEvent?.channel) {
                        logo?.setImageBitmap(result);
                    }
                }
            })
        // Requests the logo scaled to a 200-pixel square.
        loader.setSquareSize(200)
        loader.start()
        channel?.text = event.channel.streamName

        val rating = StringBuilder()
        // Rating text and the rating badge are only used for events rated under the "hun" scheme.
        // In that case ratingValue must not be null, or the !! throws.
        if (event.ratingCountry.compareTo("hun", ignoreCase = true) == 0) {
            // "x" and "18" map to the same label. An empty or unknown value leaves the rating text
            // empty, but the badge is still shown.
            when (event.ratingValue!!.lowercase(Locale.getDefault())) {
                "" -> {
                }
                "x" -> {
                    rating.append(context.getString(R.string.dsc_rating)).append(": ")
                        .append(context.getString(R.string.dsc_rating_18))
                }
                "12" -> {
                    rating.append(context.getString(R.string.dsc_rating)).append(": ")
                        .append(context.getString(R.string.dsc_rating_12))
                }
                "15" -> {
                    rating.append(context.getString(R.string.dsc_rating)).append(": ")
                        .append(context.getString(R.string.dsc_rating_15))
                }
                "16" -> {
                    rating.append(context.getString(R.string.dsc_rating)).append(": ")
                        .append(context.getString(R.string.dsc_rating_16))
                }
                "18" -> {
                    rating.append(context.getString(R.string.dsc_rating)).append(": ")
                        .append(context.getString(R.string.dsc_rating_18))
                }
                "6" -> {
                    rating.append(context.getString(R.string.dsc_rating)).append(": ")
                        .append(context.getString(R.string.dsc_rating_6))
                }
            }
            ratingView?.visibility = View.VISIBLE
            // With the badge visible, the progress bar is placed left of it instead of at the
            // right edge. Passing 0 to addRule removes a rule set for a previous event.
            ratingView?.setRating(event.ratingValue)
            (progress?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.LEFT_OF, R.id.rating)
            (progress?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
        } else {
            ratingView?.visibility = View.GONE
            (progress?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.LEFT_OF, 0)
            (progress?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1)
        }

        // Used only in the content description at the end, not shown on screen.
        val length: String

        if (event.isCurrent) {
            // elapsedTime is in seconds and divided with integer division. For example, 1830
            // seconds reads as 30 minutes.
            length = context.getString(R.string.dsc_length) + ": " + event.lengthMinutes + " "+context.getString(R.string.dsc_minute)+". "+context.getString(R.string.dsc_elapsed)+" "+event.elapsedTime/60+" "+context.getString(R.string.dsc_minute)
        } else if (TimeUtils.getEndOfCurrentDay() >= event.startSec * 1000) {
            val format = SimpleDateFormat("HH '\u00F3ra' mm 'perckor'", Locale.ENGLISH)
            val s = format.format(Date(event.startSec * 1000))
            length =
                context.getString(R.string.dsc_starts) + ": " + s
        } else {
            val format = SimpleDateFormat("MMMM d HH '\u00F3ra' mm 'perckor'", Locale.getDefault())
            val s = format.format(Date(event.startSec * 1000))
            length =
                context.getString(R.string.dsc_starts) + " " + s
        }

        // The date prefix is bolded, followed by two spaces and the event interval.
        val date = event.getDate("MMM d.")
        val info = String.format("%s  %s", date, event.interval)
        val spanned: Spannable = SpannableString(info)
        spanned.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            date.length,
            0
        )

        time?.text = spanned
        name?.text = event.name
        desc?.text = event.description
        if (event.isCurrent) {
            progress?.visibility = View.VISIBLE
            // The progress bar appears only for events running now, filled as elapsed time out of
            // total length.
            progress?.maximum = event.length
            progress?.progress = event.elapsedTime
        } else {
            progress?.visibility = View.GONE
        }

        // Final tag. The click handler reads it at click time, so a recycled row reports the event
        // it currently shows.
        layout?.tag = event
        layout?.setOnClickListener { v ->
            val clicked = v.tag
            if (clicked is Event) {
                onItemClickListener?.onEventItemClicked(
                    this@EventSearchListAdapter,
                    clicked
                )
            }
        }

        // The ticket button appears only for paid channels with a ticket URL. The stored ticket
        // decides between buying and showing the password.
        if (event.channel.isPaid && !event.ticketUrl.isBlank()) {
            val ticket = Database.getTicket(event.id);
            if (ticket.password == null) {
                ticketView?.setText(R.string.ic_card);
                ticketView?.setTextColor(context.resources.getColor(R.color.digi_blue_negative));
                ticketView?.visibility = View.VISIBLE;
                ticketView?.tag = event.ticketUrl;
                ticketView?.setOnClickListener { v: View ->
                    if (v.tag is String) {
                        // Opens the purchase screen with the ticket URL taken from the view's tag,
                        // plus the event id.
                        val intent = Intent(context, BuyTicketActivity::class.java);
                        intent.putExtra("E_TICKET_URL", v.tag as? String);
                        intent.putExtra("E_EVENT_ID", event.id);
                        context.startActivity(intent);
                    }
                };
            } else {
                ticketView?.setText(R.string.ic_card_ok);
                ticketView?.visibility = View.VISIBLE;
                ticketView?.setTextColor(context.resources.getColor(R.color.dk_green));
                ticketView?.tag = ticket.password;
                // A ticket with a password already stored shows it in a dialog instead of starting
                // a purchase.
                ticketView?.setOnClickListener {
                    val dialog = DialogBuilder(context);
                    dialog.setTitle(R.string.ss_ticket_password);
                    dialog.setMessage(ticket.password);
                    dialog.setNegativeButton(R.string.ss_close, null);
                    dialog.show();
                }
            }
        }

        // Builds the spoken description from the channel, title, rating text and the time text
        // built above.
        layout?.contentDescription = event.channel.streamName + ". " + event.name + ". " + rating.toString() + ". " + length;
        // Falls back to an empty view if inflation gave nothing or the recycled view is not a
        // RelativeLayout.
        return layout ?: View(context)
    }
}
