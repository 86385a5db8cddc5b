/*
 * Renders the settings screen as an extension of MainActivity, reading the activity's
 * applicationSettings, appRepo and cspInitResult directly. The CryptoPro switch writes only to a
 * local Compose state seeded from the stored cspMode. The save button is shown only while that
 * local value differs from the stored one. Pressing it launches a coroutine on the activity that
 * persists the new value as text and then calls triggerRebirth. License details from CspUtils are
 * shown only when cspInitResult is zero.
 */
package ru.quamero.mig24.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

import ru.quamero.mig24.MainActivity
import ru.quamero.mig24.R
import ru.quamero.mig24.csp.CspUtils
import ru.quamero.mig24.database.SettingType
import ru.quamero.mig24.ui.theme.Mig24Blue
import ru.quamero.mig24.ui.theme.Mig24Orange
import ru.quamero.mig24.utility.getVersionString

@Composable
fun MainActivity.SettingsScreen() {
    val configuration = LocalConfiguration.current
    // The header and footer heights are passed to CommonScreenHeader and CommonScreenFooter below,
    // so changing them here resizes both bars.
    val headerHeight = 66.dp
    val footerHeight = 60.dp
    val appVersion = getVersionString()

    // Utilize composable state to retrigger recompositions
    val cspMode = remember { mutableStateOf(applicationSettings.cspMode) }

    // The Box lets the content column pin to the top and the footer pin to the bottom of the same
    // full-screen area.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.White)
    ) {
        Column (horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.align(Alignment.TopCenter)) {
            CommonScreenHeader(this@SettingsScreen, stringResource(R.string.hdr_settings),
                applicationSaveState, Modifier.height(headerHeight))
            // The body height tracks the device's configured screen height, so an 800dp-tall
            // screen yields 800 - 218 = 582dp for the scrollless content area.
            Column(modifier = Modifier
                .fillMaxWidth()
                .height(configuration.screenHeightDp.dp - 218.dp)
                .padding(start = 16.dp, top = 16.dp, end = 16.dp)
            ) {
                CommonScreenText("Версия приложения", 14, 500)
                CommonScreenText(appVersion, 16, 400)

                Spacer(modifier = Modifier.height(16.dp))
                CommonScreenText("Включить режим КриптоПро", 14, 500)
                // Toggling only changes cspMode.value, which triggers a recomposition; nothing is
                // stored until the save button is pressed.
                Switch(
                    checked = cspMode.value,
                    onCheckedChange = {
                        cspMode.value = it
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color.White, // Color of the thumb when checked
                        checkedTrackColor = Mig24Orange, // Color of the track when checked
                        uncheckedTrackColor = Color.White, // Color of the track when unchecked
                        uncheckedBorderColor = Mig24Orange // Color of the border when unchecked
                    )
                )

                // Подключение модуля КриптоПро функционирует - показываем информацию о лицензии
                if (cspInitResult == 0) {
                    Spacer(modifier = Modifier.height(16.dp))
                    // The CSP info is fetched again on every recomposition of this branch,
                    // including each switch toggle.
                    val cspInfo = CspUtils.getCspInfo()

                    CommonScreenText("КриптоПро CSP", 14, 500)
                    CommonScreenText("Серийный номер: ${cspInfo.licenseNumber}", 16, 400)
                    CommonScreenText("Лицензия: ${cspInfo.licenseState}", 16, 400)
                }
            }

            // If the stored value is false and the switch is turned on, true != false shows the
            // button; turning the switch back off makes the values equal again and hides it.
            if (applicationSettings.cspMode != cspMode.value) {
                Button(
                    onClick = {
                        // The activity itself serves as the coroutine scope
                        this@SettingsScreen.launch {
                            // The Boolean is stored as its string form, "true" or "false".
                            // triggerRebirth runs only after setSettingValue returns in the same
                            // coroutine, so the new value is written before it is called.
                            appRepo.setSettingValue(SettingType.SETTING_CSPMODE, cspMode.value.toString())
                            triggerRebirth()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(0.8f),
                    shape = RoundedCornerShape(50),
                    colors = ButtonDefaults.buttonColors(containerColor = Mig24Orange,contentColor = Color.White)
                ) {
                    Text("Сохранить настройки")
                }
            }
        }

        // The footer is a direct child of the Box rather than of the column, so it stays at the
        // bottom edge regardless of the column's content.
        CommonScreenFooter(this@SettingsScreen, modifier = Modifier
            .fillMaxWidth()
            .height(footerHeight)
            .align(Alignment.BottomStart)
            .background(Mig24Blue)
        )
    }
}
