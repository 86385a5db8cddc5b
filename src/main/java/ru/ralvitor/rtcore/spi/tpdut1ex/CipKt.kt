@file:JvmName("CipKt")

package ru.ralvitor.rtcore.spi.tpdut1ex

import java.nio.ByteBuffer

import ru.ralvitor.shared.utility.getUByte

/**
 * Sizes the issuer identification number of a CIP may have.
 */
internal val ISSUER_ID_LENGTHS = setOf(3, 4)

/**
 * Reads a one-byte unsigned length, then that many bytes.
 */
internal fun ByteBuffer.getLengthPrecededByteArray(): ByteArray {
    val length = getUByte().toInt()
    return ByteArray(length).also { get(it) }
}

/**
 * Reads a one-byte unsigned length and returns the next that many bytes as a buffer of their own,
 * moving this buffer past them.
 */
internal fun ByteBuffer.sliceSkipLengthPreceded(): ByteBuffer {
    val length = getUByte().toInt()
    val slice = slice()
    slice.limit(length)
    position(position() + length)
    return slice
}
