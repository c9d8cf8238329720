/*
 * Supplies a fixed nine-row navigation menu to a list view, each row pairing a title string
 * resource with an icon string resource. The title resource id is also the row's item id and the
 * key for highlighting. setMarked stores an id and asks the list to rebind, and getView then
 * paints the matching row grey and every other row white. getIndex maps a title id back to its row
 * position.
 */
package hu.pelviza.online.v4.adapter

import android.content.Context
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import hu.pelviza.online.v4.R

class MenuAdapter(private val context: Context) : BaseAdapter() {

    private val inflater: LayoutInflater? = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
    /**
     * The order of the pairs is the on-screen order; first is the title, second is the text put
     * into the icon TextView.
     */
    private val menuItemList: ArrayList<Pair<Int, Int>> = ArrayList()
    /**
     * -1 matches no title resource, so no row is highlighted until setMarked is called.
     */
    private var markedId: Int = -1

    init {
        menuItemList.add(Pair(R.string.main_menu_button_home, R.string.ic_home))
        menuItemList.add(Pair(R.string.main_menu_button_channel_list, R.string.ic_list))
        menuItemList.add(Pair(R.string.main_menu_button_favorites, R.string.ic_heart))
        menuItemList.add(Pair(R.string.main_menu_button_event_list, R.string.ic_matrix))
        menuItemList.add(Pair(R.string.main_menu_button_info, R.string.ic_question))
        menuItemList.add(Pair(R.string.ss_terms_and_privacy, R.string.ic_page))
        menuItemList.add(Pair(R.string.main_menu_button_about, R.string.ic_info))
        menuItemList.add(Pair(R.string.main_menu_button_settings, R.string.ic_gear))
        menuItemList.add(Pair(R.string.ss_exit, R.string.ic_off))
    }

    override fun getCount(): Int {
        return menuItemList.size
    }

    override fun getItem(position: Int): Any {
        return menuItemList[position]
    }

    override fun getItemId(position: Int): Long {
        val p: Pair<Int, Int> = menuItemList[position]
        return p.first.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = convertView

        if (view == null) {
            view = inflater?.inflate(R.layout.menu_item, parent, false)
        }

        val title: TextView? = view?.findViewById(R.id.title)
        val icon: TextView? = view?.findViewById(R.id.icon)

        title?.setText(menuItemList[position].first)
        icon?.setText(menuItemList[position].second)

        // The background is set in both branches because convertView may be a recycled row that
        // was highlighted before.
        if (markedId != menuItemList[position].first) {
            view?.setBackgroundResource(R.color.white)
        } else {
            view?.setBackgroundResource(R.color.lt_grey)
        }

        // Falls back to an empty View when no inflater was obtained from the context.
        return view ?: View(context)
    }

    fun setMarked(markedId: Int) {
        this.markedId = markedId;
        this.notifyDataSetChanged()
    }

    fun getIndex(itemTitle: Int): Int {
        var i = -1
        for (p: Pair<Int, Int> in menuItemList) {
            i++
            if (p.first == itemTitle) {
                return i
            }
        }
        // A title not in the list yields 0, the position of the home row.
        return 0
    }
}
