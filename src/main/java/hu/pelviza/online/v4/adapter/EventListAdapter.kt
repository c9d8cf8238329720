/*
 * Shows a channel's events for a date interval as list rows, loading them through
 * DigiOnline.loadCategories and EventsLoader and binding each one into an event_holder row.
 * setChannelAndInterval fills eventList through a DataLoaderListener whose finishing callbacks
 * hide the shared progress bar and report to onCompletionListener. It runs once from init and
 * again whenever getCount trims the list to empty, and it reuses already loaded Events for the
 * same day. getView picks the colors, rating, progress, start text and an action icon for play,
 * buy or ticket password. The color setters and setShowDescription redraw at once, but
 * setShowVODOption does not.
 */
package hu.pelviza.online.v4.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import hu.pelviza.helper.Logger
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.Events
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.dialog.DialogBuilder
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.tasks.EventsLoader
import hu.pelviza.online.v4.utils.ReportSender
import hu.pelviza.online.v4.view.RatingView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The constructor's channel is only handed to setChannelAndInterval in init. progressBar and both
 * listeners may be null, and each use of them is null-guarded.
 */
class EventListAdapter(private val context: Context, channel: Channel?, private var progressBar: ProgressBar?, private val onItemClickListener: OnItemClickListener?, private val onCompletionListener: OnCompletionListener?) : BaseAdapter() {
    /**
     * Null when the service is not a LayoutInflater; getView then cannot inflate a row.
     */
    private val inflater: LayoutInflater?

    private var channel: Channel? = null
    /**
     * The last loaded Events, kept so a later load for the same day can skip EventsLoader.
     */
    private var events: Events? = null
    private var showDescription: Boolean = false
    /**
     * Applied to every TextView of each row except the action icon, which gets its own colors in
     * getView.
     */
    private var tetColor = Color.BLACK
    private var backgroundColor = Color.WHITE
    private var currentEventBackgroundColor = Color.WHITE
    /**
     * All three backgrounds start white, so current and outdated rows look like the rest until
     * their setters are called.
     */
    private var outdatedEventBackgroundColor = Color.WHITE
    /**
     * When true, getCount no longer drops ended events, and ended rows get a play action.
     */
    private var showVODOption = false


    /**
     * The rows currently shown. Each load or error replaces it, and getCount removes ended events
     * from its front.
     */
    private var eventList: MutableList<Event> = mutableListOf()


    init {
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        tetColor = Color.BLACK
        backgroundColor = Color.WHITE
        currentEventBackgroundColor = Color.WHITE
        outdatedEventBackgroundColor = Color.WHITE

        eventList = mutableListOf()
        // Starts loading right away for the rest of today, with the progress bar shown.
        this.setChannelAndInterval(channel, null, null, true)
    }

    /**
     * Sets text color to the view
     * @param textColor The color to be set.
     */
    fun setTextColor(textColor: Int) {
        // getColor takes a color resource id, not a color value; black is used only when
        // getResources() returns null.
        tetColor = context.getResources()?.getColor(textColor) ?: Color.BLACK
        notifyDataSetChanged()
    }

    /**
     * Sets background color to the view
     * @param backgroundColor The color to be set.
     */
    fun setBackgroundColor(backgroundColor: Int) {
        this.backgroundColor = context.getResources()?.getColor(backgroundColor) ?: Color.WHITE
        notifyDataSetChanged()
    }
    /**
     * Sets background color to the current event view
     * @param currentEventBackgroundColor The color to be set.
     */
    fun setCurrentEventBackgroundColor(currentEventBackgroundColor: Int) {
        this.currentEventBackgroundColor = context.getResources()?.getColor(currentEventBackgroundColor)?:Color.LTGRAY
        notifyDataSetChanged()
    }
    /**
     * Sets background color to the old event
     * @param outdatedEventBackgroundColor The color to be set.
     */
    fun setOutdatedEventBackgroundColor(outdatedEventBackgroundColor: Int) {
        this.outdatedEventBackgroundColor = context.getResources()?.getColor(outdatedEventBackgroundColor)?:Color.GRAY
        notifyDataSetChanged()
    }

    /**
     * If true, description of event will be shown.
     * @param showDescription
     */
    fun setShowDescription(showDescription: Boolean) {
        this.showDescription = showDescription
        notifyDataSetChanged()
    }

    fun setShowVODOption(showVODOption: Boolean) {
        // No notifyDataSetChanged here, so rows already built keep their old action until the next
        // redraw.
        this.showVODOption = showVODOption
    }


