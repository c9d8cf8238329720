/*
 * Offers two themes for a selector, mapping each position to a Theme through Theme.fromPosition
 * for the item, the id and the view. Each row shows the theme name and, when thumbnails are
 * enabled, one or two preview images. The left image's right-side constraint switches between the
 * parent edge and a vertical guide, depending on how many images there are. Dropdown rows come
 * from the base class, which builds them through getView; their thumbnails are then bound even
 * when thumbnailVisibleInView is false.
 */
package app.channels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import app.cast.session.Theme
import app.ui.binding.ThemeItemBinding
import hu.pelviza.online.v4.R

class ThemeSelectorAdapter
(
    private val context: Context,
    thumbnailVisibleInView: Boolean = true
) : BaseAdapter() {
    private val thumbnailVisible = thumbnailVisibleInView

    private fun bindThumbnails(theme: Theme, binding: ThemeItemBinding)
    {
        // Each branch sets both visibilities, and each visible case sets both constraints, because
        // a recycled row may still carry the layout of the other case.
        if (theme.thumbResourceIds.isNotEmpty())
        {
            if (theme.thumbResourceIds.size == 1)
            {
                binding.themeThumbLeft.visibility = View.VISIBLE
                binding.themeThumbRight.visibility = View.GONE

                binding.themeThumbLeft.setImageResource(theme.thumbResourceIds[0])

                // A single thumbnail is constrained to the parent instead of the vertical guide
                val lparams = binding.themeThumbLeft.layoutParams as ConstraintLayout.LayoutParams
                // Removes the link to the vertical guide and anchors the right edge as the comment
                // above states, so the single image is not confined to the left of the guide.
                lparams.rightToLeft          = ConstraintLayout.LayoutParams.MATCH_PARENT
                lparams.rightToRight          = 0
                // Reassigning layoutParams makes the view apply the changed constraints.
                binding.themeThumbLeft.layoutParams = lparams

            }
            else if (theme.thumbResourceIds.size > 1) {
                binding.themeThumbLeft.visibility = View.VISIBLE
                binding.themeThumbRight.visibility = View.VISIBLE

                // Only the first two resource ids are used; any further ones are ignored.
                binding.themeThumbLeft.setImageResource(theme.thumbResourceIds[0])
                binding.themeThumbRight.setImageResource(theme.thumbResourceIds[1])

                // Two thumbnails: the left one is constrained to the vertical guide
                val lparams = binding.themeThumbLeft.layoutParams as ConstraintLayout.LayoutParams
                // Restores the guide constraint that the single-image branch removes, in case this
                // row was recycled from it.
                lparams.rightToLeft = R.id.thumb_vertical_guide
                lparams.rightToRight = ConstraintLayout.LayoutParams.MATCH_PARENT

                binding.themeThumbLeft.layoutParams = lparams
            }
        }
        else {
            binding.themeThumbLeft.visibility = View.GONE
            binding.themeThumbRight.visibility = View.GONE
        }
    }
    override fun getDropDownView(position: Int, convertView_: View?, parent: ViewGroup?): View {
        // The base implementation builds the dropdown row through getView, which may have hidden
        // the thumbnails; they are bound again here.
        val convertView = super.getDropDownView(position, convertView_, parent)
        val theme = Theme.fromPosition(position)
        val binding = ThemeItemBinding.bind(convertView)

        bindThumbnails(theme,binding)

        return convertView
    }

    override fun getCount(): Int {
        // Fixed at two, so Theme.fromPosition is only asked for positions 0 and 1.
        return 2
    }

    override fun getItem(position: Int): Any {
        return Theme.fromPosition(position)
    }

    override fun getItemId(position: Int): Long {
        val theme = Theme.fromPosition(position)
        // The row id is the theme's own position value.
        return theme.position.toLong()
    }

    override fun getView(position: Int, convertView_: View?, parent: ViewGroup?): View {
        val convertView = if (convertView_ != null) {
            convertView_
        } else {
            val inflater = LayoutInflater.from(context)
            inflater.inflate(R.layout.theme_selector_item, parent, false)
        }
        val binding = ThemeItemBinding.bind(convertView)

        val theme = Theme.fromPosition(position)

        binding.themeName.text = theme.name

        // With thumbnails turned off, both images are hidden whatever the theme.
        if (thumbnailVisible) {
            bindThumbnails(theme,binding)
        }
        else {
            binding.themeThumbLeft.visibility = View.GONE
            binding.themeThumbRight.visibility = View.GONE
        }

        return binding.root
    }
}
