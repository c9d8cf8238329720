/*
 * Binds a pager layout whose ConstraintLayout root contains a ViewPager, a TabLayout and an
 * information TextView. inflate inflates layout_event_pager, adds it to the parent only when
 * asked, and passes the root to bind. bind looks the children up in that order and fails with the
 * first missing id, so a returned binding never has a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import androidx.viewbinding.ViewBindings;

public final class EventPagerBinding {
  private final ConstraintLayout rootView;

  public final ViewPager eventPager;

  public final TabLayout eventPagerTabs;

  public final TextView informationText;

  private EventPagerBinding(ConstraintLayout rootView, ViewPager eventPager,
      TabLayout eventPagerTabs, TextView informationText) {
    this.rootView = rootView;
    this.eventPager = eventPager;
    this.eventPagerTabs = eventPagerTabs;
    this.informationText = informationText;
  }

  /**
   * Example: if the pager and tab layout are present but information_text is not, control falls
   * through all three ifs with id equal to R.id.information_text, and the exception names that
   * resource.
   */
  public static EventPagerBinding bind(View rootView2) {
    int id;
    View rootView3 = rootView2;
    id = R.id.event_pager;
    ViewPager eventPager = (ViewPager) ViewBindings.findChildViewById(rootView3, id);
    if (eventPager != null) {
      id = R.id.event_pager_tabs;
      TabLayout eventPagerTabs = (TabLayout) ViewBindings.findChildViewById(rootView3, id);
      if (eventPagerTabs != null) {
        id = R.id.information_text;
        TextView informationText = (TextView) ViewBindings.findChildViewById(rootView3, id);
        if (informationText != null) {
          // The cast comes last, after the three lookups; a root that is not a ConstraintLayout
          // throws ClassCastException here.
          return new EventPagerBinding((ConstraintLayout) rootView3, eventPager, eventPagerTabs, informationText);
        }
      }
    }
    String missingId = rootView3.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static EventPagerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_event_pager, parent, false);
    // addView is used instead of attaching during inflation, so the view handed to bind is always
    // the inflated root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}
