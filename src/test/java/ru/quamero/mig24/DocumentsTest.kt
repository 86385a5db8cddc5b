/*
 * Robolectric UI tests that drive MainActivity through Compose and check the document features
 * against the SigningServer and PushHost stubs. Each test starts from AppTestSupport.reset and
 * most then register the seeded user, so that the server pushes its two documents. The app is then
 * launched with the user's settings stored. Each test waits on visible text, started activities,
 * stored records, posted notifications or the downloaded cache file.
 */
package ru.quamero.mig24

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.quamero.mig24.AppTestSupport.document
import ru.quamero.mig24.AppTestSupport.waitFor
import ru.quamero.mig24.AppTestSupport.waitForText
import ru.quamero.mig24.connector.HttpRequestResult
import ru.quamero.mig24.connector.RegisterUserConnector
import ru.quamero.mig24.database.SettingType
import ru.quamero.mig24.stub.PushHost
import ru.quamero.mig24.stub.SigningServer
import java.io.File

/** Links, document list and screen, reject, PDF, and the notification of a new document. */
@RunWith(RobolectricTestRunner::class)
class DocumentsTest {
    /**
     * The rule is empty because every test starts the activity itself through ActivityScenario,
     * either with settings stored first or from a notification's intent.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The same value is registered with the server and stored as the app's mobile id.
     */
    private val guid = "0123456789abcdef0123456789abcdef"
    private val user = arrayOf(SettingType.SETTING_MOBILEID to guid, SettingType.SETTING_SNILS to "11223344595")
    /**
     * The id of the vacation request among the seeded documents. The reject test waits for its
     * record to vanish, and the PDF test expects the id inside the downloaded file.
     */
    private val vacationId = "f7b30f8f-3e85-4c48-89c0-8560a409e4e0"

    @Before
    fun setUp() {
        AppTestSupport.reset()
    }

    /** The seeded user registers on the server, whose pushes (its two documents) reach SignService. */
    private fun pushSeededDocuments() {
        // The result holder is not inspected. A failed registration shows up later as missing
        // documents or notifications.
        runBlocking { RegisterUserConnector().registerUser(guid, "push-token", HttpRequestResult()) }
        PushHost.deliver()
    }

    /**
     * Drains every activity started since the last call and keeps only the ACTION_VIEW links.
     * Calling it therefore also discards earlier starts.
     */
    private fun viewedUrls(): List<String> =
        generateSequence { shadowOf(app).nextStartedActivity }
            .filter { it.action == Intent.ACTION_VIEW }.map { it.dataString!! }.toList()

    @Test
    fun webLinkAndHelpButtonsOpenTheirAddresses() {
        AppTestSupport.launch()
        // Discards whatever was started during launch, so that the next call sees only the start
        // caused by the button.
        viewedUrls()
        compose.waitForText("телеграм код").performClick()
        assertTrue(viewedUrls().single().startsWith("https://t.me/"))
        compose.waitForText("Получить телеграм код").performClick()
        compose.waitForText("Web-ссылка").performClick()
        assertEquals(listOf("https://mobile.service.example/"), viewedUrls())
        compose.waitForText("Помощь").performClick()
        assertTrue(viewedUrls().single().startsWith("https://t.me/"))
    }

    @Test
    fun pushedDocumentsAreListedWithStateAndOneOpens() {
        pushSeededDocuments()
        AppTestSupport.launch(*user)
        compose.waitForText("Машиночитаемая доверенность")
        compose.waitForText("Заявление на отпуск")
        // Both pushed documents still wait for a certificate choice, so the same state text
        // appears once per row.
        compose.onAllNodes(hasText("Выбор сертификата ЭП")).assertCountEquals(2)
        compose.onNode(hasText("Заявление на отпуск")).performClick()
        compose.waitForText("Ежегодный оплачиваемый отпуск с 01.07 по 14.07")
        compose.waitForText("Выбрать сертификат")
        compose.waitForText("Просмотр PDF")
    }

    @Test
    fun rejectWithServersAnswerRemovesTheDocument() {
        pushSeededDocuments()
        AppTestSupport.launch(*user)
        compose.waitForText("Заявление на отпуск").performClick()
        compose.waitForText("Выбрать сертификат")
        compose.onNodeWithContentDescription("Удалить").performClick()
        compose.waitForText("Отклонить").performClick()
        compose.waitForText("Машиночитаемая доверенность")
        // Waits until the repository no longer holds the record, then checks that the list no
        // longer shows it.
        compose.waitFor { document(vacationId) == null }
        compose.onNode(hasText("Заявление на отпуск")).assertDoesNotExist()
    }

    @Test
    fun notificationTapOpensItsDocument() {
        // The settings are stored without a launch, so the activity is first started by the
        // notification's own intent and not by the launcher.
        runBlocking { user.forEach { (type, value) -> AppTestSupport.repo.setSettingValue(type, value) } }
        pushSeededDocuments()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // At least one notification per pushed document. Each uses its own id hash, so they do not
        // replace one another.
        compose.waitFor { notifications.allNotifications.size >= 2 }
        // android.title is the standard extra that holds the notification's title.
        val mchd = notifications.allNotifications.single { it.extras.getString("android.title") == "МЧД" }
        // The saved intent carries document_id and the new-task flags set in createNotification,
        // so the activity opens directly on that document.
        ActivityScenario.launch<MainActivity>(shadowOf(mchd.contentIntent).savedIntent)
        compose.waitForText("Доверенность на подписание счетов-фактур")
        compose.waitForText("Выбрать сертификат")
    }

    @Test
    fun pdfScreenDownloadsTheServersPdfForThePlatformRenderer() {
        pushSeededDocuments()
        AppTestSupport.launch(*user)
        compose.waitForText("Заявление на отпуск").performClick()
        compose.waitForText("Просмотр PDF").performClick()
        val file = File(app.cacheDir, "document.pdf")
        // The file can exist while its bytes are still being written, so the wait also requires
        // the PDF end-of-file marker at the end.
        compose.waitFor { file.exists() && file.readText().endsWith("%%EOF\n") }
        assertTrue(file.readText().startsWith("%PDF-"))
        // The stub's PDF names the document id, which shows that the file was fetched from the
        // opened document's link.
        assertTrue(file.readText().contains("Document $vacationId (SYSTEM_TYPE_MIG24)"))
    }
}
