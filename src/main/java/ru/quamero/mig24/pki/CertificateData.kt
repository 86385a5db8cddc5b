/*
 * Immutable value for one parsed certificate: its encoded bytes, the extracted public key bytes,
 * hex thumbprint and serial, subject and issuer attributes, validity dates and an optional
 * container name.
 */
package ru.quamero.mig24.pki

import java.util.Date

data class CertificateData(val id: Int,
                           val content: ByteArray,
                           val publicKey: ByteArray,
                           val thumbprint: String?,
                           val serial: String?,
                           val subject: RdnData?,
                           val issuer: RdnData?,
                           val validFrom: Date?,
                           val validTo: Date?,
                           val cspContainer: String?)
