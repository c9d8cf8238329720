/*
 * Wraps the views of one drawer menu row: inflate builds the row from layout_menu_item and passes
 * it to bind, which looks up each child by id and hands the views to the private constructor.
 * Callers then read the final public fields or getRoot(); the binding holds no other state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import androidx.viewbinding.ViewBindings;

/**
 * Binds one drawer menu row. The root is itself the item_root view, so itemRoot and getRoot()
 * are the same ConstraintLayout.
 */
public final class MenuItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final ConstraintLayout itemRoot;

  @NonNull
  public final TextView label;

  @NonNull
  public final View topDivider;

  private MenuItemBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomDivider,
      @NonNull AppCompatImageView icon, @NonNull ConstraintLayout itemRoot,
      @NonNull TextView label, @NonNull View topDivider) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.icon = icon;
    this.itemRoot = itemRoot;
    this.label = label;
    this.topDivider = topDivider;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the row comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is always inflated detached and then added by hand, so binding runs the same way
    // either way; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException naming the first missing id, checking bottom_divider, icon,
   * label, then top_divider.
   */
  @NonNull
  public static MenuItemBinding bind(@NonNull View rootView) {
    // id is set just before each lookup, so after a break it still holds the id that was not
    // found, which the message after the block turns into a name.
    int id;
    missingId: {
      id = R.id.bottom_divider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The root itself is the item_root view, so it is cast rather than looked up and needs no
      // null check; a root that is not a ConstraintLayout fails here with a ClassCastException.
      ConstraintLayout itemRoot = (ConstraintLayout) rootView;

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.top_divider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      return new MenuItemBinding((ConstraintLayout) rootView, bottomDivider, icon, itemRoot, label,
          topDivider);
    }
    // getResourceName gives the full resource name of the missing id, in the form
    // package:id/label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
