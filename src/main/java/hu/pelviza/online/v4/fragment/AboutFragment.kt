/*
 * Shows the about screen with a changelog that the user opens and closes by tapping its label. On
 * each resume it selects the about menu entry and title, wires the toggle, and rebuilds the
 * changelog list from R.xml.changelog via ResourceParser. Each key gets one header row, followed
 * by one indented row per message. Views are found through the host activity, so the about layout
 * must already be in its hierarchy when onResume runs.
 */
package hu.pelviza.online.v4.fragment

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.epg.fragments.BaseFragment
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.utils.ResourceParser

class AboutFragment
    : BaseFragment("AboutFragment") {
    // Calls super, discards the view it returns, and returns the inflated about layout instead.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            super.onCreateView(inflater, container, savedInstanceState).let {
                return inflater.inflate(R.layout.fragment_about_screen, container, false)
            }

    override fun onResume() {
        super.onResume()
        mainActivity?.menuController?.select(R.string.main_menu_button_about)
        mainActivity?.setBarTitleRes(R.string.main_menu_button_about)
        val rootLayout = mainActivity?.findViewById<RelativeLayout>(R.id.changelog_root)
        // The label arrow is reset to point down on every resume.
        val changelogLabel = mainActivity?.findViewById<TextView>(R.id.label_changelog)?.apply {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0)
        }
        changelogLabel?.setOnClickListener {
            mainActivity?.findViewById<View?>(R.id.changelog_list_root)?.let {
                // Any state other than VISIBLE, including INVISIBLE, counts as closed. Opening
                // pins the content to the top and flips the arrow up. Closing uses GONE, so the
                // list takes no space, and centres the content vertically again.
                if (it.visibility != View.VISIBLE) {
                    rootLayout?.gravity = Gravity.TOP
                    it.visibility = View.VISIBLE
                    changelogLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_up_float, 0)
                } else {
                    rootLayout?.gravity = Gravity.CENTER_VERTICAL
                    it.visibility = View.GONE
                    changelogLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0)
                }
            }
        }
        setUpChangelog()
    }

    // Does nothing unless the activity, the list container, a LayoutInflater and the fragment's
    // context are all present.
    private fun setUpChangelog() =
            mainActivity?.let { activity ->
                activity.findViewById<LinearLayout?>(R.id.changelog_list_root)?.let { rootLinearLayout ->
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let {
                        return@let it as? LayoutInflater
                    }?.let { layoutInflater ->
                        rootLinearLayout.removeAllViews()
                        context?.let { ctx ->
                            ResourceParser.getHashMapResource(ctx, R.xml.changelog).let {
                                // Keys are walked in the map's descending order. Each key becomes
                                // a grey big row, followed by its messages in iteration order; a
                                // key with no messages yields only its header.
                                it.descendingKeySet().forEach { key ->
                                    (layoutInflater.inflate(R.layout.list_item_big, rootLinearLayout, false) as? TextView)?.apply {
                                        text = key
                                        setBackgroundResource(R.color.lt_grey)
                                    }.also { rootLinearLayout.addView(it) }
                                    it[key]?.forEach { message ->
                                        (layoutInflater.inflate(R.layout.list_item_normal, rootLinearLayout, false) as? TextView)?.apply {
                                            setPadding(0, 0, 0, 0)
                                            (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                                                // Margins are given in dp and converted to pixels
                                                // for the current density, e.g. 25 dp becomes 50 px
                                                // at density 2.0. The row's own padding is zeroed,
                                                // so only these margins space it.
                                                it.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25F, activity.resources.displayMetrics).toInt()
                                            }
                                            (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                                                it.rightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, activity.resources.displayMetrics).toInt()
                                            }
                                            (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                                                it.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, activity.resources.displayMetrics).toInt()
                                            }
                                            (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                                                it.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, activity.resources.displayMetrics).toInt()
                                            }
                                            text = message
                                        }.also { rootLinearLayout.addView(it) }
                                    }
                                }
                            }
                        }
                    }
                }
            }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Returning true tells SwipeRefreshLayout that the child can still scroll up, so a pull never
    // starts a refresh.
    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        return true
    }

    override fun onRefresh() {
    }

    companion object {
        fun newInstance(): AboutFragment = AboutFragment()
    }
}
