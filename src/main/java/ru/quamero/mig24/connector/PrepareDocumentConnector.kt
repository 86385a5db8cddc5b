/*
 * Posts a document and certificate as JSON to a fixed signing endpoint, with the id as the bearer
 * token. The outcome goes into the caller-supplied HttpRequestResult rather than being returned.
 * Each call creates its own HttpConnector, takes its client, and closes it once the request is
 * done. Timeouts and IO failures are turned into status codes instead of being thrown.
 */
package ru.quamero.mig24.connector

import android.util.Log
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import java.io.IOException

class PrepareDocumentConnector {

    companion object {
        private const val TAG = "PrepareDocumentConnector"
    }

    /**
     * Returns nothing, so callers read result.isOk and errorText after it completes.
     */
    suspend fun prepareDocument(
        id: String,
        document: String,
        certificate: String,
        result: HttpRequestResult
    ) {
        // создание HTTP клиента
        val connector = HttpConnector()
        val httpClient = connector.getHttpClient()
        try {
            // формирование вызова API сервиса
            val httpResponse: HttpResponse = httpClient.request {
                contentType(ContentType.Application.Json)
                setBody(PrepareDocumentPayload(Document = document, Certificate = certificate))
                url("https://signing.vendor.example/api/Prepare")
                bearerAuth(id)
                method = HttpMethod.Post
            }
            // разбор ответа
            result.setResult(httpResponse.status)
            // The body of a non-200 response is read only for the log and is never stored in
            // result.
            if (httpResponse.status != HttpStatusCode.OK) {
                Log.e(TAG, httpResponse.body<String>())
            }
        } catch (e: HttpRequestTimeoutException) {
            // A request timeout becomes 408 with its localized text.
            result.setResult(HttpStatusCode.RequestTimeout)
        } catch (e: IOException) {
            // No connection (refused, unknown host) is reported as 503 instead of escaping.
            result.setResult(HttpStatusCode.ServiceUnavailable)
        }
        // закрытие HTTP-клиента
        connector.closeConnector()
    }
}
