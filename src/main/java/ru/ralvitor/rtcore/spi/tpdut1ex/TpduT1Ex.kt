package ru.ralvitor.rtcore.spi.tpdut1ex

import ru.ralvitor.rtcore.usb.ccid.tpdut1.ITpduT1

/**
 * A T=1' block: a T=1 block whose epilogue is a 2-byte CRC instead of the LRC.
 */
interface TpduT1Ex : ITpduT1 {
    /**
     * The 2-byte epilogue as one Short; getLrc is still inherited from ITpduT1.
     */
    fun getCrc(): Short
}
