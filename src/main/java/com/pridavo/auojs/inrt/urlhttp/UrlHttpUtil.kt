/*
 * Runs HTTP GET requests on a new thread and posts each outcome back to the main looper through a
 * CallBackString.
 */
package com.pridavo.auojs.inrt.urlhttp

import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object UrlHttpUtil {

    /**
     * Sends a GET with the params in the query on a background thread. A 2xx answer gives
     * onResponse with the body on the main thread; any other answer, or an exception, onFailure.
     */
    fun get(url: String, params: Map<String, String>, callBack: CallBackUtil.CallBackString) {
        // Keys and values are form-encoded, so {"a": "x y"} gives "a=x+y". An empty map gives an
        // empty query, and the URL then ends in "?".
        val query = params.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
        // The handler is made on the calling thread but bound to the main looper, so the callbacks
        // run on the main thread whichever thread calls get.
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            // This stays 0 when the failure comes before any response code, as with an unreachable
            // host.
            var code = 0
            try {
                val connection = URL("$url?$query").openConnection() as HttpURLConnection
                code = connection.responseCode
                if (code in 200..299) {
                    // The body is read in full on the background thread, so the main thread does
                    // no I/O.
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    mainHandler.post { callBack.onResponse(body) }
                } else {
                    val message = connection.responseMessage.orEmpty()
                    mainHandler.post { callBack.onFailure(code, message) }
                }
            } catch (e: Exception) {
                mainHandler.post { callBack.onFailure(code, e.toString()) }
            }
        }.start()
    }
}
