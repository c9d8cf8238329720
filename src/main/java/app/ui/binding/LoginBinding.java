/*
 * Binds a login form under a ConstraintLayout root. The form has username and password fields, a
 * password visibility toggle, checkboxes for storing the password and accepting privacy, two link
 * texts, a warning text, a progress bar and a barrier. An instance comes only from bind, called
 * either directly or from an inflate overload that inflates layout_login first. bind tests the ten
 * children one after another and throws a NullPointerException naming the first absent id, so each
 * public field of a returned binding is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import hu.pelviza.helper.widget.CheckableImageView;
import hu.pelviza.helper.widget.EditText;
import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import androidx.viewbinding.ViewBindings;

public final class LoginBinding {
  private final ConstraintLayout rootView;

  public final AppCompatCheckBox acceptPrivacy;

  public final TextView gateLink;

  public final EditText password;

  public final Barrier passwordBarrier;

  /**
   * Typed as CheckableImageView, so a view of another type with this id causes a
   * ClassCastException during bind rather than a missing-view error.
   */
  public final CheckableImageView passwordVisibility;

  public final TextView policyLink;

  public final ProgressBar progressBar;

  public final AppCompatCheckBox storePassword;

  public final EditText username;

  public final TextView warningText;

  private LoginBinding(ConstraintLayout rootView, AppCompatCheckBox acceptPrivacy,
      TextView gateLink, EditText password, Barrier passwordBarrier,
      CheckableImageView passwordVisibility, TextView policyLink, ProgressBar progressBar,
      AppCompatCheckBox storePassword, EditText username, TextView warningText) {
    this.rootView = rootView;
    this.acceptPrivacy = acceptPrivacy;
    this.gateLink = gateLink;
    this.password = password;
    this.passwordBarrier = passwordBarrier;
    this.passwordVisibility = passwordVisibility;
    this.policyLink = policyLink;
    this.progressBar = progressBar;
    this.storePassword = storePassword;
    this.username = username;
    this.warningText = warningText;
  }

  /**
   * Lookup order is accept_privacy, gate_link, password, password_barrier, password_visibility,
   * policy_link, progress_bar, store_password, username, warning_text. Each step is nested in the
   * previous null check, so a layout missing both password and username reports password.
   */
  public static LoginBinding bind(View rootView2) {
    int id;
    View rootView3 = rootView2;
    id = R.id.accept_privacy;
    AppCompatCheckBox acceptPrivacy = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView3, id);
    if (acceptPrivacy != null) {
      id = R.id.gate_link;
      TextView gateLink = (TextView) ViewBindings.findChildViewById(rootView3, id);
      if (gateLink != null) {
        id = R.id.password;
        EditText password = (EditText) ViewBindings.findChildViewById(rootView3, id);
        if (password != null) {
          id = R.id.password_barrier;
          Barrier passwordBarrier = (Barrier) ViewBindings.findChildViewById(rootView3, id);
          if (passwordBarrier != null) {
            id = R.id.password_visibility;
            CheckableImageView passwordVisibility = (CheckableImageView) ViewBindings.findChildViewById(rootView3, id);
            if (passwordVisibility != null) {
              id = R.id.policy_link;
              TextView policyLink = (TextView) ViewBindings.findChildViewById(rootView3, id);
              if (policyLink != null) {
                id = R.id.progress_bar;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView3, id);
                if (progressBar != null) {
                  id = R.id.store_password;
                  AppCompatCheckBox storePassword = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView3, id);
                  if (storePassword != null) {
                    id = R.id.username;
                    EditText username = (EditText) ViewBindings.findChildViewById(rootView3, id);
                    if (username != null) {
                      id = R.id.warning_text;
                      TextView warningText = (TextView) ViewBindings.findChildViewById(rootView3, id);
                      if (warningText != null) {
                        // Constructor arguments must follow the parameter order. Swapping two
                        // arguments of the same type, such as gateLink and policyLink, would still
                        // compile but bind the wrong views.
                        return new LoginBinding((ConstraintLayout) rootView3, acceptPrivacy, gateLink, password, passwordBarrier, passwordVisibility, policyLink, progressBar, storePassword, username, warningText);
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
    // Only reached after a failed lookup; a successful bind returns inside the innermost if.
    String missingId = rootView3.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates detached with no parent; the caller is responsible for adding the root to a
   * container.
   */
  public static LoginBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LoginBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent matters even when not attaching, because the inflater uses it to build
    // the root's layout parameters. attachToRoot stays false so the inflated root is returned.
    View root = inflater.inflate(R.layout.layout_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}
