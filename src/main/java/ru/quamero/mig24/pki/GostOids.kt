/*
 * Exposes three fixed byte arrays as properties of a singleton, created once on first access.
 */
package ru.quamero.mig24.pki

// DER-encoded object identifiers of the GOST hash algorithms
object GostOids {
    /**
     * The 0x85.toByte() call is needed because Kotlin byte literals above 127 are not implicitly
     * Byte.
     */
    val DER_OID_3411_2012_512: ByteArray = byteArrayOf(0x06, 0x08, 0x2A, 0x85.toByte(), 0x03, 0x07, 0x01, 0x01, 0x02, 0x03)
    val DER_OID_3411_2012_256: ByteArray = byteArrayOf(0x06, 0x08, 0x2A, 0x85.toByte(), 0x03, 0x07, 0x01, 0x01, 0x02, 0x02)
    val DER_OID_3411_1994: ByteArray = byteArrayOf(0x06, 0x07, 0x2A, 0x85.toByte(), 0x03, 0x02, 0x02, 0x1E, 0x01)

}
