/*
 * Holds typed references to the four required children of a category header layout whose root is a
 * ConstraintLayout. The static bind method is the only way to build an instance: it looks up each
 * child by resource id and either returns a binding with every public field set or throws. There
 * is no inflate method, so the caller supplies an already inflated view.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import androidx.viewbinding.ViewBindings;

public final class CategoryHeaderBinding {
  private final ConstraintLayout rootView;

  public final AppCompatImageView categoryLogo;

  public final TextView categoryName;

  public final RecyclerView channelList;

  public final Barrier titleBarrier;

  private CategoryHeaderBinding(ConstraintLayout rootView, AppCompatImageView categoryLogo,
      TextView categoryName, RecyclerView channelList, Barrier titleBarrier) {
    this.rootView = rootView;
    this.categoryLogo = categoryLogo;
    this.categoryName = categoryName;
    this.channelList = channelList;
    this.titleBarrier = titleBarrier;
  }

  /**
   * Checks children in a fixed order: logo, name, channel list, then barrier. It stops at the
   * first one that is absent. For example, if category_logo is found but category_name is not, id
   * still holds R.id.category_name when control falls out of the nested ifs.
   */
  public static CategoryHeaderBinding bind(View rootView2) {
    // Holds the id of the lookup in progress, so after a failed check it identifies the first
    // missing child.
    int id;
    View rootView3 = rootView2;
    id = R.id.category_logo;
    AppCompatImageView categoryLogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView3, id);
    if (categoryLogo != null) {
      id = R.id.category_name;
      TextView categoryName = (TextView) ViewBindings.findChildViewById(rootView3, id);
      if (categoryName != null) {
        id = R.id.channel_list;
        RecyclerView channelList = (RecyclerView) ViewBindings.findChildViewById(rootView3, id);
        if (channelList != null) {
          id = R.id.title_barrier;
          Barrier titleBarrier = (Barrier) ViewBindings.findChildViewById(rootView3, id);
          if (titleBarrier != null) {
            // The root cast assumes the bound view is a ConstraintLayout. Another root type throws
            // ClassCastException here, after all four children were found.
            return new CategoryHeaderBinding((ConstraintLayout) rootView3, categoryLogo, categoryName, channelList, titleBarrier);
          }
        }
      }
    }
    // Reached only when a lookup returned null. getResourceName turns the numeric id into its
    // resource name for the message.
    String missingId = rootView3.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
