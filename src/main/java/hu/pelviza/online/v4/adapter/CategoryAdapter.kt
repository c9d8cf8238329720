/*
 * Loads categories asynchronously as soon as it is built and shows them below two fixed rows, all
 * categories and favourites. The load listener swaps the backing list and toggles the progress
 * bar: null while loading, an empty list after an error, and a filtered, position-sorted list when
 * done. Every accessor offsets real categories by two to make room for the fixed rows.
 */
package hu.pelviza.online.v4.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ProgressBar
import android.widget.TextView

import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.Categories
import hu.pelviza.online.v4.Category
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.tasks.CategoriesLoader
import hu.pelviza.online.v4.tasks.DataLoaderError
import hu.pelviza.online.v4.tasks.DataLoaderListener
import hu.pelviza.online.v4.utils.ReportSender

open class CategoryAdapter constructor(private val context: Context, paidOnly: Boolean, private val progressBar: ProgressBar?)
    : BaseAdapter() {

    private var categoryList: MutableList<Category>? = null
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater

    init {
        categoryList = ArrayList()

        @Suppress("LeakingThis")
        val task = CategoriesLoader(object : DataLoaderListener<Categories>() {
            override fun onLoadStarted() {
                if (progressBar?.visibility != View.VISIBLE)
                    progressBar?.visibility = View.VISIBLE
                // A null list makes getCount return 0, which hides even the fixed rows until the
                // load ends.
                categoryList = null
                notifyDataSetChanged()
            }

            override fun onLoadError(error: DataLoaderError) {
                if (progressBar?.visibility != View.GONE)
                    progressBar?.visibility = View.GONE
                Logger.logError(error.exception, ReportSender)
                // Keeps any list already present, otherwise an empty one, so after a failed load
                // the two fixed rows still show.
                categoryList = categoryList ?: ArrayList()
                notifyDataSetChanged()
            }

            override
            fun onLoadFinished(data: Categories) {
                val list = ArrayList<Category>()

                for (category in data.values) {
                    // Keeps a category only when hasPaidChannel() equals paidOnly, so the adapter
                    // lists either paid or free categories, never both.
                    if (paidOnly && category.hasPaidChannel()
                            || !paidOnly && !category.hasPaidChannel())
                        list.add(category)
                }

                // Nulls sort first, then ascending position; for example, positions 5, 2, 9 are
                // shown as 2, 5, 9.
                list.sortWith(Comparator { o1, o2 ->
                    when {
                        o1 == null && o2 == null -> 0
                        o1 == null -> -1
                        o2 == null -> 1
                        else -> compareValues(o1.position, o2.position)
                    }
                })

                categoryList = list

                notifyDataSetChanged()

                if (progressBar?.visibility != View.GONE)
                    progressBar?.visibility = View.GONE
            }
        })

        task.start()
    }

    override
    fun getCount(): Int {
        categoryList?.let {
            // Two extra rows precede the categories, so three categories give a count of 5.
            return it.size + 2
        }

        return 0
    }

    override
    fun getItem(position: Int): Any? {
        return categoryList?.let {
            if (position > 1)
                return it[position - 2]
            else
                null
        }
    }

    /**
     * The fixed rows get ids -1 (all) and -2 (favourites), the same values ChannelLogoAdapter
     * treats as every category and as favourite channels. A category row's id is its position, and
     * Long.MIN_VALUE means there is no list.
     */
    override fun getItemId(position: Int): Long {
        if (categoryList == null) {
            return Long.MIN_VALUE
        } else if (position == 0) {
            return -1
        } else if (position == 1) {
            return -2
        } else {
            return categoryList?.let {
                it[position - 2].position
            } ?: Long.MIN_VALUE
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflater?.inflate(R.layout.list_item_big, parent, false)
        val textView: TextView? = view as? TextView

        when (position) {
            0 -> textView?.setText(R.string.ss_all_category)
            1 -> textView?.setText(R.string.ss_favorites)
            else -> {
                val category = categoryList?.get(position - 2)
                textView?.setText(if (category == null) "Ismeretlen : $position" else category.name)
            }
        }

        return view ?: View(context)
    }
}
