package ru.quamero.mig24.screen

import android.util.Base64
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.csp.CspUtils
import ru.quamero.mig24.pcsc.RalvitorReaderObserver
import ru.quamero.mig24.pkcs11.Pkcs11Handler
import ru.quamero.mig24.pkcs11.TokenManager
import ru.quamero.mig24.pki.GostOids
import ru.quamero.mig24.pki.SignatureResult
import ru.quamero.mig24.ui.theme.Mig24Blue
import ru.quamero.mig24.ui.theme.Mig24Orange
import ru.quamero.mig24.utility.ApplicationState

/**
 * Waits for the token, then does the work of the current state: NFC_SCREEN_CERTIFICATES lists the
 * token's certificates of the user's SNILS, NFC_SCREEN_SIGNATURE signs documentToSign's hash and
 * sends the signature. Any error is shown in a dialog whose closing returns to
 * applicationBackState.
 */
@Composable
fun NfcConnectScreen(activity: MainActivity, header: String) =
    TokenConnectContent(activity, header, helpFooter = false) { isLocked ->
        when (activity.applicationState) {
            ApplicationState.NFC_SCREEN_CERTIFICATES ->
                listTokenCertificates(activity, false, ApplicationState.CERTIFICATE_LIST_SCREEN)
            ApplicationState.NFC_SCREEN_SIGNATURE -> {
                val doc = activity.documentToSign
                // The document's thumbprint picks the certificate. With hashData false, docHash is
                // signed as is, so it must already be the GOST hash.
                val signResult = signOnToken(activity, doc.docThumbprint, doc.pinCode, doc.docHash, false)
                val signature = signResult.signature
                if (!signResult.valid || signature == null) {
                    signResult.error
                } else {
                    // NO_WRAP keeps the encoded signature on one line, with no inserted line
                    // breaks.
                    val signature64 = Base64.encodeToString(signature, Base64.NO_WRAP)
                    // A refused request is already shown by onSignDocument, so it only goes back.
                    val signed = activity.onSignDocument(
                        activity.applicationSettings.id,
                        doc.docGuid,
                        signature64,
                        isLocked.value,
                        { isLocked.value = true },
                        { isLocked.value = false })
                    // The local record changes only after the server accepted the signature. It
                    // stores the raw signature bytes, not the Base64 text that was sent.
                    if (signed) {
                        withContext(Dispatchers.IO) {
                            activity.appRepo.updateDocSignature(doc.docGuid, signature, currentUtcString())
                        }
                        activity.applicationState = ApplicationState.SIGNED_SCREEN
                    } else {
                        activity.applicationState = activity.applicationBackState
                    }
                    // Both branches return null, so this screen adds no dialog on top of the one
                    // onSignDocument shows.
                    null
                }
            }
            else -> null
        }
    }

/**
 * The layout both connect screens share: header with the back arrow to applicationBackState, the
 * request to connect the token, the progress bar while no error is shown, and the error dialog.
 * work does the job of each state the screen enters and returns the error text to show, or null.
 */
@Composable
internal fun TokenConnectContent(
    activity: MainActivity,
    header: String,
    helpFooter: Boolean,
    work: suspend (isLocked: MutableState<Boolean>) -> String?
) {
    var errorText by remember { mutableStateOf<String?>(null) }
    // Remembered, so one lock outlives recompositions and every run of work. onSignDocument and
    // onRegisterCert get its value and set or clear it through the callbacks.
    val isLocked = remember { mutableStateOf(false) }
    // Keyed on applicationState, so every state change cancels the running work and starts it
    // again for the new state. The returned text replaces the previous error, so any state that
    // work does not handle clears the dialog.
    LaunchedEffect(activity.applicationState) { errorText = work(isLocked) }
    val headerHeight = 66.dp
    val footerHeight = 60.dp

    errorText?.let { error ->
        // Both buttons close the dialog and leave the screen, so nothing is retried from here.
        CommonAlertDialog(
            onDismissRequest = { activity.applicationState = activity.applicationBackState },
            onConfirmation = { activity.applicationState = activity.applicationBackState },
            dialogTitle = "Ошибка",
            dialogText = error,
            confirmButtonText = "Закрыть",
            dismissButtonText = "Отмена",
            dialogIcon = ImageVector.vectorResource(id = R.drawable.dlg_icon_exclam),
            isQuestion = false
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.align(Alignment.TopCenter),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CommonScreenHeader(
                activity,
                header,
                activity.applicationBackState,
                modifier = Modifier.height(headerHeight)
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                CommonScreenText("Подключите Рутокен к устройству или приложите его к NFC-модулю", 16, 400)
                Spacer(modifier = Modifier.height(16.dp))
                // The bar runs only while no error is shown.
                CommonProgressBar(errorText == null, Mig24Orange, Mig24Blue)
            }
        }
        // GuidConnectScreen passes true and gets the help footer; NfcConnectScreen gets the plain
        // blue footer.
        if (helpFooter) {
            CommonHelpFooter(activity, Modifier.align(Alignment.BottomCenter))
        } else {
            CommonScreenFooter(
                activity,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(footerHeight)
                    .align(Alignment.BottomStart)
                    .background(Mig24Blue)
            )
        }
    }
}

