/*
 * JSON body of the prepare request, with capitalized key names.
 */
package ru.quamero.mig24.connector

import kotlinx.serialization.Serializable

@Serializable
data class PrepareDocumentPayload (
    val Document: String,
    val Certificate: String
)
