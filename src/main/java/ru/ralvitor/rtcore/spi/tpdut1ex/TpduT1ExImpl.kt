/*
 * Builds and parses block frames laid out as NAD, PCB, a two-byte LEN, LEN bytes of info and a
 * two-byte CRC computed by crc16x25. Each builder writes its frame into a buffer of exactly that
 * size, appends the CRC with putCrc16 and hands frame and info to the private constructor. parse
 * instead verifies the CRC, then LEN, before copying the info out. The constructor rechecks
 * S-block responses with checkInformationLength, which buildSBlock also calls before building any
 * S-block.
 */
package ru.ralvitor.rtcore.spi.tpdut1ex

import java.nio.ByteBuffer

import ru.ralvitor.rtcore.usb.ccid.tpdut1.ITpduT1
import ru.ralvitor.rtcore.usb.ccid.tpdut1.ParametersT1
import ru.ralvitor.shared.utility.asHex
import ru.ralvitor.shared.utility.asROBufferResetPosition
import ru.ralvitor.shared.utility.crc16x25
import ru.ralvitor.shared.utility.getUShort

internal class TpduT1ExImpl private constructor(private val info: ByteArray, buffer: ByteBuffer) : TpduT1Ex {

    /**
     * NAD, PCB and CRC are read by absolute index (0, 1 and limit minus 2), so the position
     * rawTpdu carries does not affect the accessors.
     */
    private val rawTpdu = buffer.asROBufferResetPosition()

    init {
        // Only S-block responses are checked here, so a parsed CIP response that is empty or
        // longer than 64 bytes fails at construction, while requests are checked only in
        // buildSBlock.
        val isResponse = (getPcb().toInt() and PCB_RESPONSE_BIT_MASK.toInt()) != 0

        if (type == ITpduT1.Type.S_BLOCK && isResponse) {
            checkInformationLength(getSBlockType(), info, isResponse)
        }
    }

    /**
     * These frames carry a CRC16 in the EDC field, and the Nothing return type makes every call
     * throw.
     */
    override fun getLrc(): Nothing = throw UnsupportedOperationException("LRC is not supported")

    override fun getInfo(): ByteArray = info

    override fun getPcb(): Byte = rawTpdu.get(1)

    override fun getNad(): Byte = rawTpdu.get(0)

    override fun getSBlockType(): ITpduT1.ISBlockType {
        if (type != ITpduT1.Type.S_BLOCK) {
            throw IllegalStateException("Wrong block type: $type")
        }

        // The low five bits of the PCB select the type; for example, a PCB of 0xE3 gives 0x03.
        // Standard types are tried first, compared as Byte, then the extended ones, compared as
        // UByte.
        val value = (getPcb().toInt() and 0x1f).toByte()

        return ITpduT1.SBlockType.values().find { it.value == value }
            ?: SBlockTypeEx.values().find { it.value == value.toUByte() }
            ?: throw IllegalStateException("Unknown S-block type: $value")
    }

    override fun getRawTpdu(): ByteBuffer {
        // duplicate shares the content but has its own position and limit, so callers can read it
        // without moving rawTpdu.
        return rawTpdu.duplicate()
    }

    override fun getCrc(): Short {
        return rawTpdu.getShort(rawTpdu.limit() - 2)
    }

    companion object {
        fun buildIBlocks(info: ByteArray, parametersT1: ParametersT1): List<TpduT1Ex> {
            // sequenceSupplier is read once per chunk, and hasMoreData is set on every chunk but
            // the last, so three chunks become I-blocks flagged true, true, false.
            val infoBlocks = ITpduT1.splitInfo(info, parametersT1.ifsc)
            return infoBlocks
                .mapIndexed { index, information ->
                    iBlock(
                        information,
                        parametersT1.sequenceSupplier.nextT1SequenceNumber,
                        hasMoreData = index != infoBlocks.size - 1
                    )
                }
        }

        fun buildRBlock(expectedIBlockSequenceNumber: Boolean, type: ITpduT1.RBlockType): TpduT1Ex {
            return ByteBuffer.allocate(PROLOGUE_LENGTH + 2)
                .put(nad())
                .put(ITpduT1.pcbRBlock(expectedIBlockSequenceNumber, type))
                .putShort(0)
                .putCrc16()
                .let { TpduT1ExImpl(ByteArray(0), it) }
        }

        fun buildSBlock(info: ByteArray, responseBit: Boolean, type: ITpduT1.ISBlockType): TpduT1Ex {
            // Validating before allocation means an invalid S-block is never built.
            checkInformationLength(type, info, responseBit)

            return ByteBuffer.allocate(PROLOGUE_LENGTH + info.size + 2)
                .put(nad())
                .put(ITpduT1.pcbSBlock(responseBit, type))
                .putShort(info.size.toShort())
                .put(info)
                .putCrc16()
                .let { TpduT1ExImpl(info, it) }
        }

        fun parse(tpdu: ByteBuffer): TpduT1Ex {
            val buffer = tpdu.asROBufferResetPosition()

            if (buffer.remaining() < PROLOGUE_LENGTH + 2) {
                throw IllegalArgumentException(
                    "Minimum TPDU length is ${PROLOGUE_LENGTH + 2}, " +
                        "but has ${buffer.remaining()}"
                )
            }

            // The CRC is verified before LEN is trusted, and the position is then set to 2
            // explicitly, so where checkCrc16 leaves it does not matter.
            buffer.checkCrc16()
            buffer.position(2)
            val length = buffer.getUShort().toInt()

            if (length > MAX_INFORMATION_LENGTH) {
                throw IllegalArgumentException("Length cannot be greater than $MAX_INFORMATION_LENGTH: $length")
            }

            // After LEN, the bytes left must be exactly the info plus the two CRC bytes; for
            // example, a 6-byte frame passes only with a LEN of 0.
            if (buffer.remaining() != length + 2) {
                throw IllegalArgumentException("TPDU parsing error")
            }

            val information = ByteArray(length)
            buffer.get(information)

            return TpduT1ExImpl(information, buffer)
        }

        private fun iBlock(information: ByteArray, sequenceNumber: Boolean, hasMoreData: Boolean): TpduT1Ex {
            if (information.size > MAX_INFORMATION_LENGTH) {
                throw IllegalArgumentException("Data cannot fit into T1Ex block, data size: ${information.size}")
            }

            return ByteBuffer.allocate(PROLOGUE_LENGTH + information.size + 2)
                .put(nad())
                .put(ITpduT1.pcbIBlock(sequenceNumber, hasMoreData))
                .putShort(information.size.toShort())
                .put(information)
                .putCrc16()
                .let { TpduT1ExImpl(information, it) }
        }

        private fun nad() = DEFAULT_NAD
    }
}

