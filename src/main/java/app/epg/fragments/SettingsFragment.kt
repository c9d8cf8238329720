/*
 * Builds the settings screen, which shows stored AppSettings values in switches, radio groups,
 * spinners and a text field, and writes each user change back to AppSettings. onCreateView seeds
 * every control from storage before attaching its listener, so the initial values do not run the
 * change handlers. Most switches and radio groups persist at once. The style radio groups and
 * theme spinner are saved only when the theme change dialog is confirmed, and that step then
 * relaunches the app. The reset and device information rows open dialogs, and each label row
 * toggles its switch, so a row click goes through the same listener as a direct tap on the switch.
 */
package app.epg.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.core.widget.doAfterTextChanged
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.database.AppSettings
import app.dialog.AlertType
import app.dialog.createAlertDialog
import app.main.BaseActivity
import app.cast.session.Theme
import app.channels.AspectRatio
import app.channels.AspectRatioAdapter
import app.channels.ThemeSelectorAdapter
import app.channels.VideoQuality
import app.main2.TvApplication as OnlineApp
import app.ui.binding.SettingsBinding
import app.ui.binding.TextViewBinding
import hu.pelviza.online.v4.R

/**
 * The binding is assigned in onCreateView, and every handler below reads it through the fragment,
 * so none of them may run before the view is created.
 */
class SettingsFragment : BaseFragment("SettingsFragment") {
  private lateinit var binding: SettingsBinding
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    super.onCreateView(inflater, container, savedInstanceState)
    binding = SettingsBinding.inflate(inflater, container, false)
    binding.backButton.setOnClickListener{ onHomeRowClick(this, it) }
    // Clearing first means no button stays checked if the stored quality matches none of the four
    // cases. The listener is attached only afterwards, so the check calls below do not write the
    // value back.
    binding.qualityGroup.clearCheck()
    val v = AppSettings.defaultPlayQuality
    when {
      v == VideoQuality.low -> binding.qualityGroup.check(R.id.quality_lq)
      v == VideoQuality.medium -> binding.qualityGroup.check(R.id.quality_mq)
      v == VideoQuality.high -> binding.qualityGroup.check(R.id.quality_hq)
      v == VideoQuality.hd -> binding.qualityGroup.check(R.id.quality_hd)
    }
    binding.qualityGroup.setOnCheckedChangeListener{ radioGroup, id -> onQualityChanged(radioGroup, id)  }
    binding.deleteLabel.setOnClickListener { showResetSettingsDialog(this, it) }
    // The stored value is applied before the listener is attached, so opening the screen with
    // background play on does not rerun the notification check or its dialog.
    binding.backPlayValue.isChecked = AppSettings.isBackPlayEnabled
    binding.backPlayValue.setOnCheckedChangeListener{  button, isChecked ->
      run {
        onBackgroundPlayToggled(fragment = this,  button =button, isChecked = isChecked)
      }
    }
    binding.networkWarnValue.isChecked = AppSettings.wirelessWarn
    binding.networkWarnValue.setOnCheckedChangeListener{ button, isChecked ->
      onNetworkWarnToggled(button, isChecked)
    }

    binding.networkWarnLabel.setOnClickListener { onNetworkWarnRowClick(this, it) }
    binding.playerSelectorLabel.setOnClickListener { onPlayerSelectorRowClick(this, it) }
    // This must stay before the listener. onPlayerSelectorToggled flips the stored flag and shows a
    // dialog on every change, so setting it after the listener would invert the setting on every
    // screen open.
    binding.playerSelectorValue.isChecked = AppSettings.useExoplayer
    binding.playerSelectorValue.setOnCheckedChangeListener { button, isChecked ->
      onPlayerSelectorToggled(fragment = this, button, isChecked)
    }
    binding.informationLabel.setOnClickListener{ showDeviceInfoDialog(this, it) }
    binding.analyticsLabel.setOnClickListener { onAnalyticsRowClick(this, it) }
    binding.crashlyticsLabel.setOnClickListener { onCrashlyticsRowClick(this, it) }
    binding.performanceLabel.setOnClickListener { onPerformanceRowClick(this, it) }
    binding.analyticsValue.isChecked = AppSettings.isAnalyticsEnabled
    binding.crashlyticsValue.isChecked = AppSettings.isCrashlyticsEnabled
    binding.performanceValue.isChecked = AppSettings.isPerformanceAnalysisEnabled
    binding.analyticsValue.setOnCheckedChangeListener { button, isChecked ->
      onAnalyticsChanged(button, isChecked) }
    binding.crashlyticsValue.setOnCheckedChangeListener{ button, isChecked ->
      onCrashlyticsChanged(button, isChecked)
    }
    binding.performanceValue.setOnCheckedChangeListener  { button, isChecked ->
      onPerformanceChanged(button, isChecked) }
    binding.cutOutValue.isChecked = AppSettings.displayCutOuts
    binding.cutOutValue.setOnCheckedChangeListener  { button, isChecked -> onCutOutToggled(button, isChecked) }

