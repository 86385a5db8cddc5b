/*
 * Sends an authenticated POST to the Unregister endpoint and reports the outcome to result as an
 * HTTP status. Each call creates its own HttpConnector, takes its client, and calls closeConnector
 * before leaving through any handled path. The request is built, wrapped in an HttpStatement and
 * executed, and timeouts and IOExceptions become RequestTimeout and ServiceUnavailable codes
 * instead of propagating.
 */
package ru.quamero.mig24.connector

import android.util.Log
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import java.io.IOException

class UnregisterUserConnector {
    companion object {
        private const val TAG = "UnregisterUserConnector"
    }

    /**
     * Reports the outcome through result; a timeout at any stage is reported as RequestTimeout, a
     * server that can't be reached as ServiceUnavailable.
     */
    suspend fun unregisterUser(id: String, result: HttpRequestResult) {
        val httpConnector = HttpConnector()
        val httpClient = httpConnector.getHttpClient()
        val requestBuilder = HttpRequestBuilder().apply {
            contentType(ContentType.Application.Json)
            // An empty JSON object is sent, since the caller's id travels only in the
            // Authorization header.
            setBody("{}")
            url("https://mobile-sign.example/api/Unregister")
            // The id is passed as the bearer token, so id "abc" yields "Authorization: Bearer
            // abc".
            bearerAuth(id)
            method = HttpMethod.Post
        }

        val statement: HttpStatement = try {
            HttpStatement(requestBuilder, httpClient)
        } catch (e: HttpRequestTimeoutException) {
            result.setResult(HttpStatusCode.RequestTimeout)
            httpConnector.closeConnector()
            return
        }

        val postResponse = try {
            statement.execute()
        } catch (e: HttpRequestTimeoutException) {
            result.setResult(HttpStatusCode.RequestTimeout)
            httpConnector.closeConnector()
            return
        } catch (e: IOException) {
            // No connection (refused, unknown host) is reported as 503 instead of escaping.
            result.setResult(HttpStatusCode.ServiceUnavailable)
            httpConnector.closeConnector()
            return
        }
        // При ответе не OK выводим текст ошибки в лог
        try {
            // The status is stored before the body is read, so if reading the error body times
            // out, the stored status is overwritten with RequestTimeout.
            result.setResult(postResponse.status)
            if (postResponse.status != HttpStatusCode.OK) {
                // The body of a non-OK response is read only to log it under TAG.
                Log.e(TAG, postResponse.call.body<String>())
            }
        } catch (e: HttpRequestTimeoutException) {
            result.setResult(HttpStatusCode.RequestTimeout)
            httpConnector.closeConnector()
            return
        }
        httpConnector.closeConnector()
    }
}
