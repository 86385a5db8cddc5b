/*
 * Shows the certificates held by the activity as selectable cards and, once one is chosen, offers
 * a button that sends it to be signed and uploaded. The screen and each card are Compose
 * extensions on MainActivity, so they read and write the activity's shared state directly:
 * certificateList, selectedCertificateId, selectedDocument and applicationState. Tapping a card
 * stores its id in selectedCertificateId, and that id being set is what makes the send button
 * appear. The button checks its inputs, then runs onPrepareDocument from activity.launch; only a
 * successful result records the thumbprint and returns to applicationBackState.
 */
package ru.quamero.mig24.screen

import android.util.Base64
import android.util.Log

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.launch

import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.pki.CertificateData
import ru.quamero.mig24.pki.getDateAsString
import ru.quamero.mig24.pki.getSubjectOwner
import ru.quamero.mig24.ui.theme.Mig24Blue
import ru.quamero.mig24.ui.theme.Mig24Orange

@Composable
fun MainActivity.CertificateListScreen() {
    val activity = this
    val screenConfig = LocalConfiguration.current
    val headerHeight = 66.dp
    val footerHeight = 60.dp
    // Handed to onPrepareDocument as isLocked, along with lock and unlock lambdas that set it to
    // true and false. Because it is remembered, its value survives recomposition of this screen.
    val disableSendButton = remember{ mutableStateOf(false) }
    // The initial value is computed only on the first composition. So an empty certificate list
    // opens the dialog straight away, but a list that empties later will not reopen it.
    val showErrorDialog = remember { mutableStateOf(activity.certificateList.isEmpty()) }

    // Confirming and dismissing do the same thing: both close the dialog and navigate back to
    // applicationBackState, so the user cannot stay on an empty list.
    if (showErrorDialog.value) {
        CommonAlertDialog(
                onDismissRequest = {   showErrorDialog.value = false
            activity.applicationState = activity.applicationBackState },
                onConfirmation = {
                    showErrorDialog.value = false
                    activity.applicationState = activity.applicationBackState
                },
                dialogTitle = "Внимание",
                dialogText = "Подходящие для подписания сертификаты не обнаружены.",
                dialogIcon = ImageVector.vectorResource(R.drawable.dlg_icon_exclam),
                isQuestion = false,
                confirmButtonText = "Закрыть",
                dismissButtonText = "Отмена")
    }

    Box (modifier = Modifier
        .fillMaxSize()
        .background(Color.White),
        contentAlignment = Alignment.TopStart) {
        Column (modifier = Modifier.align(Alignment.TopCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {
            CommonScreenHeader(activity, title = stringResource(R.string.hdr_choose_certificate),
                backState = activity.applicationBackState,
                modifier = Modifier.height(headerHeight))

        // The middle area fills whatever height the header and footer leave. For example, a screen
        // height of 800dp minus 66dp and 60dp gives 674dp. The scrolling list and the
        // bottom-aligned button share this Box, so the button is drawn on top of the list.
        Box (modifier = Modifier.height(screenConfig.screenHeightDp.dp - (headerHeight+footerHeight)),
            contentAlignment = Alignment.TopStart){
            Column (modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(start = 16.dp, top = 16.dp, end = 16.dp)
                .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start){
                // Every card is drawn with a selected flag that compares its id to
                // selectedCertificateId, so at most one card shows as selected at a time.
                activity.certificateList.forEach { cert ->
                    activity.CertificateCard(certificate = cert,
                        activity.selectedCertificateId == cert.id)
                }
            }

            // A value of -1 means nothing is selected. In that case the send button is not
            // composed at all.
            if (activity.selectedCertificateId != -1){
                Column (modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                    Button(
                        onClick = {
                            val mobileId = activity.applicationSettings.id
                            val cert = activity.getSelectedCertificate(activity.certificateList)
                            val documentId = activity.selectedDocument
                            if (mobileId.isNotEmpty() && cert != null && documentId.length == 36) {
                                // NO_WRAP puts the certificate bytes into a single-line Base64
                                // string with no line breaks.
                                val cert64 = Base64.encodeToString(cert.content, Base64.NO_WRAP)
                                activity.launch {
                                    val prepared = activity.onPrepareDocument(id = mobileId, document = documentId, certificate = cert64,
                                        isLocked = disableSendButton.value,
                                        lock = { disableSendButton.value = true},
                                        unlock = { disableSendButton.value = false})
                                    // When the result is false, nothing is stored and the screen
                                    // stays open, so the user can press the button again.
                                    if (prepared) {
                                        if (cert.thumbprint != null){
                                            // The thumbprint is saved only when the certificate
                                            // has one. Navigation back happens either way.
                                            activity.appRepo.updateDocThumbprint(documentId, cert.thumbprint)
                                        }
                                        activity.applicationState = activity.applicationBackState
                                    }
                                }
                            } else {
                                // The user is not told about this failure; it is only written to
                                // the log.
                                Log.e("MainActivity", "Invalid parameters")
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Mig24Orange,
                            contentColor = Color.White
                        )) {
                        Text(text = "Подписать и выгрузить", style = TextStyle(
                            fontFamily = FontFamily(Font(R.font.opensans_semibold)),
                            fontWeight = FontWeight.Medium,
                            fontSize = 14.sp,
                            lineHeight = 22.sp,
                            color = Color.White))
                    }
                }
            }
        }
        }

        // Declared after the Column, so it is drawn above the content and pinned to the bottom
        // edge of the outer Box.
        CommonScreenFooter(activity, modifier = Modifier
            .fillMaxWidth()
            .height(footerHeight)
            .align(Alignment.BottomStart)
            .background(Mig24Blue))

    }
}

@Composable
fun MainActivity.CertificateCard(certificate: CertificateData, selected: Boolean) {
    val activity = this
    // When subject is null, the owner, organization and title all become null.
    val subjectOwner = certificate.subject?.getSubjectOwner()
    val subjectOrg = certificate.subject?.organization
    val subjectTitle = certificate.subject?.title
    val validTo = getDateAsString(certificate.validTo)
    // The same blue is used for both the ambient and the spot shadow colours.
    val shadowColor = Color(0xFF006AB7)
    Card(modifier = Modifier
        .clickable(!selected) {
            activity.selectedCertificateId = certificate.id
        }
        .shadow(elevation = 8.dp, shape = RoundedCornerShape(10.dp),
            ambientColor = shadowColor, spotColor = shadowColor),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) Color(0xFFE5F4FF)
            else Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        border = if (selected) BorderStroke(1.dp, color = Mig24Blue) else null)
    {
        // A missing owner leaves the title empty.
        CommonScreenText(text = subjectOwner ?: "", 16, 500,
            modifier = Modifier.padding(8.dp))
        Divider(modifier = Modifier.padding(start = 8.dp, end = 8.dp),
            thickness = 1.dp, color = Color.LightGray)
        // SubjectContent skips null values, so a missing organization or title removes that whole
        // row. The validity date is always passed as a string.
        SubjectContent("Организация", subjectOrg)
        SubjectContent("Должность", subjectTitle)
        SubjectContent("Действует до", validTo)
        Spacer(modifier = Modifier.height(8.dp))
    }
    // This spacer sits outside the Card, so it adds a 16dp gap between consecutive cards in the
    // list.
    Spacer(modifier = Modifier.height(16.dp))
}

/**
 * Draws a label line and a value line below it. When the value is null it emits nothing, so no
 * empty label is left behind.
 */
@Composable
private fun SubjectContent(title: String, content: String?){
    content ?: return
    CommonScreenText(text = title, size = 14, weight = 500,
        modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp))
    CommonScreenText(text = content, size = 16, weight = 400,
        modifier = Modifier.padding(start = 8.dp, top = 2.dp, end = 8.dp))
}
