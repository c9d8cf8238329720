/*
 * Supplies the main pager's pages. The first pages follow the MenuAdapter entries in order, and
 * each is chosen by its entry's label string id; two more pages come after them. getPageTitle and
 * getPageId read the same ids and return null and 0 for the extra pages. A Bundle stored in
 * pageArguments for a position is attached to the next fragment created at that position and then
 * dropped.
 */
package app.channels

import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.database.AppSettings
import hu.pelviza.online.v4.fragment.AboutFragment
import app.epg.fragments.BaseFragment
import app.epg.fragments.ChannelFragment
import app.epg.fragments.ChannelsFragment
import app.epg.fragments.ChannelsFragment2
import app.epg.fragments.EventSearchFragment
import app.epg.fragments.EventsGridFragment
import app.epg.fragments.EventsListFragment
import app.epg.fragments.EventsPagerFragment
import app.epg.fragments.FavoritesFragment
import app.epg.fragments.FavoritesTiledFragment
import app.epg.fragments.InfoFragment
import app.epg.fragments.NotificationsFragment
import app.epg.fragments.SettingsFragment
import app.epg.fragments.StartFragmentList
import hu.pelviza.online.v4.R

class MainMenuPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val menuAdapter: MenuAdapter
) : FragmentStateAdapter(fragmentActivity) {
    private val activity: FragmentActivity
    private val pageArguments: HashMap<Int, Bundle> = HashMap()

    fun getPageTitle(i: Int): CharSequence? {
        // The menu item id is a string resource id, so it is used directly as the title.
        return if (i < menuAdapter.itemCount) activity.getString(menuAdapter.getItemId(i).toInt()) else null
    }

    fun getPageId(i: Int): Int {
        return if (i < menuAdapter.itemCount) menuAdapter.getItemId(i).toInt() else 0
    }

    override fun getItemCount(): Int {
        // Two pages beyond the menu entries.
        return menuAdapter.itemCount + 2
    }

    override fun createFragment(i: Int): Fragment {
        var fragment: Fragment
        if (i > menuAdapter.itemCount - 1) {
            // Offset past the menu: with 8 entries, position 8 gives 0 and the channel page, and 9
            // gives 1 and search.
            val i2 = i - menuAdapter.itemCount
            fragment = when (i2) {
                0 -> ChannelFragment.create()
                1 -> EventSearchFragment.create()
                else -> PlaceholderFragment()
            }
        } else {
            // Ids without their own branch, such as the terms and exit entries, open the start
            // list.
            fragment = when (menuAdapter.getItemId(i).toInt()) {
                R.string.main_menu_button_about -> AboutFragment()
                R.string.main_menu_button_channel_list -> if (AppSettings.channelListStyle == "STYLE_LIST") ChannelsFragment(
                ) else ChannelsFragment2()
                R.string.main_menu_button_event_list -> {
                    val style = AppSettings.eventListStyle
                    if (style == "STYLE_TILED") {
                        // The tiled layout falls back to the list while accessibility is enabled
                        try {
                            if (Settings.Secure.getInt(activity.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED) != 1) {
                                EventsGridFragment()
                            } else {
                                EventsListFragment()
                            }
                        } catch (e: Exception) {
                            EventsGridFragment()
                        }
                    } else if (style == "STYLE_LIST") {
                        EventsListFragment()
                    } else {
                        EventsPagerFragment()
                    }
                }
                R.string.main_menu_button_favorites -> if (AppSettings.channelListStyle == "STYLE_LIST") FavoritesFragment(
                ) else FavoritesTiledFragment()
                R.string.main_menu_button_home -> StartFragmentList()
                R.string.main_menu_button_info -> InfoFragment()
                R.string.main_menu_button_notifications -> NotificationsFragment()
                R.string.main_menu_button_settings -> SettingsFragment()
                else -> StartFragmentList()
            }
        }
        // Arguments are used once: after being attached they are removed, so a later recreation of
        // this position gets none.
        val bundle = pageArguments.get(i)
        if (bundle != null) {
            fragment.arguments = bundle
        }
        pageArguments.remove(i)
        return fragment
    }

    /**
     * Used for any offset past the menu other than 0 or 1. It never reports scrollable content and
     * ignores refresh.
     */
    class PlaceholderFragment : BaseFragment("?") {
        override fun canChildScrollUp(swipeRefreshLayout: SwipeRefreshLayout, view: View?): Boolean {
            return false
        }

        override fun onRefresh() {}
    }

    init {
        activity = fragmentActivity
    }
}
