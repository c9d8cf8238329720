package hu.pelviza.online.v4.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView

import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.adapter.EventSearchListAdapter
import hu.pelviza.online.v4.adapter.OnItemClickListener

/**
 * Lists the events that match the filter given to newInstance.
 */
class EventSearchFragment : BaseFragment(), OnItemClickListener {

    private var eventListView: ListView? = null
    private var eventSearchListAdapter: EventSearchListAdapter? = null
    private val filterString: String?
        get() = arguments?.getString("filter")

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////// FRAGMENT OVERRIDES /////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_event_list, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Looks the list up in the activity's view hierarchy, not in this fragment's returned
        // view.
        eventListView = mainActivity?.findViewById(R.id.eventList)

        // The adapter is built once and needs both a filter and an attached activity. If either is
        // missing, the list gets no adapter. Later starts give the list, which may be a new one, the
        // same adapter and apply the same filter again.
        if (eventSearchListAdapter == null) {
            val filter = filterString
            if (filter != null) {
                val activity = mainActivity
                if (activity != null) {
                    eventSearchListAdapter = EventSearchListAdapter(activity, filter, progressBar, this)
                    eventListView?.adapter = eventSearchListAdapter
                }
            }
        } else {
            eventListView?.adapter = eventSearchListAdapter
            eventSearchListAdapter?.setFilter(filterString)
        }

        // While search is shown, the clear button is disabled and the main navigation buttons are
        // hidden. Nothing in this class restores them.
        mainActivity?.findViewById<View>(R.id.main_clearbtn)?.isEnabled = false

        mainActivity?.findViewById<View>(R.id.main_btn_refresh)?.visibility = View.GONE
        mainActivity?.findViewById<View>(R.id.main_btn_live)?.visibility = View.GONE
        mainActivity?.findViewById<View>(R.id.main_btn_event)?.visibility = View.GONE
        mainActivity?.findViewById<View>(R.id.main_btn_channel)?.visibility = View.GONE
        mainActivity?.findViewById<View>(R.id.main_btn_chronological)?.visibility = View.GONE
        mainActivity?.findViewById<View>(R.id.main_btn_tvpage)?.visibility = View.GONE
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////// OnItemClickListener IMPLEMENTATION /////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onChannelItemClicked(adapter: BaseAdapter?, clickedChannel: Channel?) {
    }

    override fun onChannelItemLongClicked(adapter: BaseAdapter?, clickedChannel: Channel?) {

    }

    override fun onEventItemClicked(adapter: BaseAdapter?, event: Event) {
        mainActivity?.showEventDetails(event)
    }

    override fun onEventPlayClicked(adapter: BaseAdapter?, event: Event) {

    }

    override fun onEventBuyClicked(adapter: BaseAdapter?, event: Event) {

    }

    override fun onUrlClicked(adapter: BaseAdapter?, url: String) {

    }

    companion object {

        /**
         * The filter goes in the arguments, which the system hands on to a recreated instance. An
         * instance created any other way has a null filter, so no adapter is set.
         */
        fun newInstance(filter: String): EventSearchFragment {
            val f = EventSearchFragment()
            f.arguments = Bundle().apply { putString("filter", filter) }
            return f
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
