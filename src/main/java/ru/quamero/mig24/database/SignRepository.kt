/*
 * Wraps SignDao for document records and key-value settings, passing most calls straight through.
 * Setting writes and deletes lock the shared settingsMutex, so any other code holding that mutex
 * cannot interleave with them. getAllSettings folds the stored rows into one ApplicationSettings
 * object, with defaults for missing ones.
 */
package ru.quamero.mig24.database

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import ru.quamero.mig24.utility.ApplicationSettings

class SignRepository(
    private val signDao: SignDao,
    private val settingsMutex: Mutex
) {

    /**
     * Fetched once, when the repository is built, and shared by all readers.
     */
    val notSignedDocuments = signDao.getNotSignedDocumentsAsync()

    suspend fun insertDocument(doc: DocEntity) {
        signDao.addDocument(doc)
    }

    suspend fun getDocument(id: String): DocEntity? {
        return signDao.getDocument(id)
    }

    fun getDocumentFlow(id: String): Flow<DocEntity?> {
        return signDao.getDocumentFlow(id)
    }

    suspend fun updateDocument(doc: DocEntity) {
        signDao.updateDocument(doc)
    }

    suspend fun deleteDocument(id: String) {
        signDao.deleteDocument(id)
    }

    suspend fun updateDocThumbprint(id: String, thumbprint: String) {
        signDao.updateDocThumbprint(id, thumbprint)
    }

    /**
     * A null signature makes this a no-op, so signDate is not stored either.
     */
    suspend fun updateDocSignature(docId: String, docSignature: ByteArray?, signDate: String) {
        if (docSignature != null) {
            signDao.updateDocSignature(docId, docSignature, signDate)
        }
    }

    suspend fun revokeDocThumbprint(id: String) {
        signDao.revokeDocThumbprint(id)
    }

    suspend fun deleteAllDocuments() {
        signDao.deleteAllDocuments()
    }

    suspend fun getSettingValue(type: SettingType): String? {
        return signDao.getSetting(type.value)
    }

    suspend fun setSettingValue(type: SettingType, value: String) {

        // Holding the lock across the read and the insert-or-update stops two callers from both
        // seeing null and both adding a row. Reads elsewhere do not lock.
        settingsMutex.lock()
        try {
            val currentValue = signDao.getSetting(type.value)

            if (currentValue == null) {
                signDao.addSetting(SettingsEntity(type.value, value))
            } else {
                signDao.updateSetting(type.value, value)
            }
        } finally {
            settingsMutex.unlock()
        }
    }

    suspend fun deleteAllSettings(){
        settingsMutex.lock()
        try {
            signDao.deleteAllSettings()
        } finally {
            settingsMutex.unlock()
        }
    }

    suspend fun getAllSettings() : ApplicationSettings{
        // These defaults (empty strings, cspMode true) stay for any type that has no stored row.
        val allSettings = ApplicationSettings("","","",true)
        val settings = signDao.getAllSettings()
        for(setting in settings){
            // Rows whose id matches none of these types are ignored.
            when(setting.id){
                SettingType.SETTING_MOBILEID.value -> allSettings.id = setting.value
                SettingType.SETTING_TOKEN.value -> allSettings.token = setting.value
                SettingType.SETTING_SNILS.value -> allSettings.snils = setting.value
                // toBooleanStrict throws on anything except exactly "true" or "false".
                SettingType.SETTING_CSPMODE.value -> allSettings.cspMode = setting.value.toBooleanStrict()
            }
        }
        return allSettings
    }

    suspend fun deleteSetting(type: SettingType) {
        settingsMutex.lock()
        try {
            signDao.deleteSetting(type.value)
        } finally {
            settingsMutex.unlock()
        }
    }

}
