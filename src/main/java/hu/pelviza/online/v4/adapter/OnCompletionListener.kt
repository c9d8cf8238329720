/*
 * Callback for the end of an asynchronous load; sender is the object that finished it.
 */
package hu.pelviza.online.v4.adapter

interface OnCompletionListener {
    fun onComplete(sender: Any)
}
