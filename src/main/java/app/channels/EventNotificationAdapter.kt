/*
 * Lists saved event reminders that have not ended yet, optionally limited to one channel and
 * ordered by start time. The list is rebuilt from AppSettings at construction and on every
 * reloadNotifications call. That includes the call made when a reminder dialog opened from a row
 * reports back through onResult. Each row shows the time range, the length in minutes, the channel
 * logo from the categories map, the title, and a progress bar while the event is airing. Every
 * data change also invokes an optional listener.
 */
package app.channels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.cast.session.CategoryMap
import app.cast.session.Channel
import app.cast.session.EpgEvent
import app.cast.session.EventReminder
import app.cast.session.ResultCallback
import app.database.AppSettings
import app.main2.TvApplication as DigiOnlineApp
import app.ui.binding.EventItemBinding
import hu.pelviza.helper.utils.TimeUtils as Clock
import hu.pelviza.online.v4.R

class EventNotificationAdapter
(
    private val context: Context,
    private val streamId: Int
)
    : BaseAdapter(), ResultCallback
{
    // Declared above the init block, so it already holds null when reloadNotifications first calls
    // notifyDataSetChanged.
    private var dataChangedListener : (() -> Unit)? = null
    fun setOnDataChangedListener(listener : (() -> Unit)?)
    {
        this.dataChangedListener = listener
    }

    // Runs the listener after every refresh, including the two inside each reload and the one in
    // each categories assignment.
    override fun notifyDataSetChanged()
    {
        super.notifyDataSetChanged()
        dataChangedListener?.invoke()
    }

    // Must stay above init, because property initialisers and init blocks run top to bottom and
    // reloadNotifications fills this list.
    private val notifications = ArrayList<EventReminder>()
    // Assigning categories only redraws the rows; it does not reload the reminders.
    var categories: CategoryMap? = null
        set(value)
        {
            field = value
            notifyDataSetChanged()
        }
    init {
        reloadNotifications()
    }

    // This adapter is passed as the dialog callback, so any result there rebuilds the list from
    // storage.
    override fun onResult(eventNotificationItem: EventReminder)
    {
        reloadNotifications()
    }

    override fun getCount(): Int {
        return this.notifications.count()
    }

    override fun getItem(position: Int): Any {

        return this.notifications.get(position)
    }

    override fun getItemId(position: Int): Long {
        val notification = this.notifications.get(position)
        // The reminder's event id doubles as the row id; reloadNotifications keeps event ids
        // unique.
        return notification.eventId
    }

    override fun getView(position: Int, convertView_: View?, parent: ViewGroup?): View {
        val convertView = if (convertView_ != null) {
            convertView_
        } else {
            val inflater = LayoutInflater.from(context)
            inflater.inflate(R.layout.event_notification_holder, parent, false)
        }
        val binding = EventItemBinding.bind(convertView)
        val item = this.notifications[position]
        binding.root.tag = item
        binding.eventDescription.visibility = View.GONE

        // Prepare interval
        if (Clock.isSameDay(Clock.currentTimeMillis(), item.startTimeMillis))
        {
            // Events starting today show only clock times.
            binding.eventInterval.text = context.getString(R.string.ss_event_interval,
                Clock.format("HH:mm", item.startTimeMillis),
                Clock.format("HH:mm", item.endTimeMillis))
        }
        else if (Clock.isSameDay(item.startTimeMillis, item.endTimeMillis))
        {
            // Events on another day that start and end on the same day put the date before the
            // start time.
            binding.eventInterval.text = context.getString(R.string.ss_event_interval,
                Clock.format("yyyy MM. dd\nHH:mm", item.startTimeMillis),
                Clock.format("HH:mm", item.endTimeMillis))


        }
        else {
            // Events that cross midnight use the two-line format, with full date and time for both
            // ends.
            binding.eventInterval.text = context.getString(R.string.ss_event_interval_two_lines,
                Clock.format("yyyy MMM. dd HH:mm", item.startTimeMillis),
                Clock.format("yyyy MMM. dd HH:mm", item.endTimeMillis))
        }
        // end


        // Prepare length
        binding.eventLength.text = context.getString(R.string.ss_event_length_min,
            (item.endTimeMillis - item.startTimeMillis) / (60 * 1000))
        // end


        // Download stream image
        val category = categories
        val stream  = category?.findStream(item.channelId)
        if (stream != null)
        {
            DigiOnlineApp.loadChannelImage(stream, AppSettings.selectedTheme.isDark, binding.channelLogo)
        }
        else
        {
            // Clearing the tag and the image keeps a recycled row from showing the previous
            // channel's logo.
            binding.channelLogo.tag = null
            binding.channelLogo.setImageDrawable(null)
        }
        // end

        // Prepare name
        binding.eventName.text = item.eventName
        // end

        // Progress
        val now = Clock.currentTimeMillis()
        // The comparisons are strict, so there is no bar at the exact start or end instant.
        if (item.startTimeMillis < now && now < item.endTimeMillis) {
            binding.eventProgress.visibility = View.VISIBLE
            // Counts whole minutes: a 20:00–21:30 reminder viewed at 20:45 gives max 90 and
            // progress 45, and the same 90 appears as the length above.
            binding.eventProgress.max        = ((item.endTimeMillis - item.startTimeMillis) / (60 * 1000)).toInt()
            binding.eventProgress.progress   = ((now - item.startTimeMillis) / (60 * 1000)).toInt()
        }
        else {
            binding.eventProgress.visibility = View.GONE
        }
        // Progress end

        binding.root.setOnClickListener {it ->
            val notificationItem = it.tag as? EventReminder
            if (notificationItem != null) {
                // Rebuilds an EpgEvent from the stored reminder fields, converting milliseconds to
                // seconds, so the dialog can show the event without looking it up.
                val event = EpgEvent(Channel(null))
                event.channel.setName(notificationItem.channelName)
                event.title        = notificationItem.eventName
                event.channel.setId(notificationItem.channelId)

                event.channel.setDroidLogoUrl(notificationItem.logoUrl)
                // The stored dark logo takes precedence; otherwise it is taken from the categories
                // map, and it stays null when neither source has one.
                event.channel.setLogoDark(notificationItem.darkLogoUrl ?: this.categories?.findStream(notificationItem.channelId)?.getLogoDarkUrl())

                event.channel.setDroidLogo("")
                event.startSec     = notificationItem.startTimeMillis / 1000
                event.endSec       = notificationItem.endTimeMillis / 1000
                event.id           = notificationItem.eventId
                event.description  = notificationItem.eventDescription ?: ""
                event.longDescription = notificationItem.longEventDescription ?: ""
                // Passing this adapter as the callback makes onResult reload the list after the
                // dialog reports back.
                DigiOnlineApp.showEventNotificationDialog(context, event, this)
            }
        }

        return binding.root
    }

    fun reloadNotifications() {
        this.notifications.clear()
        // Views see an empty list until the refill below finishes and notifies again.
        this.notifyDataSetChanged()

        for (notification in AppSettings.getNotifications()) {
            // Counts already accepted reminders with the same event id, so the first stored copy
            // is kept and later duplicates are skipped.
            val found = this.notifications.count { it.eventId == notification.eventId }
            if (notification.endTimeMillis <= Clock.currentTimeMillis())
                continue
            // A streamId of -1 turns off the channel filter; any other value keeps only that
            // channel's reminders.
            if (this.streamId != -1 && this.streamId != notification.channelId)
                continue
            if (found != 0)
                continue

            this.notifications.add(notification)
        }
        // Sorted by start time, with channel name breaking ties: two 20:00 reminders list channel
        // "A" before "B".
        notifications.sortWith(
            Comparator<EventReminder> { a, b ->
                if (a.startTimeMillis > b.startTimeMillis) {
                    return@Comparator 1
                } else if (a.startTimeMillis < b.startTimeMillis) {
                    return@Comparator -1
                } else {
                    return@Comparator a.channelName.compareTo(b.channelName)
                }
            }
        )
        notifyDataSetChanged()
    }
}
