/*
 * Binds an already inflated theme item layout: a name label, left and right thumbnail images and a
 * guideline, under a ConstraintLayout root. Only bind is provided, so the view tree must be built
 * elsewhere. A missing child makes bind throw a NullPointerException that names it.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;

import androidx.viewbinding.ViewBindings;

public final class ThemeItemBinding {

    private final ConstraintLayout rootView;

    public final TextView themeName;

    public final AppCompatImageView themeThumbLeft;

    public final AppCompatImageView themeThumbRight;

    /**
     * Looked up and required like the others, so a layout without thumb_vertical_guide fails to
     * bind.
     */
    public final Guideline thumbVerticalGuide;

    private ThemeItemBinding(
            ConstraintLayout rootView,
            TextView themeName,
            AppCompatImageView themeThumbLeft,
            AppCompatImageView themeThumbRight,
            Guideline thumbVerticalGuide
    ) {
        this.rootView = rootView;
        this.themeName = themeName;
        this.themeThumbLeft = themeThumbLeft;
        this.themeThumbRight = themeThumbRight;
        this.thumbVerticalGuide = thumbVerticalGuide;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Four nested lookups; the first null stops the chain, and the failure path names that id. For
     * example, if the left thumbnail was found but the right was not, the message names
     * theme_thumb_right.
     */
    public static ThemeItemBinding bind(View rootView) {
        int id;
        id = R.id.theme_name;
        TextView themeName = (TextView) ViewBindings.findChildViewById(rootView, R.id.theme_name);
        if (themeName != null) {
            id = R.id.theme_thumb_left;
            AppCompatImageView themeThumbLeft = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.theme_thumb_left);
            if (themeThumbLeft != null) {
                id = R.id.theme_thumb_right;
                AppCompatImageView themeThumbRight = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.theme_thumb_right);
                if (themeThumbRight != null) {
                    id = R.id.thumb_vertical_guide;
                    Guideline thumbVerticalGuide = (Guideline) ViewBindings.findChildViewById(rootView, R.id.thumb_vertical_guide);
                    if (thumbVerticalGuide != null) {
                        // The root is cast to ConstraintLayout only after all children were found,
                        // so a wrong root type passes every lookup and then throws
                        // ClassCastException.
                        return new ThemeItemBinding(
                                (ConstraintLayout) rootView,
                                themeName,
                                themeThumbLeft,
                                themeThumbRight,
                                thumbVerticalGuide
                        );
                    }
                }
            }
        }
        String missingViewId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingViewId));
    }
}
