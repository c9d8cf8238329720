/*
 * Binds an event details screen whose root is a NestedScrollView. The root contains a channel
 * logo, event name, short and long descriptions, a start time with its barrier, a notification
 * label and three notification checkboxes. An instance comes from bind, called either directly or
 * after an inflate overload inflates layout_event_details. bind checks ten children in sequence
 * and throws on the first one that is absent. The root is exposed twice, through getRoot and
 * through the public scrollView field, and both refer to the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;

import hu.pelviza.helper.widget.CheckBox;
import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import androidx.viewbinding.ViewBindings;

public final class EventDetailsBinding {
  private final NestedScrollView rootView;

  public final AppCompatImageView channelLogo;

  /**
   * Not looked up by id: bind fills it with the root view itself, cast to NestedScrollView.
   */
  public final NestedScrollView scrollView;

  public final TextView eventDescription;

  public final TextView eventLongDescription;

  public final TextView eventName;

  public final Barrier eventStartBarrier;

  public final TextView eventStartTime;

  public final CheckBox notification15;

  public final CheckBox notification30;

  public final CheckBox notification5;

  public final TextView notificationLabel;

  private EventDetailsBinding(NestedScrollView rootView, AppCompatImageView channelLogo,
      NestedScrollView scrollView, TextView eventDescription, TextView eventLongDescription,
      TextView eventName, Barrier eventStartBarrier, TextView eventStartTime, CheckBox notification15,
      CheckBox notification30, CheckBox notification5, TextView notificationLabel) {
    this.rootView = rootView;
    this.channelLogo = channelLogo;
    this.scrollView = scrollView;
    this.eventDescription = eventDescription;
    this.eventLongDescription = eventLongDescription;
    this.eventName = eventName;
    this.eventStartBarrier = eventStartBarrier;
    this.eventStartTime = eventStartTime;
    this.notification15 = notification15;
    this.notification30 = notification30;
    this.notification5 = notification5;
    this.notificationLabel = notificationLabel;
  }

  /**
   * Lookup order is channel logo, description, long description, name, start barrier, start time,
   * then the 15, 30 and 5 checkboxes, and finally the label. The id variable follows this order,
   * so if event_name is missing the exception names event_name, and later children are never
   * checked.
   */
  public static EventDetailsBinding bind(View rootView2) {
    int id;
    View rootView3 = rootView2;
    id = R.id.channel_logo;
    AppCompatImageView channelLogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView3, id);
    if (channelLogo != null) {
      // This cast runs after the logo check. A root of another ViewGroup type therefore passes the
      // logo lookup and then throws ClassCastException here rather than a missing-id error.
      NestedScrollView scrollView = (NestedScrollView) rootView3;
      id = R.id.event_description;
      TextView eventDescription = (TextView) ViewBindings.findChildViewById(rootView3, id);
      if (eventDescription != null) {
        id = R.id.event_long_description;
        TextView eventLongDescription = (TextView) ViewBindings.findChildViewById(rootView3, id);
        if (eventLongDescription != null) {
          id = R.id.event_name;
          TextView eventName = (TextView) ViewBindings.findChildViewById(rootView3, id);
          if (eventName != null) {
            id = R.id.event_start_barrier;
            Barrier eventStartBarrier = (Barrier) ViewBindings.findChildViewById(rootView3, id);
            if (eventStartBarrier != null) {
              id = R.id.event_start_time;
              TextView eventStartTime = (TextView) ViewBindings.findChildViewById(rootView3, id);
              if (eventStartTime != null) {
                id = R.id.notification_15;
                CheckBox notification15 = (CheckBox) ViewBindings.findChildViewById(rootView3, id);
                if (notification15 != null) {
                  id = R.id.notification_30;
                  CheckBox notification30 = (CheckBox) ViewBindings.findChildViewById(rootView3, id);
                  if (notification30 != null) {
                    id = R.id.notification_5;
                    CheckBox notification5 = (CheckBox) ViewBindings.findChildViewById(rootView3, id);
                    if (notification5 != null) {
                      id = R.id.notification_label;
                      TextView notificationLabel = (TextView) ViewBindings.findChildViewById(rootView3, id);
                      if (notificationLabel != null) {
                        // rootView3 is cast again for the root field, so it is the same object as
                        // scrollView.
                        return new EventDetailsBinding((NestedScrollView) rootView3, channelLogo, scrollView, eventDescription, eventLongDescription, eventName, eventStartBarrier, eventStartTime, notification15, notification30, notification5, notificationLabel);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // id still holds the last id tried, which is the one whose lookup returned null.
    String missingId = rootView3.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static EventDetailsBinding inflate(LayoutInflater inflater) {
    // Convenience overload with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  public static EventDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false here so that inflate returns the layout root itself rather than the
    // parent. Adding the root to the parent, when asked, happens separately.
    View root = inflater.inflate(R.layout.layout_event_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Same object as the scrollView field.
   */
  public NestedScrollView getRoot() {
    return rootView;
  }
}
