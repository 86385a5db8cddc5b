/*
 * Shows the document whose id is in activity.selectedDocument: its status, arrival date, name and
 * description, read from the repository as LiveData. The derived document state decides which
 * action appears. A clean document leads to certificate selection over NFC, and a prepared one
 * leads to signing. The header's action opens a confirmation, after which the reject request runs
 * and, on success, navigation moves to the document list. All navigation is done by setting the
 * activity's applicationState and applicationBackState.
 */
package ru.quamero.mig24.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.model.DocViewModel
import ru.quamero.mig24.ui.theme.Mig24Blue
import ru.quamero.mig24.ui.theme.Mig24Orange
import ru.quamero.mig24.utility.ApplicationState
import ru.quamero.mig24.utility.DocumentState
import ru.quamero.mig24.utility.convertUtcStringToLocalString
import ru.quamero.mig24.utility.getDocumentState
import ru.quamero.mig24.utility.textFromDocumentState

/**
 * Screen layout: header on top, a middle box sized to the space left between header and footer,
 * and the footer pinned to the bottom of the outer box.
 */
@Composable
fun DocumentScreen(activity: MainActivity) {
    val configuration = LocalConfiguration.current
    // These two heights are also subtracted from the screen height to size the middle box, so any
    // change here also changes the content area.
    val headerHeight = 66.dp
    val footerHeight = 60.dp

    // The LiveData is remembered per document id: selectDocument builds a new one on each call,
    // and a new one on every recomposition would subscribe again and recompose again.
    val documentLive = remember(activity.selectedDocument) {
        DocViewModel(activity.appRepo).selectDocument(activity.selectedDocument)
    }
    // Starts at null and updates each time the LiveData emits. If the document is deleted and the
    // LiveData then emits null, the content disappears.
    val document = documentLive.observeAsState(initial = null).value

    // The reject request locks itself through these callbacks, so a second confirm while it runs
    // is dropped by onRejectDocument.
    var rejectLocked by remember { mutableStateOf(false) }
    // Set by the header action and cleared by either dialog button, so the dialog closes before
    // the request starts.
    var rejectDialog by remember { mutableStateOf(false) }

    if (rejectDialog) {
        // Confirming hides the dialog first and then starts the reject request in a coroutine, so
        // the dialog does not stay open while the request runs.
        CommonAlertDialog(
            onDismissRequest = { rejectDialog = false },
            onConfirmation = {
                rejectDialog = false
                activity.launch {
                    // On success onRejectDocument has already removed the document and cleared
                    // the selection; on failure it showed the server's error and the screen stays.
                    val rejected = activity.onRejectDocument(
                        activity.applicationSettings.id,
                        activity.selectedDocument,
                        rejectLocked,
                        { rejectLocked = true },
                        { rejectLocked = false }
                    )
                    // After a successful rejection, the list is shown with START_SCREEN as its
                    // back target.
                    if (rejected) {
                        activity.applicationBackState = ApplicationState.START_SCREEN
                        activity.applicationState = ApplicationState.DOCUMENT_LIST_SCREEN
                    }
                }
            },
            dialogTitle = "Внимание",
            dialogText = "Вы уверены, что хотите отклонить документ? Это действие нельзя будет отменить.",
            confirmButtonText = "Отклонить",
            dismissButtonText = "Отмена",
            dialogIcon = ImageVector.vectorResource(R.drawable.dlg_icon_exclam),
            isQuestion = true
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // DOCUMENT_LIST_SCREEN is the back target, and the trailing lambda is the header
            // action that opens the reject confirmation.
            CommonScreenHeader(
                activity,
                "Документ",
                ApplicationState.DOCUMENT_LIST_SCREEN,
                Modifier.height(headerHeight),
                { rejectDialog = true }
            )

            // The box height is the screen height minus header and footer. For example, 800 dp −
            // (66 + 60) = 674 dp, so the content ends where the footer begins.
            Box(
                modifier = Modifier
                    .height(configuration.screenHeightDp.dp - (headerHeight + footerHeight))
            ) {
                // Nothing is drawn until the document arrives, or after it has been removed.
                if (document != null) {
                    // This one state value picks both the colour of the status line and which
                    // action button, if any, is shown.
                    val docState = getDocumentState(document)
                    // The 160 dp bottom padding keeps scrolled text clear of the button column,
                    // which is aligned to the bottom of the same box.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 160.dp)
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The status text is blue only for a prepared document and orange for
                        // every other state.
                        CommonScreenText(
                            textFromDocumentState(docState),
                            14,
                            400,
                            Modifier.fillMaxWidth(),
                            if (docState == DocumentState.STATE_PREPARED) Mig24Blue else Mig24Orange
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // The arrival date is stored as UTC text and shown converted to local
                        // time.
                        CommonScreenText(
                            convertUtcStringToLocalString(document.arrivalDate),
                            14,
                            500,
                            Modifier.fillMaxWidth()
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        CommonScreenText(
                            document.docName,
                            18,
                            500,
                            Modifier.fillMaxWidth()
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        CommonScreenText(
                            document.docDescription,
                            16,
                            400,
                            Modifier.fillMaxWidth()
                        )
                    }

                    // The buttons sit 44 dp above the bottom of the middle box, inside the space
                    // the text padding leaves free.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomStart)
                            .padding(start = 36.dp, end = 36.dp, bottom = 44.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Only a clean document can get a certificate and only a prepared one can
                        // be signed; a document waiting for the server shows no action button.
                        when (docState) {
                            DocumentState.STATE_CLEAN -> DocumentActionButton("Выбрать сертификат") {
                                // The certificate flow goes back to applicationBackState, so it is
                                // set to this screen before the switch.
                                activity.applicationBackState = ApplicationState.DOCUMENT_SCREEN
                                activity.applicationState = ApplicationState.NFC_SCREEN_CERTIFICATES
                            }

                            DocumentState.STATE_PREPARED -> DocumentActionButton("Подписать") {
                                // The back state is left unchanged here.
                                activity.applicationState = ApplicationState.SIGNING_SCREEN
                            }

                            else -> {}
                        }

                        // The PDF viewer is offered only when the document has a URL. Without one,
                        // just the state action, or nothing, is shown.
                        if (document.docUrl != null) {
                            Spacer(modifier = Modifier.height(12.dp))
                            Button(
                                onClick = {
                                    activity.applicationState = ApplicationState.PDF_VIEW_SCREEN
                                },
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(50),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color.White,
                                    contentColor = Mig24Orange
                                ),
                                border = BorderStroke(1.dp, Mig24Orange),
                                content = DocumentScreenTexts.viewPdfButtonText
                            )
                        }
                    }
                }
            }
        }

        // Aligned to the bottom of the outer box. The middle box's height already excludes it, so
        // the two do not overlap.
        CommonScreenFooter(
            activity,
            Modifier
                .fillMaxWidth()
                .height(footerHeight)
                .align(Alignment.BottomStart)
                .background(Mig24Blue)
        )
    }
}

/**
 * Full-width orange pill button used for both state actions, so the two look the same.
 */
@Composable
private fun DocumentActionButton(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = Mig24Orange,
            contentColor = Color.White
        )
    ) {
        // The label is drawn at size 14 and weight 500.
        OrangeButtonText(text, 14, 500)
    }
}
