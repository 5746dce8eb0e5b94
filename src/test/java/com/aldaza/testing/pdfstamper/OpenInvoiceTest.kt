package com.aldaza.testing.pdfstamper

import android.content.Intent
import android.view.View
import com.aldaza.testing.pdfstamper.AppDriver.alertMessage
import com.aldaza.testing.pdfstamper.AppDriver.click
import com.aldaza.testing.pdfstamper.AppDriver.launch
import com.aldaza.testing.pdfstamper.AppDriver.openInvoice
import com.aldaza.testing.pdfstamper.AppDriver.startedActivity
import com.aldaza.testing.pdfstamper.AppDriver.waitForPage
import java.io.File
import java.net.URL
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 1 and 2: an invoice opened from a deep link, and Open PDF. */
@RunWith(RobolectricTestRunner::class)
class OpenInvoiceTest {
    private val application = RuntimeEnvironment.getApplication()

    private fun serviceFile(name: String) = URL("https://stamp-service.example/$name").readBytes()

    @Test
    fun deepLinkedInvoiceIsCreatedByTheServiceAndShown() {
        val activity = openInvoice("4242")
        assertTrue(activity.supportActionBar!!.title!!.endsWith("4242"))
        val text = Loader.loadPDF(serviceFile("invoice4242.pdf")).use { PDFTextStripper().getText(it) }
        assertTrue(text, text.contains("4242"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        assertTrue(activity.buttonStamp.isEnabled)
    }

    @Test
    fun linkWithoutANumberOpensTheDefaultInvoice() {
        val activity = launch("abc")
        waitForPage(activity, "https://stamp-service.example/web/viewer.html?file=/invoice20240617000.pdf")
        assertTrue(activity.supportActionBar!!.title!!.endsWith("20240617000"))
    }

    @Test
    fun refusalOfTheServiceShowsError528WithItsText() {
        launch("-5")
        val message = alertMessage()
        assertTrue(message, message.startsWith("エラー 528: ERROR"))
    }

    @Test
    fun openPdfSavesTheInvoiceAndHandsItToAViewerOrSaysThereIsNone() {
        val activity = openInvoice("4343")
        shadowOf(application).checkActivities(true)
        click(activity, R.id.buttonOpenPDF)
        assertEquals(activity.getString(R.string.open_no_app_found_keyseal), alertMessage())

        // FileProvider keeps its folders for the whole run, so both cases share one test.
        shadowOf(application).checkActivities(false)
        click(activity, R.id.buttonOpenPDF)
        val intent = startedActivity()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        assertEquals("com.aldaza.testing.pdfstamper.provider", intent.data!!.authority)
        val saved = File(activity.getExternalFilesDir(null), "invoice4343.pdf")
        assertArrayEquals(serviceFile("invoice4343.pdf"), saved.readBytes())
    }
}
