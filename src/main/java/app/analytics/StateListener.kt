package app.analytics

interface StateListener {
	fun onStart()
	fun onFinish()
	fun onCancel()
}
