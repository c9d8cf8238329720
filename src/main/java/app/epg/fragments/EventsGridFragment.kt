/*
 * Hosts an EventGridView that loads its own events. The fragment shows a progress bar until the
 * grid reports that loading has finished, and it sets the bar title and description. When the grid
 * selects a date, the title changes to that date formatted as yyyy-MM-dd. The grid listener is
 * attached in onResume and cleared in onPause, so date callbacks only arrive while the fragment is
 * resumed. Refresh is disabled and canChildScrollUp always returns true, so the swipe gesture
 * never starts a reload.
 */
package app.epg.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.channels.ItemActionListener
import app.ui.binding.EventGridBinding
import hu.pelviza.helper.utils.TimeUtils as Clock
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.view.EventGridView
import java.util.Date

class EventsGridFragment : BaseFragment("EventsFragmentGrid"),
    EventGridView.EventGridListener {
    private lateinit var binding: EventGridBinding

    private fun loadGrid() {
        progressBar?.visibility = View.VISIBLE
        setRefreshEnabled(false)
        // The grid calls this listener once its load completes, which hides the spinner and the
        // refresh indicator.
        binding.eventGrid.loadEvents(object : ItemActionListener {
            override fun onItemAction(sender: Any) {
                setRefreshIndicator(false)
                progressBar?.visibility = View.GONE
            }
        })
        // The generic title is set at once; a later onDateSelected call replaces it with the dated
        // title.
        mainActivity?.setBarTitleRes(R.string.main_menu_button_event_list)
        mainActivity?.setBarDescriptionRes(R.string.main_menu_button_event_list)
    }

    override fun onDateSelected(date: Date) {
        mainActivity?.let { activity ->
            if (isAdded) {
                val title = activity.getString(R.string.ss_event_list_date, Clock.format("yyyy-MM-dd", date))
                activity.setBarTitle(title)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = EventGridBinding.inflate(inflater, container, false)
        // The fragment is registered as the grid's item click listener.
        binding.eventGrid.setOnItemClickListener(this)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // Detaching the listener stops date callbacks from updating the bar title while the
        // fragment is not in the foreground.
        binding.eventGrid.eventGridListener = null
    }

    override fun onResume() {
        super.onResume()
        binding.eventGrid.eventGridListener = this
        loadGrid()
        // Forces the grid to redraw after its listener is attached and its load has started.
        binding.eventGrid.invalidate()
        setRefreshEnabled(false)
    }

    override fun onRefresh() {
        loadGrid()
    }

    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        return true
    }
}
