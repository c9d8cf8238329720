/*
 * Shows the favorites program list, reloading it on every resume and on each pull-to-refresh. Each
 * load hides the date, channel and category controls, asks DigiOnlineApp.loadProgramsForDate for
 * data, and in its callback builds a category adapter, selects the entry with id -2, and fills the
 * list with an EventListAdapter3 bound to that id. The list position saved in onPause is restored
 * after each load. binding and savedListState are shared by all methods, so onCreateView must run
 * before onResume, onPause or any scroll callback.
 */
package app.epg.fragments

import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.channels.CategoryAdapter
import app.channels.EventListAdapter3
import app.dialog.createAlertDialog as createAlertDialogWithDefaults
import app.main2.TvApplication as DigiOnlineApp
import app.ui.binding.EventsListBinding
import hu.pelviza.online.v4.R

class FavoritesFragment : BaseFragment("FavoritesFragmentList"),
    AbsListView.OnScrollListener {
    /**
     * Null until the first pause, so the very first load has no position to restore.
     */
    private var savedListState: Parcelable? = null
    private lateinit var binding: EventsListBinding

    /**
     * Dropping the item-selected listeners first means the later setSelection on the category
     * selector fires no handler.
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

    private fun loadFavorites() {
        resetViews()

        mainActivity?.scheduleHideBars()
        progressBar?.visibility = View.VISIBLE
        // Refresh stays off while a load runs and is turned back on in the callback, whether the
        // load succeeded or failed.
        setRefreshEnabled(false)

        DigiOnlineApp.loadProgramsForDate(
            null,
            loadFinished = { eventsModel, categoriesModel ->
                if (eventsModel?.currentData == null) {
                    // Reached when eventsModel is null or has no data; its message is preferred,
                    // and the categories model's is the fallback.
                    val message = eventsModel?.errorMessage
                        ?: categoriesModel.errorMessage

                    createAlertDialogWithDefaults(
                        getContext(),
                        message,
                        R.string.ss_ok,
                        null, null,
                        R.string.ss_load_error
                    )
                }

                setRefreshEnabled(true)
                progressBar?.visibility = View.GONE
                setRefreshIndicator(false)

                mainActivity?.let { mainActivity ->
                    savedListState?.let { state ->
                        runCatching {
                            // Applies the saved position to the list's current adapter, skipping
                            // an empty list; runCatching swallows any failure.
                            if (binding.list.count != 0)
                                binding.list.onRestoreInstanceState(state)
                        }
                    }


                    categoriesModel.currentData?.let { categorySources ->
                        val categoryAdapter = CategoryAdapter(mainActivity, false, categorySources)
                        binding.categorySelector.adapter = categoryAdapter

                        // -2 is the category id shown by this list
                        val favoritesCategoryIndex = categoryAdapter.let findFavorites@{ adapter ->
                            with(adapter.count) {
                                repeat(this) { index ->
                                    if (adapter.getItemId(index) == -2L)
                                        return@findFavorites index
                                }

                                return@findFavorites -1
                            }
                        }

                        if (favoritesCategoryIndex != -1)
                            binding.categorySelector.setSelection(favoritesCategoryIndex)


                        // A new list adapter is built only when both category and event data are
                        // present; otherwise the list keeps its previous adapter.
                        eventsModel?.currentData?.let { events ->
                            val listAdapter = EventListAdapter3(
                                mainActivity,
                                -2L,
                                this,
                                categorySources,
                                events
                            )

                            // The empty-list message is only ever shown here; hiding it is left to
                            // resetViews at the start of each load.
                            if (categorySources.getAllStreams().size == 0) {
                                binding.informationText.visibility = View.VISIBLE

                                // If setting the first string throws, the second resource is used
                                // instead.
                                try {
                                    binding.informationText.setText(R.string.ss_empty_favorite_list)
                                } catch (_: Exception) {
                                    binding.informationText.setText(R.string.dsc_empty_favorite_list)
                                }
                            }

                            binding.list.adapter = listAdapter

                            // Restores the position again, now against the rows of the adapter
                            // just set.
                            savedListState?.let { state ->
                                runCatching {
                                    if (binding.list.count != 0)
                                        binding.list.onRestoreInstanceState(state)
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToParent is false because the fragment hands the root back to its host itself.
        binding = EventsListBinding.inflate(inflater, container, false)
        binding.list.setOnScrollListener(this)

        return binding.root
    }

    override fun onPause() {
        // Captures the scroll position before the view pauses, so the next loadFavorites can
        // restore it.
        savedListState = binding.list.onSaveInstanceState()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mainActivity?.setBarTitleRes(R.string.main_menu_button_favorites)
        mainActivity?.setBarDescriptionRes(R.string.main_menu_button_favorites)

        // The list is fixed to category -2, so the selector only displays the choice and stays
        // disabled.
        binding.categorySelector.isEnabled = false

        setRefreshEnabled(true)
        loadFavorites()

        context?.applicationContext?.contentResolver?.let { contentResolver ->
            runCatching {
                // The callback, which re-notifies the list adapter, is set only when the
                // accessibility setting reads other than 1. If the setting is missing, getInt
                // throws, runCatching swallows the exception, and refreshCallback keeps its
                // earlier value.
                refreshCallback = (
                    if (Settings.Secure.getInt(contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED) != 1)
                        ({ binding.list.adapter?.let { listAdapter ->
                            if (listAdapter is EventListAdapter3)
                                listAdapter.notifyDataSetChanged()
                        } })
                    else null
                )
            }
        }
    }

    override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // The root is enabled only while row 0 is visible; after scrolling so that row 3 is first,
        // it is disabled.
        binding.root.isEnabled = firstVisibleItem == 0
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}


    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        // Direction -1 asks whether the list can still scroll toward its top.
        return binding.list.canScrollVertically(-1)
    }

    override fun onRefresh() {
        loadFavorites()
    }

    override fun onCategoriesChanged(adapter: Any?) {
        // The message is shown only for an EventListAdapter3 with zero rows; every other case
        // hides it.
        if (adapter is EventListAdapter3) {
            if (adapter.count == 0) {
                binding.informationText.visibility = View.VISIBLE

                try {
                    binding.informationText.setText(R.string.ss_empty_favorite_list)
                } catch (_: Exception) {
                    binding.informationText.setText(R.string.dsc_empty_favorite_list)
                }
            } else
                binding.informationText.visibility = View.GONE
        } else
            binding.informationText.visibility = View.GONE
    }
}
