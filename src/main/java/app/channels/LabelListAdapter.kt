/*
 * Holds three parallel lists of ids, display texts and optional content descriptions, filled by
 * addItem and shown by getView as single TextView rows. With camelcase set, each word's first
 * character is uppercased and the rest lowercased before the text is stored. A repeated id keeps
 * its first text and description.
 */
package app.channels

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.ArrayList
import java.util.Locale

/**
 * Adapter térképezi le a labels tömböt a lista elemeire
 *
 */
class LabelListAdapter(
    private val mainActivity: Activity,
    private val textLayoutId: Int,
    private val camelcase: Boolean,
) : BaseAdapter() {
    private val idList = ArrayList<Int>()
    private val values = ArrayList<String>()
    private val descriptions = ArrayList<String?>()

    fun addItem(id: Int, value: String, description: String? = null) {
        var v = value
        if (camelcase) {
            val sb = StringBuilder()
            // Splits on single spaces and drops only trailing empties, so inner double spaces
            // survive: "hello  WORLD" becomes "Hello  World".
            v.split(" ".toRegex()).dropLastWhile {
                it.isEmpty()
            }.toTypedArray().forEach {
                sb.append(it.take(1).uppercase(Locale.getDefault()))
                sb.append(it.drop(1).lowercase(Locale.ROOT))
                sb.append(" ")
            }
            // Removes the space appended after the last word.
            v = if (sb.isNotEmpty()) sb.substring(0, sb.length - 1) else ""
        }

        // All three lists grow together, so one position indexes the same item in each.
        if (!idList.contains(id)) {
            idList.add(id)
            values.add(v)
            descriptions.add(description)
        }
    }

    override fun getCount(): Int {
        return idList.count()
    }

    override fun getItem(position: Int): Any {
        return idList[position]
    }

    override fun getItemId(position: Int): Long {
        return idList[position].toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // An out-of-range position gets an empty placeholder View.
        if ((position < 0) || (position > idList.count() - 1)) {
            return View(mainActivity)
        }

        val v: View = convertView ?: mainActivity.layoutInflater.inflate(textLayoutId, parent, false)

        // A row whose layout root is not a TextView is returned as a blank View.
        val tv = v as? TextView
        tv?.text = values[position]
        tv?.ellipsize = TextUtils.TruncateAt.END
        tv?.contentDescription = descriptions[position]

        return tv ?: View(mainActivity)
    }
}
