/*
 * Shows events in an EventGridView inside a SwipeRefreshLayout, points the main activity's action
 * button at this fragment, and turns grid clicks into calls on the main activity. Loading starts
 * in onCreateView through updateContent, which shows the progress bar and hides it again in the
 * grid's completion callback. Channel taps either open a cast-or-channel dialog or go straight to
 * the channel view. Play sets the shared media player's event and quality before starting
 * MainActivity, and buy opens BuyTicketActivity with the event's ticket data.
 */
package hu.pelviza.online.v4.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.BuyTicketActivity
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.adapter.OnCompletionListener
import hu.pelviza.online.v4.adapter.OnItemClickListener
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.view.EventGridView

class EventGridFragment : BaseFragment(), OnItemClickListener, OnCompletionListener, View.OnClickListener {
    private var eventGridView: EventGridView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_tv_event_list, container,false)

        swipeRefreshLayout = view?.findViewById(R.id.eventListSwipeRefreshLayout)

        eventGridView = view?.findViewById(R.id.eventGridLayout)

        // This listener fires only while the layout is enabled, and the layout is disabled a few
        // lines below.
        swipeRefreshLayout?.setOnRefreshListener { updateContent() }

        eventGridView?.setOnItemClickListener(this)

        // The refresh gesture is blocked while the layout itself reports that it can scroll up
        // (direction -1). With no layout the result is false, so the gesture is allowed.
        swipeRefreshLayout?.setOnChildScrollUpCallback { parent, child -> swipeRefreshLayout?.canScrollVertically(-1)?:false}

        swipeRefreshLayout?.isEnabled = false

        mainActivity?.actionButton?.setImageResource(R.drawable.ic_list)
        mainActivity?.actionButton?.show()
        mainActivity?.actionButton?.bringToFront()
        mainActivity?.actionButton?.setOnClickListener(this)

        updateContent()

        return view
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            else -> {}
        }
    }

    /**
     * Clears only the refresh indicator. updateContent passes its own listener, which also hides
     * the progress bar.
     */
    override fun onComplete(sender: Any) {
        swipeRefreshLayout?.isRefreshing = false
    }

    private fun updateContent() {
        // The progress bar is shown before loading starts, and only the completion callback below
        // hides it again.
        progressBar?.visibility = View.VISIBLE
        this.eventGridView?.updateData(object : OnCompletionListener {
            override fun onComplete(sender: Any) {
                swipeRefreshLayout?.isRefreshing = false
                progressBar?.visibility = View.GONE
            }
        })
        // The menu item and bar title are set again on every load, not only on the first.
        mainActivity?.setMarked(R.string.main_menu_button_event_list)
        mainActivity?.setBarTitle(R.string.main_menu_button_event_list)
    }

    override fun onResume() {
        super.onResume()
        // Redraws the grid when the fragment comes back, without loading the data again.
        eventGridView?.invalidate()
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////// OnItemClickListener IMPLEMENTATION ////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onChannelItemClicked(adapter: BaseAdapter?, clickedChannel: Channel?) {
        // A null channel is ignored, so no dialog opens and no navigation happens.
        if (clickedChannel == null) {
            return
        }
        val activity = mainActivity?:return
        // The result is null when the activity has no cast name or is not connected; otherwise it
        // is the dialog returned by show(). The dialog's buttons then either start cast playback,
        // labelled with the cast name, or open the channel view.
        val castItemName = activity.castName?.let { castName ->
            return@let if (activity.isConnectedToCast) {
                val builder = AlertDialog.Builder(activity)
                builder.setPositiveButton(castName) { dialog, which -> activity.startCastPlay(Event(clickedChannel)) }
                builder.setTitle(R.string.ss_select_action)
                builder.setIcon(R.drawable.ic_mr_button_connected_00_light)
                builder.setNegativeButton(R.string.ss_show_channel) { dialog, which -> activity.showEventInChannelFragment(Event(clickedChannel)) }
                builder.show()
            } else {
                null
            }
        }
        // The cast dialog decides what happens with the channel
        if (castItemName != null) {
            return
        }
        // Reached when no dialog was shown, so the channel opens directly.
        activity.showEventInChannelFragment(Event(clickedChannel))
    }

    override fun onChannelItemLongClicked(adapter: BaseAdapter?, clickedChannel: Channel?) {
        // Long clicks on a channel do nothing here.
        return
    }

    override fun onEventItemClicked(adapter: BaseAdapter?, event: Event) {
        mainActivity?.showEventDetails(event)
    }

    override fun onEventPlayClicked(adapter: BaseAdapter?, event: Event) {
        // The shared media player gets the event and the stored default quality before the
        // activity starts, with E_START_FULLSCREEN set to true.
        DigiOnline.instance?.mediaPlayer?.event = event
        DigiOnline.instance?.mediaPlayer?.quality = Database.getDefaultQuality()
        val i = Intent(mainActivity, MainActivity::class.java)
        i.putExtra("E_START_FULLSCREEN", true)
        mainActivity?.startActivity(i)
    }

    override fun onEventBuyClicked(adapter: BaseAdapter?, event: Event) {
        val i = Intent(mainActivity, BuyTicketActivity::class.java)
        // The ticket URL and event id go to BuyTicketActivity as extras.
        i.putExtra("E_TICKET_URL", event.ticketUrl)
        i.putExtra("E_EVENT_ID", event.id)
        mainActivity?.startActivity(i)
    }

    override fun onUrlClicked(adapter: BaseAdapter?, url: String) {
    }

    companion object {
        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance(): EventGridFragment {
            return EventGridFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
