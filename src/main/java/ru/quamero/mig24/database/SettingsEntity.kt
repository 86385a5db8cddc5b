/*
 * Room row for the settings table, pairing a caller-chosen integer id with a string value.
 */
package ru.quamero.mig24.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "settings")
data class SettingsEntity(
    @PrimaryKey(autoGenerate = false)
    val id: Int,
    val value: String
)
