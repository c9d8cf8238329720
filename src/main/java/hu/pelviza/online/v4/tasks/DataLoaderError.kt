package hu.pelviza.online.v4.tasks

/**
 * Error report object
 */
class DataLoaderError

/**
 * Build error data
 *
 * @param exception to report
 * @param error     message to report
 * @param errorCode error type
 */
(
    /**
     * The exception
     */
    val exception: Exception,
    /**
     * The error message
     */
    private val error: String,
    /**
     * The error code
     */
    private val errorCode: Int)
