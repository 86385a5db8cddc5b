package ru.quamero.mig24

import ru.quamero.mig24.connector.HttpRequestResult
import ru.quamero.mig24.connector.SignDocumentConnector

/**
 * Forwards to the connector unchanged; the outcome is reported only through result, since nothing
 * is returned here.
 */
suspend fun signDocumentCoroutine(
    signDocumentConnector: SignDocumentConnector,
    snils: String,
    document: String,
    signature: String,
    result: HttpRequestResult
) {
    signDocumentConnector.signDocument(snils,document,signature,result)
}
