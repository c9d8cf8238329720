/*
 * Binds the channel_row_list_item layout: inflate builds it and optionally attaches it, and bind
 * finds its five children by id, failing with a NullPointerException that names the first one
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import androidx.viewbinding.ViewBindings;

public final class ChannelRowBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView eventDescription;

  @NonNull
  public final TextView eventName;

  /**
   * guide is a ConstraintLayout Guideline, a positioning helper that bind requires just like the
   * text views.
   */
  @NonNull
  public final Guideline guide;

  @NonNull
  public final TextView startTime;

  /**
   * Kept as a plain View, so bind assigns it without a cast and accepts any view class under
   * top_line.
   */
  @NonNull
  public final View topLine;

  private ChannelRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView eventDescription, @NonNull TextView eventName, @NonNull Guideline guide,
      @NonNull TextView startTime, @NonNull View topLine) {
    this.rootView = rootView;
    this.eventDescription = eventDescription;
    this.eventName = eventName;
    this.guide = guide;
    this.startTime = startTime;
    this.topLine = topLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent supplies layout parameters during inflation; the view is added only when attachToParent
   * is true, which requires parent to be non-null.
   */
  @NonNull
  public static ChannelRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.channel_row_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelRowBinding bind(@NonNull View rootView) {
    int id;
    // The first failed lookup breaks out with id still set; if event_description and event_name
    // exist but guide does not, the message names guide.
    missingId: {
      id = R.id.event_description;
      TextView eventDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (eventDescription == null) {
        break missingId;
      }

      id = R.id.event_name;
      TextView eventName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (eventName == null) {
        break missingId;
      }

      id = R.id.guide;
      Guideline guide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guide == null) {
        break missingId;
      }

      id = R.id.start_time;
      TextView startTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.top_line;
      View topLine = ViewBindings.findChildViewById(rootView, id);
      if (topLine == null) {
        break missingId;
      }

      // The root is cast to androidx ConstraintLayout last, after all five children are found.
      return new ChannelRowBinding((ConstraintLayout) rootView, eventDescription, eventName, guide,
          startTime, topLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
