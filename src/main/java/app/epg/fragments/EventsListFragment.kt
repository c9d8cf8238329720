/*
 * Shows a programme guide list driven by two spinners, one for the date and one for the channel.
 * updateEventList either fetches programmes for the chosen date through
 * DigiOnlineApp.loadProgramsForDate and rebuilds the adapters, or, when data for that date is
 * already held, points the list at either a per-channel event adapter or an all-channel adapter.
 * Both spinners share selectionListener, which stores the choice in AppSettings and calls refresh.
 * The listener is therefore detached while the code changes a spinner itself. Scroll position
 * saved in onPause is restored after the next load.
 */
package app.epg.fragments

import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.AbsListView
import android.widget.AdapterView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.channels.ChannelAdapter3
import hu.pelviza.online.v4.adapter.DateAdapter as DateSpinnerAdapter
import app.channels.EventListAdapter
import app.channels.EventListAdapter3
import app.cast.session.Channel
import app.cast.session.Constants
import app.database.AppSettings
import app.dialog.formatDate
import app.main2.TvApplication as DigiOnlineApp
import app.ui.binding.EventsListBinding
import hu.pelviza.online.v4.R
import java.util.Date

class EventsListFragment : BaseFragment("EventsFragmentList"), AbsListView.OnScrollListener {
    /**
     * Holds one channel's events for a date; its date string is compared in updateEventList to
     * decide whether a reload is needed.
     */
    private var eventAdapter : EventListAdapter? = null
    /**
     * Built from all channels and events, and shown in the list when the selected date item has
     * equal start and end.
     */
    private var channelAdapter : EventListAdapter3? = null
    /**
     * Captured in onPause and applied after the next load, but only when the list already has
     * rows.
     */
    private var listState : Parcelable? = null
    private lateinit var binding : EventsListBinding

