/*
 * Gives each channel item typed, final references to its fifteen child views, found once by id.
 * inflate builds the channel_holder layout, optionally adds it to a parent, and passes the root to
 * bind; bind can also be called on an existing tree. Lookups run in a fixed order, and the first
 * id not found ends bind with a NullPointerException naming that resource; otherwise the binding
 * is built with every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;

import hu.pelviza.helper.widget.ConstraintLayout;
import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import hu.pelviza.online.v4.view.RatingView;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the channel_holder layout, including four barriers, so each inflated item
 * looks them up once. The root type is hu.pelviza.helper.widget.ConstraintLayout, not the androidx
 * class, so the root passed to bind must be that class or a subclass.
 */
public final class ChannelHolderBinding {
  /**
   * getRoot returns this reference unchanged, the same object that was passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView channelLogo;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final AppCompatImageView clockIcon;

  @NonNull
  public final TextView currentEventDescription;

  @NonNull
  public final TextView currentEventName;

  @NonNull
  public final ProgressBar currentEventProgress;

  @NonNull
  public final RatingView currentEventRating;

  @NonNull
  public final TextView currentEventStartTime;

  /**
   * favoriteButton is an AppCompatCheckBox, so its checked state lives in the view; this class
   * sets no listeners on it.
   */
  @NonNull
  public final AppCompatCheckBox favoriteButton;

  /**
   * bind requires each barrier just like the content views: if the layout drops one of these ids,
   * bind throws even though a barrier shows nothing.
   */
  @NonNull
  public final Barrier logoBarrier;

  @NonNull
  public final Barrier nextBarrier;

  @NonNull
  public final TextView nextEventLabel;

  @NonNull
  public final TextView nextEventName;

  @NonNull
  public final Barrier nextTopBarrier;

  @NonNull
  public final Barrier progressBarrier;

  /**
   * Private; only bind constructs instances, and only with views it has already found.
   */
  private ChannelHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView channelLogo, @NonNull TextView channelName,
      @NonNull AppCompatImageView clockIcon, @NonNull TextView currentEventDescription,
      @NonNull TextView currentEventName, @NonNull ProgressBar currentEventProgress,
      @NonNull RatingView currentEventRating, @NonNull TextView currentEventStartTime,
      @NonNull AppCompatCheckBox favoriteButton, @NonNull Barrier logoBarrier,
      @NonNull Barrier nextBarrier, @NonNull TextView nextEventLabel,
      @NonNull TextView nextEventName, @NonNull Barrier nextTopBarrier,
      @NonNull Barrier progressBarrier) {
    this.rootView = rootView;
    this.channelLogo = channelLogo;
    this.channelName = channelName;
    this.clockIcon = clockIcon;
    this.currentEventDescription = currentEventDescription;
    this.currentEventName = currentEventName;
    this.currentEventProgress = currentEventProgress;
    this.currentEventRating = currentEventRating;
    this.currentEventStartTime = currentEventStartTime;
    this.favoriteButton = favoriteButton;
    this.logoBarrier = logoBarrier;
    this.nextBarrier = nextBarrier;
    this.nextEventLabel = nextEventLabel;
    this.nextEventName = nextEventName;
    this.nextTopBarrier = nextTopBarrier;
    this.progressBarrier = progressBarrier;
  }

  /**
   * Returns the root given to bind, typed as the helper ConstraintLayout.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated with parent but attachToRoot false, so the root gets layout parameters
   * from parent without being added; addView runs only when attachToParent is true, which then
   * needs a non-null parent.
   */
  @NonNull
  public static ChannelHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.channel_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind searches the freshly inflated root, so every field points into this new tree whether or
    // not it was attached.
    return bind(root);
  }

  /**
   * Each child is cast to its field's type; a view under an expected id with a different class
   * throws ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public static ChannelHolderBinding bind(@NonNull View rootView) {
    int id;
    // Breaking from this labeled block skips the constructor call and leaves id holding the failed
    // lookup; for example, with channel_logo and channel_name present but clock_icon absent, the
    // third check breaks and the message names clock_icon.
    missingId: {
      id = R.id.channel_logo;
      AppCompatImageView channelLogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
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

      id = R.id.current_event_description;
      TextView currentEventDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (currentEventDescription == null) {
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

      id = R.id.current_event_start_time;
      TextView currentEventStartTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (currentEventStartTime == null) {
        break missingId;
      }

      id = R.id.favorite_button;
      AppCompatCheckBox favoriteButton = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.logo_barrier;
      Barrier logoBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (logoBarrier == null) {
        break missingId;
      }

      id = R.id.next_barrier;
      Barrier nextBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (nextBarrier == null) {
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

      id = R.id.next_top_barrier;
      Barrier nextTopBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (nextTopBarrier == null) {
        break missingId;
      }

      id = R.id.progress_barrier;
      Barrier progressBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (progressBarrier == null) {
        break missingId;
      }

      // Reached only when no lookup broke out, so all fifteen view arguments are non-null.
      return new ChannelHolderBinding((ConstraintLayout) rootView, channelLogo, channelName,
          clockIcon, currentEventDescription, currentEventName, currentEventProgress,
          currentEventRating, currentEventStartTime, favoriteButton, logoBarrier, nextBarrier,
          nextEventLabel, nextEventName, nextTopBarrier, progressBarrier);
    }
    // getResourceName builds the readable name from the id captured at the break; the resulting
    // NullPointerException propagates to whoever called bind or inflate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
