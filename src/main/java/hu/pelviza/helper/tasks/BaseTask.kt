/*
 * AsyncTask base whose start() runs it through TaskManager's shared executor.
 */
package hu.pelviza.helper.tasks

import android.os.AsyncTask

abstract class BaseTask<Params, Progress, Result> : AsyncTask<Params, Progress, Result>() {

    open fun start() {
        TaskManager.startTask(this)
    }

}