    /**
     * Sets a channel and interval to the list
     */
    fun setChannelAndInterval(channel: Channel?, dateFrom: Date?, dateTo: Date?, showProgress: Boolean) {
        var dateFrom = dateFrom
        var dateTo = dateTo
        this.channel = channel

        // If either bound is null, both are replaced, from now to the end of today; passing only
        // dateFrom still drops it.
        if (dateFrom == null || dateTo == null) {
            dateFrom = Date()
            dateTo = TimeUtils.getEndDateOfCurrentDay()
        }

        // Fixed copies for the listener, which runs after this call returns.
        val finalDateFrom = dateFrom
        val finalDateTo = dateTo

        // Every callback except onLoadStarted hides the progress bar and calls onComplete. The
        // progress bar is shown only when showProgress is true.
        val loaderListener = object : DataLoaderListener<Events>() {
            override fun onLoadStarted() {
                if (showProgress) progressBar?.setVisibility(View.VISIBLE)
            }

            override fun onLoadCancelled() {
                super.onLoadCancelled()
                progressBar?.setVisibility(View.GONE)
                onCompletionListener?.onComplete(this@EventListAdapter)
            }

            override fun onLoadError(error: DataLoaderError) {
                progressBar?.setVisibility(View.GONE)
                onCompletionListener?.onComplete(this@EventListAdapter)
                // On error the list is emptied, so rows from an earlier load are not left on
                // screen.
                eventList = mutableListOf()
                notifyDataSetChanged()
                Logger.logError(error.exception, ReportSender)
            }

            override fun onLoadFinished(`object`: Events) {
                events = `object`
                // channel is read from the field when the callback runs, not when the load
                // started, so a later setChannelAndInterval changes which channel is filtered.
                eventList = `object`.filterEvents(
                    finalDateFrom,
                    finalDateTo,
                    this@EventListAdapter.channel
                ).toMutableList()
                notifyDataSetChanged()
                progressBar?.setVisibility(View.GONE)
                onCompletionListener?.onComplete(this@EventListAdapter)
                // The list is redrawn both before and after onComplete, so changes made by the
                // listener also show.
                notifyDataSetChanged()
            }

        }

        // If categories come back null, no loader starts: the list is emptied, the progress bar is
        // hidden and onComplete is called.
        DigiOnline.loadCategories { categories, error ->
            if (categories != null) {
                // Reused events go straight to onLoadFinished. onLoadStarted is not called on this
                // path, so the progress bar is not shown for a same-day reload.
                if (events != null && TimeUtils.isSameDay(events!!.getDate(), finalDateFrom)) {
                    loaderListener.onLoadFinished(events!!)
                    return@loadCategories
                }
                // Loads events for finalDateFrom's day using the loaded categories; the interval
                // filter is applied later in onLoadFinished.
                val loader = EventsLoader(categories, finalDateFrom, loaderListener)
                loader.start()
            } else {
                progressBar?.setVisibility(View.GONE)
                eventList = mutableListOf()
                notifyDataSetChanged()
                onCompletionListener?.onComplete(this@EventListAdapter)
            }
        }


    }

    override fun getCount(): Int {
        // In VOD mode ended events stay listed so they can be played.
        if (showVODOption) {
            return eventList.size
        } else {

            var hasChange = false
            // endSec is in seconds, so milliseconds are cut to whole seconds. An event ending at
            // 1000 s is kept at 1000.9 s, because 1000 is not below 1000, and is dropped from 1001
            // s on.
            val currentTimeSec = TimeUtils.getCurrentTime() / 1000
            // Only the front of the list is trimmed. An ended event behind one that is still
            // running stays listed.
            while (eventList.size > 0 && eventList.get(0).endSec < currentTimeSec) {
                eventList.removeAt(0)
                hasChange = true
            }
            if (hasChange) notifyDataSetChanged()

            // When trimming empties the list, today's events for the same channel are loaded
            // again.
            if (hasChange && eventList.size == 0) {
                setChannelAndInterval(channel, null, null, true)
            }
            return eventList.size
        }
    }

    override fun getItem(position: Int): Any {
        return eventList.get(position)
    }

