/*
 * Unit tests of TpduT1ExImpl, which splits information into chained T=1 I-blocks, builds S-blocks
 * and parses raw frames, and of Cip.parse, which reads the CIP record carried in an S-block.
 * Frames reach the parser as bytes copied from getRawTpdu, so each round trip checks building and
 * parsing together. The bad-frame tests expect a CRC error as IllegalStateException and a length
 * error as IllegalArgumentException.
 */
package ru.ralvitor.rtcore.spi.tpdut1ex

import java.nio.ByteBuffer

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

import ru.ralvitor.rtcore.usb.ccid.tpdut1.ITpduT1
import ru.ralvitor.rtcore.usb.ccid.tpdut1.ParametersT1

class TpduT1ExTest {

    /**
     * Copies the bytes remaining in the raw frame buffer into a new array.
     */
    private fun TpduT1Ex.bytes(): ByteArray = getRawTpdu().let { raw -> ByteArray(raw.remaining()).also { raw.get(it) } }

    /**
     * Writes a CIP record in the order Cip.parse reads it. Each field group is preceded by a byte
     * equal to its size: 12 for the eight physical-layer fields (1+1+2+1+1+2+2+2), 4 for BWT and
     * IFSC, and 2 for the historical bytes. The defaults, a 3-byte issuer id and layer id 0x01,
     * are accepted, and the refusal tests change one of them. The 64-byte buffer is trimmed to the
     * bytes written.
     */
    private fun cipBytes(issuerId: ByteArray = byteArrayOf(0x0A, 0x0B, 0x0C), physicalLayerId: Int = 0x01): ByteArray =
        ByteBuffer.allocate(64)
            .put(0x01).put(issuerId.size.toByte()).put(issuerId).put(physicalLayerId.toByte())
            // configuration, PWT, MCF, PST, MPOT, SEGT, SEAL, WUT
            .put(12).put(0x05).put(10).putShort(8000).put(2).put(3).putShort(200).putShort(256).putShort(500)
            // BWT, IFSC
            .put(4).putShort(1300).putShort(254)
            .put(2).put(0x52).put(0x54)
            .let { it.array().copyOf(it.position()) }

    @Test
    fun iBlockChainRoundTripsThroughParse() {
        val info = ByteArray(20) { it.toByte() }
        val blocks = TpduT1ExImpl.buildIBlocks(info, ParametersT1(8))

        val parsed = blocks.map { TpduT1ExImpl.parse(ByteBuffer.wrap(it.bytes())) }

        // The sizes show at most 8 info bytes per block, so 20 bytes split as 8, 8 and 4. Adding
        // the 4-byte prologue (NAD, PCB and a 2-byte length, as parseRejectsWrongLength writes it)
        // and the 2-byte CRC gives 14, 14 and 10.
        assertEquals(listOf(14, 14, 10), blocks.map { it.bytes().size })
        // N(S) 0, 1, 0 (0x40); more data (0x20) on all but the last
        assertEquals(listOf(0x20, 0x60, 0x00), parsed.map { it.getPcb().toInt() })
        assertTrue(parsed.all { it.type == ITpduT1.Type.I_BLOCK && it.getNad() == DEFAULT_NAD })
        // Joining the parsed info fields in order must give back the input.
        assertArrayEquals(info, parsed.flatMap { it.getInfo().asList() }.toByteArray())
    }

    @Test
    fun parseRejectsFlippedBit() {
        val frame = TpduT1ExImpl.buildIBlocks(ByteArray(5) { 0x33 }, ParametersT1(8)).single().bytes()
        // Byte 6 lies in the info field, after the 4-byte prologue. Flipping one bit there leaves
        // the length valid, so only the CRC check can fail.
        frame[6] = (frame[6].toInt() xor 0x10).toByte()

        assertThrows(IllegalStateException::class.java) { TpduT1ExImpl.parse(ByteBuffer.wrap(frame)) }
    }

    @Test
    fun parseRejectsWrongLength() {
        // Length field says 5, but 3 info bytes follow; the CRC itself is right.
        val frame = ByteBuffer.allocate(PROLOGUE_LENGTH + 3 + 2)
            .put(DEFAULT_NAD).put(0).putShort(5).put(byteArrayOf(1, 2, 3)).putCrc16()

        assertThrows(IllegalArgumentException::class.java) { TpduT1ExImpl.parse(frame) }
    }

    @Test
    fun sCipResponseCarriesCip() {
        // Passing true asks for the response form of the CIP S-block, which is expected as PCB
        // 0xE4.
        val response = TpduT1ExImpl.buildSBlock(cipBytes(), true, SBlockTypeEx.CIP)

        val parsed = TpduT1ExImpl.parse(ByteBuffer.wrap(response.bytes()))
        assertEquals(0xE4.toByte(), parsed.getPcb())
        assertEquals(SBlockTypeEx.CIP, parsed.getSBlockType())
        // The CRC the parser read must equal the one the builder computed.
        assertEquals(response.getCrc(), parsed.getCrc())

        val cip = Cip.parse(ByteBuffer.wrap(parsed.getInfo()))
        assertEquals(1, cip.protocolVersion)
        assertArrayEquals(byteArrayOf(0x0A, 0x0B, 0x0C), cip.issuerId)
        assertEquals(1, cip.physicalLayerId)
        with(cip.physicalLayerParams) {
            // The fields come back in the order cipBytes wrote them, with the two-byte values read
            // as whole numbers such as 8000.
            assertEquals(
                listOf(5, 10, 8000, 2, 3, 200, 256, 500),
                listOf(configuration.toInt(), pwtMillis, mcfKHz, pstMillis, mpotMultiplier, segtMicros, seal, wutMicros)
            )
        }
        assertEquals(1300, cip.dataLayerParams.bwtMillis)
        assertEquals(254, cip.dataLayerParams.ifsc)
        assertArrayEquals(byteArrayOf(0x52, 0x54), cip.historicalBytes)
    }

    @Test
    fun cipParseRefusesNonSpiLayer() {
        val e = assertThrows(IllegalArgumentException::class.java) {
            Cip.parse(ByteBuffer.wrap(cipBytes(physicalLayerId = 0x02)))
        }
        // Layer id 2 is refused, and the message names the id found.
        assertEquals("Only SPI can be the Physical Layer, got layer ID: 2", e.message)
    }

    @Test
    fun cipParseRefusesTwoByteIssuerId() {
        val e = assertThrows(IllegalArgumentException::class.java) {
            Cip.parse(ByteBuffer.wrap(cipBytes(issuerId = byteArrayOf(0x0A, 0x0B))))
        }
        // A 2-byte issuer id is refused; the message lists the allowed sizes, 3 and 4.
        assertEquals("Issuer ID size is 2, but can be 3, 4", e.message)
    }
}
