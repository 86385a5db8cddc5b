package ru.quamero.mig24.connector

import kotlinx.serialization.Serializable

/**
 * Both fields are nullable, so explicit JSON nulls parse without error.
 */
@Serializable
data class RegisterCertResult(
    val Id: String?,
    val Snils: String?
)
