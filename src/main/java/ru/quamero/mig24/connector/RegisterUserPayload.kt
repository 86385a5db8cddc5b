/*
 * Registration request body, serialized as JSON with one Token field.
 */
package ru.quamero.mig24.connector

import kotlinx.serialization.Serializable

@Serializable
data class  RegisterUserPayload(val Token : String)
