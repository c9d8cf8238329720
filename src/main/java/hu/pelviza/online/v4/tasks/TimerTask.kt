/*
 * Repeatedly calls a function from an AsyncTask background loop, sleeping interval milliseconds
 * between rounds until the task is cancelled. Calls start only after setDisabled(false), and
 * because runOnForeground is never changed, each call is posted to the handler.
 */
package hu.pelviza.online.v4.tasks

import android.os.AsyncTask
import android.os.Handler
import android.os.SystemClock

class TimerTask(
    private val interval: Long,
    private val handler: Handler?,
    private val functionToCall: () -> Unit
) : AsyncTask<Any, Any, Any>() {
    /**
     * Volatile so that a change made by setDisabled on another thread is seen by the loop.
     */
    @Volatile
    private var disabled = true
    private var runOnForeground = true

    fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
    }

    override fun doInBackground(vararg params: Any): Any? {
        while (true) {
            if (isCancelled)
                break

            if (!disabled) {
                try {
                    if (runOnForeground)
                        // With a null handler, the call is skipped.
                        handler?.post {
                            functionToCall()
                        }
                    else
                        functionToCall()
                } catch (ignored: Throwable) { }
            }

            SystemClock.sleep(interval)
        }

        return null
    }
}
