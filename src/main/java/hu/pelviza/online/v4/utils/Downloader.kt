/*
 * Fetches a resource over HTTP with Retrofit and returns it either as a full byte array or as an
 * open stream. Both methods split the URL by hand into three parts: a base URL (protocol, host,
 * optional port and a trailing slash), a path, and a map of query parameters. They pass these to
 * the private FileHandlerService with a User-Agent of app name and version. Each call builds its
 * own OkHttp client with 30-second connect and read timeouts and runs the request synchronously,
 * so the calling thread blocks.
 */
package hu.pelviza.online.v4.utils

import hu.pelviza.helper.Logger
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.app.DigiOnline

import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.QueryMap

object Downloader {
    /**
     * Returns the body bytes of a successful response. It throws ResponseException on a non-2xx
     * status, a missing body or an empty body, and lets MalformedURLException or a network
     * IOException from execute propagate to the caller.
     */
    fun download(urlString: String): ByteArray {
        Logger.logMessage(urlString, 4)
        val resp = HashMap<String, String>()
        val url = URL(urlString)
        if (url.query != null) {
            // Only pairs with exactly one "=" and a non-empty name are kept. "a=1" gives a→1. "a="
            // shrinks to ["a"] once trailing empties are dropped, so it is skipped, and "a=1=2"
            // has three parts and is skipped. A later duplicate name overwrites an earlier one.
            for (param in url.query.split("&".toRegex()).dropLastWhile { it.isEmpty() }) {
                if (param.isNotEmpty()) {
                    val keyValues = param.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                    if (keyValues.isNotEmpty() && keyValues[0].isNotEmpty() && keyValues.size == 2) {
                        resp[keyValues[0]] = keyValues[1]
                    }
                }
            }
        }
        val path = url.path

        /* Build the base url from protocol, host and port */
        val baseUrl: String = url.protocol + "://" + url.host + (if (url.port == -1) "" else ":" + url.port) + (if (path != null) "/" else "")

        val okHttpClient: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build()

        val fileHandler = retrofit.create(FileHandlerService::class.java)
        // When the application instance is null, the fixed fallback names go into the User-Agent
        // instead.
        val string = DigiOnline.getInstance()?.getString(R.string.app_name) ?: "DigiOnline"
        val appVersion = DigiOnline.getInstance()?.getString(R.string.app_version) ?: "0"

        // The path and the query map are both marked encoded, so their text is sent exactly as it
        // appeared in the given URL.
        val res = fileHandler.downloadFile(userAgent = "$string/$appVersion", fileName = path, query = resp).execute()

        if (res.isSuccessful) {
            res.body()?.let {
                val bytes = it.bytes()
                if (bytes.isNotEmpty()) {
                    return bytes
                }
                throw ResponseException(res)
            } ?: throw ResponseException(res)
        }
        throw ResponseException(res)
    }

    /**
     * Makes the same request as download but returns the live body stream. It returns null on a
     * malformed URL, a non-2xx response, a missing body or an IOException. The caller owns the
     * stream and must close it to release the connection.
     */
    fun openStream(urlString: String): InputStream? {
        val resp = HashMap<String, String>()

        val path: String
        val baseUrl: String
        try {
            val url = URL(urlString)
            if (url.query != null) {
                url.query.split("&".toRegex()).dropLastWhile { it.isEmpty() }.forEach { param ->
                    if (param.isNotEmpty()) {
                        val keyValues = param.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                        if (keyValues.isNotEmpty() && keyValues[0].isNotEmpty() && keyValues.size == 2) {
                            resp[keyValues[0]] = keyValues[1]
                        }
                    }
                }
            }
            path = url.path

            /* Build the base url from protocol, host and port */
            baseUrl =
                url.protocol + "://" + url.host + (if (url.port == -1) "" else ":" + url.port) + (if (path != null) "/" else "")
        } catch (e: MalformedURLException) {
            return null
        }

        val okHttpClient: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build()

        val fileHandler = retrofit.create(FileHandlerService::class.java)
        val string = DigiOnline.getInstance()?.getString(R.string.app_name) ?: "DigiOnline"
        val appVersion = DigiOnline.getInstance()?.getString(R.string.app_version) ?: "DigiOnline"

        val resource = fileHandler.downloadFile(userAgent = "$string/$appVersion", fileName = path, query = resp)
        var stream: InputStream? = null
        try {
            val response = resource.execute()
            if (response.isSuccessful) {
                val body: ResponseBody? = response.body()
                if (body != null) {
                    stream = body.byteStream()
                }
            }
        } catch (e: IOException) {
        }

        return stream
    }

    private interface FileHandlerService {
        @GET("{filename}")
        fun downloadFile(
                @Header("User-Agent") userAgent: String,
                @Path("filename", encoded = true) fileName: String,
                @QueryMap(encoded = true) query: Map<String, String>): Call<ResponseBody>
    }

    /**
     * Carries the failed Retrofit response so callers can inspect its status, and its toString is
     * the response's own description.
     */
    class ResponseException(val response: Response<ResponseBody>) : IOException() {
        override fun toString(): String {
            return "" + response.toString()
        }
    }
}
