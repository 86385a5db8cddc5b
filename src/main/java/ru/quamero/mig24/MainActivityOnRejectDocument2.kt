package ru.quamero.mig24

import ru.quamero.mig24.connector.HttpRequestResult
import ru.quamero.mig24.connector.RejectDocumentConnector

/**
 * Sends the rejection for the document; nothing is removed locally here.
 */
suspend fun mainActivityOnRejectDocument2(
    connector: RejectDocumentConnector,
    id: String,
    document: String,
    onResult: HttpRequestResult
) {
    connector.rejectDocument(id, document, onResult)
}
