// Start example, the host's part beside the stand-in signing server (README "Start"): starts the server,
// launches MainActivity under Robolectric as the launcher would, hands the server's pushes to the app as
// the push service would, and prints the text of the screen the app shows.
package ru.quamero.mig24.stub

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.quamero.mig24.MainActivity

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        SigningServer.start()
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Авторизация") or hasText("Все документы", substring = true))
                .fetchSemanticsNodes().isNotEmpty()
        }
        PushHost.deliver()
        println(compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
    }
}
