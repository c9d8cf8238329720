/*
 * Shows EPG events as list rows and narrows them by a title search. The constructor stores its
 * arguments and runs filter once with the given text. filter rebuilds visibleEvents from the full
 * events list, and getCount, getItem, getItemId and getView read only that filtered copy. getView
 * binds one possibly recycled channel_holder row and resets each state a previous event may have
 * left before setting rating, timing, progress, spoken text and an optional ticket button. A tap
 * on the row reaches the listener's onTicketClick through the event stored in the row's tag.
 */
package app.channels

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import app.cast.session.Channel
import app.cast.session.Constants
import app.cast.session.EpgEvent
import app.database.AppSettings
import app.dialog.createAlertDialog
import app.main2.TvApplication as DigiOnlineApp
import app.ui.binding.ChannelHolderBinding
import hu.pelviza.helper.utils.TimeUtils as Clock
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.BuyTicketActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EventListAdapter2(
    context: Context,
    private val events: List<EpgEvent>,
    filter: String,
    onItemClickListener: EventActionListener?
) : BaseAdapter() {
    private val context: Context
    private val clickListener: EventActionListener?
    private val inflater: LayoutInflater
    /**
     * Rows now shown, sorted and without ended or repeated events; filter replaces the whole list
     * and never edits it in place.
     */
    private var visibleEvents: ArrayList<EpgEvent> = ArrayList()

    /**
     * getView stores the row's EpgEvent in the root tag, so any other tag is ignored; with a null
     * listener the tap does nothing.
     */
    private fun onTagClicked(eventListAdapter2: EventListAdapter2, view: View) {
        val tag = view.tag
        if (tag is EpgEvent) {
            val eventActionListener = eventListAdapter2.clickListener
            if (eventActionListener != null) {
                eventActionListener.onTicketClick(eventListAdapter2, tag)
            }
        }
    }

    /**
     * A null or empty query returns at once and leaves visibleEvents and the shown rows unchanged;
     * only a non-empty query rebuilds the list.
     */
    fun filter(str: String?) {
        if (!str.isNullOrEmpty()) {
            val arrayList = ArrayList<EpgEvent>()
            for (epgEvent in events) {
                // Case-insensitive substring test on the title: query "news" keeps a title
                // "Evening NEWS" and skips "Sports".
                if (str.isNotEmpty() && !epgEvent.title.lowercase().contains(str.lowercase())) {
                    continue
                }
                // contains uses EpgEvent equality, so equal events are added once; ended events
                // are dropped here even when their title matches.
                if (!arrayList.contains(epgEvent) && !epgEvent.isEnded()) {
                    arrayList.add(epgEvent)
                }
            }
            // Order comes from EpgEvent's comparator, not from the events list. Swapping the list
            // and then notifying makes the view read getCount and getView again.
            arrayList.sortWith(EpgEvent.getComparator())
            visibleEvents = arrayList
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        return visibleEvents.size
    }

    override fun getItem(i: Int): Any {
        return visibleEvents[i]
    }

    /**
     * The row id is the event's start time in seconds.
     */
    override fun getItemId(i: Int): Long {
        return visibleEvents[i].startSec
    }

    /**
     * view is a recycled row when non-null, so every field below is set or reset for each event;
     * otherwise a previous event's look would stay.
     */
    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
        val epgEvent = visibleEvents[i]
        val channelHolderBinding = ChannelHolderBinding.bind(
            if (view == null) inflater.inflate(R.layout.channel_holder, viewGroup, false) else view
        )
        // Both flags are cleared first and then at most one is set, so an ended event gets the
        // warning and only an airing event that has not ended is highlighted.
        channelHolderBinding.root.highlighted = false
        channelHolderBinding.root.warning = false
        if (epgEvent.isEnded()) {
            channelHolderBinding.root.warning = true
        } else if (epgEvent.isAiring()) {
            channelHolderBinding.root.highlighted = true
        }
        // The favorite button is shown again further down only for paid channels that have a
        // ticket URL.
        channelHolderBinding.nextEventLabel.setVisibility(View.INVISIBLE)
        channelHolderBinding.nextEventName.setVisibility(View.INVISIBLE)
        channelHolderBinding.favoriteButton.setVisibility(View.GONE)
        // addRule with 0 removes a rule and with 1 turns a boolean rule on. The badge is detached
        // from the parent top and centered vertically; params that are not RelativeLayout params
        // are skipped.
        val layoutParams = channelHolderBinding.currentEventRating.layoutParams
        val ratingParams: RelativeLayout.LayoutParams? = if (layoutParams is RelativeLayout.LayoutParams) {
            layoutParams
        } else {
            null
        }
        if (ratingParams != null) {
            ratingParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
        }
        val layoutParams2 = channelHolderBinding.currentEventRating.layoutParams
        val ratingParams2: RelativeLayout.LayoutParams? = if (layoutParams2 is RelativeLayout.LayoutParams) {
            layoutParams2
        } else {
            null
        }
        if (ratingParams2 != null) {
            ratingParams2.addRule(RelativeLayout.CENTER_VERTICAL, 1)
        }
        // The logo is tagged with its channel and hidden before loadChannelImage is called with
        // the theme's isDark flag.
        val channel: Channel = epgEvent.channel
        channelHolderBinding.channelLogo.setTag(channel)
        channelHolderBinding.channelLogo.setVisibility(View.INVISIBLE)
        DigiOnlineApp.loadChannelImage(
            channel,
            AppSettings.selectedTheme.isDark,
            channelHolderBinding.channelLogo
        )
        channelHolderBinding.channelName.setText(epgEvent.channel.nameValue)
        // Rating text is built only when ratingCountry equals "hun", ignoring case; any other
        // country gives an empty string and hides the badge.
        val rating: String = if (epgEvent.ratingCountry.compareTo("hun", true) == 0) {
            // Values are compared lowercased: "X" and "x" both give the 18 text, and an empty or
            // unknown value gives an empty string.
            when (epgEvent.ratingValue.lowercase()) {
                "" -> ""
                "16" -> context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_16)
                "15" -> context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_15)
                "18" -> context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_18)
                "6" -> context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_6)
                "12" -> context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_12)
                "x" -> context.getString(R.string.dsc_rating) + ": " + context.getString(R.string.dsc_rating_18)
                else -> ""
            }.also {
                // This runs for every value above, even when the text is empty. The badge shows
                // the raw ratingValue and the progress bar moves to its left, off the parent's
                // right edge.
                channelHolderBinding.currentEventRating.setVisibility(View.VISIBLE)
                channelHolderBinding.currentEventRating.setRating(epgEvent.ratingValue)
                val layoutParams3 = channelHolderBinding.currentEventProgress.layoutParams
                val progressParams: RelativeLayout.LayoutParams? =
                    if (layoutParams3 is RelativeLayout.LayoutParams) {
                        layoutParams3
                    } else {
                        null
                    }
                if (progressParams != null) {
                    progressParams.addRule(RelativeLayout.LEFT_OF, R.id.current_event_rating)
                }
                val layoutParams4 = channelHolderBinding.currentEventProgress.layoutParams
                val progressParams2: RelativeLayout.LayoutParams? = if (layoutParams4 is RelativeLayout.LayoutParams) {
                    layoutParams4
                } else {
                    null
                }
                if (progressParams2 != null) {
                    progressParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                }
            }
        } else {
            // Clearing LEFT_OF and pinning to the right edge undoes what a recycled row with a
            // rating had set.
            channelHolderBinding.currentEventRating.setVisibility(View.GONE)
            val layoutParams3 = channelHolderBinding.currentEventProgress.layoutParams
            val progressParams: RelativeLayout.LayoutParams? =
                if (layoutParams3 is RelativeLayout.LayoutParams) {
                    layoutParams3
                } else {
                    null
                }
            if (progressParams != null) {
                progressParams.addRule(RelativeLayout.LEFT_OF, 0)
            }
            val layoutParams4 = channelHolderBinding.currentEventProgress.layoutParams
            val progressParams2: RelativeLayout.LayoutParams? =
                if (layoutParams4 is RelativeLayout.LayoutParams) {
                    layoutParams4
                } else {
                    null
                }
            if (progressParams2 != null) {
                progressParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1)
            }
            ""
        }
        // timeRange feeds only the content description. Elapsed minutes use integer division, so
        // 125 elapsed seconds read as 2.
        val timeRange: String = if (epgEvent.isAiring()) {
            context.getString(R.string.dsc_length) + ": " + epgEvent.getDurationMinutes() + " " + context.getString(
                R.string.dsc_minute
            ) + ". " + context.getString(R.string.dsc_elapsed) + " " + (epgEvent.getElapsedSec() / 60) + " " + context.getString(
                R.string.dsc_minute
            )
        } else {
            // The start is in seconds and the end of today is compared against it times 1000. A
            // start up to the end of today shows the time only, with an English locale. A start on
            // a later day also shows month and day, in the default locale.
            if (Clock.getEndOfCurrentDay() >= epgEvent.startSec * 1000) {
                context.getString(R.string.dsc_starts) + ": " + SimpleDateFormat(
                    "HH '\u00f3ra' mm 'perckor'",
                    Locale.ENGLISH
                ).format(Date(epgEvent.startSec * 1000))
            } else {
                context.getString(R.string.dsc_starts) + " " + SimpleDateFormat(
                    "MMMM d HH '\u00f3ra' mm 'perckor'",
                    Locale.getDefault()
                ).format(Date(epgEvent.startSec * 1000))
            }
        }
        // start comes first in "%s  %s", so the bold span from 0 to start.length covers exactly
        // it; a 6-character start bolds characters 0 to 5.
        val start: String = epgEvent.formatStart("MMM d.")
        val spannableString = SpannableString(
            String.format(
                "%s  %s",
                start,
                epgEvent.getTimeRange()
            )
        )
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, start.length, 0)
        channelHolderBinding.currentEventStartTime.setText(spannableString)
        channelHolderBinding.currentEventName.setText(epgEvent.title)
        channelHolderBinding.currentEventDescription.setText(epgEvent.description)
        // The bar counts seconds: a 3600-second event that is 900 seconds in shows a quarter full.
        if (epgEvent.isAiring()) {
            channelHolderBinding.currentEventProgress.setVisibility(View.VISIBLE)
            channelHolderBinding.currentEventProgress.max = epgEvent.getLengthSec()
            channelHolderBinding.currentEventProgress.progress = epgEvent.getElapsedSec()
        } else {
            channelHolderBinding.currentEventProgress.setVisibility(View.GONE)
        }
        // The listener is set again on every bind, and onTagClicked reads whichever event the tag
        // holds at the time of the tap.
        channelHolderBinding.root.tag = epgEvent
        channelHolderBinding.root.setOnClickListener { view ->
            onTagClicked(this, view)
        }
        // Rows failing this test keep the button GONE from the reset above.
        if (epgEvent.channel.isPaid() && !epgEvent.ticketUrl.isBlank()) {
            val ticketSelected = AppSettings.getTicket(epgEvent.id)
            // With no stored password the button is selected and its tag holds the ticket URL. A
            // tap opens BuyTicketActivity with the URL and the event id as extras.
            if (ticketSelected.password == null) {
                channelHolderBinding.favoriteButton.setSelected(true)
                channelHolderBinding.favoriteButton.setVisibility(View.VISIBLE)
                channelHolderBinding.favoriteButton.tag = epgEvent.ticketUrl
                channelHolderBinding.favoriteButton.setOnClickListener(View.OnClickListener { view ->
                    if (view.tag is String) {
                        val intent = Intent(context, BuyTicketActivity::class.java)
                        intent.putExtra(
                            Constants.getTicketUrlExtra(),
                            if (view.tag is String) view.tag as String? else null as String?
                        )
                        intent.putExtra(Constants.getEventIdExtra(), epgEvent.id)
                        context.startActivity(intent)
                    }
                })
            } else {
                // With a stored password the button is unselected, and a tap shows the password in
                // an alert dialog with a close button.
                channelHolderBinding.favoriteButton.setSelected(false)
                channelHolderBinding.favoriteButton.setVisibility(View.VISIBLE)
                channelHolderBinding.favoriteButton.tag = ticketSelected.password
                channelHolderBinding.favoriteButton.setOnClickListener(View.OnClickListener {
                    createAlertDialog(
                        context,
                        ticketSelected.password,
                        positiveButtonRes = R.string.ss_close,
                        negativeButtonRes = R.string.ss_empty,
                        titleRes = R.string.ss_ticket_password
                    )
                })
            }
        }
        // The parts are joined with ". ", so an empty rating leaves an empty part between two
        // separators.
        channelHolderBinding.root.setContentDescription(channel.nameValue + ". " + epgEvent.title + ". " + rating + ". " + timeRange)
        return channelHolderBinding.root
    }

    init {
        this.context = context
        clickListener = onItemClickListener
        inflater = LayoutInflater.from(context)
        // The first visible list comes from the constructor's text under the same rules as later
        // calls, so an empty text leaves it empty.
        filter(filter)
    }
}