// |         |    |    |            | EDC |
// |   NAD   | PCB | LEN (2 bytes) | LEN byte(s) | CRC |
internal const val PROLOGUE_LENGTH = 4
internal const val MAX_INFORMATION_LENGTH = 4089
internal const val PCB_RESPONSE_BIT_MASK: Byte = 0x20
/**
 * This is the same 64-byte bound that Cip.parse applies to a whole CIP.
 */
private const val MAX_CIP_RESPONSE_LENGTH = 64
internal const val DEFAULT_NAD: Byte = 0x21

/**
 * Size failures throw IllegalArgumentException through require. WTX needs exactly 1 byte, IFS
 * accepts 1 or 2, and a CIP request must be empty while a CIP response must hold 1 to 64 bytes.
 * Enum types not listed pass unchecked, and any other ISBlockType implementation throws
 * IllegalStateException.
 */
internal fun checkInformationLength(type: ITpduT1.ISBlockType, info: ByteArray, responseBit: Boolean) {
    when (type) {
        is ITpduT1.SBlockType -> when (type) {
            ITpduT1.SBlockType.RESYNCH, ITpduT1.SBlockType.ABORT -> require(info.isEmpty()) {
                "Info in S-block of type $type shall be 0 byte long, but is: ${info.size}"
            }
            ITpduT1.SBlockType.WTX -> require(info.size == 1) {
                "Info in S-block of type $type shall be 1 byte long, but is: ${info.size}"
            }
            ITpduT1.SBlockType.IFS -> require(info.size == 1 || info.size == 2) {
                "Info in S-block of type $type shall be 1 or 2 byte long, but is: ${info.size}"
            }
            else -> {}
        }
        is SBlockTypeEx -> when (type) {
            SBlockTypeEx.RELEASE, SBlockTypeEx.SWR -> require(info.isEmpty()) {
                "Info in S-block of type $type shall be 0 byte long, but is: ${info.size}"
            }
            SBlockTypeEx.CIP -> {
                if (responseBit) {
                    require(info.isNotEmpty() && info.size <= MAX_CIP_RESPONSE_LENGTH) {
                        "Info in S-block of type $type response shall be up to $MAX_CIP_RESPONSE_LENGTH " +
                            "byte long and not empty, but is: ${info.size}"
                    }
                } else {
                    require(info.isEmpty()) {
                        "Info in S-block of type $type request shall be 0 byte long, but is: ${info.size}"
                    }
                }
            }
            else -> {}
        }
        else -> throw IllegalStateException("Unknown S-block type: $type")
    }
}

internal fun ByteBuffer.checkCrc16() {
    // The stored CRC comes from the last two bytes, and the limit is narrowed so crc16x25 does not
    // cover them. The limit is restored before comparing, and a mismatch throws
    // IllegalStateException with the buffer in hex.
    val crc = getShort(limit() - 2)
    limit(limit() - 2)

    val expectedCrc = crc16x25()
    limit(limit() + 2)

    if (crc != expectedCrc) {
        throw IllegalStateException("Original CRC16 ${crc.asHex()} is not equal to calculated ${expectedCrc.asHex()}" +
            ", buffer: ${asHex()}")
    }
}

internal fun ByteBuffer.putCrc16(): ByteBuffer {
    // This check keeps the position at or below the narrowed limit, so narrowing does not clamp
    // it. putShort then writes at the caller's position, which is the last two bytes in every
    // builder here because each allocates the exact frame size.
    check(limit() - position() >= 2) {
        "No space to put CRC16: position ${position()} with limit ${limit()}"
    }
    // Temporary remove CRC16 slot
    limit(limit() - 2)
    val crc = crc16x25()

    limit(limit() + 2)
    return putShort(crc)
}
