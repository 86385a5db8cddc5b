/*
 * Sends a token, certificate and signature as a JSON POST to a fixed RegisterCert endpoint and
 * returns the parsed reply, or null. The caller's HttpRequestResult receives a status: the real
 * one on OK, BadRequest for any other HTTP status, RequestTimeout on a timeout, and
 * ServiceUnavailable on an IOException. A new HttpConnector is created for each call and closed on
 * each of these paths.
 */
package ru.quamero.mig24.connector

import android.util.Log
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import java.io.IOException

class RegisterCertConnector {
    companion object {
        private const val TAG = "RegisterCertConnector"
    }

    suspend fun registerCert(
        token: String,
        certificate: String,
        signature: String,
        result: HttpRequestResult
    ) : RegisterCertResult? {
        val connector = HttpConnector()
        val httpClient = connector.getHttpClient()
        try {
            return httpClient.post {
                contentType(ContentType.Application.Json)
                setBody(
                    RegisterCertPayload(
                        Token = token,
                        Certificate = certificate,
                        Signature = signature
                    )
                )
                url("https://mobile-sign.example/api/RegisterCert")
            }.apply {
                result.setResult(status)
            }.run {
                if (status == HttpStatusCode.OK) {
                    connector.closeConnector()
                    return@run body<RegisterCertResult>()
                } else {
                    // The error response body is read as plain text only so it can be logged.
                    val error: String = body()
                    Log.e(TAG, error)
                    // Any non-OK status is reported as 400, so a 500, for example, reaches the
                    // caller as BadRequest.
                    result.setResult(HttpStatusCode.BadRequest)
                    connector.closeConnector()
                    return null
                }
            }
        } catch (timeout: HttpRequestTimeoutException) {
            result.setResult(HttpStatusCode.RequestTimeout)
            connector.closeConnector()
            return null
        } catch (e: IOException) {
            // No connection (refused, unknown host) is reported as 503 and yields null.
            result.setResult(HttpStatusCode.ServiceUnavailable)
            connector.closeConnector()
            return null
        }
    }
}
