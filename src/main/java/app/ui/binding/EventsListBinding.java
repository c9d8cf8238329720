/*
 * Binds the fragment_events_list layout: three Spinner selectors with TextView labels for
 * category, channel and date, four constraint barriers, an information text and a result list.
 * Every one of the twelve views is required. bind checks them in alphabetical id order and throws
 * at the first that is absent, so no field of a returned binding is null. inflate inflates without
 * attaching, adds the root to the parent only when asked, and then calls bind; the one-argument
 * form passes no parent at all.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import hu.pelviza.helper.widget.Spinner;
import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;

public final class EventsListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier categoryBarrier;

  @NonNull
  public final TextView categoryLabel;

  /**
   * A helper-library Spinner, not android.widget.Spinner; the view under category_selector must be
   * that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final Spinner categorySelector;

  @NonNull
  public final Barrier channelBarrier;

  @NonNull
  public final TextView channelLabel;

  @NonNull
  public final Spinner channelSelector;

  @NonNull
  public final Barrier dateBarrier;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final Spinner dateSelector;

  @NonNull
  public final TextView informationText;

  @NonNull
  public final Barrier labelBarrier;

  /**
   * A plain android.widget.ListView found under the id R.id.list.
   */
  @NonNull
  public final ListView list;

  private EventsListBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier categoryBarrier,
      @NonNull TextView categoryLabel, @NonNull Spinner categorySelector,
      @NonNull Barrier channelBarrier, @NonNull TextView channelLabel,
      @NonNull Spinner channelSelector, @NonNull Barrier dateBarrier, @NonNull TextView dateLabel,
      @NonNull Spinner dateSelector, @NonNull TextView informationText,
      @NonNull Barrier labelBarrier, @NonNull ListView list) {
    this.rootView = rootView;
    this.categoryBarrier = categoryBarrier;
    this.categoryLabel = categoryLabel;
    this.categorySelector = categorySelector;
    this.channelBarrier = channelBarrier;
    this.channelLabel = channelLabel;
    this.channelSelector = channelSelector;
    this.dateBarrier = dateBarrier;
    this.dateLabel = dateLabel;
    this.dateSelector = dateSelector;
    this.informationText = informationText;
    this.labelBarrier = labelBarrier;
    this.list = list;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent, so layout_ attributes on the root are not turned
    // into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false so that it returns the inflated root. When attachToParent is
    // false, nothing is added to any parent.
    View root = inflater.inflate(R.layout.fragment_events_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.category_barrier;
      Barrier categoryBarrier = ViewBindings.findChildViewById(rootView, id);
      if (categoryBarrier == null) {
        break missingId;
      }

      id = R.id.category_label;
      TextView categoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (categoryLabel == null) {
        break missingId;
      }

      id = R.id.category_selector;
      Spinner categorySelector = ViewBindings.findChildViewById(rootView, id);
      if (categorySelector == null) {
        break missingId;
      }

      id = R.id.channel_barrier;
      Barrier channelBarrier = ViewBindings.findChildViewById(rootView, id);
      if (channelBarrier == null) {
        break missingId;
      }

      id = R.id.channel_label;
      TextView channelLabel = ViewBindings.findChildViewById(rootView, id);
      if (channelLabel == null) {
        break missingId;
      }

      id = R.id.channel_selector;
      Spinner channelSelector = ViewBindings.findChildViewById(rootView, id);
      if (channelSelector == null) {
        break missingId;
      }

      id = R.id.date_barrier;
      Barrier dateBarrier = ViewBindings.findChildViewById(rootView, id);
      if (dateBarrier == null) {
        break missingId;
      }

      id = R.id.date_label;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.date_selector;
      Spinner dateSelector = ViewBindings.findChildViewById(rootView, id);
      if (dateSelector == null) {
        break missingId;
      }

      id = R.id.information_text;
      TextView informationText = ViewBindings.findChildViewById(rootView, id);
      if (informationText == null) {
        break missingId;
      }

      id = R.id.label_barrier;
      Barrier labelBarrier = ViewBindings.findChildViewById(rootView, id);
      if (labelBarrier == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The root must be an androidx ConstraintLayout. The cast comes after all twelve checks, so
      // a root of the wrong type with every view present throws ClassCastException here.
      return new EventsListBinding((ConstraintLayout) rootView, categoryBarrier, categoryLabel,
          categorySelector, channelBarrier, channelLabel, channelSelector, dateBarrier, dateLabel,
          dateSelector, informationText, labelBarrier, list);
    }
    // Converts the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
