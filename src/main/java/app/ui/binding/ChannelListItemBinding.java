/*
 * Wraps a channel list item layout: a ConstraintLayout root holding a logo image, a favourite
 * checkbox and a remove-favourite image. Callers either use an inflate overload, which inflates
 * layout_channel_list_item and then binds it, or call bind on a view they already have. Both
 * routes end in the same chain of null checks, so a returned binding has all three children set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import hu.pelviza.online.v4.R;
import androidx.viewbinding.ViewBindings;

public final class ChannelListItemBinding {
  private final ConstraintLayout rootView;

  public final AppCompatImageView channelLogo;

  public final AppCompatCheckBox favoriteButton;

  public final AppCompatImageView removeFavoriteButton;

  private ChannelListItemBinding(ConstraintLayout rootView, AppCompatImageView channelLogo,
      AppCompatCheckBox favoriteButton, AppCompatImageView removeFavoriteButton) {
    this.rootView = rootView;
    this.channelLogo = channelLogo;
    this.favoriteButton = favoriteButton;
    this.removeFavoriteButton = removeFavoriteButton;
  }

  /**
   * Each lookup runs only if the previous one succeeded, in the order logo, favourite button,
   * remove button. Only the first missing id is reported.
   */
  public static ChannelListItemBinding bind(View rootView2) {
    int id;
    View rootView3 = rootView2;
    id = R.id.channel_logo;
    AppCompatImageView channelLogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView3, id);
    if (channelLogo != null) {
      id = R.id.favorite_button;
      AppCompatCheckBox favoriteButton = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView3, id);
      if (favoriteButton != null) {
        id = R.id.remove_favorite_button;
        AppCompatImageView removeFavoriteButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView3, id);
        if (removeFavoriteButton != null) {
          // A root that is not a ConstraintLayout fails with ClassCastException at this cast.
          return new ChannelListItemBinding((ConstraintLayout) rootView3, channelLogo, favoriteButton, removeFavoriteButton);
        }
      }
    }
    String missingId = rootView3.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a container until
   * something adds it.
   */
  public static ChannelListItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ChannelListItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout parameters,
    // while attaching is done explicitly below. Passing attachToParent true with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.layout_channel_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns the same view object that was passed to bind or inflated.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
