/*
 * A serializable ticket for one event id, holding its hash and password, with an error message and
 * purchase URL set after construction. setBuyTicketUrl returns the ticket itself, so it can be
 * chained.
 */
package hu.pelviza.online.v4

import java.io.Serializable
import java.util.Locale

class Ticket(val event: Long,
             private var hash: String?,
             private var password: String?) : Serializable {
    fun getPassword(): String? {
        return password
    }

    fun getHash(): String? {
        return hash
    }

    private var error: String? = null

    private var buyTicketUrl: String? = null

    public fun setPassword(password: String?) {
        this.password = password
    }

    fun setHash(hash: String?) {
        this.hash = hash
    }

    public fun setError(error: String?) {
        this.error = error
    }

    public fun setBuyTicketUrl(buyTicketUrl: String): Ticket {
        this.buyTicketUrl = buyTicketUrl
        return this
    }

    override fun toString(): String {
        return String.format(Locale.ENGLISH, "EID: %d, PWD: '%s', HASH: '%s'", event, password, hash)
    }

    fun hasError(): Boolean {
        // An error counts only while no usable hash exists: error "x" with hash "abc" is false,
        // and with a blank hash it is true.
        return error != null && !error!!.isBlank() && (hash == null || hash!!.isBlank())
    }

}