/**
 * Waits for the token of the current mode, reads its valid GOST certificates (with noFilter false
 * only those of the user's SNILS) into certificateList and goes to listState; returns the error
 * text when the token could not be read.
 */
internal suspend fun listTokenCertificates(activity: MainActivity, noFilter: Boolean, listState: ApplicationState): String? {
    val snils = activity.applicationSettings.snils
    val result = if (!activity.applicationSettings.cspMode) {
        val token = TokenManager.getInstance().getSingleTokenAsync().await()
        withContext(Dispatchers.IO) {
            // runCatching turns any failure of opening the session or reading the certificates
            // into the Result, so the caller gets error text instead of an exception. use closes
            // the session either way.
            runCatching { token.openSession(false).use { Pkcs11Handler.findCertificates(it, snils, noFilter) } }
        }
    } else {
        val reader = RalvitorReaderObserver.getInstance().getSingleReaderAsync().await()
        withContext(Dispatchers.IO) { runCatching { CspUtils.findCertificates(reader.name, snils, noFilter) } }
    }
    // On failure this returns from listTokenCertificates itself, leaving certificateList and the
    // state as they were.
    val certificates = result.getOrElse {
        Log.e(TAG, it.message, it)
        return "Ошибка чтения сертификатов: ${it.message}"
    }
    // An id chosen in an earlier list is not carried over to the new one.
    activity.selectedCertificateId = -1
    activity.certificateList = certificates
    // The state changes last, so the list screen already finds the new list.
    activity.applicationState = listState
    return null
}

/**
 * Waits for the token of the current mode and signs data with the key of a certificate on it: the
 * one with the given thumbprint, or without a thumbprint the one selected in certificateList. With
 * hashData false data is a ready GOST R 34.11-2012 hash signed as is, with true it is hashed
 * first. A refused PIN or a missing certificate or key gives an invalid result with its error.
 */
internal suspend fun signOnToken(
    activity: MainActivity,
    thumbprint: String?,
    pinCode: String,
    data: ByteArray,
    hashData: Boolean
): SignatureResult {
    val signResult = SignatureResult(false, false, null, "")
    // The selection is read once, before the IO switch, and both modes use that value.
    val selected = activity.getSelectedCertificate(activity.certificateList)
    if (!activity.applicationSettings.cspMode) {
        val token = TokenManager.getInstance().getSingleTokenAsync().await()
        withContext(Dispatchers.IO) {
            try {
                token.openSession(false).use { session ->
                    session.login(pinCode)
                    try {
                        val certificate =
                            if (thumbprint != null) Pkcs11Handler.getSelectedCertificate(session, thumbprint)
                            else selected
                        if (certificate == null) {
                            signResult.failed = true
                            signResult.error = CERTIFICATE_NOT_FOUND
                        } else {
                            val keyPair = Pkcs11Handler.findKeyPairByPublicKey(session, certificate.publicKey)
                            signResult.signature = if (hashData) {
                                // The raw key value is 64 bytes for a 256-bit key and 128 for 512.
                                val hashOid =
                                    if (certificate.publicKey.size > 64) GostOids.DER_OID_3411_2012_512
                                    else GostOids.DER_OID_3411_2012_256
                                session.signData(keyPair.privateKey, data, hashOid)
                            } else {
                                // data goes to the key unchanged, so a hash of the wrong length
                                // fails here.
                                session.signHash(keyPair.privateKey, data)
                            }
                            signResult.valid = true
                        }
                    } finally {
                        session.logout()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
                signResult.valid = false
                signResult.failed = true
                signResult.error = "Ошибка подписания. Возможно, введен неверный ПИН-код."
            }
        }
    } else {
        val reader = RalvitorReaderObserver.getInstance().getSingleReaderAsync().await()
        withContext(Dispatchers.IO) {
            try {
                val certificate =
                    if (thumbprint != null) CspUtils.getSelectedCertificate(reader.name, thumbprint)
                    else selected
                // A null certificate and a certificate without a CSP container both end as "not
                // found".
                val container = certificate?.cspContainer
                if (container == null) {
                    signResult.failed = true
                    signResult.error = CERTIFICATE_NOT_FOUND
                } else if (hashData) {
                    // CspUtils fills signResult itself, including valid, the signature and any
                    // error.
                    CspUtils.signData(reader.name, container, pinCode, data, signResult)
                } else {
                    CspUtils.signHash(reader.name, container, pinCode, data, signResult)
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
                signResult.failed = true
                signResult.error = CERTIFICATE_NOT_FOUND
            }
        }
    }
    return signResult
}

/**
 * The current time as the UTC text the documents' dates use, e.g. 2024-03-05T10:15:30.000.
 */
private fun currentUtcString(): String {
    // A new formatter on every call, as a SimpleDateFormat must not be shared between threads.
    // Locale.US keeps the digits ASCII.
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)
    // Without this line the device's time zone would be used.
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format.format(getCurrentDateTime())
}

private const val TAG = "NfcConnectScreen"
private const val CERTIFICATE_NOT_FOUND = "Сертификат для подписания не найден на носителе."
