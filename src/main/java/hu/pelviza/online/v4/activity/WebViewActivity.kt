/*
 * Loads a URL, passed as the intent's action string, into a WebView, and closes at once if there
 * is none. When the main page fails to load, the failing URL is handed to an ACTION_VIEW intent so
 * another app can open it, and the activity then finishes. Two onReceivedError overloads each act
 * only on their own side of the API 21 check, so a failure is handled once.
 */
package hu.pelviza.online.v4.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.binding.WebViewBinding

class WebViewActivity : Activity() {
    private lateinit var binding: WebViewBinding
    private val externalLinkClient = ExternalLinkClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WebViewBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // The URL arrives as the intent action, not as data or an extra.
        val url = intent?.action

        if (url == null) {
            // finish() does not return, so the null-safe let below is what skips loading.
            finish()
        }

        binding.webView.setWebViewClient(externalLinkClient)

        url?.let { binding.webView.loadUrl(it) }
    }

    private inner class ExternalLinkClient : WebViewClient() {
        /**
         * The activity finishes even when the url is null or startActivity throws. runCatching
         * absorbs the error, for example when no app can handle the URL.
         */
        private fun openExternalUrl(url: String?) {
            if (url != null) {
                this@WebViewActivity.run {
                    runCatching {
                        val intent = Intent(Intent.ACTION_VIEW).also {
                            it.data = Uri.parse(url)
                            // NO_HISTORY keeps the launched activity out of the back stack once
                            // the user leaves it.
                            it.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                        }
                        startActivity(intent)
                    }
                }
            }
            finish()
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            // This older callback acts only below API 21, where it is the one that reports
            // failures.
            if (Build.VERSION.SDK_INT < 21) {
                openExternalUrl(failingUrl)
            }
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // Only main-frame failures send the user out. Failed images or scripts leave the page
            // in place.
            if (Build.VERSION.SDK_INT >= 21 && request?.isForMainFrame == true) {
                openExternalUrl(request?.url?.toString())
            }
            super.onReceivedError(view, request, error)
        }
    }
}
