package com.aldaza.testing.pdfstamper

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Drives MainActivity as its user does: started by a deep link, with the WebView's page-load
 * callbacks played as the phone's WebView would (Robolectric's WebView loads nothing).
 */
object AppDriver {
    val bluetoothPermissions = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

    fun allowBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*bluetoothPermissions)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    fun launch(invoice: String): MainActivity = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse("https://stamp-service.example/?invoice=$invoice"))
    ).setup().get()

    /** Launches the app and waits until the invoice's viewer page has loaded. */
    fun openInvoice(invoice: String): MainActivity {
        val activity = launch(invoice)
        waitForPage(activity, "https://stamp-service.example/web/viewer.html?file=/invoice$invoice.pdf")
        return activity
    }

    /** Waits until the WebView is asked for url, then plays its page-load callbacks. */
    fun waitForPage(activity: MainActivity, url: String) {
        val webView = activity.findViewById<WebView>(R.id.webView)
        waitUntil { shadowOf(webView).lastLoadedUrl == url }
        playPageLoad(webView, url)
    }

    /** Plays the page-load callbacks of the WebViewClient that the app set. */
    fun playPageLoad(webView: WebView, url: String) {
        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, url, null)
        client.onPageFinished(webView, url)
        idle()
    }

    /** Runs the main looper, advancing its clock, until condition holds. */
    fun waitUntil(timeoutMillis: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** Taps Stamp and answers the PIN dialog with pin, by OK or else by Cancel. */
    fun answerPinDialog(activity: MainActivity, pin: String, ok: Boolean = true) {
        click(activity, R.id.buttonStamp)
        val fragment = activity.supportFragmentManager.findFragmentByTag("DialogInputPIN") as DialogFragment
        val dialog = fragment.dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.pinInput)!!.setText(pin)
        dialog.getButton(if (ok) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
    }

    /** The intent of the next activity that the app starts, once it starts one. */
    fun startedActivity(): Intent {
        var intent: Intent? = null
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** The message of the alert shown last, once one shows. */
    fun alertMessage(): String {
        var message = ""
        waitUntil {
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            message = dialog?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""
            message.isNotEmpty()
        }
        return message
    }

    fun assertButtonsFree(activity: MainActivity) {
        assertEquals(true, activity.buttonStamp.isEnabled)
        assertEquals(1f, activity.buttonOpenPDF.alpha)
    }
}
