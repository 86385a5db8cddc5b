package ru.quamero.mig24.connector

import io.ktor.http.HttpStatusCode

/**
 * Результат работы метода обработки результата вызова запроса по HTTP
 */
data class HttpDisplayResult(
    var valid: Boolean,
    var error: String,
    var errorCode: HttpStatusCode
)