    private val selectionListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            AppSettings.selectedChannel = binding.channelSelector.selectedItemId
            // Falls back to the current time when the selected item is not a DateItem.
            AppSettings.selectedDate = (binding.dateSelector.selectedItem as? DateSpinnerAdapter.DateItem)?.startDate ?: Date()
            refresh()
        }
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    private fun updateEventList() {
        val context = context ?: return
        binding.informationText.visibility = View.GONE
        // Detached so that spinner changes made here do not call selectionListener; it is
        // reattached as the last step.
        binding.channelSelector.onItemSelectedListener = null
        var date = (binding.dateSelector.selectedItem as? DateSpinnerAdapter.DateItem)?.let {
            // A DateItem whose start equals its end stands for "now", so the current time is used
            // as the load date instead of its start.
            val date = if (it.startDate == it.endDate) Date() else it.startDate
            date
        }
        if (date == null) {
            date = Date()
        }
        // A null eventAdapter yields a null date, which never equals the formatted string, so the
        // first call always loads.
        if (binding.channelSelector.count == 0 || formatDate(date, "yyyy-MM-dd") != eventAdapter?.date) {
            progressBar?.visibility = View.VISIBLE
            // Refresh stays disabled until the load callback runs, so a second load cannot start
            // meanwhile.
            setRefreshEnabled(false)
            DigiOnlineApp.loadProgramsForDate(date) { events, channels ->
                setRefreshEnabled(true)
                progressBar?.visibility = View.GONE
                setRefreshing(false)
                // With no mainActivity, nothing is rebuilt and the list keeps its old adapters.
                mainActivity?.let { activity ->
                    listState?.let {
                        // Any exception from restoring the old scroll state is swallowed so that
                        // the rebuild below still runs.
                        runCatching {
                            if (binding.list.count != 0) {
                                binding.list.onRestoreInstanceState(it)
                            }
                        }
                    }
                    // Without channel or event data, the existing adapters and selectors stay as they are.
                    // The progress bar was already hidden above.
                    val channelList = channels.currentData ?: return@let
                    if (events?.currentData == null) return@let
                    events?.currentData?.let {
                        // Both adapters are replaced only when event data is present.
                        channelAdapter = EventListAdapter3(activity, -1, this, channelList, it)
                        eventAdapter = EventListAdapter(activity, it, null, formatDate(date, "yyyy-MM-dd"), this, R.layout.event_holder)
                        eventAdapter?.setShowDescription(true)
                    }
                    // This local shadows the channelAdapter field; it feeds the channel spinner,
                    // while the field keeps the EventListAdapter3 for the list.
                    val channelAdapter = ChannelAdapter3(activity, channelList, -1, -1, false, false, null, AppSettings.selectedTheme.isDark, R.layout.channel_list_item_horizontal)
                    binding.channelSelector.adapter = channelAdapter
                    binding.channelSelector.setSelection(channelAdapter.indexOfStream(AppSettings.selectedChannel))
                    // On this second pass eventAdapter.date equals the formatted date and the
                    // spinner has items, so the else branch runs and attaches an adapter to the
                    // list.
                    refresh()
                }
            }
        } else {
            val selectedDate = (binding.dateSelector.selectedItem as? DateSpinnerAdapter.DateItem)
            if (selectedDate != null) {
                // The all-channel view disables the channel spinner and fades it to alpha 0.1,
                // since no single channel applies.
                if (selectedDate.startDate == selectedDate.endDate) {
                    (binding.root as? View)?.contentDescription = context.getString(R.string.ss_current_event_list)
                    binding.list.adapter = channelAdapter
                    binding.channelSelector.isEnabled = false
                    binding.channelSelector.alpha = 0.1f
                } else {
                    binding.channelSelector.isEnabled = true
                    binding.channelSelector.alpha = 1.0f
                    (binding.root as? View)?.contentDescription = context.getString(R.string.ss_dsc_guide) + ": " + ((binding.channelSelector.selectedItem as? Channel)?.nameValue ?: "") + ", " + ((binding.dateSelector.selectedItem as? DateSpinnerAdapter.DateItem)?.label() ?: "")
                    mainActivity?.let {
                        it.setBarDescription(context.getString(R.string.ss_dsc_guide) + ": " + ((binding.channelSelector.selectedItem as? Channel)?.nameValue ?: "") + ", " + ((binding.dateSelector.selectedItem as? DateSpinnerAdapter.DateItem)?.label() ?: ""))
                    }
                    val root = binding.root as? View
                    root?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    // The focus event lets accessibility services pick up the new description.
                    root?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                    (binding.channelSelector.selectedItem as? Channel)?.apply {
                        // Skipped when the selected item is not a Channel, leaving eventAdapter's
                        // previous events.
                        eventAdapter?.loadEvents(this, selectedDate.startDate, selectedDate.endDate)
                    }
                    binding.list.adapter = eventAdapter
                }
            }
        }
        binding.channelSelector.onItemSelectedListener = selectionListener
    }

    private fun setupDateSpinner() {
        val context = context ?: return
        binding.dateSelector.onItemSelectedListener = null
        val now = Date()
        // The stored date is selected before the listener is reattached, so this selection does
        // not trigger a refresh.
        binding.dateSelector.adapter = DateSpinnerAdapter(context, now, Date(now.time + (5 * Constants.getSecondsPerDay() * 2000)), true).also {
            binding.dateSelector.setSelection(it.getItemPosition(AppSettings.selectedDate))
        }
        binding.dateSelector.onItemSelectedListener = selectionListener
    }

    private fun refresh() {
        updateEventList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = EventsListBinding.inflate(inflater)

        // The fragment receives scroll callbacks so onScroll can toggle the root view.
        binding.list.setOnScrollListener(this)
        binding.categorySelector.visibility = View.GONE
        binding.categoryLabel.visibility = View.GONE
        setupDateSpinner()
        return binding.root
    }

    override fun onPause() {
        listState =  binding.list.onSaveInstanceState()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        setRefreshEnabled(true)
        updateEventList()
        context?.applicationContext?.contentResolver?.let { contentResolver ->
            runCatching {
                // refreshCallback is set only when accessibility is not enabled. If the setting
                // cannot be read, runCatching leaves refreshCallback unchanged.
                refreshCallback = if (Settings.Secure.getInt(contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED) != 1) {
                    ({
                        // Both adapters are redrawn in place without reloading data.
                        eventAdapter?.notifyDataSetChanged()
                        channelAdapter?.notifyDataSetChanged()
                    })
                } else {
                    null
                }
            }
        }
    }

    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
       // A direction of -1 checks upward scrolling, so a pull gesture can only trigger refresh
       // once the list is at its top.
       return binding.list.canScrollVertically(-1)
    }

    override fun onRefresh() {
        setupDateSpinner()
        // Clearing the channel spinner adapter makes its count zero, which forces updateEventList
        // to load again.
        binding.channelSelector.adapter = null
        binding.list.adapter = null
        updateEventList()
        setRefreshIndicator(false)
    }

    // scrolling
    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // The root view is enabled only while the first row is at the top of the visible range.
        binding.root.isEnabled = firstVisibleItem == 0
    }
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
}
