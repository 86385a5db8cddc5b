/*
 * Chooses the one screen composable to draw from MainActivity's applicationState. Screens that
 * need the activity receive it as this; the rest are called with no arguments.
 */
package ru.quamero.mig24.screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.utility.ApplicationState

@Composable
fun MainActivity.ApplicationScreen() {
    // Any state not matched below falls to the empty else branch, so nothing is drawn for it.
    when (applicationState) {
        ApplicationState.START_SCREEN -> StartScreen(this)
        ApplicationState.AUTHORIZATION_SCREEN -> AuthorizationScreen()
        ApplicationState.DOCUMENT_LIST_SCREEN -> DocumentListScreen()
        ApplicationState.DOCUMENT_SCREEN -> DocumentScreen(this)
        ApplicationState.SIGNED_SCREEN -> SignedScreen()
        ApplicationState.CERTIFICATE_LIST_SCREEN -> CertificateListScreen()
        ApplicationState.SIGNING_SCREEN -> SigningScreen()
        // Both NFC states share NfcConnectScreen and differ only in the header string resolved
        // from resources: choose certificate here, sign below.
        ApplicationState.NFC_SCREEN_CERTIFICATES -> NfcConnectScreen(
            this,
            stringResource(R.string.hdr_choose_certificate)
        )
        ApplicationState.NFC_SCREEN_SIGNATURE -> NfcConnectScreen(
            this,
            stringResource(R.string.hdr_sign)
        )
        ApplicationState.PROFILE_SCREEN -> ProfileScreen()
        ApplicationState.PDF_VIEW_SCREEN -> PdfViewScreen(this)
        ApplicationState.SETTINGS_SCREEN -> SettingsScreen()
        ApplicationState.GET_GUID_SCREEN -> GetGuidScreen()
        // Both GUID states make the identical call, so this switch does not tell them apart.
        ApplicationState.GUID_SCREEN_CERTIFICATES -> GuidConnectScreen(this)
        ApplicationState.GUID_SCREEN_SIGNATURE -> GuidConnectScreen(this)
        ApplicationState.GUID_CERTIFICATE_LIST_SCREEN -> GuidCertificateListScreen()
        ApplicationState.GUID_REGISTRATION_SCREEN -> GuidRegistrationScreen()
        else -> {}
    }
}
