/*
 * Runs the app's main screen: a ViewPager2 of menu pages that the user can't swipe, a navigation
 * drawer holding a menu fragment, and an app bar with tabs, title and buttons. Startup goes from
 * onCreate to a one-time consent dialog, then chooseTheme, then setupViews, which wires the
 * adapters and listeners and applies the launch intent's action. Every page change updates the tab
 * row, title and menu highlight, and pushes the position onto pagerStack; back presses pop that
 * stack, and it is kept across recreation through the saved state. Other lifecycle callbacks hand
 * playback to a foreground service, show a pushed message once and hide the system bars while
 * focused.
 */
package app.main

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.style.LeadingMarginSpan
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import androidx.core.view.GravityCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.analytics.StateListener
import app.cast.session.ApiUrls
import app.cast.session.Constants
import app.cast.session.LoginDialog
import app.cast.session.Program
import app.cast.session.Theme
import app.channels.LabelListAdapter
import app.channels.MainMenuPagerAdapter
import app.channels.MenuAdapter
import app.channels.MenuItem
import app.channels.ThemeSelectorAdapter
import app.database.AppSettings
import app.dialog.AlertType
import app.dialog.LogConfig
import app.dialog.createAlertDialog
import app.dialog.hideKeyboard
import app.epg.fragments.ChannelFragmentBase
import app.epg.fragments.EventSearchFragment
import app.main2.TvApplication as PlayerApp
import app.ui.binding.MainScreenBinding
import app.ui.binding.MessageBinding
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.activity.WebViewActivity
import hu.pelviza.online.v4.fragment.MenuFragment
import hu.pelviza.online.v4.receiver.MessageReceiver
import hu.pelviza.online.v4.service.MediaPlayerService
import java.util.Stack

/**
 * The activity registers itself as the listener for drawer list clicks, menu adapter selections,
 * tab selections and view clicks. Most of these events end up as a setCurrentItem call on the
 * pager without animation.
 */
