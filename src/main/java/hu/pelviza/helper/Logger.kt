/*
 * Routes errors. logError first hands the throwable to an optional report sender, then turns a
 * stack trace into text and passes it to logMessage at Log.ERROR level.
 */
package hu.pelviza.helper

import android.util.Log

class Logger {
    companion object {
        @JvmField
        var LOG_TAG: String = "defaultLoggerTag"

        fun logMessage(message: String, eventType: Int) {
        }

        fun logError(exception: Throwable?, sender: ReportSenderCallback?) {
            sender?.sendError(exception)

            val msg = when (exception) {
                // Wrapping the throwable in a new Exception makes the trace start at this call
                // site, with the original as its cause.
                null -> Log.getStackTraceString(Exception())
                else -> Log.getStackTraceString(Exception(exception))
            }
            logMessage(msg, Log.ERROR)
        }

    }
}
