/*
 * Binds the fragment_favorites_tiled layout: an information text and a RecyclerView, both
 * required, under an androidx ConstraintLayout root. inflate inflates without attaching, adds the
 * root to parent only when asked, and passes the layout root to bind. bind checks information_text
 * first and then list, and throws NullPointerException naming whichever is missing first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;

public final class FavoritesTiledBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView informationText;

  /**
   * A RecyclerView, whereas the events-list binding's field for the same R.id.list is a ListView.
   * bind's typed lookup throws ClassCastException if the view under list is not a RecyclerView.
   */
  @NonNull
  public final RecyclerView list;

  private FavoritesTiledBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView informationText, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.informationText = informationText;
    this.list = list;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritesTiledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_favorites_tiled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesTiledBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.information_text;
      TextView informationText = ViewBindings.findChildViewById(rootView, id);
      if (informationText == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new FavoritesTiledBinding((ConstraintLayout) rootView, informationText, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
