/*
 * Shows the channel program list with a category spinner that filters it. Each resume or
 * pull-to-refresh runs loadChannels. It resets the header views, shows progress and asks
 * TvApplication for programs, passing a null date, along with the categories. Its callback fills
 * the category spinner, restores the saved category and builds the list adapter.
 * AppSettings.selectedCategory is shared state: it seeds both the spinner selection and the list
 * adapter, and each real selection writes it back. canChildScrollUp and onScroll allow the
 * swipe-to-refresh gesture only while the list is at its top.
 */
package app.epg.fragments

import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.channels.CategoryAdapter
import app.channels.EventListAdapter3
import app.database.AppSettings
import app.dialog.createAlertDialog as createAlertDialogWithDefaults
import app.main2.TvApplication as AppDataManager
import app.ui.binding.EventsListBinding
import hu.pelviza.online.v4.R

open class ChannelsFragment : BaseFragment("ChannelsFragmentList"), AbsListView.OnScrollListener {
    private lateinit var binding: EventsListBinding

    /**
     * Hides the information text and every selector row and detaches the category and list
     * selection listeners. It then shows the category label and spinner again, so the category row
     * is the only selector left visible.
     */
    private fun resetViews() {
        binding.informationText.visibility = View.GONE
        binding.categorySelector.onItemSelectedListener = null
        binding.list.onItemSelectedListener = null

        binding.categoryLabel.visibility = View.GONE
        binding.categorySelector.visibility = View.GONE
        binding.dateLabel.visibility = View.GONE
        binding.dateSelector.visibility = View.GONE
        binding.channelLabel.visibility = View.GONE
        binding.channelSelector.visibility = View.GONE

        binding.categoryLabel.visibility = View.VISIBLE
        binding.categorySelector.visibility = View.VISIBLE
    }

    private fun loadChannels() {
        resetViews()

        progressBar?.visibility = View.VISIBLE
        // Refresh stays off while a load runs and is turned back on in the callback, so a pull
        // cannot start a second load in the meantime.
        setRefreshEnabled(false)

        // The callback gets both loaders; the events loader may be null, while the categories
        // loader is always dereferenced.
        AppDataManager.loadProgramsForDate(null) { eventsLoader, categoriesLoader ->
            if (eventsLoader?.currentData == null) {
                // The events loader's error message is used first; if that loader is null or has
                // no message, the categories loader's message is shown.
                createAlertDialogWithDefaults(context, eventsLoader?.errorMessage ?: categoriesLoader.errorMessage, R.string.ss_ok, titleRes = R.string.ss_load_error)
            }
            setRefreshEnabled(true)
            progressBar?.visibility = View.GONE
            setRefreshIndicator(false)

            mainActivity?.let { activity ->
                categoriesLoader.currentData?.let { categories ->
                    CategoryAdapter(activity, false, categories).also {
                        binding.categorySelector.adapter = it
                        // Matching is by item id, not position. With saved category 5 held at
                        // position 2, the spinner selects position 2; if no id matches, the
                        // spinner keeps its default selection.
                        for (i in 0 until it.count) {
                            if (it.getItemId(i) == AppSettings.selectedCategory) {
                                binding.categorySelector.setSelection(i)
                                break
                            }
                        }
                    }
                    binding.categorySelector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // Id -2 still reaches the list filter below but is never stored as the
                            // saved category.
                            if (id != -2L) {
                                AppSettings.selectedCategory = id
                            }
                            (binding.list.adapter as? EventListAdapter3)?.setSelectedCategory(id)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                            // Do nothing
                        }
                    }
                    // Without events the lambda returns here, so the category spinner is filled
                    // but the list keeps whatever adapter it had before.
                    val events = eventsLoader?.currentData ?: return@loadProgramsForDate
                    binding.list.adapter = EventListAdapter3(activity, AppSettings.selectedCategory, this, categories, events)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = EventsListBinding.inflate(inflater)
        // The fragment listens to its own list's scrolling so onScroll can follow the top row.
        binding.list.setOnScrollListener(this)
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        mainActivity?.setBarTitleRes(R.string.main_menu_button_channel_list)
        mainActivity?.setBarDescriptionRes(R.string.main_menu_button_channel_list)

        setRefreshEnabled(true)

        loadChannels()

        // Without a context the method returns before refreshCallback is touched, leaving its
        // earlier value in place.
        val contentResolver = context?.applicationContext?.contentResolver ?: return
        // runCatching absorbs the SettingNotFoundException that this getInt overload throws when
        // the setting is absent; refreshCallback then keeps its previous value.
        runCatching {
            // The retry callback only refreshes the list while accessibility is turned off
            refreshCallback = (
                if (Settings.Secure.getInt(contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED) != 1) {
                    { (binding.list.adapter as? EventListAdapter3)?.notifyDataSetChanged() }
                } else {
                    null
                }
            )
        }
    }

    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        // Direction -1 checks upward scrolling; a true result tells the refresh layout the list is
        // not at its top, so no refresh starts.
        return binding.list.canScrollVertically(-1)
    }

    override fun onRefresh() {
        loadChannels()
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // The root is enabled only while the first adapter item is the top visible row; for
        // example, firstVisibleItem 3 disables it.
        binding.root.isEnabled = firstVisibleItem == 0
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        // Do nothing
    }
}
