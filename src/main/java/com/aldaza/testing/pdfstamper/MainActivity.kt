/*
 * Shows one invoice PDF and stamps it with a Bluetooth seal device through the K11 SDK classes,
 * then lets the user open the plain or stamped file in an external viewer. onCreate reads the
 * invoice number from the launching intent and starts the PDF fetch. The Stamp button leads
 * through runtime permissions, a Bluetooth check and the PIN dialog into startStampProcess. That
 * opens an overlay and runs beginStampTask_KS on a worker thread: scan, connect, check the PIN,
 * read holder data and the imprint, then post the imprint with the invoice. The UI thread and that
 * worker share userCancelled, isScanning and keymo, and the ks* fields carry holder details into
 * the display and the saved file name.
 */
package com.aldaza.testing.pdfstamper

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.zalvenix.k11.sdk.BSSurfaceView
import com.zalvenix.k11.sdk.Device
import com.zalvenix.k11.sdk.K11DriverBluetooth
import com.zalvenix.k11.sdk.K11SDK
import com.zalvenix.k11.sdk.K11SDKException
import com.zalvenix.k11.sdk.Keymo
import com.zalvenix.k11.sdk.KeymoState
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives the PIN dialog's OK and cancel callbacks through DialogInputPIN.PinDialogListener.
 * Every lateinit view field below is bound in setupViews, so no method may touch them before
 * onCreate has called it.
 */
class MainActivity : AppCompatActivity(), DialogInputPIN.PinDialogListener {

    /**
     * Non-null only while beginStampTask_KS is running. It is set once a matching device is found
     * and cleared in that run's finally block, so a non-null value makes a new run return at once.
     */
    private var keymo: Keymo? = null;
    private lateinit var textViewReturnDevice: TextView
    lateinit var buttonDone: Button
    lateinit var buttonStamp: Button
    private lateinit var buttonExit: ImageButton
    private lateinit var buttonCancel: Button
    private lateinit var progressBar: ProgressBar
    lateinit var buttonOpenPDF: LinearLayout
    private lateinit var stampContainer: FrameLayout
    private lateinit var stampView: FrameLayout
    private lateinit var stampBattery: ImageView
    lateinit var stampH1: TextView
    lateinit var stampH2: TextView
    private lateinit var stampTimer: LinearLayout
    private lateinit var stampTime: TextView
    private lateinit var stampUserInfo: TextView
    private lateinit var stampProcessAnimation: LottieAnimationView
    private lateinit var stampCompleteAnimation: LottieAnimationView
    private lateinit var viewDarkener: View

    private lateinit var stampBackgroundView: View

    /**
     * Written by the Cancel button on the UI thread and polled by the stamping code between steps,
     * so a cancel is noticed only at the next check. beginStampTask_KS sets it to false when a run
     * starts and again in its finally block.
     */
    private var userCancelled: Boolean = false


    /**
     * Holder details filled from the device state during a stamp. ksFileTimeStamp becomes part of
     * the saved file name in openPdfFromUrl when haveStampedPDF is true.
     */
    var ksName = ""
    var ksCompany = ""
    var ksTimeStamp = ""
    var ksKeysealID = ""
    var ksCompanyID = ""
    var ksUserEMail = ""
    var ksFileTimeStamp = ""

    /**
     * Decides between the plain and the stamped variant of the label, icon and file name in
     * setupOpenButton and openPdfFromUrl.
     */
    var haveStampedPDF = false

    /**
     * isScanning is set by the stamping worker after the scan starts and is cleared in its finally
     * block. While showingPINEntry is true, toggleProcessingState changes nothing on screen.
     */
    private var isScanning: Boolean = false
    private var showingPINEntry: Boolean = false
    /**
     * The Open button downloads from this address. onCreate fills it from urlPDF_Link, and
     * loadStampedPDF switches it to the stamped link; both replace "XXXX" with the invoice number.
     */
    private var openPDFLink = ""

    /**
     * Result of the request launched by checkBluetoothAndStoragePermissions. The flow goes on to
     * handlePermissionsState only when no requested permission was denied; otherwise the denied
     * names are shown. Registration happens as a property initializer because launchers must be
     * registered before the activity is started.
     */
    private val requestPermissionsLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val deniedPermissions = permissions.filter { !it.value }

