/*
 * Renders the certificate selection screen as a Compose extension on MainActivity, reading and
 * writing the activity's certificateList, selectedCertificateId, applicationState and
 * applicationBackState directly. If the list is empty on entry, a warning dialog is shown, and
 * both its buttons set applicationState back to applicationBackState. The layout stacks a fixed
 * header, a scrollable column of CertificateCard items and a help footer in one full-screen Box.
 * The middle panel is sized to the space left between header and footer. A continue button appears
 * only when selectedCertificateId is not -1, and navigation is expressed only as assignments to
 * applicationState.
 */
package ru.quamero.mig24.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.ui.theme.Mig24Orange
import ru.quamero.mig24.utility.ApplicationState

/**
 * Being an extension on MainActivity lets the body use the activity's state without parameters,
 * and this@GuidCertificateListScreen hands that same activity to the shared header and footer.
 */
@Composable
fun MainActivity.GuidCertificateListScreen() {


    // Only screenHeightDp is used from the configuration, to work out how tall the main panel may
    // be.
    val configuration = LocalConfiguration.current
    // The panel height is the screen height minus these two values, so they must match what the
    // header and footer actually take; on an 800 dp screen the panel gets 800 - 66 - 100 = 634 dp.
    val headerHeight = 66.dp
    val footerHeight = 100.dp

    // remember has no key here, so the emptiness test runs only on first composition; a list that
    // changes later neither opens nor closes the dialog, and only the dialog callbacks clear the
    // flag.
    var noCertificatesDialog by remember { mutableStateOf( this.certificateList.isEmpty() ) }

    // While the flag is set, the dialog is composed on top of the normal screen content, which is
    // still built below.
    if( noCertificatesDialog )
    {
        // Dismiss and confirm run identical code, so either way the dialog closes and
        // applicationState returns to applicationBackState.
        CommonAlertDialog(
            onDismissRequest = {
                noCertificatesDialog = false
                applicationState = applicationBackState
                               },
             onConfirmation = {
                 noCertificatesDialog = false
                 applicationState = applicationBackState
             },
            dialogTitle ="Внимание",
            dialogText = "Подходящие для регистрации сертификаты не обнаружены.",
            confirmButtonText = "Закрыть",
            dismissButtonText = "Отмена",
            dialogIcon = ImageVector.vectorResource(id = R.drawable.dlg_icon_exclam),
            isQuestion = false
        )

    }

    // The footer is a child of this outer Box rather than of the Column, so it can be pinned to
    // the bottom edge independently of the header and panel.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        //Column: top alignment
        Column(
            modifier = Modifier.align(Alignment.TopCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header
                CommonScreenHeader(
                    this@GuidCertificateListScreen, title = stringResource(R.string.hdr_choose_certificate),
                    applicationBackState,
                    modifier = Modifier.height(headerHeight)
                )
                // Main Panel
                Box(
                    modifier =
                        Modifier
                            .height(configuration.screenHeightDp.dp - headerHeight - footerHeight),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Panel non button items: Column with card list
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 0.dp)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // One card per available certificate

                        certificateList.forEach { certificateData ->
                            CertificateCard(
                                certificateData,
                                selectedCertificateId == certificateData.id
                            )
                        }

                    }

                    //Button inside Panel
                    if (selectedCertificateId != -1) {
                        // -1 means no certificate is selected; this column shares the panel Box
                        // with the card list and is aligned to its bottom edge with 42 dp of
                        // bottom padding.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.BottomStart)
                                .padding(
                                    start = 16.dp,
                                    top = 0.dp,
                                    end = 16.dp,
                                    bottom = 42.dp
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {

                            val buttonColors = ButtonDefaults.buttonColors(
                                containerColor = Mig24Orange,       // background color
                                contentColor = Color.White          // text color
                            )
                            // The click only changes applicationState; the chosen certificate is
                            // not passed along and remains in selectedCertificateId on the
                            // activity.
                            Button(

                                onClick =
                                    {
                                        applicationState =
                                            ApplicationState.GUID_REGISTRATION_SCREEN
                                    },
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(50),
                                colors = buttonColors,
                                content = { Text("Продолжить регистрацию") }
                            )

                        }
                     }
                }
            }
        // Footer anchored to the bottom of the screen
        CommonHelpFooter(
            this@GuidCertificateListScreen,
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
    }
