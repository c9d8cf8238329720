/*
 * Keeps an ordered list of Quality items for an AdapterView and renders each one as a TextView
 * showing its uppercased name, its enabled state and an accessibility description. One position is
 * tracked as the highlighted item and drawn with a blue background. Every change made through add,
 * clear or setSelectedIndex notifies observers so the view redraws. setSelectedItem searches the
 * current list, so it only finds items after they have been added.
 */
package hu.pelviza.online.v4.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import hu.pelviza.online.v4.R
import java.util.Locale

class QualityAdapter(private val context: Context, private val textLayoutId: Int) : BaseAdapter() {

    /**
     * Order defines the positions used by selectedIndex, getItemPosition and getItemId.
     */
    private val qualities: MutableList<Quality> = mutableListOf()
    /**
     * Null if the service is not a LayoutInflater, in which case getView returns a blank View.
     */
    private val inflater: LayoutInflater? = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
    /**
     * -1 means nothing is highlighted. add and clear leave it unchanged.
     */
    private var selectedIndex = -1

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    /**
     * Picks the first enabled item equal to quality, otherwise the first enabled item, otherwise
     * leaves -1. Example: for [lq disabled, mq, hq] with quality lq, lq is skipped, nothing
     * matches, and index 1 is chosen.
     */
    fun setSelectedItem(quality: Quality?) {
        // The reset lets the fallback below detect that no match was found.
        setSelectedIndex(-1)
        quality?.let {
            qualities.forEachIndexed { index, qualityItem ->
                if (qualityItem.isEnabled) {
                    if (qualityItem == it) {
                        setSelectedIndex(index)
                        // Leaves the whole search once a match is set, so the fallback check sees
                        // a non-negative index.
                        return@let
                    }
                }
            }
        }
        // Fall back to the first enabled quality
        if (selectedIndex == -1) {
            qualities.forEachIndexed { index, quality ->
                if (quality.isEnabled) {
                    setSelectedIndex(index)
                    return@setSelectedItem
                }
            }
        }
    }

    /**
     * True for an empty list.
     */
    override fun areAllItemsEnabled(): Boolean = qualities.all { it.isEnabled }
    override fun isEnabled(position: Int): Boolean = qualities[position].isEnabled

    fun clear() {
        qualities.clear()
        notifyDataSetChanged()
    }

    fun add(quality: Quality) {
        qualities.add(quality)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = qualities.size

    override fun getItem(position: Int): Quality = qualities[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused. New views are inflated without a parent.
        val view = convertView ?: inflater?.inflate(textLayoutId, null)
        (view as? TextView)?.let {
            it.text = qualities[position].name.uppercase(Locale.getDefault())
        }
        (view as? TextView)?.let {
            it.isEnabled = qualities[position].isEnabled
        }
        (view as? TextView)?.let {
            // The case is picked by the lowercased name. Known names append the unselectable text
            // only when disabled. Any other name always gets the unknown text, a space and the
            // unselectable text.
            it.contentDescription = when (qualities[position].name.lowercase(Locale.getDefault())) {
                "lq" -> context.getString(R.string.dsc_lq) +
                        if (!qualities[position].isEnabled)
                            context.getString(R.string.dsc_unselectable)
                        else ""

                "mq" -> context.getString(R.string.dsc_mq) +
                        if (!qualities[position].isEnabled)
                            context.getString(R.string.dsc_unselectable)
                        else ""

                "hq" -> context.getString(R.string.dsc_hq) +
                        if (!qualities[position].isEnabled)
                            context.getString(R.string.dsc_unselectable)
                        else ""

                "hd" -> context.getString(R.string.dsc_hd) +
                        if (!qualities[position].isEnabled)
                            context.getString(R.string.dsc_unselectable)
                        else ""

                else -> context.getString(R.string.dsc_unknown_quality)
                    .plus(" ")
                    .plus(context.getString(R.string.dsc_unselectable))
            }
        }
        (view as? TextView)?.isSelected = true
        (view as? TextView)?.setBackgroundResource(
            if (position == selectedIndex) R.color.dk_blue else R.color.transparent
        )
        return (view as? TextView) ?: View(context)
    }

    /**
     * Returns the first index whose item is == to the argument, ignoring isEnabled, or -1 for null
     * or no match.
     */
    fun getItemPosition(item: Quality?): Int {
        var position = -1
        item?.let {
            for (i in 0 until qualities.size) {
                if (qualities[i] == it) {
                    position = i
                    break
                }
            }
        }
        return position
    }

    /**
     * Ids are positions, so they shift after clear or add.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
