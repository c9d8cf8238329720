package app.analytics

import android.os.AsyncTask
import android.os.Handler
import android.os.SystemClock

class PeriodicCallbackTask(
    private val interval: Long,
    private val handler: Handler?,
    private val functionToCall: () -> Unit
) : AsyncTask<Any?, Any?, Any?>() {

    /** When true, the callback will not be invoked. */
    @Volatile
    var paused: Boolean = true

    /** When true, the callback is posted to [handler]; otherwise it runs on the background thread. */
    var isEnabled: Boolean = handler != null
        private set

    override fun doInBackground(vararg params: Any?): Any? {
        while (!isCancelled) {
            // Paused starts true, so nothing runs until it is cleared.
            if (!paused) {
                // A throwing direct call no longer ends the loop; posted calls run later on the
                // handler's thread and are not covered here.
                runCatching {
                    if (isEnabled) {
                        handler?.post { functionToCall() }
                    } else {
                        functionToCall()
                    }
                }
            }
            // The sleep runs even while paused, so cancellation is noticed up to one interval
            // late.
            SystemClock.sleep(interval)
        }
        return null
    }
}
