/*
 * Shows the channel categories as tiles. Categories load through the application's category loader
 * each time the fragment resumes or the user pulls to refresh. A load first hides the info text,
 * clears the list, blocks further refreshes and shows the progress bar. The callback then restores
 * the refresh controls and either shows an error dialog or installs a CategoryAdapter2 over the
 * loaded data. A change notice re-renders the current adapter without fetching again, and every
 * method relies on the binding that onCreateView creates.
 */
package app.epg.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.channels.CategoryAdapter2
import app.dialog.createAlertDialog as createAlertDialogWithDefaults
import app.main2.TvApplication as DigiOnlineApp
import app.ui.binding.StartTiledBinding
import hu.pelviza.online.v4.R

class ChannelsFragment2 : BaseFragment("ChannelsFragmentTiled"), View.OnClickListener {
    private lateinit var binding: StartTiledBinding

    /**
     * The old adapter is cleared so stale tiles are not shown during the load, and refresh is
     * disabled so a second pull cannot start another load on top of this one.
     */
    private fun reloadChannels() {
        binding.informationText.visibility = View.GONE
        binding.categoryList.adapter = null
        setRefreshEnabled(false)
        progressBar?.visibility = View.VISIBLE
        (context as? Activity)?.let { activity ->
            DigiOnlineApp.loadCategories { dataLoader ->
                val data = dataLoader.currentData
                // A null result shows the loader's error message in a dialog and installs no
                // adapter, so the list stays empty; the spinner and refresh state below are reset
                // in either case.
                if(data == null) {
                    createAlertDialogWithDefaults(activity, dataLoader.errorMessage, R.string.ss_ok, null, null, R.string.ss_load_error)
                }
                setRefreshEnabled(true)
                setRefreshIndicator(false)
                progressBar?.visibility = View.GONE
                dataLoader.currentData?.let { data ->
                    binding.categoryList.adapter = CategoryAdapter2(activity, data, true, true, false, this@ChannelsFragment2)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = StartTiledBinding.inflate(inflater, container, false)
        binding.newsLayout.visibility = View.GONE
        binding.newsHeader.visibility = View.GONE
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        setRefreshEnabled(true)
        mainActivity?.setBarTitleRes(R.string.main_menu_button_channel_list)
        reloadChannels()
    }

    /**
     * The swipe gesture only starts a refresh when the scroll container is already at its top; a
     * direction of -1 asks about scrolling upward.
     */
    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        return binding.scroll.canScrollVertically(-1)
    }

    override fun onRefresh() {
        reloadChannels()
    }

    /**
     * Re-renders the current items without a new request; it does nothing while no adapter is set,
     * such as during a load or after a failed one.
     */
    override fun onCategoriesChanged(sender: Any?) {
        (binding.categoryList.adapter as? CategoryAdapter2)?.refreshItems()
    }

    /**
     * The fragment is passed to CategoryAdapter2 as its click listener but ignores every click.
     */
    override fun onClick(view: View?) {
        // no-op
    }
}
