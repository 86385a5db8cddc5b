/*
 * Robolectric tests drive the app through its Compose screens and its push service against
 * SigningServer and PushHost. They then check what the app saved, through the setting and document
 * helpers, and what the server recorded, through tokenOf and snilsOf. Each test starts from
 * AppTestSupport.reset(). Most tests launch the activity and wait on screen text, while the push
 * test calls onNewToken and onMessageReceived directly on the service object that
 * PushHost.deliver() returns. Documents are awaited only after the push token is registered under
 * the GUID and PushHost.deliver() is called once more.
 */
package ru.quamero.mig24

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import ru.quamero.mig24.AppTestSupport.footerButton
import ru.quamero.mig24.AppTestSupport.document
import ru.quamero.mig24.AppTestSupport.setting
import ru.quamero.mig24.AppTestSupport.waitFor
import ru.quamero.mig24.AppTestSupport.waitForText
import ru.quamero.mig24.connector.HttpRequestResult
import ru.quamero.mig24.connector.PrepareDocumentConnector
import ru.quamero.mig24.connector.RegisterCertConnector
import ru.quamero.mig24.connector.RegisterUserConnector
import ru.quamero.mig24.connector.RejectDocumentConnector
import ru.quamero.mig24.connector.SignDocumentConnector
import ru.quamero.mig24.connector.UnregisterUserConnector
import ru.quamero.mig24.database.SettingType
import ru.quamero.mig24.stub.PushHost
import ru.quamero.mig24.stub.SigningServer

/** Against the stand-in signing server: authorization, push messages, profile deletion. */
@RunWith(RobolectricTestRunner::class)
class ServerRequestsTest {
    /**
     * An empty rule launches no activity itself, so each test starts one through
     * AppTestSupport.launch and the rule finds nodes in whatever activity is running.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A GUID that SigningServer knows; after login the app is expected to save SNILS 11223344595
     * for it.
     */
    private val guid = "0123456789abcdef0123456789abcdef"
    /**
     * Ids of the two documents the server sends for this GUID; leave is the one titled Заявление
     * на отпуск, whose fields the merge test checks.
     */
    private val leave = "f7b30f8f-3e85-4c48-89c0-8560a409e4e0"
    private val proxy = "5b91f088-ec95-4754-b74f-4b0f877f291d"

    @Before
    fun setUp() = AppTestSupport.reset()

    /**
     * Returns the ActivityScenario from launch through also, so a test can recreate the activity.
     * Typing starts only once SETTING_TOKEN holds the push token, because a successful login is
     * expected to leave exactly that token registered under the GUID.
     */
    private fun authorize(guid: String) = AppTestSupport.launch().also {
        compose.waitForText("Авторизация")
        compose.waitFor { setting(SettingType.SETTING_TOKEN) != null }
        // Key by key, as a user types: every length up to 32 is drawn through the GUID mask.
        guid.forEach { compose.onNode(hasSetTextAction()).performTextInput(it.toString()) }
        compose.onNodeWithText("Войти").performClick()
    }

    @Test
    fun knownGuidIsSavedAndItsDocumentsListed() {
        authorize(guid)
        // SNILS is saved only after the server accepts the GUID, so waiting for it marks the end
        // of login.
        compose.waitFor { setting(SettingType.SETTING_SNILS) == "11223344595" }
        assertEquals(guid, setting(SettingType.SETTING_MOBILEID))
        // The token registered on the server is the one FirebaseMessaging issued at start, which
        // authorize waited to see stored.
        assertEquals(FirebaseMessaging.getInstance().token.result, SigningServer.tokenOf(guid))
        // The document titles are awaited only after this delivery; login alone is not expected to
        // show them.
        PushHost.deliver()
        compose.waitForText("Заявление на отпуск")
        compose.waitForText("Машиночитаемая доверенность")
    }

