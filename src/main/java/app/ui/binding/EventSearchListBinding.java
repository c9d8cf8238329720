/*
 * Binds the fragment_event_search_list layout: an event list and a header text, both required,
 * under a helper-library ConstraintLayout root. Only the three-argument inflate is offered; it
 * inflates without attaching and then defers to bind. bind throws NullPointerException naming the
 * first missing id, checking event_list before header.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import hu.pelviza.helper.widget.ConstraintLayout;
import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;

public final class EventSearchListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView eventList;

  @NonNull
  public final TextView header;

  private EventSearchListBinding(@NonNull ConstraintLayout rootView, @NonNull ListView eventList,
      @NonNull TextView header) {
    this.rootView = rootView;
    this.eventList = eventList;
    this.header = header;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventSearchListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater so that it returns the layout root, not parent, which is
    // what bind needs; attachment happens afterwards through addView.
    View root = inflater.inflate(R.layout.fragment_event_search_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventSearchListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.event_list;
      ListView eventList = ViewBindings.findChildViewById(rootView, id);
      if (eventList == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // Casts to hu.pelviza.helper.widget.ConstraintLayout, not the androidx class. Any other root
      // type throws ClassCastException.
      return new EventSearchListBinding((ConstraintLayout) rootView, eventList, header);
    }
    // Reached only through a break. id names event_list or header, whichever was checked and found
    // missing first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
