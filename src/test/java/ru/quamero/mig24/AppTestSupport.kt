package ru.quamero.mig24

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import ru.quamero.mig24.csp.CspModule
import ru.quamero.mig24.database.SettingType
import ru.quamero.mig24.database.SignDb
import ru.quamero.mig24.database.SignRepository
import ru.quamero.mig24.pcsc.RalvitorReaderObserver
import ru.quamero.mig24.pkcs11.TokenManager
import ru.quamero.mig24.stub.SigningServer

/** What a new process of the app would start with, for each Robolectric test (the sandbox keeps statics). */
object AppTestSupport {
    @Suppress("OPT_IN_USAGE")
    val repo: SignRepository
        get() = SignDb.getInstance(ApplicationProvider.getApplicationContext(), GlobalScope)
            .let { SignRepository(it.signDao(), it.settingsMutex) }

    fun reset() {
        listOf(
            SignDb::class.java to "INSTANCE",
            TokenManager::class.java to "instance",
            RalvitorReaderObserver::class.java to "cachedInstance",
            CspModule::class.java to "INSTANCE",
        ).forEach { (owner, name) ->
            owner.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        SigningServer.start()
        SigningServer.reset()
    }

    /** Starts the app as the launcher does, with these settings stored first. */
    fun launch(vararg settings: Pair<SettingType, String>): ActivityScenario<MainActivity> {
        runBlocking { settings.forEach { (type, value) -> repo.setSettingValue(type, value) } }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    fun ComposeTestRule.waitForText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
        return onNode(hasText(text, substring))
    }

    /** The footer's settings, home and profile icons: the last three clickable nodes of a screen. */
    fun ComposeTestRule.footerButton(index: Int): SemanticsNodeInteraction =
        onAllNodes(hasClickAction()).fetchSemanticsNodes().size.let { onAllNodes(hasClickAction())[it - 3 + index] }
}
