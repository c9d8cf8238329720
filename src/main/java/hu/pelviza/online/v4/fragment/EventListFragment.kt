/*
 * Shows one list whose adapter and filter spinners depend on the chosen mode: the channel list,
 * favourite channels, premium events, a date-and-channel event guide, or VOD events from past
 * days. Changing the mode or the selected category calls updateContent, which builds new adapters,
 * hides the pickers that mode does not use, and wires listeners that save spinner choices through
 * Database. In the guide modes, the date and channel spinners share one listener, which swaps the
 * list between the channel list and the event list. The adapters report back through the click and
 * completion callbacks, which open channels or events, offer casting, start playback or ticket
 * purchase, and stop the refresh animation. The list's scroll state is saved in onPause and put
 * back once a channel adapter is attached or any adapter completes.
 */
package hu.pelviza.online.v4.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.Event
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.BuyTicketActivity
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.adapter.CategoryAdapter
import hu.pelviza.online.v4.adapter.ChannelListAdapter
import hu.pelviza.online.v4.adapter.ChannelLogoAdapter
import hu.pelviza.online.v4.adapter.DateAdapter
import hu.pelviza.online.v4.adapter.EventListAdapter
import hu.pelviza.online.v4.adapter.OnCompletionListener
import hu.pelviza.online.v4.adapter.OnItemClickListener
import hu.pelviza.online.v4.adapter.PremiumEventListAdapter
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database

import java.util.Date

/**
 * The fragment is passed twice to each adapter constructor it calls. It is also the list's scroll
 * listener and the click listener of the activity's floating button in event-list mode.
 */
class EventListFragment : BaseFragment(), OnItemClickListener, OnCompletionListener, AbsListView.OnScrollListener, View.OnClickListener {
    companion object {
        /**
         * The new fragment has no mode. updateContent does nothing until mode is assigned, because
         * a null mode falls into the empty else branch.
         */
        fun newInstance(): EventListFragment {
            return EventListFragment()
        }
    }

    /**
     * Each value selects one branch of updateContent, and with it which adapters are built and
     * which pickers stay visible.
     */
    enum class Mode {
        MODE_CHANNEL_LIST,
        MODE_PREMIUM_EVENT_LIST,
        MODE_EVENT_LIST,
        MODE_FAVORITE_CHANNEL_LIST,
        MODE_VOD_EVENT_LIST
    }

    /**
     * Long.MIN_VALUE stands for "not set yet", so the first setSelectedCategory call with any real
     * id counts as a change and triggers a rebuild.
     */
    private var selectedCategory = Long.MIN_VALUE

    /**
     * Rebuilds only when the value actually changes; repeating the current id does nothing. The
     * category spinner's own listener never writes this field. It writes Database and the channel
     * adapter instead.
     */
    fun setSelectedCategory(selectedCategory: Long) {
        if (this.selectedCategory != selectedCategory) {
            this.selectedCategory = selectedCategory
            updateContent(true)
        }
    }

