/*
 * Lists video quality options for a list or spinner and tracks which option is selected and which
 * can be chosen. Qualities are appended with addQuality or emptied with clear. Each of those
 * changes, like setting selectedIndex, calls notifyDataSetChanged so the view redraws. getView
 * renders a quality as a checkable text row whose spoken description comes from its name and
 * enabled state; the selected row also takes its background from the theme's qualitySelector
 * attribute. getSelectedQuality falls back to the first enabled entry when the chosen one is
 * disabled.
 */
package app.channels

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import hu.pelviza.helper.widget.TextView
import hu.pelviza.online.v4.R
import java.util.Locale

class QualityAdapter : BaseAdapter {
    
    /**
     * A value of -1 means nothing is selected. Values are not range-checked when assigned, and
     * getSelectedQuality treats any out-of-range value as no selection.
     */
    var selectedIndex: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    
    private val qualities = ArrayList<VideoQuality>()
    
    private val inflater: LayoutInflater?
    
    private val textLayoutId: Int
    
    private val context: Context
    
    constructor(context: Context, textLayoutId: Int) {
        this.context = context
        // The inflater comes from an as? cast, so it is null if the service does not return a
        // LayoutInflater, and getView then inflates nothing.
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        this.textLayoutId = textLayoutId
    }

    fun addQuality(quality: VideoQuality) {
        qualities.add(quality)
        this.notifyDataSetChanged();
    }

    override fun areAllItemsEnabled(): Boolean {
        // Returns false as soon as any quality is disabled, which tells the list view to check
        // isEnabled for each row.
        for (quality in qualities) {
            if (!quality.isEnabled) {
                return false;
            }
        }
        return true;
    }

    fun clear() {
        qualities.clear()
        this.notifyDataSetChanged();
    }

    override fun getItem(position: Int): VideoQuality {
        return qualities.get(position);
    }

    /**
     * Matches by equality and returns -1 for null or for a quality not in the list.
     */
    fun indexOf(quality: VideoQuality?): Int {
        var index = -1;
        if (quality != null) {
            var i = 0
            while (i < qualities.size && qualities.get(i) != quality) {
                i++
            }
            if (i < qualities.size) index = i;
        }
        return index;
    }

    fun getSelectedQuality(): VideoQuality? {
        var s: VideoQuality? = null;
        // Example: with LQ enabled and HD disabled, and selectedIndex 1, HD is disabled, so the
        // loop returns LQ. An out-of-range index, or a list with no enabled entry, gives null.
        if (selectedIndex > -1 && selectedIndex < qualities.size) {
            if (qualities.get(selectedIndex).isEnabled) {
                s = qualities.get(selectedIndex);
            } else {
                for (i in qualities.indices) {
                    if (qualities.get(i).isEnabled) {
                        s = qualities.get(i);
                        break;
                    }
                }
            }
        }
        return s;
    }

    override fun getCount(): Int {
        return qualities.size;
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Drop-down rows use the same view as the closed spinner.
        return getView(position, convertView, parent);
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var cv = convertView
        if (cv == null) {
            // The row is inflated with no parent, so its layout parameters are not resolved
            // against a container.
            cv = inflater?.inflate(textLayoutId, null)
        }
        // A view that is not the helper TextView is left unfilled, and a blank View is returned in
        // its place at the end.
        val tv = cv as? TextView;
        if (tv != null) {
            tv.text = qualities[position].name.uppercase(Locale.getDefault())
            tv.isEnabled = qualities[position].isEnabled
            val dsc: String
            // Names are matched case-insensitively through ROOT lowercasing. An unrecognised name
            // is always described as unselectable, whether or not it is enabled.
            when (qualities[position].name.lowercase(Locale.ROOT)) {
                "mq" -> dsc = describe(position, R.string.dsc_mq)
                "lq" -> dsc = describe(position, R.string.dsc_lq)
                "hq" -> dsc = describe(position, R.string.dsc_hq)
                "hd" -> dsc = describe(position, R.string.dsc_hd)
                else -> dsc = context.getString(R.string.dsc_unknown_quality) + " " + context.getString(R.string.dsc_unselectable)
            }
            tv.contentDescription = dsc
        }
        if (position == this.selectedIndex) {
            val value = TypedValue()
            val theme = context.theme
            // The theme attribute may resolve to a resource id or, for a plain colour, only to
            // data. A resourceId of 0 selects the colour path.
            if (theme != null && theme.resolveAttribute(R.attr.qualitySelector, value, true)) {
                if (value.resourceId != 0) {
                    tv?.setBackgroundResource(value.resourceId)
                } else {
                    tv?.setBackgroundColor(value.data)
                }
            }
        } else {
            // The background must be cleared because convertView may be a row that was previously
            // drawn as selected.
            tv?.setBackgroundResource(0)
        }
        tv?.isSelected = position == this.selectedIndex
        tv?.setChecked(position == this.selectedIndex)
        return if (tv != null) tv else View(this.context)
    }
    
    private fun describe(position: Int, resId: Int): String {
        // A disabled quality gets the unselectable text appended to its description.
        return context.getString(resId) + (if (qualities[position].isEnabled) "" else context.getString(R.string.dsc_unselectable));
    }

    override fun isEnabled(position: Int): Boolean {
        // Disabled rows report false, so the list view will not let them be picked.
        return qualities[position].isEnabled;
    }

    override fun getItemId(position: Int): Long {
        // Ids are list positions, so they change when qualities are cleared and added again.
        return position.toLong();
    }
}
