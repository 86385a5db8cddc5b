package ru.quamero.mig24.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

/**
 * Title and text are kept in the fragment's arguments, so a fragment recreated by the system gets
 * them back.
 */
class MessageDialogFragment() : DialogFragment() {

    constructor(messageTitle: String, messageText: String) : this() {
        arguments = Bundle().apply {
            putString("title", messageTitle)
            putString("text", messageText)
        }
    }

    private val messageTitle get() = requireArguments().getString("title")
    private val messageText get() = requireArguments().getString("text")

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
