/*
 * Holds one Ktor client on the OkHttp engine, built when the connector is constructed. Callers
 * reuse it through getHttpClient and call closeConnector when they are done with it.
 */
package ru.quamero.mig24.connector

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Один HTTP-клиент на вызов: JSON для полезной нагрузки и ограничение времени ожидания ответа
 */
class HttpConnector {
    private val httpClient: HttpClient = HttpClient(OkHttp) {
        install(ContentNegotiation) {
            // With ignoreUnknownKeys, a response can carry fields that the target class lacks
            // without failing to decode.
            json(Json { ignoreUnknownKeys = true })
        }
        install(HttpTimeout) {
            // The 30 000 ms limit covers the whole request, from sending it to receiving the full
            // response.
            requestTimeoutMillis = 30_000
        }
    }

    fun getHttpClient(): HttpClient = httpClient

    fun closeConnector() {
        httpClient.close()
    }
}
