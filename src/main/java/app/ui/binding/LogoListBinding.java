/*
 * Binds a ConstraintLayout root that holds a LinearLayoutCompat under list and an image under
 * logo. There is no inflate method, so callers obtain the view themselves and pass it to bind.
 * bind either throws naming the first missing id or returns a binding with both fields set.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import hu.pelviza.online.v4.R;
import androidx.viewbinding.ViewBindings;

public final class LogoListBinding {
  private final ConstraintLayout rootView;

  public final LinearLayoutCompat list;

  public final AppCompatImageView logo;

  private LogoListBinding(ConstraintLayout rootView, LinearLayoutCompat list,
      AppCompatImageView logo) {
    this.rootView = rootView;
    this.list = list;
    this.logo = logo;
  }

  /**
   * list is looked up before logo, so when both are missing the message names list.
   */
  public static LogoListBinding bind(View rootView2) {
    int id;
    View rootView3 = rootView2;
    id = R.id.list;
    LinearLayoutCompat list = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView3, id);
    if (list != null) {
      id = R.id.logo;
      AppCompatImageView logo = (AppCompatImageView) ViewBindings.findChildViewById(rootView3, id);
      if (logo != null) {
        // Fails with ClassCastException if the root is not an androidx ConstraintLayout.
        return new LogoListBinding((ConstraintLayout) rootView3, list, logo);
      }
    }
    String missingId = rootView3.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
