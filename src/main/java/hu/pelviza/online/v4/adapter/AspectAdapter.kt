/*
 * Lists every AspectRatio value, in enum order, as a labelled text row, and maps a ratio back to
 * its row index.
 */
package hu.pelviza.online.v4.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import hu.pelviza.online.v4.R

class AspectAdapter constructor(private val context: Context, private var textLayoutId: Int) : BaseAdapter() {

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
    private val ratioList: Array<AspectRatio> = AspectRatio.values()

    override fun getCount() = ratioList.size

    override fun getItemId(position: Int) = position.toLong()

    override fun getItem(position: Int): Any = ratioList[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused when given. A new row is inflated without a parent, and if no
        // inflater exists a bare View is returned below, so this never yields null.
        val view = convertView ?: inflater?.inflate(textLayoutId, null)
        val textView: TextView? = view as? TextView
        when (ratioList[position]) {
            AspectRatio.ASPECT_16_9 -> textView?.setText(R.string.ss_a_16_9)
            AspectRatio.ASPECT_4_3 -> textView?.setText(R.string.ss_a_4_3)
            AspectRatio.ASPECT_FULL_SCREEN -> textView?.setText(R.string.ss_a_fs)
            else -> {
            }
        }
        return view ?: View(context)
    }

    /**
     * Returns the ratio's index in enum order, so ASPECT_16_9 gives 1, or -1 when the ratio is not
     * found.
     */
    fun getItemPosition(ratio: AspectRatio): Int {

        for (i in 0 until ratioList.size) {
            if (ratioList[i] == ratio)
                return i
        }

        val size = ratioList.size - 1
        return if (ratioList[size] == ratio)
            size
        else
            -1
    }
}
