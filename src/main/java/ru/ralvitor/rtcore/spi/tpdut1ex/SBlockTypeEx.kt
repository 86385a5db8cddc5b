package ru.ralvitor.rtcore.spi.tpdut1ex

import ru.ralvitor.rtcore.usb.ccid.tpdut1.ITpduT1

/**
 * S-block types T=1' adds to those of T=1.
 */
enum class SBlockTypeEx(val value: UByte) : ITpduT1.ISBlockType {
    /**
     * All three values fit in the five bits pcbSBlock keeps, and none repeats the 0x00 to 0x03 of
     * SBlockType.
     */
    CIP(0x04u),
    RELEASE(0x06u),
    SWR(0x0Fu);

    /**
     * toByte keeps the bits unchanged, so 0x0F stays 0x0F.
     */
    override fun byteValue(): Byte = value.toByte()
}
