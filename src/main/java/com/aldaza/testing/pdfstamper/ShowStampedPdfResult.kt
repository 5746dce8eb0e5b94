/*
 * Handles the stamping request's reply. If the reply contains SUCCESS, the stamped PDF for the
 * invoice is loaded into the activity's WebView; otherwise the reply text appears in alert 456.
 * The WebView client turns the activity's processing state on when a page starts and off when it
 * finishes or fails.
 */
package com.aldaza.testing.pdfstamper

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

fun showStampedPdfResult(result: String, activity: MainActivity, invoice: String) {

    // This is a substring match, so any reply text containing SUCCESS takes this path.
    if (result.contains("SUCCESS")) {
        Log.d("387 - KEYSEAL", "SUCCESS")
        val pdfWebView = activity.findViewById<WebView>(R.id.webView)

        // Enable some WebView features
        pdfWebView.settings.javaScriptEnabled = true
        pdfWebView.settings.allowFileAccess = true
        pdfWebView.settings.domStorageEnabled = true

        // Load the PDF URL into the WebView
        pdfWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                activity.toggleProcessingState(true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                activity.toggleProcessingState(false)
                Log.d("KEYSEAL", "383 - Page Loaded: $url")
            }

            // This also clears the processing state, so a failed load does not leave it on before
            // alert 437 appears.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                activity.toggleProcessingState(false)
                activity.showAlertDialog("エラー 437: ${error?.description}")
            }

            override fun shouldOverrideUrlLoading(
                webView: WebView?,
                request: String?
            ): Boolean {
                return false;
            }
        }
        // Each XXXX in the stamped-PDF template becomes the raw invoice, so invoice 123 gives a
        // URL with 123 in its place.
        val pdfUrl = urlPDF_Stamped.replace("XXXX", invoice)
        Log.d("MyStamp", pdfUrl)
        pdfWebView.loadUrl(pdfUrl)
        Log.d("MyStamp", "STAMPED PDF LOADED!")
    } else {
        activity.toggleProcessingState(false)
        activity.showAlertDialog("エラー 456: $result")
    }
}