@SuppressLint("InlinedApi", "SimpleDateFormat", "InflateParams", "Registered")
open class BaseActivity: FragmentActivity(),
	AdapterView.OnItemClickListener, MenuAdapter.OnMenuItemSelectedListener,
	TabLayout.OnTabSelectedListener, View.OnClickListener {

	/**
	 * Stays null until setupViews runs. Every use goes through a safe call, so the drawer methods
	 * do nothing before that point.
	 */
	private var drawerLayout: DrawerLayout? = null
	/**
	 * Created on the first back press that has no page to return to. It is then reused, so a
	 * second press while it is showing can leave the activity.
	 */
	private var snackbar: Snackbar? = null
	/**
	 * Builds its pages from the same MenuAdapter that is kept in menuController. onPageSelected
	 * reads page titles and page ids from it.
	 */
	private var pagerAdapter: MainMenuPagerAdapter? = null
	/**
	 * Positions from findPosition and from onItemSelected are used directly as pager positions, so
	 * menu order and page order must match.
	 */
	var menuController: MenuAdapter? = null
		private set
	/**
	 * Looked up by the tag "menuFragment" in setupViews. While it is null, drawer toggling, user
	 * name display and the back-press handling in onBackPressed do nothing.
	 */
	private var menuFragment: MenuFragment? = null
	/**
	 * Assigned in onCreate after setTheme. Reading it earlier throws, and so do the three getters
	 * below.
	 */
	protected lateinit var binding: MainScreenBinding

	val fragmentPager: ViewPager2 get() = binding.fragmentPager
	val progressBar: ProgressBar get() = binding.progressBar
	val swipeRefresh: SwipeRefreshLayout get() = binding.swipeRefresh

	private val pageChangeListener: ViewPager2.OnPageChangeCallback = object: ViewPager2.OnPageChangeCallback() {
		override fun onPageSelected(position: Int) {
			super.onPageSelected(position)
			// A position is pushed only when it differs from the top of the stack. For example,
			// with [0, 3], selecting page 3 again leaves [0, 3], and selecting 5 gives [0, 3, 5].
			if (BaseActivity::pagerStack.get(this@BaseActivity).isEmpty() ||
				BaseActivity::pagerStack.get(this@BaseActivity).peek() !=
				position) {
				BaseActivity::pagerStack.get(this@BaseActivity).push(position)
			}
			// This guards against pages that have no matching tab. The listener is removed and added
			// again around the selection, the same pair used in onPause and onResume.
			if (position < binding.appBar.tabLayout.tabCount) {
				binding.appBar.tabLayout.removeOnTabSelectedListener(this@BaseActivity)
				binding.appBar.tabLayout.selectTab(binding.appBar.tabLayout.getTabAt(position))
				binding.appBar.tabLayout.addOnTabSelectedListener(this@BaseActivity)
			}
			// The title text and its accessibility description both come from the adapter's page
			// title.
			BaseActivity::pagerAdapter.get(this@BaseActivity)?.getPageTitle(position)?.let {
				binding.appBar.barTitle.text = it.toString()
				binding.appBar.barTitle.contentDescription = it.toString()
			}
			// Highlights the menu entry whose id matches the shown page.
			BaseActivity::pagerAdapter.get(this@BaseActivity)?.getPageId(position)?.let {
				menuController?.select(it)
			}
		}
	}

	/**
	 * History of visited pager positions, with the current page on top. It is a var because
	 * onRestoreInstanceState replaces it with the saved one.
	 */
	private var pagerStack = Stack<Int>()

	/**
	 * Indices 0 to 2 open WebViewActivity with the page URL carried in the intent action, not in
	 * its data. Any other index yields null, so nothing starts.
	 */
	private fun showLegalDialog() {
		val listAdapter =
			LabelListAdapter(this, R.layout.text_view_large,
				false)
		// Only the first entry gets its own description string.
		listAdapter.addItem(0, getString(R.string.ss_aszf),
			getString(R.string.dsc_aszf))
		listAdapter.addItem(1, getString(R.string.ss_terms))
		listAdapter.addItem(2, getString(R.string.ss_privacy))
		createAlertDialog(this, listAdapter = listAdapter, listItemClickListener = { _, index ->
			when (index) {
				0 -> Intent(this, WebViewActivity::class.java).apply {
					action = ApiUrls.baseUrl + getString(R.string.s_url_aszf)
				}
				1 -> Intent(this, WebViewActivity::class.java).apply {
					action = ApiUrls.baseUrl + getString(R.string.s_url_terms)
				}
				2 -> Intent(this, WebViewActivity::class.java).apply {
					action = ApiUrls.baseUrl + getString(R.string.s_url_privacy)
				}
				else -> null
			}?.let { startActivity(it) }
		}, titleRes = R.string.ss_terms_and_privacy,
			negativeButtonRes = R.string.quit_message_close,
			messageRes = R.string.ss_empty)
	}

	/**
	 * The adapters must exist before the pager gets its adapter. The page callback is registered
	 * before the home selection and handleIntentAction, so the jumps they cause also update the
	 * history and the title.
	 */
	private fun setupViews() {
		// With swiping off, pages change only through setCurrentItem calls from the menu, tabs,
		// intent actions, search or back presses.
		binding.fragmentPager.isUserInputEnabled = false
		val mAdapter = MenuAdapter(this, this)
		pagerAdapter = MainMenuPagerAdapter(this, mAdapter)
		menuController = mAdapter
		// The safe cast yields null if the fragment is missing or of another type.
		menuFragment = supportFragmentManager.findFragmentByTag("menuFragment") as? MenuFragment
		drawerLayout = findViewById(R.id.drawer_layout)
		drawerLayout?.addDrawerListener(object: DrawerLayout.DrawerListener {
			override fun onDrawerSlide(view: View, slideOffset: Float) {
				// The same angle drives both the drawer and the app bar button. For example, slideOffset of
				// 0.5 gives 270 degrees.
				BaseActivity::menuFragment.get(this@BaseActivity)?.setDrawerRotation(slideOffset * 540)
				binding.appBar.menuDrawer.rotation = slideOffset * 540
			}

			override fun onDrawerStateChanged(newState: Int) {
			}

			override fun onDrawerOpened(view: View) {
			}

			override fun onDrawerClosed(view: View) {
			}
		})
		menuFragment?.setMenuAdapter(menuController)
		menuFragment?.setItemClickListener(this)
		binding.appBar.menuDrawer.setOnClickListener(this)
		binding.appBar.epgSearch.setOnClickListener(this)
		binding.appBar.reminder.setOnClickListener(this)
		binding.appBar.userLogo.setOnClickListener(this)
		binding.fragmentPager.adapter = pagerAdapter
		binding.fragmentPager.registerOnPageChangeCallback(pageChangeListener)
		// Home is highlighted first. An intent action handled next may then move the pager to
		// another page.
		menuController?.select(R.string.main_menu_button_home)
		updateUserName(AppSettings.lastUserName)
		handleIntentAction()
	}

	/**
	 * Each menu action is mapped to a menu label, then to its position, and the pager jumps there.
	 * A null or unknown action, or a label with no position, changes nothing, and any exception is
	 * swallowed.
	 */
	private fun handleIntentAction() {
		try {
			when (intent.action) {
				"channelList" ->
					menuController?.findPosition(
						R.string.main_menu_button_channel_list)?.let {
						binding.fragmentPager.setCurrentItem(it, false)
					}
				"favoriteList" ->
					menuController?.findPosition(R.string.main_menu_button_favorites)
						?.let { binding.fragmentPager.setCurrentItem(it, false) }
				"about" ->
					menuController?.findPosition(R.string.main_menu_button_about)?.let {
						binding.fragmentPager.setCurrentItem(it, false)
					}
				"eventList" ->
					menuController?.findPosition(R.string.main_menu_button_event_list)
						?.let { binding.fragmentPager.setCurrentItem(it, false) }
				"notifications" ->
					menuController?.findPosition(
						R.string.main_menu_button_notifications)?.let {
						binding.fragmentPager.setCurrentItem(it, false)
					}
				"settings" ->
					menuController?.findPosition(R.string.main_menu_button_settings)?.let {
						binding.fragmentPager.setCurrentItem(it, false)
					}
				// The stream id defaults to -1 when the extra is missing. Unlike the menu actions,
				// this action is cleared, so the intent isn't applied again when this method runs
				// later.
				Constants.getActionStartFullscreen(), "channel" -> {
					showEventInChannelFragment(intent.getIntExtra(Constants.getStreamIdExtra(), -1),
						startPlayback = false)
					intent.action = null
				}
			}
		} catch (e: Exception) {
			// Ignored
		}
	}

	/**
	 * Draws behind the system bars and hides the status and navigation bars, letting a swipe show
	 * them briefly. onWindowFocusChanged calls this each time the window gains focus.
	 */
	private fun configureWindow() {
		WindowCompat.setDecorFitsSystemWindows(window, false)
		val sysWinController = WindowInsetsControllerCompat(window, binding.root)
		sysWinController.hide(WindowInsetsCompat.Type.statusBars() or
			WindowInsetsCompat.Type.navigationBars())
		sysWinController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
	}

	/**
	 * Search runs only with non-empty text and at least one page. The text is handed to
	 * EventSearchFragment through setSearchText on the class itself, not on an instance.
	 */
	private fun showSearchDialog() {
		val contentView = layoutInflater.inflate(R.layout.event_search, null)
		val searchInput = contentView?.findViewById<EditText>(
			R.id.epg_search_input)
		createAlertDialog(this, customView = contentView,
			negativeButtonRes = R.string.ss_cancel,
			messageRes = R.string.ss_empty,
			positiveButtonCallback = {
				contentView.findFocus()?.let { hideKeyboard(it) }
				if ((searchInput?.text.toString().isNotEmpty()) &&
					(binding.fragmentPager.adapter?.itemCount ?: 0 > 0)) {
					EventSearchFragment.setSearchText(searchInput?.text.toString())
					// Looks up the current page under the tag "f" plus its position. A miss, or a
					// fragment of another type, falls to the else branch.
					val fragment = supportFragmentManager.findFragmentByTag(
						"f" + binding.fragmentPager.currentItem)
					if (fragment is EventSearchFragment) {
						fragment.loadEvents()
					}
					else {
						// The last page is where the search results are shown; with 5 pages this
						// jumps to position 4.
						binding.fragmentPager.setCurrentItem(binding.fragmentPager.adapter?.itemCount?.minus(1) ?: 0, false)
					}
				}
			},
			negativeButtonCallback = {
				contentView.findFocus()?.let { hideKeyboard(it) }
			}, positiveButtonRes = R.string.ss_label_search,
			title = getString(R.string.ss_epg_search))
	}

	/**
	 * Returns true only when the pager actually moved. For example, [0, 3, 5] pops 5, peeks 3 and
	 * moves to page 3. The page callback then sees 3 on top and pushes nothing. With one entry,
	 * none, or an out-of-range position it returns false, and in the out-of-range case the popped
	 * entry is already gone.
	 */
	fun popPagerStack(): Boolean {
		if (BaseActivity::pagerStack.get(this).isNotEmpty()) {
			if (BaseActivity::pagerStack.get(this).size > 1) {
				BaseActivity::pagerStack.get(this).pop()
				val position = BaseActivity::pagerStack.get(this).peek()
				if (
					(position > -1) &&
					(position < (binding.fragmentPager.adapter?.itemCount ?: 0))) {
					binding.fragmentPager.setCurrentItem(position, false)
					return true
				}
			}
			else {
				return false
			}
		}
		return false
	}

	/**
	 * Pairs with lockDrawer. isNavigationLocked reads the resulting mode.
	 */
	fun unlockDrawer() {
		drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
	}

	/**
	 * A null name means no user, which also sets the logo's description to the login text.
	 */
	fun updateUserName(userName: String?) {
		menuFragment?.setUserName(userName)
		updateLogoutDescription(userName)
	}

	/**
	 * The stored user is cleared only when a name is saved. The drawer and the logo description
	 * are reset either way.
	 */
	fun logoutUser() {
		AppSettings.lastUserName?.let(AppSettings::clearUser)
		menuFragment?.setUserName(null)
		updateLogoutDescription(null)
	}

	private fun updateLogoutDescription(userName: String?) {
		if (userName != null) {
			binding.appBar.userLogo.contentDescription =
				getString(R.string.dsc_logout_user, userName)
		}
		else {
			binding.appBar.userLogo.contentDescription = getString(R.string.dsc_login)
		}
	}

	/**
	 * Returns false when the service is missing, there is no active network, or any Throwable is
	 * thrown.
	 */
	fun isNetworkAvailable() = try {
		(getSystemService(CONNECTIVITY_SERVICE) as? ConnectivityManager)
			?.activeNetworkInfo?.run {
				isAvailable && isConnected
			} ?: false
	} catch (e: Throwable) {
		false
	}

	/**
	 * Both changes are posted, so they run after the work already queued on the main thread. The
	 * bars become GONE and free their space.
	 */
	fun scheduleHideBars() {
		binding.appBar.tabLayout.post { hideTabBarNow(this) }
		binding.appBar.progressBar.post { hideProgressBarNow(this) }
	}

	/**
	 * The position goes straight to the pager, except for the two entries that open a dialog or
	 * finish the activity.
	 */
	override fun onItemSelected(position: Int, menuItem: MenuItem) {
		if (menuItem.getLabelRes() == R.string.ss_terms_and_privacy) {
			showLegalDialog()
		}
		// The exit entry leaves the app as the back button's confirmed exit does.
		else if (menuItem.getLabelRes() == R.string.ss_exit) {
			finish()
		}
		else {
			binding.fragmentPager.setCurrentItem(position, false)
			// The drawer is closed only after the pager has moved.
			menuFragment?.getDrawerView()?.let { drawerLayout?.closeDrawer(it) }
		}
	}

	fun lockDrawer() {
		drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
	}

	/**
	 * Only the drawer at the START edge is checked.
	 */
	fun isNavigationLocked() = drawerLayout?.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED

	/**
	 * The page callback is unregistered around setCurrentItem and then invoked by hand once, so
	 * the history, title and menu update run exactly once for this tab. onPageSelected in turn
	 * removes this listener while it selects the tab, so the two don't call each other.
	 */
	override fun onTabSelected(tab: TabLayout.Tab?) {
		tab?.run {
			val position = this.position
			binding.fragmentPager.unregisterOnPageChangeCallback(pageChangeListener)
			binding.fragmentPager.setCurrentItem(position, false)
			binding.fragmentPager.registerOnPageChangeCallback(pageChangeListener)
			pageChangeListener.onPageSelected(position)
			// The adapter's item id is used as the label to select, and a null id is skipped.
			BaseActivity::menuController.get(this@BaseActivity)?.getItemId(position)?.toInt().let {
				if (it != null) {
					menuController?.select(it)
				}
			}
		}
	}

	/**
	 * With background play off, the player is stopped. With it on and a player active, a
	 * foreground service is told to keep playing. The drawer is then closed if open, otherwise the
	 * page history is popped, and only when nothing is left does the snackbar path run.
	 */
	override fun onBackPressed() {
		if (!AppSettings.isBackPlayEnabled) {
			PlayerApp.getPlayerController()?.stop()
		}
		else if (PlayerApp.getPlayerController() != null &&
			PlayerApp.getPlayerController()?.isActive() == true &&
			AppSettings.isBackPlayEnabled) {
			val serviceIntent = Intent(this, MediaPlayerService::class.java)
			serviceIntent.putExtra(
				MediaPlayerService.MEDIA_SERVICE_COMMAND,
				MediaPlayerService.COMMAND_CONTINUE_PLAYER)
			PlayerApp.startForegroundServiceCompat(this, serviceIntent)
		}
		menuFragment?.getDrawerView()?.let { view ->
			if (drawerLayout != null && drawerLayout?.isDrawerOpen(view) == true) {
				drawerLayout?.closeDrawer(view)
			}
			else {
				if (!popPagerStack()) {
					// The activity is left only when the snackbar already exists and is shown.
					// Otherwise the same snackbar instance is created once and reused.
					if (snackbar != null && snackbar!!.isShown) {
						super.onBackPressed()
					}
					else {
						if (snackbar == null) {
							snackbar = Snackbar.make(binding.root, R.string.ss_exit_confirmation,
								Snackbar.LENGTH_LONG)
						}
						snackbar?.show()
					}
				}
			}
		}
	}

	/**
	 * The login and logout icons share one dialog. Its listener clears the stored user when the
	 * dialog starts, restores the shown name on cancel and shows no name on finish.
	 */
	override fun onClick(view: View?) {
		when (view?.id) {
			R.id.menu_drawer -> menuFragment?.getDrawerView()?.let { view ->
				val opened = drawerLayout?.isDrawerOpen(view)
				if (opened == true) {
					drawerLayout?.closeDrawer(view)
				}
				else if (opened == false) {
					drawerLayout?.openDrawer(view)
				}
			}
			R.id.epg_search -> showSearchDialog()
			R.id.reminder -> menuController?.findPosition(
				R.string.main_menu_button_notifications)?.let {
				binding.fragmentPager.setCurrentItem(it, false)
			}
			R.id.username, R.id.user_logo ->
				LoginDialog.show(this,
					loginStateListener = object: StateListener {
						override fun onFinish() {
							updateUserName(null)
						}

						override fun onCancel() {
							updateUserName(AppSettings.lastUserName)
						}

						override fun onStarted() {
							AppSettings.lastUserName?.let(AppSettings::clearUser)
							logoutUser()
						}
					}, selfDestroy = true)
		}
	}

	/**
	 * The theme is set before the binding is inflated, so the layout uses it. An unknown theme
	 * falls back to the dark one.
	 */
	@SuppressLint("ShowToast")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		when (AppSettings.selectedTheme) {
			Theme.getLight() -> setTheme(R.style.AppThemeLight)
			Theme.getDark() -> setTheme(R.style.AppThemeDark)
			Theme.getDarkTurquoise() -> setTheme(R.style.AppThemeDarkBlue)
			else -> setTheme(R.style.AppThemeDark)
		}
		binding = MainScreenBinding.inflate(layoutInflater)
		setContentView(binding.root)
		// Dynamic shortcuts need API 25 or later. Each shortcut launches MainActivity with an
		// action that handleIntentAction recognises, and any failure is logged instead of stopping
		// startup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			val shortcutManager = getSystemService(ShortcutManager::class.java)
			shortcutManager?.let {
				try {
					val shortcut = Intent(this, MainActivity::class.java)
					shortcut.action = "channelList"
					val pinShortcutInfo =
						ShortcutInfo.Builder(this, "channelList")
							.setShortLabel(getString(
								R.string.main_menu_button_channel_list))
							.setLongLabel(
								getString(R.string.main_menu_button_channel_list))
							.setIcon(Icon.createWithResource(this,
								R.drawable.ic_home_round_shortcut))
							.setIntent(shortcut).build()
					shortcut.action = "favoriteList"
					val pinShortcutInfo1 =
						ShortcutInfo.Builder(this, "favoriteList")
							.setShortLabel(getString(
								R.string.main_menu_button_favorites))
							.setLongLabel(getString(R.string.main_menu_button_favorites))
							.setIcon(Icon.createWithResource(this,
								R.drawable.ic_star_round_shortcut))
							.setIntent(shortcut).build()
					shortcut.action = "eventList"
					val pinShortcutInfo2 =
						ShortcutInfo.Builder(this, "eventList")
							.setShortLabel(getString(
								R.string.main_menu_button_event_list))
							.setLongLabel(
								getString(R.string.main_menu_button_event_list))
							.setIcon(Icon.createWithResource(this,
								R.drawable.ic_epg_round_shortcut))
							.setIntent(shortcut).build()
					shortcut.action = "settings"
					val pinShortcutInfo3 =
						ShortcutInfo.Builder(this, "settings")
							.setShortLabel(
								getString(R.string.main_menu_button_settings))
							.setLongLabel(getString(R.string.main_menu_button_settings))
							.setIcon(Icon.createWithResource(this,
								R.drawable.ic_gear_round_shortcut))
							.setIntent(shortcut).build()
					shortcutManager.setDynamicShortcuts(
						listOf(pinShortcutInfo,
							pinShortcutInfo1, pinShortcutInfo2,
							pinShortcutInfo3))
				} catch (e: Throwable) {
					LogConfig.logger.log(e, null)
				}
			}
		}
		// An answer of 0 means the question was never answered. Yes stores 2 and turns on the
		// three collection flags, and No stores 1 and turns them off. The dialog can't be
		// cancelled, and both buttons go on to chooseTheme, so setup waits for an answer.
		if (AppSettings.dataAnalyzerAnswer == 0) {
			createAlertDialog(this, positiveButtonCallback = {
				AppSettings.dataAnalyzerAnswer = 2
				AppSettings.isCrashlyticsEnabled = true
				AppSettings.isPerformanceAnalysisEnabled = true
				AppSettings.isAnalyticsEnabled = true
				chooseTheme()
			}, negativeButtonCallback = {
				AppSettings.dataAnalyzerAnswer = 1
				AppSettings.isCrashlyticsEnabled = false
				AppSettings.isPerformanceAnalysisEnabled = false
				AppSettings.isAnalyticsEnabled = false
				chooseTheme()
			}, alertType = AlertType.QUESTION,
				messageRes = R.string.data_analyzer_question, positiveButtonRes = R.string.ss_yes,
				negativeButtonRes = R.string.ss_no)?.setCancelable(false)
			return
		}
		chooseTheme()
	}

	/**
	 * While the default theme is still selected, a list of themes is shown instead of the main
	 * screen. A choice stores the theme and restarts the task, so setupViews runs only after a
	 * theme has been chosen.
	 */
	private fun chooseTheme() {
		if (AppSettings.selectedTheme.isDefault) {
			val listView = ListView(this)
			listView.setAdapter(
				ThemeSelectorAdapter(this))
			listView.setOnItemClickListener { parent, view, position, id ->
				restartAfterThemeChange(parent, view, position, id)
			}
			val alertDialog = createAlertDialog(this, customView = listView,
				messageRes = R.string.ss_select_theme_message,
				title = getString(R.string.ss_select_theme))
			alertDialog?.setCancelable(false)
			return
		}
		setupViews()
	}

	/**
	 * The id is compared with view ids. Unlike showLegalDialog, the legal entries here open the
	 * URL with ACTION_VIEW in any app that handles it. Unmatched ids are ignored.
	 */
	override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
		when (id.toInt()) {
			R.id.epg_search -> showSearchDialog()
			R.id.menu_aszf -> {
				val intent = Intent(Intent.ACTION_VIEW)
				intent.data = Uri.parse(ApiUrls.baseUrl + getString(R.string.s_url_aszf))
				startActivity(intent)
			}
			R.id.menu_terms_conditions -> {
				val intent = Intent(Intent.ACTION_VIEW)
				intent.data = Uri.parse(ApiUrls.baseUrl + getString(R.string.s_url_terms))
				startActivity(intent)
			}
			R.id.menu_privacy -> {
				val intent = Intent(Intent.ACTION_VIEW)
				intent.data = Uri.parse(ApiUrls.baseUrl + getString(R.string.s_url_privacy))
				startActivity(intent)
			}
			R.id.menu_drawer -> menuFragment?.getDrawerView()?.let { view ->
				val opened = drawerLayout?.isDrawerOpen(view)
				if (opened == true) {
					drawerLayout?.closeDrawer(view)
				}
				else if (opened == false) {
					drawerLayout?.openDrawer(view)
				}
			}
			R.id.reminder -> menuController?.findPosition(
				R.string.main_menu_button_notifications)?.let {
				binding.fragmentPager.setCurrentItem(it, false)
			}
			R.id.username, R.id.user_logo,
			R.id.menu_logout_icon, R.id.menu_logout_label,
			R.id.menu_user_logo ->
				LoginDialog.show(this,
					loginStateListener = object: StateListener {
						override fun onFinish() {
							updateUserName(null)
						}

						override fun onCancel() {
							updateUserName(AppSettings.lastUserName)
						}

						override fun onStarted() {
							AppSettings.lastUserName?.let(AppSettings::clearUser)
							logoutUser()
						}
					}, selfDestroy = true)
			else -> { /* ignored */
			}
		}
	}

	/**
	 * The new intent replaces the old one, so handleIntentAction and the message check in onResume
	 * both read it.
	 */
	override fun onNewIntent(newIntent: Intent) {
		super.onNewIntent(newIntent)
		setIntent(newIntent)
		handleIntentAction()
	}

	/**
	 * Tab events aren't handled while the activity is paused. onResume adds the listener back.
	 */
	override fun onPause() {
		super.onPause()
		binding.appBar.tabLayout.removeOnTabSelectedListener(this)
	}

	/**
	 * Falls back to an empty stack when the key is missing or holds another type.
	 */
	override fun onRestoreInstanceState(savedInstanceState: Bundle) {
		super.onRestoreInstanceState(savedInstanceState)
		pagerStack = savedInstanceState["BaseActivity:KEY_PAGER_STACK"] as? Stack<Int>
			?: run {
				Stack<Int>()
			}
	}

	/**
	 * Display cutout modes apply from API 28 on, and a failure there is ignored.
	 */
	override fun onResume() {
		super.onResume()
		try {
			if (Build.VERSION.SDK_INT >
				Build.VERSION_CODES.O_MR1) {
				if (AppSettings.displayCutOuts) {
					window.attributes.layoutInDisplayCutoutMode =
						WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
				}
				else {
					window.attributes.layoutInDisplayCutoutMode =
						WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
				}
			}
		} catch (e: Exception) {
			// ignored
		}
		// A message is shown only once. saveMessage marks it as read right after the dialog is
		// created.
		val messageExtra =
			intent.getSerializableExtra(MessageReceiver.messageExtraKey) as? Program
		if (messageExtra != null &&
			!AppSettings.isMessageRead(messageExtra)) {
			// Subtitle "A" with genre "B" gives "A\nB". A blank subtitle with genre "B" gives "B".
			// Subtitle "A" with a blank genre gives "A\n".
			val messageText =
				java.lang.StringBuilder(messageExtra.subtitle)
			if (!messageExtra.subtitle.isBlank()) {
				messageText.append("\n")
				messageText.append(messageExtra.genre)
			}
			else if (!messageExtra.genre.isBlank()) {
				messageText.append(messageExtra.genre)
			}
			val messageBinding = MessageBinding.inflate(layoutInflater)
			// The image starts hidden. The layout listener below acts only once the image is
			// visible and has a size.
			messageBinding.messageImage.setVisibility(View.GONE)
			if (!messageText.isBlank()) {
				messageBinding.messageTextView.setVisibility(View.VISIBLE)
				messageBinding.messageTextView.setText(messageText)
				messageBinding.messageImage.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
					override fun onLayoutChange(view: View, left: Int, top: Int, right: Int,
												bottom: Int,
												oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
						val width = right - left
						val height = bottom - top
						if (width > 0 && height > 0) {
							if (view.getVisibility() == View.VISIBLE) {
								var lineCount = 0
								val bounds = Rect()
								val paint: Paint? = messageBinding.messageTextView.paint
								// The height of the sample's first character stands in for one
								// line's height.
								paint?.getTextBounds("Lorem ipsum", 0, 1, bounds)
								val letterHeight = bounds.height()
								if (letterHeight != 0) {
									// Let the text flow around the image for as many lines as it is high
									lineCount = (height / letterHeight) - 1
									val hangingIndents = SpannableString(messageText)
									hangingIndents.setSpan(object:
										LeadingMarginSpan.LeadingMarginSpan2 {
										// For an image 300 by 120 pixels with a letter height of
										// 20, lineCount is 5. The first 5 lines are indented by
										// 300 pixels and the rest use the full width.
										override fun getLeadingMarginLineCount(): Int {
											return lineCount
										}

										override fun getLeadingMargin(first: Boolean): Int {
											return if (first) width else 0
										}

										// Draws nothing; the span only reserves the margin.
										override fun drawLeadingMargin(canvas: Canvas,
																	   paint: Paint,
																	   x: Int,
																	   dir: Int,
																	   top: Int,
																	   baseline: Int,
																	   bottom: Int,
																	   text: CharSequence?,
																	   start: Int,
																	   end: Int,
																	   first: Boolean,
																	   layout: Layout?) {
										}
									}, 0, hangingIndents.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
									messageBinding.messageTextView.setText(hangingIndents)
								}
							}
						}
					}
				})
			}
			// The image opens a link only when imageUrl is not blank. The thumbnail is loaded
			// either way.
			if (!messageExtra.imageUrl.isBlank()) {
				messageBinding.messageImage.setOnClickListener {
					val browserIntent = Intent(Intent.ACTION_VIEW)
					browserIntent.data = Uri.parse(messageExtra.imageUrl)
					// With no app that can handle the link, the tap is ignored.
					try {
						startActivity(browserIntent)
					} catch (e: ActivityNotFoundException) {
					}
				}
			}
			PlayerApp.loadImageUrl(
				messageExtra.thumbnail, messageBinding.messageImage)
			// The dialog shows both the plain message text and the custom view with the image and
			// text.
			createAlertDialog(this, message = messageText.toString(),
				alertType = AlertType.INFORMATION, negativeButtonRes = R.string.ss_ok,
				messageRes = R.string.ss_empty,
				title = messageExtra.name, customView = messageBinding.root)
			AppSettings.saveMessage(messageExtra, true)
		}
		binding.appBar.tabLayout.addOnTabSelectedListener(this)
	}

	/**
	 * Both overloads store the stack under the same key, which onRestoreInstanceState reads back.
	 */
	override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
		super.onSaveInstanceState(outState, outPersistentState)
		outState.putSerializable("BaseActivity:KEY_PAGER_STACK", pagerStack)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putSerializable("BaseActivity:KEY_PAGER_STACK", pagerStack)
	}

	/**
	 * The network is checked on every start. The user name is refreshed in case it changed while
	 * the activity was stopped.
	 */
	override fun onStart() {
		super.onStart()
		if (!isNetworkAvailable()) {
			createAlertDialog(this, positiveButtonRes =
			R.string.ss_ok, messageRes = R.string.ss_no_internet)
		}
		updateUserName(AppSettings.lastUserName)
	}

	/**
	 * Applies the same player handoff as onBackPressed when the user leaves the app.
	 */
	override fun onUserLeaveHint() {
		super.onUserLeaveHint()
		if (!AppSettings.isBackPlayEnabled) {
			PlayerApp.getPlayerController()?.stop()
		}
		else if (PlayerApp.getPlayerController() != null &&
			PlayerApp.getPlayerController()?.isActive() == true &&
			AppSettings.isBackPlayEnabled) {
			val serviceIntent = Intent(this, MediaPlayerService::class.java)
			serviceIntent.putExtra(
				MediaPlayerService.MEDIA_SERVICE_COMMAND,
				MediaPlayerService.COMMAND_CONTINUE_PLAYER)
			PlayerApp.startForegroundServiceCompat(this, serviceIntent)
		}
	}

	/**
	 * Bars hidden by configureWindow can reappear, so they are hidden again whenever focus
	 * returns.
	 */
	override fun onWindowFocusChanged(hasFocus: Boolean) {
		super.onWindowFocusChanged(hasFocus)
		if (hasFocus) {
			configureWindow()
		}
	}

	/**
	 * Posted, so the change runs after pending work on the app bar. value is one of the View
	 * visibility constants.
	 */
	fun setBarVisibility(value: Int) {
		binding.appBar.root.post { binding.appBar.root.visibility = value }
	}

	override fun onTabUnselected(tab: TabLayout.Tab?) {
	}

	override fun onTabReselected(tab: TabLayout.Tab?) {
	}

	/**
	 * Saves the chosen theme, then finishes every activity in the task and starts the launch
	 * intent in a new task, so onCreate reads the new theme. If any lookup returns null, the theme
	 * is saved but nothing restarts.
	 */
	private fun restartAfterThemeChange(parent: AdapterView<*>, view: View,
										index: Int, id: Long) {
		AppSettings.selectedTheme = Theme.fromPosition(index)
		PlayerApp.getApplicationInstance()?.getBaseContext()?.getPackageManager()
			?.getLaunchIntentForPackage(getPackageName())?.let {
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				finishAffinity()
				startActivity(it)
		}
	}

	/**
	 * Sets only the accessibility description, not the shown title.
	 */
	fun setBarDescriptionRes(descriptionRes: Int) {
		setBarDescription(getString(descriptionRes))
	}

	fun setBarDescription(barTitleDescription: String) {
		binding.appBar.barTitle.contentDescription = barTitleDescription
	}

	fun setBarTitleRes(titleRes: Int) {
		setBarTitle(getString(titleRes))
	}

	/**
	 * Sets only the text; the description stays as it was.
	 */
	fun setBarTitle(barTitle: String) {
		binding.appBar.barTitle.text = barTitle
	}

	/**
	 * Needs at least two pages. The extras are written into this activity's own intent, and the
	 * pager jumps to the second-to-last page; with 6 pages that is position 4. The event id is
	 * added only when it differs from -1.
	 */
	fun showEventInChannelFragment(streamId: Int, eventId: Long = -1L,
								   startPlayback: Boolean = false) {
		binding.fragmentPager.adapter?.let { adapter ->
			adapter.itemCount.let { itemCount ->
				if (itemCount > 1) {
					intent.putExtra(ChannelFragmentBase.KEY_STREAM_ID, streamId)
					intent.putExtra(ChannelFragmentBase.KEY_START_PLAYBACK, startPlayback)
					if (eventId != -1L) {
						intent.putExtra(ChannelFragmentBase.KEY_EVENT_ID, eventId)
					}
					binding.fragmentPager.setCurrentItem(itemCount - 2, false)
				}
			}
		}
	}

	/**
	 * A value of 0 shows both bars, 1 makes them invisible but keeps their space, and 2 removes
	 * them. Other values, or a missing attribute, change nothing.
	 */
	fun applyTabBarVisibility() {
		val outValue = TypedValue()
		theme?.run {
			if (resolveAttribute(R.attr.tabBarVisibility, outValue, true)) {
				when (outValue.data) {
					0 -> {
						binding.appBar.tabLayout.post { showTabBar(this@BaseActivity) }
						binding.appBar.progressBar.post { showProgressBar(this@BaseActivity) }
					}
					1 -> {
						binding.appBar.tabLayout.post { hideTabBar(this@BaseActivity) }
						binding.appBar.progressBar.post { hideProgressBar(this@BaseActivity) }
					}
					2 -> {
						binding.appBar.tabLayout.post { removeTabBar(this@BaseActivity) }
						binding.appBar.progressBar.post { removeProgressBar(this@BaseActivity) }
					}
				}
			}
		}
	}

	/**
	 * Each helper sets the visibility of one view. hideTabBarNow and removeTabBar both set GONE,
	 * and so do their progress bar pairs.
	 */
	companion object {

		private fun showTabBar(activity: BaseActivity) {
			activity.binding.appBar.tabLayout.visibility = View.VISIBLE
		}

		private fun showProgressBar(activity: BaseActivity) {
			activity.binding.appBar.progressBar.visibility = View.VISIBLE
		}

		private fun hideTabBar(activity: BaseActivity) {
			activity.binding.appBar.tabLayout.visibility = View.INVISIBLE
		}

		private fun hideProgressBar(activity: BaseActivity) {
			activity.binding.appBar.progressBar.visibility = View.INVISIBLE
		}

		private fun removeTabBar(activity: BaseActivity) {
			activity.binding.appBar.tabLayout.visibility = View.GONE
		}

		private fun removeProgressBar(activity: BaseActivity) {
			activity.binding.appBar.progressBar.visibility = View.GONE
		}

		private fun hideTabBarNow(activity: BaseActivity) {
			activity.binding.appBar.tabLayout.visibility = View.GONE
		}

		private fun hideProgressBarNow(activity: BaseActivity) {
			activity.binding.appBar.progressBar.visibility = View.GONE
		}

	}

}