    override fun getItemId(position: Int): Long {
        // The start second is the row id, so two events starting in the same second share an id.
        return eventList.get(position).startSec
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val event = eventList.get(position)
        var convertView = convertView
        val holder: LinearLayout?

        holder = convertView as? LinearLayout
        if (holder == null) convertView = inflater?.inflate(R.layout.event_holder, parent, false)

        val intervalText: TextView? = convertView?.findViewById<TextView>(R.id.interval)
        val dateText: TextView? = convertView?.findViewById<TextView>(R.id.date)
        val nameText: TextView? = convertView?.findViewById<TextView>(R.id.name)
        val descText: TextView? = convertView?.findViewById<TextView>(R.id.description)
        val progressBar: hu.pelviza.online.v4.view.ProgressBar? = convertView?.findViewById<hu.pelviza.online.v4.view.ProgressBar>(R.id.progress)
        val ratingView: RatingView? = convertView?.findViewById<RatingView>(R.id.rating)
        val statusText: TextView? = convertView?.findViewById<TextView>(R.id.status)
        val actionText: TextView? = convertView?.findViewById<TextView>(R.id.action)
        val footerText: TextView? = convertView?.findViewById<TextView>(R.id.footer)

        // Outdated is checked first, so an event that is both outdated and current gets the
        // outdated color.
        if (event.isOutDated()) {
            convertView?.setBackgroundColor(outdatedEventBackgroundColor)
        } else if (event.isCurrent()) {
            convertView?.setBackgroundColor(currentEventBackgroundColor)
        } else {
            convertView?.setBackgroundColor(backgroundColor)
        }

        intervalText?.setTextColor(tetColor)
        dateText?.setTextColor(tetColor)
        nameText?.setTextColor(tetColor)
        descText?.setTextColor(tetColor)
        statusText?.setTextColor(tetColor)
        actionText?.setTextColor(tetColor)
        footerText?.setTextColor(tetColor)

        // Recycled rows may still show an icon from an earlier event, so it is hidden first and
        // shown again only by the VOD or paid branches below.
        actionText?.visibility = View.GONE


        var ratingString = ""


        // Ratings show only for country "hun", matched case-insensitively; otherwise the view is
        // INVISIBLE, which keeps its space in the layout.
        if ("hun".equals(event.getRatingCountry(), ignoreCase = true)) {
            ratingView?.visibility = View.VISIBLE
            ratingView?.setRating(event.getRatingValue())

            // ratingString is used only in the content description. "6" and "18" are joined with a
            // space, the others with ": ", and "x" uses the 18 label; any other value leaves it
            // empty.
            when (event.getRatingValue().toLowerCase()) {
                "6" -> {
                    val sb = StringBuilder()
                    sb.append(context.getString(R.string.dsc_rating)).append(" ").append(context.getString(R.string.dsc_rating_6))
                    ratingString = sb.toString()
                }
                "12" -> {
                    val sb = StringBuilder()
                    sb.append(context.getString(R.string.dsc_rating)).append(": ").append(context.getString(R.string.dsc_rating_12))
                    ratingString = sb.toString()
                }
                "15" -> {
                    val sb = StringBuilder()
                    sb.append(context.getString(R.string.dsc_rating)).append(": ").append(context.getString(R.string.dsc_rating_15))
                    ratingString = sb.toString()
                }
                "16" -> {
                    val sb = StringBuilder()
                    sb.append(context.getString(R.string.dsc_rating)).append(": ").append(context.getString(R.string.dsc_rating_16))
                    ratingString = sb.toString()
                }
                "18" -> {
                    val sb = StringBuilder()
                    sb.append(context.getString(R.string.dsc_rating)).append(" ").append(context.getString(R.string.dsc_rating_18))
                    ratingString = sb.toString()
                }
                "x" -> {
                    val sb = StringBuilder()
                    sb.append(context.getString(R.string.dsc_rating)).append(": ").append(context.getString(R.string.dsc_rating_18))
                    ratingString = sb.toString()
                }
                else -> {
                }
            }

        } else {
            ratingView?.visibility = View.INVISIBLE
        }

        val ratingLayoutParams = ratingView?.getLayoutParams() as? RelativeLayout.LayoutParams
        // The rating is centered vertically by default; the VOD and paid branches pass 0 to drop
        // that rule when an action icon is shown.
        ratingLayoutParams?.addRule(RelativeLayout.CENTER_VERTICAL, 1)

        dateText?.text = event.getDate("HH:mm")
        intervalText?.text = event.interval
        nameText?.text = event.getName()
        statusText?.text = event.getStringLength()
        descText?.text = event.getDescription()
        // The description is shown only when enabled and not empty.
        descText?.visibility = if (showDescription && event.getDescription().isNotEmpty()) View.VISIBLE else View.GONE


        // Collects the spoken length, elapsed or start text for the content description.
        val sb = StringBuilder()
        if (event.isCurrent()) {
            val layoutParams = dateText?.getLayoutParams() as? RelativeLayout.LayoutParams
            layoutParams?.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.progress)

            // The date is aligned to the progress bar only for the running event.
            progressBar?.setMaximum(event.getLength())
            progressBar?.setProgress(event.getElapsedTime())
            progressBar?.visibility = View.VISIBLE


            sb.append(context.getString(R.string.dsc_length)).append(": ").append(event.lengthMinutes).append(" ").append(context.getString(R.string.dsc_minute)).append(". ")
            // Elapsed minutes come from getElapsedTime() / 60, so 1830 gives 30.
            sb.append(context.getString(R.string.dsc_elapsed)).append(": ").append(event.getElapsedTime() / 60).append(" ").append(context.getString(R.string.dsc_minute))

        } else {
            val layoutParams = dateText?.getLayoutParams() as? RelativeLayout.LayoutParams
            layoutParams?.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.footer)

