/*
 * Sends one registration POST and reports the outcome twice: as the return value and as a status
 * written into the caller's HttpRequestResult. Each call creates its own HttpConnector and closes
 * it on both the success and the handled-failure paths.
 */
package ru.quamero.mig24.connector

import android.util.Log
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import java.io.IOException

class RegisterUserConnector {
    suspend fun registerUser(id : String, userToken : String,
                             httpResult : HttpRequestResult) : RegisterUserResult? {

        val connector : HttpConnector = HttpConnector()
        val httpClient = connector.getHttpClient()


        try {
            val response = httpClient.request("https://mobile-sign.example/api/Register") {
                method = HttpMethod.Post
                // The id, not userToken, is sent as the bearer credential; userToken travels in
                // the JSON body.
                bearerAuth(id)
                setBody(RegisterUserPayload(userToken))

                contentType(ContentType.Application.Json)
            }

            httpResult.setResult(response.status)
            if (response.status == HttpStatusCode.OK) {
                connector.closeConnector()
                return response.body<RegisterUserResult>()
            }
            val responseVal = response.body<String>()
            Log.d(TAG, responseVal)
            // Any other status, such as 401 or 500, reaches the caller as 400 BadRequest,
            // replacing the real status recorded above; the body is only logged.
            httpResult.setResult(HttpStatusCode.BadRequest)

        } catch (e : HttpRequestTimeoutException) {
            // A timeout is reported as RequestTimeout and yields null.
            httpResult.setResult(HttpStatusCode.RequestTimeout)
        } catch (e : IOException) {
            // No connection (refused, unknown host) is reported as 503 and yields null.
            httpResult.setResult(HttpStatusCode.ServiceUnavailable)
        }

        // Reached after a non-200 response or a caught timeout or IO error, so each of those
        // returns null.
        connector.closeConnector()
        return null
    }

    companion object {
        private const val TAG = "RegisterUserConnector"
    }

}
