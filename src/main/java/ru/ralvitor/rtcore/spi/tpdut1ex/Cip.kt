/*
 * Parses a CIP byte block of at most 64 bytes into a Cip holding a protocol version, a 3- or
 * 4-byte issuer ID, a physical layer ID that must be 0x01, two parameter blocks and at most 32
 * historical bytes. Variable-length parts carry a one-byte unsigned length prefix, which the two
 * ByteBuffer extensions at the end of the file read. Cip.parse reads the fields in order and cuts
 * each parameter block into its own slice. It passes that slice to PhysicalLayerParameters.parse
 * or DataLinkLayerParameters.parse, which read fixed fields in wire order, and any broken rule
 * throws IllegalArgumentException.
 */
package ru.ralvitor.rtcore.spi.tpdut1ex

import java.nio.ByteBuffer

import ru.ralvitor.shared.utility.asHex
import ru.ralvitor.shared.utility.asROBufferResetPosition
import ru.ralvitor.shared.utility.getUByte
import ru.ralvitor.shared.utility.getUShort

/**
 * The constructor is private, so instances come only from parse, after the size, issuer-length and
 * layer-ID rules have passed.
 */
internal class Cip private constructor(
    val protocolVersion: Int,
    val issuerId: ByteArray,
    val physicalLayerId: Int,
    val physicalLayerParams: PhysicalLayerParameters,
    val dataLayerParams: DataLinkLayerParameters,
    val historicalBytes: ByteArray
) {

    override fun toString(): String {
        return "${this::class.simpleName}(protocolVersion=$protocolVersion, issuerId=${issuerId.asHex()}, " +
                "physicalLayerId=$physicalLayerId, ${System.lineSeparator()}physicalLayerParams=$physicalLayerParams, " +
                "${System.lineSeparator()}dataLayerParams=$dataLayerParams, ${System.lineSeparator()}" +
                "historicalBytes=${historicalBytes.asHex()})"
    }

    /**
     * Built only by its parse, which reads two consecutive getUShort fields, bwtMillis and then
     * ifsc, four bytes in all.
     */
    class DataLinkLayerParameters private constructor(val bwtMillis: Int, val ifsc: Int) {

        override fun toString(): String {
            return "${this::class.simpleName}(bwtMillis=$bwtMillis, ifsc=$ifsc)"
        }

        companion object {

            fun parse(buffer: ByteBuffer): DataLinkLayerParameters {
                buffer.asROBufferResetPosition().let {
                    return DataLinkLayerParameters(
                        bwtMillis = it.getUShort().toInt(),
                        ifsc = it.getUShort().toInt()
                    )
                }
            }
        }
    }

    class PhysicalLayerParameters private constructor(
        val configuration: Byte,
        val pwtMillis: Int,
        val mcfKHz: Int,
        val pstMillis: Int,
        val mpotMultiplier: Int,
        val segtMicros: Int,
        val seal: Int,
        val wutMicros: Int
    ) {

        override fun toString(): String {
            return "${this::class.simpleName}(configuration=$configuration, pwtMillis=$pwtMillis, " +
                    "mcfKHz=$mcfKHz, pstMillis=$pstMillis, mpotMultiplier=$mpotMultiplier, segtMicros=$segtMicros, " +
                    "seal=$seal, wutMicros=$wutMicros)"
        }

        companion object {
            fun parse(buffer: ByteBuffer): PhysicalLayerParameters {
                buffer.asROBufferResetPosition().let {
                    // Kotlin evaluates these arguments in the order they are written, so this line
                    // order is the wire order: one signed byte, then unsigned fields of 1, 2, 1,
                    // 1, 2, 2 and 2 bytes, twelve bytes in all.
                    return PhysicalLayerParameters(
                        configuration = it.get(),
                        pwtMillis = it.getUByte().toInt(),
                        mcfKHz = it.getUShort().toInt(),
                        pstMillis = it.getUByte().toInt(),
                        mpotMultiplier = it.getUByte().toInt(),
                        segtMicros = it.getUShort().toInt(),
                        seal = it.getUShort().toInt(),
                        wutMicros = it.getUShort().toInt()
                    )
                }
            }
        }
    }

    companion object {

        fun parse(buffer: ByteBuffer): Cip {
            val buffer = buffer.asROBufferResetPosition()

            // The limit applies to the whole CIP before any field is read, so 65 bytes are
            // rejected even when every field inside would be short.
            if (buffer.remaining() > 64) {
                throw IllegalArgumentException("CIP cannot be greater than 64, got ${buffer.remaining()}")
            }

            val protocolVersion = buffer.getUByte().toInt()
            // A prefix of 3 or 4 passes the check below, while 2 or 5 throws.
            val issuerId = buffer.getLengthPrecededByteArray()

            if (issuerId.size !in ISSUER_ID_LENGTHS) {
                throw IllegalArgumentException("Issuer ID size is ${issuerId.size}, but can be ${ISSUER_ID_LENGTHS.joinToString()}")
            }

            val physicalLayerId = buffer.getUByte().toInt()
            // Only the SPI Physical Layer (ID 0x01) is supported
            if (physicalLayerId != 0x01) {
                throw IllegalArgumentException("Only SPI can be the Physical Layer, got layer ID: $physicalLayerId")
            }

            // Each block is cut out by its own length byte, so the nested parser sees only those
            // bytes and the outer buffer moves past the whole block even if fewer are read; for
            // example, a prefix of 0x0C covers the twelve bytes PhysicalLayerParameters reads.
            val physicalLayerParams = PhysicalLayerParameters.parse(buffer.sliceSkipLengthPreceded())
            val dataLayerParams = DataLinkLayerParameters.parse(buffer.sliceSkipLengthPreceded())
            val historicalBytes = buffer.getLengthPrecededByteArray()

            if (historicalBytes.size > 32) {
                throw IllegalArgumentException("Historical bytes cannot be longer than 32, got ${historicalBytes.size}")
            }

            return Cip(
                protocolVersion, issuerId, physicalLayerId, physicalLayerParams,
                dataLayerParams, historicalBytes
            )
        }
    }
}

/**
 * Sizes the issuer identification number of a CIP may have.
 */
internal val ISSUER_ID_LENGTHS = setOf(3, 4)

/**
 * Reads a one-byte unsigned length, then that many bytes.
 */
internal fun ByteBuffer.getLengthPrecededByteArray(): ByteArray {
    // A prefix of 0 yields an empty array, and a prefix larger than the bytes left makes get throw
    // BufferUnderflowException after the length byte has already been consumed.
    val length = getUByte().toInt()
    return ByteArray(length).also { get(it) }
}

/**
 * Reads a one-byte unsigned length and returns the next that many bytes as a buffer of their own,
 * moving this buffer past them.
 */
internal fun ByteBuffer.sliceSkipLengthPreceded(): ByteBuffer {
    val length = getUByte().toInt()
    // slice starts at the current position, just after the length byte, and limit(length) throws
    // IllegalArgumentException if fewer bytes remain. For example, 03 AA BB CC DD gives a slice of
    // AA BB CC and leaves this buffer at DD.
    val slice = slice()
    slice.limit(length)
    position(position() + length)
    return slice
}
