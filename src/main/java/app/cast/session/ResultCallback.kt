/*
 * Single-method callback receiving an EventReminder; callers can pass a lambda.
 */
package app.cast.session

fun interface ResultCallback {
    fun onResult(reminder: EventReminder)

}
