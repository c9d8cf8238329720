/*
 * Serializable holder for an event id with its hash and password, plus a ticket URL that can be
 * set in a chained call.
 */
package app.cast.session

import java.io.Serializable
import java.util.Locale

class LoginCredentials(
    val eventId: Long,
    var hash: String?,
    var password: String?,
) : Serializable {
    private var buyTicketUrl: String? = null

    fun setBuyTicketUrl(buyTicketUrl: String): LoginCredentials {
        this.buyTicketUrl = buyTicketUrl
        return this
    }

    /**
     * Null fields print as null inside the quotes.
     */
    override fun toString(): String {
        return String.format(Locale.ENGLISH, "EID: %d, PWD: '%s', HASH: '%s'", eventId, password, hash)
    }
}
