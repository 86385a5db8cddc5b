/*
 * Request body serialized with the keys Token, Certificate and Signature.
 */
package ru.quamero.mig24.connector

import kotlinx.serialization.Serializable

@Serializable
data class RegisterCertPayload(
    val Token: String,
    val Certificate: String,
    val Signature: String
)
