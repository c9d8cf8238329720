/*
 * Singleton entry point: its first use starts the watchdog on the shared pool, and startTask hands
 * each task to it.
 */
package hu.pelviza.helper.tasks

object TaskManager {

    @Volatile
    private var serverTime = -1L

    @Volatile
    private var serverTimeStamp = -1L

    private val watchdogTask = WatchdogTask()

    init {
        watchdogTask.executeOnExecutor(WatchdogTask.threadPoolExecutor)
    }

    internal fun startTask(task: BaseTask<*, *, *>) {
        watchdogTask.insertTask(task)
    }

}
