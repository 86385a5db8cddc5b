package ru.ralvitor.rtcore.usb.ccid.tpdut1;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One T=1 block (ISO/IEC 7816-3): NAD, PCB, info and the epilogue; the block type follows from the
 * two high bits of PCB.
 */
public interface ITpduT1 {

    byte getNad();

    byte getPcb();

    byte[] getInfo();

    byte getLrc();

    ISBlockType getSBlockType();

    ByteBuffer getRawTpdu();

    default Type getType() {
        return Type.fromPcb(getPcb());
    }

    enum Type {
        I_BLOCK,
        R_BLOCK,
        S_BLOCK;

        /**
         * For example, 0x20 is an I-block, 0x91 an R-block and 0xC1 an S-block.
         */
        static Type fromPcb(byte pcb) {
            // b8 = 0: I-block; b8 b7 = 10: R-block; b8 b7 = 11: S-block.
            if ((pcb & 0x80) == 0) {
                return I_BLOCK;
            }
            return (pcb & 0x40) == 0 ? R_BLOCK : S_BLOCK;
        }
    }

    /**
     * An S-block type; its bits go into the low five bits of PCB.
     */
    interface ISBlockType {
        byte byteValue();
    }

    enum SBlockType implements ISBlockType {
        RESYNCH((byte) 0x00),
        IFS((byte) 0x01),
        ABORT((byte) 0x02),
        WTX((byte) 0x03);

        public final byte value;

        SBlockType(byte value) {
            this.value = value;
        }

        @Override
        public byte byteValue() {
            return value;
        }
    }

    enum RBlockType {
        /**
         * These values go into the low two bits of the R-block PCB.
         */
        ERROR_FREE((byte) 0x0),
        CRC_ERROR((byte) 0x1),
        OTHER_ERROR((byte) 0x2);

        public final byte value;

        RBlockType(byte value) {
            this.value = value;
        }
    }

    /**
     * Splits info into chunks of at most ifsc bytes; empty info gives one empty chunk.
     */
    static List<byte[]> splitInfo(byte[] info, int ifsc) {
        List<byte[]> chunks = new ArrayList<>();
        int offset = 0;
        do {
            // ifsc must be above 0, or offset never advances on non-empty info. For example, 300
            // bytes with ifsc 254 gives chunks of 254 and 46.
            int end = Math.min(offset + ifsc, info.length);
            chunks.add(Arrays.copyOfRange(info, offset, end));
            offset = end;
        } while (offset < info.length);
        return chunks;
    }

    /** I-block PCB 0b0NM00000: N(S) is 0x40, more data is 0x20. */
    static byte pcbIBlock(boolean sequenceNumber, boolean hasMoreData) {
        // For example, N(S) = 1 with more data to follow gives 0x60.
        return (byte) ((sequenceNumber ? 0x40 : 0) | (hasMoreData ? 0x20 : 0));
    }

    /** R-block PCB 0b100N00TT: N(R) is 0x10, the low bits tell the error. */
    static byte pcbRBlock(boolean expectedSequenceNumber, RBlockType type) {
        // For example, expecting N(R) = 1 after a CRC error gives 0x91.
        return (byte) (0x80 | (expectedSequenceNumber ? 0x10 : 0) | type.value);
    }

    /** S-block PCB 0b11R TTTTT: response is 0x20, the low five bits tell the type. */
    static byte pcbSBlock(boolean responseBit, ISBlockType type) {
        // The mask drops type bits above the fifth. For example, an IFS response gives 0xE1.
        return (byte) (0xC0 | (responseBit ? 0x20 : 0) | (type.byteValue() & 0x1F));
    }
}
