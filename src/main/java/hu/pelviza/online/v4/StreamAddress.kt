/*
 * A serializable result of a stream lookup, holding the URL, aspect ratio, error code and error
 * texts. hasError is true when errorMessage or streamError contains non-whitespace text.
 */
package hu.pelviza.online.v4

import java.io.Serializable

class StreamAddress(
        private val errorMessage: String?,
        private val streamUrl: String,
        val aspectRatio: Float,
        streamError: String?, val errorCode: Int, private val ticketError: Boolean) : Serializable {
    public var url: String = ""
        private set
    var streamError: String? = null
        private set

    fun hasError(): Boolean {
        return !(errorMessage == null || errorMessage.isBlank()) || !(streamError == null || streamError!!.isBlank())
    }

    init {
        this.url = streamUrl
        this.streamError = streamError
    }
}
