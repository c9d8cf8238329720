/*
 * Static help screen. It inflates a layout whose web view the app fills with usage instructions.
 * On resume it titles the bar, hides the progress bar and disables swipe-to-refresh.
 */
package app.epg.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main2.TvApplication as DigiOnlineApp
import app.ui.binding.InfoScreenBinding
import hu.pelviza.online.v4.R

class InfoFragment : BaseFragment("InfoFragment") {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = InfoScreenBinding.inflate(inflater, container, false)
        // Without a context the web view is left empty.
        context?.let { DigiOnlineApp.showHowToUse(it, binding.infoWeb) }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        mainActivity?.setBarTitleRes(R.string.main_menu_button_info)
        mainActivity?.setBarDescriptionRes(R.string.main_menu_button_info)
        progressBar?.visibility = View.GONE
        // Called after super.onResume, which has already registered this fragment on the shared
        // refresh layout.
        setRefreshEnabled(false)
    }

    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        // Reports that the child can never scroll up; refresh is disabled here, so onRefresh is
        // left empty.
        return false
    }

    override fun onRefresh() {
    }
}
