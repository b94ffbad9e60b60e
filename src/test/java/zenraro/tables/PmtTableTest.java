/*
 * Checks that PmtTable reads a hand-built PMT section with a valid CRC, exposes its program
 * fields, descriptors and two streams, and writes the same bytes back both directly and through
 * its first nested section packet. A second test feeds three corrupted copies and expects the
 * constructor to refuse each one.
 */
package zenraro.tables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import zenraro.ByteCodec;
import zenraro.tables.descriptor.ComponentTagDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import zenraro.tables.descriptor.LanguageDescriptor;
import zenraro.tables.descriptor.LanguageEntry2;

public class PmtTableTest {

	/** PMT of program 1: PCR 0x100, a CA descriptor, a video stream and an audio stream. */
	private static byte[] pmt() {
		byte[] s = {
			0x02, (byte) 0xB0, 38,
			0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
			(byte) 0xE1, 0x00, (byte) 0xF0, 0x06,
			0x09, 0x04, 0x06, 0x04, (byte) 0xE1, (byte) 0xFF,
			0x02, (byte) 0xE1, 0x00, (byte) 0xF0, 0x03, 0x52, 0x01, 0x07,
			0x04, (byte) 0xE1, 0x01, (byte) 0xF0, 0x06, 0x0A, 0x04, 'e', 'n', 'g', 0x01,
			0, 0, 0, 0 };
		// The last four bytes of the array are overwritten by withCrc, so their zeros never reach
		// the parser.
		return withCrc(s);
	}

	static byte[] withCrc(byte[] s) {
		ByteCodec.initCrcTable();
		// The CRC covers every byte except the trailing four that will hold it.
		int crc = ByteCodec.crc32(s, s.length - 4);
		for (int i = 0; i < 4; i++) {
			// Stores the CRC big-endian: i = 0 shifts by 24 for the top byte, and i = 3 shifts by
			// 0 for the lowest.
			s[s.length - 4 + i] = (byte) (crc >> (24 - 8 * i));
		}
		return s;
	}

	@Test
	public void parsesProgramStreamsAndDescriptorsAndEncodesBack() throws Exception {
		byte[] raw = pmt();
		PmtTable table = new PmtTable(raw);

		assertEquals(1, table.getProgramNumber());
		assertEquals(0x100, table.getPcrPid());
		ConditionalAccessDescriptor ca =
			(ConditionalAccessDescriptor) table.getProgramDescriptors().findFirst((byte) 0x09);
		assertEquals(0x0604, ca.getSystemId());
		assertEquals(0x1FF, ca.getPid());

		assertEquals(2, table.getStreams().size());
		Attribute video = table.findStream((short) 0x100);
		assertEquals(2, video.getType());
		assertEquals(7, ((ComponentTagDescriptor) video.getDescriptors().findFirst((byte) 0x52)).getComponentTag());
		LanguageEntry2 lang = (LanguageEntry2) ((LanguageDescriptor) table.findStream((short) 0x101)
			.getDescriptors().findFirst((byte) 0x0A)).getEntries().get(0);
		assertEquals("eng", lang.getLanguage());
		assertEquals(1, lang.getCode());

		// Serialising must reproduce the input exactly, byte for byte.
		assertArrayEquals(raw, table.toBytes());
		table.setPid(Short.valueOf((short) 0x20));
		// After setPid, the first nested packet must still serialise to the same section bytes.
		assertArrayEquals(raw, ((SectionPacket) table.getNested().get(0)).toBytes());
	}

	@Test
	public void rejectsWrongTableIdBadCrcAndShortData() {
		byte[] wrongId = pmt();
		wrongId[0] = 0x03;
		byte[] badCrc = pmt();
		// Flipping the lowest bit of the last byte changes only the checksum, so the CRC check
		// alone must reject it.
		badCrc[badCrc.length - 1] ^= 1;
		byte[] tooShort = new byte[20];
		// Keeps only the first 20 bytes of a full, otherwise valid section.
		System.arraycopy(pmt(), 0, tooShort, 0, 20);
		// Any exception counts as a rejection; reaching fail means the bad input was accepted.
		for (byte[] data : new byte[][] { wrongId, badCrc, tooShort }) {
			try {
				new PmtTable(data);
				fail("accepted a bad PMT");
			} catch (Exception expected) {
			}
		}
	}
}
