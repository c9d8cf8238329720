/*
 * Serializable snapshot of a stream's URL, aspect ratio and error details; currentUrl starts equal
 * to streamUrl and can be changed afterwards.
 */
package app.cast.session

import java.io.Serializable

class StreamState(
    private val errorMessage: String?,
    private val streamUrl: String,
    val aspectRatio: Float,
    var streamError: String?,
    val errorCode: Int,
    private val ticketError: Boolean
) : Serializable {
    var currentUrl: String = ""

    init {
        currentUrl = streamUrl
    }

    /**
     * Only the two message strings count; errorCode and ticketError are not checked.
     */
    fun hasError(): Boolean {
        return !errorMessage.isNullOrBlank() || !streamError.isNullOrBlank()
    }
}
