package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import androidx.viewbinding.ViewBindings;

public final class MenuBarBinding {
  private final ConstraintLayout rootView;

  public final Barrier barrier1;

  public final TextView menuAszf;

  public final Barrier menuBarrier;

  public final TextView menuContact;

  public final TextView menuCopyright;

  public final AppCompatImageView menuDrawer;

  /**
   * Held as a plain View, so any view type with the menu_hr_line id binds without a cast.
   */
  public final View menuHrLine;

  /**
   * Same object as the root returned by getRoot; bind assigns it from the root rather than from an
   * id lookup.
   */
  public final ConstraintLayout menuContainer;

  public final RecyclerView menuList;

  public final AppCompatImageView menuLogo;

  public final AppCompatImageView menuLogoutIcon;

  public final TextView menuLogoutLabel;

  public final TextView menuPrivacy;

  public final TextView menuTermsConditions;

  public final AppCompatImageView menuUserLogo;

  public final TextView menuVersion;

  private MenuBarBinding(ConstraintLayout rootView, Barrier barrier1, TextView menuAszf,
      Barrier menuBarrier, TextView menuContact, TextView menuCopyright,
      AppCompatImageView menuDrawer, View menuHrLine, ConstraintLayout menuContainer,
      RecyclerView menuList, AppCompatImageView menuLogo, AppCompatImageView menuLogoutIcon,
      TextView menuLogoutLabel, TextView menuPrivacy, TextView menuTermsConditions,
      AppCompatImageView menuUserLogo, TextView menuVersion) {
    this.rootView = rootView;
    this.barrier1 = barrier1;
    this.menuAszf = menuAszf;
    this.menuBarrier = menuBarrier;
    this.menuContact = menuContact;
    this.menuCopyright = menuCopyright;
    this.menuDrawer = menuDrawer;
    this.menuHrLine = menuHrLine;
    this.menuContainer = menuContainer;
    this.menuList = menuList;
    this.menuLogo = menuLogo;
    this.menuLogoutIcon = menuLogoutIcon;
    this.menuLogoutLabel = menuLogoutLabel;
    this.menuPrivacy = menuPrivacy;
    this.menuTermsConditions = menuTermsConditions;
    this.menuUserLogo = menuUserLogo;
    this.menuVersion = menuVersion;
  }

  /**
   * Checks run in the order barrier_1, menu_aszf, menu_barrier, menu_contact, menu_copyright,
   * menu_drawer, menu_hr_line, menu_list, menu_logo, menu_logout_icon, menu_logout_label,
   * menu_privacy, menu_terms_conditions, menu_user_logo, menu_version. Removing any of these ids
   * from the layout makes bind throw.
   */
  public static MenuBarBinding bind(View rootView2) {
    int id;
    View rootView3 = rootView2;
    id = R.id.barrier_1;
    Barrier barrier1 = (Barrier) ViewBindings.findChildViewById(rootView3, id);
    if (barrier1 != null) {
      id = R.id.menu_aszf;
      TextView menuAszf = (TextView) ViewBindings.findChildViewById(rootView3, id);
      if (menuAszf != null) {
        id = R.id.menu_barrier;
        Barrier menuBarrier = (Barrier) ViewBindings.findChildViewById(rootView3, id);
        if (menuBarrier != null) {
          id = R.id.menu_contact;
          TextView menuContact = (TextView) ViewBindings.findChildViewById(rootView3, id);
          if (menuContact != null) {
            id = R.id.menu_copyright;
            TextView menuCopyright = (TextView) ViewBindings.findChildViewById(rootView3, id);
            if (menuCopyright != null) {
              id = R.id.menu_drawer;
              AppCompatImageView menuDrawer = (AppCompatImageView) ViewBindings.findChildViewById(rootView3, id);
              if (menuDrawer != null) {
                id = R.id.menu_hr_line;
                // No cast is needed since the field type is View; only presence is checked.
                View menuHrLine = ViewBindings.findChildViewById(rootView3, id);
                if (menuHrLine != null) {
                  // The container cast sits inside the chain after seven successful lookups. A
                  // root of the wrong type reaches this line and throws ClassCastException instead
                  // of a missing-id error.
                  ConstraintLayout menuContainer = (ConstraintLayout) rootView3;
                  id = R.id.menu_list;
                  RecyclerView menuList = (RecyclerView) ViewBindings.findChildViewById(rootView3, id);
                  if (menuList != null) {
                    id = R.id.menu_logo;
                    AppCompatImageView menuLogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView3, id);
                    if (menuLogo != null) {
                      id = R.id.menu_logout_icon;
                      AppCompatImageView menuLogoutIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView3, id);
                      if (menuLogoutIcon != null) {
                        id = R.id.menu_logout_label;
                        TextView menuLogoutLabel = (TextView) ViewBindings.findChildViewById(rootView3, id);
                        if (menuLogoutLabel != null) {
                          id = R.id.menu_privacy;
                          TextView menuPrivacy = (TextView) ViewBindings.findChildViewById(rootView3, id);
                          if (menuPrivacy != null) {
                            id = R.id.menu_terms_conditions;
                            TextView menuTermsConditions = (TextView) ViewBindings.findChildViewById(rootView3, id);
                            if (menuTermsConditions != null) {
                              id = R.id.menu_user_logo;
                              AppCompatImageView menuUserLogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView3, id);
                              if (menuUserLogo != null) {
                                id = R.id.menu_version;
                                TextView menuVersion = (TextView) ViewBindings.findChildViewById(rootView3, id);
                                if (menuVersion != null) {
                                  // rootView and menuContainer receive the same object through two
                                  // separate casts.
                                  return new MenuBarBinding((ConstraintLayout) rootView3, barrier1, menuAszf, menuBarrier, menuContact, menuCopyright, menuDrawer, menuHrLine, menuContainer, menuList, menuLogo, menuLogoutIcon, menuLogoutLabel, menuPrivacy, menuTermsConditions, menuUserLogo, menuVersion);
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
            }
          }
        }
      }
    }
    // id holds the first id whose lookup failed. For instance, a layout lacking menu_logo but
    // having every view checked before it reports menu_logo.
    String missingId = rootView3.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Only a three-argument inflate exists here. Callers without a parent pass null and false, since
   * true with a null parent fails at addView.
   */
  public static MenuBarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so inflate returns the menu bar root, not the parent, and bind
    // receives the view it expects.
    View root = inflater.inflate(R.layout.layout_menu_bar_dark_blue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }
}
