/*
 * Binds the fragment_start_list layout, whose root is a NestedScrollView holding a news section, a
 * recommended list and thumbnail controls. inflate inflates without attaching, adds the root to
 * parent only when asked, and passes the layout root to bind. bind requires ten views and throws
 * NullPointerException at the first one absent; only the news separator and the news title barrier
 * may be null. The scroll view field is not looked up but is the root itself, so scrollView and
 * getRoot() always return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import hu.pelviza.helper.widget.Animator;
import hu.pelviza.helper.widget.ConstraintLayout;
import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;

public final class StartListBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView newsContent;

  @NonNull
  public final TextView newsHeader;

  @NonNull
  public final AppCompatImageView newsImage;

  @NonNull
  public final ConstraintLayout newsLayout;

  /**
   * May be null, because bind stores its lookup result without a check; callers must test it
   * before use.
   */
  @Nullable
  public final View newsLayoutSeparator;

  @NonNull
  public final TextView newsTitle;

  /**
   * Like the separator, stored without a null check, so it is null when the layout has no
   * news_title_barrier.
   */
  @Nullable
  public final Barrier newsTitleBarrier;

  @NonNull
  public final TextView recommendedHeader;

  @NonNull
  public final RecyclerView recommendedList;

  /**
   * The same object as rootView. It is filled by casting the root, not by an id lookup, so bind
   * needs no scroll_view id.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Animator thumbnailContent;

  @NonNull
  public final AppCompatImageView thumbnailNext;

  @NonNull
  public final AppCompatImageView thumbnailPrevious;

  private StartListBinding(@NonNull NestedScrollView rootView, @NonNull TextView newsContent,
      @NonNull TextView newsHeader, @NonNull AppCompatImageView newsImage,
      @NonNull ConstraintLayout newsLayout, @Nullable View newsLayoutSeparator,
      @NonNull TextView newsTitle, @Nullable Barrier newsTitleBarrier,
      @NonNull TextView recommendedHeader, @NonNull RecyclerView recommendedList,
      @NonNull NestedScrollView scrollView, @NonNull Animator thumbnailContent,
      @NonNull AppCompatImageView thumbnailNext, @NonNull AppCompatImageView thumbnailPrevious) {
    this.rootView = rootView;
    this.newsContent = newsContent;
    this.newsHeader = newsHeader;
    this.newsImage = newsImage;
    this.newsLayout = newsLayout;
    this.newsLayoutSeparator = newsLayoutSeparator;
    this.newsTitle = newsTitle;
    this.newsTitleBarrier = newsTitleBarrier;
    this.recommendedHeader = recommendedHeader;
    this.recommendedList = recommendedList;
    this.scrollView = scrollView;
    this.thumbnailContent = thumbnailContent;
    this.thumbnailNext = thumbnailNext;
    this.thumbnailPrevious = thumbnailPrevious;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static StartListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the NestedScrollView root rather than parent.
    View root = inflater.inflate(R.layout.fragment_start_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartListBinding bind(@NonNull View rootView) {
    // Only some views are required; id holds the last required one for the error message.
    int id;
    missingId: {
      id = R.id.news_content;
      TextView newsContent = ViewBindings.findChildViewById(rootView, id);
      if (newsContent == null) {
        break missingId;
      }

      id = R.id.news_header;
      TextView newsHeader = ViewBindings.findChildViewById(rootView, id);
      if (newsHeader == null) {
        break missingId;
      }

      id = R.id.news_image;
      AppCompatImageView newsImage = ViewBindings.findChildViewById(rootView, id);
      if (newsImage == null) {
        break missingId;
      }

      id = R.id.news_layout;
      // Typed as hu.pelviza.helper.widget.ConstraintLayout. A plain androidx ConstraintLayout under
      // news_layout throws ClassCastException at this assignment.
      ConstraintLayout newsLayout = ViewBindings.findChildViewById(rootView, id);
      if (newsLayout == null) {
        break missingId;
      }

      // No null test here: a missing separator leaves the field null and binding goes on.
      View newsLayoutSeparator = ViewBindings.findChildViewById(rootView,
          R.id.news_layout_separator);

      id = R.id.news_title;
      TextView newsTitle = ViewBindings.findChildViewById(rootView, id);
      if (newsTitle == null) {
        break missingId;
      }

      Barrier newsTitleBarrier = ViewBindings.findChildViewById(rootView, R.id.news_title_barrier);

      id = R.id.recommended_header;
      TextView recommendedHeader = ViewBindings.findChildViewById(rootView, id);
      if (recommendedHeader == null) {
        break missingId;
      }

      id = R.id.recommended_list;
      RecyclerView recommendedList = ViewBindings.findChildViewById(rootView, id);
      if (recommendedList == null) {
        break missingId;
      }

      // The cast runs midway through the checks, so a root that is not a NestedScrollView throws
      // ClassCastException here, before the three thumbnail views are checked.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.thumbnail_content;
      // hu.pelviza.helper.widget.Animator, a view; it is not android.animation.Animator.
      Animator thumbnailContent = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailContent == null) {
        break missingId;
      }

      id = R.id.thumbnail_next;
      AppCompatImageView thumbnailNext = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailNext == null) {
        break missingId;
      }

      id = R.id.thumbnail_previous;
      AppCompatImageView thumbnailPrevious = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailPrevious == null) {
        break missingId;
      }

      // The root is cast a second time here. The first cast already succeeded on the same object,
      // so this one cannot fail.
      return new StartListBinding((NestedScrollView) rootView, newsContent, newsHeader, newsImage,
          newsLayout, newsLayoutSeparator, newsTitle, newsTitleBarrier, recommendedHeader,
          recommendedList, scrollView, thumbnailContent, thumbnailNext, thumbnailPrevious);
    }
    // Example: if news_image and recommended_list are both missing, the checks stop at news_image,
    // the third, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
