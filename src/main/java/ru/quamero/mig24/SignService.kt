/*
 * Turns incoming Firebase Cloud Messaging data messages into changes to a local document store
 * reached through SignRepository, and keeps the messaging token registered. A data message with an
 * id is either an upsert, merged field by field with any stored record, or a delete and/or revoke
 * command. All database and network work runs in coroutines on the service's own scope on the IO
 * dispatcher, so the message callback returns before the writes finish. A refreshed token is saved
 * first and then registered on the server, but only if a mobile id setting already exists.
 */
package ru.quamero.mig24

import android.util.Base64
import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.quamero.mig24.connector.HttpRequestResult
import ru.quamero.mig24.connector.RegisterUserConnector
import ru.quamero.mig24.database.DocEntity
import ru.quamero.mig24.database.SettingType
import ru.quamero.mig24.database.SignDb
import ru.quamero.mig24.database.SignRepository
import ru.quamero.mig24.utility.DocumentType
import ru.quamero.mig24.utility.createNotification
import ru.quamero.mig24.utility.documentTypeIdTitle

class SignService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "SignService"
    }

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, so later messages can
     * still launch work.
     */
    private val appScope = CoroutineScope(SupervisorJob())
    /**
     * Lazy, so applicationContext is read only once the service has been attached to its context;
     * property initializers run before that.
     */
    private val db by lazy { SignDb.getInstance(this.applicationContext, appScope) }
    private val repo by lazy { SignRepository(db.signDao(), db.settingsMutex)}
    var notificationId by mutableIntStateOf(1)

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a data payload.
        Log.d(TAG, "From: ${remoteMessage.from}")
        // A message with only a notification payload skips the document handling entirely.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            val id = remoteMessage.data["id"]
            val isDeleted = remoteMessage.data["deleted"]
            val isRevoked = remoteMessage.data["revoked"]
            // Matches the enum constant name exactly. An absent or unknown name gives null, and a
            // null type stops a new record from being inserted.
            val docType = DocumentType.entries.firstOrNull{ it.name == remoteMessage.data["docType"]}?.value
            if (id != null) {
                // toBoolean on a nullable string is true only for "true" in any case, so missing
                // flags mean an upsert.
                if (!isDeleted.toBoolean() && !isRevoked.toBoolean()){
                    // docThumbprint and docSignature are always null here, so the merge below
                    // always keeps the stored values for them.
                    val doc = DocEntity(
                        id = id,
                        docHash = decodeFromBase64(remoteMessage.data["docHash"]),
                        docThumbprint = null,
                        docSignature = null,
                        docType = docType,
                        docName = remoteMessage.data["docName"],
                        docDescription = remoteMessage.data["docDescription"],
                        docUrl = remoteMessage.data["docUrl"],
                        arrivalDate = remoteMessage.data["arrivalDate"],
                        prepareDate = remoteMessage.data["prepareDate"],
                        signDate = remoteMessage.data["signDate"]
                    )
                    appScope.launch(Dispatchers.IO) {
                        val currentRecord = repo.getDocument(id)
                        if (currentRecord != null) {
                            // Each field takes the message value unless it is null. docType always
                            // comes from the stored record. For example, a message carrying only
                            // docName "A" changes the name and keeps the stored hash, URL and
                            // dates.
                            val newDoc = DocEntity(
                                id = id,
                                docHash = doc.docHash ?: currentRecord.docHash,
                                docThumbprint = doc.docThumbprint ?: currentRecord.docThumbprint,
                                docSignature = doc.docSignature ?: currentRecord.docSignature,
                                docType = currentRecord.docType,
                                docName = doc.docName ?: currentRecord.docName,
                                docDescription = doc.docDescription ?: currentRecord.docDescription,
                                docUrl = doc.docUrl ?: currentRecord.docUrl,
                                arrivalDate = doc.arrivalDate ?: currentRecord.arrivalDate,
                                prepareDate = doc.prepareDate ?: currentRecord.prepareDate,
                                signDate = doc.signDate ?: currentRecord.signDate
                            )
                            repo.updateDocument(newDoc)
                        } else {
                            // Only new documents of a recognised type are stored, and only these
                            // raise a notification; updates to known documents are silent.
                            if (doc.docType != null) {
                                repo.insertDocument(doc)
                                createNotification(
                                    context = this@SignService,
                                    docTitle = documentTypeIdTitle(doc.docType),
                                    docText = "Поступил новый документ",
                                    id = id
                                )
                            }
                        }
                    }
                }
                else {
                    // When both flags are true, the delete runs and then the revoke, in that
                    // order.
                    appScope.launch(Dispatchers.IO) {
                        if (isDeleted.toBoolean()) {
                            repo.deleteDocument(id)
                        }
                        if (isRevoked.toBoolean()) {
                            repo.revokeDocThumbprint(id)
                        }
                    }
                }
            }
        }
        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
    }

    /**
     * Called when the FCM registration token is generated or updated.
     * Stores the token and, if a mobile id is known, registers it on the server.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token")
        appScope.launch(Dispatchers.IO) {
            // The token is stored even when no mobile id exists yet, so it is available for
            // registration later.
            repo.setSettingValue(SettingType.SETTING_TOKEN, token)
            val id = repo.getSettingValue(SettingType.SETTING_MOBILEID)
            if (id != null)
                sendRegistrationToServer(id, token)
        }
    }

    /**
     * Registers the FCM token on the server for the given user id.
     *
     * @param id The user's mobile id.
     * @param token The new token.
     */
    private suspend fun sendRegistrationToServer(id: String, token: String) {
        val result = HttpRequestResult()
        val registrationConnector = RegisterUserConnector()
        val registerUserResult = withContext(Dispatchers.IO) {
            registrationConnector.registerUser(id, token, result)
        }
        // Success is judged only by a non-null snils in the reply. A failure is logged and not
        // retried.
        if (registerUserResult?.snils == null) {
            Log.e(TAG, "Cannot update Firebase token")
        }
    }
    /**
     * Null maps to null, so a message without docHash leaves the stored hash unchanged in the
     * merge.
     */
    private fun decodeFromBase64(doc: String?): ByteArray? {
        return if (doc != null)
            Base64.decode(doc, Base64.DEFAULT)
        else
            null
    }
}
