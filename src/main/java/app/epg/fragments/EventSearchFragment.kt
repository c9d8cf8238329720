/*
 * Searches programme events for the text held in the companion object. The first load requests
 * programmes one day at a time, from today through maxDaysAhead more days, and merges them by
 * event id. It then builds an EventListAdapter2 from the merged events and the query. Later loads
 * reuse that adapter and only re-filter it with the current text. The header serves as the status
 * line, showing "search in progress", then "no hit", or hiding when there are results.
 * Pull-to-refresh is disabled and onRefresh does nothing.
 */
package app.epg.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cast.session.CategoryMap
import app.cast.session.EpgEvent
import app.cast.session.EventList2
import app.channels.EventListAdapter2
import app.main2.TvApplication as DigiOnlineApp
import app.ui.binding.EventSearchListBinding
import hu.pelviza.helper.utils.TimeUtils as Clock
import hu.pelviza.helper.data.DataLoader
import hu.pelviza.online.v4.R

class EventSearchFragment : BaseFragment("EventSearchFragment") {
    private lateinit var binding: EventSearchListBinding
    private var adapter: EventListAdapter2? = null
    /**
     * With the value 4, five days are fetched in total: today plus four more.
     */
    private val maxDaysAhead = 4

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = EventSearchListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        setRefreshEnabled(false)
        mainActivity?.setBarTitleRes(R.string.main_menu_button_event_list_search_result)
        mainActivity?.setBarDescriptionRes(R.string.main_menu_button_event_list_search_result)
        loadEvents()
    }

    fun loadEvents() {
        binding.header.setText(R.string.ss_search_in_progress)
        binding.header.visibility = View.VISIBLE
        val localAdapter = adapter
        if(localAdapter == null) {
            // Without a search text, no request is made.
            val query = searchText
            if(query != null) {
                mainActivity?.let { activity ->
                    progressBar?.visibility = View.VISIBLE
                    // Keyed by event id, so an event returned for several days is stored once, and
                    // the values come out in ascending id order.
                    val list = sortedMapOf<Long, EpgEvent>()
                    val date = Clock.now()
                    var daysAhead = 0
                    // The callback requests the following day with itself until maxDaysAhead is reached
                    var task: ((DataLoader<EventList2?>?, DataLoader<CategoryMap?>) -> Unit)? = null
                    // The lambda is assigned to a variable declared beforehand so its body can
                    // pass itself back to loadProgramsForDate; the category map argument is
                    // ignored. For example, with maxDaysAhead 4, the callback runs for daysAhead
                    // 0, 1, 2 and 3 and each time requests the next day; on the fifth run
                    // daysAhead is 4 and the adapter is built.
                    task = { sender, _ ->
                        sender?.currentData?.forEach { event ->
                            if(!list.containsKey(event.id)) {
                                list[event.id] = event
                            }
                        }
                        if(daysAhead < maxDaysAhead) {
                            daysAhead++
                            date.time += 86400000L
                            task?.let { callback ->
                                DigiOnlineApp.loadProgramsForDate(date, false, callback)
                            }
                        } else {
                            val events = ArrayList<EpgEvent>()
                            events.addAll(list.values)
                            val adapter = EventListAdapter2(activity, events, query, this)
                            this@EventSearchFragment.adapter = adapter
                            // An empty result replaces the "in progress" header with the no-hit
                            // message.
                            if(adapter.count == 0) {
                                binding.header.visibility = View.VISIBLE
                                binding.header.setText(R.string.ss_no_epg_hit)
                            } else {
                                binding.header.visibility = View.GONE
                            }
                            binding.eventList.adapter = adapter
                            progressBar?.visibility = View.GONE
                        }
                    }
                    DigiOnlineApp.loadProgramsForDate(date, false, task)
                }
            }
        } else {
            // With a cached adapter, the events from the first search are filtered again by the
            // current text instead of fetched again; a new fragment instance starts with no
            // adapter and searches afresh.
            localAdapter.filter(searchText)
            binding.eventList.adapter = adapter
            if(adapter?.count == 0) {
                binding.header.visibility = View.VISIBLE
                binding.header.setText(R.string.ss_no_epg_hit)
            } else {
                binding.header.visibility = View.GONE
            }
        }
    }

    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        // Always reporting that the child can scroll up stops the swipe gesture from ever starting
        // a refresh.
        return true
    }

    override fun onRefresh() {
        // no-op
    }

    companion object {
        /**
         * Kept in the companion object, so the value is shared by every instance and must be set
         * through setSearchText before the fragment resumes.
         */
        private var searchText: String? = null

        fun create(): EventSearchFragment {
            return EventSearchFragment()
        }

        fun setSearchText(text: String?) {
            searchText = text
        }
    }
}
