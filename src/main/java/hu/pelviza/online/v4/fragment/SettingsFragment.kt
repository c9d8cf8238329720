/*
 * Shows the application settings as a list under a title header, and marks the settings entry in
 * the main menu on resume. The ListView comes from the layout and gets a SettingsAdapter built on
 * mainActivity.
 */
package hu.pelviza.online.v4.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.adapter.SettingsAdapter

class SettingsFragment : BaseFragment()
{

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // If the layout root is not a ListView, nothing is set up and null is returned as the
        // view.
        val listView = inflater.inflate(R.layout.fragment_settings, container, false) as? ListView
        val header = inflater.inflate(R.layout.textview_big, null) as? TextView
        header?.setText(R.string.ss_application_settings)
        listView?.addHeaderView(header)
        // The adapter is attached only while the fragment has a mainActivity.
        mainActivity?.also { activity ->
            listView?.also { it.adapter = SettingsAdapter(activity) }
        }

        return listView
    }

    override fun onResume() {
        super.onResume()
        mainActivity?.setMarked(R.string.main_menu_button_settings)
        mainActivity?.setBarTitle(R.string.main_menu_button_settings)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
