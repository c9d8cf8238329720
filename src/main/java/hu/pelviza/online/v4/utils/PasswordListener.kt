/*
 * Callback pair reporting failure, or success together with a password string.
 */
package hu.pelviza.online.v4.utils

interface PasswordListener {
    fun onFailed()
    fun onSuccess(password: String)
}
