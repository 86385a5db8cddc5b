package ru.ralvitor.shared.utility

import java.nio.ByteBuffer

/**
 * Each byte prints as two uppercase digits. A negative byte prints as its unsigned value, so -1
 * gives "FF".
 */
fun ByteArray.asHex(): String = joinToString("") { "%02X".format(it) }

/**
 * Bytes 0 until limit, whatever the position.
 */
fun ByteBuffer.asHex(): String = (0 until limit()).joinToString("") { "%02X".format(get(it)) }

fun Short.asHex(): String = "%04X".format(this)

/**
 * A read-only view of the same bytes with position 0 and the same limit; the original buffer is
 * not moved.
 */
fun ByteBuffer.asROBufferResetPosition(): ByteBuffer {
    val view = asReadOnlyBuffer()
    view.position(0)
    return view
}

/**
 * Masks the sign, so byte -1 reads as 255.
 */
fun ByteBuffer.getUByte(): UByte = get().toUByte()

/**
 * Big-endian, whatever the buffer's byte order.
 */
fun ByteBuffer.getUShort(): UShort = ((getUByte().toInt() shl 8) or getUByte().toInt()).toUShort()

/**
 * CRC-16/X.25 (reflected polynomial 0x8408, init 0xFFFF, final xor 0xFFFF) over bytes 0 until
 * limit, whatever the position.
 */
fun ByteBuffer.crc16x25(): Short {
    var crc = 0xFFFF
    for (i in 0 until limit()) {
        // Only the low 8 bits of the byte enter the CRC. Without the mask, a negative byte would
        // set the upper bits of crc.
        crc = crc xor (get(i).toInt() and 0xFF)
        repeat(8) {
            crc = if (crc and 1 != 0) (crc ushr 1) xor 0x8408 else crc ushr 1
        }
    }
    // toShort keeps the 16 bits, so a CRC above 0x7FFF comes back negative.
    return (crc xor 0xFFFF).toShort()
}
