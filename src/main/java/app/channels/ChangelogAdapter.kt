/*
 * Displays the changelog read from the R.xml.changelog resource as titled sections, each with a
 * nested list of text lines. The outer adapter turns a TreeMap from section key to lines into rows
 * in reverse key order. The nested ChangelogLinesAdapter uses the outer adapter's inflater and
 * context to create its line views.
 */
package app.channels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ListTitleBinding
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.utils.ResourceParser as XmlLoader
import java.util.TreeMap

internal class ChangelogAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val changeMap: TreeMap<String, List<String>>

    init {
        // Loaded once at construction; TreeMap keeps keys in ascending string order, which the
        // bind step reverses.
        changeMap = XmlLoader.getHashMapResource(context, R.xml.changelog)
    }

    override fun getItemCount(): Int {
        return changeMap.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // Keys are listed in descending order
        val key = changeMap.descendingKeySet().toTypedArray()[i]
        val binding = ListTitleBinding.bind(holder.itemView)
        binding.title.text = key
        val lines = changeMap[key]
        if (lines != null) {
            binding.list.adapter = ChangelogLinesAdapter(lines, this)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return ChangelogHolder(inflater.inflate(R.layout.changelog_item_holder, viewGroup, false) ?: View(context))
    }

    internal class ChangelogLinesAdapter(
        private val lines: kotlin.collections.List<String>,
        private val adapter: ChangelogAdapter
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return lines.size
        }

        override fun getItemId(i: Int): Long {
            // Ids come from the line text, so identical lines share an id.
            return lines[i].hashCode().toLong()
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val view = holder.itemView
            if (view is TextView) {
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin =
                    android.util.TypedValue.applyDimension(
                        android.util.TypedValue.COMPLEX_UNIT_DIP, 25.0f,
                        view.context.resources.displayMetrics
                    ).toInt()
                view.text = lines[i]
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            return ChangelogTextHolder(
                adapter.inflater.inflate(R.layout.text_view_normal, viewGroup, false) ?: View(
                    adapter.context
                )
            )
        }

        internal class ChangelogTextHolder(view: View) : RecyclerView.ViewHolder(view)
    }

    internal class ChangelogHolder(view: View) : RecyclerView.ViewHolder(view)
}
