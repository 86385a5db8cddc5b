package ru.quamero.mig24

import ru.quamero.mig24.connector.HttpRequestResult
import ru.quamero.mig24.connector.RegisterUserConnector
import ru.quamero.mig24.connector.RegisterUserResult

/**
 * Returns the registration result as is; onResult receives the request outcome.
 */
suspend fun mainActivityOnRegisterUserResult1(
    connector: RegisterUserConnector,
    id: String,
    token: String,
    onResult: HttpRequestResult
): RegisterUserResult? = connector.registerUser(id, token, onResult)
