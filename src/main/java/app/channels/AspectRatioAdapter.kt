/*
 * Supplies a list widget with one row per AspectRatio, in declaration order, and renders each row
 * as a TextView with a label and an accessibility description. Callers turn a ratio into a
 * position with indexOf, then pass that position to setSelectedIndex. That call stores the
 * position and asks the list to redraw. getView then gives the matching row the theme's
 * qualitySelector background and clears the background of every other row.
 */
package app.channels

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import hu.pelviza.online.v4.R

class AspectRatioAdapter(private val context: Context, private var textLayoutId: Int) : BaseAdapter() {

    /**
     * A safe cast, so this can be null. In that case getView inflates nothing and returns a blank
     * View.
     */
    private val layoutInflater: LayoutInflater? = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
    private val ratios: Array<AspectRatio> = AspectRatio.values()
    /**
     * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
     */
    private var selectedIndex = -1

    /**
     * This is a linear scan over values(), so the result equals the enum ordinal; for example,
     * ASPECT_4_3 gives 2.
     */
    fun indexOf(ratio: AspectRatio): Int {
        for (i in ratios.indices) {
            if (ratios[i] == ratio) {
                return i
            }
        }
        // not found: one past the last index
        return ratios.size
    }


    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
        // The redraw makes getView run again, which moves the highlight to the new position.
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return ratios.size
    }

    override fun getItem(position: Int): Any {
        return ratios[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val layoutInflater = layoutInflater
            convertView = layoutInflater?.inflate(textLayoutId, null)
        }
        var textView: TextView? = null
        // Only a TextView root is used. Any other view leaves textView null, so every setter below
        // is skipped.
        if (convertView is TextView) {
            textView = convertView
        }
        when (ratios[position]) {
            AspectRatio.ASPECT_4_3 -> {
                textView?.setText(R.string.ss_a_4_3)
                textView?.contentDescription = context.getString(R.string.dsc_aspect_4_3)
            }
            AspectRatio.ASPECT_16_9 -> {
                textView?.setText(R.string.ss_a_16_9)
                textView?.contentDescription = context.getString(R.string.dsc_aspect_16_9)
            }
            AspectRatio.ASPECT_FULL_SCREEN -> {
                textView?.setText(R.string.ss_a_fs)
                textView?.contentDescription = context.getString(R.string.dsc_aspect_full_screen)
            }
            else -> {
            }
        }
        // Selection and background are reset on every call because rows are recycled and can carry
        // the state of an earlier position.
        textView?.isSelected = position == selectedIndex
        if (position == selectedIndex) {
            val typedValue = TypedValue()
            val theme = context.theme
            // With resolveRefs set to true, a reference attribute gives a nonzero resourceId.
            // Otherwise the attribute is taken as a raw color in data.
            if (theme != null && theme.resolveAttribute(R.attr.qualitySelector, typedValue, true)) {
                val resId = typedValue.resourceId
                if (resId != 0) {
                    textView?.setBackgroundResource(resId)
                } else {
                    textView?.setBackgroundColor(typedValue.data)
                }
            }
        } else
            textView?.setBackgroundResource(0)
        // If the row is not a TextView, a fresh empty View is returned instead.
        return textView ?: View(context)
    }
}
