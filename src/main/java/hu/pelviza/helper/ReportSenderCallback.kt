/*
 * Callback contract that Logger.logError uses to forward a possibly null throwable.
 */
package hu.pelviza.helper

interface ReportSenderCallback {
    fun sendError(exception: Throwable?)
}
