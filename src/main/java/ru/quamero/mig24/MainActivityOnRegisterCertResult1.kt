package ru.quamero.mig24

import ru.quamero.mig24.connector.HttpRequestResult
import ru.quamero.mig24.connector.RegisterCertConnector
import ru.quamero.mig24.connector.RegisterCertResult

/**
 * Returns the connector's result directly; the caller must store its id and snils itself.
 */
suspend fun mainActivityOnRegisterCertResult1(
    connector: RegisterCertConnector,
    token: String,
    certificate: String,
    signature: String,
    onResult: HttpRequestResult
): RegisterCertResult? = connector.registerCert(token, certificate, signature, onResult)
