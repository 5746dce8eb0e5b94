package com.aldaza.testing.pdfstamper

import android.graphics.Bitmap
import android.graphics.Canvas
import android.webkit.WebView
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Not a test: the README's start command. Opens MainActivity from a deep link carrying
 * ?invoice=N (N from -Dinvoice) under Robolectric, plays the page load that the phone's WebView
 * would, prints the title, the page and any alert, and writes a picture of the window to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = AppDriver.launch(System.getProperty("invoice", ""))
        val webView = activity.findViewById<WebView>(R.id.webView)
        AppDriver.waitUntil { shadowOf(webView).lastLoadedUrl != null || ShadowDialog.getLatestDialog() != null }
        shadowOf(webView).lastLoadedUrl?.let { url -> AppDriver.playPageLoad(webView, url) }

        println("Title: ${activity.supportActionBar?.title}")
        println("WebView: ${shadowOf(webView).lastLoadedUrl}")
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.let { println("Alert: ${it.text}") }
        val window = activity.window.decorView
        val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(picture))
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/start.png")
    }
}
