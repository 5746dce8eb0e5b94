package com.aldaza.testing.pdfstamper

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.aldaza.testing.pdfstamper.AppDriver.alertMessage
import com.aldaza.testing.pdfstamper.AppDriver.allowBluetooth
import com.aldaza.testing.pdfstamper.AppDriver.answerPinDialog
import com.aldaza.testing.pdfstamper.AppDriver.assertButtonsFree
import com.aldaza.testing.pdfstamper.AppDriver.click
import com.aldaza.testing.pdfstamper.AppDriver.openInvoice
import com.aldaza.testing.pdfstamper.AppDriver.startedActivity
import com.aldaza.testing.pdfstamper.AppDriver.waitForPage
import com.aldaza.testing.pdfstamper.AppDriver.waitUntil
import java.io.File
import java.net.URL
import java.time.Duration
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Job 5: the stamp with the Keymo, played by the K11 stand-in from its settings file. Native
 * graphics decode images for real, so a bad imprint is not taken for a picture.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StampTest {
    private val settings = File(System.getenv("K11_KEYMO_SETTINGS"))
    private val scanWindow = 30000L

    private fun keymo(vararg changes: Pair<String, String>) {
        val values = mapOf("present" to "true", "activated" to "true", "placed" to "true", "pin" to "1234",
            "first_name" to "taro", "last_name" to "Yamada", "email" to "taro.yamada@mail.example",
            "company_name" to "Sakura Trading", "company_id" to "C-0042", "se_id" to "00A10B",
            "battery" to "65", "imprint" to "imprint.png") + changes
        settings.writeText(values.entries.joinToString("\n") { "${it.key}=${it.value}" })
    }

    private fun stamp(invoice: String, pin: String = "1234"): MainActivity {
        val activity = openInvoice(invoice)
        answerPinDialog(activity, pin)
        return activity
    }

    private fun assertStampEndsWithAlert(activity: MainActivity, message: Int) {
        assertEquals(activity.getString(message), alertMessage())
        waitUntil { activity.findViewById<View>(R.id.stampContainer).visibility == View.GONE }
        assertButtonsFree(activity)
    }

    @Before
    fun setUp() {
        allowBluetooth()
        File(settings.parentFile, "imprint.png").outputStream().use {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    @Test
    fun stampPostsTheImprintAndHolderAndShowsTheStampedPdf() {
        keymo()
        val activity = stamp("777")
        waitForPage(activity, "https://stamp-service.example/web/viewer.html?file=/invoice777_s.pdf")

        val info = activity.findViewById<TextView>(R.id.textViewUserInfo).text.lines()
        assertEquals(listOf("KEYSEALID A10B", "Sakura Trading - YAMADA Taro", "taro.yamada@mail.example"), info.drop(1))
        val battery = activity.findViewById<ImageView>(R.id.imageViewBattery).drawable
        assertEquals(R.drawable.battery50g, shadowOf(battery).createdFromResId)

        val stamped = URL("https://stamp-service.example/invoice777_s.pdf").readBytes()
        Loader.loadPDF(stamped).use { document ->
            val text = PDFTextStripper().getText(document)
            listOf("YAMADA Taro", "Sakura Trading (C-0042)", "ID: A10B", info[0], "taro.yamada@mail.example")
                .forEach { assertTrue(text, text.contains(it)) }
            val resources = document.getPage(0).resources
            val image = resources.getXObject(resources.xObjectNames.single()) as PDImageXObject
            assertEquals(120 to 80, image.width to image.height)
        }

        waitUntil { activity.buttonDone.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.stampContainer).visibility)
        assertEquals(View.GONE, activity.buttonStamp.visibility)
        assertEquals(activity.getString(R.string.open_pdf), activity.findViewById<TextView>(R.id.buttonOpenPDFText).text)

        click(activity, R.id.buttonOpenPDF)
        val saved = File(activity.getExternalFilesDir(null), startedActivity().data!!.lastPathSegment!!)
        assertTrue(saved.name, saved.name.startsWith("invoice777_") && saved.name.endsWith("Yamada.pdf"))
        assertArrayEquals(stamped, saved.readBytes())
    }

    @Test
    fun stampedPageThatFailsToLoadIsReportedAndNotShownAsDone() {
        keymo()
        val activity = stamp("783")
        val url = "https://stamp-service.example/web/viewer.html?file=/invoice783_s.pdf"
        val webView = activity.findViewById<WebView>(R.id.webView)
        waitUntil { shadowOf(webView).lastLoadedUrl == url }
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
        }
        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, url, null)
        client.onReceivedError(webView, request, error)
        client.onPageFinished(webView, url)

        assertEquals("Error: net::ERR_CONNECTION_REFUSED", alertMessage())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, activity.buttonDone.visibility)
        assertEquals(false, activity.haveStampedPDF)
        assertButtonsFree(activity)
    }

    @Test
    fun wrongPinIsReported() {
        keymo()
        val activity = stamp("778", pin = "9999")
        assertStampEndsWithAlert(activity, R.string.msg_invalid_pin)
    }

    @Test
    fun keymoNotActivatedIsReportedWhenTheScanIsCancelled() {
        keymo("activated" to "false")
        val activity = stamp("779")
        waitUntil { activity.findViewById<TextView>(R.id.textViewUserInfo).text.isNotEmpty() }
        click(activity, R.id.buttonCancel)
        assertStampEndsWithAlert(activity, R.string.stat_res_ks_not_activated)
    }

    @Test
    fun imprintThatIsNoImageIsReported() {
        File(settings.parentFile, "imprint.txt").writeText("not a picture")
        keymo("imprint" to "imprint.txt")
        val activity = stamp("780")
        assertStampEndsWithAlert(activity, R.string.stat_res_decoding_error)
    }

    @Test
    fun keymoNotPlacedOnTheScreenCannotBeConnected() {
        keymo("placed" to "false")
        val activity = stamp("781")
        waitUntil(scanWindow) { activity.findViewById<TextView>(R.id.textViewTimer).text == "0" }
        assertStampEndsWithAlert(activity, R.string.stat_res_cant_connect)
    }

    @Test
    fun noKeymoNearbyTimesOut() {
        settings.delete()
        val activity = stamp("782")
        waitUntil(scanWindow) { activity.findViewById<TextView>(R.id.textViewTimer).text == "0" }
        assertStampEndsWithAlert(activity, R.string.stat_res_ks_timed_out)
    }
}
