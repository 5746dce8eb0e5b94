/*
 * Clears the processing state and shows the exception message in alert 464.
 */
package com.aldaza.testing.pdfstamper

fun showStampedPdfError(e: java.lang.Exception, activity: MainActivity) {
    activity.toggleProcessingState(false)
    activity.showAlertDialog("エラー 464: ${e.message}")

}
