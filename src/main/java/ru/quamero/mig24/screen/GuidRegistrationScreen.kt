/*
 * Draws a screen as an extension of MainActivity that asks for a PIN code, shows the owner,
 * organization and expiry date of the selected certificate, and then hands a signing request to
 * the activity's state. The header and footer have fixed heights, and the middle Box gets the rest
 * of the screen height. Pressing the button stores a SignatureData that carries the typed PIN,
 * saves the current state for going back, and switches the activity to the signature state.
 */
package ru.quamero.mig24.screen

import androidx.compose.foundation.background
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.pki.SignatureData
import ru.quamero.mig24.pki.getDateAsString
import ru.quamero.mig24.pki.getSubjectOwner
import ru.quamero.mig24.ui.theme.Mig24Orange
import ru.quamero.mig24.utility.ApplicationState

@Composable
fun MainActivity.GuidRegistrationScreen() {
    val config = LocalConfiguration.current
    val headerHeight = 66.dp
    val footerHeight = 60.dp
    // This may be null, and then the certificate details below are skipped and only the PIN prompt
    // and button are shown.
    val certificate = getSelectedCertificate(certificateList)
    // TextFieldValue.Saver lets the PIN text and cursor survive configuration changes such as
    // rotation, not just recomposition.
    val pinCode = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val pinCodeVisible = rememberSaveable { mutableStateOf(false) }
    val margin = 16.dp

    Box(
        modifier = Modifier.fillMaxSize().background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.align(Alignment.TopCenter),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CommonScreenHeader(this@GuidRegistrationScreen, stringResource(R.string.hdr_retrieve_guid), ApplicationState.GET_GUID_SCREEN, Modifier.height(headerHeight))
            // The space for both bars is taken off the full screen height: on an 800 dp screen,
            // 800 - (66 + 60) leaves 674 dp for the content area.
            Box(modifier = Modifier.height(config.screenHeightDp.dp - (headerHeight + footerHeight))) {
                Column(modifier = Modifier.padding(margin),
                    horizontalAlignment = Alignment.Start) {
                    val description = "Перед регистрацией необходимо ввести PIN-код от носителя, на котором располагается выбранный сертификат"
                    CommonScreenText(description, 14, 400)
                    Spacer(modifier = Modifier.height(margin))
                    // The control holds no state of its own: it gets the current value and
                    // visibility, and the two lambdas write edits and visibility toggles back into
                    // the saved state above.
                    PinCodeControl(
                        pinCode.value,
                        pinCodeVisible.value,
                        { value -> pinCode.value = value },
                        { pinCodeVisible.value = !pinCodeVisible.value }
                    )
                    Spacer(modifier = Modifier.height(margin))
                    if (certificate != null) {
                        // When subject is null, both the owner and the organization become null
                        // and are passed on to SigningCertContent unchanged.
                        val certOwner = certificate.subject?.getSubjectOwner()
                        val certOrg = certificate.subject?.organization
                        val certExpiringDate = getDateAsString(certificate.validTo)
                        CommonScreenText("Регистрация с помощью сертификата:", 14, 500)
                        SigningCertContent(certOwner)
                        SigningCertContent(certOrg)
                        SigningCertContent(certExpiringDate)
                    }
                }
                Column(
                    modifier = Modifier.fillMaxWidth().align(Alignment.BottomStart).padding(start = 36.dp, end = 36.dp, bottom = 44.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    val buttonColors = ButtonDefaults.buttonColors(
                        containerColor = Mig24Orange,
                        contentColor = Color.White,
                    )

                    // The order inside onClick matters: documentToSign is set before the state
                    // switch, and applicationBackState must copy applicationState before it is
                    // overwritten, otherwise the back state would be GUID_SCREEN_SIGNATURE itself.
                    // Only the PIN text is taken from the screen, and the other SignatureData
                    // arguments are fixed values. Because of the enabled condition, onClick never
                    // runs with an empty PIN.
                    Button(
                        onClick = {
                            val signData = SignatureData(true, "", byteArrayOf(), "", pinCode.value.text)
                            documentToSign = signData
                            applicationBackState = applicationState
                            applicationState = ApplicationState.GUID_SCREEN_SIGNATURE
                              },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = pinCode.value.text.isNotEmpty(),
                        shape = RoundedCornerShape(50),
                        colors = buttonColors,
                        ) {
                        CommonScreenText("Подписать и зарегистрироваться")
                    }
                }
            }
        }
        // The footer is the last child of the outer Box, so it is drawn over the Column at the
        // bottom edge, in the area that headerHeight + footerHeight left free.
        CommonHelpFooter(this@GuidRegistrationScreen, Modifier.align(Alignment.BottomCenter))
    }

}
