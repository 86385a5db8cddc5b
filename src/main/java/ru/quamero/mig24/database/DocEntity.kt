/*
 * Room row for the documents table, keyed by a caller-supplied string id. Every other column is
 * nullable.
 */
package ru.quamero.mig24.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "documents",
)
data class DocEntity(
    @PrimaryKey(autoGenerate = false)
    val id: String,
    val docHash: ByteArray?,
    val docThumbprint: String?,
    val docSignature: ByteArray?,
    val docType: Int?,
    val docName: String?,
    val docDescription: String?,
    val docUrl: String?,
    val arrivalDate: String?,
    val prepareDate: String?,
    val signDate: String?,
)
