/*
 * Names the standard HTTP request methods, used to choose a request's verb.
 */
package hu.pelviza.helper.data

enum class HttpMethod {
    GET, HEAD, POST, PUT, DELETE, CONNECT, OPTIONS, TRACE, PATCH
}
