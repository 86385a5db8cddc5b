/*
 * Room data access for the documents and settings tables. Suspend methods do one-off reads and
 * writes. Flow-returning queries emit again whenever the queried table changes. Signing state is
 * held in signDate, where null means unsigned.
 */
package ru.quamero.mig24.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface SignDao {

    // region *** Документы ***

    @Query("SELECT * FROM documents ORDER BY arrivalDate")
    fun getDocuments(): List<DocEntity>

    /**
     * arrivalDate is a string column, so rows sort as text, and SQLite puts rows with a null
     * arrivalDate first.
     */
    @Query("SELECT * FROM documents WHERE signDate is null ORDER BY arrivalDate")
    fun getNotSignedDocuments(): List<DocEntity>

    /**
     * A new count is emitted after each table change, so the count drops by one once
     * updateDocSignature sets a signDate.
     */
    @Query("SELECT COUNT(*) FROM documents WHERE signDate is null")
    fun getNotSignedDocumentCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM documents")
    fun getDocumentCount(): Flow<Int>

    @Query("SELECT * FROM documents ORDER BY arrivalDate")
    fun getDocumentsAsync(): Flow<List<DocEntity>>

    @Query("SELECT * FROM documents WHERE signDate is null ORDER BY arrivalDate")
    fun getNotSignedDocumentsAsync(): Flow<List<DocEntity>>


    @Query("SELECT * FROM documents WHERE id = :docId")
    fun getDocumentFlow(docId: String): Flow<DocEntity?>

    @Query("SELECT * FROM documents WHERE id = :docId")
    suspend fun getDocument(docId: String): DocEntity?


    @Insert
    suspend fun addDocument(doc: DocEntity)

    /**
     * Matches the row by id and overwrites every column, nullable ones included.
     */
    @Update
    suspend fun updateDocument(doc: DocEntity)

    @Query("UPDATE documents SET docThumbprint = :docThumbprint WHERE id = :docId")
    suspend fun updateDocThumbprint(docId: String, docThumbprint: String?)

    /**
     * Passing a null signDate puts the document back among the unsigned ones.
     */
    @Query("UPDATE documents SET docSignature = :docSignature, signDate = :signDate WHERE id = :docId")
    suspend fun updateDocSignature(docId: String, docSignature: ByteArray?, signDate: String?)

    /**
     * Clears all three signing columns in one statement.
     */
    @Query("UPDATE documents SET docThumbprint = null, docSignature = null, signDate = null WHERE id = :docId")
    suspend fun revokeDocThumbprint(docId: String)


    @Query("DELETE FROM documents WHERE id = :docId")
    suspend fun deleteDocument(docId: String)

    @Query("DELETE FROM documents")
    suspend fun deleteAllDocuments()

    // endregion

    // region *** Настройки ***

    @Query("SELECT * FROM settings")
    suspend fun getAllSettings(): List<SettingsEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT value FROM settings WHERE id = :id")
    suspend fun getSetting(id: Int): String?

    @Query("UPDATE settings SET value = :value WHERE id = :id")
    suspend fun updateSetting(id: Int, value: String)

    /**
     * With the default conflict strategy, an existing id makes the insert throw, while
     * updateSetting changes nothing when the row is absent.
     */
    @Insert
    suspend fun addSetting(setting: SettingsEntity)

    @Query("DELETE FROM settings WHERE id = :id")
    suspend fun deleteSetting(id: Int)

    @Query("DELETE FROM settings")
    suspend fun deleteAllSettings()

    // endregion
}
