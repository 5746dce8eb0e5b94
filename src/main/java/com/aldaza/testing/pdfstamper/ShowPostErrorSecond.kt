/*
 * Resets the stamping UI after a failure and shows alert 619 with the exception message.
 */
package com.aldaza.testing.pdfstamper

fun MainActivity.showPostErrorSecond(e: Exception) {
    closeStampDialog()
    toggleProcessingState(false)
    showAlertDialog("エラー 619: ${e.message}")
}
