/*
 * Lists event notifications and reloads them on resume or pull-to-refresh. loadNotifications
 * resets the header and installs an EventNotificationAdapter created with -1. That adapter's
 * data-changed listener replaces the list with an empty-list message when no rows remain.
 * Categories arrive later from TvApplication and are handed to whatever notification adapter the
 * list holds at that moment. selectionListener builds a per-channel adapter when a Channel is
 * picked, and on each data change it updates the channel spinner. All these callbacks share the
 * binding, so onCreateView must inflate it before any of them run.
 */
package app.epg.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cast.session.Channel
import app.channels.ChannelAdapter3
import app.channels.EventNotificationAdapter
import app.main2.TvApplication as AppDataManager
import app.ui.binding.EventsListBinding
import hu.pelviza.online.v4.R

class NotificationsFragment :
    BaseFragment("NotificationsFragmentList"),
    AbsListView.OnScrollListener {
    private lateinit var binding: EventsListBinding
    /**
     * Holds the list's saved instance state, written in onDestroy.
     */
    private var scrollState: Parcelable? = null
    private val selectionListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            binding.informationText.visibility = View.GONE
            context?.let { ctx ->
                if (parent == null) return@let
                (parent.getItemAtPosition(position) as? Channel)?.let { selectedChannel ->
                    binding.list.adapter = EventNotificationAdapter(ctx, selectedChannel.getId()).apply {
                        setOnDataChangedListener {
                            val channelAdapter = binding.channelSelector.adapter as? ChannelAdapter3
                            // After switching the channel adapter to favorites only, the channel
                            // is looked up again instead of reusing the old position. If the
                            // spinner's adapter is not a ChannelAdapter3, position 0 is selected.
                            channelAdapter?.setFavoritesOnly(true)
                            parent.setSelection(channelAdapter?.indexOfChannel(selectedChannel) ?: 0)
                            // parent.count counts the items of the selector that raised the event,
                            // not the list rows. At zero, there is nothing to pick, so the list is
                            // cleared and the empty message shown.
                            if (parent.count == 0) {
                                binding.run {
                                    list.adapter = null
                                    channelSelector.visibility = View.GONE
                                    channelLabel.visibility = View.GONE
                                    informationText.visibility = View.VISIBLE
                                    informationText.setText(R.string.ss_empty_notification_list)
                                }
                            } else {
                                binding.run {
                                    channelSelector.visibility = View.VISIBLE
                                    channelLabel.visibility = View.VISIBLE
                                    informationText.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    /**
     * Detaches every selection listener and hides all selector rows and labels, leaving only the
     * list visible; callers show what they need afterwards.
     */
    private fun resetViews() {
        binding.informationText.visibility = View.GONE
        binding.dateSelector.onItemSelectedListener = null
        binding.channelSelector.onItemSelectedListener = null
        binding.categorySelector.onItemSelectedListener = null
        binding.list.onItemSelectedListener = null

        binding.categoryLabel.visibility = View.GONE
        binding.categorySelector.visibility = View.GONE
        binding.dateLabel.visibility = View.GONE
        binding.dateSelector.visibility = View.GONE
        binding.channelLabel.visibility = View.GONE
        binding.channelSelector.visibility = View.GONE
    }

    private fun loadNotifications() {
        resetViews()
        // Clears any running refresh indicator before the new adapter is installed.
        setRefreshing(false)

        progressBar?.visibility = View.VISIBLE

        context?.let { ctx ->
            binding.list.adapter = EventNotificationAdapter(ctx, -1).apply {
                setOnDataChangedListener {
                    binding.let {
                        // Runs on each data change. With zero rows the adapter is removed and the
                        // channel row hidden behind the empty-list message; otherwise only the
                        // message is hidden.
                        if (it.list.count == 0) {
                            it.list.adapter = null
                            it.channelSelector.visibility = View.GONE
                            it.channelLabel.visibility = View.GONE
                            it.informationText.visibility = View.VISIBLE
                            it.informationText.setText(R.string.ss_empty_notification_list)
                        } else {
                            it.informationText.visibility = View.GONE
                        }
                    }
                }
            }
        }
        progressBar?.visibility = View.GONE
        // The callback reads the list's adapter when it is delivered. Categories go to the current
        // notification adapter, and nothing happens if the list holds another adapter or no
        // categories loaded.
        AppDataManager.loadCategories { categoriesLoader ->
            categoriesLoader.currentData?.let { categories -> (binding.list.adapter as? EventNotificationAdapter)?.categories = categories }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = EventsListBinding.inflate(inflater)
        // Scroll events from the list drive onScroll, which gates the refresh gesture.
        binding.list.setOnScrollListener(this)
        return binding.root
    }

    override fun onDestroy() {
        // Captures the list's instance state, including its scroll position, before the base class
        // tears down.
        scrollState = binding.list.onSaveInstanceState()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        mainActivity?.setBarTitleRes(R.string.main_menu_button_notifications)
        mainActivity?.setBarDescriptionRes(R.string.main_menu_button_notifications)

        setRefreshEnabled(true)

        loadNotifications()
    }

    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        // An upward-scrollable list means it is not at its top, so the pull gesture must not
        // trigger a reload.
        return binding.list.canScrollVertically(-1)
    }

    override fun onRefresh() {
        loadNotifications()
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // The root stays enabled only while item 0 is the first visible row; scrolling so row 2 is
        // on top disables it.
        binding.root.isEnabled = firstVisibleItem == 0
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        // Do nothing
    }
}
