/*
 * Asks the server to build the invoice's PDF through a GET request with the invoice URL-encoded.
 * If the reply contains SUCCESS, it shows the unstamped PDF in the activity's WebView. The network
 * result is read first, and only then does all view and dialog work move to the main thread. The
 * WebView client turns the activity's processing state on when a page starts and off when it
 * finishes or fails, and any thrown exception ends in alert 535.
 */
package com.aldaza.testing.pdfstamper

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchPdfByGet(invoice: String, activity: MainActivity) {
    try {
        // Encoding stops spaces or & in the invoice from breaking the query, so invoice "A 1" is
        // sent as "A+1".
        val encodedInvoice = java.net.URLEncoder.encode(invoice, "UTF-8")
        val urlWithParameters = "$urlMakePDF?invoice=$encodedInvoice"
        val url = URL(urlWithParameters)
        Log.d("MyStamp", "URL -> $url")

        val result = activity.performGetCall(url)
        Log.d("MyStamp", "RESULT -> $result")

        withContext(Dispatchers.Main) {
            // This is a substring test, so any reply containing SUCCESS counts, and any other
            // reply is shown verbatim in alert 528.
            if (result.contains("SUCCESS")) {
                Log.d("MyStamp", "SUCCESS")
                val pdfWebView = activity.findViewById<WebView>(R.id.webView)
                pdfWebView.settings.javaScriptEnabled = true

                pdfWebView.settings.allowFileAccess = true
                pdfWebView.settings.domStorageEnabled = true

                pdfWebView.webViewClient = object : WebViewClient() {
                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        activity.toggleProcessingState(true)
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        activity.toggleProcessingState(false)
                        Log.d("KEYSEAL", "Page Loaded 460: $url")
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?
                    ) {
                        super.onReceivedError(view, request, error)
                        Log.e("WebView", "Error: ${error?.description}")
                        activity.toggleProcessingState(false)
                        activity.showAlertDialog("エラー 536: ${error?.description}")
                    }

                    // Returning false lets the WebView load each navigation itself instead of
                    // passing it to another app.
                    override fun shouldOverrideUrlLoading(
                        webView: WebView?,
                        request: String?
                    ): Boolean {
                        return false;
                    }
                }
                // Each XXXX in the template is replaced by the raw, unencoded invoice.
                val pdfUrl = urlPDF_NoStamp.replace("XXXX", invoice)
                Log.d("MyStamp", pdfUrl)
                pdfWebView.loadUrl(pdfUrl)
                Log.d("MyStamp", "LOADED!!!")

            } else {
                activity.toggleProcessingState(false)
                activity.showAlertDialog("エラー 528: $result")
            }
        }

    } catch (e: Exception) {
        // This catches failures from encoding, URL parsing and the GET call alike, and shows the
        // alert on the main thread.
        withContext(Dispatchers.Main) {
            activity.toggleProcessingState(false)
            activity.showAlertDialog("エラー 535: ${e.message}")
        }
    }
}
