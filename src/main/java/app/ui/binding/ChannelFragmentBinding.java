/*
 * Holds typed references to the views of the fragment_channel layout, so callers reach them
 * through fields instead of repeated lookups. A caller gets an instance either from inflate, which
 * inflates the layout and hands its root to bind, or by calling bind directly on a root that is
 * already inflated. bind looks up each id under the root and stops at the first of seven required
 * views that is absent, throwing an exception. Otherwise it passes every view, found or null, to
 * the private constructor. All fields are final, so an instance never changes after bind returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import hu.pelviza.helper.view.DotProgressBar;
import hu.pelviza.helper.widget.CheckableImageView;
import hu.pelviza.helper.widget.GridView;
import hu.pelviza.helper.widget.Spinner;
import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import hu.pelviza.online.v4.view.ProgressBar;
import hu.pelviza.online.v4.view.VideoView;

public final class ChannelFragmentBinding {
  /**
   * The layout root itself, kept private and exposed through getRoot. bind casts the view it is
   * given to the androidx ConstraintLayout, so this is the same object as the bind argument.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final Spinner aspectSpinner;

  @Nullable
  public final Barrier barrier1;

  @Nullable
  public final Barrier barrier2;

  @Nullable
  public final Barrier barrier3;

  @Nullable
  public final AppCompatImageView batteryIcon;

  @Nullable
  public final TextView batteryText;

  @Nullable
  public final View bottomBackground;

  @Nullable
  public final Group bottomGroup;

  @Nullable
  public final ProgressBar brightnessIndicator;

  @Nullable
  public final AppCompatImageView bugReport;

  /**
   * One of the seven views bind insists on; a layout without channel_list never produces a
   * binding.
   */
  @NonNull
  public final ListView channelList;

  @Nullable
  public final AppCompatImageView channelLogo;

  @Nullable
  public final TextView channelName;

  @Nullable
  public final TextView currentEventDescription;

  @Nullable
  public final TextView currentEventName;

  @Nullable
  public final TextView currentEventNameBottom;

  @Nullable
  public final Spinner dateList;

  @NonNull
  public final ListView eventList;

  @Nullable
  public final AppCompatImageView exitButton;

  @Nullable
  public final AppCompatCheckBox favoriteButton;

  /**
   * A helper-library TextView type, not android.widget.TextView; the same holds for every TextView
   * field in this class.
   */
  @NonNull
  public final TextView informationText;

  @Nullable
  public final AppCompatImageView lockButton;

  /**
   * Typed as LinearLayout, so the view under media_route_button must be a LinearLayout or a
   * subclass, or the typed lookup in bind throws ClassCastException.
   */
  @Nullable
  public final LinearLayout mediaRouteButton;

  @Nullable
  public final GridView qualitySelector;

  @Nullable
  public final Spinner qualitySpinner;

  @Nullable
  public final AppCompatImageView sendBackButton;

  @Nullable
  public final CheckableImageView showFavoritesOnly;

  @Nullable
  public final TextView streamLength;

  @Nullable
  public final Barrier streamNameBarrier;

  @Nullable
  public final TextView streamPos;

  @Nullable
  public final AppCompatSeekBar streamProgress;

  @Nullable
  public final Barrier streamSeekBarrier;

  @Nullable
  public final Group streamSeekGroup;

  @Nullable
  public final TextView timeLabel;

  @Nullable
  public final View topBackground;

  @Nullable
  public final Group topGroup;

  @Nullable
  public final Barrier topLayoutBarrier;

  @Nullable
  public final AppCompatImageView videoFullscreen;

  @NonNull
  public final AppCompatImageView videoOverlay;

  @NonNull
  public final DotProgressBar videoProgress;

  @NonNull
  public final AppCompatImageView videoStartStop;

  /**
   * Not android.widget.VideoView; the view under video_view must be this imported class or a
   * subclass.
   */
  @NonNull
  public final VideoView videoView;

  @Nullable
  public final ProgressBar volumeIndicator;

  /**
   * Only bind calls this. It stores each argument unchanged, so whether a field is null is exactly
   * what bind found for it.
   */
  private ChannelFragmentBinding(@NonNull ConstraintLayout rootView, @Nullable Spinner aspectSpinner,
      @Nullable Barrier barrier1, @Nullable Barrier barrier2, @Nullable Barrier barrier3,
      @Nullable AppCompatImageView batteryIcon, @Nullable TextView batteryText,
      @Nullable View bottomBackground, @Nullable Group bottomGroup,
      @Nullable ProgressBar brightnessIndicator, @Nullable AppCompatImageView bugReport,
      @NonNull ListView channelList, @Nullable AppCompatImageView channelLogo,
      @Nullable TextView channelName, @Nullable TextView currentEventDescription,
      @Nullable TextView currentEventName, @Nullable TextView currentEventNameBottom,
      @Nullable Spinner dateList, @NonNull ListView eventList, @Nullable AppCompatImageView exitButton,
      @Nullable AppCompatCheckBox favoriteButton, @NonNull TextView informationText,
      @Nullable AppCompatImageView lockButton, @Nullable LinearLayout mediaRouteButton,
      @Nullable GridView qualitySelector, @Nullable Spinner qualitySpinner,
      @Nullable AppCompatImageView sendBackButton, @Nullable CheckableImageView showFavoritesOnly,
      @Nullable TextView streamLength, @Nullable Barrier streamNameBarrier,
      @Nullable TextView streamPos, @Nullable AppCompatSeekBar streamProgress,
      @Nullable Barrier streamSeekBarrier, @Nullable Group streamSeekGroup,
      @Nullable TextView timeLabel, @Nullable View topBackground, @Nullable Group topGroup,
      @Nullable Barrier topLayoutBarrier, @Nullable AppCompatImageView videoFullscreen,
      @NonNull AppCompatImageView videoOverlay, @NonNull DotProgressBar videoProgress,
      @NonNull AppCompatImageView videoStartStop, @NonNull VideoView videoView,
      @Nullable ProgressBar volumeIndicator) {
    this.rootView = rootView;
    this.aspectSpinner = aspectSpinner;
    this.barrier1 = barrier1;
    this.barrier2 = barrier2;
    this.barrier3 = barrier3;
    this.batteryIcon = batteryIcon;
    this.batteryText = batteryText;
    this.bottomBackground = bottomBackground;
    this.bottomGroup = bottomGroup;
    this.brightnessIndicator = brightnessIndicator;
    this.bugReport = bugReport;
    this.channelList = channelList;
    this.channelLogo = channelLogo;
    this.channelName = channelName;
    this.currentEventDescription = currentEventDescription;
    this.currentEventName = currentEventName;
    this.currentEventNameBottom = currentEventNameBottom;
    this.dateList = dateList;
    this.eventList = eventList;
    this.exitButton = exitButton;
    this.favoriteButton = favoriteButton;
    this.informationText = informationText;
    this.lockButton = lockButton;
    this.mediaRouteButton = mediaRouteButton;
    this.qualitySelector = qualitySelector;
    this.qualitySpinner = qualitySpinner;
    this.sendBackButton = sendBackButton;
    this.showFavoritesOnly = showFavoritesOnly;
    this.streamLength = streamLength;
    this.streamNameBarrier = streamNameBarrier;
    this.streamPos = streamPos;
    this.streamProgress = streamProgress;
    this.streamSeekBarrier = streamSeekBarrier;
    this.streamSeekGroup = streamSeekGroup;
    this.timeLabel = timeLabel;
    this.topBackground = topBackground;
    this.topGroup = topGroup;
    this.topLayoutBarrier = topLayoutBarrier;
    this.videoFullscreen = videoFullscreen;
    this.videoOverlay = videoOverlay;
    this.videoProgress = videoProgress;
    this.videoStartStop = videoStartStop;
    this.videoView = videoView;
    this.volumeIndicator = volumeIndicator;
  }

  /**
   * Returns the root stored by bind, the same object the caller passed to bind.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, the inflater does not turn the root's
   * layout_ attributes into layout params.
   */
  @NonNull
  public static ChannelFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false so that it returns the layout's own root rather than parent,
    // while parent still supplies layout params. The root is then added to parent by hand when
    // requested, so bind receives the layout root either way.
    View root = inflater.inflate(R.layout.fragment_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up every id with ViewBindings.findChildViewById, which searches the root's descendants
   * but not the root itself. The target type is inferred from the variable, so a view of the wrong
   * class fails with ClassCastException at that assignment. Optional views are taken as found, and
   * each required one is checked right after its lookup.
   */
  @NonNull
  public static ChannelFragmentBinding bind(@NonNull View rootView) {
    // Only some views are required; id holds the last required one for the error message.
    int id;
    // Labelled block: every break missingId skips the return and lands on the throw below, with id
    // still naming the missing view. Checks run in declaration order, so if both event_list and
    // video_view are absent the message names event_list, the first to fail.
    missingId: {
      // The optional views looked up before channel_list are fetched even when a later required
      // view turns out to be missing; those results are then simply dropped.
      Spinner aspectSpinner = ViewBindings.findChildViewById(rootView, R.id.aspect_spinner);
      Barrier barrier1 = ViewBindings.findChildViewById(rootView, R.id.barrier_1);
      Barrier barrier2 = ViewBindings.findChildViewById(rootView, R.id.barrier_2);
      Barrier barrier3 = ViewBindings.findChildViewById(rootView, R.id.barrier_3);
      AppCompatImageView batteryIcon = ViewBindings.findChildViewById(rootView, R.id.battery_icon);
      TextView batteryText = ViewBindings.findChildViewById(rootView, R.id.battery_text);
      View bottomBackground = ViewBindings.findChildViewById(rootView, R.id.bottom_background);
      Group bottomGroup = ViewBindings.findChildViewById(rootView, R.id.bottom_group);
      ProgressBar brightnessIndicator = ViewBindings.findChildViewById(rootView,
          R.id.brightness_indicator);
      AppCompatImageView bugReport = ViewBindings.findChildViewById(rootView, R.id.bug_report);

      // id is set before the lookup, so if the lookup returns null, id already holds the value the
      // error path needs.
      id = R.id.channel_list;
      ListView channelList = ViewBindings.findChildViewById(rootView, id);
      if (channelList == null) {
        break missingId;
      }

      AppCompatImageView channelLogo = ViewBindings.findChildViewById(rootView, R.id.channel_logo);
      TextView channelName = ViewBindings.findChildViewById(rootView, R.id.channel_name);
      TextView currentEventDescription = ViewBindings.findChildViewById(rootView,
          R.id.current_event_description);
      TextView currentEventName = ViewBindings.findChildViewById(rootView,
          R.id.current_event_name);
      TextView currentEventNameBottom = ViewBindings.findChildViewById(rootView,
          R.id.current_event_name_bottom);
      Spinner dateList = ViewBindings.findChildViewById(rootView, R.id.date_list);

      id = R.id.event_list;
      ListView eventList = ViewBindings.findChildViewById(rootView, id);
      if (eventList == null) {
        break missingId;
      }

      AppCompatImageView exitButton = ViewBindings.findChildViewById(rootView, R.id.exit_button);
      AppCompatCheckBox favoriteButton = ViewBindings.findChildViewById(rootView,
          R.id.favorite_button);

      id = R.id.information_text;
      TextView informationText = ViewBindings.findChildViewById(rootView, id);
      if (informationText == null) {
        break missingId;
      }

      AppCompatImageView lockButton = ViewBindings.findChildViewById(rootView, R.id.lock_button);
      LinearLayout mediaRouteButton = ViewBindings.findChildViewById(rootView,
          R.id.media_route_button);
      GridView qualitySelector = ViewBindings.findChildViewById(rootView, R.id.quality_selector);
      Spinner qualitySpinner = ViewBindings.findChildViewById(rootView, R.id.quality_spinner);
      AppCompatImageView sendBackButton = ViewBindings.findChildViewById(rootView,
          R.id.send_back_button);
      CheckableImageView showFavoritesOnly = ViewBindings.findChildViewById(rootView,
          R.id.show_favorites_only);
      TextView streamLength = ViewBindings.findChildViewById(rootView, R.id.stream_length);
      Barrier streamNameBarrier = ViewBindings.findChildViewById(rootView,
          R.id.stream_name_barrier);
      TextView streamPos = ViewBindings.findChildViewById(rootView, R.id.stream_pos);
      AppCompatSeekBar streamProgress = ViewBindings.findChildViewById(rootView,
          R.id.stream_progress);
      Barrier streamSeekBarrier = ViewBindings.findChildViewById(rootView,
          R.id.stream_seek_barrier);
      Group streamSeekGroup = ViewBindings.findChildViewById(rootView, R.id.stream_seek_group);
      TextView timeLabel = ViewBindings.findChildViewById(rootView, R.id.time_label);
      View topBackground = ViewBindings.findChildViewById(rootView, R.id.top_background);
      Group topGroup = ViewBindings.findChildViewById(rootView, R.id.top_group);
      Barrier topLayoutBarrier = ViewBindings.findChildViewById(rootView,
          R.id.top_layout_barrier);
      AppCompatImageView videoFullscreen = ViewBindings.findChildViewById(rootView,
          R.id.video_fullscreen);

      id = R.id.video_overlay;
      AppCompatImageView videoOverlay = ViewBindings.findChildViewById(rootView, id);
      if (videoOverlay == null) {
        break missingId;
      }

      id = R.id.video_progress;
      DotProgressBar videoProgress = ViewBindings.findChildViewById(rootView, id);
      if (videoProgress == null) {
        break missingId;
      }

      id = R.id.video_start_stop;
      AppCompatImageView videoStartStop = ViewBindings.findChildViewById(rootView, id);
      if (videoStartStop == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      ProgressBar volumeIndicator = ViewBindings.findChildViewById(rootView,
          R.id.volume_indicator);

      // Reached only when all seven required views were found. The null tests above do not check
      // the root's type, so a root that is not an androidx ConstraintLayout throws
      // ClassCastException here, after all lookups have run.
      return new ChannelFragmentBinding((ConstraintLayout) rootView, aspectSpinner, barrier1,
          barrier2, barrier3, batteryIcon, batteryText, bottomBackground, bottomGroup,
          brightnessIndicator, bugReport, channelList, channelLogo, channelName,
          currentEventDescription, currentEventName, currentEventNameBottom, dateList, eventList,
          exitButton, favoriteButton, informationText, lockButton, mediaRouteButton, qualitySelector,
          qualitySpinner, sendBackButton, showFavoritesOnly, streamLength, streamNameBarrier,
          streamPos, streamProgress, streamSeekBarrier, streamSeekGroup, timeLabel, topBackground,
          topGroup, topLayoutBarrier, videoFullscreen, videoOverlay, videoProgress, videoStartStop,
          videoView, volumeIndicator);
    }
    // getResourceName turns the numeric id into its full name in package:type/entry form, ending
    // in id/channel_list for the channel list, so the message shows a readable id instead of a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as an unchecked NullPointerException, so callers of inflate or
    // bind get no compile-time signal of it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
