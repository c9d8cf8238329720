/*
 * Wraps a layout whose root is itself the helper TextView, so binding needs no child lookups: bind
 * only null-checks and casts the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;

import java.util.Objects;

public final class TextViewBinding {

    private final TextView textView;

    private TextViewBinding(
            TextView textView
    ) {
        this.textView = textView;
    }

    public TextView getRoot() {
        return textView;
    }

    public static TextViewBinding inflate(
            LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    public static TextViewBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.text_view_normal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TextViewBinding bind(
            View rootView
    ) {
        // A null root throws NullPointerException with the message rootView; a root that is not
        // the helper TextView throws ClassCastException on the cast below.
        Objects.requireNonNull(rootView, "rootView");
        return new TextViewBinding((TextView) rootView);
    }
}
