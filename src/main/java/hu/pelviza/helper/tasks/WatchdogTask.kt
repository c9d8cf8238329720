/*
 * Keeps a list of launched tasks and runs each one on a single shared thread pool. insertTask is
 * synchronized, so pruning, adding and launching happen as one step per caller.
 */
package hu.pelviza.helper.tasks

import android.os.AsyncTask
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class WatchdogTask : AsyncTask<Any, Any, Any>() {

    @Volatile
    private var taskList = ArrayList<AsyncTask<*, *, *>>()

    companion object {
        // 100 core threads, up to 1000 in all, with idle extra threads kept for 100 s. Because the
        // queue holds 1000, extra threads start only once the queue is full, and tasks beyond that
        // are rejected.
        @JvmField
        val threadPoolExecutor: Executor = ThreadPoolExecutor(
            100,
            1000,
            100,
            TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>(1000)
        )
    }

    override fun doInBackground(vararg params: Any?): Any? {
        return null
    }

    @Synchronized
    fun insertTask(task: AsyncTask<*, *, *>) {
        // Drops finished tasks first, so the list holds only tasks not yet done.
        taskList.removeAll { it.status == AsyncTask.Status.FINISHED }
        taskList.add(task)
        task.executeOnExecutor(threadPoolExecutor)

    }

}
