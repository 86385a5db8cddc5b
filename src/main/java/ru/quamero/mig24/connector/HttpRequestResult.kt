/*
 * Holds the outcome of one HTTP call as a success flag, a status code and a user-facing error
 * text. The fields are mutable so a caller can pass one instance in and the callee can fill it
 * through setResult. Until setResult runs, the instance reads as failed with BadRequest.
 */
package ru.quamero.mig24.connector

import io.ktor.http.HttpStatusCode

/**
 * Универсальный класс для возврата результата работы метода вызова
 */
class HttpRequestResult {
    var isOk: Boolean = false

    var errorCode = HttpStatusCode.BadRequest
    /**
     * Computed once at construction, so it changes only when setResult runs, not when errorCode is
     * reassigned directly.
     */
    var errorText: String = errorCode.description

    /**
     * Метод фиксации результат работы метода вызова
     */
    fun setResult(code: HttpStatusCode) {
        // Only exactly 200 counts as success, so 201 Created leaves isOk false.
        isOk = code == HttpStatusCode.OK
        errorCode = code
        errorText =
            if (code == HttpStatusCode.BadRequest) {
                "Ошибочный запрос"
            } else {
                if (code == HttpStatusCode.RequestTimeout) {
                    "Время ожидания ответа истекло"
                } else {
                    if (code == HttpStatusCode.InternalServerError) {
                        "Внутренняя ошибка сервера"
                    } else {
                        // 404 and 501 share one message, and any other code, including 200, falls
                        // back to its standard description.
                        if (code == HttpStatusCode.NotFound || code == HttpStatusCode.NotImplemented) {
                            "Вызов API не реализован"
                        } else {
                            code.description
                        }
                    }
                }
            }
    }
}
