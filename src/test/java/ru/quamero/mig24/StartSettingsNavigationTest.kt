/*
 * Robolectric tests of what the app shows on launch for a given set of stored settings, of the
 * settings screen, of footer and back navigation, and of the activity's coroutine scope. Each test
 * resets state with AppTestSupport.reset(), launches through AppTestSupport.launch with optional
 * setting pairs, and then waits for screen text.
 */
package ru.quamero.mig24

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.quamero.mig24.AppTestSupport.footerButton
import ru.quamero.mig24.AppTestSupport.setting
import ru.quamero.mig24.AppTestSupport.waitFor
import ru.quamero.mig24.AppTestSupport.waitForText
import ru.quamero.mig24.database.SettingType
import java.text.SimpleDateFormat

/** Start and route, settings, navigation. */
@RunWith(RobolectricTestRunner::class)
class StartSettingsNavigationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = AppTestSupport.reset()

    @Test
    fun firstStartStoresPushTokenAndShowsAuthorization() {
        AppTestSupport.launch()
        compose.waitForText("Авторизация")
        compose.waitFor { setting(SettingType.SETTING_TOKEN) != null }
        // The stored token is the one FirebaseMessaging issues, saved before any user has logged
        // in.
        assertEquals(FirebaseMessaging.getInstance().token.result, setting(SettingType.SETTING_TOKEN))
    }

    @Test
    fun closingTheActivityCancelsItsCoroutines() {
        val scenario = AppTestSupport.launch()
        lateinit var job: Job
        // The activity serves as a CoroutineScope. awaitCancellation never returns on its own, so
        // a cancelled job shows that closing the activity cancelled its scope.
        scenario.onActivity { job = it.launch { awaitCancellation() } }
        scenario.close()
        assertTrue(job.isCancelled)
    }

    @Test
    fun storedMobileIdOpensDocumentList() {
        // With a mobile id stored, the authorization screen is skipped and the empty document list
        // is expected.
        AppTestSupport.launch(SettingType.SETTING_MOBILEID to "mobile-1", SettingType.SETTING_SNILS to "11223344595")
        compose.waitForText("Все документы подписаны!")
    }

    @Test
    fun settingsShowVersionSwitchAndLicence() {
        // The list still appears with only the mobile id stored and no SNILS.
        AppTestSupport.launch(SettingType.SETTING_MOBILEID to "mobile-1")
        compose.waitForText("Все документы подписаны!")
        compose.footerButton(0).performClick()
        // Only the build-time part of the version line is matched, formatted as dd.MM.yyyy HH:mm
        // from BuildConfig.BUILD_TIME.
        compose.waitForText(" от " + SimpleDateFormat("dd.MM.yyyy HH:mm").format(BuildConfig.BUILD_TIME), substring = true)
        compose.waitForText("Лицензия: Некорректная")
        // Toggling the switch changes a setting, and the save button is expected only after that.
        compose.onNode(isToggleable()).performClick()
        compose.waitForText("Сохранить настройки")
    }

    @Test
    fun footerAndBackArrowReachTheirScreens() {
        AppTestSupport.launch(SettingType.SETTING_MOBILEID to "mobile-1", SettingType.SETTING_SNILS to "11223344595")
        compose.waitForText("Все документы подписаны!")
        // Footer buttons by index: 2 opens the profile, 0 opens settings, 1 opens the document
        // list.
        compose.footerButton(2).performClick()
        compose.waitForText("Профиль")
        // The profile shows the stored SNILS.
        compose.waitForText("11223344595")
        compose.footerButton(0).performClick()
        compose.waitForText("Версия приложения")
        // back from settings goes to the screen saved before profile and settings
        compose.onNodeWithContentDescription("Назад").performClick()
        compose.waitForText("Все документы подписаны!")
        compose.footerButton(0).performClick()
        compose.waitForText("Версия приложения")
        compose.footerButton(1).performClick()
        compose.waitForText("Все документы подписаны!")
    }
}
