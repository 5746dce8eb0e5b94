/*
 * Sends a form-encoded POST on the IO dispatcher and returns the response body as text,
 * disconnecting whether the call succeeds or throws.
 */
package com.aldaza.testing.pdfstamper

import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun performPostCall(url: URL, postData: String): String = withContext(Dispatchers.IO) {
    var conn: HttpURLConnection? = null
    try {
        conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate")
            setRequestProperty("Pragma", "no-cache")
            setRequestProperty("Expires", "0")
        }

        // The body is written as UTF-8 and its stream closed before the response is read, since
        // reading inputStream completes the request.
        conn.outputStream.use { os: OutputStream ->
            os.write(postData.toByteArray(StandardCharsets.UTF_8))
        }


        // inputStream throws for HTTP error statuses, so those reach the caller as exceptions
        // after finally runs.
        val result = conn.inputStream.bufferedReader().use { it.readText() }
        return@withContext result
    } finally {
        conn?.disconnect()
    }
}
