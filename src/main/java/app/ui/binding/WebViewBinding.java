/*
 * Binds a layout whose root is a single WebView and exposes that view both as the root and as the
 * public webView field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import hu.pelviza.online.v4.R;

import java.util.Objects;

public final class WebViewBinding {

    /**
     * Same instance as webView; bind passes the one cast root to both constructor parameters.
     */
    private final WebView rootWebView;

    public final WebView webView;

    private WebViewBinding(
            WebView rootWebView,
            WebView webView
    ) {
        this.rootWebView = rootWebView;
        this.webView = webView;
    }

    public WebView getRoot() {
        return rootWebView;
    }

    public static WebViewBinding inflate(
            LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }

    public static WebViewBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.activity_web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WebViewBinding bind(
            View rootView
    ) {
        // A null root throws NullPointerException with the message rootView; a root that is not a
        // WebView fails the cast below.
        Objects.requireNonNull(rootView, "rootView");
        WebView webView = (WebView) rootView;
        return new WebViewBinding(
                webView,
                webView
        );
    }
}
