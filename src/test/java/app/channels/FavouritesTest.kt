/*
 * Checks favourites ticked on the channel list, in both its tiled and list styles, and how the
 * favourites pages show, remove and reorder them. The order is kept in
 * AppSettings.getChannelFavoriteOrder. views collects the views with a given id under a root,
 * because the pager's pages reuse the same ids. The last test builds ChannelAdapter3 directly on
 * loaded categories.
 */
package app.channels

import android.content.ClipData
import android.os.Looper
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ListView
import app.cast.session.CategoryMap
import app.cast.session.Channel
import app.database.AppSettings
import app.epg.fragments.FavoritesFragment
import app.epg.fragments.FavoritesTiledFragment
import app.main2.TvApplication
import hu.pelviza.online.v4.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.DragEventBuilder
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class FavouritesTest {

    private fun views(root: View, id: Int): List<View> =
        if (root.id == id) listOf(root) else if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), id) } else emptyList()

    @Test
    fun favouritesTickedOnTheTilesShowOnTheFavouritesPageInOrderAndCanBeRemoved() {
        val activity = StandIn.startMain()
        StandIn.openMenu(activity, R.string.main_menu_button_channel_list)
        // Only boxes tagged with a Channel are bound to a channel. The wait requires at least six
        // of them.
        StandIn.waitUntil { views(activity.fragmentPager, R.id.favorite_button).count { it.tag is Channel } >= 6 }
        val boxes = views(activity.fragmentPager, R.id.favorite_button).filter { it.tag is Channel }
        boxes.first { (it.tag as Channel).getId() == 4 }.performClick()
        // Channels are ticked in the order 4 then 2, and the favourites page lists them in that
        // order, Hír24 first.
        boxes.first { (it.tag as Channel).getId() == 2 }.performClick()

        StandIn.openMenu(activity, R.string.main_menu_button_favorites)
        StandIn.waitUntil { activity.supportFragmentManager.fragments.any { it is FavoritesTiledFragment && it.view != null } }
        val page = activity.supportFragmentManager.fragments.filterIsInstance<FavoritesTiledFragment>().single().requireView()
        StandIn.waitUntil { views(page, R.id.remove_favorite_button).size == 2 }
        assertEquals(listOf("Hír24", "Kettes"), views(page, R.id.channel_logo).map { (it.tag as Channel).getName() })

        views(page, R.id.remove_favorite_button).first { (it.tag as Channel).getId() == 4 }.performClick()
        StandIn.waitUntil { views(page, R.id.remove_favorite_button).size == 1 }
        // After channel 4 is removed, only 2 remains in the stored order.
        assertEquals(listOf(2), AppSettings.getChannelFavoriteOrder())
    }

    @Test
    fun droppingARowOnTheFavouritesListPutsItAboveOrBelowTheTarget() {
        AppSettings.channelListStyle = "STYLE_LIST"
        val activity = StandIn.startMain()
        StandIn.openMenu(activity, R.string.main_menu_button_channel_list)
        var rows: ListView? = null
        // Assigns the list inside the wait, because it exists only once the page is built.
        StandIn.waitUntil { rows = activity.findViewById(R.id.list); (rows?.adapter?.count ?: 0) > 0 }
        for (id in listOf(1, 2, 4)) {
            val position = (0 until rows!!.count).first { (rows!!.adapter.getItem(it) as Channel).getId() == id }
            rows!!.adapter.getView(position, null, rows).findViewById<CompoundButton>(R.id.favorite_button).performClick()
        }

        StandIn.openMenu(activity, R.string.main_menu_button_favorites)
        StandIn.waitUntil { activity.supportFragmentManager.fragments.any { it is FavoritesFragment && it.view != null } }
        val list = activity.supportFragmentManager.fragments.filterIsInstance<FavoritesFragment>().single().requireView().findViewById<ListView>(R.id.list)
        StandIn.waitUntil { list.adapter?.count == 3 }
        val order = { (0 until list.count).map { (list.adapter.getItem(it) as Channel).getId() } }
        // Ticked in the order 1, 2, 4, and shown in that same order.
        assertEquals(listOf(1, 2, 4), order())

        // A drag as the window hands it over: started to every row, then dropped at a point of the list.
        fun drag(action: Int, y: Float = 0f, source: Int = 0) = list.dispatchDragEvent(DragEventBuilder.newBuilder()
            .setAction(action).setY(y).setClipData(ClipData.newPlainText("label", source.toString())).build())
        fun drop(source: Int, onto: Int, lowerHalf: Boolean) {
            // Lets pending main-thread work finish, so the rows are laid out in their current
            // order before their bounds are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Relies on all rows being on screen, so that child index equals position in the
            // order.
            val row = list.getChildAt(order().indexOf(onto))
            drag(DragEvent.ACTION_DRAG_STARTED)
            // A drop 1 px inside the top edge means above the target, and 1 px inside the bottom
            // edge means below it.
            drag(DragEvent.ACTION_DROP, if (lowerHalf) row.bottom - 1f else row.top + 1f, source)
            drag(DragEvent.ACTION_DRAG_ENDED)
        }
        drop(4, 1, lowerHalf = false)
        // Example: in [1, 2, 4], dropping 4 on the upper half of 1 gives [4, 1, 2]. Dropping 1 on
        // the lower half of 2 then gives [4, 2, 1].
        assertEquals(listOf(4, 1, 2), order())
        drop(1, 2, lowerHalf = true)
        assertEquals(listOf(4, 2, 1), order())
        // The new order is stored as well as shown.
        assertEquals(listOf(4, 2, 1), AppSettings.getChannelFavoriteOrder())
    }

    @Test
    fun favouritesOnlyChannelListHoldsTheFavourites() {
        StandIn.startApp()
        var categories: CategoryMap? = null
        TvApplication.loadCategories { categories = it.currentData }
        StandIn.waitUntil { categories != null }
        // Marks channel 4 as a favourite on the loaded model only, without going through any
        // list's UI.
        categories!!.findStream(4)!!.setFavorite(true)

        val adapter = ChannelAdapter3(RuntimeEnvironment.getApplication(), categories!!, -1, -1, false, false, null, false, R.layout.channel_list_item_horizontal)
        adapter.setFavoritesOnly(true)
        assertEquals(listOf("Hír24"), (0 until adapter.count).map { (adapter.getItem(it) as Channel).getName() })
    }
}
