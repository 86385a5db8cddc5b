package ru.quamero.mig24

import ru.quamero.mig24.connector.HttpRequestResult
import ru.quamero.mig24.connector.RegisterUserConnector
import ru.quamero.mig24.connector.RegisterUserResult

suspend fun registerUserCoroutine(
    registerUserConnector: RegisterUserConnector,
    certificate: String,
    registrationToken: String,
    requestResult: HttpRequestResult,
) : RegisterUserResult? {
    // The parsed result is returned while transport status is written into requestResult.
    return registerUserConnector.registerUser(certificate, registrationToken, requestResult)
}
