/*
 * Receives throwables, possibly null, that LogConfig passes on before it writes its log message.
 */
package app.dialog

interface ExceptionReporter {
    fun sendReport(exception: Throwable?)
}