            progressBar?.visibility = View.GONE

            // Start times are compared in milliseconds. An event starting before the end of today
            // shows only hour and minute, and a later one also gets the month and day.
            if (TimeUtils.getEndOfCurrentDay() > event.getStartSec() * 1000) {
                val sdf = SimpleDateFormat("HH 'óra' mm 'perckor'", Locale.ENGLISH)
                sb.append(context.getString(R.string.dsc_starts)).append(": ").append(sdf.format(Date(event.getStartSec() * 1000)))
            } else {
                // The default locale formats the month name, while the time-only format uses
                // Locale.ENGLISH.
                val sdf = SimpleDateFormat("MMMM d HH 'óra' mm 'perckor'", Locale.getDefault())
                sb.append(context.getString(R.string.dsc_starts)).append(": ").append(sdf.format(Date(event.getStartSec() * 1000)))
            }
        }



        // The click handler reads the event from the tag, so a recycled row opens the event it was
        // last bound to.
        convertView?.setTag(event)

        convertView?.setOnClickListener { v ->
            val e = v.tag as? Event
            if (e != null) {
                onItemClickListener?.onEventItemClicked(this@EventListAdapter, e)
            }
        }


        // The paid branch below runs after this one and may replace this icon, color, tag and
        // listener.
        if (this@EventListAdapter.showVODOption && event.isOutDated()) {
            actionText?.visibility = View.VISIBLE

            actionText?.tag = event
            actionText?.visibility = View.VISIBLE
            val layoutParams = ratingView?.getLayoutParams() as? RelativeLayout.LayoutParams
            layoutParams?.addRule(RelativeLayout.CENTER_VERTICAL, 0)
            actionText?.setTextColor(context.getResources()?.getColor(R.color.gray) ?: Color.GRAY)
            actionText?.setText(R.string.ic_play)
            actionText?.setOnClickListener { v ->
                val e = v.tag as? Event
                if (e != null) {
                    onItemClickListener?.onEventPlayClicked(this@EventListAdapter, e)
                }
            }
        }



        if (event.getChannel().isPaid) {

            // Tickets are looked up by event id, and a null password means the event has not been
            // bought.
            val ticket = Database.getTicket(event.getId())
            if (ticket.password == null) {
                actionText?.setText(R.string.ic_card)
                actionText?.setTextColor(context.getResources()?.getColor(R.color.digi_blue_negative) ?: Color.DKGRAY)

                // The buy icon is made visible only when a price is set; otherwise its visibility
                // stays as earlier steps left it.
                if (!event.getPrice().isBlank()) {
                    actionText?.visibility = View.VISIBLE

                    val layoutParams = ratingView?.getLayoutParams() as? RelativeLayout.LayoutParams
                    layoutParams?.addRule(RelativeLayout.CENTER_VERTICAL, 0)
                }

                actionText?.tag = event
                actionText?.setOnClickListener { v ->
                    val e = v.tag as? Event

                    if (e != null) {
                        onItemClickListener?.onEventBuyClicked(this@EventListAdapter, e)
                    }

                }

            } else {
                actionText?.setText(R.string.ic_card_ok)
                actionText?.setTextColor(context.getResources()?.getColor(R.color.dk_green) ?: Color.GREEN)
                actionText?.visibility = View.VISIBLE

                val layoutParams = ratingView?.getLayoutParams() as? RelativeLayout.LayoutParams
                layoutParams?.addRule(RelativeLayout.CENTER_VERTICAL, 0)

                // The click handler uses the ticket captured here, not this tag, to show the
                // password.
                actionText?.tag = ticket.password
                actionText?.setOnClickListener { v ->
                    val builder = DialogBuilder(context)
                    builder.setTitle(R.string.ss_ticket_password)
                    builder.setMessage(ticket.password)
                    builder.setNegativeButton(R.string.ss_close, null)
                    builder.show()
                }
            }
        }

        val contentDescription = StringBuilder()
        // Read out in the order name, rating, then the length or start text, each part followed by
        // ". ".
        contentDescription.append(event.getName()).append(". ").append(ratingString).append(". ").append(sb)

        convertView?.setContentDescription(contentDescription.toString())

        // A bare View is returned when no row could be inflated.
        return convertView ?: View(context)
    }

}
