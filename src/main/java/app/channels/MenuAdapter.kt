/*
 * Builds the side menu from theme attributes and shows it in a RecyclerView. The constructor
 * checks ten icon attributes in a fixed order. It adds an entry only when the current theme
 * resolves that icon to a non-zero resource, so the theme decides which entries exist. Each entry
 * is identified by its label string id: getItemId, select, findPosition and the highlight all
 * compare that id, not the position. A tap selects the entry, redraws all rows and then tells the
 * listener.
 */
package app.channels

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.MenuItemBinding
import hu.pelviza.online.v4.R

class MenuAdapter(
    private val context: Context,
    private val itemSelectedListener: OnMenuItemSelectedListener?
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the position bound for the tapped row together with its MenuItem.
     */
    interface OnMenuItemSelectedListener {
        fun onItemSelected(i: Int, menuItem: MenuItem)
    }

    private val inflater: LayoutInflater
    private val menuItems: ArrayList<MenuItem>
    /**
     * Label string id of the highlighted entry; -1 means none.
     */
    private var selectedId = -1

    /**
     * Takes a label string id. -1 clears the selection, and an id that no entry has leaves the
     * previous selection in place. All rows are rebound in either case so the highlight moves.
     */
    fun select(i: Int) {
        if (i == -1) {
            selectedId = i
        } else {
            val it: Iterator<MenuItem> = menuItems.iterator()
            while (it.hasNext()) {
                if (it.next().getLabelRes() == i) {
                    selectedId = i
                }
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return menuItems.size
    }

    /**
     * MainMenuPagerAdapter uses this label id both as a page title and to choose each page's
     * fragment.
     */
    override fun getItemId(i: Int): Long {
        return menuItems[i].getLabelRes().toLong()
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        i: Int
    ) {
        val menuItem: MenuItem = menuItems.get(i)
        val menuItemBinding = MenuItemBinding.bind(viewHolder.itemView)
        // The listener captures this entry and the position i as bound. select runs first, so the
        // highlight already points at the tapped entry when the listener is called.
        viewHolder.itemView.setOnClickListener(View.OnClickListener { view ->
            select(menuItem.getLabelRes())
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(i, menuItem)
            }
        })
        menuItemBinding.label.setText(menuItem.getLabelRes())
        // Entries built in init always have a non-zero icon, because init skips the others.
        if (menuItem.getIconRes() != 0) {
            menuItemBinding.icon.setImageResource(menuItem.getIconRes())
        }
        // The highlight is recomputed from selectedId on every bind, so recycled rows do not keep
        // another entry's state.
        menuItemBinding.itemRoot.setSelected(selectedId == menuItem.getLabelRes())
        // A divider resource of 0 hides that divider; both branches set visibility, so recycled
        // rows never show another entry's divider.
        if (menuItem.getTopDividerRes() != 0) {
            menuItemBinding.topDivider.setVisibility(View.VISIBLE)
            menuItemBinding.topDivider.setBackgroundResource(menuItem.getTopDividerRes())
        } else {
            menuItemBinding.topDivider.setVisibility(View.GONE)
        }
        if (menuItem.getBottomDividerRes() != 0) {
            menuItemBinding.bottomDivider.setVisibility(View.VISIBLE)
            menuItemBinding.bottomDivider.setBackgroundResource(menuItem.getBottomDividerRes())
        } else {
            menuItemBinding.bottomDivider.setVisibility(View.GONE)
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): RecyclerView.ViewHolder {
        return MenuViewHolder(inflater.inflate(R.layout.layout_menu_item, viewGroup, false))
    }

    /**
     * Returns the index of the first entry with this label id, or null when none has it; with
     * entries home and channel list, the channel list id gives 1.
     */
    fun findPosition(i: Int): Int? {
        val it = menuItems.iterator()
        var i2 = -1
        while (it.hasNext()) {
            i2++
            if (it.next().getLabelRes() == i) {
                return i2
            }
        }
        return null
    }

    class MenuViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The three TypedValue objects are reused for every entry.
     */
    init {
        inflater = LayoutInflater.from(context)
        menuItems = ArrayList<MenuItem>()
        val iconValue = TypedValue()
        val topDividerValue = TypedValue()
        val bottomDividerValue = TypedValue()
        /**
         * resolveAttribute with resolveRefs true follows references to the final resource; the
         * entry is added only when it resolves and the id is non-zero.
         */
        if (context.getTheme().resolveAttribute(R.attr.menuIconHome, iconValue, true)
            && iconValue.resourceId != 0
        ) {
            // Divider ids are reset for each entry. The divider lookups' results are not checked,
            // and onBindViewHolder treats 0 as no divider.
            topDividerValue.resourceId = 0
            bottomDividerValue.resourceId = 0
            context.getTheme().resolveAttribute(R.attr.menuIconHomeTopDivider, topDividerValue, true)
            context.getTheme()
                .resolveAttribute(R.attr.menuIconHomeBottomDivider, bottomDividerValue, true)
            menuItems.add(
                MenuItem(
                    R.string.main_menu_button_home,
                    iconValue.resourceId,
                    topDividerValue.resourceId,
                    bottomDividerValue.resourceId
                )
            )
        }
        /**
         * Block order sets list order: home, channel list, favorites, event list, notifications,
         * info, terms, about, settings, exit. Absent entries are skipped and leave no gaps.
         */
        if (context.getTheme().resolveAttribute(R.attr.menuIconChannelList, iconValue, true)
            && iconValue.resourceId != 0
        ) {
            topDividerValue.resourceId = 0
            bottomDividerValue.resourceId = 0
            context.getTheme()
                .resolveAttribute(R.attr.menuIconChannelListTopDivider, topDividerValue, true)
            context.getTheme()
                .resolveAttribute(R.attr.menuIconChannelListBottomDivider, bottomDividerValue, true)
            menuItems.add(
                MenuItem(
                    R.string.main_menu_button_channel_list,
                    iconValue.resourceId,
                    topDividerValue.resourceId,
                    bottomDividerValue.resourceId
                )
            )
        }
        if (context.getTheme().resolveAttribute(R.attr.menuIconFavoriteList, iconValue, true)
            && iconValue.resourceId != 0
        ) {
            topDividerValue.resourceId = 0
            bottomDividerValue.resourceId = 0
            context.getTheme()
                .resolveAttribute(R.attr.menuIconFavoriteListTopDivider, topDividerValue, true)
            context.getTheme()
                .resolveAttribute(R.attr.menuIconFavoriteListBottomDivider, bottomDividerValue, true)
            menuItems.add(
                MenuItem(
                    R.string.main_menu_button_favorites,
                    iconValue.resourceId,
                    topDividerValue.resourceId,
                    bottomDividerValue.resourceId
                )
            )
        }
        if (context.getTheme().resolveAttribute(R.attr.menuIconEventList, iconValue, true)
            && iconValue.resourceId != 0
        ) {
            topDividerValue.resourceId = 0
            bottomDividerValue.resourceId = 0
            context.getTheme()
                .resolveAttribute(R.attr.menuIconEventListTopDivider, topDividerValue, true)
            context.getTheme()
                .resolveAttribute(R.attr.menuIconEventListBottomDivider, bottomDividerValue, true)
            menuItems.add(
                MenuItem(
                    R.string.main_menu_button_event_list,
                    iconValue.resourceId,
                    topDividerValue.resourceId,
                    bottomDividerValue.resourceId
                )
            )
        }
        if (context.getTheme().resolveAttribute(R.attr.menuIconNotificationList, iconValue, true)
            && iconValue.resourceId != 0
        ) {
            topDividerValue.resourceId = 0
            bottomDividerValue.resourceId = 0
            context.getTheme()
                .resolveAttribute(R.attr.menuIconNotificationListTopDivider, topDividerValue, true)
            context.getTheme()
                .resolveAttribute(R.attr.menuIconNotificationListBottomDivider, bottomDividerValue, true)
            menuItems.add(
                MenuItem(
                    R.string.main_menu_button_notifications,
                    iconValue.resourceId,
                    topDividerValue.resourceId,
                    bottomDividerValue.resourceId
                )
            )
        }
        if (context.getTheme().resolveAttribute(R.attr.menuIconInfo, iconValue, true)
            && iconValue.resourceId != 0
        ) {
            topDividerValue.resourceId = 0
            bottomDividerValue.resourceId = 0
            context.getTheme().resolveAttribute(R.attr.menuIconInfoTopDivider, topDividerValue, true)
            context.getTheme().resolveAttribute(R.attr.menuIconInfoBottomDivider, bottomDividerValue, true)
            menuItems.add(
                MenuItem(
                    R.string.main_menu_button_info,
                    iconValue.resourceId,
                    topDividerValue.resourceId,
                    bottomDividerValue.resourceId
                )
            )
        }
        /**
         * The terms entry uses ss_terms_and_privacy as its label and id, and MainMenuPagerAdapter
         * opens the start list for it.
         */
        if (context.getTheme().resolveAttribute(R.attr.menuIconTermsSelector, iconValue, true)
            && iconValue.resourceId != 0
        ) {
            topDividerValue.resourceId = 0
            bottomDividerValue.resourceId = 0
            context.getTheme()
                .resolveAttribute(R.attr.menuIconTermsSelectorTopDivider, topDividerValue, true)
            context.getTheme()
                .resolveAttribute(R.attr.menuIconTermsSelectorBottomDivider, bottomDividerValue, true)
            menuItems.add(
                MenuItem(
                    R.string.ss_terms_and_privacy,
                    iconValue.resourceId,
                    topDividerValue.resourceId,
                    bottomDividerValue.resourceId
                )
            )
        }
        if (context.getTheme().resolveAttribute(R.attr.menuIconAbout, iconValue, true)
            && iconValue.resourceId != 0
        ) {
            topDividerValue.resourceId = 0
            bottomDividerValue.resourceId = 0
            context.getTheme().resolveAttribute(R.attr.menuIconAboutTopDivider, topDividerValue, true)
            context.getTheme()
                .resolveAttribute(R.attr.menuIconAboutBottomDivider, bottomDividerValue, true)
            menuItems.add(
                MenuItem(
                    R.string.main_menu_button_about,
                    iconValue.resourceId,
                    topDividerValue.resourceId,
                    bottomDividerValue.resourceId
                )
            )
        }
        if (context.getTheme().resolveAttribute(R.attr.menuIconSettings, iconValue, true)
            && iconValue.resourceId != 0
        ) {
            topDividerValue.resourceId = 0
            bottomDividerValue.resourceId = 0
            context.getTheme()
                .resolveAttribute(R.attr.menuIconSettingsTopDivider, topDividerValue, true)
            context.getTheme()
                .resolveAttribute(R.attr.menuIconSettingsBottomDivider, bottomDividerValue, true)
            menuItems.add(
                MenuItem(
                    R.string.main_menu_button_settings,
                    iconValue.resourceId,
                    topDividerValue.resourceId,
                    bottomDividerValue.resourceId
                )
            )
        }
        /**
         * The exit entry, labelled ss_exit, is last whenever the theme defines its icon.
         */
        if (context.getTheme().resolveAttribute(R.attr.menuIconExit, iconValue, true)
            && iconValue.resourceId != 0
        ) {
            topDividerValue.resourceId = 0
            bottomDividerValue.resourceId = 0
            context.getTheme().resolveAttribute(R.attr.menuIconExitTopDivider, topDividerValue, true)
            context.getTheme().resolveAttribute(R.attr.menuIconExitBottomDivider, bottomDividerValue, true)
            menuItems.add(
                MenuItem(
                    R.string.ss_exit,
                    iconValue.resourceId,
                    topDividerValue.resourceId,
                    bottomDividerValue.resourceId
                )
            )
        }
    }
}
