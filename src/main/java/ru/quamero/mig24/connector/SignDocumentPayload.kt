/*
 * Serializable pair of a document and its signature; property names become the serialized keys.
 */
package ru.quamero.mig24.connector

import kotlinx.serialization.Serializable

@Serializable
data class SignDocumentPayload(
    val Document: String,
    val Signature: String,
)
