/*
 * Holds a RecyclerView and a title view found by id under an existing ConstraintLayout root,
 * failing with a NullPointerException that names whichever of list or title is missing first.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import androidx.viewbinding.ViewBindings;

public final class ListTitleBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView title;

  private ListTitleBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView list,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.list = list;
    this.title = title;
  }

  /**
   * There is no inflate, so rootView must come from a tree that is already inflated; list is
   * checked before title, and the root is cast to ConstraintLayout only after both are found.
   */
  @NonNull
  public static ListTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.list;
      RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ListTitleBinding((ConstraintLayout) rootView, list, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