    val aspectRatioAdapter = context?.let { AspectRatioAdapter(it, R.layout.text_view_large) }
    binding.aspectList.adapter = aspectRatioAdapter
    // If the stored ratio is not in the adapter, or the adapter is null because there is no
    // context, the index -1 is clamped to 0 and the first entry is selected.
    var i = aspectRatioAdapter?.indexOf(AppSettings.defaultAspectRatio) ?: -1
    if (i < 0) i = 0
    binding.aspectList.setSelection(i)
    binding.aspectList.onItemSelectedListener = SpinnerItemListener()

    // Any stored value other than "STYLE_LIST" falls to the tiled button. The event list is the
    // exception: it has a third choice, and every value that is not list or tiled selects the
    // pager.
    when (AppSettings.homeScreenStyle) {
      "STYLE_LIST" -> binding.styleMain.check(R.id.style_main_list)
      else -> binding.styleMain.check(R.id.style_main_tiled)
    }
    when (AppSettings.channelListStyle) {
      "STYLE_LIST" -> binding.styleChannelList.check(R.id.style_channel_list_list)
      else -> binding.styleChannelList.check(R.id.style_channel_list_tiled)
    }
    when (AppSettings.eventListStyle) {
      "STYLE_LIST" -> binding.styleEventList.check(R.id.style_event_list_list)
      "STYLE_TILED" -> binding.styleEventList.check(R.id.style_event_list_tiled)
      else -> binding.styleEventList.check(R.id.style_event_list_pager)
    }
    when (AppSettings.notificationListStyle) {
      "STYLE_LIST" -> binding.styleNotifications.check(R.id.style_notifications_list)
      else -> binding.styleNotifications.check(R.id.style_notifications_pager)
    }


  context?.let {
    val themeAdapter = ThemeSelectorAdapter(it, false)
    binding.themeSelector.adapter =themeAdapter
  }
    // The default theme's position is selected first. Only positions 0 and 1 are then compared
    // with the stored theme, so a stored theme at any other position leaves the default selected.
    binding.themeSelector.setSelection(Theme.defaultTheme().position)
    val selectedTheme = AppSettings.selectedTheme
    repeat(2) {
      if (selectedTheme == Theme.fromPosition(it)) {
        binding.themeSelector.setSelection(it)
      }
    }

    binding.styleSelectorApply.setOnClickListener {  showThemeChangeDialog(this, it)  }
    // The server address is kept as typed; the app hands it to ApiUrls at its next start.
    binding.serverAddress.setText(AppSettings.serverAddress)
    // Every keystroke writes the full current text under "server_address", with no check or
    // trimming, so an emptied field stores an empty string.
    binding.serverAddress.doAfterTextChanged { AppSettings.putString("server_address", it.toString()) }


