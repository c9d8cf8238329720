/*
 * Binds the views of an already inflated header view tree: a title text, five image views, a tab
 * strip, a progress bar, two divider views, a barrier and a LinearLayout, all under the app's own
 * ConstraintLayout widget. Unlike most bindings here it has no inflate methods, so it only works
 * on a view tree built elsewhere; MainScreenBinding.bind calls it on the view found under
 * R.id.header. A successful bind returns an instance whose fields are all non-null, and any
 * missing child aborts with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;

import hu.pelviza.helper.widget.ConstraintLayout;
import hu.pelviza.helper.widget.TabLayout;
import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;

import androidx.viewbinding.ViewBindings;

public final class HeaderBinding {

    /**
     * Typed as the helper-widget ConstraintLayout, not the androidx one, so the root passed to
     * bind must be that class or the final cast throws ClassCastException.
     */
    private final ConstraintLayout rootView;

    /**
     * Looked up like the visible children, so a layout without R.id.barrier fails to bind even
     * though a Barrier only positions other views.
     */
    public final Barrier barrier;

    public final AppCompatImageView epgSearch;

    /**
     * Plain View fields: their lookups return View with no cast, so any widget type carrying these
     * ids is accepted.
     */
    public final View lineBottom;

    public final View lineLogoBottom;

    public final AppCompatImageView logo;

    public final LinearLayout mediaRouteButtonLayout;

    public final AppCompatImageView menuDrawer;

    /**
     * Filled from the view with id menu_drawer_title; the field name differs from the id.
     */
    public final TextView barTitle;

    /**
     * Looked up under R.id.header_progress_bar, a different id from the progress_bar that
     * MainScreenBinding resolves on the outer layout.
     */
    public final ProgressBar progressBar;

    public final AppCompatImageView reminder;

    /**
     * Filled from the view with id tabs.
     */
    public final TabLayout tabLayout;

    public final AppCompatImageView userLogo;

    /**
     * Parameter order must match the argument order in bind. menuDrawerTitle goes to barTitle,
     * tabs goes to tabLayout, and progressBar comes last even though its field is declared
     * earlier. Swapping two parameters of the same type, such as two AppCompatImageViews, would
     * compile and silently bind the wrong views.
     */
    private HeaderBinding(
            ConstraintLayout rootView,
            Barrier barrier,
            AppCompatImageView epgSearch,
            View lineBottom,
            View lineLogoBottom,
            AppCompatImageView logo,
            LinearLayout mediaRouteButtonLayout,
            AppCompatImageView menuDrawer,
            TextView menuDrawerTitle,
            AppCompatImageView reminder, TabLayout tabs,
            AppCompatImageView userLogo,
            ProgressBar progressBar
    ) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.epgSearch = epgSearch;
        this.lineBottom = lineBottom;
        this.lineLogoBottom = lineLogoBottom;
        this.logo = logo;
        this.mediaRouteButtonLayout = mediaRouteButtonLayout;
        this.menuDrawer = menuDrawer;
        this.barTitle = menuDrawerTitle;
        this.reminder = reminder;
        this.tabLayout = tabs;
        this.userLogo = userLogo;
        this.progressBar = progressBar;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run in a fixed order from barrier to header_progress_bar, each nested in the
     * previous success.
     */
    public static HeaderBinding bind(View rootView) {
        // Holds the id of the lookup in progress so the failure path can report it. For example,
        // if user_logo is missing, tabs and everything before it were found, and the message names
        // user_logo.
        int id;
        id = R.id.barrier;
        Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, R.id.barrier);
        if (barrier != null) {
            id = R.id.epg_search;
            AppCompatImageView epgSearch = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.epg_search);
            if (epgSearch != null) {
                id = R.id.line_bottom;
                View lineBottom = ViewBindings.findChildViewById(rootView, R.id.line_bottom);
                if (lineBottom != null) {
                    id = R.id.line_logo_bottom;
                    View lineLogoBottom = ViewBindings.findChildViewById(rootView, R.id.line_logo_bottom);
                    if (lineLogoBottom != null) {
                        id = R.id.logo;
                        AppCompatImageView logo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.logo);
                        if (logo != null) {
                            id = R.id.media_route_button_layout;
                            LinearLayout mediaRouteButtonLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.media_route_button_layout);
                            if (mediaRouteButtonLayout != null) {
                                id = R.id.menu_drawer;
                                AppCompatImageView menuDrawer = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.menu_drawer);
                                if (menuDrawer != null) {
                                    id = R.id.menu_drawer_title;
                                    TextView menuDrawerTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.menu_drawer_title);
                                    if (menuDrawerTitle != null) {
                                        id = R.id.reminder;
                                        AppCompatImageView reminder = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.reminder);
                                        if (reminder != null) {
                                            id = R.id.tabs;
                                            TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(rootView, R.id.tabs);
                                            if (tabs != null) {
                                                id = R.id.user_logo;
                                                AppCompatImageView userLogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.user_logo);
                                                if (userLogo != null) {
                                                    id = R.id.header_progress_bar;
                                                    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.header_progress_bar);
                                                    // Only this innermost branch returns; every other
                                                    // null falls through to the throw.
                                                    if (progressBar != null) return new HeaderBinding(
                                                            (ConstraintLayout) rootView,
                                                            barrier,
                                                            epgSearch,
                                                            lineBottom,
                                                            lineLogoBottom,
                                                            logo,
                                                            mediaRouteButtonLayout,
                                                            menuDrawer,
                                                            menuDrawerTitle,
                                                            reminder,
                                                            tabs,
                                                            userLogo,
                                                            progressBar
                                                    );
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
        // Converts the id of the first missing view to its resource name for the exception
        // message.
        String missingViewId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingViewId));
    }
}
