/*
 * Hosts the Compose UI and keeps the observable state the screens read and write: the current
 * screen, the selected document and certificate, the certificate list and the settings. On
 * creation it loads settings from the repository and fetches a Firebase messaging token if none is
 * stored. Depending on cspMode, it then starts PKCS#11 token handling or initialises CSP
 * providers. Server actions share one pattern: check a caller-supplied lock flag, call lock, run a
 * connector on the IO dispatcher that fills an HttpRequestResult, call unlock, then report the
 * outcome. Top-level helpers save registration results to the repository and copy them into
 * applicationSettings.
 */
package ru.quamero.mig24

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import ru.quamero.mig24.connector.HttpDisplayResult
import ru.quamero.mig24.connector.HttpRequestResult
import ru.quamero.mig24.connector.PrepareDocumentConnector
import ru.quamero.mig24.connector.RegisterCertConnector
import ru.quamero.mig24.connector.RegisterCertResult
import ru.quamero.mig24.connector.RegisterUserConnector
import ru.quamero.mig24.connector.RegisterUserResult
import ru.quamero.mig24.connector.RejectDocumentConnector
import ru.quamero.mig24.connector.SignDocumentConnector
import ru.quamero.mig24.connector.UnregisterUserConnector
import ru.quamero.mig24.csp.CspModule
import ru.quamero.mig24.database.SettingType
import ru.quamero.mig24.database.SignDb
import ru.quamero.mig24.database.SignRepository
import ru.quamero.mig24.dialog.MessageDialogFragment
import ru.quamero.mig24.pcsc.RalvitorReaderObserver
import ru.quamero.mig24.pkcs11.Pkcs11Launcher
import ru.quamero.mig24.pkcs11.TokenManager
import ru.quamero.mig24.pki.CertificateData
import ru.quamero.mig24.pki.SignatureData
import ru.quamero.mig24.screen.ApplicationScreen
import ru.quamero.mig24.screen.DocumentListScreen
import ru.quamero.mig24.ui.theme.Mig24Theme
import ru.quamero.mig24.utility.ApplicationSettings
import ru.quamero.mig24.utility.ApplicationState
import ru.quamero.mig24.utility.cancelAllNotifications
import ru.quamero.mig24.utility.createNotificationChannel
import ru.ralvitor.rtpcscbridge.RtPcscBridge
import kotlin.coroutines.CoroutineContext
import kotlin.system.exitProcess

/**
 * Because coroutineContext is overridden below, launch and cancel in this class use
 * Dispatchers.Main plus that SupervisorJob, not the delegated MainScope context.
 */
class MainActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    /**
     * Registered as a field so it exists before the activity starts, as the activity result API
     * requires; either way the result is only logged.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                // FCM SDK (and your app) can post notifications.
                Log.d(TAG, "FCM SDK (and your app) can post notifications")
            } else {
                // Inform user that that your app will not show notifications.
                Log.d(TAG, "Inform user about FCM notifications")
            }
        }

    /**
     * Created on first access, which in practice is the first appRepo call inside the onCreate
     * coroutine.
     */
    private val db: SignDb by lazy {
        SignDb.getInstance(applicationContext, this)
    }
    /**
     * Built from the DAO and the database's settings mutex; the top-level helpers in this file
     * reach storage through this property.
     */
    val appRepo: SignRepository by lazy {
        SignRepository(
            db.signDao(),
            db.settingsMutex
        )
    }

    /**
     * Compose state, so assigning any of these recomposes the screens that read them; an empty
     * string means no document is selected.
     */
    var selectedDocument by mutableStateOf("")
    var applicationState by mutableStateOf(ApplicationState.START_SCREEN)
    /**
     * Plain field, not Compose state, so changing it alone does not recompose; handleIntent sets
     * it to the document list and onUnregisterUser resets it.
     */
    var applicationBackState = ApplicationState.START_SCREEN
    var applicationSaveState = ApplicationState.DOCUMENT_LIST_SCREEN
    /**
     * -1 means no certificate is selected; onUnregisterUser and a successful onRejectDocument
     * reset it to this value.
     */
    var selectedCertificateId by mutableIntStateOf(-1)
    /**
     * Placeholder with an empty token until the onCreate coroutine replaces the whole object with
     * stored settings.
     */
    var applicationSettings by mutableStateOf(ApplicationSettings("", "", "", true))
    var certificateList by mutableStateOf(listOf<CertificateData>())
    /**
     * This empty SignatureData is also the value written back when the session is cleared after an
     * unregister or a reject.
     */
    var documentToSign by mutableStateOf(SignatureData(false, "", ByteArray(0), "", ""))

    /**
     * Carries the CSP init result from the startup coroutine to cspInitResult through the observer
     * set in onCreate; -1 means no result yet.
     */
    private val cspInitResultLive = MutableLiveData(-1)
    var cspInitResult by mutableIntStateOf(-1)

    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    companion object {
        const val TAG = "MainActivity"
    }

    /**
     * Only acts on Android 13 or newer, and only when the permission is missing and no rationale
     * should be shown; otherwise nothing is requested.
     */
    private fun askNotificationPermission() {
        // Эта функция проверяет наличие разрешения на отображение уведомлений. Для Android 13 и выше
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //Если разрешение отсутствует и не требуется объяснение использования,
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) !=
                PackageManager.PERMISSION_GRANTED &&
                !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
            ) {
                // платформа запросит разрешение для пользователя.
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Order matters: the settings coroutine is launched first, but it suspends on repository
     * access, so the observer, the notification setup and setContent run before it finishes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        launch {
            val settings = appRepo.getAllSettings()
            // An empty stored token triggers a Firebase fetch, and the new token is saved so later
            // launches skip this step.
            if (settings.token.isEmpty()) {
                settings.token = Firebase.messaging.token.await()
                appRepo.setSettingValue(SettingType.SETTING_TOKEN, settings.token)
            }
            // Assigning a new object here recomposes readers, and later code such as
            // onRegisterUser reads its token.
            applicationSettings = settings
            // With cspMode false, PKCS#11 is started and then registered as a lifecycle observer;
            // with it true, CSP providers are initialised instead, and only that branch yields a
            // cspInitResult.
            if (!applicationSettings.cspMode) {
                Pkcs11Launcher.instance.launchPkcs11()
                Pkcs11Launcher.instance.addListener(TokenManager.getInstance())
                lifecycle.addObserver(Pkcs11Launcher.instance)
            } else {
                val err = CspModule.getInstance().initProviders(this@MainActivity)
                cspInitResultLive.postValue(err)
            }
        }

        // Lifecycle-bound observer, so values reach cspInitResult only while the activity is at
        // least started.
        cspInitResultLive.observe(this, {
            cspInitResult = it
        })

        createNotificationChannel(this)
        cancelAllNotifications(this)

        askNotificationPermission()

        setContent {
            Mig24Theme {
                MainActivityContent(this)
            }
        }
    }

    /**
     * Consumes the document_id extra and removes it, so the same intent does not reopen the
     * document on the next onResume. For example, an extra of "42" selects document 42, shows the
     * document screen and sets back navigation to the list.
     */
    private fun handleIntent(): Boolean {
        if (intent.hasExtra("document_id")) {
            val idFromNotification = intent.getStringExtra("document_id")
            intent.removeExtra("document_id")
            if (idFromNotification != null) {
                selectedDocument = idFromNotification
                applicationBackState = ApplicationState.DOCUMENT_LIST_SCREEN
                applicationState = ApplicationState.DOCUMENT_SCREEN
                return true
            }
        }
        return false
    }

    /**
     * handleIntent runs before notifications are cancelled. If cancelAllNotifications returns true
     * and no document id was handled, the list screen is shown; otherwise the state is left alone.
     */
    override fun onResume() {
        super.onResume()
        val isHandled = handleIntent()
        val hadNotifications = cancelAllNotifications(this)
        if (hadNotifications && !isHandled) {
            applicationState =
                ApplicationState.DOCUMENT_LIST_SCREEN // TODO выяснить, нужно ли
        }
    }

    /**
     * The reader observer is added here and removed in onStop, so it is attached only while the
     * activity is visible.
     */
    override fun onStart() {
        super.onStart()
        val transport = RtPcscBridge.getTransport()
        transport.addPcscReaderObserver(RalvitorReaderObserver.getInstance())
    }

    override fun onStop() {
        super.onStop()
        val transport = RtPcscBridge.getTransport()
        transport.removePcscReaderObserver(RalvitorReaderObserver.getInstance())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the SupervisorJob and with it any coroutine started by launch in this activity.
        cancel()
    }

    /**
     * Shows a modal message through a fragment transaction under the fixed tag "msgTag".
     */
    private fun displayAlert(title: String, message: String) {
        val dlg = MessageDialogFragment(title, message)
        val transaction = supportFragmentManager.beginTransaction()
        dlg.show(transaction, "msgTag")
    }

    /**
     * Returns silently when locked, and shows an alert when no messaging token is stored, in which
     * case lock is never called. The GUID and token are sent on the IO dispatcher, and unlock runs
     * before the result is checked.
     */
    suspend fun onRegisterUser(
        guid: String,
        isLocked: Boolean,
        lock: () -> Unit,
        unlock: () -> Unit
    ) {
        if (isLocked) {
            Log.d(TAG, "Action locked")
            return
        }

        val token = applicationSettings.token

        if (token.isEmpty()) {
            displayAlert("Ошибка", "Нет токена")
            return
        }
        lock()
        val res = HttpRequestResult()

        val registerUserResult: RegisterUserResult? = withContext(Dispatchers.IO) {
            RegisterUserConnector().registerUser(guid, token, res)
        }
        unlock()

        // A missing snils counts as failure. If the HTTP exchange itself succeeded, the GUID is
        // reported as invalid; otherwise the connector's error text is shown.
        if (registerUserResult?.snils == null) {
            if (res.isOk) {
                displayAlert("Ошибка", "Неверный GUID")
            } else {
                Log.e(TAG, res.errorText)
                displayAlert("Ошибка", res.errorText)
            }
        } else {
            // The GUID and snils are saved before switching to the document list, so the list
            // screen starts with the registration stored.
            withContext(Dispatchers.IO) {
                saveRegisteredUser(this@MainActivity, guid, registerUserResult)
            }
            applicationState = ApplicationState.DOCUMENT_LIST_SCREEN
        }
    }

    /**
     * Returns res.isOk after any error alert, but also returns false when locked without an alert,
     * so a false result does not always mean a server error.
     */
    suspend fun onPrepareDocument(
        id: String,
        document: String,
        certificate: String,
        isLocked: Boolean,
        lock: () -> Unit,
        unlock: () -> Unit
    ): Boolean {

        if (isLocked) {
            Log.d(TAG, "Action locked")
            return false
        }
        lock()
        val res = HttpRequestResult()

        withContext(Dispatchers.IO) {
            PrepareDocumentConnector().prepareDocument(id, document, certificate, res)
        }
        unlock()

        if (!res.isOk) {
            Log.e(TAG, res.errorText)
            displayAlert("Ошибка", res.errorText)
        }

        return res.isOk
    }

    /**
     * Same lock, IO and alert pattern as onPrepareDocument; the signature string is passed
     * unchanged to the connector.
     */
    suspend fun onSignDocument(
        id: String,
        document: String,
        signature: String,
        isLocked: Boolean,
        lock: () -> Unit,
        unlock: () -> Unit
    ): Boolean {

        if (isLocked) {
            Log.d(TAG, "Action locked")
            return false
        }
        lock()
        val res = HttpRequestResult()

        withContext(Dispatchers.IO) {
            SignDocumentConnector().signDocument(id, document, signature, res)
        }
        unlock()

        if (!res.isOk) {
            Log.e(TAG, res.errorText)
            displayAlert("Ошибка", res.errorText)
        }

        return res.isOk
    }

    /**
     * Unlike onRegisterUser, this checks no lock, shows no alert and saves nothing; regKey goes
     * where onRegisterUser passes the messaging token, and res is discarded, so HTTP error details
     * are lost.
     */
    suspend fun sendRegistrationToServer(guid: String, regKey: String): RegisterUserResult? {

        val res = HttpRequestResult()

        val registerUserResult: RegisterUserResult? = withContext(Dispatchers.IO) {
            RegisterUserConnector().registerUser(guid, regKey, res)
        }
        return registerUserResult
    }

    /**
     * Checks no lock and does not inspect res. Local registration data, documents and selection
     * are cleared after the server call, then every screen state returns to its initial value.
     */
    suspend fun onUnregisterUser(id: String) {
        val res = HttpRequestResult()
        cancelAllNotifications(this)
        withContext(Dispatchers.IO) {
            unregisterUserCoroutine(UnregisterUserConnector(), id, res, this@MainActivity)
        }

        selectedDocument = ""
        selectedCertificateId = -1
        certificateList = emptyList()
        documentToSign = SignatureData(false, "", ByteArray(0), "", "")

        applicationState = ApplicationState.START_SCREEN
        applicationBackState = ApplicationState.START_SCREEN
        applicationSaveState = ApplicationState.DOCUMENT_LIST_SCREEN
    }

    /**
     * On a server error it returns false and keeps the current selection. On success it deletes
     * the document locally and clears the selection, but leaves applicationState unchanged for the
     * caller to handle.
     */
    suspend fun onRejectDocument(
        id: String,
        document: String,
        isLocked: Boolean,
        lock: () -> Unit,
        unlock: () -> Unit
    ): Boolean {

        if (isLocked) {
            Log.d(TAG, "Action locked")
            return false
        }
        lock()
        val res = HttpRequestResult()

        withContext(Dispatchers.IO) {
            RejectDocumentConnector().rejectDocument(id, document, res)
        }
        unlock()

        if (!res.isOk) {
            Log.e(TAG, res.errorText)
            displayAlert("Ошибка", res.errorText)
            return res.isOk
        }

        withContext(Dispatchers.IO) {
            deleteRejectedDocument(this@MainActivity, document)
        }

        selectedDocument = ""
        selectedCertificateId = -1
        certificateList = emptyList()
        documentToSign = SignatureData(false, "", ByteArray(0), "", "")

        return res.isOk
    }

    /**
     * Starts a fresh task that clears the current one, then ends the process, so the new activity
     * runs in a new process with all singletons re-created.
     */
    fun triggerRebirth() {
        cancelAllNotifications(this)
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        exitProcess(0)
    }

    /**
     * Reports through the returned HttpDisplayResult instead of an alert. The locked and
     * missing-token cases return InternalServerError without calling lock.
     */
    suspend fun onRegisterCert(
        certificate: String,
        signature: String,
        isLocked: Boolean,
        lock: () -> Unit,
        unlock: () -> Unit
    ): HttpDisplayResult {

        if (isLocked) {
            Log.d(TAG, "Action locked")
            return HttpDisplayResult(false, "Вызов заблокирован", HttpStatusCode.InternalServerError)
        }
        val token = applicationSettings.token
        if (token.isEmpty()) {
            return HttpDisplayResult(false, "Нет токена", HttpStatusCode.InternalServerError)
        }
        lock()
        val res = HttpRequestResult()

        val certResult: RegisterCertResult? = withContext(Dispatchers.IO) {
            RegisterCertConnector().registerCert(token, certificate, signature, res)
        }
        unlock()

        // Both snils and id must be present, and saveRegisteredCertificate depends on this check
        // for its non-null assertions. For example, a 403 response gives the certificate-rejected
        // message, while other HTTP failures pass the connector's text through.
        if (certResult?.snils == null || certResult.id == null) {
            return if (res.isOk) {
                HttpDisplayResult(false, "Сбой регистрации", res.errorCode)
            } else {
                if (res.errorCode == HttpStatusCode.Forbidden) {
                    HttpDisplayResult(false, "Регистрация с этим сертификатом невозможна", res.errorCode)
                } else {
                    Log.e(TAG, res.errorText)
                    HttpDisplayResult(false, res.errorText, res.errorCode)
                }
            }
        } else {
            withContext(Dispatchers.IO) {
                saveRegisteredCertificate(this@MainActivity, certResult)
            }
        }
        // On success the status is taken from res.errorCode, whatever value the connector left
        // there.
        return HttpDisplayResult(true, "", res.errorCode)
    }

    @Preview(showBackground = false)
    @Composable
    fun Mig24Preview() {
        DocumentListScreen()
    }

}

