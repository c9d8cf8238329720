/*
 * Binds a layout whose root is the ConstraintLayout type from the helper widget package, not the
 * androidx one, and whose only required child is an EventGridView under event_grid. inflate
 * inflates fragment_tv_event_list, optionally adds it to the parent, and hands it to bind, which
 * either returns a binding with a non-null grid or throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.pelviza.helper.widget.ConstraintLayout;
import hu.pelviza.online.v4.R;
import hu.pelviza.online.v4.view.EventGridView;
import androidx.viewbinding.ViewBindings;

public final class EventGridBinding {
  private final ConstraintLayout rootView;

  public final EventGridView eventGrid;

  private EventGridBinding(ConstraintLayout rootView, EventGridView eventGrid) {
    this.rootView = rootView;
    this.eventGrid = eventGrid;
  }

  /**
   * Binds the single required child. A root without event_grid throws a NullPointerException
   * naming the id. A root that is not a hu.pelviza.helper.widget.ConstraintLayout fails at the cast.
   */
  public static EventGridBinding bind(View rootView2) {
    int id;
    View rootView3 = rootView2;
    id = R.id.event_grid;
    EventGridView eventGrid = (EventGridView) ViewBindings.findChildViewById(rootView3, id);
    // With a single child there is no chain of checks: the failure path is inline, and id can only
    // name event_grid.
    if (eventGrid == null) {
      String missingId = rootView3.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new EventGridBinding((ConstraintLayout) rootView3, eventGrid);
  }

  /**
   * The only overload here, so callers without a container pass a null parent and false. Passing
   * true with a null parent fails at addView.
   */
  public static EventGridBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout parameters from the parent
    // without attaching it.
    View root = inflater.inflate(R.layout.fragment_tv_event_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}
