/*
 * Shows premium events as list rows. It loads all events asynchronously and keeps those on paid
 * channels that are not outdated and that match the chosen category and channel.
 * setSelectedCategoryAndChannel starts each reload and shows the given progress bar. When the load
 * returns, it replaces the event list, refreshes the list and reports completion through
 * OnCompletionListener. getView binds one event per row: channel and event names, time interval
 * and progress, an optional rating, a ticket control that offers purchase or shows the stored
 * password, and a logo fetched by BitmapLoader. Row and ticket taps go to OnItemClickListener with
 * this adapter.
 */
package hu.pelviza.online.v4.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.Events
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.dialog.DialogBuilder
import hu.pelviza.online.v4.tasks.BitmapLoader
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.utils.ReportSender
import hu.pelviza.online.v4.view.RatingView

class PremiumEventListAdapter(private val context: Context,
                              selectedCategory: Long,
                              selectedChannel: Long,
                              progressBar: ProgressBar?,
                              private val onItemClickListener: OnItemClickListener?,
                              private val onCompletionListener: OnCompletionListener?
                              ) : BaseAdapter() {

    private val inflater: LayoutInflater? = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
    /**
     * Long.MIN_VALUE start values make the constructor's first call differ from the stored
     * selection, so the initial load runs unless both arguments are Long.MIN_VALUE themselves.
     */
    private var selectedCategory: Long = Long.MIN_VALUE
    private var selectedChannel: Long = Long.MIN_VALUE

    @Suppress("JoinDeclarationAndAssignment")
    private var events: List<Event>

    init {
        // Assigned before the load starts, so getCount reports 0 while the first response is
        // pending.
        this.events = arrayListOf()
        setSelectedCategoryAndChannel(selectedCategory, selectedChannel, progressBar)
    }

    fun setSelectedCategoryAndChannel(category: Long, channel: Long, progressBar: ProgressBar?) {
        // Re-selecting the current pair does nothing: there is no reload, no progress bar change
        // and no completion callback.
        if (category == this.selectedCategory && channel == this.selectedChannel) {
            return
        }

        this.selectedCategory = category
        this.selectedChannel = channel

        progressBar?.visibility = View.VISIBLE

        // The filter inside reads the fields when the response arrives. If the selection changes
        // again before this load returns, its result is filtered with the newer selection.
        DigiOnline.loadEvents(null) {i: Events?, _, e: DataLoaderError? ->
            when {
                (e != null) -> {
                    // On a failed load the previous list is kept; the caller still gets onComplete
                    // so it can end its own waiting state.
                    progressBar?.visibility = View.GONE
                    onCompletionListener?.onComplete(this)
                }
            }

            when {
                (i != null) -> {
                    val eventList: ArrayList<Event> = ArrayList()
                    // A negative category or channel means no filter on that field. For example,
                    // category -1 and channel 5 keep every paid, current event whose channel
                    // streamId is 5, in any category.
                    i.forEach { event ->
                        when {
                            (event.channel.isPaid &&
                                    !event.isOutDated &&
                                    (this.selectedCategory < 0 || event.channel.category.position == this.selectedCategory) &&
                                    (this.selectedChannel < 0 || event.channel.streamId == this.selectedChannel)) -> {
                                eventList.add(event)
                            }
                        }
                    }
                    // The list is replaced as a whole rather than changed in place;
                    // notifyDataSetChanged then makes the view ask getCount and getView again.
                    this.events = eventList
                    this.notifyDataSetChanged()
                    progressBar?.visibility = View.GONE
                    progressBar?.visibility = View.GONE
                    onCompletionListener?.onComplete(this)
                }
            }
        }
    }

    override fun getCount(): Int {
        return events.size
    }

    override fun getItem(position: Int): Any {
        return events[position]
    }

    override fun getItemId(position: Int): Long {
        return events[position].id
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row keeps the text, listeners, tags and layout rules of an earlier event, so
        // every part below is set again on each bind.
        val view: View? = convertView ?: inflater?.inflate(R.layout.channel_holder, parent, false)

        val event = this.events[position]
        val channel = event.channel

        // The row click listener below also reads this tag to find the tapped event.
        view?.tag = event

        val logo: ImageView? = view?.findViewById(R.id.channel_logo)
        val name: TextView? = view?.findViewById(R.id.channel_stream_name)
        val chanelName: TextView? = view?.findViewById(R.id.event_time_name)
        val time: TextView? = view?.findViewById(R.id.event_time_interval)
        val progressBar: hu.pelviza.online.v4.view.ProgressBar? = view?.findViewById(R.id.event_time_progress_bar)
        val ratingView: RatingView? = view?.findViewById(R.id.event_rating)

        val ticketView: TextView? = view?.findViewById(R.id.event_have_access)

        // The favourite star and parent control are hidden in premium rows, while the ticket
        // control is always shown.
        view?.findViewById<View>(hu.pelviza.online.v4.R.id.fav_star)?.visibility = View.GONE
        view?.findViewById<View>(hu.pelviza.online.v4.R.id.parent_control)?.visibility = View.GONE
        ticketView?.visibility = View.VISIBLE

        name?.text = channel.streamName

        // The row is tagged with its event; the logo is only set if the row still shows that event
        val bitmapLoader: BitmapLoader = BitmapLoader(channel.logoKey, channel.logoUrl, object : DataLoaderListener<Bitmap>() {

            override fun onLoadStarted() {
                // Showing the default logo when loading starts replaces a logo left over from the
                // recycled row's previous event.
                logo?.setImageBitmap(MainActivity.DEFAULT_BITMAP)
            }

            override fun onLoadError(error: DataLoaderError) {
                Logger.logError(error.exception, ReportSender)
            }

            override fun onLoadedFromCache(data: Bitmap) {
                super.onLoadedFromCache(data)
                if (event == view?.tag) {
                    logo?.setImageBitmap(data)
                }
            }

            override fun onLoadedFromMemoryCache(result: Bitmap) {
                super.onLoadedFromMemoryCache(result)
                if (event == view?.tag) {
                    logo?.setImageBitmap(result)
                }
            }

            override fun onLoadFinished(data: Bitmap) {
                super.onLoadedFromServer(data)
                if (event == view?.tag) {
                    logo?.setImageBitmap(data)
                }
            }
        })

        // The size is set here because the loader only starts at the end of getView.
        bitmapLoader.setSquareSize(200)
        chanelName?.text = event.name

        // A rating is shown only for the country "hun", in any letter case; any other country
        // hides it.
        if (event.ratingCountry.compareTo("hun", true) == 0) {
            ratingView?.visibility = View.VISIBLE

            val paramsX: RelativeLayout.LayoutParams? = ticketView?.layoutParams as? RelativeLayout.LayoutParams
            // addRule with 0 removes a rule, so the ticket drops vertical centering and sits below
            // the rating; the else branch reverses both rules. Setting both rules in each branch
            // stops a recycled row from keeping the other layout.
            paramsX?.addRule(RelativeLayout.CENTER_VERTICAL, 0)

            val paramsY: RelativeLayout.LayoutParams? = ticketView?.layoutParams as? RelativeLayout.LayoutParams
            paramsY?.addRule(RelativeLayout.BELOW,  R.id.event_rating)

            ratingView?.rating = event.ratingValue

        } else {
            ratingView?.visibility = View.GONE

            val paramsX: RelativeLayout.LayoutParams? = ticketView?.layoutParams as? RelativeLayout.LayoutParams
            paramsX?.addRule(RelativeLayout.CENTER_VERTICAL, 1)

            val paramsY: RelativeLayout.LayoutParams? = ticketView?.layoutParams as? RelativeLayout.LayoutParams
            paramsY?.addRule(RelativeLayout.BELOW, 0)
        }

        progressBar?.visibility = View.VISIBLE
        // The custom progress bar takes the event length as its maximum and the elapsed time as
        // its progress, in whatever units Event provides.
        progressBar?.maximum = event.length
        progressBar?.progress = event.elapsedTime
        time?.text = event.interval

        val ticket = Database.getTicket(event.id)
        // A ticket with no password is treated as not bought, so the control offers purchase.
        if (ticket.password == null) {
            ticketView?.setText(R.string.ic_card)
            ticketView?.setTextColor(context.resources.getColor(R.color.digi_blue_negative))
            // Tagging the ticket view with the event lets the click listener take the event from
            // the tapped view.
            ticketView?.tag = event
            ticketView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    (view.tag as? Event)?.let {
                        (view.tag as? Event)?.let {
                            onItemClickListener?.onEventBuyClicked(this@PremiumEventListAdapter, it)
                        }
                    }
                }
            })
        } else {
            ticketView?.setText(R.string.ic_card_ok)
            ticketView?.setTextColor(context.resources.getColor(R.color.dk_green))
            // Replacing the tag keeps a recycled ticket view from carrying the previous row's
            // event.
            ticketView?.tag = ticket.password
            ticketView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The dialog shows the password of the captured ticket, with only a close
                    // button.
                    val alertDialogBuilder = DialogBuilder(context)
                    alertDialogBuilder.setTitle(R.string.ss_ticket_password)
                    alertDialogBuilder.setMessage(ticket.password)
                    alertDialogBuilder.setNegativeButton(R.string.ss_close, null)
                    alertDialogBuilder.show()
                }
            })
        }

        view?.setOnClickListener(object : View.OnClickListener {
            // The view argument here is the row itself, whose tag holds the bound event.
            override fun onClick(view: View) {
                (view.tag as? Event)?.let {
                    onItemClickListener?.onEventItemClicked(this@PremiumEventListAdapter, it)
                }
            }
        })

        // Started last, after the tag and views are set, so early cache hits find the row already
        // bound to this event.
        bitmapLoader.start()

        return view ?: View(context)
    }
}
