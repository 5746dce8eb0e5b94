/*
 * Builds a form body from the invoice, the stamp data and MainActivity's ks fields, then posts it
 * to urlMakeStampedPDF through performPostCall. The response text goes to showPostResultSecond on
 * the main thread. Any exception, from encoding or the network, goes to showPostErrorSecond there
 * instead.
 */
package com.aldaza.testing.pdfstamper

import android.util.Log
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// encodedStampData is the imprint read from the Keymo, a data URI already form-encoded by the caller.
internal suspend fun MainActivity.postStampedPdf(invoice: String, encodedStampData: String) {
    try {
        val encodedInvoice = URLEncoder.encode(invoice, StandardCharsets.UTF_8.toString())
        // stampData alone is inserted as is; encoding it again would turn each % into %25.
        val postData = "invoice=$encodedInvoice" +
                "&stampData=$encodedStampData" +
                "&ksName=${URLEncoder.encode(ksName, StandardCharsets.UTF_8.toString())}" +
                "&ksCompany=${URLEncoder.encode(ksCompany, StandardCharsets.UTF_8.toString())}" +
                "&ksID=${URLEncoder.encode(ksKeysealID, StandardCharsets.UTF_8.toString())}" +
                "&ksTimeStamp=${URLEncoder.encode(ksTimeStamp, StandardCharsets.UTF_8.toString())}" +
                "&ksCompanyID=${URLEncoder.encode(ksCompanyID, StandardCharsets.UTF_8.toString())}" +
                "&ksUserEmail=${URLEncoder.encode(ksUserEMail, StandardCharsets.UTF_8.toString())}"
        Log.d("MyStamp", "Post Data -> $postData")

        val url = URL(urlMakeStampedPDF)
        val result = performPostCall(url, postData)
        Log.d("MyStamp", "RESULT -> $result")

        // Switch to Main thread to show the result.
        withContext(Dispatchers.Main) {
            // The dispatcher this runs on is not fixed here, so UI handlers are moved to Main
            // explicitly.
            showPostResultSecond(result)
        }
    } catch (e: Exception) {
        Log.e("MyStamp", "Error during Stamped PDF creation", e)
        // Handle errors on the Main thread.
        withContext(Dispatchers.Main) {
            showPostErrorSecond(e)
        }
    }
}
