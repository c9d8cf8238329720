/*
 * Background task that posts one JSON object to a server as a form field. The object is
 * serialized, URL-encoded under the key json and sent with a 10-second connect timeout. The
 * response is not read, and the result is always null.
 */
package hu.pelviza.helper.tasks

import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.params.HttpConnectionParams
import org.json.JSONObject
import java.net.URLEncoder

class JSONSender(
    private val jsonObject: JSONObject,
    private val serverAddress: String
) : BaseTask<Any,Any,Any>() {

    override fun doInBackground(vararg params: Any?): Any? {
        val httpclient = DefaultHttpClient()
        val timeoutConnection = 10000
        HttpConnectionParams.setConnectionTimeout(httpclient.params, timeoutConnection)

        val httppost = HttpPost(serverAddress)

        try {
            // For {"a":1} the body is json=%7B%22a%22%3A1%7D, which matches the form-urlencoded
            // header set next.
            val jsonParam = StringEntity("json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8"))
            httppost.addHeader("content-type", "application/x-www-form-urlencoded")
            httppost.entity = jsonParam

            httpclient.execute(httppost)
        } catch (e: Exception) {
        } finally {
            // Runs on success and failure alike, releasing the connections of this per-call
            // client.
            httpclient.connectionManager.shutdown()
        }

        return null
    }

}
