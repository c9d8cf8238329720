/*
 * Checks that the legal and help pages point at StandIn.server. Each legal link must produce an
 * intent or a WebView load of the server's base address plus a page name. status() asks the server
 * directly which HTTP code that address answers. The how-to page gets 404 from the server and must
 * fall back to the copy bundled in the assets.
 */
package hu.pelviza.online.v4.activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import app.cast.session.LoginDialog
import app.epg.fragments.InfoFragment
import hu.pelviza.online.v4.R
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class LegalPagesTest {

    /**
     * Opens a real HTTP connection to the URL and returns only its response code.
     */
    private fun status(url: String) = (URL(url).openConnection() as HttpURLConnection).responseCode

    @Test
    fun legalDocumentsOpenOnTheServersPages() {
        val activity = StandIn.startMain()
        val base = StandIn.server.baseUrl()
        // The list position i matches the page name at index i, and the menu is reopened for each
        // page.
        listOf("aszf", "felhasznalasi-feltetelek", "adatvedelem").forEachIndexed { i, page ->
            StandIn.openMenu(activity, R.string.ss_terms_and_privacy)
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, i, i.toLong())
            val intent = shadowOf(activity).nextStartedActivity
            // The page address travels in the intent's action, not its data, and WebViewActivity
            // loads it unchanged.
            assertEquals(base + page, intent.action)
            val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            assertEquals(base + page, shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
            assertEquals(200, status(base + page))
        }
        // The drawer's own links and the login form's privacy link lead to the same server.
        activity.findViewById<View>(R.id.menu_terms_conditions).performClick()
        // peekNextStartedActivity leaves the intent in place, so the next line can take it and
        // read its data.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).peekNextStartedActivity().action)
        assertEquals(base + "felhasznalasi-feltetelek", shadowOf(activity).nextStartedActivity.dataString)
        activity.findViewById<View>(R.id.user_logo).performClick()
        // The login form opened by user_logo exposes its binding through LoginDialog; its policy
        // link must start the privacy page.
        LoginDialog.loginBinding.policyLink.performClick()
        assertEquals(base + "adatvedelem", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun theHowToPageFallsBackToTheBundledPage() {
        val activity = StandIn.startMain()
        StandIn.openMenu(activity, R.string.main_menu_button_info)
        val web = { activity.supportFragmentManager.fragments.firstOrNull { it is InfoFragment }?.view?.findViewById<WebView>(R.id.info_web) }
        StandIn.waitUntil { web() != null }
        val url = StandIn.server.baseUrl() + "howtouse.html"
        assertEquals(url, shadowOf(web()).lastLoadedUrl)
        assertEquals(404, status(url))

        // The WebView reports the server's error to its client, which loads the bundled page.
        shadowOf(web()).webViewClient.onReceivedHttpError(web(), null, null)
        // onReceivedHttpError is called by hand with a null request and response, and the client
        // must then load the asset copy.
        assertEquals("file:///android_asset/howtouse.html", shadowOf(web()).lastLoadedUrl)
        // The bundled page must contain an element with id count.
        assertTrue(activity.assets.open("howtouse.html").bufferedReader().readText().contains("id=\"count\""))
    }
}
