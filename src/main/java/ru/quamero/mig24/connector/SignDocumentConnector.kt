package ru.quamero.mig24.connector

import android.util.Log
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import java.io.IOException

/**
 * Подписывает документ
 */
class SignDocumentConnector {

    /**
     * The id is sent as the bearer token. The result holds the HTTP status, 408 when the
     * request times out, or 503 when the server can't be reached.
     */
    suspend fun signDocument(id : String, document:
    String, signature: String, result: HttpRequestResult) {
        val connector = HttpConnector()
        try {
            val response = connector.getHttpClient().request {
                contentType(ContentType.Application.Json)
                setBody(SignDocumentPayload(document, signature))
                url("https://mobile-sign.example/api/Sign")
                bearerAuth(id)
                method = HttpMethod.Post
            }

            // The status is stored before the body is read, so the caller gets the status even if
            // reading the error body throws.
            result.setResult(response.status)
            if (response.status != HttpStatusCode.OK) {
                    Log.e(TAG, response.body())
            }

            connector.closeConnector()
        } catch (e: HttpRequestTimeoutException) {
            // A timeout is reported as 408 rather than thrown, so callers only check the stored
            // status.
            result.setResult(HttpStatusCode.RequestTimeout)
            connector.closeConnector()
        } catch (e: IOException) {
            // No connection (refused, unknown host) is reported as 503 instead of escaping.
            result.setResult(HttpStatusCode.ServiceUnavailable)
            connector.closeConnector()
        }
    }

    companion object {
        private const val TAG = "SignDocumentConnector"
    }

}
