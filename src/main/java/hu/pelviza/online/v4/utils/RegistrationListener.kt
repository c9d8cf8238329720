/*
 * Callback set reporting a failed attempt, a login, or a logout.
 */
package hu.pelviza.online.v4.utils

interface RegistrationListener {
    fun onFailed()
    fun onLoggedIn()
    fun onLoggedOut()
}
