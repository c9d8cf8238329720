/*
 * Hosts the navigation drawer view and shows login state through the logout controls; all of its
 * fixed buttons report clicks through one shared AdapterView.OnItemClickListener. The binding is
 * created in onCreateView, so every setter that touches it must run after that; getDrawerView is
 * the only accessor that tolerates an earlier call. As a StateListener it passes login changes on
 * to MainActivity: a start logs the user out, a finish clears the shown name and a cancel restores
 * the last stored name.
 */
package hu.pelviza.online.v4.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import app.analytics.LoginTask
import app.analytics.StateListener
import app.channels.MenuAdapter
import app.database.AppSettings
import app.ui.binding.MenuBarBinding
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity

class MenuFragment : Fragment(), StateListener {

    private var clickListener: AdapterView.OnItemClickListener? = null

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding : MenuBarBinding

    /**
     * Each of these callbacks does nothing when activity is null or is not a MainActivity, because
     * of the as? cast.
     */
    override fun onStarted() {
        (activity as? MainActivity)?.logoutUser()
    }

    override fun onFinish() {
        (activity as? MainActivity)?.updateUserName(null)
    }

    override fun onCancel() {
        (activity as? MainActivity)?.updateUserName(AppSettings.lastUserName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = MenuBarBinding.inflate(inflater, container, false)

        return binding.root
    }


    fun getDrawerView() : View?  {
        // runCatching turns the exception from an unassigned binding into null, so callers can ask
        // for the view before onCreateView has run.
        return   runCatching {
            binding.root
        }.getOrNull()
    }

    fun setDrawerRotation(angle: Float) {
        binding.menuDrawer.rotation = angle
    }

    fun setMenuAdapter(adapter: MenuAdapter?) {
        binding.menuList.adapter = adapter
    }

    /**
     * Each handler captures the listener passed here, so a later call rebinds all seven buttons; a
     * null listener leaves them clickable but without effect.
     */
    fun setItemClickListener(listener: AdapterView.OnItemClickListener?) {
        clickListener = listener
        binding.menuDrawer.setOnClickListener { dispatchFirstButtonClick(listener, it) }
        binding.menuAszf.setOnClickListener { dispatchSecondButtonClick(listener, it) }
        binding.menuTermsConditions.setOnClickListener { dispatchThirdButtonClick(listener, it) }
        binding.menuPrivacy.setOnClickListener { dispatchFourthButtonClick(listener, it) }
        binding.menuLogoutLabel.setOnClickListener { dispatchFifthButtonClick(listener, it) }
        binding.menuLogoutIcon.setOnClickListener { dispatchSixthButtonClick(listener, it) }
        binding.menuUserLogo.setOnClickListener {  dispatchSeventhButtonClick(listener, it) }
    }

    fun setUserName(userName: String?) {
        binding.apply {
            // A name that passes LoginTask.VALIDATOR shows the logout controls and a logout
            // description naming the user; anything else, null included, hides them and uses the
            // login description.
            if (LoginTask.VALIDATOR.isValid(userName)) {
                menuLogoutIcon.visibility = View.VISIBLE
                menuLogoutLabel.visibility = View.VISIBLE
                binding.menuUserLogo.contentDescription = getString(R.string.dsc_logout_user,userName)
            } else  {
                menuLogoutIcon.visibility = View.GONE
                menuLogoutLabel.visibility = View.GONE
                // context is null when the fragment is detached, and the description then becomes
                // empty.
                menuUserLogo.contentDescription = context?.getString(R.string.dsc_login) ?: ""
            }

        }
    }

    /**
     * All seven dispatchers report the same way: parent null, position -1 and the clicked view's
     * id as the item id. The listener must therefore tell buttons apart by id, not by position,
     * and a null view yields id 0.
     */
    private fun dispatchFirstButtonClick(listener: AdapterView.OnItemClickListener?, view: View?) {
        listener?.onItemClick(null,  view, -1, view?.id?.toLong() ?: 0L)
    }

    private fun dispatchFifthButtonClick(listener: AdapterView.OnItemClickListener?, view: View?) {
        listener?.onItemClick(null,  view, -1, view?.id?.toLong() ?: 0L)
    }

    private fun dispatchFourthButtonClick(listener: AdapterView.OnItemClickListener?, view: View?) {
        listener?.onItemClick(null,  view, -1, view?.id?.toLong() ?: 0L)
    }


    private fun dispatchSecondButtonClick(listener: AdapterView.OnItemClickListener?, view: View?) {
        listener?.onItemClick(null,  view, -1, view?.id?.toLong() ?: 0L)
    }

    private fun dispatchThirdButtonClick(listener: AdapterView.OnItemClickListener?, view: View?) {
        listener?.onItemClick(null,  view, -1, view?.id?.toLong() ?: 0L)
    }

    private fun dispatchSeventhButtonClick(listener: AdapterView.OnItemClickListener?, view: View?) {
        listener?.onItemClick(null,  view, -1, view?.id?.toLong() ?: 0L)
    }

    private fun dispatchSixthButtonClick(listener: AdapterView.OnItemClickListener?, view: View?) {
        listener?.onItemClick(null,  view, -1, view?.id?.toLong() ?: 0L)
    }
}
