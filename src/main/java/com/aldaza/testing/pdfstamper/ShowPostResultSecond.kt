/*
 * Loads the stamped PDF when the reply contains SUCCESS; otherwise it resets the stamping UI and
 * shows error 612 with the raw reply.
 */
package com.aldaza.testing.pdfstamper

import android.util.Log
import kotlin.text.contains

fun MainActivity.showPostResultSecond(result: String) {
    if (result.contains("SUCCESS")) {
        loadStampedPDF()
        Log.d("MyStamp","SUCCESS")
    } else {
        closeStampDialog()
        toggleProcessingState(false)
        showAlertDialog("エラー 612: $result")
    }
}
