package com.aldaza.testing.pdfstamper

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Asks for the Keymo's PIN and hands it to the activity, which implements PinDialogListener.
 */
class DialogInputPIN : DialogFragment() {

    interface PinDialogListener {
        fun onPinDialogOK(pin: String)
        fun onPINDialogCancel()
    }

    private lateinit var listener: PinDialogListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as PinDialogListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_input_pin, null)
        val pinInput = view.findViewById<EditText>(R.id.pinInput)
        isCancelable = false
        return AlertDialog.Builder(requireActivity())
            .setView(view)
            .setPositiveButton(R.string.confirm) { _, _ -> listener.onPinDialogOK(pinInput.text.toString()) }
            .setNegativeButton(R.string.cancel) { _, _ -> listener.onPINDialogCancel() }
            .create()
    }
}
