/*
 * Immutable signing input, whose generated equals compares the docHash array by reference.
 */
package ru.quamero.mig24.pki

data class SignatureData(
        val prepared: Boolean,
        val docGuid: String,
        val docHash: ByteArray,
        val docThumbprint: String,
        val pinCode: String
)
