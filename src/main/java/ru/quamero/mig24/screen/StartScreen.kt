package ru.quamero.mig24.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.database.SettingType
import ru.quamero.mig24.utility.ApplicationState

/**
 * Shows the logo while the stored mobile id is read: with an id the document list follows,
 * without one the authorization screen. A state set meanwhile, e.g. by a notification tap in
 * onResume, is kept.
 */
@Composable
fun StartScreen(activity: MainActivity) {
    LaunchedEffect(Unit) {
        val mobileId = withContext(Dispatchers.IO) {
            activity.appRepo.getSettingValue(SettingType.SETTING_MOBILEID)
        }
        // The check comes after the read, so a state set while the read ran is not overwritten.
        if (activity.applicationState == ApplicationState.START_SCREEN) {
            // A null id and an empty id both lead to authorization.
            activity.applicationState = if (mobileId.isNullOrEmpty()) {
                ApplicationState.AUTHORIZATION_SCREEN
            } else {
                ApplicationState.DOCUMENT_LIST_SCREEN
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.logo_mig_new_blue),
            contentDescription = null
        )
    }
}
