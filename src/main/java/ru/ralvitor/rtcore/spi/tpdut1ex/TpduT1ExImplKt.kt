@file:JvmName("TpduT1ExImplKt")

package ru.ralvitor.rtcore.spi.tpdut1ex

import java.nio.ByteBuffer

import ru.ralvitor.rtcore.usb.ccid.tpdut1.ITpduT1
import ru.ralvitor.shared.utility.asHex
import ru.ralvitor.shared.utility.crc16x25

// |         |    |    |            | EDC |
// |   NAD   | PCB | LEN (2 bytes) | LEN byte(s) | CRC |
internal const val PROLOGUE_LENGTH = 4
/**
 * Largest info size a frame may declare; parse and iBlock both reject anything above it.
 */
internal const val MAX_INFORMATION_LENGTH = 4089
internal const val PCB_RESPONSE_BIT_MASK: Byte = 0x20
private const val MAX_CIP_RESPONSE_LENGTH = 64
internal const val DEFAULT_NAD: Byte = 0x21

/**
 * Enforces the info size each S-block type allows; types not listed accept any size.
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
            // A CIP request must be empty, while the response carries the CIP itself, 1 to 64
            // bytes.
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

/**
 * The CRC is computed with the limit pulled back over the last two bytes so it covers only the
 * data before them; the limit is restored before comparing.
 */
internal fun ByteBuffer.checkCrc16() {
    val crc = getShort(limit() - 2)
    limit(limit() - 2)

    val expectedCrc = crc16x25()
    limit(limit() + 2)

    if (crc != expectedCrc) {
        throw IllegalStateException("Original CRC16 ${crc.asHex()} is not equal to calculated ${expectedCrc.asHex()}" +
            ", buffer: ${asHex()}")
    }
}

/**
 * Computes the CRC over everything before the final two-byte slot, then writes it there. The
 * buffer must have exactly two bytes left at the current position.
 */
internal fun ByteBuffer.putCrc16(): ByteBuffer {
    check(limit() - position() >= 2) {
        "No space to put CRC16: position ${position()} with limit ${limit()}"
    }
    // Temporary remove CRC16 slot
    limit(limit() - 2)
    val crc = crc16x25()

    limit(limit() + 2)
    return putShort(crc)
}
