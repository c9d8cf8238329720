/*
 * Shows (id, text, description) entries as single-line TextViews in an AdapterView. add appends an
 * entry only for an unseen id and can reformat the text into capitalised words. getView fills the
 * text, end ellipsis and content description for each row.
 */
package hu.pelviza.online.v4.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import java.util.Locale

class TermsListAdapter(
    private val mainActivity: Activity,
    private val textLayoutId: Int,
    private val camelcase: Boolean
) : BaseAdapter() {
    /**
     * Three parallel lists indexed by position. Only add changes them, always all three together,
     * so their lengths stay equal.
     */
    private val idList: ArrayList<Int> = ArrayList()
    private val valueList: ArrayList<String> = ArrayList()
    private val descriptionList: ArrayList<String?> = ArrayList()
    override fun getCount(): Int = idList.size
    /**
     * Returns the id, not the text.
     */
    override fun getItem(position: Int): Any = idList[position]
    override fun getItemId(position: Int): Long = idList[position].toLong()
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Positions outside the list yield a blank View instead of throwing.
        return if (position in 0..idList.size - 1) {
            var view: View? = convertView
            if (view == null) {
                view = mainActivity.layoutInflater.inflate(textLayoutId, parent, false)
            }
            (view as? TextView)?.let {
                it.text = valueList[position]
            }
            (view as? TextView)?.let {
                it.ellipsize = TextUtils.TruncateAt.END
            }
            (view as? TextView)?.let {
                it.contentDescription = descriptionList[position]
            }
            (view as? TextView) ?: View(mainActivity)
        } else {
            View(mainActivity)
        }
    }

    /**
     * Duplicate ids are ignored and the first value is kept. Example with camelcase on: "hello
     * WORLD" is stored as "Hello World".
     */
    fun add(id: Int, value: String, contentDescription: String? = null) {
        val outputName = StringBuilder()
        val name: String = if (camelcase) {
            // Capitalize each space-separated word, lowercasing the rest
            for (s in value.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                outputName.append(s.take(1).uppercase(Locale.getDefault()))
                outputName.append(s.drop(1).lowercase(Locale.getDefault()))
                outputName.append(" ")
            }
            if (outputName.isNotEmpty()) {
                // Removes the space appended after the last word.
                outputName.substring(0, outputName.length - 1)
            } else {
                ""
            }
        } else {
            value
        }
        if (id !in idList) {
            idList.add(id)
            valueList.add(name)
            descriptionList.add(contentDescription)
        }
    }
}
