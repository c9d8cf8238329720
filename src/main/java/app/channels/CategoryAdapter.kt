/*
 * Builds the list of channel categories for a selector. The constructor keeps only categories that
 * have a paid channel, or a free one when paidOnly is false, and sorts them by their position. The
 * adapter then shows two fixed rows ahead of them: rows 0 and 1 show string resources and have ids
 * -1 and -2, and row n shows the category at index n - 2. Three matching categories therefore give
 * a count of five.
 */
package app.channels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.cast.session.Category
import app.cast.session.CategoryMap
import hu.pelviza.online.v4.R

class CategoryAdapter (private val context: Context, paidOnly: Boolean, categories: CategoryMap) : BaseAdapter()
{
    private val inflater  = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater

    /**
     * Nullable, but init always replaces it with the filtered list.
     */
    private var categories : List<Category>? = ArrayList<Category>()
    init
    {
        val list = ArrayList<Category>()
        for (category in categories.values)
        {
            if (   (paidOnly  &&  category.hasPaidChannel())
                || (!paidOnly &&  category.hasFreeChannel()))
            {
                list.add(category)
            }
        }
        // Null entries sort first; the rest go in ascending getPosition() order, so positions 3,
        // 1, 2 come out as 1, 2, 3.
        list.sortWith(
            Comparator<Category?> { a, b ->
                if (a == null && b == null) {
                    return@Comparator 0
                } else if (a == null) {
                    return@Comparator -1;
                } else if (b == null) {
                    return@Comparator 1;
                } else {
                    return@Comparator a.getPosition().compareTo(b.getPosition())
                }
            }
        )
        this.categories = list
    }
    override fun getCount(): Int = categories?.count()?.plus(2) ?: 0
    /**
     * Returns null for the two fixed rows, so callers must handle a null item there.
     */
    override fun getItem(position: Int): Any? = if (categories == null) null else if (position > 1) categories?.get(position-2) else null
    /**
     * Category rows use the category's own position as their id, not the row index.
     */
    override fun getItemId(position: Int): Long = if (categories == null) Long.MIN_VALUE else when (position) {
        0 -> -1L /* minden key */
        1 -> -2L /* kedvencek key */
        else -> categories?.get(position-2)?.getPosition()?.toLong() ?: Long.MIN_VALUE
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View
    {
        // A recycled view is reused as is; its text is overwritten below on every call.
        val view = convertView ?: inflater?.inflate(R.layout.text_view_large, parent, false)

        val label = view as? TextView

        when (position) {
            0 -> label?.setText(R.string.ss_all_category)
            1 -> label?.setText(R.string.ss_favorites)
            else -> {
                val category = categories?.get(position - 2)
                // The fallback text includes the row position.
                label?.text = category?.getName() ?: "Ismeretlen : $position"
            }
        }

        // Returns an empty View when inflation fails or the view is not a TextView.
        return label ?: View(this.context)
    }

}
