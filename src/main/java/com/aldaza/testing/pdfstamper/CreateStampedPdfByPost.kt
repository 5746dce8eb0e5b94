/*
 * Asks the server to stamp a PDF by POSTing a form-encoded body to urlMakeStampedPDF. The body
 * holds the invoice, the stamp as a PNG data URI and the activity's ks* fields. On the main
 * thread, a reply containing SUCCESS triggers loadStampedPDF. Any other reply, or any exception,
 * closes the stamp dialog, clears the processing state and shows a numbered alert.
 */
package com.aldaza.testing.pdfstamper

import android.util.Log
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//---Second Method Send Data via POST
suspend fun MainActivity.postStampedPdfWithoutImage(invoice: String) {
    try {

        val encodedInvoice = URLEncoder.encode(invoice, StandardCharsets.UTF_8.toString())
        // Load and encode stamp image
        val stampBitmap = loadImageFromAssets(this, "sample_hanko_400.png")
        var stampDataBase64 = ""


        // A missing asset leaves stampData empty, and the POST is still made.
        stampBitmap?.let {
            val stampImageBase64 = bitmapToBase64(it)
            stampDataBase64 = URLEncoder.encode("data:image/png;base64,$stampImageBase64", StandardCharsets.UTF_8.toString())
        }


        // Prepare the POST data
        val postData = "invoice=$encodedInvoice" +
                "&stampData=$stampDataBase64" +
                "&ksName=" + URLEncoder.encode(ksName, StandardCharsets.UTF_8.toString()) +
                "&ksCompany=" + URLEncoder.encode(ksCompany, StandardCharsets.UTF_8.toString()) +
                "&ksID=" + URLEncoder.encode(ksKeysealID, StandardCharsets.UTF_8.toString()) +
                "&ksTimeStamp=" + URLEncoder.encode(ksTimeStamp, StandardCharsets.UTF_8.toString()) +
                "&ksCompanyID=" + URLEncoder.encode(ksCompanyID, StandardCharsets.UTF_8.toString()) +
                "&ksUserEmail=" + URLEncoder.encode(ksUserEMail, StandardCharsets.UTF_8.toString())

        Log.d("MyStamp","Post Data -> $postData");

        val url = URL(urlMakeStampedPDF)
        val result = performPostCall(url, postData)
        Log.d("MyStamp","RESULT -> $result")



        // Show the result in the main thread
        withContext(Dispatchers.Main) {
            // This is a substring test, so SUCCESS anywhere in the reply body counts.
            if (result.contains("SUCCESS")) {
                loadStampedPDF()
                Log.d("MyStamp","SUCCESS")
            } else {
                closeStampDialog()
                toggleProcessingState(false)
                // Code 612 marks a reply without SUCCESS; 619 below marks a thrown exception.
                showAlertDialog("エラー 612: $result")
            }
        }
    } catch (e: Exception) {
        Log.e("MyStamp", "Error during Stamped PDF creation", e)
        withContext(Dispatchers.Main) {
            closeStampDialog()
            toggleProcessingState(false)
            showAlertDialog("エラー 619: ${e.message}")
        }
    }
}
