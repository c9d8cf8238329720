/*
 * Shows free channels as rows with a thumbnail, the current programme and the next programme. The
 * constructor asks DigiOnline.loadEvents for the categories, keeps only unpaid channels and
 * refreshes the list. Each getView call reuses or inflates a row and sizes the info panel to the
 * screen. It then asks loadEvents again, for this channel's current and next event, and starts a
 * BitmapLoader for the thumbnail. The image view's tag holds the row's channel, and each loader
 * callback checks it so that a recycled row never shows another channel's image.
 */
package hu.pelviza.online.v4.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import hu.pelviza.helper.Logger
import hu.pelviza.helper.utils.TimeUtils
import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.tasks.BitmapLoader
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.utils.ReportSender
import hu.pelviza.online.v4.view.Animator
import hu.pelviza.online.v4.view.ProgressBar
import hu.pelviza.online.v4.view.RatingView
import hu.pelviza.online.v4.view.RatioImageView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class ThumbnailAdapter(val mainActivity: Activity, val thumbnailAnimator : Animator?, val onItemClickListener: OnItemClickListener?) : BaseAdapter() {
    /**
     * Replaced as a whole when data arrives, never changed in place. It starts empty, so getCount
     * is 0 until the first callback.
     */
    private var channels = ArrayList<Channel>()
    /**
     * Null if the service cannot be cast, and then getView returns an empty View instead of a row.
     */
    private val inflater : LayoutInflater? = mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater

    init {
        // Only the categories are used here, and the error is ignored. If categories or its
        // channels are null, the list becomes empty.
        DigiOnline.loadEvents(null) {events, categories, error ->
            val thumbs = ArrayList<Channel>()
            categories?.channels?.forEach { channel ->
                if(!channel.isPaid) {
                    thumbs.add(channel)
                }
            }
            // The list is swapped before notifyDataSetChanged, so the list view sees the new size
            // together with the notification.
            channels = thumbs
            notifyDataSetChanged()
        }
    }

    override fun getItem(position: Int): Any {
        return channels[position]
    }

    override fun getItemId(position: Int): Long {
        // Every row has id 0, which works because BaseAdapter reports hasStableIds as false by
        // default.
        return 0
    }

    override fun getCount(): Int {
        return channels.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val channel = channels[position]

        // A recycled view is reused only if it is a RelativeLayout; otherwise a new row is
        // inflated.
        var relativeLayout = convertView as? RelativeLayout
        if(relativeLayout == null) {
            relativeLayout = inflater?.inflate(R.layout.thumbnail_list_item, parent, false) as? RelativeLayout
        }

        val programInfoRelativeLayout = relativeLayout?.findViewById<RelativeLayout>(R.id.program_info_layout)
        val channelNameTextView = relativeLayout?.findViewById<TextView>(R.id.channel_name_textview)

        val currentEventNameTextView = relativeLayout?.findViewById<TextView>(R.id.current_event_name_textview)
        val nextEventNameTextView = relativeLayout?.findViewById<TextView>(R.id.next_event_name_textview)
        val nextEventStaticTextView = relativeLayout?.findViewById<TextView>(R.id.next_event_static_text)
        val currentEventProgressBar = relativeLayout?.findViewById<ProgressBar>(R.id.current_event_progress)
        val currentEventRatingView = relativeLayout?.findViewById<RatingView>(R.id.current_event_rating_view)
        val currentEventIntervalTextView = relativeLayout?.findViewById<TextView>(R.id.current_event_interval_textview)
        val currentEventTimeTextView = relativeLayout?.findViewById<TextView>(R.id.current_event_time_textview)
        val backgroundImageView = relativeLayout?.findViewById<RatioImageView>(R.id.background_imageview)

        // These parts of the spoken description stay empty unless the event callback fills them
        // before the descriptions are built at the end of getView.
        var currEventAccessibilityText = ""
        var currEventAccessibilityRatingText = ""
        var currEventAccessibilityProgressText = ""
        var nextEventAccessibilityText = ""

        // Moves the info panel and the rating badge above the background image in the
        // RelativeLayout's drawing order.
        programInfoRelativeLayout?.bringToFront()
        currentEventRatingView?.bringToFront()

        val metrics = mainActivity.resources
        val screenWidth = metrics.displayMetrics.widthPixels
        val screenHeight = metrics.displayMetrics.heightPixels

        // The panel takes 60% of the width in portrait and 40% in landscape. For example,
        // 1080x1920 gives 648 px and 1920x1080 gives 768 px.
        val multiplier = if(screenWidth < screenHeight) {
            0.6
        }
        else {
            0.4
        }

        programInfoRelativeLayout?.layoutParams?.width = (screenWidth * multiplier).toInt()


        channelNameTextView?.text = channel.streamName
        nextEventStaticTextView?.visibility = View.GONE

        // The channel in this tag serves both the click handler and the identity check in the
        // bitmap callbacks.
        backgroundImageView?.tag = channel
        backgroundImageView?.setOnClickListener {
            onItemClickListener?.onChannelItemClicked(this, (it.tag) as? Channel)
        }

        // Starts as the channel and is replaced by the current event when one exists. The panel's
        // click handler reacts only to an Event tag.
        programInfoRelativeLayout?.tag = channel

        DigiOnline.loadEvents(null) {events, categories, error ->
            val currentEvent = events?.getCurrentEvent(channel)


            if(events != null && currentEvent != null) {
                // An empty current event skips the name, the click handler and the spoken texts,
                // but the rest of this branch still shows its interval, length and progress.
                if (!currentEvent.isEmpty) {
                    currEventAccessibilityText = currentEvent.name

                    programInfoRelativeLayout?.tag = currentEvent
                    programInfoRelativeLayout?.setOnClickListener {
                        (it.tag as? Event)?.let { event ->
                            onItemClickListener?.onEventItemClicked(this, event)
                        }
                    }

                    // Rating codes are matched in lower case, and both "x" and "18" use the 18
                    // label. Any other code adds no rating text.
                    currEventAccessibilityRatingText = when(currentEvent.ratingValue.toLowerCase()) {
                        "x" -> "${mainActivity.getString(R.string.dsc_rating)}: ${mainActivity.getString(R.string.dsc_rating_18)}"
                        "6" -> "${mainActivity.getString(R.string.dsc_rating)}: ${mainActivity.getString(R.string.dsc_rating_6)}"
                        "12" -> "${mainActivity.getString(R.string.dsc_rating)}: ${mainActivity.getString(R.string.dsc_rating_12)}"
                        "15" -> "${mainActivity.getString(R.string.dsc_rating)}: ${mainActivity.getString(R.string.dsc_rating_15)}"
                        "16" -> "${mainActivity.getString(R.string.dsc_rating)}: ${mainActivity.getString(R.string.dsc_rating_16)}"
                        "18" -> "${mainActivity.getString(R.string.dsc_rating)}: ${mainActivity.getString(R.string.dsc_rating_18)}"
                        else -> ""
                    }

                    // The elapsed time is divided by 60 to give minutes. For example, 1530 gives
                    // 25.
                    currEventAccessibilityProgressText = "${mainActivity.getString(R.string.dsc_length)}: ${currentEvent.lengthMinutes} ${mainActivity.getString(R.string.dsc_minute)}. ${mainActivity.getString(R.string.dsc_elapsed)} ${currentEvent.elapsedTime / 60} ${mainActivity.getString(R.string.dsc_minute)}"
                }

                val nextEvent = events.getNextEvent(channel)




                // The comparison ignores case, so "HUN" and "hun" both show the rating badge.
                if (currentEvent.ratingCountry.compareTo("hun", true) == 0) {
                    currentEventRatingView?.visibility = View.VISIBLE
                    currentEventRatingView?.setRating(currentEvent.ratingValue)
                }
                else {
                    //remove rating view
                    val layoutParams = currentEventTimeTextView?.layoutParams as? RelativeLayout.LayoutParams
                    // With the badge hidden, the time text moves to the parent's right edge.
                    // ALIGN_PARENT_END exists only from API 17, so it is added only there.
                    layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_END)
                    }
                    currentEventRatingView?.visibility = View.GONE
                }

                currentEventProgressBar?.visibility = View.VISIBLE

                currentEventNameTextView?.visibility = View.VISIBLE

                currentEventTimeTextView?.visibility = View.VISIBLE
                currentEventProgressBar?.visibility = View.VISIBLE
                currentEventIntervalTextView?.visibility = View.VISIBLE
                currentEventTimeTextView?.visibility = View.VISIBLE

                currentEventIntervalTextView?.text = currentEvent.interval
                currentEventNameTextView?.text = currentEvent.name


                // The bar's maximum is the event length and its progress is the elapsed time.
                currentEventProgressBar?.maximum = currentEvent.length
                currentEventProgressBar?.progress = currentEvent.elapsedTime

                currentEventTimeTextView?.text = currentEvent.stringLength

                if (!nextEvent.isEmpty) {
                    nextEventStaticTextView?.visibility = View.VISIBLE
                    nextEventNameTextView?.visibility = View.VISIBLE

                    nextEventNameTextView?.text = nextEvent.name

                    // The start time in seconds is multiplied by 1000 to milliseconds before it is
                    // compared with the end of the current day.
                    val startsToday = TimeUtils.getEndOfCurrentDay() > nextEvent.startSec * 1000L
                    val df = if(startsToday) {
                       // A start later today shows only the hour and minute. A later day also
                       // shows the month name and day, using the device locale.
                       SimpleDateFormat("HH 'óra' mm 'perckor'", Locale.ENGLISH)
                    }
                    else {
                        SimpleDateFormat("MMMM d HH 'óra' mm 'perckor'", Locale.getDefault())
                    }
                    // later days repeat the "starts" label before the date
                    val startsPrefix = if(startsToday) "" else "${mainActivity.getString(R.string.dsc_starts)} "

                    // For a later day, the starts label therefore appears twice, once before the
                    // colon and once before the date.
                    nextEventAccessibilityText = "${mainActivity.getString(R.string.dsc_next_event)}: ${nextEvent.name}. ${mainActivity.getString(R.string.dsc_starts)}: $startsPrefix${df.format(Date(nextEvent.startSec * 1000L) )}"
                }
                else {
                    nextEventStaticTextView?.visibility = View.GONE
                    nextEventNameTextView?.visibility = View.GONE
                }
            }
            else {
                // Without event data, the progress bar and badge are hidden and placeholders are
                // shown. The next-event label gets the no-EPG text but keeps the GONE state set
                // earlier in getView.
                currentEventProgressBar?.visibility = View.GONE
                currentEventRatingView?.visibility = View.GONE
                currentEventTimeTextView?.text = " -- "
                currentEventIntervalTextView?.text = " -- "

                currentEventNameTextView?.setText(R.string.ss_no_epg)
                nextEventStaticTextView?.setText(R.string.ss_no_epg)
            }
        }

        // A new loader is made on every bind. Its callbacks capture this row's channel and views.
        val bitmapLoader = BitmapLoader(channel.thumbKey, channel.thumbnailUrl, object : DataLoaderListener<Bitmap>() {
            override fun onLoadStarted() {
                // Shows the default bitmap while loading. If that bitmap is null, the ratio works
                // out to 0/1, so 0. Any exception here is swallowed.
                backgroundImageView?.setImageBitmap(MainActivity.DEFAULT_BITMAP)

                try {
                    val hwRatio = (MainActivity.DEFAULT_BITMAP?.height?.toFloat() ?: 0f) / (MainActivity.DEFAULT_BITMAP?.width?.toFloat() ?: 1f)
                    backgroundImageView?.setHeightRatio(hwRatio)
                }
                catch(e : Exception) {

                }

            }

            override fun onLoadError(error: DataLoaderError) {
                // Only logs the error, so the default image stays.
                Logger.logError(error.exception, ReportSender)
            }


            override fun onLoadedFromCache(data: Bitmap) {
                super.onLoadedFromCache(data)

                // The tag check skips the result when the row has been recycled for another
                // channel before the load finished.
                if(channel == backgroundImageView?.tag) {
                    backgroundImageView?.setImageBitmap(data)

                    try {
                        // The ratio is height over width. For example, 360/640 gives 0.5625, so on
                        // a 1080 px wide display the animator gets 1080x607.
                        val hwRatio = data.height.toFloat() / data.width
                        backgroundImageView?.setHeightRatio(hwRatio)

                        val display = mainActivity.windowManager.defaultDisplay
                        val size = Point()

                        display.getSize(size)
                        // The animator gets the full display width and the same aspect ratio as
                        // the thumbnail.
                        thumbnailAnimator?.setLayoutParams(RelativeLayout.LayoutParams(size.x, (size.x * hwRatio).toInt()))
                    }
                    catch(e : Exception) {
                        Logger.logError(e, ReportSender)
                    }
                }
            }

            // A bitmap from the memory cache goes through the same steps as one from the disk
            // cache.
            override fun onLoadedFromMemoryCache(result: Bitmap) {
                super.onLoadedFromMemoryCache(result)
                if(channel == backgroundImageView?.tag) {
                    backgroundImageView?.setImageBitmap(result)
                    try {
                        val hwRatio = result.height.toFloat() / result.width
                        backgroundImageView?.setHeightRatio(hwRatio)

                        val display = mainActivity.windowManager.defaultDisplay
                        val size = Point()

                        display.getSize(size)
                        thumbnailAnimator?.setLayoutParams(RelativeLayout.LayoutParams(size.x, (size.x * hwRatio).toInt()))
                    }catch(e : Exception) {
                        Logger.logError(e, ReportSender)
                    }
                }
            }

            override fun onLoadFinished(data: Bitmap) {
                // The bitmap goes to the superclass's onLoadedFromServer, then is shown and sized
                // as in the cache paths.
                super.onLoadedFromServer(data)
                if(channel == backgroundImageView?.tag) {
                    backgroundImageView?.setImageBitmap(data)
                    try {
                        val hwRatio = data.height.toFloat() / data.width
                        backgroundImageView?.setHeightRatio(hwRatio)

                        val display = mainActivity.windowManager.defaultDisplay
                        val size = Point()

                        display.getSize(size)
                        thumbnailAnimator?.setLayoutParams(RelativeLayout.LayoutParams(size.x, (size.x * hwRatio).toInt()))
                    }catch(e : Exception) {
                        Logger.logError(e, ReportSender)
                    }
                }
            }
        })

        bitmapLoader.start()

        // The same spoken text goes on both the image and the info panel. Any part the event
        // callback has not filled yet is an empty string between the dots.
        backgroundImageView?.contentDescription = "${channel.streamName}. $currEventAccessibilityText. $currEventAccessibilityRatingText. $currEventAccessibilityProgressText. $nextEventAccessibilityText"
        programInfoRelativeLayout?.contentDescription = "${channel.streamName}. $currEventAccessibilityText. $currEventAccessibilityRatingText. $currEventAccessibilityProgressText. $nextEventAccessibilityText"

        // If inflation failed, an empty View is returned so the list still gets a non-null row.
        return relativeLayout ?: View(mainActivity)
    }
}