/**
 * Adapts a lambda to the LiveData Observer interface by forwarding every value to it unchanged.
 */
class MainActivityObserver(private val function: (t: Any?) -> Unit) :
    Observer<Any?> {

    override fun onChanged(t: Any?) {
        function.invoke(t)
    }
}

/**
 * Корневое содержимое активности: экран приложения на фоне текущей темы
 */
@Composable
internal fun MainActivityContent(activity: MainActivity) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
    ) {
        // ApplicationScreen is an extension on the activity, so the screens read and write the
        // activity's state properties directly.
        activity.ApplicationScreen()
    }
}

/**
 * Thin wrapper; the outcome is reported only through onResult.
 */
suspend fun requestDocumentPreparation(
    connector: PrepareDocumentConnector,
    id: String,
    document: String,
    certificate: String,
    onResult: HttpRequestResult
) {
    connector.prepareDocument(id, document, certificate, onResult)
}

/**
 * Uses non-null assertions on id and snils, so the caller must check them first, as onRegisterCert
 * does. Fields are set on the existing applicationSettings object rather than replacing it.
 */
suspend fun saveRegisteredCertificate(
    activity: MainActivity,
    value: RegisterCertResult
) {
    activity.appRepo.setSettingValue(SettingType.SETTING_MOBILEID, value.id!!)
    activity.appRepo.setSettingValue(SettingType.SETTING_SNILS, value.snils!!)
    activity.applicationSettings.id = value.id
    activity.applicationSettings.snils = value.snils
}