    @Test
    fun unknownGuidIsRefused() {
        // A GUID of 32 f characters, which SigningServer does not know.
        val scenario = authorize("ffffffffffffffffffffffffffffffff")
        compose.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Неверный GUID", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // A refused GUID leaves no mobile id stored.
        assertNull(setting(SettingType.SETTING_MOBILEID))
        // a rotation recreates the message with its text
        val shown = ShadowAlertDialog.getLatestAlertDialog()
        scenario.recreate()
        // Waiting for a different dialog object makes the next check read the dialog rebuilt after
        // recreation rather than the one shown before it.
        compose.waitFor { ShadowAlertDialog.getLatestAlertDialog() !== shown }
        assertEquals("Неверный GUID", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    /**
     * Connectors are called without any screen. The first unregister runs while the server is up
     * and must succeed. After SigningServer.stop(), every connector must put ServiceUnavailable
     * into its HttpRequestResult; throwing instead would fail the test.
     */
    @Test
    fun connectorsReportTheServersAnswerOrThatItCannotBeReached() = runBlocking {
        val unregistered = HttpRequestResult()
        UnregisterUserConnector().unregisterUser(guid, unregistered)
        assertTrue(unregistered.isOk)
        SigningServer.stop()
        // One result per connector, indexed in the order of the calls below.
        val results = List(6) { HttpRequestResult() }
        RegisterUserConnector().registerUser(guid, "t", results[0])
        RegisterCertConnector().registerCert("t", "c", "s", results[1])
        PrepareDocumentConnector().prepareDocument(guid, leave, "c", results[2])
        SignDocumentConnector().signDocument(guid, leave, "s", results[3])
        RejectDocumentConnector().rejectDocument(guid, leave, results[4])
        UnregisterUserConnector().unregisterUser(guid, results[5])
        results.forEach { assertEquals(HttpStatusCode.ServiceUnavailable, it.errorCode) }
    }

    @Test
    fun pushesInsertMergeRevokeDeleteAndNewTokenIsRegistered() {
        // No activity is launched: the mobile id is written straight to the repository, and the
        // push service alone handles what follows.
        runBlocking { AppTestSupport.repo.setSettingValue(SettingType.SETTING_MOBILEID, guid) }
        val service = PushHost.deliver()
        // a new token is stored and registered; the server answers with the user's documents
        service.onNewToken("token-2")
        // The server holding token-2 under the GUID shows that onNewToken registered the token,
        // not only stored it.
        compose.waitFor { SigningServer.tokenOf(guid) == "token-2" }
        assertEquals("token-2", setting(SettingType.SETTING_TOKEN))
        // This delivery inserts both documents, and the notification manager must then hold two
        // notifications for them.
        PushHost.deliver()
        compose.waitFor { document(leave) != null && document(proxy) != null }
        val notifications = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
        compose.waitFor { shadowOf(notifications).allNotifications.size == 2 }
        // unknown type: not stored
        service.onMessageReceived(RemoteMessage(mapOf("id" to "x", "docType" to "OTHER", "docName" to "?")))
        // known id: only the fields sent change
        service.onMessageReceived(RemoteMessage(mapOf("id" to leave, "docName" to "Отпуск перенесён", "docType" to "SYSTEM_TYPE_EDO")))
        compose.waitFor { document(leave)?.docName == "Отпуск перенесён" }
        // The message did not carry docDescription, so the value from the earlier push must
        // remain; the type string SYSTEM_TYPE_EDO is expected to be stored as 1.
        assertEquals("Ежегодный оплачиваемый отпуск с 01.07 по 14.07", document(leave)!!.docDescription)
        assertEquals(1, document(leave)!!.docType)
        assertNull(document("x"))
        // revoked: the thumbprint is cleared
        runBlocking { AppTestSupport.repo.updateDocThumbprint(leave, "0a1b") }
        service.onMessageReceived(RemoteMessage(mapOf("id" to leave, "revoked" to "true")))
        compose.waitFor { document(leave)?.docThumbprint == null }
        // deleted
        service.onMessageReceived(RemoteMessage(mapOf("id" to proxy, "deleted" to "true")))
        compose.waitFor { document(proxy) == null }
    }

    @Test
    fun deletingProfileForgetsUserAndReturnsToStart() {
        // Launches already logged in. The token is renewed so the server holds it under the GUID,
        // and the next delivery then brings the documents.
        AppTestSupport.launch(SettingType.SETTING_MOBILEID to guid, SettingType.SETTING_SNILS to "11223344595")
        PushHost.deliver().onNewToken("token-3")
        compose.waitFor { SigningServer.tokenOf(guid) == "token-3" }
        PushHost.deliver()
        compose.waitForText("Заявление на отпуск")
        // Footer button 2 opens the profile, which shows the GUID.
        compose.footerButton(2).performClick()
        compose.waitForText(guid)
        compose.onNodeWithText("Удалить профиль").performClick()
        // The second tap confirms the deletion in the dialog.
        compose.onNodeWithText("Удалить").performClick()
        compose.waitForText("Авторизация")
        // Deletion must reach the server, which no longer knows a SNILS for the GUID, and must
        // also clear the local settings and the stored documents.
        assertNull(SigningServer.snilsOf(guid))
        assertNull(setting(SettingType.SETTING_MOBILEID))
        assertNull(setting(SettingType.SETTING_SNILS))
        assertNull(document(leave))
    }
}
