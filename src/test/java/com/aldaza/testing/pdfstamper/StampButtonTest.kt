package com.aldaza.testing.pdfstamper

import android.content.pm.PackageManager
import com.aldaza.testing.pdfstamper.AppDriver.alertMessage
import com.aldaza.testing.pdfstamper.AppDriver.allowBluetooth
import com.aldaza.testing.pdfstamper.AppDriver.answerPinDialog
import com.aldaza.testing.pdfstamper.AppDriver.assertButtonsFree
import com.aldaza.testing.pdfstamper.AppDriver.bluetoothPermissions
import com.aldaza.testing.pdfstamper.AppDriver.click
import com.aldaza.testing.pdfstamper.AppDriver.idle
import com.aldaza.testing.pdfstamper.AppDriver.openInvoice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 3 and 4: the Stamp button's permission and Bluetooth checks, and the PIN dialog. */
@RunWith(RobolectricTestRunner::class)
class StampButtonTest {
    @Test
    fun stampAsksForMissingPermissionsAndListsThoseDenied() {
        val activity = openInvoice("12345")
        assertTrue(activity.supportActionBar!!.title!!.endsWith("12345"))
        click(activity, R.id.buttonStamp)

        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(bluetoothPermissions.toList(), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        idle()
        val message = alertMessage()
        bluetoothPermissions.forEach { assertTrue(message, message.contains(it)) }
    }

    @Test
    fun stampWithBluetoothOffAsksToTurnItOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*bluetoothPermissions)
        val activity = openInvoice("12345")
        click(activity, R.id.buttonStamp)
        assertEquals(activity.getString(R.string.bt_turn_on), alertMessage())
    }

    @Test
    fun pinOfOtherThanFourDigitsIsRefusedAndFreesTheButtons() {
        allowBluetooth()
        val activity = openInvoice("12345")
        answerPinDialog(activity, "12")
        assertEquals(activity.getString(R.string.msg_invalid_pin), alertMessage())
        assertButtonsFree(activity)
    }

    @Test
    fun cancelledPinDialogFreesTheButtons() {
        allowBluetooth()
        val activity = openInvoice("12345")
        answerPinDialog(activity, "1234", ok = false)
        assertButtonsFree(activity)
    }
}
