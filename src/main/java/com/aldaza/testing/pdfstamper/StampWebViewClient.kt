package com.aldaza.testing.pdfstamper

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Custom WebViewClient to intercept WebView events and update UI accordingly.
class StampWebViewClient(private val activity: MainActivity) : WebViewClient() {
    // Set by a load error, so the page-finished callback that still follows does not report a stamp.
    private var loadFailed = false

    /**
     * Returning false keeps every navigation inside this WebView.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Update stampH2 at the start of page loading to indicate processing.
        activity.stampH2.text = activity.getString(R.string.stat_attaching_inkan)
    }

    /**
     * This overload receives the failing request, which is not limited to the main page.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        loadFailed = true
        // On error, dismiss the stamping dialog and show an alert.
        activity.closeStampDialog()
        activity.showAlertDialog("Error: ${error?.description}")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // A failed load was already reported in onReceivedError; no stamped PDF is shown.
        if (loadFailed) return
        // When page loading is finished, update the UI on the main thread.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Update status text.
            activity.stampH1.text = activity.getString(R.string.stat_process_complete)
            // If the activity is destroyed during the pause, lifecycleScope cancels this block and
            // the remaining steps are skipped.
            activity.stampH2.text = ""
            // Provide a short pause for user feedback.
            delay(1000)
            // Dismiss the stamping progress dialog.
            activity.closeStampDialog()
            // Switch UI to "Done" state.
            activity.buttonStamp.visibility = android.view.View.GONE
            activity.buttonDone.visibility = android.view.View.VISIBLE
            // Enable the "Open PDF" button.
            activity.buttonOpenPDF.alpha = 1f
            // Set before setupOpenButton() so the flag is already true when that call runs.
            activity.haveStampedPDF = true
            activity.setupOpenButton()
        }
    }
}
