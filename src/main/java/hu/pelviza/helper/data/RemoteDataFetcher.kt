package hu.pelviza.helper.data

import android.net.Uri
import app.dialog.AppInfo
import app.Logger
import id.b_2
import id.t_2
import id.u_2
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import jd.d_2
import jd.e_2
import jd.f_2
import jd.h_2
import jd.j_2
import jd.o_2
import jd.p_2
import jd.s_2
import tc.a0_2
import tc.d0_2
import tc.f0_2

class RemoteDataFetcher {
    companion object {
        @Throws(IOException::class)
        fun execute(urlString: String, headers: HashMap<String, String>? = null, postMap: HashMap<String, String>? = null, httpMethod: HttpMethod): t_2<f0_2> {

            // A query key repeated in the URL keeps only its first value, since getQueryParameter
            // returns the first occurrence.
            val map = HashMap<String, String>()
            val url = Uri.parse(urlString)
            try {
                for (key in url.queryParameterNames) {
                    if (url.getQueryParameter(key) != null)
                        map[key] = url.getQueryParameter(key).toString()
                }
            } catch (e: Exception) {
                // Opaque URIs have no query parameters to forward
            }
            val path =
                if (null != url.path) url.path else ""
            val host =
                url.scheme + "://" + url.host + (if (url.port != -1) ":" + url.port else "") + "/"
            val httpClient = a0_2.a_2()
                .b(AppInfo.shortDelay, TimeUnit.SECONDS)
                .G(AppInfo.longDelay, TimeUnit.SECONDS).a()
            Logger.log(urlString, 3)
            val retrofit =
                u_2.b_2().a(host)
                    .e(httpClient)
                    .c()
                    .b(FileService::class.java)
            // Caller headers are copied so adding User-Agent never changes the caller's map; a
            // caller's User-Agent wins, otherwise AppInfo.title is used, also when headers is
            // null.
            val headerMap = headers?.let {
                val copy = HashMap<String, String>()
                for ((key, value) in it) {
                    copy[key] = value
                }
                if (!copy.containsKey("User-Agent")) copy["User-Agent"] = AppInfo.title
                copy
            } ?: hashMapOf("User-Agent" to AppInfo.title)

            return when (httpMethod) {
                // path cannot be null here because of the empty-string fallback above.
                HttpMethod.GET -> retrofit.get(headerMap, path!!, map)
                // A null postMap is sent as an empty form.
                HttpMethod.POST -> retrofit.postForm(headerMap, path!!, map, postMap ?: HashMap())
                HttpMethod.DELETE -> {
                    // The DELETE body is sent as a url-encoded form string
                    val iterator = postMap?.entries?.iterator()
                    // Pairs are joined as key=value with '&' between them, both sides UTF-8
                    // URL-encoded; {a: "x y"} gives a=x+y. A null or empty postMap gives an empty
                    // body.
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
                    retrofit.delete(
                        headerMap, path!!, map,
                        d0_2.a.a(sb.toString(), null)
                    )
                }
                HttpMethod.PUT -> retrofit.put(headerMap, path!!, map, postMap ?: HashMap())

                else -> TODO()
            }.e()
        }

        /**
         * Every call takes the whole path as {filename}, so one interface serves any path under
         * the base.
         */
        private interface FileService {

            @f_2("{filename}")
            fun get(
                @j_2 headerMap: Map<String, String>,
                @s_2("filename", encoded = true) fileName: String,
                @jd.u_2(encoded = true) query: Map<String, String>
            ): b_2<f0_2>

            @o_2("{filename}")
            @e_2
            fun postForm(
                @j_2 headerMap: Map<String, String>,
                @s_2("filename", encoded = true) fileName: String,
                @jd.u_2(encoded = true) query: Map<String, String>,
                @d_2 postData: Map<String, String>,
            ): b_2<f0_2>

            @h_2(method = "DELETE", path = "{filename}", hasBody = true)
            fun delete(
                @j_2 headerMap: Map<String, String>,
                @s_2("filename", encoded = true) fileName: String,
                @jd.u_2(encoded = true) query: Map<String, String>,
                @jd.a_2 requestBody: d0_2
            ): b_2<f0_2>

            @p_2("{filename}")
            @e_2
            fun put(
                @j_2 headerMap: Map<String, String>,
                @s_2("filename", encoded = true) fileName: String,
                @jd.u_2(encoded = true) query: Map<String, String>,
                @d_2(encoded = true) postData: Map<String, String>,
            ): b_2<f0_2>
        }
    }
}
