/*
 * Draws the screen where the user enters the carrier PIN and confirms signing one document, and
 * hands that request to the NFC signing step. The document is read through DocViewModel as
 * observed state, so its details appear once the query emits. The certificate is looked up from
 * the activity's certificateList by selectedCertificateId. The button checks that the document id
 * and its hash and thumbprint are present. It then stores a SignatureData in documentToSign and
 * switches applicationState, so the activity's state fields carry the data between screens.
 */
package ru.quamero.mig24.screen

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.database.DocEntity
import ru.quamero.mig24.model.DocViewModel
import ru.quamero.mig24.pki.CertificateData
import ru.quamero.mig24.pki.SignatureData
import ru.quamero.mig24.pki.getDateAsString
import ru.quamero.mig24.pki.getSubjectOwner
import ru.quamero.mig24.ui.theme.Mig24Blue
import ru.quamero.mig24.ui.theme.Mig24Orange
import ru.quamero.mig24.utility.ApplicationState
import ru.quamero.mig24.utility.convertUtcStringToLocalString

/**
 * Shown while applicationState selects it; it reads selectedDocument, certificateList and
 * selectedCertificateId from the activity and writes documentToSign and the two state fields.
 */
@Composable
fun MainActivity.SigningScreen() {
    val activity = this
    val configuration = LocalConfiguration.current
    val viewModel : DocViewModel = DocViewModel(appRepo)
    // Placeholder holding only the id, used before the query emits and whenever it emits null; its
    // docHash and docThumbprint are null, so the button refuses to sign until the real row
    // arrives.
    val defaultValue: DocEntity = DocEntity(selectedDocument, null, null, null, null, null, null, null, null, null, null)
    // The observed value replaces the placeholder on each emission, which recomposes the screen
    // with the loaded fields.
    val document= viewModel.selectDocument(selectedDocument).observeAsState(initial = defaultValue).value ?: defaultValue

    val headerHeight = 66.dp
    val footerHeight = 60.dp

    // Null when no certificate is selected or none matches, which hides the whole certificate
    // block below.
    val selectedCertificate = getSelectedCertificate(certificateList)
    // Saved with TextFieldValue.Saver so the typed PIN, with its cursor and selection, survives
    // configuration changes.
    var pinCode by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(""))
    }
    // Passed to PinCodeControl, and the callback flips it on each tap.
    var pinCodeVisible by rememberSaveable { mutableStateOf(false) }
    Box (
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        Column (
            modifier = Modifier
                .align(Alignment.TopCenter),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CommonScreenHeader(activity,
                title = stringResource(R.string.hdr_sign),
                backState = ApplicationState.DOCUMENT_SCREEN,
                modifier = Modifier
                    .height(headerHeight))
            // Content height is the screen height minus header and footer, for example 800dp -
            // (66dp + 60dp) = 674dp, so the bottom-aligned button sits just above the footer.
            Box(
                modifier = Modifier
                    .height(configuration.screenHeightDp.dp - (headerHeight + footerHeight))
            ) {
                Column(
                    modifier = Modifier
                        .padding(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    CommonScreenText(
                        text = "Перед подписанием документа необходимо ввести PIN-код от носителя, на котором располагается выбранный сертификат подписанта",
                        size = 14,
                        weight = 400
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    PinCodeControl(pinCode,
                        pinCodeVisible,
                        onChange = {newPinCode ->  pinCode = newPinCode},
                        onVisibleChange = {pinCodeVisible = !pinCodeVisible}
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // Document details show only for a 36-character id, the length of a hyphenated
                    // UUID string; shorter or longer ids skip this block.
                    if (selectedDocument.length == 36) {
                        SigningDocContent("Документ", document.docName)
                        Spacer(modifier = Modifier.height(12.dp))
                        SigningDocContent("Отправитель", document.docDescription)
                        Spacer(modifier = Modifier.height(12.dp))
                        // arrivalDate is stored as a UTC string and shown in local time.
                        SigningDocContent("Дата и время отправления", convertUtcStringToLocalString(document.arrivalDate))
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                    if (selectedCertificate != null) {
                        // subject may be null, giving null owner and organization, and
                        // SigningCertContent then draws nothing for those lines.
                        val ownerDisplayName = selectedCertificate.subject?.getSubjectOwner()
                        val ownerOrganization = selectedCertificate.subject?.organization
                        val certificateValidTill = getDateAsString(selectedCertificate.validTo)
                        CommonScreenText(
                            text = "Документ будет подписан сертификатом",
                            size = 14,
                            weight = 500
                        )
                        SigningCertContent(ownerDisplayName)
                        SigningCertContent(ownerOrganization)
                        SigningCertContent(certificateValidTill)
                    }
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomStart)
                        .padding(start = 36.dp, end = 36.dp, bottom = 44.dp,),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    val colors = ButtonDefaults.buttonColors(
                        containerColor = Mig24Orange,
                        contentColor = Color.White
                    )
                    // Enabled as soon as the PIN has any character; the PIN length is not checked
                    // here.
                    Button (
                        onClick = {
                            if (selectedDocument.length != 36 || document.docHash == null || document.docThumbprint == null ) {
                                // On invalid data only a log entry is written, and the screen
                                // stays where it is.
                                Log.e("MainActivity", "Invalid parameters")
                            } else {
                                // подготовим данные для подписания
                                documentToSign = SignatureData(
                                    prepared = true,
                                    docGuid = document.id,
                                    docHash = document.docHash,
                                    docThumbprint = document.docThumbprint,
                                    pinCode = pinCode.text
                                )
                                // переходим к подписанию
                                applicationBackState = applicationState
                                // The back state is captured before this switch, so it records
                                // this screen; swapping the two assignments would make the NFC
                                // screen's back target itself.
                                applicationState = ApplicationState.NFC_SCREEN_SIGNATURE
                            }
                },
                        modifier = Modifier
                            .fillMaxWidth(),
                        enabled = (pinCode.text.isNotEmpty()),
                        shape = RoundedCornerShape(50),
                        colors = colors
                    ) {
                        CommonScreenText(text = stringResource(id = R.string.btn_sign), color = Color.White)
                    }
                }
            }
        }
        // Declared after the Column in the same Box, so it is drawn over the content at the bottom
        // edge.
        CommonScreenFooter(activity, modifier = Modifier
            .fillMaxWidth()
            .height(footerHeight)
            .align(Alignment.BottomStart)
            .background(Mig24Blue))
    }
}

/**
 * An empty but non-null string still draws the title and an empty value line.
 */
@Composable
private fun SigningDocContent(title: String, content: String?) {
    // A null content draws nothing, not even the title.
    return when (content) {
        null -> {}
        else -> {
            CommonScreenText(text = title, 14, 500)
            CommonScreenText(text = content, 16, 400)
        }
    }
}

/**
 * Unlike SigningDocContent it draws no title, only the value in the regular body style.
 */
@Composable
fun SigningCertContent(text: String?) {
    return when (text) {
        null -> {}
        else -> {
            CommonScreenText(text = text, 16, 400)
        }
    }
}

/**
 * Linear scan that returns the first certificate whose id matches; -1 means nothing is selected
 * and skips the scan, and an empty list also yields null.
 */
fun MainActivity.getSelectedCertificate(certificates: List<CertificateData>): CertificateData? {
    if (selectedCertificateId != -1) {
        certificates.forEach { certificate ->
            if (certificate.id == selectedCertificateId)
                return certificate
        }
    }
    return null
}

/**
 * Current moment taken from a Calendar in the default time zone and locale.
 */
fun getCurrentDateTime(): Date {
    return Calendar.getInstance().time
}

/**
 * Needs an explicit format argument, so it never clashes with the no-argument Date.toString(); a
 * new SimpleDateFormat is created on each call, with the device default locale unless one is
 * given.
 */
fun Date.toString(format: String, locale: Locale = Locale.getDefault()): String {
    val formatter = SimpleDateFormat(format, locale)
    return formatter.format(this)
}
