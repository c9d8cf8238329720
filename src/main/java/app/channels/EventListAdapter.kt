/*
 * Backs a list of one channel's programme events: loadEvents filters an EventList2 by channel and
 * a date window into items, getCount trims ended events from the front of items, and getView binds
 * each EpgEvent into a row inflated from layoutId. A row is marked as warning once its event has
 * ended and highlighted while it airs, and it shows a rating badge, times, an optional description
 * and a progress bar. For paid channels getView also sets up the eh_event_buy_status view. Clicks
 * go to the EventActionListener with this adapter and the row's event, read back from view tags.
 */
package app.channels

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import hu.pelviza.helper.widget.ConstraintLayout
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.view.RatingView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import app.cast.session.Channel
import app.cast.session.EpgEvent
import app.cast.session.EventList2

import app.database.AppSettings

import app.dialog.createAlertDialog
import app.dialog.setImageFromThemeAttr

import hu.pelviza.helper.utils.TimeUtils as Clock

/**
 * The channel argument is only handed to loadEvents; the private field of the same name holds the
 * channel most recently loaded.
 */
class EventListAdapter(
    private val context: Context,
    private val events: EventList2?,
    channel: Channel?,
    val date: String,
    private val onItemClickListener: EventActionListener?,
    private val layoutId: Int,
) : BaseAdapter() {
    /**
     * Set at the start of every loadEvents call and used as the filter passed to filterByChannel.
     */
    private var channel: Channel? = null

    /**
     * Changed through setShowDescription; while false every description view is hidden.
     */
    private var showDescription = false
    /**
     * When true, getCount skips the trimming of ended events and getView reveals
     * eh_event_buy_status for ended events with the playIcon image.
     */
    private var showAll = false

    /**
     * Null when the service is not a LayoutInflater; getView then returns a blank View instead of
     * a row.
     */
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
    /**
     * Replaced as a whole by loadEvents; the task posted from getCount removes entries from its
     * front.
     */
    private var items = mutableListOf<EpgEvent>()

    init {
        items = ArrayList()
        // With no dates given, the window runs from now to the end of the current day and the
        // constructor's events are used.
        loadEvents(channel, null, null)
    }

    override fun getCount(): Int {
        if (showAll) {
            return items.count()
        }

        // Drop the events that have already ended
        val now = Clock.currentTimeMillis() / 1000
        // A count request that finds an ended first event posts its removal, followed by a change
        // notification. Only leading ended events are removed: the loop stops at the first event
        // still running, so later ended entries stay. Both sides are in seconds.
        if (items.count() > 0 && items[0].endSec < now) {
            Handler(Looper.getMainLooper()).post {
                // now is captured when the task is posted, so an event that ends between posting
                // and running is left for a later count.
                while (items.count() > 0 && items[0].endSec < now) {
                    items.removeAt(0)
                }
                notifyDataSetChanged()
            }
        }

        return items.count()
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * The start time in seconds serves as the row id, so two events starting in the same second
     * share an id.
     */
    override fun getItemId(position: Int): Long {
        return items[position].startSec
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val m = items[position]

        // Only a recycled LinearLayout is reused; any other convertView is dropped and a fresh row
        // is inflated.
        var v: View? = convertView as? LinearLayout
        if (v == null) {
            v = inflater?.inflate(layoutId, parent, false)
        }

        (v as? ConstraintLayout)?.highlighted = false
        (v as? ConstraintLayout)?.warning = false

        // Both flags are reset above because rows are recycled; an ended event gets the warning,
        // an airing one the highlight, and a future one neither.
        if (m.isEnded()) {
            (v as? ConstraintLayout)?.warning = true
        } else if (m.isAiring()) {
            (v as? ConstraintLayout)?.highlighted = true
        }

        // Hidden by default; only the showAll branch and the paid-channel branch below can reveal
        // it again.
        v?.findViewById<View>(R.id.eh_event_buy_status)?.visibility = View.GONE

        // Spoken rating text that is folded into the row's contentDescription at the end.
        var ratingDescription = ""

        // Rating
        if (m.ratingCountry.compareTo("hun", true) == 0) {
            v?.findViewById<View>(R.id.eh_event_rating)?.visibility = View.VISIBLE
            v?.findViewById<RatingView>(R.id.eh_event_rating)?.setRating(m.ratingValue)

            // The badge is shown only when ratingCountry equals "hun" ignoring case. Lowercasing
            // lets "X" and "x" share the 18 text; empty or unknown values give no spoken rating
            // while the badge stays visible.
            ratingDescription = when (m.ratingValue.lowercase()) {
                "" -> ""
                "6" -> context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_6)
                "12" -> context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_12)
                "15" -> context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_15)
                "16" -> context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_16)
                "18" -> context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_18)
                "x" -> context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_18)
                else -> ""
            }
        } else {
            v?.findViewById<View>(R.id.eh_event_rating)?.visibility = View.GONE
        }

        // Event texts
        v?.findViewById<TextView>(R.id.eh_event_start_time)?.text = m.formatStart("HH:mm")
        v?.findViewById<TextView>(R.id.eh_event_interval)?.text = m.getTimeRange()
        v?.findViewById<TextView>(R.id.eh_event_name)?.text = m.title
        v?.findViewById<TextView>(R.id.eh_event_length)?.text = m.getDurationLabel()
        v?.findViewById<TextView>(R.id.eh_event_description)?.text = m.description

        // The description view appears only when the toggle is on and the text is non-empty.
        v?.findViewById<View>(R.id.eh_event_description)?.visibility =
            if (showDescription && (m.description.length > 0)) View.VISIBLE else View.GONE

        var timeDescription: String

        // Progress and time
        if (m.isAiring()) {
            // Rows are recycled, so each branch rewrites the start-time alignment; while airing it
            // aligns to the progress bar's bottom.
            val l = v?.findViewById<View>(R.id.eh_event_start_time)?.layoutParams
            l?.let {
                (it as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.eh_event_progress)
            }

            // The bar runs from 0 to the event length in seconds; for example, an event of 3600
            // seconds that is 900 seconds in shows a quarter-full bar.
            v?.findViewById<ProgressBar>(R.id.eh_event_progress)?.max = m.getLengthSec()
            v?.findViewById<ProgressBar>(R.id.eh_event_progress)?.progress = m.getElapsedSec()

            v?.findViewById<View>(R.id.eh_event_progress)?.visibility = View.VISIBLE

            // Elapsed minutes use integer division, so 119 seconds is read out as 1 minute.
            timeDescription = context.getString(R.string.dsc_length) +
                ": " + m.getDurationMinutes() + " " +
                context.getString(R.string.dsc_minute) +
                ". " + context.getString(R.string.dsc_elapsed) + ": " +
                (m.getElapsedSec() / 60) + " " +
                context.getString(R.string.dsc_minute)
        } else {
            val l = v?.findViewById<View>(R.id.eh_event_start_time)?.layoutParams
            l?.let {
                (it as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.eh_clock_icon)
            }

            v?.findViewById<View>(R.id.eh_event_progress)?.visibility = View.GONE

            // Compares milliseconds with startSec times 1000. A start already past gets only hours
            // and minutes, while a start still ahead also gets month and day in the default
            // locale.
            timeDescription = if (Clock.currentTimeMillis() > (m.startSec * 1000)) {
                context.getString(R.string.dsc_starts) +
                    ": " +
                    SimpleDateFormat("HH 'óra' mm 'perckor'", Locale.ENGLISH).format(Date(m.startSec * 1000))
            } else {
                context.getString(R.string.dsc_starts) +
                    ": " +
                    SimpleDateFormat("MMMM d HH 'óra' mm 'perckor'", Locale.getDefault()).format(Date(m.startSec * 1000))
            }
        }

        // Click listeners
        v?.tag = m
        // The lambda's m is the clicked view, shadowing the event; the event is read back from the
        // tag, so a recycled row reports the event it currently shows.
        v?.setOnClickListener { m ->
            (m?.tag as? EpgEvent)?.let {
                onItemClickListener?.onTicketClick(this, it)
            }
        }

        if (showAll && m.isEnded()) {
            v?.findViewById<View>(R.id.eh_event_buy_status)?.visibility = View.VISIBLE
            v?.findViewById<View>(R.id.eh_event_buy_status)?.tag = m // Set the button click action
            v?.findViewById<View>(R.id.eh_event_buy_status)?.visibility = View.VISIBLE

            // Buy button image
            val typedValue = TypedValue()
            // The image changes only when the theme resolves playIcon to a non-zero resource id;
            // otherwise the view keeps its earlier image.
            if (context.theme.resolveAttribute(R.attr.playIcon, typedValue, true) && typedValue.resourceId != 0) {
                v?.findViewById<AppCompatImageView>(R.id.eh_event_buy_status)?.setImageResource(typedValue.resourceId)
            }

            // Buy listener
            v?.findViewById<View>(R.id.eh_event_buy_status)?.setOnClickListener { m ->
                ((m?.tag) as? EpgEvent)?.let { onItemClickListener?.onTicketLongClick(this, it) }
            }
        }

        // On paid channels this block runs after the showAll block, so its image, tag and click
        // listener replace the ones set there.
        if (m.channel.isPaid()) {
            // A ticket whose password is null counts as not yet bought.
            val ticket = AppSettings.getTicket(m.id)
            if (ticket.password == null) {
                v?.findViewById<AppCompatImageView>(R.id.eh_event_buy_status)?.setImageFromThemeAttr(R.attr.cardIcon)

                v?.findViewById<View>(R.id.eh_event_buy_status)?.isSelected = true

                // A non-blank ticketUrl makes the buy view visible; without one it stays as set
                // above, hidden unless the showAll branch revealed it.
                if (!m.ticketUrl.isBlank()) {
                    v?.findViewById<View>(R.id.eh_event_buy_status)?.visibility = View.VISIBLE
                }

                v?.findViewById<View>(R.id.eh_event_buy_status)?.tag = m
                v?.findViewById<View>(R.id.eh_event_buy_status)?.setOnClickListener { m ->
                    ((m?.tag) as? EpgEvent)?.let { onItemClickListener?.onTicketSelected(this, it) }
                }
            } else {
                v?.findViewById<View>(R.id.eh_event_buy_status)?.isSelected = false

                v?.findViewById<AppCompatImageView>(R.id.eh_event_buy_status)?.setImageFromThemeAttr(R.attr.paidIcon)

                v?.findViewById<View>(R.id.eh_event_buy_status)?.visibility = View.VISIBLE
                // The tag holds the password string rather than an EpgEvent; the listener below
                // uses the captured ticket and does not read it.
                v?.findViewById<View>(R.id.eh_event_buy_status)?.tag = ticket.password
                v?.findViewById<View>(R.id.eh_event_buy_status)?.setOnClickListener {
                    // Shows the ticket password in a dialog titled ss_ticket_password, with
                    // ss_close as the positive button.
                    createAlertDialog(
                        context,
                        ticket.password,
                        positiveButtonRes = R.string.ss_close,
                        negativeButtonRes = R.string.ss_empty,
                        titleRes = R.string.ss_ticket_password,
                    )
                }
            }
        }

        // The parts are always joined with ". ", so an empty ratingDescription still leaves its
        // separators in the spoken text.
        v?.contentDescription = m.title +
            ". " +
            ratingDescription +
            ". " +
            timeDescription

        return v ?: View(context)
    }

    /**
     * If either start or end is null, both are replaced by now and the end of the current day. The
     * channel is stored first so the filtering uses it.
     */
    fun loadEvents(channel: Channel?, start: Date?, end: Date?, source: EventList2? = null) {
        this.channel = channel

        var startDate: Date
        var endDate: Date

        if (start != null && end != null) {
            startDate = start
            endDate = end
        } else {
            startDate = Date()
            endDate = Clock.getEndDateOfCurrentDay()
        }

        // source is tried first, then the constructor's events, then an empty list, so a null
        // result from one source falls through to the next.
        items = source?.filterByChannel(startDate, endDate, this.channel)?.toMutableList()
            ?: this.events?.filterByChannel(startDate, endDate, this.channel)?.toMutableList()
            ?: mutableListOf()

        notifyDataSetChanged()
    }

    /**
     * Only flips the flag; the visibility change shows once the list redraws rows through getView.
     */
    fun setShowDescription(show: Boolean) {
        showDescription = show
        notifyDataSetChanged()
    }
}
