/*
 * Application class that connects Firebase analytics and Crashlytics to the base application's
 * opt-in hooks, saving each choice in AppSettings. It also registers the Firebase messaging token
 * with a backend. On start it asks for the current token and passes it to sendMessagingToken. That
 * method builds a GET URL whose action is set or update, depending on whether a token was stored
 * before, and fires a TokenSendLoader whose listener is a TokenSendCallback. The callback saves
 * the token when the response code is 0. Otherwise it retries through fresh loaders that report to
 * the same callback.
 */
package hu.pelviza.online.v4.app

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.main2.TvApplication as DigiOnlineApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import app.database.AppSettings
import hu.pelviza.helper.data.DataLoader
import hu.pelviza.helper.data.HttpMethod
import hu.pelviza.helper.data.LoadListener
import kotlin.jvm.internal.Ref
import messaging.TokenStorage
import org.json.JSONObject
import app.cast.session.ApiUrls
import app.dialog.LogConfig as Logger

@SuppressLint("DefaultLocale")
class DigiOnline : DigiOnlineApp() {
    private var analytics: FirebaseAnalytics? = null
    private var crashlytics: FirebaseCrashlytics? = null

    /**
     * The stored flag also gates trackScreen.
     */
    override fun setAnalyticsEnabled(value: Boolean) {
        if (value) {
            AppSettings.isAnalyticsEnabled = true
            analytics?.setAnalyticsCollectionEnabled(true)
        } else {
            AppSettings.isAnalyticsEnabled = false
            analytics?.setAnalyticsCollectionEnabled(false)
        }
    }

    override fun setCrashlyticsEnabled(value: Boolean) {
        AppSettings.isCrashlyticsEnabled = value
        crashlytics?.setCrashlyticsCollectionEnabled(value)
    }

    /**
     * Screens are reported only while the stored analytics opt-in is true.
     */
    override fun trackScreen(activity: Activity?, screenName: String?) {
        if (AppSettings.isAnalyticsEnabled)
            analytics?.setCurrentScreen(
                activity,
                screenName,
                null
            )
    }

    /**
     * This only saves the choice; no Firebase call is made here.
     */
    override fun setPerformanceAnalysisEnabled(value: Boolean) {
        AppSettings.isPerformanceAnalysisEnabled = value
    }

    override fun onCreate() {
        // Made before super.onCreate(), which hands the stored opt-ins to the hooks above.
        analytics = FirebaseAnalytics.getInstance(this)

        crashlytics = FirebaseCrashlytics.getInstance()

        super.onCreate()

        // Errors while getting the messaging instance are ignored so app start goes on. A failed
        // or null token sends nothing.
        runCatching {
            val messaging = FirebaseMessaging.getInstance()
            messaging.token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful)
                        return@addOnCompleteListener

                    val token = task.result

                    token?.let { sendMessagingToken(it) }
                }
        }
    }

    /**
     * listenerRef points back to this callback, so retry loaders built from it report to this same
     * instance and share its retryCount.
     */
    class TokenSendCallback(
        private val token: String, private val url: String,
        private val listenerRef: Ref.ObjectRef<LoadListener<JSONObject>>
    ) : LoadListener<JSONObject>() {
        /**
         * The first request plus at most three retries makes four requests in all.
         */
        private var retryCount = 3

        /**
         * Bound to the main looper, so retries are posted to the main thread whatever thread
         * finishes the load.
         */
        private val handler = Handler(Looper.getMainLooper())

        private fun scheduleTokenRetry() {
            val loader = object : DataLoader<JSONObject>(url) {
                init {
                    this.method = HttpMethod.GET
                    useCache = false
                    listener = listenerRef.element
                }

                // The body is decoded as UTF-8. The result is null when the body is absent or is
                // not a JSON object.
                override fun parseBytes(data: ByteArray?): JSONObject? =
                    try {
                        if (data != null)
                            JSONObject(String(data, Charsets.UTF_8))
                        else
                            null
                    } catch (t: Throwable) {
                        null
                    }

                // Every result, null included, is logged and accepted here, so onLoadFinished
                // alone decides success.
                override fun isValidResult(data: JSONObject?): Boolean {
                    Logger.writeLog("--> $data")
                    return true
                }
            }
            loader.load()
        }

        override fun onLoadStarted() {
            // empty body
        }

        override fun onLoadFinished(dataLoader: DataLoader<JSONObject>) {
            val data = dataLoader.loadedData

            // optInt returns 0 when "code" is missing or not a number, so such a body also takes
            // this branch.
            if (data != null && data.optInt("code") == 0) {
                Logger.log("token sent successfully", Log.INFO)
                TokenStorage.saveToken(token)
            } else {
                // Example: after failures retryCount goes 3→2→1→0, and after the fourth failed
                // response nothing more is scheduled.
                if (retryCount > 0) {
                    --retryCount

                    // 5 * 60 * 1000 ms = 300000 ms, which is five minutes between attempts.
                    handler.postDelayed({ scheduleTokenRetry() }, 5 * 60 * 1000L)
                }
            }
        }
    }

    /**
     * Handles the first attempt, with the same GET, no-cache, parsing and validation setup as the
     * retry loader.
     */
    @SuppressLint("StaticFieldLeak")
    class TokenSendLoader(
        listenerRef: Ref.ObjectRef<LoadListener<JSONObject>>, url: String) :
        DataLoader<JSONObject>(url) {

            init {
                this.method = HttpMethod.GET
                useCache = false
                listener = listenerRef.element
            }

            override fun parseBytes(data: ByteArray?): JSONObject? =
                try {
                    if (data != null)
                        JSONObject(String(data, Charsets.UTF_8))
                    else
                        null
                } catch (t: Throwable) {
                    null
                }

            override fun isValidResult(data: JSONObject?): Boolean {
                Logger.writeLog("--> $data")
                return true
            }
        }

    fun sendMessagingToken(token: String) {
        Logger.log("sending messaging token", Log.WARN)

        // When no token was stored, old is null: the action becomes "set" and the template writes
        // old_token=null.
        val old = TokenStorage.loadToken()

        // Example: with no stored token this gives
        // ...&action=set&token=T&old_token=null&token_type=gms.
        val tokenUrl = "${ApiUrls.getTokenUrl()}&action=${if (old == null) "set" else "update"}" +
                "&token=$token&old_token=$old&token_type=gms"

        val listenerRef = Ref.ObjectRef<LoadListener<JSONObject>>()
        // The ref must be filled before any loader is built, because each loader copies
        // listenerRef.element in its init.
        listenerRef.element = TokenSendCallback(token, tokenUrl, listenerRef)

        val firstLoader = TokenSendLoader(listenerRef, tokenUrl)

        // TokenStorage is updated only after the server confirms, so until then later calls still
        // send the previous token as old_token.
        firstLoader.load()
    }
}
