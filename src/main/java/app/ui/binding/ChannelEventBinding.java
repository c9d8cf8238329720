/*
 * Gives typed, final references to the twelve children of a channel-event view tree, checked once
 * when bound. There is no inflate here, so the caller must supply a tree that has already been
 * built, and bind requires its root to be an androidx ConstraintLayout. bind looks the children up
 * by id in a fixed order, throws a NullPointerException naming the first id it cannot find, and
 * otherwise returns a binding whose fields stay fixed.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import hu.pelviza.online.v4.view.RatingView;
import androidx.viewbinding.ViewBindings;

public final class ChannelEventBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object given to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final AppCompatImageView clockIcon;

  @NonNull
  public final TextView currentEventInterval;

  @NonNull
  public final TextView currentEventLength;

  @NonNull
  public final TextView currentEventName;

  @NonNull
  public final ProgressBar currentEventProgress;

  /**
   * RatingView is an application view class; bind casts the view under current_event_rating to it,
   * so that id must name a RatingView or a subclass.
   */
  @NonNull
  public final RatingView currentEventRating;

  @NonNull
  public final TextView nextEventLabel;

  @NonNull
  public final TextView nextEventName;

  /**
   * programInfo is a nested ConstraintLayout found by id below the root, separate from the root
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout programInfo;

  @NonNull
  public final AppCompatImageView thumbnailImage;

  /**
   * Only bind calls this, after every lookup has succeeded; the references are stored as given.
   */
  private ChannelEventBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull TextView channelName, @NonNull AppCompatImageView clockIcon,
      @NonNull TextView currentEventInterval, @NonNull TextView currentEventLength,
      @NonNull TextView currentEventName, @NonNull ProgressBar currentEventProgress,
      @NonNull RatingView currentEventRating, @NonNull TextView nextEventLabel,
      @NonNull TextView nextEventName, @NonNull ConstraintLayout programInfo,
      @NonNull AppCompatImageView thumbnailImage) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.channelName = channelName;
    this.clockIcon = clockIcon;
    this.currentEventInterval = currentEventInterval;
    this.currentEventLength = currentEventLength;
    this.currentEventName = currentEventName;
    this.currentEventProgress = currentEventProgress;
    this.currentEventRating = currentEventRating;
    this.nextEventLabel = nextEventLabel;
    this.nextEventName = nextEventName;
    this.programInfo = programInfo;
    this.thumbnailImage = thumbnailImage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Takes a view that is already inflated; findChildViewById searches below rootView, so an id set
   * on the root itself is not matched.
   */
  @NonNull
  public static ChannelEventBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves the block with id still holding the lookup that failed; for example, if
    // barrier and channel_name are found but clock_icon is not, the message names clock_icon.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.channel_name;
      TextView channelName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.clock_icon;
      AppCompatImageView clockIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.current_event_interval;
      TextView currentEventInterval = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (currentEventInterval == null) {
        break missingId;
      }

      id = R.id.current_event_length;
      TextView currentEventLength = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (currentEventLength == null) {
        break missingId;
      }

      id = R.id.current_event_name;
      TextView currentEventName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (currentEventName == null) {
        break missingId;
      }

      id = R.id.current_event_progress;
      ProgressBar currentEventProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (currentEventProgress == null) {
        break missingId;
      }

      id = R.id.current_event_rating;
      RatingView currentEventRating = (RatingView) ViewBindings.findChildViewById(rootView, id);
      if (currentEventRating == null) {
        break missingId;
      }

      id = R.id.next_event_label;
      TextView nextEventLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nextEventLabel == null) {
        break missingId;
      }

      id = R.id.next_event_name;
      TextView nextEventName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nextEventName == null) {
        break missingId;
      }

      id = R.id.program_info;
      ConstraintLayout programInfo = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (programInfo == null) {
        break missingId;
      }

      id = R.id.thumbnail_image;
      AppCompatImageView thumbnailImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all twelve children are found; a
      // root of another type throws ClassCastException rather than the missing-view exception.
      return new ChannelEventBinding((ConstraintLayout) rootView, barrier, channelName, clockIcon,
          currentEventInterval, currentEventLength, currentEventName, currentEventProgress,
          currentEventRating, nextEventLabel, nextEventName, programInfo, thumbnailImage);
    }
    // Reached only through a break; getResourceName gives the full resource name of the id that
    // was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
