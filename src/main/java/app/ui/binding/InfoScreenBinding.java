/*
 * Binds the fragment_info_screen layout, whose LinearLayout root holds one required WebView.
 * inflate inflates without attaching and then calls bind. bind looks up info_web and throws
 * NullPointerException with the id's resource name if it is absent; otherwise it casts the root to
 * LinearLayout and returns the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import hu.pelviza.online.v4.R;

public final class InfoScreenBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView infoWeb;

  private InfoScreenBinding(@NonNull LinearLayout rootView, @NonNull WebView infoWeb) {
    this.rootView = rootView;
    this.infoWeb = infoWeb;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning the layout root, which bind then casts.
    View root = inflater.inflate(R.layout.fragment_info_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.info_web;
      WebView infoWeb = ViewBindings.findChildViewById(rootView, id);
      if (infoWeb == null) {
        break missingId;
      }

      // A root of any other type throws ClassCastException here, even when info_web was found.
      return new InfoScreenBinding((LinearLayout) rootView, infoWeb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
