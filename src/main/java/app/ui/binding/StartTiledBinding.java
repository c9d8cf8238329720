/*
 * Binds a start screen whose androidx ConstraintLayout root contains a category RecyclerView, an
 * information text and a NestedScrollView. It also holds a news block: a helper-package
 * ConstraintLayout with header, title, content text and image. inflate inflates
 * fragment_start_tiled, attaches it on request and passes it to bind. bind checks the eight
 * children in sequence and throws naming the first missing one, so a returned binding has no null
 * field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import androidx.viewbinding.ViewBindings;

public final class StartTiledBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView categoryList;

  public final TextView informationText;

  public final TextView newsContent;

  public final TextView newsHeader;

  public final AppCompatImageView newsImage;

  /**
   * Fully qualified because the androidx ConstraintLayout import already claims the simple name,
   * which is used for the root.
   */
  public final hu.pelviza.helper.widget.ConstraintLayout newsLayout;

  public final TextView newsTitle;

  public final NestedScrollView scroll;

  private StartTiledBinding(ConstraintLayout rootView, RecyclerView categoryList,
      TextView informationText, TextView newsContent, TextView newsHeader,
      AppCompatImageView newsImage, hu.pelviza.helper.widget.ConstraintLayout newsLayout,
      TextView newsTitle, NestedScrollView scroll) {
    this.rootView = rootView;
    this.categoryList = categoryList;
    this.informationText = informationText;
    this.newsContent = newsContent;
    this.newsHeader = newsHeader;
    this.newsImage = newsImage;
    this.newsLayout = newsLayout;
    this.newsTitle = newsTitle;
    this.scroll = scroll;
  }

  /**
   * Checks run in the order category_list, information_text, news_content, news_header,
   * news_image, news_layout, news_title, scroll. If scroll alone is missing, all seven earlier
   * lookups succeed before the exception names scroll.
   */
  public static StartTiledBinding bind(View rootView2) {
    int id;
    View rootView3 = rootView2;
    id = R.id.category_list;
    RecyclerView categoryList = (RecyclerView) ViewBindings.findChildViewById(rootView3, id);
    if (categoryList != null) {
      id = R.id.information_text;
      TextView informationText = (TextView) ViewBindings.findChildViewById(rootView3, id);
      if (informationText != null) {
        id = R.id.news_content;
        TextView newsContent = (TextView) ViewBindings.findChildViewById(rootView3, id);
        if (newsContent != null) {
          id = R.id.news_header;
          TextView newsHeader = (TextView) ViewBindings.findChildViewById(rootView3, id);
          if (newsHeader != null) {
            id = R.id.news_image;
            AppCompatImageView newsImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView3, id);
            if (newsImage != null) {
              id = R.id.news_layout;
              // The found view must be of the helper ConstraintLayout type; an androidx
              // ConstraintLayout with this id would throw ClassCastException here.
              hu.pelviza.helper.widget.ConstraintLayout newsLayout = (hu.pelviza.helper.widget.ConstraintLayout) ViewBindings.findChildViewById(rootView3, id);
              if (newsLayout != null) {
                id = R.id.news_title;
                TextView newsTitle = (TextView) ViewBindings.findChildViewById(rootView3, id);
                if (newsTitle != null) {
                  id = R.id.scroll;
                  NestedScrollView scroll = (NestedScrollView) ViewBindings.findChildViewById(rootView3, id);
                  if (scroll != null) {
                    // The root cast comes after all child checks and throws ClassCastException for
                    // a root that is not an androidx ConstraintLayout.
                    return new StartTiledBinding((ConstraintLayout) rootView3, categoryList, informationText, newsContent, newsHeader, newsImage, newsLayout, newsTitle, scroll);
                  }
                }
              }
            }
          }
        }
      }
    }
    String missingId = rootView3.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static StartTiledBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the returned view is the inflated root; attaching, when requested,
    // is done by addView.
    View root = inflater.inflate(R.layout.fragment_start_tiled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}
