/*
 * Robolectric tests, run once with cspMode true and once with false, of registering with a
 * certificate, preparing a document and signing it with a PIN, against SigningServer and PushHost.
 * Every launch stores SETTING_CSPMODE from the parameter, so the same steps take the CSP path or
 * the PKCS#11 path. In CSP mode, registration and signing are expected to end with SIGN_ERROR and
 * post nothing to the server; the PKCS#11 mode is expected to succeed. A wrong PIN fails in both
 * modes. signLeave expects the screen that prepareLeave leaves open, and tearDown closes the
 * activity that launch started.
 */
package ru.quamero.mig24

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters
import ru.quamero.mig24.AppTestSupport.document
import ru.quamero.mig24.AppTestSupport.setting
import ru.quamero.mig24.AppTestSupport.waitFor
import ru.quamero.mig24.AppTestSupport.waitForText
import ru.quamero.mig24.database.DocEntity
import ru.quamero.mig24.database.SettingType
import ru.quamero.mig24.stub.PushHost
import ru.quamero.mig24.stub.SigningServer

/**
 * Registration with a certificate, preparing and signing a document on the stand-in token and server,
 * in CSP mode (cspMode true) and in PKCS#11 mode.
 */
@RunWith(ParameterizedRobolectricTestRunner::class)
class TokenSigningTest(private val cspMode: Boolean) {
    companion object {
        @JvmStatic
        @Parameters(name = "cspMode={0}")
        fun modes() = listOf(arrayOf<Any>(true), arrayOf<Any>(false))

        /**
         * The same text is expected for a wrong PIN and for the CSP refusal, so those tests tell
         * the cases apart by what is stored and posted.
         */
        private const val SIGN_ERROR = "Ошибка подписания. Возможно, введен неверный ПИН-код."
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val guid = "0123456789abcdef0123456789abcdef"
    private val leave = "f7b30f8f-3e85-4c48-89c0-8560a409e4e0"
    /**
     * Kept so that tearDown can close the activity; it stays null until launch runs.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun setUp() = AppTestSupport.reset()

    @After
    fun tearDown() {
        scenario?.close()
    }

    private fun launch(vararg settings: Pair<SettingType, String>) {
        // The mode setting is passed first, so every launch in this class carries it alongside the
        // caller's settings.
        scenario = AppTestSupport.launch(SettingType.SETTING_CSPMODE to cspMode.toString(), *settings)
    }

    private fun launchUser(snils: String) =
        launch(SettingType.SETTING_MOBILEID to guid, SettingType.SETTING_SNILS to snils)

    /** The user's certificate chosen for the document; the server's push brings the hash. */
    private fun prepareLeave() {
        launchUser("11223344595")
        // The new token registers the user under the GUID, and the delivery after that brings the
        // documents.
        PushHost.deliver().onNewToken("token-7")
        compose.waitFor { SigningServer.tokenOf(guid) == "token-7" }
        PushHost.deliver()
        compose.waitForText("Заявление на отпуск").performClick()
        compose.waitForText("Выбрать сертификат").performClick()
        // Taps the certificate entry, found by its validity text.
        compose.waitForText("Действует до").performClick()
        compose.waitForText("Подписать и выгрузить").performClick()
        // A thumbprint stored on the document marks the chosen certificate as sent. The next
        // delivery then brings the hash and the status Готов к подписанию.
        compose.waitFor { document(leave)?.docThumbprint != null }
        PushHost.deliver()
        compose.waitForText("Готов к подписанию")
        assertNotNull(document(leave)!!.docHash)
    }

    /**
     * The first Подписать opens the PIN dialog; after the PIN is typed, the second one confirms
     * it.
     */
    private fun signLeave(pin: String) {
        compose.onNodeWithText("Подписать").performClick()
        compose.waitForText("PIN-код *")
        compose.onNode(hasSetTextAction()).performTextInput(pin)
        compose.onNodeWithText("Подписать").performClick()
    }

    @Test
    fun registersWithCertificateOnToken() {
        launch()
        compose.waitForText("Авторизация")
        compose.waitFor { setting(SettingType.SETTING_TOKEN) != null }
        compose.onNodeWithText("Получить телеграм код").performClick()
        // Picks the token listed as Рутокен as the source of the certificate.
        compose.waitForText("Рутокен").performClick()
        compose.waitForText("Действует до").performClick()
        compose.waitForText("Продолжить регистрацию").performClick()
        compose.waitForText("PIN-код *")
        // The PIN the token accepts; wrongPinIsRefusedAndNothingStored types a different one and
        // is refused.
        compose.onNode(hasSetTextAction()).performTextInput("12345678")
        compose.onNodeWithText("Подписать и зарегистрироваться").performClick()
        if (cspMode) {
            // The CSP stand-in has no valid licence, so it refuses to sign the push token.
            compose.waitForText(SIGN_ERROR)
            // A refused signature leaves the user unregistered on both sides: no SNILS and no
            // mobile id locally, and no RegisterCert post on the server.
            assertNull(setting(SettingType.SETTING_SNILS))
            assertNull(setting(SettingType.SETTING_MOBILEID))
            assertFalse("/api/RegisterCert" in SigningServer.postedPaths())
            return
        }
        compose.waitFor { setting(SettingType.SETTING_SNILS) != null }
        assertEquals("11223344595", setting(SettingType.SETTING_SNILS))
        // The server must link the mobile id the app saved to the same SNILS the app stored.
        assertEquals("11223344595", SigningServer.snilsOf(setting(SettingType.SETTING_MOBILEID)!!))
        compose.waitForText("Все документы подписаны!", substring = true)
    }

    @Test
    fun preparesDocumentWithUsersCertificate() = prepareLeave()

    @Test
    fun signsPreparedDocument() {
        prepareLeave()
        signLeave("12345678")
        // In CSP mode the document is prepared but signing is refused, so neither a signature nor
        // a date is stored and nothing is posted to /api/Sign.
        if (cspMode) {
            compose.waitForText(SIGN_ERROR)
            assertNull(document(leave)!!.docSignature)
            assertNull(document(leave)!!.signDate)
            assertFalse("/api/Sign" in SigningServer.postedPaths())
            return
        }
        compose.waitForText("Документ успешно подписан")
        assertNotNull(document(leave)!!.docSignature)
        assertNotNull(document(leave)!!.signDate)
    }

    @Test
    fun wrongPinIsRefusedAndNothingStored() {
        prepareLeave()
        signLeave("00000000")
        compose.waitForText(SIGN_ERROR)
        // Closing the error returns to the PIN dialog, and the document keeps no signature and no
        // sign date.
        compose.onNodeWithText("Закрыть").performClick()
        compose.waitForText("PIN-код *")
        assertNull(document(leave)!!.docSignature)
        assertNull(document(leave)!!.signDate)
    }

    @Test
    fun noCertificateOfUsersSnilsIsReported() {
        // A SNILS for which no suitable certificate is expected to be found.
        launchUser("00000000000")
        runBlocking {
            // The document goes straight into the repository instead of arriving by push, with its
            // id, type 1, title, URL and a time set and the other fields null.
            AppTestSupport.repo.insertDocument(
                DocEntity(leave, null, null, null, 1, "Заявление на отпуск", null, "https://signing.vendor.example/api/Document/$leave", "2025-01-01T00:00:00.000", null, null)
            )
        }
        compose.waitForText("Заявление на отпуск").performClick()
        compose.waitForText("Выбрать сертификат").performClick()
        compose.waitForText("Подходящие для подписания сертификаты не обнаружены.")
        compose.onNodeWithText("Закрыть").performClick()
        compose.waitForText("Выбрать сертификат")
    }
}
