package ru.quamero.mig24.screen

import android.util.Base64
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.utility.ApplicationState

/**
 * Registration counterpart of NfcConnectScreen: GUID_SCREEN_CERTIFICATES lists all valid
 * certificates of the token (no SNILS filter), GUID_SCREEN_SIGNATURE signs the push token with the
 * certificate selected in the list and registers that certificate. Errors, including a refused
 * registration, are shown in a dialog whose closing returns to applicationBackState.
 */
@Composable
fun GuidConnectScreen(activity: MainActivity) =
    TokenConnectContent(activity, stringResource(R.string.hdr_retrieve_guid), helpFooter = true) { isLocked ->
        when (activity.applicationState) {
            ApplicationState.GUID_SCREEN_CERTIFICATES ->
                listTokenCertificates(activity, true, ApplicationState.GUID_CERTIFICATE_LIST_SCREEN)
            ApplicationState.GUID_SCREEN_SIGNATURE -> {
                // The same selection is what signOnToken falls back to without a thumbprint, so a
                // null here also makes the signing below fail with an error of its own.
                val certificate = activity.getSelectedCertificate(activity.certificateList)
                val pushToken = activity.applicationSettings.token
                // With no thumbprint, the certificate selected in the list signs, and with
                // hashData true the push token text is hashed first rather than signed as a ready
                // hash.
                val signResult = signOnToken(
                    activity, null, activity.documentToSign.pinCode, pushToken.toByteArray(), true)
                val signature = signResult.signature
                if (certificate == null || !signResult.valid || signature == null) {
                    signResult.error
                } else {
                    val result = activity.onRegisterCert(
                        Base64.encodeToString(certificate.content, Base64.NO_WRAP),
                        Base64.encodeToString(signature, Base64.NO_WRAP),
                        isLocked.value,
                        { isLocked.value = true },
                        { isLocked.value = false })
                    // Returning null shows no dialog, so a successful registration leaves for the
                    // document list instead of applicationBackState.
                    if (result.valid) {
                        activity.applicationState = ApplicationState.DOCUMENT_LIST_SCREEN
                        null
                    } else {
                        result.error
                    }
                }
            }
            else -> null
        }
    }
