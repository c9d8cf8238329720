/*
 * Loads programmes with a null date and shows them in a pager built from the sorted channel list.
 * loadCategories disables refresh and shows progress. Its callback shows an error dialog when
 * events are missing, re-enables refresh and builds ChannelPagerAdapter only when channel data,
 * event data and a context are all present. It runs on every resume and on pull-to-refresh.
 */
package app.epg.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.channels.ChannelPagerAdapter
import app.channels.ItemActionListener
import app.dialog.createAlertDialog as createAlertDialogWithDefaults
import app.main2.TvApplication as DigiOnlineApp
import app.ui.binding.EventPagerBinding
import hu.pelviza.online.v4.R

class EventsPagerFragment : BaseFragment("EventsFragmentPager"), ItemActionListener {
    lateinit var binding : EventPagerBinding

    private fun loadCategories() {
        setRefreshEnabled(false)
        progressBar?.apply {
            visibility = View.VISIBLE
        }
        DigiOnlineApp.loadProgramsForDate(null) { events, channels ->
            val context = context
            // The dialog message comes from the events error, or from the channels error when
            // events is null.
            events?.currentData ?: createAlertDialogWithDefaults(context, events?.errorMessage ?: channels.errorMessage, R.string.ss_ok, null, null, R.string.ss_load_error)

            setRefreshEnabled(true)
            setRefreshing(false)

            channels.currentData?.let { categories ->
                categories.getSortedStreams().let {
                    it.toList()}.let { channelList ->
                        events?.currentData?.let {events ->
                        context?.apply {
                            // The fragment is passed as ItemActionListener, so the pager can hide
                            // progress through onItemAction.
                            binding.eventPager.adapter = ChannelPagerAdapter(this, events, channelList, this@EventsPagerFragment)
                        }
                    }
                }
            }
            progressBar?.visibility = View.GONE
        }
    }

    override fun onItemAction(sender: Any) {
        progressBar?.visibility = View.GONE
        setRefreshing(false)
    }

    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        // Returning false lets the pull-to-refresh gesture start whatever the pager shows.
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = EventPagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        setRefreshEnabled(true)
        binding.informationText.visibility = View.GONE
        // The tabs stay hidden on every resume before loadCategories runs.
        binding.eventPagerTabs.visibility = View.GONE
        loadCategories()
    }

    override fun onRefresh() {
        loadCategories()
    }
}
