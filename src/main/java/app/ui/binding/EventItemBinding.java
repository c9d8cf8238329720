/*
 * Gives typed, final references to the eleven children of an event item view tree. Only bind is
 * offered, so the caller passes a tree that already exists, with an androidx ConstraintLayout at
 * its root. bind looks up each child by id in a fixed order and either returns a binding with
 * every field set or throws a NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import hu.pelviza.online.v4.view.RatingView;
import androidx.viewbinding.ViewBindings;

public final class EventItemBinding {
  /**
   * Private root, returned unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final AppCompatImageView channelLogo;

  @NonNull
  public final AppCompatImageView clockIcon;

  /**
   * eventBuyStatus is an image view; this class only holds it, and what it shows is set by
   * callers.
   */
  @NonNull
  public final AppCompatImageView eventBuyStatus;

  @NonNull
  public final TextView eventDescription;

  @NonNull
  public final TextView eventInterval;

  @NonNull
  public final TextView eventLength;

  @NonNull
  public final TextView eventName;

  @NonNull
  public final ProgressBar eventProgress;

  @NonNull
  public final RatingView eventRating;

  /**
   * guide is a Guideline, a ConstraintLayout positioning helper; bind still requires it under its
   * id.
   */
  @NonNull
  public final Guideline guide;

  /**
   * Called only from bind, once every lookup has returned a view.
   */
  private EventItemBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull AppCompatImageView channelLogo, @NonNull AppCompatImageView clockIcon,
      @NonNull AppCompatImageView eventBuyStatus, @NonNull TextView eventDescription,
      @NonNull TextView eventInterval, @NonNull TextView eventLength, @NonNull TextView eventName,
      @NonNull ProgressBar eventProgress, @NonNull RatingView eventRating,
      @NonNull Guideline guide) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.channelLogo = channelLogo;
    this.clockIcon = clockIcon;
    this.eventBuyStatus = eventBuyStatus;
    this.eventDescription = eventDescription;
    this.eventInterval = eventInterval;
    this.eventLength = eventLength;
    this.eventName = eventName;
    this.eventProgress = eventProgress;
    this.eventRating = eventRating;
    this.guide = guide;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * findChildViewById looks below rootView, not at rootView itself; each result is cast to its
   * field's type, so a view of another class under one of these ids throws ClassCastException.
   */
  @NonNull
  public static EventItemBinding bind(@NonNull View rootView) {
    int id;
    // A miss breaks out with id unchanged; if barrier through event_length are present but
    // event_name is missing, id holds R.id.event_name and the message names it.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.channel_logo;
      AppCompatImageView channelLogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.clock_icon;
      AppCompatImageView clockIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.event_buy_status;
      AppCompatImageView eventBuyStatus = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (eventBuyStatus == null) {
        break missingId;
      }

      id = R.id.event_description;
      TextView eventDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (eventDescription == null) {
        break missingId;
      }

      id = R.id.event_interval;
      TextView eventInterval = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (eventInterval == null) {
        break missingId;
      }

      id = R.id.event_length;
      TextView eventLength = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (eventLength == null) {
        break missingId;
      }

      id = R.id.event_name;
      TextView eventName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (eventName == null) {
        break missingId;
      }

      id = R.id.event_progress;
      ProgressBar eventProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (eventProgress == null) {
        break missingId;
      }

      id = R.id.event_rating;
      RatingView eventRating = (RatingView) ViewBindings.findChildViewById(rootView, id);
      if (eventRating == null) {
        break missingId;
      }

      id = R.id.guide;
      Guideline guide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guide == null) {
        break missingId;
      }

      // The root cast happens only after all eleven children are found.
      return new EventItemBinding((ConstraintLayout) rootView, barrier, channelLogo, clockIcon,
          eventBuyStatus, eventDescription, eventInterval, eventLength, eventName, eventProgress,
          eventRating, guide);
    }
    // Turns the captured id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
