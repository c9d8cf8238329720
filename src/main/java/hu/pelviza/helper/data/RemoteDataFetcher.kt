/*
 * Sends one blocking HTTP request described by a full URL string and returns Retrofit's raw
 * response. execute splits the URL into a base, a path and re-encoded query parameters. It then
 * builds a new OkHttp client and a Retrofit service over the private FileService interface, and
 * runs the call chosen by method on the current thread. A User-Agent of AppInfo.getTitle() is
 * added unless the caller's headers already set one.
 */
package hu.pelviza.helper.data

import android.net.Uri
import android.util.Log
import app.dialog.AppInfo
import app.dialog.LogConfig as Logger
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

class RemoteDataFetcher {
    companion object {
        @Throws(IOException::class)
        fun execute(urlString: String, headers: HashMap<String, String>? = null, postMap: HashMap<String, String>? = null, method: HttpMethod): Response<ResponseBody> {

            // getQueryParameter decodes each value, and Uri.encode encodes it again because
            // FileService passes the map with encoded = true: q=a%20b is read as "a b" and sent as
            // "a%20b". For a repeated key only its first value is kept.
            val map = HashMap<String, String>()
            val url = Uri.parse(urlString)
            try {
                for (key in url.queryParameterNames) {
                    if (url.getQueryParameter(key) != null)
                        map[Uri.encode(key)] = Uri.encode(url.getQueryParameter(key).toString())
                }
            } catch (e: Exception) {
                // Opaque URIs have no query parameters to forward
            }
            val path =
                if (null != url.path) url.path else ""
            val host =
                url.scheme + "://" + url.host + (if (url.port != -1) ":" + url.port else "") + "/"
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(AppInfo.getShortDelay(), TimeUnit.SECONDS)
                .readTimeout(AppInfo.getLongDelay(), TimeUnit.SECONDS).build()
            Logger.writeLog(urlString, Log.DEBUG)
            val service =
                Retrofit.Builder().baseUrl(host)
                    .client(httpClient)
                    .build()
                    .create(FileService::class.java)
            // The caller's map is copied, so adding User-Agent never changes it. The containsKey
            // check only matches the exact spelling "User-Agent".
            val headerMap = headers?.let {
                val copy = HashMap<String, String>()
                for ((key, value) in it) {
                    copy[key] = value
                }
                if (!copy.containsKey("User-Agent")) copy["User-Agent"] = AppInfo.getTitle()
                copy
            } ?: hashMapOf("User-Agent" to AppInfo.getTitle())

            return when (method) {
                HttpMethod.GET -> service.get(headerMap, path!!, map)
                HttpMethod.POST -> service.postForm(headerMap, path!!, map, postMap ?: HashMap())
                HttpMethod.DELETE -> {
                    // The DELETE body is sent as a url-encoded form string
                    val iterator = postMap?.entries?.iterator()
                    val sb = StringBuilder()
                    while (iterator != null && iterator.hasNext()) {
                        val entry = iterator.next()
                        sb.append(URLEncoder.encode(entry.key, "UTF-8"))
                        sb.append('=')
                        sb.append(URLEncoder.encode(entry.value, "UTF-8"))
                        if (iterator.hasNext()) {
                            sb.append('&')
                        }
                    }
                    service.delete(
                        headerMap, path!!, map,
                        sb.toString().toRequestBody(null)
                    )
                }
                HttpMethod.PUT -> service.put(headerMap, path!!, map, postMap ?: HashMap())

                else -> TODO()
            }.execute()
        }

        /**
         * Each call takes the whole URL path as filename with encoded = true, so its slashes stay
         * path separators instead of becoming %2F.
         */
        private interface FileService {

            @GET("{filename}")
            fun get(
                @HeaderMap headerMap: Map<String, String>,
                @Path("filename", encoded = true) fileName: String,
                @QueryMap(encoded = true) query: Map<String, String>
            ): Call<ResponseBody>

            @POST("{filename}")
            @FormUrlEncoded
            fun postForm(
                @HeaderMap headerMap: Map<String, String>,
                @Path("filename", encoded = true) fileName: String,
                @QueryMap(encoded = true) query: Map<String, String>,
                @FieldMap postData: Map<String, String>,
            ): Call<ResponseBody>

            @HTTP(method = "DELETE", path = "{filename}", hasBody = true)
            fun delete(
                @HeaderMap headerMap: Map<String, String>,
                @Path("filename", encoded = true) fileName: String,
                @QueryMap(encoded = true) query: Map<String, String>,
                @Body requestBody: RequestBody
            ): Call<ResponseBody>

            @PUT("{filename}")
            @FormUrlEncoded
            fun put(
                @HeaderMap headerMap: Map<String, String>,
                @Path("filename", encoded = true) fileName: String,
                @QueryMap(encoded = true) query: Map<String, String>,
                @FieldMap postData: Map<String, String>,
            ): Call<ResponseBody>
        }
    }
}
