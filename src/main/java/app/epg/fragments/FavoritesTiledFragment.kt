package app.epg.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cast.session.CategoryMap
import app.channels.CategoryAdapter2
import app.dialog.createAlertDialog
import app.main2.TvApplication as DigiOnlineApp
import app.ui.binding.FavoritesTiledBinding
import hu.pelviza.online.v4.R

/**
 * Favorites in the tiled style: one grid row holding every favorite stream, with remove buttons.
 */
class FavoritesTiledFragment : BaseFragment("FavoritesFragmentTiled") {
    private lateinit var binding: FavoritesTiledBinding
    private var categories: CategoryMap? = null

    /**
     * Clears the list and locks refresh before loading. Nothing loads when the context is not an
     * Activity.
     */
    private fun reloadFavorites() {
        binding.informationText.visibility = View.GONE
        binding.list.adapter = null
        setRefreshEnabled(false)
        progressBar?.visibility = View.VISIBLE
        (context as? Activity)?.let { activity ->
            DigiOnlineApp.loadCategories { dataLoader ->
                val data = dataLoader.currentData
                // When loading fails, only the error dialog is shown and the list stays empty.
                if (data == null) {
                    createAlertDialog(activity, dataLoader.errorMessage, R.string.ss_ok, null, null, R.string.ss_load_error)
                }
                // Refresh controls are reset on both success and failure, so the user can swipe to
                // retry.
                setRefreshEnabled(true)
                setRefreshIndicator(false)
                progressBar?.visibility = View.GONE
                categories = data
                data?.let { categories ->
                    binding.list.adapter = CategoryAdapter2(activity, categories, false, true, true, this@FavoritesTiledFragment)
                    showEmptyText(categories)
                }
            }
        }
    }

    /**
     * The empty-list text shows only while no stream is a favorite.
     */
    private fun showEmptyText(categories: CategoryMap) {
        if (categories.getAllStreams().isEmpty()) {
            binding.informationText.visibility = View.VISIBLE
            binding.informationText.setText(R.string.ss_empty_favorite_list)
        } else {
            binding.informationText.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FavoritesTiledBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        mainActivity?.setBarTitleRes(R.string.main_menu_button_favorites)
        mainActivity?.setBarDescriptionRes(R.string.main_menu_button_favorites)
        setRefreshEnabled(true)
        reloadFavorites()
    }

    /**
     * Swipe-to-refresh may start only when the list is at its top.
     */
    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        return binding.list.canScrollVertically(-1)
    }

    override fun onRefresh() {
        reloadFavorites()
    }

    /**
     * A removed favorite rebuilds the rows in place; the empty text follows the remaining
     * favorites.
     */
    override fun onCategoriesChanged(sender: Any?) {
        (binding.list.adapter as? CategoryAdapter2)?.refreshItems()
        categories?.let { showEmptyText(it) }
    }
}
