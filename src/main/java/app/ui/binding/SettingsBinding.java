/*
 * Holds direct, typed references to the views of the settings layout, so that callers do not have
 * to search the view tree again. Control runs from inflate, which builds the view tree, to bind,
 * which looks up each required child by its resource ID under the given root, and then to the
 * private constructor, which stores the results in public final fields. bind throws instead of
 * returning if any required view is absent. No state is shared between instances, and each field
 * is set once and never reassigned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import hu.pelviza.helper.widget.Button;
import hu.pelviza.helper.widget.EditText;
import hu.pelviza.helper.widget.Spinner;
import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;

import androidx.viewbinding.ViewBindings;

public final class SettingsBinding {
  /**
   * Keeps the root view that bind was given, cast to LinearLayoutCompat. It is private and is read
   * only through getRoot, so callers cannot replace it.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * A ConstraintLayout Barrier is a helper whose position follows the views it references and
   * which has no content of its own. It is held here like every other view that has an ID, so that
   * code can change which views it references.
   */
  @NonNull
  public final Barrier analyticsBarrier;

  /**
   * The type is the imported helper TextView, not android.widget.TextView. The lookup in bind
   * assigns the found view to this type, so a layout view of another class fails in bind with a
   * ClassCastException rather than as a null. The same holds for every TextView, Button, EditText
   * and Spinner field.
   */
  @NonNull
  public final TextView analyticsLabel;

  /**
   * analyticsValue, crashlyticsValue and performanceValue are separate check boxes with no group,
   * so each can be checked or unchecked on its own.
   */
  @NonNull
  public final AppCompatCheckBox analyticsValue;

  @NonNull
  public final Barrier aspectBarrier;

  @NonNull
  public final TextView aspectLabel;

  /**
   * The imported helper Spinner, the same class as themeSelector. Its items come from whatever
   * adapter the caller sets, and none is set here.
   */
  @NonNull
  public final Spinner aspectList;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final Barrier backPlayBarrier;

  @NonNull
  public final TextView backPlayLabel;

  @NonNull
  public final SwitchCompat backPlayValue;

  @NonNull
  public final TextView colorSchemeTitle;

  /**
   * Typed as plain View, so only View methods are available without a cast. The same applies to
   * the gdpr, title and style selector lines and to styleEventListBottom.
   */
  @NonNull
  public final View colorSchemeTitleBottom;

  @NonNull
  public final Barrier crashlyticsBarrier;

  @NonNull
  public final TextView crashlyticsLabel;

  @NonNull
  public final AppCompatCheckBox crashlyticsValue;

  @NonNull
  public final TextView cutOutLabel;

  @NonNull
  public final SwitchCompat cutOutValue;

  @NonNull
  public final TextView deleteLabel;

  @NonNull
  public final Barrier displayCutOutBarrier;

  @NonNull
  public final Barrier displaySettingBarrier;

  @NonNull
  public final View gdprLineBottom;

  @NonNull
  public final View gdprLineTop;

  @NonNull
  public final TextView gdprTitle;

  /**
   * A ConstraintLayout Guideline. Views constrained to it move when its percent or offset is
   * changed through this reference.
   */
  @NonNull
  public final Guideline guideVertical;

  @NonNull
  public final TextView informationLabel;

  @NonNull
  public final Barrier networkWarnBarrier;

  @NonNull
  public final TextView networkWarnLabel;

  @NonNull
  public final SwitchCompat networkWarnValue;

  @NonNull
  public final Barrier performanceBarrier;

  @NonNull
  public final TextView performanceLabel;

  @NonNull
  public final AppCompatCheckBox performanceValue;

  @NonNull
  public final Barrier playerSelectorBarrier;

  @NonNull
  public final TextView playerSelectorLabel;

  @NonNull
  public final SwitchCompat playerSelectorValue;

  @NonNull
  public final Barrier qualityBarrier;

  /**
   * A RadioGroup lets at most one of its RadioButton children be checked at a time. The four
   * quality buttons are also kept in their own fields, and bind finds each of them by its own ID,
   * so they are reachable without going through the group.
   */
  @NonNull
  public final RadioGroup qualityGroup;

  @NonNull
  public final AppCompatRadioButton qualityHd;

  @NonNull
  public final AppCompatRadioButton qualityHq;

  @NonNull
  public final TextView qualityLabel;

  @NonNull
  public final AppCompatRadioButton qualityLq;

  @NonNull
  public final AppCompatRadioButton qualityMq;

  /**
   * A view separate from serverInputEditText, with its own ID and of the helper EditText class.
   * Text written to one does not appear in the other.
   */
  @NonNull
  public final EditText serverAddress;

  /**
   * The Material TextInputLayout decorates an edit text with a hint and an error line.
   * serverInputEditText is kept in its own field.
   */
  @NonNull
  public final TextInputLayout serverInput;

  @NonNull
  public final TextInputEditText serverInputEditText;

  /**
   * Despite its name this is a RadioGroup, and its options are styleChannelListList and
   * styleChannelListTiled. styleEventList, styleMain and styleNotifications follow the same
   * pattern with two or three options each.
   */
  @NonNull
  public final RadioGroup styleChannelList;

  @NonNull
  public final AppCompatRadioButton styleChannelListList;

  @NonNull
  public final AppCompatRadioButton styleChannelListTiled;

  @NonNull
  public final RadioGroup styleEventList;

  @NonNull
  public final View styleEventListBottom;

  @NonNull
  public final AppCompatRadioButton styleEventListList;

  @NonNull
  public final AppCompatRadioButton styleEventListPager;

  @NonNull
  public final AppCompatRadioButton styleEventListTiled;

  @NonNull
  public final RadioGroup styleMain;

  @NonNull
  public final AppCompatRadioButton styleMainList;

  @NonNull
  public final AppCompatRadioButton styleMainTiled;

  @NonNull
  public final RadioGroup styleNotifications;

  @NonNull
  public final AppCompatRadioButton styleNotificationsList;

  @NonNull
  public final AppCompatRadioButton styleNotificationsPager;

  @NonNull
  public final Button styleSelectorApply;

  @NonNull
  public final View styleSelectorLineBottom;

  @NonNull
  public final View styleSelectorLineTop;

  @NonNull
  public final TextView styleSettingTitle;

  @NonNull
  public final Spinner themeSelector;

  @NonNull
  public final AppCompatImageView titleIcon;

  /**
   * The same class as the root, but a separate child with its own ID. It is not the view returned
   * by getRoot.
   */
  @NonNull
  public final LinearLayoutCompat titleLayout;

  @NonNull
  public final View titleLineBottom;

  @NonNull
  public final View titleLineTop;

  @NonNull
  public final TextView titleText;

  private SettingsBinding(@NonNull LinearLayoutCompat rootView, @NonNull Barrier analyticsBarrier,
      @NonNull TextView analyticsLabel, @NonNull AppCompatCheckBox analyticsValue,
      @NonNull Barrier aspectBarrier, @NonNull TextView aspectLabel, @NonNull Spinner aspectList,
      @NonNull AppCompatImageView backButton, @NonNull Barrier backPlayBarrier,
      @NonNull TextView backPlayLabel, @NonNull SwitchCompat backPlayValue,
      @NonNull TextView colorSchemeTitle, @NonNull View colorSchemeTitleBottom,
      @NonNull Barrier crashlyticsBarrier, @NonNull TextView crashlyticsLabel,
      @NonNull AppCompatCheckBox crashlyticsValue, @NonNull TextView cutOutLabel,
      @NonNull SwitchCompat cutOutValue, @NonNull TextView deleteLabel,
      @NonNull Barrier displayCutOutBarrier, @NonNull Barrier displaySettingBarrier,
      @NonNull View gdprLineBottom, @NonNull View gdprLineTop, @NonNull TextView gdprTitle,
      @NonNull Guideline guideVertical, @NonNull TextView informationLabel,
      @NonNull Barrier networkWarnBarrier, @NonNull TextView networkWarnLabel,
      @NonNull SwitchCompat networkWarnValue, @NonNull Barrier performanceBarrier,
      @NonNull TextView performanceLabel, @NonNull AppCompatCheckBox performanceValue,
      @NonNull Barrier playerSelectorBarrier, @NonNull TextView playerSelectorLabel,
      @NonNull SwitchCompat playerSelectorValue, @NonNull Barrier qualityBarrier,
      @NonNull RadioGroup qualityGroup, @NonNull AppCompatRadioButton qualityHd,
      @NonNull AppCompatRadioButton qualityHq, @NonNull TextView qualityLabel,
      @NonNull AppCompatRadioButton qualityLq, @NonNull AppCompatRadioButton qualityMq,
      @NonNull EditText serverAddress, @NonNull TextInputLayout serverInput,
      @NonNull TextInputEditText serverInputEditText, @NonNull RadioGroup styleChannelList,
      @NonNull AppCompatRadioButton styleChannelListList,
      @NonNull AppCompatRadioButton styleChannelListTiled, @NonNull RadioGroup styleEventList,
      @NonNull View styleEventListBottom, @NonNull AppCompatRadioButton styleEventListList,
      @NonNull AppCompatRadioButton styleEventListPager,
      @NonNull AppCompatRadioButton styleEventListTiled, @NonNull RadioGroup styleMain,
      @NonNull AppCompatRadioButton styleMainList, @NonNull AppCompatRadioButton styleMainTiled,
      @NonNull RadioGroup styleNotifications, @NonNull AppCompatRadioButton styleNotificationsList,
      @NonNull AppCompatRadioButton styleNotificationsPager, @NonNull Button styleSelectorApply,
      @NonNull View styleSelectorLineBottom, @NonNull View styleSelectorLineTop,
      @NonNull TextView styleSettingTitle, @NonNull Spinner themeSelector,
      @NonNull AppCompatImageView titleIcon,
      @NonNull LinearLayoutCompat titleLayout, @NonNull View titleLineBottom,
      @NonNull View titleLineTop, @NonNull TextView titleText) {
    // Plain reference assignments: the binding and the view tree share the same view objects, so a
    // change made through any field shows in the displayed layout.
    this.rootView = rootView;
    this.analyticsBarrier = analyticsBarrier;
    this.analyticsLabel = analyticsLabel;
    this.analyticsValue = analyticsValue;
    this.aspectBarrier = aspectBarrier;
    this.aspectLabel = aspectLabel;
    this.aspectList = aspectList;
    this.backButton = backButton;
    this.backPlayBarrier = backPlayBarrier;
    this.backPlayLabel = backPlayLabel;
    this.backPlayValue = backPlayValue;
    this.colorSchemeTitle = colorSchemeTitle;
    this.colorSchemeTitleBottom = colorSchemeTitleBottom;
    this.crashlyticsBarrier = crashlyticsBarrier;
    this.crashlyticsLabel = crashlyticsLabel;
    this.crashlyticsValue = crashlyticsValue;
    this.cutOutLabel = cutOutLabel;
    this.cutOutValue = cutOutValue;
    this.deleteLabel = deleteLabel;
    this.displayCutOutBarrier = displayCutOutBarrier;
    this.displaySettingBarrier = displaySettingBarrier;
    this.gdprLineBottom = gdprLineBottom;
    this.gdprLineTop = gdprLineTop;
    this.gdprTitle = gdprTitle;
    this.guideVertical = guideVertical;
    this.informationLabel = informationLabel;
    this.networkWarnBarrier = networkWarnBarrier;
    this.networkWarnLabel = networkWarnLabel;
    this.networkWarnValue = networkWarnValue;
    this.performanceBarrier = performanceBarrier;
    this.performanceLabel = performanceLabel;
    this.performanceValue = performanceValue;
    this.playerSelectorBarrier = playerSelectorBarrier;
    this.playerSelectorLabel = playerSelectorLabel;
    this.playerSelectorValue = playerSelectorValue;
    this.qualityBarrier = qualityBarrier;
    this.qualityGroup = qualityGroup;
    this.qualityHd = qualityHd;
    this.qualityHq = qualityHq;
    this.qualityLabel = qualityLabel;
    this.qualityLq = qualityLq;
    this.qualityMq = qualityMq;
    this.serverAddress = serverAddress;
    this.serverInput = serverInput;
    this.serverInputEditText = serverInputEditText;
    this.styleChannelList = styleChannelList;
    this.styleChannelListList = styleChannelListList;
    this.styleChannelListTiled = styleChannelListTiled;
    this.styleEventList = styleEventList;
    this.styleEventListBottom = styleEventListBottom;
    this.styleEventListList = styleEventListList;
    this.styleEventListPager = styleEventListPager;
    this.styleEventListTiled = styleEventListTiled;
    this.styleMain = styleMain;
    this.styleMainList = styleMainList;
    this.styleMainTiled = styleMainTiled;
    this.styleNotifications = styleNotifications;
    this.styleNotificationsList = styleNotificationsList;
    this.styleNotificationsPager = styleNotificationsPager;
    this.styleSelectorApply = styleSelectorApply;
    this.styleSelectorLineBottom = styleSelectorLineBottom;
    this.styleSelectorLineTop = styleSelectorLineTop;
    this.styleSettingTitle = styleSettingTitle;
    this.themeSelector = themeSelector;
    this.titleIcon = titleIcon;
    this.titleLayout = titleLayout;
    this.titleLineBottom = titleLineBottom;
    this.titleLineTop = titleLineTop;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    // Returns the view that was passed to bind. When inflate attached it, this is still the
    // inflated layout and not the parent.
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null, because the addView call below would
   * otherwise throw a NullPointerException. When it is false, parent may be null.
   */
  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, because LayoutInflater returns the parent instead
    // of the new view when attaching. A non-null parent still supplies the layout params for the
    // new root.
    View root = inflater.inflate(R.layout.layout_settings, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflating keeps root pointing at the layout's own top view, which
      // bind needs to cast to LinearLayoutCompat.
      parent.addView(root);
    }
    // Any failure in bind surfaces here, after the view has already been added to parent if
    // attachToParent was true.
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches the descendants of rootView and skips rootView itself,
   * so an ID carried by the root does not count. rootView must be a LinearLayoutCompat; this is
   * checked only by the cast at the end, after every lookup.
   */
  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Every view is required; the first one not found ends in an exception naming its ID.
    int id;
    // Lookups run in alphabetical order of ID name, so when several views are missing, only the
    // earliest in that order is reported. For example, if both analytics_label and title_text are
    // absent, id holds R.id.analytics_label at the break and the message names that one.
    missingId: {
      id = R.id.analytics_barrier;
      Barrier analyticsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (analyticsBarrier == null) {
        break missingId;
      }

      id = R.id.analytics_label;
      TextView analyticsLabel = ViewBindings.findChildViewById(rootView, id);
      if (analyticsLabel == null) {
        break missingId;
      }

      id = R.id.analytics_value;
      AppCompatCheckBox analyticsValue = ViewBindings.findChildViewById(rootView, id);
      if (analyticsValue == null) {
        break missingId;
      }

      id = R.id.aspect_barrier;
      Barrier aspectBarrier = ViewBindings.findChildViewById(rootView, id);
      if (aspectBarrier == null) {
        break missingId;
      }

      id = R.id.aspect_label;
      TextView aspectLabel = ViewBindings.findChildViewById(rootView, id);
      if (aspectLabel == null) {
        break missingId;
      }

      id = R.id.aspect_list;
      Spinner aspectList = ViewBindings.findChildViewById(rootView, id);
      if (aspectList == null) {
        break missingId;
      }

      id = R.id.back_button;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.back_play_barrier;
      Barrier backPlayBarrier = ViewBindings.findChildViewById(rootView, id);
      if (backPlayBarrier == null) {
        break missingId;
      }

      id = R.id.back_play_label;
      TextView backPlayLabel = ViewBindings.findChildViewById(rootView, id);
      if (backPlayLabel == null) {
        break missingId;
      }

      id = R.id.back_play_value;
      SwitchCompat backPlayValue = ViewBindings.findChildViewById(rootView, id);
      if (backPlayValue == null) {
        break missingId;
      }

      id = R.id.color_scheme_title;
      TextView colorSchemeTitle = ViewBindings.findChildViewById(rootView, id);
      if (colorSchemeTitle == null) {
        break missingId;
      }

      id = R.id.color_scheme_title_bottom;
      View colorSchemeTitleBottom = ViewBindings.findChildViewById(rootView, id);
      if (colorSchemeTitleBottom == null) {
        break missingId;
      }

      id = R.id.crashlytics_barrier;
      Barrier crashlyticsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (crashlyticsBarrier == null) {
        break missingId;
      }

      id = R.id.crashlytics_label;
      TextView crashlyticsLabel = ViewBindings.findChildViewById(rootView, id);
      if (crashlyticsLabel == null) {
        break missingId;
      }

      id = R.id.crashlytics_value;
      AppCompatCheckBox crashlyticsValue = ViewBindings.findChildViewById(rootView, id);
      if (crashlyticsValue == null) {
        break missingId;
      }

      id = R.id.cut_out_label;
      TextView cutOutLabel = ViewBindings.findChildViewById(rootView, id);
      if (cutOutLabel == null) {
        break missingId;
      }

      id = R.id.cut_out_value;
      SwitchCompat cutOutValue = ViewBindings.findChildViewById(rootView, id);
      if (cutOutValue == null) {
        break missingId;
      }

      id = R.id.delete_label;
      TextView deleteLabel = ViewBindings.findChildViewById(rootView, id);
      if (deleteLabel == null) {
        break missingId;
      }

      id = R.id.display_cut_out_barrier;
      Barrier displayCutOutBarrier = ViewBindings.findChildViewById(rootView, id);
      if (displayCutOutBarrier == null) {
        break missingId;
      }

      // The ID is spelled display_settingbarrier, without an underscore before barrier, while the
      // field is displaySettingBarrier. A search for display_setting_barrier will not find this
      // lookup.
      id = R.id.display_settingbarrier;
      Barrier displaySettingBarrier = ViewBindings.findChildViewById(rootView, id);
      if (displaySettingBarrier == null) {
        break missingId;
      }

      id = R.id.gdpr_line_bottom;
      View gdprLineBottom = ViewBindings.findChildViewById(rootView, id);
      if (gdprLineBottom == null) {
        break missingId;
      }

      id = R.id.gdpr_line_top;
      View gdprLineTop = ViewBindings.findChildViewById(rootView, id);
      if (gdprLineTop == null) {
        break missingId;
      }

      id = R.id.gdpr_title;
      TextView gdprTitle = ViewBindings.findChildViewById(rootView, id);
      if (gdprTitle == null) {
        break missingId;
      }

      id = R.id.guide_vertical;
      Guideline guideVertical = ViewBindings.findChildViewById(rootView, id);
      if (guideVertical == null) {
        break missingId;
      }

      id = R.id.information_label;
      TextView informationLabel = ViewBindings.findChildViewById(rootView, id);
      if (informationLabel == null) {
        break missingId;
      }

      id = R.id.network_warn_barrier;
      Barrier networkWarnBarrier = ViewBindings.findChildViewById(rootView, id);
      if (networkWarnBarrier == null) {
        break missingId;
      }

      id = R.id.network_warn_label;
      TextView networkWarnLabel = ViewBindings.findChildViewById(rootView, id);
      if (networkWarnLabel == null) {
        break missingId;
      }

      id = R.id.network_warn_value;
      SwitchCompat networkWarnValue = ViewBindings.findChildViewById(rootView, id);
      if (networkWarnValue == null) {
        break missingId;
      }

      id = R.id.performance_barrier;
      Barrier performanceBarrier = ViewBindings.findChildViewById(rootView, id);
      if (performanceBarrier == null) {
        break missingId;
      }

      id = R.id.performance_label;
      TextView performanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (performanceLabel == null) {
        break missingId;
      }

      id = R.id.performance_value;
      AppCompatCheckBox performanceValue = ViewBindings.findChildViewById(rootView, id);
      if (performanceValue == null) {
        break missingId;
      }

      id = R.id.player_selector_barrier;
      Barrier playerSelectorBarrier = ViewBindings.findChildViewById(rootView, id);
      if (playerSelectorBarrier == null) {
        break missingId;
      }

      id = R.id.player_selector_label;
      TextView playerSelectorLabel = ViewBindings.findChildViewById(rootView, id);
      if (playerSelectorLabel == null) {
        break missingId;
      }

      id = R.id.player_selector_value;
      SwitchCompat playerSelectorValue = ViewBindings.findChildViewById(rootView, id);
      if (playerSelectorValue == null) {
        break missingId;
      }

      id = R.id.quality_barrier;
      Barrier qualityBarrier = ViewBindings.findChildViewById(rootView, id);
      if (qualityBarrier == null) {
        break missingId;
      }

      id = R.id.quality_group;
      RadioGroup qualityGroup = ViewBindings.findChildViewById(rootView, id);
      if (qualityGroup == null) {
        break missingId;
      }

      id = R.id.quality_hd;
      AppCompatRadioButton qualityHd = ViewBindings.findChildViewById(rootView, id);
      if (qualityHd == null) {
        break missingId;
      }

      id = R.id.quality_hq;
      AppCompatRadioButton qualityHq = ViewBindings.findChildViewById(rootView, id);
      if (qualityHq == null) {
        break missingId;
      }

      id = R.id.quality_label;
      TextView qualityLabel = ViewBindings.findChildViewById(rootView, id);
      if (qualityLabel == null) {
        break missingId;
      }

      id = R.id.quality_lq;
      AppCompatRadioButton qualityLq = ViewBindings.findChildViewById(rootView, id);
      if (qualityLq == null) {
        break missingId;
      }

      id = R.id.quality_mq;
      AppCompatRadioButton qualityMq = ViewBindings.findChildViewById(rootView, id);
      if (qualityMq == null) {
        break missingId;
      }

      id = R.id.server_address;
      EditText serverAddress = ViewBindings.findChildViewById(rootView, id);
      if (serverAddress == null) {
        break missingId;
      }

      id = R.id.server_input;
      TextInputLayout serverInput = ViewBindings.findChildViewById(rootView, id);
      if (serverInput == null) {
        break missingId;
      }

      id = R.id.server_input_edit_text;
      TextInputEditText serverInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (serverInputEditText == null) {
        break missingId;
      }

      id = R.id.style_channel_list;
      RadioGroup styleChannelList = ViewBindings.findChildViewById(rootView, id);
      if (styleChannelList == null) {
        break missingId;
      }

      id = R.id.style_channel_list_list;
      AppCompatRadioButton styleChannelListList = ViewBindings.findChildViewById(rootView, id);
      if (styleChannelListList == null) {
        break missingId;
      }

      id = R.id.style_channel_list_tiled;
      AppCompatRadioButton styleChannelListTiled = ViewBindings.findChildViewById(rootView, id);
      if (styleChannelListTiled == null) {
        break missingId;
      }

      id = R.id.style_event_list;
      RadioGroup styleEventList = ViewBindings.findChildViewById(rootView, id);
      if (styleEventList == null) {
        break missingId;
      }

      id = R.id.style_event_list_bottom;
      View styleEventListBottom = ViewBindings.findChildViewById(rootView, id);
      if (styleEventListBottom == null) {
        break missingId;
      }

      id = R.id.style_event_list_list;
      AppCompatRadioButton styleEventListList = ViewBindings.findChildViewById(rootView, id);
      if (styleEventListList == null) {
        break missingId;
      }

      id = R.id.style_event_list_pager;
      AppCompatRadioButton styleEventListPager = ViewBindings.findChildViewById(rootView, id);
      if (styleEventListPager == null) {
        break missingId;
      }

      id = R.id.style_event_list_tiled;
      AppCompatRadioButton styleEventListTiled = ViewBindings.findChildViewById(rootView, id);
      if (styleEventListTiled == null) {
        break missingId;
      }

      id = R.id.style_main;
      RadioGroup styleMain = ViewBindings.findChildViewById(rootView, id);
      if (styleMain == null) {
        break missingId;
      }

      id = R.id.style_main_list;
      AppCompatRadioButton styleMainList = ViewBindings.findChildViewById(rootView, id);
      if (styleMainList == null) {
        break missingId;
      }

      id = R.id.style_main_tiled;
      AppCompatRadioButton styleMainTiled = ViewBindings.findChildViewById(rootView, id);
      if (styleMainTiled == null) {
        break missingId;
      }

      id = R.id.style_notifications;
      RadioGroup styleNotifications = ViewBindings.findChildViewById(rootView, id);
      if (styleNotifications == null) {
        break missingId;
      }

      id = R.id.style_notifications_list;
      AppCompatRadioButton styleNotificationsList = ViewBindings.findChildViewById(rootView, id);
      if (styleNotificationsList == null) {
        break missingId;
      }

      id = R.id.style_notifications_pager;
      AppCompatRadioButton styleNotificationsPager = ViewBindings.findChildViewById(rootView, id);
      if (styleNotificationsPager == null) {
        break missingId;
      }

      id = R.id.style_selector_apply;
      Button styleSelectorApply = ViewBindings.findChildViewById(rootView, id);
      if (styleSelectorApply == null) {
        break missingId;
      }

      id = R.id.style_selector_line_bottom;
      View styleSelectorLineBottom = ViewBindings.findChildViewById(rootView, id);
      if (styleSelectorLineBottom == null) {
        break missingId;
      }

      id = R.id.style_selector_line_top;
      View styleSelectorLineTop = ViewBindings.findChildViewById(rootView, id);
      if (styleSelectorLineTop == null) {
        break missingId;
      }

      // The ID is spelled style_settingtitle while the field is styleSettingTitle, so renaming
      // either one means changing this lookup to match.
      id = R.id.style_settingtitle;
      TextView styleSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (styleSettingTitle == null) {
        break missingId;
      }

      id = R.id.theme_selector;
      Spinner themeSelector = ViewBindings.findChildViewById(rootView, id);
      if (themeSelector == null) {
        break missingId;
      }

      id = R.id.title_icon;
      AppCompatImageView titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayoutCompat titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.title_line_bottom;
      View titleLineBottom = ViewBindings.findChildViewById(rootView, id);
      if (titleLineBottom == null) {
        break missingId;
      }

      id = R.id.title_line_top;
      View titleLineTop = ViewBindings.findChildViewById(rootView, id);
      if (titleLineTop == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order exactly. Many neighbours share
      // a type, such as several TextViews or Barriers, so swapping two of them still compiles but
      // binds each field to the wrong view.
      return new SettingsBinding((LinearLayoutCompat) rootView, analyticsBarrier, analyticsLabel,
          analyticsValue, aspectBarrier, aspectLabel, aspectList, backButton, backPlayBarrier,
          backPlayLabel, backPlayValue, colorSchemeTitle,
          colorSchemeTitleBottom, crashlyticsBarrier, crashlyticsLabel, crashlyticsValue,
          cutOutLabel, cutOutValue, deleteLabel, displayCutOutBarrier, displaySettingBarrier,
          gdprLineBottom, gdprLineTop, gdprTitle, guideVertical, informationLabel,
          networkWarnBarrier, networkWarnLabel, networkWarnValue, performanceBarrier,
          performanceLabel, performanceValue, playerSelectorBarrier, playerSelectorLabel,
          playerSelectorValue, qualityBarrier, qualityGroup, qualityHd, qualityHq, qualityLabel,
          qualityLq, qualityMq, serverAddress, serverInput, serverInputEditText, styleChannelList,
          styleChannelListList, styleChannelListTiled, styleEventList, styleEventListBottom,
          styleEventListList, styleEventListPager, styleEventListTiled, styleMain, styleMainList,
          styleMainTiled, styleNotifications, styleNotificationsList, styleNotificationsPager,
          styleSelectorApply, styleSelectorLineBottom, styleSelectorLineTop, styleSettingTitle,
          themeSelector, titleIcon, titleLayout, titleLineBottom, titleLineTop, titleText);
    }
    // Reached only through a break, with id holding the first ID whose lookup returned null.
    // getResourceName gives the full package:type/entry name, so the message ends in, for example,
    // id/analytics_label.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never receives a partly filled binding. There is no path that
    // returns null or skips a view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
