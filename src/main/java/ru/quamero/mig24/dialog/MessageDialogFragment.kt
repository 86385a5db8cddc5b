package ru.quamero.mig24.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

/**
 * Title and text live only in constructor fields, so a fragment recreated by the system has no way
 * to get them back.
 */
class MessageDialogFragment(private val messageTitle: String, private val messageText: String) :
    DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction.
        val builder = activity?.let { AlertDialog.Builder(it) }
        builder?.setTitle(messageTitle)?.setMessage(messageText)?.setPositiveButton(
            "ЗАКРЫТЬ"
        ) { dialog, _ ->
            dialog.cancel()
        }
        // Create the AlertDialog object and return it.
        return builder?.create() ?: throw IllegalStateException("Activity cannot be null")
    }
}
