/*
 * Registration response, mapping JSON field Snils to a nullable snils property.
 */
package ru.quamero.mig24.connector

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterUserResult(@SerialName("Snils") val snils : String?)
