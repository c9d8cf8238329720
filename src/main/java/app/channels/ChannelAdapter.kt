/*
 * Fills each row of a channel list with the channel name and logo. It also shows the programme now
 * airing, with its time range, length and progress bar, and the next programme when that is known.
 * Both events are looked up per channel in the shared EventList2. The same pass builds one spoken
 * description from the name, current title, rating, length and next start time, and puts it on
 * both the logo and the programme area. Taps go to the EventActionListener: the logo passes the
 * Channel from its tag, and the programme area passes the current EpgEvent.
 */
package app.channels

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.cast.session.Channel
import app.cast.session.EpgEvent
import app.cast.session.EventList2
import app.main2.TvApplication as DigiOnlineApp
import app.ui.binding.ChannelEventBinding
import hu.pelviza.helper.utils.TimeUtils as Clock
import hu.pelviza.online.v4.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChannelAdapter
(
    private val mainActivity: Activity,
    private val events: EventList2,
    private val onItemClickListener: EventActionListener?,
    private val channels: ArrayList<Channel>
)
    : BaseAdapter()
{
    private val inflater = LayoutInflater.from(mainActivity)

    override fun getCount(): Int {
        return channels.count()
    }

    override fun getItem(position: Int): Any {
        return channels.get(position)
    }

    // Every row reports id 0, so ids cannot tell rows apart.
    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun getView(position: Int, convertView_: View?, parent: ViewGroup?): View {
        val channel = channels[position]
        val convertView = convertView_ ?: inflater.inflate(R.layout.thumbnail_list_item, parent, false)
        val binding = ChannelEventBinding.bind(convertView)

        binding.channelName.text = channel.getName()
        // Hidden first, and shown again below only when a complete next event is found.
        binding.nextEventLabel.visibility = View.GONE

        binding.thumbnailImage.tag = channel
        binding.thumbnailImage.setOnClickListener{
            onItemClickListener?.onEventSelected(this@ChannelAdapter, it.tag as? Channel)
        }

        // The tag starts as the channel and is replaced by the event only when the current event
        // is complete. The click handler casts the tag to EpgEvent, so a channel tag makes the tap
        // do nothing.
        binding.programInfo.tag = channel

        // EPG state
        val currentEvent = events.findCurrent(channel)
        // These stay empty when there is no event data, which leaves empty segments between the ".
        // " separators of the content description.
        var currentEpgDescription = ""
        var currentEpgRatingValue = ""
        var currentEpgLengthValue = ""
        var nextEpgDescription    = ""

        if (!currentEvent.isIncomplete()) {
            currentEpgDescription = currentEvent.title
            binding.programInfo.tag = currentEvent
            binding.programInfo.setOnClickListener {
                val event = it.tag as? EpgEvent
                if (event != null) {
                    this.onItemClickListener?.onTicketClick(this@ChannelAdapter, event)
                }
            }

            // Matches the lower-cased rating: "6" through "18" each pick their own label, "x"
            // reuses the 18 label, and any other value gives an empty string.
            currentEpgRatingValue = when (currentEvent.ratingValue.lowercase()) {
                "6"  -> mainActivity.getString(R.string.dsc_rating) + ": " + mainActivity.getString(R.string.dsc_rating_6)
                "12" -> mainActivity.getString(R.string.dsc_rating) + ": " + mainActivity.getString(R.string.dsc_rating_12)
                "15" -> mainActivity.getString(R.string.dsc_rating) + ": " + mainActivity.getString(R.string.dsc_rating_15)
                "16" -> mainActivity.getString(R.string.dsc_rating) + ": " + mainActivity.getString(R.string.dsc_rating_16)
                "18" -> mainActivity.getString(R.string.dsc_rating) + ": " + mainActivity.getString(R.string.dsc_rating_18)
                "x"  -> mainActivity.getString(R.string.dsc_rating) + ": " + mainActivity.getString(R.string.dsc_rating_18)
                else -> ""
            }
            // Elapsed minutes use integer division, so 150 seconds reads as 2.
            currentEpgLengthValue = mainActivity.getString(R.string.dsc_length) + ": " + currentEvent.getDurationMinutes() + " " + mainActivity.getString(R.string.dsc_minute) + ". " + mainActivity.getString(R.string.dsc_elapsed) + " " + (currentEvent.getElapsedSec()) / 60 + " " + mainActivity.getString(R.string.dsc_minute)
        }
        val nextEvent    = events.findNext(channel)

        // Show EPG data for current program
        if (currentEvent.ratingCountry.compareTo("hun", true) == 0) {
            binding.currentEventRating.visibility = View.VISIBLE
            binding.currentEventRating.setRating(currentEvent.ratingValue)
        }
        else {
            binding.currentEventRating.visibility = View.GONE
        }
        binding.currentEventProgress.visibility = View.VISIBLE

        binding.currentEventName.visibility = View.VISIBLE
        binding.currentEventInterval.visibility = View.VISIBLE
        binding.currentEventProgress.visibility = View.VISIBLE
        // Progress is counted in seconds: a 3,600 second event with 900 seconds elapsed fills a
        // quarter of the bar.
        binding.currentEventProgress.max = currentEvent.getLengthSec()
        binding.currentEventProgress.progress = currentEvent.getElapsedSec()
        binding.currentEventInterval.visibility = View.VISIBLE
        binding.currentEventLength.visibility = View.VISIBLE
        binding.currentEventInterval.text = currentEvent.getTimeRange()
        binding.currentEventName.text = currentEvent.title
        binding.currentEventLength.text = currentEvent.getDurationLabel()

        // Show next program EPG data
        if (!nextEvent.isIncomplete()) {
            binding.nextEventLabel.visibility = View.VISIBLE
            binding.nextEventName.visibility = View.VISIBLE
            binding.nextEventName.text = nextEvent.title
            // startSec is in seconds, hence the multiplication by 1000 for millisecond comparison
            // and dates. When the next start has already passed, only the clock time is spoken, in
            // the English locale; otherwise month and day are added, in the default locale.
            nextEpgDescription = if (Clock.currentTimeMillis() > nextEvent.startSec * 1000) {
                mainActivity.getString(R.string.dsc_next_event) + ": " + nextEvent.title + ". " + mainActivity.getString(R.string.dsc_starts) + ": " + SimpleDateFormat("HH 'óra' mm 'perckor'", Locale.ENGLISH).format(Date(nextEvent.startSec * 1000))
            }
            else {
                mainActivity.getString(R.string.dsc_next_event) + ": " + nextEvent.title + ". " + mainActivity.getString(R.string.dsc_starts) + ": " + SimpleDateFormat("MMMM d HH 'óra' mm 'perckor'", Locale.getDefault()).format(Date(nextEvent.startSec * 1000))
            }
        }
        else {
            binding.nextEventLabel.visibility = View.GONE
            binding.nextEventName.visibility  = View.GONE
        }

        // Set again just before the logo load, so the view passed to loadChannelLogo carries this
        // row's channel.
        binding.thumbnailImage.tag = channel
        DigiOnlineApp.loadChannelLogo(channel, binding.thumbnailImage)

        // Both views get the same text, so a screen reader reads the full row from either one.
        binding.thumbnailImage.contentDescription = channel.getName() + ". " + currentEpgDescription + ". " + currentEpgRatingValue + ". " + currentEpgLengthValue + ". " + nextEpgDescription
        binding.programInfo.contentDescription    = channel.getName() + ". " + currentEpgDescription + ". " + currentEpgRatingValue + ". " + currentEpgLengthValue + ". " + nextEpgDescription

        return binding.root
    }
}