        if (deniedPermissions.isEmpty()) {
            handlePermissionsState()
        } else {
            showPermissionAlert(deniedPermissions.keys.toList())
        }
    }


    /**
     * Order matters here. setupViews must bind the lateinit views before setupButtonListeners and
     * closeStampDialog use them. closeStampDialog runs at once on the main thread and unlocks the
     * buttons, and then createPDFByGet locks them again while the PDF loads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        Log.e("MyStamp", "onCreate....")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupViews()
        setupButtonListeners()
        closeStampDialog()
        buttonDone.visibility = View.GONE
        haveStampedPDF = false

        setupOpenButton()
        buttonOpenPDF.visibility = View.VISIBLE



        // 1) get the deep‑link, if any
        val dl: Uri? = intent?.data

        // Only logs the deep link; the invoice value used below is read from the intent again.
        if (dl != null) {
            Log.d("MyStamp", "Scheme: ${dl.scheme}")
            Log.d("MyStamp", "Host    ${dl.host}")
            Log.d("MyStamp", "Path:   ${dl.path}")
            for (param in dl.queryParameterNames) {
                Log.d("MyStamp", "Query parameter '$param': ${dl.getQueryParameter(param)}")
            }
        }

        // A missing, empty or non-numeric invoice parameter falls back to the fixed number.
        // Parsing also normalizes the text: "00123" becomes 123, so invoice is "123" in the
        // toolbar, the fetch and the links.
        val invoiceNumber: Long = intent?.data
            ?.getQueryParameter("invoice")
            ?.toLongOrNull()
            ?: 20240617000

        invoice = invoiceNumber.toString()
        setToolbar(invoice)
        Log.d("MyStamp", invoice)
        createPDFByGet(invoice)

        // The Open button reads this link only when clicked, so setting it after the fetch has
        // been launched is enough.
        openPDFLink = urlPDF_Link.replace("XXXX", invoice)
    }

    private fun createInvoiceExample() {}

    /**
     * Binds every view field. It must run before any other method here, since reading an unset
     * lateinit property throws.
     */
    private fun setupViews() {
        buttonStamp = findViewById(R.id.buttonStamp)
        buttonDone = findViewById(R.id.buttonDone)
        buttonOpenPDF = findViewById(R.id.buttonOpenPDF)
        buttonCancel = findViewById(R.id.buttonCancel)

        buttonExit = findViewById(R.id.closeButton)
        textViewReturnDevice = findViewById(R.id.textView_returnDevice)
        progressBar = findViewById(R.id.progressBar)
        viewDarkener = findViewById(R.id.view_darkener)

        val dummyOnTouchListener: (View, MotionEvent) -> Boolean = { v, event ->
            // Consume all touch events to prevent them from reaching
            // any views underneath this one.
            true
        }
        viewDarkener.setOnTouchListener(dummyOnTouchListener)

        stampContainer = findViewById(R.id.stampContainer)
        stampView = findViewById(R.id.stampView)
        stampBattery = findViewById(R.id.imageViewBattery)
        stampH1 = findViewById(R.id.textViewH1)
        stampH2 = findViewById(R.id.textViewH2)
        stampTimer = findViewById(R.id.layoutTimer)
        stampTime = findViewById(R.id.textViewTimer)
        stampUserInfo = findViewById(R.id.textViewUserInfo)
        stampProcessAnimation = findViewById(R.id.loading_animation)
        stampCompleteAnimation = findViewById(R.id.ok_animation)

        stampBackgroundView = findViewById(R.id.stampBackgroundView)

        stampBackgroundView.setOnTouchListener { v, event ->
            // Consume all touch events so they do not reach the views underneath
            true
        }

        // Enabling this view does not decide whether a click does anything; the click handler
        // checks alpha instead.
        buttonOpenPDF.isEnabled = true

    }

    /**
     * Reads haveStampedPDF once and swaps the label and icon. A later change to the flag shows
     * nothing until this method is called again.
     */
    fun setupOpenButton() {
        val buttonText = findViewById<TextView>(R.id.buttonOpenPDFText)
        val buttonImage = findViewById<ImageView>(R.id.buttonOpenPDFImage)

        if (haveStampedPDF) {
            buttonText.text = getString(R.string.open_pdf)
            buttonImage.setImageResource(R.drawable.document)
        } else {
            buttonText.text = getString(R.string.certify_pdf)
            buttonImage.setImageResource(R.drawable.keymo)
        }
    }

    /**
     * Makes the toolbar the action bar. The title is the invoice_number string followed directly
     * by the invoice text, with no separator added here.
     */
    private fun setToolbar(invoice: String) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar: ActionBar? = supportActionBar
        actionBar?.title = getString(R.string.invoice_number) + invoice
    }

    private fun setupButtonListeners() {
        // Both handlers end the task and then the whole process. Nothing still queued on the main
        // thread and no running stamp thread gets to finish.
        buttonExit.setOnClickListener {
            finishAndRemoveTask()
            System.exit(0)
        }

        buttonDone.setOnClickListener {
            finishAndRemoveTask()
            System.exit(0)
        }

        // Alpha serves as this button's enabled flag. Locking code in this class sets 0.2 and
        // unlocking sets 1, so clicks during loading, PIN entry or stamping are ignored here.
        buttonOpenPDF.setOnClickListener {
            Log.e("KEYSEAL", "buttonOpenPDF.setOnClickListener CALLED")

            if (buttonOpenPDF.alpha > 0.5f) {
                Log.e("KEYSEAL", "buttonOpenPDF.alpha > 0.5f CALLED")
                openPdfFromUrl(this, openPDFLink)
            }
        }

        buttonStamp.setOnClickListener {
            checkPermissionsAndProceed()
        }

        // Only raises the flag. The overlay closes when the stamping code next checks the flag and
        // throws its cancellation exception.
        buttonCancel.setOnClickListener {
            userCancelled = true
        }



    }

    /**
     * Clears any earlier PIN and locks the buttons before the dialog appears. showingPINEntry
     * keeps toggleProcessingState from changing the screen until onPinDialogOK or
     * onPINDialogCancel clears it.
     */
    private fun openPIN_DialogBox() {
        pinCode = ""
        showingPINEntry = true
        buttonStamp.isEnabled = false
        buttonOpenPDF.alpha = 0.2f
        Log.e("KEYSEAL", "openPIN_DialogBox")
        val dialog = DialogInputPIN()
        dialog.show(supportFragmentManager, "DialogInputPIN")
    }

    /**
     * Only the trimmed length is checked. " 1234 " is stored as "1234" and "12a4" also passes,
     * while "123" shows the invalid-PIN alert and unlocks the buttons again.
     */
    override fun onPinDialogOK(pin: String) {
        // User clicked OK in the dialog
        Log.e("KEYSEAL", "PIN entered")
        showingPINEntry = false
        // Handle the PIN text or perform an action here
        if (pin.trim().length == 4) {
            pinCode = pin.trim()

            startStampProcess()
        } else {

            showAlertDialog(getString(R.string.msg_invalid_pin))
            buttonStamp.isEnabled = true
            buttonOpenPDF.alpha = 1f
        }
    }

    /**
     * Undoes the locks set by openPIN_DialogBox.
     */
    override fun onPINDialogCancel() {
        showingPINEntry = false
        buttonStamp.isEnabled = true
        buttonOpenPDF.alpha = 1f
    }

    // Loads the stamped PDF into the WebView and points the open link at the stamped file
    fun loadStampedPDF() {
        // lifecycleScope dispatches to the main thread, so this can be called from a background
        // thread and the WebView is still touched on the main thread.
        Log.e("KEYSEAL", "loadStampedPDF CALLED")
        lifecycleScope.launch {
            val webView = findViewById<WebView>(R.id.webView)
            webView.settings.javaScriptEnabled =
                true // Enable JavaScript if your PDF viewer needs it
            webView.settings.allowFileAccess = true // Allow file access
            webView.settings.domStorageEnabled =
                true    // Enable DOM storage if needed
            // StampWebViewClient closes the stamp overlay and shows Done once the stamped PDF has loaded
            webView.webViewClient = StampWebViewClient(this@MainActivity)
            // The WebView shows linkStamp, while openPDFLink now points at urlPDF_StampedLink.
            // From here on, Open downloads the stamped file.
            var linkStamp = urlPDF_Stamped.replace("XXXX", invoice)
            openPDFLink = urlPDF_StampedLink.replace("XXXX", invoice)
            Log.d("MyStamp", linkStamp)
            webView.loadUrl(linkStamp)
        }
    }

    /**
     * Each create* helper below first shows the loading state and then runs its network call on
     * Dispatchers.IO inside lifecycleScope, so the call is cancelled when the activity is
     * destroyed.
     */
    private fun createStampedPDFByGet(invNumber: String) {
        toggleProcessingState(true)
        // Create a CoroutineScope with a lifecycle-aware context
        lifecycleScope.launch(Dispatchers.IO) {
            fetchStampedPdf(invNumber)
        }
    }

    private fun createPDFByGet(invNumber: String) {
        toggleProcessingState(true)

        // Create a CoroutineScope with a lifecycle-aware context
        lifecycleScope.launch(Dispatchers.IO) {
            fetchPdfByGet(invNumber, this@MainActivity)
        }
    }

    /**
     * Called from the stamping worker thread. Because the stamp overlay is visible then,
     * toggleProcessingState(true) returns before touching any view. base64 is the URL-encoded data
     * URI built in beginStampTask_KS.
     */
    private fun createStampedPDFByPost(invNumber: String, base64: String) {
        toggleProcessingState(true)

        // Create a CoroutineScope with a lifecycle-aware context
        lifecycleScope.launch(Dispatchers.IO) {
            postStampedPdf(invNumber, base64)
        }
    }


    /**
     * Same as above, but the post goes through postStampedPdfWithoutImage and carries no image.
     */
    private fun createStampedPDFByPost(invNumber: String) {
        toggleProcessingState(true)

        // Create a CoroutineScope with a lifecycle-aware context
        lifecycleScope.launch(Dispatchers.IO) {
            postStampedPdfWithoutImage(invNumber)
        }
    }

    // create GET type call
    @Throws(IOException::class)
    fun performGetCall(url: URL):String {
        // Both timeouts are 15 s. A 200 status returns the whole body as one string; any other
        // status returns an "Error: ..." string instead of throwing, so callers must tell the two
        // apart by content. Connection and read failures still throw, and the connection is always
        // disconnected in finally.
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"

            connection.connectTimeout = 15000
            connection.readTimeout = 15000

            val responseCode = connection.responseCode
            return if (responseCode == HttpURLConnection.HTTP_OK) {
                connection.inputStream.bufferedReader().use { it.readText() }
            } else {
                "Error: Server responded with code $responseCode"
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Uses a fresh CoroutineScope rather than lifecycleScope, so the post and the following
     * showCreatePdfResult keep running after the activity is destroyed. The only form field sent
     * is invoice.
     */
    private fun createPDF(invNumber: String) {
        Log.d("MyStamp", "createPDF")
        toggleProcessingState(true)

        CoroutineScope(Dispatchers.IO).launch {
            val url = URL(urlMakePDF)
            Log.d("MyStamp", urlMakePDF)
            val postDataParams = hashMapOf<String, String>()
            Log.d("MyStamp", "I am sending invoice: " + invNumber)
            postDataParams["invoice"] = invNumber
            Log.d("MyStamp", "SENDING VALUES")
            for ((key, value) in postDataParams) {
                Log.d("MyStamp", "$key: $value")
            }
            val response = performPostCall(url, postDataParams)
            Log.d("MyStamp", "RESULT ->")
            Log.d("MyStamp", response)

            // Switch back to the Main thread to update the UI with showPdfResult
            CoroutineScope(Dispatchers.Main).launch {
                showCreatePdfResult(response, this@MainActivity, invNumber)
            }
        }
    }

    /**
     * The call is package-qualified on purpose. An unqualified call would resolve to this member
     * itself, because members win over top-level functions, and would recurse without end.
     */
    suspend fun performPostCall(url: URL, postData: String): String = withContext(Dispatchers.IO) {
        com.aldaza.testing.pdfstamper.performPostCall(url, postData)
    }

    // Form-encoded POST
    @Throws(UnsupportedEncodingException::class, ProtocolException::class)
    private fun performPostCall(url: URL, postDataParams: HashMap<String, String>): String {
        // Writes the form body as UTF-8 and closes it before reading the status. On 200 the
        // response lines are appended with no separator, so a multi-line body comes back with its
        // line breaks removed. Any other status returns a fixed error string, and failures while
        // connecting still throw.
        val conn = url.openConnection() as HttpURLConnection
        conn.readTimeout = 15000
        conn.connectTimeout = 15000
        conn.requestMethod = "POST"
        conn.doInput = true
        conn.doOutput = true

        val os: OutputStream = BufferedOutputStream(conn.outputStream)
        val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
        writer.write(getPostDataString(postDataParams))
        writer.flush()
        writer.close()
        os.close()

        val responseCode = conn.responseCode
        if (responseCode == HttpURLConnection.HTTP_OK) {
            val input: InputStream = BufferedInputStream(conn.inputStream)
            val reader = BufferedReader(InputStreamReader(input))
            val response = StringBuilder()
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                response.append(line)
            }
            return response.toString()
        } else {
            return "Error: Could not reach the web service."
        }
    }

    /**
     * URL-encodes each key and value and joins the pairs with "&". For example {"invoice" to
     * "123", "note" to "a b"} gives "invoice=123&note=a+b", though the pair order follows HashMap
     * iteration. An empty map gives "".
     */
    @Throws(UnsupportedEncodingException::class)
    private fun getPostDataString(params: HashMap<String, String>): String {
        val result = StringBuilder()
        var first = true
        for ((key, value) in params) {
            if (first) {
                first = false
            } else {
                result.append("&")
            }
            result.append(URLEncoder.encode(key, "UTF-8"))
            result.append("=")
            result.append(URLEncoder.encode(value, "UTF-8"))
        }
        return result.toString()
    }

    /**
     * Shows or hides the spinner and dimming layer and locks or unlocks the Stamp and Open buttons
     * to match.
     */
    fun toggleProcessingState(isProcessing: Boolean) {

        // Turning processing on while the stamp overlay is visible does nothing, so calls made
        // during a stamp never cover the overlay with the spinner. Turning it off always goes on
        // to the steps below.
        val isStamping = (isProcessing && stampContainer.visibility == View.VISIBLE)
        if (isStamping) return

        if (!showingPINEntry) {
            progressBar.visibility = if (isProcessing) View.VISIBLE else View.GONE
            viewDarkener.visibility = if (isProcessing) View.VISIBLE else View.GONE

            // Example: toggleProcessingState(false) while the overlay is still shown hides the
            // spinner, but Stamp stays disabled and Open stays dimmed until closeStampDialog runs.
            val isPerformingStamp = (stampContainer.visibility == View.VISIBLE || showingPINEntry)

            if (isPerformingStamp) {
                buttonStamp.isEnabled = false
                buttonOpenPDF.alpha = 0.2f

            } else {
                buttonStamp.isEnabled = !isProcessing
                buttonOpenPDF.alpha = if (isProcessing) 0.2f else 1f

            }
        }
    }

    /**
     * Posts to the UI thread, so worker and download threads call it directly. The dialog is not
     * cancelable, so only OK dismisses it.
     */
    fun showAlertDialog(alertMsg: String) {
        // Ensure this is run on the UI thread
        runOnUiThread {
            val ad = AlertDialog.Builder(this)
            ad.setMessage(alertMsg)
            ad.setPositiveButton("OK") { dialog, _ -> }
            ad.setCancelable(false)
            ad.show()
        }
    }

    /**
     * prepareStampDialog resets the overlay before openStampDialog makes it visible. Only then
     * does beginStampTask_KS start its worker thread.
     */
    private fun startStampProcess() {
        prepareStampDialog()
        openStampDialog()
        beginStampTask_KS()
    }

    /**
     * Exit also stays disabled until closeStampDialog re-enables it.
     */
    private fun openStampDialog() {
        Log.e("MyStamp", "openStampDialog")
        buttonStamp.isEnabled = false
        buttonOpenPDF.alpha = 0.2f

        buttonExit.isEnabled = false
        stampContainer.visibility = View.VISIBLE
    }

    /**
     * Returns the overlay to its starting state. "1000" selects the default battery image (999 or
     * more), and the timer text of 20 matches the 20 s scan limit in beginStampTask_KS. User info
     * is cleared and set to the warning colour, which beginStampTask_KS swaps for the info colour
     * once holder data arrives.
     */
    private fun prepareStampDialog() {

        Log.e("MyStamp", "prepareStampDialog")

        // Reset visibity states to default
        stampBattery.visibility = View.VISIBLE
        setBatteryImage("1000")
        stampH1.text = getString(R.string.place_hanko_below)
        stampH2.text = getString(R.string.stat_looking_4_ks)

        stampUserInfo.text = ""
        // Reset text color to default
        val defaultTextColor = ContextCompat.getColor(this, R.color.txtStampUserWarningColor)
        stampUserInfo.setTextColor(defaultTextColor)

        stampProcessAnimation.visibility = View.GONE
        stampCompleteAnimation.visibility = View.GONE

        stampTime.text = "20"
        stampH1.visibility = View.VISIBLE
        stampTimer.visibility = View.VISIBLE
        stampH2.visibility = View.VISIBLE

        stampView.visibility = View.VISIBLE

        buttonCancel.visibility = View.VISIBLE
        buttonCancel.isEnabled = true

        buttonDone.visibility = View.GONE
    }

    /**
     * Can be called from any thread because it posts to the UI thread; on the main thread it runs
     * at once.
     */
    fun closeStampDialog() {
        runOnUiThread {
            Log.e("MyStamp", "closeStampDialog")
            buttonStamp.isEnabled = true
            buttonOpenPDF.alpha = 1f

            buttonExit.isEnabled = true
            stampContainer.visibility = View.GONE
        }
    }

    /**
     * Runs on the main thread and steps the overlay through the same status texts as
     * beginStampTask_KS on fixed delays, contacting no device. showUserInfo fills in fixed values.
     * A cancel seen at any check throws the local exception and closes the overlay; otherwise it
     * ends by posting without an image.
     */
    private fun beginStampTask() {
        Log.e("MyStamp", "beginStampTask")
        lifecycleScope.launch(Dispatchers.Main) {
            class StampCancelledException : Exception()

            try {

                delay(2000L)
                if (userCancelled) throw StampCancelledException()

                stampTimer.visibility = View.GONE
                stampH2.text = getString(R.string.stat_connecting)
                delay(700L)
                if (userCancelled) throw StampCancelledException()

                stampH1.text = getString(R.string.stat_connected)
                stampH2.text = getString(R.string.stat_validating_pin)

                runOnUiThread {
                    stampView.visibility = View.GONE
                    stampProcessAnimation.visibility = View.VISIBLE
                }

                delay(300L)
                if (userCancelled) throw StampCancelledException()

                stampH2.text = getString(R.string.stat_pin_valid)

                delay(300L)
                if (userCancelled) throw StampCancelledException()

                stampH2.text = getString(R.string.stat_accessing_user_data)
                delay(700L)
                if (userCancelled) throw StampCancelledException()

                setBatteryImage("65")
                showUserInfo()

                stampH1.text = getString(R.string.text_processing_data)
                stampH2.text = getString(R.string.stat_getting_image)
                delay(2000L)
                if (userCancelled) throw StampCancelledException()

                stampH2.text = getString(R.string.stat_decoding_image)
                delay(300L)
                if (userCancelled) throw StampCancelledException()

                stampH2.text = getString(R.string.stat_posting_data)
                createStampedPDFByPost(invoice)
            } catch (e: StampCancelledException) {
                closeStampDialog()
            }
        }
    }

    /**
     * Runs the device stamp on a plain background thread. It scans up to 20 s for a device named
     * from the light PIN, connects, checks the PIN, reads holder state, then reads and decodes the
     * imprint and posts it with the invoice. Failures jump to the catch, which picks an alert by
     * exception type and closes the overlay. The finally block always stops the surface view,
     * clears the flags, and disconnects and nulls keymo so a later run can start. On success the
     * overlay stays open while the post runs.
     */
    private fun beginStampTask_KS() {
        if (isScanning || keymo != null) {
            // If a scan is already in progress or keymo is already set, do not start another
            return
        }

        // Local types used only to jump to the catch. UserCancelledException is also thrown after
        // the timeout and no-device alerts have been shown, so the catch adds no second alert.
        class UserCancelledException : Exception()
        class InvalidImageException : Exception()

        userCancelled = false

        // Every use of this view is null-safe, so a layout without it simply skips the surface
        // animation.
        val bsSurfaceView: BSSurfaceView? = findViewById(R.id.bs_surface_view)

        thread {
            try {
                val pin = K11SDK.getLightPin()
                var devices: Array<Device> = arrayOf()
                var nameDevices: Array<Device> = arrayOf()

                // When getLightPin returns null, the surface view is not started and zero bytes
                // are used to build the name.
                val code = pin?.code ?: byteArrayOf(0, 0, 0, 0)

                runOnUiThread {
                    bsSurfaceView?.visibility = View.VISIBLE
                }
                pin?.let { bsSurfaceView?.start(it) }

                // isScanning is set only after startScan returns; if startScan throws, the finally
                // block clears the flag anyway.
                K11DriverBluetooth.startScan()
                isScanning = true

                // lastTime starts at 20 to match the text set by prepareStampDialog. The first
                // pass computes 20 and therefore posts no update.
                val startTime = System.currentTimeMillis()
                val maxDuration: Long = 20000 // 20 seconds
                var lastTime: Int = 20
                // Whether "HAVE DEVICE" is shown; kept here so this thread reads no view state.
                // prepareStampDialog cleared the text.
                var deviceShown = false

                // Spins without sleeping and calls enumerate twice per pass. It stops when a named
                // match appears, the user cancels, or 20 s have passed.
                while (devices.isNullOrEmpty()) {

                    if (userCancelled) {
                        Log.e("KEYSEAL", "Operation cancelled by the user")
                        break
                    }

                    nameDevices = K11DriverBluetooth.enumerate("") ?: arrayOf()

                    // %X prints each byte as unsigned hex with no zero padding, and code[0] is not
                    // used. For example bytes 0x01, 0x2B, 0x0C give "1" + "2B" + "C", so
                    // deviceName is "012BC".
                    var nameCode = String.format("%X", code[1])
                    nameCode += String.format("%X", code[2])
                    nameCode += String.format("%X", code[3])

                    val deviceName = '0' + nameCode

                    devices = K11DriverBluetooth.enumerate(deviceName)?: arrayOf()

                    val currentTime = System.currentTimeMillis()
                    val timeElapsed = currentTime - startTime
                    val timeRemaining = maxDuration - timeElapsed

                    // Integer division truncates toward zero. 15700 ms remaining shows 15, and a
                    // slightly overdue pass such as −300 ms shows 0 rather than a negative number.
                    val timeToDisplay = timeRemaining / 1000


                    // Looks at the first device from the empty-name enumerate and shows "HAVE
                    // DEVICE" only when its nickname is exactly "Embedded". deviceShown limits
                    // this to one UI post per change instead of one per pass.
                    if (nameDevices.isNullOrEmpty()) {

                        // if must show we have a device or not
                        if (deviceShown) {
                            deviceShown = false
                            runOnUiThread() {
                                stampUserInfo.text = ""
                            }
                        }
                    } else {
                        val nameDevice = nameDevices[0].nickname
                        if (nameDevice == "Embedded") {
                            // as this is continuous, check if already set the text
                            if (!deviceShown) {
                                deviceShown = true
                                runOnUiThread() {
                                    stampUserInfo.text  = "HAVE DEVICE"
                                }
                            }
                        } else {
                            // as this is continuous, check if already set the text
                            if (deviceShown) {
                                deviceShown = false
                                runOnUiThread() {
                                    stampUserInfo.text = ""
                                }
                            }


                        }
                    }

                    val timeInt: Int = timeToDisplay.toInt()
                    if (timeInt != lastTime) {
                        updateTime(timeInt)
                        lastTime = timeInt
                    }

                    if (System.currentTimeMillis() - startTime >= maxDuration) {
                        Log.e("KEYSEAL", "Timeout reached while scanning for devices")
                        break // Exit the loop if the maximum duration is exceeded
                    }
                }

                // Runs on every exit from the loop, including cancel and timeout, so the
                // processing view appears before the outcome checks below.
                runOnUiThread() {
                    updateH2( "")
                    bsSurfaceView?.visibility = View.GONE
                    stampTimer.visibility = View.GONE
                    stampH2.visibility = View.VISIBLE
                    stampView.visibility = View.GONE

                    // Show the processing view
                    stampProcessAnimation.visibility = View.VISIBLE
                }

                // Outcomes: a cancel alerts only when the first empty-name device is "Embedded"
                // and no named match was found. No device at all gives the timed-out alert. Some
                // device but no match gives cant-connect, or not-activated for "Embedded". A
                // timeout with one non-"Embedded" device nearby therefore shows cant-connect, not
                // timed-out.
                if (userCancelled) {
                    if (!nameDevices.isNullOrEmpty() && devices.isNullOrEmpty()) {
                        if (nameDevices[0].nickname == "Embedded") {
                            // Show not activated
                            showAlertDialog(getString(R.string.stat_res_ks_not_activated))
                        }
                    }

                    throw UserCancelledException()
                }

                if (nameDevices.isNullOrEmpty()) {

                    showAlertDialog(getString(R.string.stat_res_ks_timed_out))
                    throw UserCancelledException()
                }
                else {
                    if (devices.isNullOrEmpty()) {
                        var alertMsg: String = getString(R.string.stat_res_cant_connect)

                        if (nameDevices[0].nickname == "Embedded") {
                            // Show not activated
                            alertMsg = getString(R.string.stat_res_ks_not_activated)
                        }

                        showAlertDialog(alertMsg)

                        throw UserCancelledException()
                    }
                }

                updateH2( getString(R.string.stat_connecting))

                Log.e("KEYSEAL", "Set KEYMO")
                // When several devices match, only the first is used.
                keymo = K11DriverBluetooth.newKeymo(devices[0])

                Log.e("KEYSEAL", "Connect KEYMO")
                keymo?.connect()

                Log.e("KEYSEAL", "KEYMO Connected")
                updateH1(getString(R.string.stat_connected))
                updateH2( getString(R.string.stat_connected))

                // The cancel flag is read only between SDK calls; connect, checkPin and
                // readImprint are not interrupted by it.
                if (userCancelled) throw UserCancelledException()

                // A rejected PIN reaches the catch, where K11SDKException.ERROR_CHECK_INCORRECT is
                // turned into the invalid-PIN message.
                keymo?.checkPin(pinCode)
                updateH2( getString(R.string.stat_accessing_user_data))


                // The holder fields listed here are cleared and a fresh time is taken, so a null
                // state leaves them empty apart from ksTimeStamp.
                var state: KeymoState? = keymo?.checkState()
                ksKeysealID = ""
                ksCompany = ""
                ksKeysealID = ""
                ksCompanyID = ""
                ksUserEMail = ""
                ksTimeStamp = getCurrentTimeWithTimeZone()
                ksFileTimeStamp = ""

                if (state != null) {

                    // Only the leading zeros are stripped. For example, "00A10" becomes "A10".
                    ksKeysealID = state.se_id.trimStart('0')

                    ksCompany = state.holder.owner.companyName
                    ksCompanyID = state.holder.owner.id

                    var holderFirstName = state.holder.firstName
                    var holderLastName = state.holder.lastName

                    // Example: first name "ann" and last name "lee" give "LEE Ann" via
                    // getFullName.
                    ksName = getFullName(holderFirstName, holderLastName)

                    ksUserEMail = state.holder.email
                    ksFileTimeStamp = getFileTimeStamp(holderLastName)

                    // bat_level goes to setBatteryImage, which parses it with toInt. A non-numeric
                    // value throws NumberFormatException, which the catch below treats as an
                    // unknown exception: the overlay closes without an alert.
                    val batLevel = state.info.bat_level

                    val logStr = """
                    
                    Battery  :  $batLevel %
                    Time     :  $ksTimeStamp  
                    - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
                    deviceID :  $ksKeysealID
                    company :   $ksCompany
                    name :      $ksName
                    email :     $ksUserEMail
                    - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
                    
                    """.trimIndent()

                    Log.e("KEYSEAL", logStr)

                    // battery status
                    setBatteryImage(batLevel)

                    // Switches the user info to the info colour; prepareStampDialog restores the
                    // warning colour on the next run.
                    val infoString = getInfoForDisplay(ksTimeStamp, ksKeysealID, ksName, ksCompany, ksUserEMail)
                    runOnUiThread {
                        val infoColor = ContextCompat.getColor(this, R.color.txtStampUserInfoColor)
                        stampUserInfo.setTextColor(infoColor)
                        stampUserInfo.text = infoString
                    }

                } else {
                    // check FAILED
                    Log.e("KEYSEAL", "Check State - FAILED!")
                }



                // Reached with or without a state. A null state only leaves the holder details
                // empty, and the stamp still goes on to read the imprint.
                updateH1(getString(R.string.text_processing_data))
                updateH2( getString(R.string.stat_getting_image))


                // Cleared first so that a failure below never leaves the previous run's image in
                // place.
                encodedImage = ""
                val inkan = keymo?.readImprint()

                if (userCancelled) throw UserCancelledException()

                // Both a null imprint and bytes that BitmapFactory cannot decode end in
                // InvalidImageException and the decoding-error alert.
                if (inkan == null) {
                    Log.e("KEYSEAL", "Not a valid imprint")
                    encodedImage = ""
                    throw InvalidImageException()
                }

                Log.e("KEYSEAL", "Decoding KEYSEAL Inkan")
                updateH2( getString(R.string.stat_decoding_image))

                val bitmap = BitmapFactory.decodeByteArray(inkan, 0, inkan.size)
                if (bitmap == null) {
                    Log.e("KEYSEAL", "Inkan Load Error: Not a valid Inkan")
                    encodedImage = ""
                    throw InvalidImageException()
                }

                // Base64.DEFAULT inserts line breaks, and URLEncoder then escapes them along with
                // '+', '/', '=' and the prefix. For example "data:image/png;base64," becomes
                // "data%3Aimage%2Fpng%3Bbase64%2C".
                val base64String = bitmapToBase64(bitmap)
                encodedImage = URLEncoder.encode("data:image/png;base64,$base64String", StandardCharsets.UTF_8.toString())
                if (userCancelled) throw UserCancelledException()

                updateH2( getString(R.string.stat_posting_data))
                // Cancel is disabled before posting because no cancel check follows this point.
                runOnUiThread() {
                    buttonCancel.isEnabled = false
                }
                // The post runs in lifecycleScope on Dispatchers.IO while this thread goes on to
                // finally and disconnects the device. The overlay is not closed on this path.
                createStampedPDFByPost(invoice, encodedImage)


                Log.e("KEYSEAL", "showAlertDialog")

            } catch (e: Exception) {
                // The alert depends on the exception type. UserCancelledException shows none,
                // since its alerts were already shown. InvalidImageException shows the decoding
                // error. K11SDKException shows code-specific text, falling back to "Code: n". Any
                // other exception shows nothing. Every failure then closes the overlay.
                if (e !is UserCancelledException) {
                    if (e is InvalidImageException) {
                        showAlertDialog(getString(R.string.stat_res_decoding_error))
                    } else if (e is K11SDKException) {
                        val errCode = e.errorCode
                        var errMsg = "K11SDKException Code: " + e.errorCode

                        if (errCode == K11SDKException.K11_SDK_ERROR_MAXIMUM_NUMBER_OF_PROOFS_REACHED) {
                            errMsg = "Maximum number of proofs reached."
                        } else if (errCode == K11SDKException.ERROR_CHECK_INCORRECT.toLong()) {
                            errMsg = resources.getString(R.string.msg_invalid_pin)
                        } else if (errCode == K11SDKException.K11_DRIVER_BLUETOOTH_ERROR_NOT_CONNECTED) {
                            errMsg = resources.getString(R.string.bt_required)
                        }

                        Log.e("KEYSEAL", errMsg)
                        showAlertDialog(errMsg)
                    }
                }
                runOnUiThread() {
                    closeStampDialog()
                }
            }
            finally {

                // Stopping the surface view is posted to the UI thread, while the flags and keymo
                // are cleared right here on the worker thread. Only after that can
                // beginStampTask_KS start again.
                runOnUiThread {
                    bsSurfaceView?.stop()
                    bsSurfaceView?.visibility = View.GONE
                }

                userCancelled = false
                isScanning = false

                // Disconnect errors are logged and swallowed so that keymo is always nulled. A
                // failed disconnect would otherwise leave keymo set and make the guard at the top
                // reject every later stamp.
                try {
                    keymo?.disconnect()
                } catch (e: Exception) {
                    Log.e("KEYSEAL", "Error while disconnecting: ${e.message}")
                    e.printStackTrace()
                }

                keymo = null

                Log.e("KEYSEAL", "finally end")
            }
        }

    }

    /**
     * These three helpers each post a single view update, so the worker thread can call them
     * directly.
     */
    private fun updateTime(newValue: Int) {
        runOnUiThread {
            stampTime.text = newValue.toString() // Update the UI
        }
    }
    private fun updateH1(newValue: String) {
        runOnUiThread {
            stampH1.text = newValue // Update the UI
        }
    }

    private fun updateH2(newValue: String) {
        runOnUiThread {
            stampH2.text = newValue // Update the UI
        }
    }

    /**
     * Overwrites the holder fields with fixed literal values instead of device data and displays
     * them. Only beginStampTask calls it.
     */
    private fun showUserInfo() {
        ksCompany = "Acme Trading Co"
        ksKeysealID = "17f1232242d5e9e2d21"
        ksUserEMail = "alex.smith@mail.example"
        ksTimeStamp = getCurrentTimeWithTimeZone()
        ksName = getFullName("Alex B", "Smith")

        val infoString = getInfoForDisplay(ksTimeStamp, ksKeysealID, ksName, ksCompany, ksUserEMail)
        runOnUiThread {
            stampUserInfo.text = infoString // Update the UI
        }
    }

    /**
     * Expects an integer string; anything else makes toInt throw. Examples: "1000" gives the
     * default image, "82" gives battery80, "35" gives battery50 and "19" gives battery0.
     */
    private fun setBatteryImage(batLevelStr: String) {
        val batLevelInt = batLevelStr.toInt()

        var iBatID = 0
        if (batLevelInt >= 999) {
            // default image
            iBatID = R.drawable.battery
        } else if (batLevelInt >= 90) {
            // 100% full
            iBatID = R.drawable.battery100
        } else if (batLevelInt >= 75) {
            // 75% full
            iBatID = R.drawable.battery80
        } else if (batLevelInt >= 50) {
            // great around 50%-75%
            iBatID = R.drawable.battery50g
        } else if (batLevelInt >= 35) {
            // good around 35%-50%
            iBatID = R.drawable.battery50
        } else if (batLevelInt >= 20) {
            // warning < 35%
            iBatID = R.drawable.battery20
        } else {
            // critical < 20%
            iBatID = R.drawable.battery0
        }

        runOnUiThread {
            stampBattery.setImageResource(iBatID)
        }
    }

    /**
     * The pattern uses year, month and day markers with 24-hour time and the short zone name.
     * Locale.JAPAN decides how that zone name is rendered.
     */
    private fun getCurrentTimeWithTimeZone(): String {
        val now = ZonedDateTime.now()
        val formatter = DateTimeFormatter.ofPattern("yyyy年M月d日 HH:mm:ss z", Locale.JAPAN)
        return now.format(formatter)
    }

    /**
     * Returns the fixed prefix, then the yyyyMMdd_HHmm time, then "jp_" and the last name exactly
     * as received from the device. The result starts with "_", which openPdfFromUrl follows with
     * another "_".
     */
    private fun getFileTimeStamp(lName: String): String {
        val now = ZonedDateTime.now()
        val formatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmm", Locale.JAPAN)
        return "_認証済_" + now.format(formatter) + "jp_" + lName
    }

    private fun containsJapaneseCharacters(input: String): Boolean {
        // Each Char is tested on its own UTF-16 code, so characters outside the two ranges, such
        // as half-width katakana, do not count.
        return input.any { it.code in 0x3040..0x30FF || it.code in 0x4E00..0x9FAF } // Hiragana, Katakana, Kanji ranges
    }

    /**
     * The last name is upper-cased and the first letter of the first name capitalized. ("ann",
     * "lee") gives "LEE Ann". A last name containing kana or kanji is joined to the first name
     * with no space.
     */
    private fun getFullName(firstName: String, lastName: String): String {
        val lastName = lastName.uppercase(Locale.ROOT)
        val firstName = firstName.replaceFirstChar { it.uppercaseChar() }

        // Check if lastName contains Japanese characters
        return  if (containsJapaneseCharacters(lastName) ) {
            "$lastName$firstName"
        } else {
            "$lastName $firstName"
        }
    }

    /**
     * Builds four lines: the date, "KEYSEALID " with the id, company and name joined by " - ", and
     * the email.
     */
    private fun getInfoForDisplay(stampDate: String, keysealId: String, fullName: String, company: String, email: String): String {
        return "$stampDate\n" +
                "KEYSEALID $keysealId\n" +
                "$company - $fullName\n" +
                "$email"
    }

    @Throws(IOException::class)
    fun loadImageFromAssets(context: Context, fileName: String): Bitmap? {
        val assetManager = context.assets
        var inputStream: InputStream? = null
        var bitmap: Bitmap? = null
        try {
            inputStream = assetManager.open(fileName)
            bitmap = BitmapFactory.decodeStream(inputStream)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }
        return bitmap
    }

    /**
     * PNG is lossless, so the quality argument has no effect. Base64.DEFAULT output contains line
     * breaks, which beginStampTask_KS escapes by URL-encoding.
     */
    fun bitmapToBase64(bitmap: Bitmap): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }

    private fun showPermissionAlertX(deniedPermissions: List<String>) {
        val message = deniedPermissions.joinToString(separator = ", ") +
            "\n\n設定でアクセス許可を有効にしてください。"

        AlertDialog.Builder(this)
            .setTitle("アクセス許可が拒否されました")
            .setMessage(message)
            .setPositiveButton("設定を開く") { dialog, which ->
                // Open the app settings
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", packageName, null)
                }
                startActivity(intent)
            }
            .setNegativeButton("キャンセル") { dialog, which ->
                dialog.dismiss()
            }
            .create()
            .show()
    }


    /**
     * Registered at construction like the launcher above. On the first denied permission it shows
     * the alert and leaves the lambda; an empty result map goes straight to
     * handlePermissionsState.
     */
    private val requestPermissionsLauncherX = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.isNotEmpty()) {
            // we see some update in the permissions
            permissions.forEach { (permission, isGranted) ->
                if (!isGranted) {
                    val deniedPermissions = permissions
                        .filter { !it.value }
                        .mapKeys { it.key }

                    showPermissionAlert(deniedPermissions.keys.toList())
                    return@registerForActivityResult
                }
            }
        }

        handlePermissionsState()
    }

    /**
     * Lists the raw permission names joined by ", " with fixed Japanese title and buttons. The
     * positive button opens this package's app-details settings, and the dialog stays cancelable.
     */
    private fun showPermissionAlert(deniedPermissions: List<String>) {
        val message = deniedPermissions.joinToString(separator = ", ") +
            "\n\n設定でアクセス許可を有効にしてください。"

        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("アクセス許可が拒否されました")
            .setMessage(message)
            .setPositiveButton("設定を開く") { dialog, which ->
                // Open the app settings
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", packageName, null)
                }
                startActivity(intent)
            }
            .setNegativeButton("キャンセル") { dialog, which ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    // Bluetooth implementation requirements
    // 1. Permissions for service discovery
    // 2. BT or WIFI adapter must be turned on

    private fun checkBluetoothAndStoragePermissions_ALLSCOPED(): Boolean {
        // Bluetooth permissions required for device discovery and connections
        val bluetoothPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // For Android 12+ (API 31+)
            Manifest.permission.BLUETOOTH_CONNECT
        } else {
            // For Android versions < 12
            Manifest.permission.ACCESS_COARSE_LOCATION
        }

        // Combine all required permissions into a list
        val permissionsToCheck = mutableListOf(
            bluetoothPermission,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        // The storage permission is chosen by API level: WRITE_EXTERNAL_STORAGE up to API 29,
        // MANAGE_EXTERNAL_STORAGE from API 30.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // Android 10 (API 29) and below
            permissionsToCheck.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            // Android 11+ (API 30+)
            permissionsToCheck.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }

        // Check if all required permissions are granted
        val allPermissionsGranted = permissionsToCheck.all { permission ->
            ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
        }

        if (!allPermissionsGranted) {
            // Request necessary permissions to both discover BT devices and manage file access
            requestPermissionsLauncher.launch(permissionsToCheck.toTypedArray())
        }

        return allPermissionsGranted
    }

    /**
     * Returns true only when everything is already granted. Otherwise it launches the request and
     * returns false, and the flow resumes in requestPermissionsLauncher's callback, so
     * handlePermissionsState runs at most once per click.
     */
    private fun checkBluetoothAndStoragePermissions(): Boolean {
        // Bluetooth permissions required for device discovery and connections
        val requiredPermissions = mutableListOf<String>()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // For Android 12 (API 31) and above
            requiredPermissions.add(Manifest.permission.BLUETOOTH_SCAN)
            requiredPermissions.add(Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            // For Android 11 (API 30) and below
            requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        // Check if all required permissions are granted
        val allPermissionsGranted = requiredPermissions.all { permission ->
            ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
        }

        if (!allPermissionsGranted) {
            // Request necessary permissions
            requestPermissionsLauncher.launch(requiredPermissions.toTypedArray())
        }

        return allPermissionsGranted
    }

    private fun checkPermissionsAndProceed() {
        val hasPermissions = checkBluetoothAndStoragePermissions()

        if (hasPermissions) {
            handlePermissionsState()
        }
    }

    /**
     * Bluetooth must be on before the PIN dialog opens. If it is off, an alert is shown and the
     * user has to press Stamp again.
     */
    private fun handlePermissionsState() {

        // If BT is turned on, start process
        if (!isBluetoothEnabled()) {
            showAlertDialog(resources.getString(R.string.bt_turn_on))
        } else {
            openPIN_DialogBox()
        }
    }

    // Check if bluetooth is on or off
    private fun isBluetoothEnabled(): Boolean {
        val btManager =
            getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // A device without Bluetooth has a null adapter, which counts as off.
        val bluetoothAdapter: BluetoothAdapter? = btManager.adapter

        return bluetoothAdapter?.isEnabled == true
    }

    private fun openPdfFromUrl_XX(context: Context, url: String) {
        // Downloads to a fixed "invoice.pdf" under the Downloads subdirectory of the app's
        // external files. Every failure is only printed.
        Thread {
            try {
                val urlConnection = URL(url).openConnection() as HttpURLConnection
                urlConnection.doInput = true
                urlConnection.connect()

                val inputStream: InputStream = urlConnection.inputStream
                val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "invoice.pdf")
                val outputStream = FileOutputStream(file)

                val buffer = ByteArray(1024)
                var bytesRead: Int
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }

                outputStream.close()
                inputStream.close()

                val uri: Uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)

                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, "application/pdf")
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.e("PDFView", "No application found to open PDF.")
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Runs on a plain thread because network I/O may not run on the main thread. It downloads into
     * the app-specific external files directory, replacing any file of the same name, and hands a
     * FileProvider URI with a read grant to a PDF viewer. An HTTP error status makes inputStream
     * throw, and that is only logged, with no alert.
     */
    private fun openPdfFromUrl(context: Context, url: String) {
        Log.e("KEYSEAL", url)
        Thread {
            try {
                val urlConnection = URL(url).openConnection() as HttpURLConnection
                urlConnection.doInput = true
                urlConnection.connect()

                // Example: invoice "123" gives "invoice123.pdf". A stamped file gives
                // "invoice123_" + ksFileTimeStamp + ".pdf", with two underscores in a row, because
                // ksFileTimeStamp begins with one.
                val fileName = if (haveStampedPDF) "invoice" + invoice + "_" + ksFileTimeStamp + ".pdf" else "invoice" + invoice + ".pdf"

                val inputStream: InputStream = urlConnection.inputStream
                val file = File(context.getExternalFilesDir(null), fileName)
                val outputStream = FileOutputStream(file)

                // The streams and the connection are released even when the download fails.
                try {
                    val buffer = ByteArray(1024)
                    var bytesRead: Int
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                } finally {
                    outputStream.close()
                    inputStream.close()
                    urlConnection.disconnect()
                }

                // The authority must match a FileProvider declared as packageName + ".provider"
                // whose paths cover this directory. Otherwise getUriForFile throws, and the outer
                // catch only logs it.
                val uri: Uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)

                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, "application/pdf")
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                // When no viewer is installed, the message shown depends on whether the file was
                // the stamped one.
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.e("KEYSEAL", "No application found to open PDF.")
                    // Show dialog box asking to install PDF reader

                    if (haveStampedPDF) {
                        showAlertDialog(getString(R.string.open_no_app_found))
                    } else {
                        showAlertDialog(getString(R.string.open_no_app_found_keyseal))
                    }
                }

            } catch (e: Exception) {
                Log.e("KEYSEAL", "openPdfFromUrl Exception: ${e.message}", e)
                e.printStackTrace()
            }
        }.start()
    }



}