    /**
     * Assigning the current mode again is a no-op. A different mode rebuilds everything with the
     * progress bar. Before onCreateView the views are still null, so that rebuild only creates
     * adapters, and onCreateView runs it again.
     */
    var mode: Mode? = null
        set(mode) {
            if (field != mode) {
                field = mode
                updateContent(true)
            }
        }
    private var eventListView: ListView? = null
    private var eventListAdapter: EventListAdapter? = null
    private var channelListAdapter: ChannelListAdapter? = null
    private var premiumEventListAdapter: PremiumEventListAdapter? = null
    private var categoriesAdapter: CategoryAdapter? = null
    private var channelLogoAdapter: ChannelLogoAdapter? = null
    private var dateAdapter: DateAdapter? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var categorySelector: Spinner? = null
    private var channelSelector: Spinner? = null
    private var dateSelector: Spinner? = null
    private var categoryLabel: TextView? = null
    private var channelLabel: TextView? = null
    private var dateLabel: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The inflated root must be a SwipeRefreshLayout. If it is not, refreshLayout stays null,
        // every findViewById below is skipped, and the method returns null.
        val view = inflater.inflate(R.layout.fragment_event_list, container, false)
        refreshLayout = view as? SwipeRefreshLayout
        // A pull-to-refresh rebuilds the content without reusing any adapter. The false flag only
        // decides whether later category changes pass progressBar to the adapter; the new adapters
        // still get progressBar in their constructors.
        refreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                updateContent(false)
            }
        })
        // Tells the refresh layout whether the list can still scroll toward its top (direction
        // -1). A downward pull therefore refreshes only when the list is already at its first row.
        refreshLayout?.setOnChildScrollUpCallback(object : SwipeRefreshLayout.OnChildScrollUpCallback {
            override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
                return eventListView != null && eventListView!!.canScrollVertically(-1)
            }
        })
        dateSelector = refreshLayout?.findViewById(R.id.event_list_date)
        channelSelector = refreshLayout?.findViewById(R.id.event_list_channel)
        categorySelector = refreshLayout?.findViewById(R.id.event_list_category)
        dateLabel = refreshLayout?.findViewById(R.id.event_list_date_label)
        channelLabel = refreshLayout?.findViewById(R.id.event_list_channel_label)
        categoryLabel = refreshLayout?.findViewById(R.id.event_list_category_label)
        eventListView = refreshLayout?.findViewById(R.id.event_listview)
        // Registering here lets onScroll turn pull-to-refresh on and off as the list moves.
        eventListView?.setOnScrollListener(this)
        // Runs after every view field is bound, so the spinners and the list actually receive the
        // adapters this time.
        updateContent(true)
        return refreshLayout
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
    override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // The first visible index is 0 only at the top. For example, after scrolling so that row 3
        // comes first, refresh is disabled until the user scrolls back.
        refreshLayout?.isEnabled = firstVisibleItem == 0
    }

    /**
     * Does nothing without a MainActivity. Each call replaces the mode's adapters with new
     * instances, marks the menu entry, and sets the bar title. useProgressBar is captured by the
     * category listeners built here, so it also governs category changes made later.
     */
    private fun updateContent(useProgressBar: Boolean) {
        val mainActivity = mainActivity
        if (mainActivity != null) {
            when (mode) {
                Mode.MODE_CHANNEL_LIST -> {
                    // Channel list mode filters only by category, so the date and channel pickers
                    // and their labels are hidden.
                    mainActivity.setMarked(R.string.main_menu_button_channel_list)
                    mainActivity.setBarTitle(R.string.main_menu_button_channel_list)
                    channelLabel?.visibility = View.GONE
                    dateLabel?.visibility = View.GONE
                    dateSelector?.visibility = View.GONE
                    channelSelector?.visibility = View.GONE
                    // The spinner's listener is installed in notifyDataSetChanged, after the
                    // categories have arrived. Then the first position whose item id equals
                    // selectedCategory is selected; when no id matches, the selection is left
                    // alone. The null check turns a notification that arrives before
                    // categoriesAdapter is assigned into a no-op.
                    categoriesAdapter =
                        object : CategoryAdapter(mainActivity, false, progressBar) {
                            override fun notifyDataSetChanged() {
                                super.notifyDataSetChanged()
                                if (categoriesAdapter == null) return
                                if (categorySelector != null) {
                                    categorySelector?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                                        override fun onItemSelected(
                                            parent: AdapterView<*>?,
                                            view: View?,
                                            position: Int,
                                            id: Long
                                        ) {
                                            // -2 is the value favourites mode assigns to
                                            // selectedCategory. It is never stored as the chosen
                                            // category, but it is still forwarded to the channel
                                            // adapter.
                                            if (id != -2L) {
                                                Database.setSelectedCategory(id)
                                            }
                                            if (channelListAdapter != null) channelListAdapter!!.setSelectedCategory(
                                                id,
                                                if (useProgressBar) progressBar else null
                                            )
                                        }

                                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                                    })
                                }
                                for (i in 0 until (categoriesAdapter?.count ?: 0)) {
                                    if (categoriesAdapter != null && (categoriesAdapter?.getItemId(i)
                                            ?: -1) == selectedCategory
                                    ) {
                                        categorySelector?.setSelection(i)
                                        break
                                    }
                                }
                            }
                        }
                    categorySelector?.adapter = categoriesAdapter
                    // Starts filtered by this fragment's selectedCategory field, not by the
                    // category stored in Database.
                    channelListAdapter = ChannelListAdapter(
                        mainActivity,
                        selectedCategory,
                        progressBar,
                        this,
                        this
                    )
                    // Attaches the list and tries to restore the saved scroll position.
                    setChannelListAdapter()
                }

                Mode.MODE_EVENT_LIST -> {
                    // Only the event guide shows the floating button. bringToFront keeps it drawn
                    // above sibling views.
                    val fab = mainActivity.actionButton
                    if (fab != null) {
                        fab.setOnClickListener(this)
                        fab.setImageResource(R.drawable.ic_grid)
                        fab.show()
                        fab.bringToFront()
                    }
                    val dateTimeNow = Date()
                    mainActivity.setMarked(R.string.main_menu_button_event_list)
                    mainActivity.setBarTitle(R.string.main_menu_button_event_list)
                    // The guide covers the next 10 days: 1000 * 3600 * 24 * 10 = 864,000,000 ms is
                    // added to the current time to get the end date.
                    dateAdapter = DateAdapter(
                        mainActivity,
                        dateTimeNow,
                        Date(dateTimeNow.time + 1000 * 3600L * 24L * 10),
                        true
                    )
                    categorySelector?.visibility = View.GONE
                    categoryLabel?.visibility = View.GONE
                    // Built without a channel; setChannelAndInterval supplies the channel and the
                    // time range once both spinners have a selection.
                    eventListAdapter = EventListAdapter(
                        mainActivity,
                        null,
                        progressBar,
                        this,
                        this
                    )
                    eventListAdapter?.setShowDescription(true)
                    // Category -1 feeds the list shown when the selected date entry's interval
                    // starts at 0, the "all channels" case handled by the shared listener.
                    channelListAdapter = ChannelListAdapter(
                        mainActivity,
                        -1L,
                        progressBar,
                        this,
                        this
                    )
                    // After the channels load, re-selects the channel id stored in Database. That
                    // selection then reaches the shared listener, which loads that channel's
                    // events.
                    channelLogoAdapter = object : ChannelLogoAdapter(
                        mainActivity,
                        progressBar,
                        -1L,
                        -1,
                        false,
                        false,
                        null,
                        R.layout.channel_listitem_horizontal
                    ) {
                        override fun notifyDataSetChanged() {
                            super.notifyDataSetChanged()

                            // select channel
                            channelSelector?.setSelection(getItemPosition(Database.getSelectedChannelId()))
                        }
                    }
                    dateSelector?.adapter = dateAdapter
                    channelSelector?.adapter = channelLogoAdapter
                    // Picks the first date entry whose interval (the LongArray in the Pair's
                    // second slot) starts at 0, the start value the listener treats as "show all
                    // channels".
                    for (i in 0 until (dateAdapter?.count ?: 0)) {
                        if (((dateAdapter?.getItem(i) as? Pair<*, *>)?.second as? LongArray)?.get(0) == 0L) {
                            dateSelector?.setSelection(i)
                            break
                        }
                    }
                    dateSelector?.setOnItemSelectedListener(onItemSelectedListener)
                    channelSelector?.setOnItemSelectedListener(onItemSelectedListener)
                    // The final selection is the stored date's position, or 0 when the adapter is
                    // missing. It is made after both spinners have the shared listener.
                    if (dateSelector != null) dateSelector?.setSelection(
                        dateAdapter?.getItemPosition(Database.getSelectedDate()) ?: 0)
                }

                Mode.MODE_VOD_EVENT_LIST -> {
                    mainActivity.setMarked(R.string.main_menu_button_channel_vod)
                    mainActivity.setBarTitle(R.string.main_menu_button_channel_vod)
                    val dateTimeNow = Date()
                    // VOD looks backward. The range starts 1000 * 3600 * 24 * 9 = 777,600,000 ms
                    // (9 days) before now and ends at now.
                    dateAdapter = DateAdapter(
                        mainActivity,
                        Date(dateTimeNow.time - 1000L * 3600L * 24 * 9),
                        dateTimeNow,
                        false
                    )
                    categorySelector?.visibility = View.GONE
                    categoryLabel?.visibility = View.GONE
                    // In this branch the listeners are attached before the date adapter is set,
                    // unlike the event guide branch.
                    dateSelector?.setOnItemSelectedListener(onItemSelectedListener)
                    channelSelector?.setOnItemSelectedListener(onItemSelectedListener)
                    dateSelector?.adapter = dateAdapter
                    eventListAdapter = EventListAdapter(
                        mainActivity,
                        null,
                        progressBar,
                        this,
                        this
                    )
                    eventListAdapter?.setShowVODOption(true)
                    eventListAdapter?.setShowDescription(true)
                    // After the channels load, re-selects the channel stored as the VOD choice,
                    // which is kept separate from the guide's choice.
                    channelLogoAdapter = object : ChannelLogoAdapter(
                        mainActivity,
                        progressBar,
                        -1L,
                        -1,
                        true,
                        false,
                        null,
                        R.layout.channel_listitem_horizontal
                    ) {
                        override fun notifyDataSetChanged() {
                            super.notifyDataSetChanged()

                            // select channel
                            channelSelector?.setSelection(getItemPosition(Database.getSelectedVODChannelId()))
                        }
                    }
                    channelSelector?.adapter = channelLogoAdapter
                    if (dateSelector != null) dateSelector?.setSelection(
                        dateAdapter?.getItemPosition(Database.getSelectedVODDate()) ?: 0)
                }

                Mode.MODE_PREMIUM_EVENT_LIST -> {
                    mainActivity.setMarked(R.string.main_menu_button_premium)
                    mainActivity.setBarTitle(R.string.main_menu_button_premium)
                    channelLabel?.visibility = View.GONE
                    dateLabel?.visibility = View.GONE
                    dateSelector?.visibility = View.GONE
                    channelSelector?.visibility = View.GONE
                    // Same pattern as the channel list branch, but the category adapter gets true,
                    // and category changes go to the premium adapter with channel -1.
                    categoriesAdapter =
                        object : CategoryAdapter(mainActivity, true, progressBar) {
                            override fun notifyDataSetChanged() {
                                super.notifyDataSetChanged()
                                if (categoriesAdapter == null) return
                                if (categorySelector != null) {
                                    categorySelector?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                                        override fun onItemSelected(
                                            parent: AdapterView<*>?,
                                            view: View?,
                                            position: Int,
                                            id: Long
                                        ) {
                                            if (id != -2L) {
                                                Database.setSelectedCategory(id)
                                            }
                                            if (premiumEventListAdapter != null) premiumEventListAdapter!!.setSelectedCategoryAndChannel(
                                                id,
                                                -1L,
                                                if (useProgressBar) progressBar else null
                                            )
                                        }

                                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                                    })
                                }
                                for (i in 0 until (categoriesAdapter?.count ?: 0)) {
                                    if (categoriesAdapter != null && (categoriesAdapter?.getItemId(i)
                                            ?: -1) == selectedCategory
                                    ) {
                                        categorySelector?.setSelection(i)
                                        break
                                    }
                                }
                            }
                        }
                    categorySelector?.adapter = categoriesAdapter
                    // Starts with category -1 and channel -1. The category listener later narrows
                    // it via setSelectedCategoryAndChannel.
                    premiumEventListAdapter = PremiumEventListAdapter(
                        mainActivity,
                        -1L,
                        -1L,
                        progressBar,
                        this,
                        this
                    )
                    setPremiumEventListAdapter()
                }

                Mode.MODE_FAVORITE_CHANNEL_LIST -> {
                    // Writing the field directly skips setSelectedCategory, which would call
                    // updateContent again. Clearing the listener keeps the previous category
                    // adapter's listener from firing while the new adapter loads.
                    selectedCategory = -2L
                    categorySelector?.setOnItemSelectedListener(null)
                    mainActivity.setMarked(R.string.main_menu_button_favorites)
                    mainActivity.setBarTitle(R.string.main_menu_button_favorites)
                    channelLabel?.visibility = View.GONE
                    dateLabel?.visibility = View.GONE
                    dateSelector?.visibility = View.GONE
                    channelSelector?.visibility = View.GONE
                    categoriesAdapter =
                        object : CategoryAdapter(mainActivity, false, progressBar) {
                            override fun notifyDataSetChanged() {
                                super.notifyDataSetChanged()
                                if (categoriesAdapter == null) return
                                if (categorySelector != null) {
                                    categorySelector?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                                        override fun onItemSelected(
                                            parent: AdapterView<*>?,
                                            view: View?,
                                            position: Int,
                                            id: Long
                                        ) {
                                            if (id != -2L) {
                                                Database.setSelectedCategory(id)
                                            }
                                            if (channelListAdapter != null) channelListAdapter!!.setSelectedCategory(
                                                id,
                                                if (useProgressBar) progressBar else null
                                            )
                                        }

                                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                                    })
                                }
                                // Unlike the other branches, this one calls setSelection only
                                // after a matching category id is found, so a missing -2 entry
                                // leaves the spinner unchanged.
                                var selectedItem = -1
                                for (i in 0 until (categoriesAdapter?.count ?: 0)) {
                                    if (categoriesAdapter != null && (categoriesAdapter?.getItemId(i)
                                            ?: -1) == selectedCategory
                                    ) {
                                        selectedItem = i
                                        break
                                    }
                                }
                                if (selectedItem != -1) {
                                    categorySelector?.setSelection(selectedItem)
                                }
                            }
                        }
                    categorySelector?.adapter = categoriesAdapter
                    // Filtered by -2, the value set at the start of this branch.
                    channelListAdapter = ChannelListAdapter(
                        mainActivity,
                        selectedCategory,
                        progressBar,
                        this,
                        this
                    )
                    setChannelListAdapter()
                }

                else -> {}
            }
        }
    }

    /**
     * Shared by the date and channel spinners of the two guide modes. It tells them apart by
     * comparing parent against each spinner's reference.
     */
    private val onItemSelectedListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            if (parent === channelSelector) {
                // VOD: saves the channel, then reads the selected date's [start, end] milliseconds
                // and loads that channel's events in that range. Intervals whose length is not 2
                // are ignored.
                if (mode == Mode.MODE_VOD_EVENT_LIST) {
                    if (channelSelector != null) {
                        Database.setSelectedVODChannelId(channelSelector!!.getSelectedItemId())
                    }
                    val interval = ((dateSelector?.getSelectedItem() as? Pair<*, *>)?.second as? LongArray)
                    if (interval != null && interval.size == 2) {
                        if (parent?.getItemAtPosition(position) is Channel) {
                            eventListAdapter?.setChannelAndInterval(
                                parent?.getItemAtPosition(position) as? Channel,
                                Date(interval[0]),
                                Date(interval[1]),
                                true
                            )
                        }
                    }
                } else if (mode == Mode.MODE_EVENT_LIST) {
                    // Event guide: saves the channel first. A date interval starting at 0 means
                    // the all-channels view, so the channel list is shown and the channel picker
                    // is locked.
                    if (channelSelector != null) {
                        Database.setSelectedChannelId(channelSelector!!.getSelectedItemId())
                    }
                    val interval = ((dateSelector?.getSelectedItem() as? Pair<*, *>)?.second as? LongArray)

                    // select all channels
                    if (interval != null && interval[0] == 0L) {
                        setChannelListAdapter()
                        channelSelector?.setEnabled(false)
                    } else {
                        // Any other date shows the event list and unlocks the channel picker
                        // before loading the chosen channel's events.
                        setEventListAdapter()
                        channelSelector?.setEnabled(true)
                        if (interval != null && interval.size == 2) {
                            if (parent?.getItemAtPosition(position) is Channel) {
                                eventListAdapter?.setChannelAndInterval(
                                    parent?.getItemAtPosition(position) as? Channel,
                                    Date(interval[0]),
                                    Date(interval[1]),
                                    true
                                )
                            }
                        }
                    }
                }
            } else if (parent === dateSelector) {
                // A date change reads the new interval. [0, 0] selects the all-channels view: the
                // channel picker is disabled and faded to alpha 0.1, and Date(0) is saved through
                // setSelectedDate.
                val interval = ((dateSelector?.getSelectedItem() as? Pair<*, *>)?.second as? LongArray)
                if (interval != null && interval.size == 2) {
                    if (interval[0] == 0L && interval[1] == 0L) {
                        setChannelListAdapter()
                        channelSelector?.setEnabled(false)
                        channelSelector?.alpha = 0.1f
                        Database.setSelectedDate(Date(interval[0]))
                    } else {
                        // update date in preferences
                        if (mode == Mode.MODE_VOD_EVENT_LIST) {
                            Database.setSelectedVODDate(Date(interval.get(0)))
                        } else if (mode == Mode.MODE_EVENT_LIST) {
                            Database.setSelectedDate(Date(interval.get(0)))
                        }
                        channelSelector?.setEnabled(true)
                        channelSelector?.alpha = 1f
                        // The event list is attached and loaded only when the channel spinner
                        // holds a Channel. Otherwise the current list adapter stays.
                        val selectedItem = channelSelector?.getSelectedItem()
                        if (selectedItem is Channel) {
                            setEventListAdapter()
                            eventListAdapter?.setChannelAndInterval(selectedItem, Date(interval[0]), Date(interval[1]), true)
                        }
                    }
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    override fun onPause() {
        // Captures the list's scroll state so a later adapter attachment or completion can restore
        // it.
        state = eventListView?.onSaveInstanceState()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Settings.Secure.getInt throws if the accessibility setting is missing, and the catch
        // then skips setting a timer function. When the setting equals 1, null is passed instead
        // of the refresh block.
        if (context != null && context?.getApplicationContext() != null) {
            val resolver = context?.getApplicationContext()?.getContentResolver()
            if (resolver != null) {
                try {
                    setTimerTaskFunction(
                        if (Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED) != 1) {
                            {
                                // The block only re-notifies the three list adapters so their rows
                                // redraw; it loads nothing new.
                                eventListAdapter?.notifyDataSetChanged()
                                channelListAdapter?.notifyDataSetChanged()
                                premiumEventListAdapter?.notifyDataSetChanged()
                            }
                        } else {
                            null
                        })
                } catch (ignored: Throwable) {
                }
            }
        }
    }

    /**
     * Restored only while the list has at least one row. Failures during restore are swallowed.
     */
    private var state: Parcelable? = null

    /**
     * When a cast device is named and connected, a dialog offers casting (positive button,
     * labelled with the cast name) or showing the channel. The early return after showing the
     * dialog keeps the channel from also opening immediately. In every other case the channel
     * opens directly.
     */
    override fun onChannelItemClicked(adapter: BaseAdapter?, clickedChannel: Channel?) {
        if (clickedChannel == null) return
        val mainActivity = mainActivity
        if (mainActivity != null) {
            val castName = mainActivity.castName
            if (castName != null) {
                var dialog: AlertDialog? = null
                if (mainActivity.isConnectedToCast) {
                    val builder = AlertDialog.Builder(mainActivity)
                    builder.setPositiveButton(castName) { dialogInterface, i ->
                        mainActivity.startCastPlay(Event(clickedChannel))
                    }
                    builder.setTitle(R.string.ss_select_action)
                    builder.setIcon(R.drawable.ic_mr_button_connected_00_light)
                    builder.setNegativeButton(R.string.ss_show_channel) { dialogInterface, i ->
                        mainActivity.showEventInChannelFragment(Event(clickedChannel))
                    }
                    dialog = builder.show()
                }
                if (dialog != null) return
            }
            mainActivity.showEventInChannelFragment(Event(clickedChannel))
        }
    }

    override fun onChannelItemLongClicked(adapter: BaseAdapter?, clickedChannel: Channel?) {}
    /**
     * Events on paid channels open in the channel fragment; all others open their details view.
     */
    override fun onEventItemClicked(adapter: BaseAdapter?, event: Event) {
        val channel = event.channel
        if (channel.isPaid) {
            val mainActivity = mainActivity
            mainActivity?.showEventInChannelFragment(event)
        } else {
            val mainActivity = mainActivity
            mainActivity?.showEventDetails(event)
        }
    }

    /**
     * Follows the same cast dialog pattern as a channel click. The dialog's second button and the
     * no-cast path both do the same thing: hand the event and the default quality to the shared
     * media player, then bring MainActivity forward.
     */
    override fun onEventPlayClicked(adapter: BaseAdapter?, event: Event) {
        val mainActivity = mainActivity
        if (mainActivity != null) {
            val castName = mainActivity.castName
            if (castName != null) {
                var dialog: AlertDialog? = null
                val mainActivity = this.mainActivity
                if (mainActivity != null && mainActivity.isConnectedToCast) {
                    val builder = AlertDialog.Builder(this.mainActivity)
                    builder.setPositiveButton(castName) { dialogInterface, i ->
                        val mainActivity = this.mainActivity
                        mainActivity?.startCastPlay(event)
                    }
                    builder.setTitle(R.string.ss_select_action)
                    builder.setIcon(R.drawable.ic_mr_button_connected_00_light)
                    builder.setNegativeButton(R.string.ss_show_channel) { dialogInterface, i ->
                        if (DigiOnline.instance != null) {
                            DigiOnline.instance?.mediaPlayer?.setEvent(event)
                        }
                        if (DigiOnline.instance != null) {
                            DigiOnline.instance?.mediaPlayer?.setQuality(Database.getDefaultQuality())
                        }
                        val newIntent = Intent(this.mainActivity, MainActivity::class.java)
                        // REORDER_TO_FRONT moves an existing MainActivity in the task to the front
                        // rather than stacking a new copy. The extra asks it to start in
                        // fullscreen.
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        newIntent.putExtra("E_START_FULLSCREEN", true)
                        this.mainActivity?.startActivity(newIntent)
                    }
                    dialog = builder.show()
                }
                if (dialog != null) return
            }
        }
        if (DigiOnline.instance != null) {
            DigiOnline.instance?.mediaPlayer?.setEvent(event)
        }
        if (DigiOnline.instance != null) {
            DigiOnline.instance?.mediaPlayer?.setQuality(Database.getDefaultQuality())
        }
        val newIntent = Intent(this.mainActivity, MainActivity::class.java)
        newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        newIntent.putExtra("E_START_FULLSCREEN", true)
        this.mainActivity?.startActivity(newIntent)
    }

    override fun onEventBuyClicked(adapter: BaseAdapter?, event: Event) {
        // Passes the event's ticket URL and id to the purchase screen under fixed extra keys.
        val newIntent = Intent(mainActivity, BuyTicketActivity::class.java)
        newIntent.putExtra("E_TICKET_URL", event.ticketUrl)
        newIntent.putExtra("E_EVENT_ID", event.id)
        mainActivity?.startActivity(newIntent)
    }

    override fun onUrlClicked(adapter: BaseAdapter?, url: String) {}
    /**
     * Every adapter completion stops the refresh animation, then tries to put back the scroll
     * position saved in onPause.
     */
    override fun onComplete(sender: Any) {
        refreshLayout?.isRefreshing = false
        if (state != null) {
            try {
                if ((eventListView?.count?:0)!= 0) eventListView?.onRestoreInstanceState(state)
            } catch (ignored: Throwable) {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Tries the scroll restore right away, since the adapter may already hold rows. Empty lists
     * skip it, and onComplete retries later.
     */
    private fun setChannelListAdapter() {
        eventListView?.adapter = channelListAdapter
        if (state != null) {
            try {
                if ((eventListView?.count?:0) != 0) eventListView?.onRestoreInstanceState(state)
            } catch (ignored: Throwable) {
            }
        }
    }

    private fun setEventListAdapter() {
        eventListView?.adapter = eventListAdapter
        // The description has the form "<guide label>: <channel stream name>, <date label>", taken
        // from the current spinner items. Empty text replaces a missing channel or date, which
        // gives, for example, "<guide label>: , <date>".
        if (refreshLayout != null)  refreshLayout?.contentDescription = (context?.getString(R.string.ss_dsc_guide)
            + ": " + ((channelSelector?.getSelectedItem() as? Channel)?.streamName ?: "") + ", "
            + ((dateSelector?.getSelectedItem() as? Pair<*, *>)?.first ?: ""))
        if (mainActivity != null) {
            mainActivity?.setBarDescription(context?.getString(R.string.ss_dsc_guide)
                + ": " + ((channelSelector?.getSelectedItem() as? Channel)?.streamName ?: "") + ", "
                + ((dateSelector?.getSelectedItem() as? Pair<*, *>)?.first ?: ""))
        }
        // Marks the layout as important for accessibility and sends a focus event, so
        // accessibility services are told the guide content changed.
        refreshLayout?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        refreshLayout?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
    }

    /**
     * No scroll restore happens here; onComplete handles it once the premium adapter finishes
     * loading.
     */
    private fun setPremiumEventListAdapter() {
        eventListView?.adapter = premiumEventListAdapter
    }

    override fun onClick(v: View?) {}
}