    return binding.root
  }

  private fun onHomeRowClick(fragment: SettingsFragment, it: View) {
    // The click does nothing unless the context is a BaseActivity whose navigation is not locked.
    // The pager jumps without animation to the menu position of the home entry, if the menu
    // controller finds one.
    val activity = fragment.context as? BaseActivity ?: return
    if (!activity.isNavigationLocked()) {
      activity.menuController?.findPosition(R.string.main_menu_button_home)?.let { position ->
        activity.fragmentPager.setCurrentItem(position.toInt(), false)
      }
    }
  }

  /**
   * An id outside the four known buttons leaves the stored quality unchanged.
   */
  private fun onQualityChanged(group: RadioGroup, checkedId: Int) {
    when (checkedId) {
      R.id.quality_hd -> AppSettings.defaultPlayQuality = VideoQuality.hd
      R.id.quality_hq -> AppSettings.defaultPlayQuality = VideoQuality.high
      R.id.quality_lq -> AppSettings.defaultPlayQuality = VideoQuality.low
      R.id.quality_mq -> AppSettings.defaultPlayQuality = VideoQuality.medium
    }
  }

  /**
   * Nothing is saved until the user confirms. A group with no checked button leaves its stored
   * style as it was. For example, a checked style_event_list_pager stores "STYLE_PAGER". If the
   * application instance, package name, package manager or launch intent is missing, the styles
   * stay saved but the app is not relaunched. CLEAR_TASK together with finishAffinity drops the
   * current task, so the relaunched app starts fresh with the new styles. apply returns act
   * itself, so startActivity is called on the activity that was just finished.
   */
  private fun showThemeChangeDialog(fragment: SettingsFragment, it: View?) {
    val act = fragment.mainActivity ?: return
    createAlertDialog(
      context = act,
      positiveButtonRes = R.string.ss_yes,
      negativeButtonRes = R.string.ss_no,
      messageRes = R.string.ss_theme_change_warning,
      alertType = AlertType.WARNING,
      positiveButtonCallback = {
        val b = fragment.binding
        if (b.styleMain.checkedRadioButtonId == R.id.style_main_list) {
          AppSettings.homeScreenStyle = "STYLE_LIST"
        } else if (b.styleMain.checkedRadioButtonId == R.id.style_main_tiled) {
          AppSettings.homeScreenStyle = "STYLE_TILED"
        }
        if (b.styleChannelList.checkedRadioButtonId == R.id.style_channel_list_list) {
          AppSettings.channelListStyle = "STYLE_LIST"
        } else if (b.styleChannelList.checkedRadioButtonId == R.id.style_channel_list_tiled) {
          AppSettings.channelListStyle = "STYLE_TILED"
        }
        when (b.styleEventList.checkedRadioButtonId) {
          R.id.style_event_list_list -> AppSettings.eventListStyle = "STYLE_LIST"
          R.id.style_event_list_tiled -> AppSettings.eventListStyle = "STYLE_TILED"
          R.id.style_event_list_pager -> AppSettings.eventListStyle = "STYLE_PAGER"
        }
        if (b.styleNotifications.checkedRadioButtonId == R.id.style_notifications_list) {
          AppSettings.notificationListStyle = "STYLE_LIST"
        } else if (b.styleNotifications.checkedRadioButtonId == R.id.style_notifications_pager) {
          AppSettings.notificationListStyle = "STYLE_PAGER"
        }
        (b.themeSelector.selectedItem as? Theme?)?.let {
          AppSettings.selectedTheme = it
        }
        // Restart the app so the new styles are applied
        val intent = OnlineApp.getApplicationInstance()?.baseContext?.packageName?.let { pn ->
          val pm = OnlineApp.getApplicationInstance()?.baseContext?.packageManager ?: return@createAlertDialog
          pm.getLaunchIntentForPackage(pn)
        } ?: return@createAlertDialog
        intent.addFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK
              or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        act.apply { finishAffinity()
        }.startActivity(intent)
      }
    )
  }

  private fun showResetSettingsDialog(fragment: SettingsFragment, it: View) {
    // The package name is read before the dialog is shown. If it is unavailable, no confirmation
    // dialog appears at all.
    val packageName = OnlineApp.getApplicationInstance()?.baseContext?.packageName ?: return

      createAlertDialog(
      context = fragment.context,
      positiveButtonRes = R.string.ss_yes,
      negativeButtonRes = R.string.ss_no,
      messageRes = R.string.ss_delete_my_settings_confirmation,
      alertType = AlertType.QUESTION,
      positiveButtonCallback = {
        AppSettings.clearAllData()

        val intent = OnlineApp.getApplicationInstance()?.baseContext?.packageManager
          ?.getLaunchIntentForPackage(packageName) ?: return@createAlertDialog
        intent.addFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK
        )
        fragment.context?.apply {
          (this as? Activity)
            ?.finishAffinity()
        }?.startActivity(intent)
      }
    )

  }

  /**
   * Only enabling is gated, on whether notifications are enabled for the "DIGIOnlinePlayer"
   * channel. When they are not, a dialog is shown and the switch is set back to false. That
   * re-enters this listener with isChecked false, which stores false. When the context is null, an
   * enable request stores nothing.
   */
  private fun onBackgroundPlayToggled(fragment: SettingsFragment, button: CompoundButton, isChecked: Boolean) {
    if ((isChecked)) {
      fragment.context?.let {
        if (!OnlineApp.areNotificationsEnabled(it, "DIGIOnlinePlayer")) {
          createAlertDialog(
            context =   it,
            negativeButtonRes = R.string.ss_ok,
            messageRes = R.string.ss_background_play_not_available
          )
          fragment.binding.backPlayValue.isChecked = false
        } else {
          AppSettings.isBackPlayEnabled = isChecked
        }
      }
    }
    else AppSettings.isBackPlayEnabled = isChecked
  }


  /**
   * As a nested rather than inner class, it holds no fragment reference. It writes the selected
   * ratio straight to AppSettings and ignores items that are not AspectRatio values.
   */
  class SpinnerItemListener :  AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
      val ar = parent?.getItemAtPosition(position) as? AspectRatio ?: return
      AppSettings.defaultAspectRatio = ar
    }
    override fun onNothingSelected(parent: AdapterView<*>?) { }

  }

  /**
   * On every resume, the main activity's bars and the progress bar are hidden and pull-to-refresh
   * is turned off. Together with canChildScrollUp returning false and the empty onRefresh, this
   * keeps the screen from refreshing.
   */
  override fun onResume() {
    super.onResume()
    mainActivity?.setBarVisibility(View.GONE)
    progressBar?.visibility = View.GONE
    setRefreshEnabled(false)
  }
  override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean  = false
  override fun onRefresh() {}


  /**
   * The flag is persisted first and then pushed to the running application. If no application
   * instance exists, only the stored value changes. The crash reporting and performance handlers
   * below follow the same order.
   */
  private fun onAnalyticsChanged(button: CompoundButton, isChecked: Boolean) {
    AppSettings.isAnalyticsEnabled = isChecked
    OnlineApp.getApplicationInstance()?.setAnalyticsEnabled(isChecked)
  }
  private fun onCrashlyticsChanged(button: CompoundButton, isChecked: Boolean) {
    AppSettings.isCrashlyticsEnabled = isChecked
    OnlineApp.getApplicationInstance()?.setCrashlyticsEnabled(isChecked)
  }
  private fun onPerformanceChanged(button: CompoundButton, isChecked: Boolean) {
    AppSettings.isPerformanceAnalysisEnabled = isChecked
    OnlineApp.getApplicationInstance()?.setPerformanceAnalysisEnabled(isChecked)
  }

  private fun onCutOutToggled(button: CompoundButton, isChecked: Boolean) {
    AppSettings.displayCutOuts = isChecked
  }

  private fun onPlayerSelectorToggled(fragment: SettingsFragment, button: CompoundButton, isChecked: Boolean) {
    createAlertDialog(
      context = fragment.context,
      negativeButtonRes = R.string.ss_ok,
      messageRes = R.string.ss_exo_warning,
      alertType = AlertType.INFORMATION
    )
    AppSettings.useExoplayer = !AppSettings.useExoplayer

 }

  private fun onNetworkWarnToggled(button: CompoundButton, isChecked: Boolean) {
    AppSettings.wirelessWarn = isChecked
  }

  private fun showDeviceInfoDialog(fragment: SettingsFragment, it: View) {
    // If the context is not an Activity, getMetrics is never called. Every figure then comes from
    // a freshly constructed DisplayMetrics.
    val dm = DisplayMetrics()
    (fragment.context as? Activity)?.windowManager?.defaultDisplay?.getMetrics(dm);
    val widthPixels = dm.widthPixels
    val heightPixels = dm.heightPixels
    val xdpi = dm.xdpi
    val ydpi = dm.ydpi
    val densityDpi = dm.densityDpi
    val density = dm.density
    val scaledDensity = dm.scaledDensity
    // A when expression takes the first matching branch, so if DENSITY_DEVICE_STABLE equals an
    // earlier constant, such as 420, the earlier name "DENSITY_420" is shown. A value with no
    // named match, such as 250, is shown as "250". If evaluation throws, runCatching also falls
    // back to the number.
    val densityDisplayName = Result.runCatching { when (densityDpi) {
      DisplayMetrics.DENSITY_260 -> "DENSITY_260"
      DisplayMetrics.DENSITY_280 -> "DENSITY_280"
      DisplayMetrics.DENSITY_300 -> "DENSITY_300"
      DisplayMetrics.DENSITY_340 -> "DENSITY_340"
      DisplayMetrics.DENSITY_360 -> "DENSITY_360"
      DisplayMetrics.DENSITY_400 -> "DENSITY_400"
      DisplayMetrics.DENSITY_420 -> "DENSITY_420"
      DisplayMetrics.DENSITY_440 -> "DENSITY_440"
      DisplayMetrics.DENSITY_560 -> "DENSITY_560"
      DisplayMetrics.DENSITY_DEVICE_STABLE -> "DENSITY_DEVICE_STABLE"
      DisplayMetrics.DENSITY_MEDIUM -> "DENSITY_MEDIUM"
      DisplayMetrics.DENSITY_XXHIGH -> "DENSITY_XXHIGH"
      DisplayMetrics.DENSITY_XXXHIGH -> "DENSITY_XXXHIGH"
      DisplayMetrics.DENSITY_LOW -> "DENSITY_LOW"
      DisplayMetrics.DENSITY_HIGH -> "DENSITY_HIGH"
      DisplayMetrics.DENSITY_XHIGH -> "DENSITY_XHIGH"
      DisplayMetrics.DENSITY_TV -> "DENSITY_TV"
      else -> densityDpi.toString()
    } }
    .getOrDefault(densityDpi.toString())
    fragment.context?.let {
    // The visible text puts one metric on each line. The content description below is a spoken
    // form of the same figures, with xdpi and ydpi cut to whole numbers.
    val t = fragment.getString(R.string.app_version) + "\n" +
    it.getString(R.string.ss_screen_size) + " " + widthPixels + " x " + heightPixels + "\n" +
    it.getString(R.string.ss_density) + " " + densityDpi + "\n" +
    it.getString(R.string.ss_scaled_density) + " " + scaledDensity + "\n" +
    it.getString(R.string.ss_density_dpi) + " " + xdpi + " x " + ydpi + "\n" +
    it.getString(R.string.ss_density1) + " " + density + "\n" +
    it.getString(R.string.ss_density_display) + " " + densityDisplayName  + "\n"
    val  textView = TextViewBinding.inflate(fragment.layoutInflater)
    textView.root.text = t
    textView.root.contentDescription =
      fragment.getString(R.string.dsc_app_version) + ". " +
          it.getString(R.string.dsc_screen_size) + ": szélesség: " + widthPixels + ", magasság: " + heightPixels + ". " +
          it.getString(R.string.dsc_density) + ": " + densityDpi + " " + fragment.getString(R.string.dsc_dpi) + ". " +
          it.getString(R.string.ss_scaled_density) + ": " + scaledDensity + ". " +
          it.getString(R.string.dsc_density_dpi) + ": szélesség: " + xdpi.toInt() + " pont, magasság: " + ydpi.toInt() + " pont. " +
          it.getString(R.string.ss_dsc_density1) + ": " + density + ". " +
          it.getString(R.string.dsc_density_display) + ": " + densityDisplayName + "\n"

    // The message resource is ss_empty, so the dialog's content comes from the custom text view.
    createAlertDialog(
      context = it,
      customView = textView.root,
      negativeButtonRes = R.string.ss_ok,
      messageRes = R.string.ss_empty,
      alertType = AlertType.INFORMATION
    )
  }
}

  private fun onAnalyticsRowClick(fragment: SettingsFragment, it: View) {
    // Flipping the switch runs its change listener, which stores the new value and passes it to
    // the application.
    fragment.binding.analyticsValue.isChecked = !fragment.binding.analyticsValue.isChecked
  }
  private fun onCrashlyticsRowClick(fragment: SettingsFragment, it: View) {
    fragment.binding.crashlyticsValue.isChecked = !fragment.binding.crashlyticsValue.isChecked
  }
  private fun onPerformanceRowClick(fragment: SettingsFragment, it: View?) {
    fragment.binding.performanceValue.isChecked = !fragment.binding.performanceValue.isChecked
  }

  /**
   * Flipping the switch runs onPlayerSelectorToggled, which shows the dialog and inverts the stored
   * flag.
   */
  private fun onPlayerSelectorRowClick(fragment: SettingsFragment, it: View?) {
    fragment.binding.playerSelectorValue.isChecked = !fragment.binding.playerSelectorValue.isChecked
  }

  private fun onNetworkWarnRowClick(fragment: SettingsFragment, it: View?) {
    // Setting isChecked runs onNetworkWarnToggled, which stores the flipped value in wirelessWarn.
    fragment.binding.networkWarnValue.isChecked = !fragment.binding.networkWarnValue.isChecked
  }
}
