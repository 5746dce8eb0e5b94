package com.aldaza.testing.pdfstamper

import android.util.Log
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.postStampedPdf(invoice: String) {
    try {
        // Each value is form-encoded on its own so an '&' or '=' inside the invoice cannot split
        // or add fields in the body.
        val encodedInvoice = URLEncoder.encode(invoice, StandardCharsets.UTF_8.toString())
        // If the stamp asset cannot be loaded, stampData is sent empty instead of aborting the
        // request.
        val encodedStampData = run {
            val stampBitmap = loadImageFromAssets(this, "sample_hanko_400.png")
            stampBitmap?.let { bitmap ->
                val raw = "data:image/png;base64," + bitmapToBase64(bitmap)
                // The whole data URI is encoded, so base64 '+', '/' and '=' become %2B, %2F and
                // %3D and a '+' is not decoded back as a space.
                URLEncoder.encode(raw, StandardCharsets.UTF_8.toString())
            } ?: ""
        }
        val postData = "invoice=$encodedInvoice" +
                "&stampData=$encodedStampData" +
                "&ksName=${URLEncoder.encode(ksName, StandardCharsets.UTF_8.toString())}" +
                "&ksCompany=${URLEncoder.encode(ksCompany, StandardCharsets.UTF_8.toString())}" +
                "&ksID=${URLEncoder.encode(ksKeysealID, StandardCharsets.UTF_8.toString())}" +
                "&ksTimeStamp=${URLEncoder.encode(ksTimeStamp, StandardCharsets.UTF_8.toString())}" +
                "&ksCompanyID=${URLEncoder.encode(ksCompany, StandardCharsets.UTF_8.toString())}" +
                "&ksUserEmail=${URLEncoder.encode(ksUserEMail, StandardCharsets.UTF_8.toString())}"
        Log.d("MyStamp", "Post Data -> $postData")

        val url = URL(urlMakeStampedPDF)
        val result = performPostCall(url, postData)
        Log.d("MyStamp", "RESULT -> $result")

        // Switch to Main thread to show the result.
        withContext(Dispatchers.Main) {
            showStampResult(result)
        }
    } catch (e: Exception) {
        // All failures, network ones included, end here, so callers never receive an exception.
        Log.e("MyStamp", "Error during Stamped PDF creation", e)
        // Handle errors on the Main thread.
        withContext(Dispatchers.Main) {
            showStampError(e)
        }
    }
}
