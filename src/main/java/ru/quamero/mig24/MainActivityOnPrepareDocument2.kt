package ru.quamero.mig24

import ru.quamero.mig24.connector.HttpRequestResult
import ru.quamero.mig24.connector.PrepareDocumentConnector

/**
 * Hands the document and certificate to the connector; the outcome arrives only through onResult.
 */
suspend fun mainActivityOnPrepareDocument2(
    connector: PrepareDocumentConnector,
    id: String,
    document: String,
    certificate: String,
    onResult: HttpRequestResult
) {
    connector.prepareDocument(id, document, certificate, onResult)
}