/**
 * Returns the connector's result as-is; a null result means failure, with details left in
 * onResult.
 */
suspend fun requestCertificateRegistration(
    connector: RegisterCertConnector,
    token: String,
    certificate: String,
    signature: String,
    onResult: HttpRequestResult
): RegisterCertResult? = connector.registerCert(token, certificate, signature, onResult)

/**
 * mobileId is stored as given (onRegisterUser passes the GUID); snils must be non-null, which
 * onRegisterUser checks first.
 */
suspend fun saveRegisteredUser(
    activity: MainActivity,
    mobileId: String,
    value: RegisterUserResult
) {
    activity.appRepo.setSettingValue(SettingType.SETTING_MOBILEID, mobileId)
    activity.appRepo.setSettingValue(SettingType.SETTING_SNILS, value.snils!!)
    activity.applicationSettings.id = mobileId
    activity.applicationSettings.snils = value.snils
}

/**
 * Wrapper with the same null-on-failure contract as the connector's registerUser.
 */
suspend fun requestUserRegistration(
    connector: RegisterUserConnector,
    id: String,
    token: String,
    onResult: HttpRequestResult
): RegisterUserResult? = connector.registerUser(id, token, onResult)

/**
 * Thin wrapper; success or failure is read from onResult afterwards.
 */
