package com.aldaza.testing.pdfstamper

import android.content.DialogInterface
import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog

/**
 * Only an exact "SUCCESS" counts here; any other text, even one containing it, goes to the error
 * dialog.
 */
fun showCreatePdfResult(result: String, activity: MainActivity, invoice: String) {
    if (result == "SUCCESS") {
        Log.d("MyStamp", "SUCCESS")
        val pdfWebView = activity.findViewById<WebView>(R.id.webView)
        pdfWebView.settings.setSupportZoom(true)

        // Load the PDF URL into the WebView
        pdfWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                //onPageStarted is called when the WebView begins to receive the content of the page after the URL has been loaded.
                activity.toggleProcessingState(true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                //onPageFinished is called when the WebView has finished parsing the HTML content.
                activity.toggleProcessingState(false)
            }
        }
        // Every "XXXX" in the template becomes the invoice as given, with no URL encoding.
        val urlWithParameters = urlPDF_Stamped.replace("XXXX", invoice)
        Log.d("MyStamp", urlWithParameters)
        pdfWebView.loadUrl(urlWithParameters)

    } else {
        activity.toggleProcessingState(false)

        val alertDialog = AlertDialog.Builder(activity)
        alertDialog.setTitle("エラー 700")
        alertDialog.setMessage(result)

        alertDialog.setPositiveButton(
            "OK",
            DialogInterface.OnClickListener { dialogInterface, i ->
                activity.finishAndRemoveTask()
            })
        alertDialog.setCancelable(false)
        alertDialog.show()
    }
}
