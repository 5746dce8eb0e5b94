/*
 * Requests a stamped PDF by GET, putting the invoice and a PNG stamp data URI into the query
 * string of urlMakeStampedPDF. The reply, or any exception, goes to a UI handler on the main
 * thread.
 */
package com.aldaza.testing.pdfstamper

import android.util.Log
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//---First Method Send Data via GET
suspend fun MainActivity.fetchStampedPdf(invoice: String) {
    try {
        val encodedInvoice = URLEncoder.encode(invoice, "UTF-8")
        // Load and encode stamp image
        val stampBitmap = loadImageFromAssets(this, "sample_hanko_400.png")
        var stampDataBase64 = ""


        // If the asset fails to load, stampData stays empty and the request is still sent.
        stampBitmap?.let {
            val stampImageBase64 = bitmapToBase64(it)
            // The whole data URI is URL-encoded so its '+', '/' and '=' survive in the query.
            stampDataBase64 = URLEncoder.encode("data:image/png;base64,$stampImageBase64", StandardCharsets.UTF_8.toString())
        }

        val urlString = "$urlMakeStampedPDF?invoice=$encodedInvoice&stampData=$stampDataBase64"

        val url = URL(urlString)
        Log.d("MyStamp","URL -> $url");
        val result = performGetCall(url)
        Log.d("MyStamp","RESULT -> $result")

        withContext(Dispatchers.Main) {
            showStampedPdfResult(result, this@fetchStampedPdf, invoice)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showStampedPdfError(e, this@fetchStampedPdf)
        }
    }
}
