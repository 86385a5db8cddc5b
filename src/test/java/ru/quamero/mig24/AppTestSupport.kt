package ru.quamero.mig24

import android.os.Looper
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import ru.CryptoPro.JCSP.JCSP
import java.security.Security
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import ru.quamero.mig24.csp.CspModule
import ru.quamero.mig24.database.SettingType
import ru.quamero.mig24.database.SignDb
import ru.quamero.mig24.database.SignRepository
import ru.quamero.mig24.pcsc.RalvitorReaderObserver
import ru.quamero.mig24.pkcs11.Pkcs11Launcher
import ru.quamero.mig24.pkcs11.TokenManager
import ru.quamero.mig24.stub.SigningServer

/** What a new process of the app would start with, for each Robolectric test (the sandbox keeps statics). */
object AppTestSupport {
    /**
     * Each read calls getInstance again, so after reset() it reaches the new database, not the
     * previous test's one.
     */
    @Suppress("OPT_IN_USAGE")
    val repo: SignRepository
        get() = SignDb.getInstance(ApplicationProvider.getApplicationContext(), GlobalScope)
            .let { SignRepository(it.signDao(), it.settingsMutex) }

    fun reset() {
        unblockComposeMainDispatcher()
        // These names must match the declared field names. After a rename, getDeclaredField throws
        // and every test fails in setUp. Setting null makes each holder give up the instance left
        // over from the last test.
        listOf(
            SignDb::class.java to "INSTANCE",
            TokenManager::class.java to "instance",
            RalvitorReaderObserver::class.java to "cachedInstance",
            CspModule::class.java to "INSTANCE",
            Pkcs11Launcher::class.java to "cachedInstance",
        ).forEach { (owner, name) ->
            owner.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // Does nothing when JCSP is not installed. Each test starts without it, as a new process
        // would.
        Security.removeProvider(JCSP.PROVIDER_NAME)
        // Started before reset, so the server is running again after a test that stopped it.
        SigningServer.start()
        SigningServer.reset()
    }

    /**
     * Robolectric drops the main looper's messages after each test; a compose dispatch left among
     * them marks compose's static main dispatcher as scheduled for good, so no later test would see
     * a state change applied. Clearing the marks and dispatching again runs what was left.
     */
    private fun unblockComposeMainDispatcher() {
        val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch").forEach {
            AndroidUiDispatcher::class.java.getDeclaredField(it).apply { isAccessible = true }.setBoolean(main, false)
        }
        main.dispatch(EmptyCoroutineContext, Runnable {})
    }

    /** Starts the app as the launcher does, with these settings stored first. */
    fun launch(vararg settings: Pair<SettingType, String>): ActivityScenario<MainActivity> {
        // Stored before the activity launches, so its first read already sees them.
        runBlocking { settings.forEach { (type, value) -> repo.setSettingValue(type, value) } }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    fun setting(type: SettingType) = runBlocking { repo.getSettingValue(type) }

    fun document(id: String) = runBlocking { repo.getDocument(id) }

    /** Waits for a condition off the screen while the main thread runs the app's coroutines. */
    fun ComposeTestRule.waitFor(condition: () -> Boolean) =
        waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Waits on the list of matches because that does not throw while nothing is shown. The
     * returned node fails when used if two nodes carry the text.
     */
    fun ComposeTestRule.waitForText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        waitUntil(20_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
        return onNode(hasText(text, substring))
    }

    /** The footer's settings, home and profile icons: the last three clickable nodes of a screen. */
    fun ComposeTestRule.footerButton(index: Int): SemanticsNodeInteraction =
        onAllNodes(hasClickAction()).fetchSemanticsNodes().size.let { onAllNodes(hasClickAction())[it - 3 + index] }
}
