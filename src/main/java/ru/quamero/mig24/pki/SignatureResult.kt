/*
 * Mutable result holder where signature may be null but error is never null.
 */
package ru.quamero.mig24.pki

data class SignatureResult(var valid: Boolean, var failed: Boolean, var signature: ByteArray?, var error: String)
