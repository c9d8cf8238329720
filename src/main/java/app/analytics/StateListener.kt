/*
 * Declares callbacks for an operation starting, finishing or being cancelled.
 */
package app.analytics

interface StateListener {
	fun onStarted()
	fun onFinish()
	fun onCancel()
}
