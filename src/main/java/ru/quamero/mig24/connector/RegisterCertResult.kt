/*
 * Reply from RegisterCert, where the Id and Snils keys map to nullable fields.
 */
package ru.quamero.mig24.connector

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterCertResult(
    @SerialName("Id") val id: String?,
    @SerialName("Snils") val snils: String?
)
