/*
 * Logging entry points on a companion object, callable without an instance. log and report forward
 * to logException and reportException. Both first hand the throwable to the optional
 * ExceptionReporter, then build a stack-trace string and pass it at error level to writeLogLevel
 * or writeLog respectively.
 */
package app.dialog

import android.util.Log

class LogConfig {
    companion object {
        @JvmField
        var defaultTag: String = "defaultLoggerTag"

        /**
         * Returns the companion itself, so LogConfig.logger.log(...) and LogConfig.log(...) reach
         * the same methods.
         */
        val logger: Companion
            get() = this

        fun log(exception: Throwable?, reportSenderCallback: ExceptionReporter?) = logException(exception, reportSenderCallback)

        fun log(message: String, level: Int) = writeLog(message, level)

        fun report(error: Throwable?, reportSenderCallback: ExceptionReporter?) = reportException(error, reportSenderCallback)

        fun logException(exception: Throwable?, reportSenderCallback: ExceptionReporter?) {
            reportSenderCallback?.sendReport(exception)

            val message =
                if (exception == null)
                    // With no throwable, a fresh Exception supplies the current call stack, so the
                    // message still shows where logging was called from; a given throwable becomes
                    // the cause and appears under "Caused by".
                    Log.getStackTraceString(Exception())
                else
                    Log.getStackTraceString(Exception(exception))

            writeLogLevel(message, Log.ERROR)
        }

        fun reportException(error: Throwable?, reportSenderCallback: ExceptionReporter?) {
            reportSenderCallback?.sendReport(error)

            val message =
                if (error == null)
                    Log.getStackTraceString(Exception())
                else
                    Log.getStackTraceString(Exception(error))
            writeLog(message, Log.ERROR)
        }

        fun writeLogLevel(message: String, level: Int = Log.DEBUG) {
        }

        fun writeLog(message: String, eventType: Int = Log.DEBUG) {
        }
    }
}
