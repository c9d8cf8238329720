/*
 * Shows a ticket-purchase page in a WebView, loading the URL passed in the intent and keeping a
 * progress bar in step with page loading. The event id from the intent seeds a Ticket. When a
 * loaded page's URL carries success=1 and a non-blank code, that code becomes the ticket's
 * password and the ticket is saved through AppSettings.setTicket. Any navigation to the player
 * site cancels the result and closes the screen.
 */
package hu.pelviza.online.v4.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import app.database.AppSettings
import hu.pelviza.online.v4.R
import app.cast.session.Constants
import app.cast.session.LoginCredentials as Ticket
import app.dialog.createAlertDialog
import java.util.Locale

class BuyTicketActivity : Activity() {
    private var progressBar: ProgressBar? = null
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_buy_ticket)

        webView = findViewById(R.id.bt_webView)
        progressBar = findViewById(R.id.bt_progressBar)

        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.userAgentString =
            "Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3"
        webView?.clearCache(true)
        webView?.clearHistory()

        val intent = intent
        val url: String? = intent.getStringExtra(Constants.getTicketUrlExtra())

        // Long.MIN_VALUE marks a missing event id extra. Only the password is filled in later.
        val ticket: Ticket = Ticket(intent.getLongExtra(Constants.getEventIdExtra(), Long.MIN_VALUE), null, null)

        if (ticket.eventId == Long.MIN_VALUE)
            // Loading goes on while the dialog is open. finish() runs only when the dialog is
            // dismissed.
            createAlertDialog(
                context = this,
                negativeButtonRes = R.string.ss_close,
                messageRes = R.string.ss_unknown_event,
                dismissCallback = { finish() }
            )

        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                progressBar?.visibility = View.GONE

                super.onPageFinished(view, url)

                // Any exception from parsing or saving is caught, so a finished page never crashes
                // the activity.
                try {
                    val uri = Uri.parse(url)

                    // a finished purchase comes back with success=1 and the ticket code
                    val success = uri.getQueryParameter("success")

                    // compareTo(...) == 0 means an exact match, so "01" or "true" do not count.
                    // Example: ...?success=1&code=AB12 saves "AB12" as the password.
                    if (success != null && success.compareTo("1") == 0) {
                        var ticketNo = uri.getQueryParameter("code")

                        if (!ticketNo.isNullOrBlank()) {
                            ticketNo = uri.getQueryParameter("code")

                            ticket.password = ticketNo

                            AppSettings.setTicket(ticket)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                var isPlayerSite = false

                // The URL is lowercased with Locale.ROOT, so the match ignores case whatever the
                // device language.
                if (url != null && url.lowercase(Locale.ROOT).contains("player.service.example"))
                    isPlayerSite = true

                if (isPlayerSite) {
                    webView?.stopLoading()
                    setResult(RESULT_CANCELED)
                    finish()
                }

                // The bar is reset to 0 for each new page, and onProgressChanged then fills it.
                progressBar?.progress = 0
                progressBar?.visibility = View.VISIBLE

                super.onPageStarted(view, url, favicon)
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                progressBar?.progress = progress
                super.onProgressChanged(view, progress)
            }
        }

        // With multiple windows unsupported, links that target a new window load in this same
        // WebView.
        webView?.settings?.setSupportMultipleWindows(false)

        // Without a URL extra, the page stays blank.
        if (url != null)
            webView?.loadUrl(url)
    }
}
