/*
 * Holds the document string sent as the JSON body of reject requests.
 */
package ru.quamero.mig24.connector

import kotlinx.serialization.Serializable

/**
 * The serialized JSON key is the property name exactly as written: "Document".
 */
@Serializable
data class RejectDocumentPayload(val Document: String)
