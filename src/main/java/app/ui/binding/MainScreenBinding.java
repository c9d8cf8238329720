/*
 * Binds the main screen layout: a CoordinatorLayout root holding a drawer, a ViewPager2, a
 * swipe-refresh container, a progress bar and an included header. Callers inflate through inflate,
 * which ends in bind, or pass an existing tree to bind. The header is resolved as a plain view and
 * then handed to HeaderBinding.bind, so the returned object nests a HeaderBinding for the header's
 * own children.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import hu.pelviza.online.v4.R;

import androidx.viewbinding.ViewBindings;

public final class MainScreenBinding {

    private final CoordinatorLayout rootView;

    public final DrawerLayout drawerLayout;

    public final ViewPager2 fragmentPager;

    /**
     * A nested binding rather than a view; its root is the view found under R.id.header.
     */
    public final HeaderBinding appBar;

    public final ProgressBar progressBar;

    public final SwipeRefreshLayout swipeRefresh;

    private MainScreenBinding(
            CoordinatorLayout rootView,
            DrawerLayout drawerLayout,
            ViewPager2 fragmentPager,
             HeaderBinding header,
             ProgressBar progressBar,
             SwipeRefreshLayout swipeRefresh
    ) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.fragmentPager = fragmentPager;
        this.appBar = header;
        this.progressBar = progressBar;
        this.swipeRefresh = swipeRefresh;
    }

    public static MainScreenBinding inflate(
            LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    public static MainScreenBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is false, so the returned view is the layout root. Attaching is done by
        // hand only when asked, and a true flag with a null parent throws at addView.
        View root = inflater.inflate(R.layout.activity_main_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MainScreenBinding bind(
            View rootView
    ) {
        int id;
        id = R.id.drawer_layout;
        DrawerLayout drawerLayout = (DrawerLayout) ViewBindings.findChildViewById(rootView, R.id.drawer_layout);
        if (drawerLayout != null) {
            id = R.id.fragment_pager;
            ViewPager2 fragmentPager = (ViewPager2) ViewBindings.findChildViewById(rootView, R.id.fragment_pager);
            if (fragmentPager != null) {
                id = R.id.header;
                // HeaderBinding.bind runs before the progress_bar and swipe_refresh lookups. A
                // header missing one of its own children therefore throws from HeaderBinding with
                // that child's id, even if later outer views are also missing.
                View headerView = ViewBindings.findChildViewById(rootView, R.id.header);
                if (headerView != null) {
                    HeaderBinding header = HeaderBinding.bind(headerView);
                    id = R.id.progress_bar;
                    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progress_bar);
                    if (progressBar != null) {
                        id = R.id.swipe_refresh;
                        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, R.id.swipe_refresh);
                        if (swipeRefresh != null) {
                            return new MainScreenBinding(
                                    (CoordinatorLayout) rootView,
                                    drawerLayout,
                                    fragmentPager,
                                    header,
                                    progressBar,
                                    swipeRefresh
                            );
                        }
                    }
                }
            }
        }
        // id is still the id of the first outer view that was not found.
        String missingViewId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingViewId));
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