suspend fun requestDocumentRejection(
    connector: RejectDocumentConnector,
    id: String,
    document: String,
    onResult: HttpRequestResult
) {
    connector.rejectDocument(id, document, onResult)
}

/**
 * Removes the document from local storage by its document string, as passed by onRejectDocument
 * after the server accepts the rejection.
 */
suspend fun deleteRejectedDocument(
    activity: MainActivity,
    document: String
) {
    activity.appRepo.deleteDocument(document)
}

/**
 * Returns the connector's result unchanged, with request details written into requestResult.
 */
suspend fun registerUserCoroutine(
    registerUserConnector: RegisterUserConnector,
    id: String,
    registrationToken: String,
    requestResult: HttpRequestResult,
) : RegisterUserResult? {
    return registerUserConnector.registerUser(id, registrationToken, requestResult)
}

/**
 * Wrapper whose outcome is visible only through result.
 */
suspend fun signDocumentCoroutine(
    signDocumentConnector: SignDocumentConnector,
    id: String,
    document: String,
    signature: String,
    result: HttpRequestResult
) {
    signDocumentConnector.signDocument(id,document,signature,result)
}

/**
 * The local cleanup runs after the server call whatever result it records, so local registration
 * data is removed even if the server request failed.
 */
suspend fun unregisterUserCoroutine(
    unregisterUserConnector: UnregisterUserConnector,
    id: String,
    result: HttpRequestResult,
    mainActivity: MainActivity
) {
    unregisterUserConnector.unregisterUser(id,result)
    mainActivity.appRepo.deleteSetting(SettingType.SETTING_MOBILEID)
    mainActivity.appRepo.deleteSetting(SettingType.SETTING_SNILS)
    mainActivity.appRepo.deleteAllDocuments()
    mainActivity.applicationSettings.id = ""
    mainActivity.applicationSettings.snils = ""
}
