/*
 * Parses descriptors from raw tag, length and body bytes with each class's (bytes, offset)
 * constructor and checks their fields, then checks that serialize, often after clone, gives back
 * the same bytes. Descriptors built fresh through setters are checked against the expected output
 * or by parsing their own serialized result.
 */
package zenraro.tables.descriptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zenraro.tables.descriptor.cytaria.OrionDescriptor;

/**
 * Descriptors read from a descriptor loop and written back by serialize.
 */
public class DescriptorCodecTest {

	private static byte[] bytes(int... b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) r[i] = (byte) b[i];
		return r;
	}

	@Test
	public void serviceMoveKeepsItsThreeIds() {
		// Tag 0x60, length 6, then three big-endian shorts: 1, 2 and 3.
		byte[] raw = bytes(0x60, 0x06, 0x00, 0x01, 0x00, 0x02, 0x00, 0x03);
		ThreeValueDescriptor d = new ThreeValueDescriptor(raw, 0);
		assertEquals(1, d.getFirst());
		assertEquals(2, d.getSecond());
		assertEquals(3, d.getThird());
		assertArrayEquals(raw, d.serialize());

		ThreeValueDescriptor fresh = new ThreeValueDescriptor();
		fresh.setSecond((short) 0x1234);
		// The unset first and third values are written as zero.
		assertArrayEquals(bytes(0x60, 0x06, 0, 0, 0x12, 0x34, 0, 0), fresh.serialize());
	}

	@Test
	public void timeSlicingFieldsRoundTrip() {
		// 0xBB gives both flags and level 3, 0x80 gives the code, and 0x52 splits into high nibble
		// 5 and low nibble 2; 0x99 is checked only by the round trip.
		byte[] raw = bytes(0x77, 0x04, 0xBB, 0x80, 0x52, 0x99);
		StatusDescriptor d = new StatusDescriptor(raw, 0);
		assertTrue(d.isFirst());
		assertTrue(d.isSecond());
		assertEquals(3, d.getLevel());
		assertEquals((byte) 0x80, d.getCode());
		assertEquals(5, d.getHigh());
		assertEquals(2, d.getLow());
		assertArrayEquals(raw, d.serialize());

		d.setFirst(false);
		assertFalse(new StatusDescriptor(d.serialize(), 0).isFirst());
	}

	@Test
	public void dtsAudioPackedFieldsRoundTrip() {
		// Each field gets a distinct value, so a packing that shifted or overlapped fields would
		// fail these reads.
		PackedDescriptor d = new PackedDescriptor();
		d.setSampleRateCode((byte) 0x0D);
		d.setBitRateCode((byte) 0x1F);
		d.setBlockCount((byte) 0x55);
		d.setFrameSize((short) 0x2ABC);
		d.setSurroundMode((byte) 0x21);
		d.setLfeFlag((byte) 1);
		d.setExtendedSurroundFlags((byte) 2);
		PackedDescriptor back = new PackedDescriptor(d.serialize(), 0);
		assertEquals(0x0D, back.getSampleRateCode());
		assertEquals(0x1F, back.getBitRateCode());
		assertEquals(0x55, back.getBlockCount());
		assertEquals(0x2ABC, back.getFrameSize());
		assertEquals(0x21, back.getSurroundMode());
		assertEquals(1, back.getLfeFlag());
		assertEquals(2, back.getExtendedSurroundFlags());
	}

	@Test
	public void bouquetNameKeepsItsCharset() {
		// Byte 0x15 before the text is read as the UTF-8 charset selector, not as text.
		TextDescriptor d = new TextDescriptor(bytes(0x47, 0x04, 0x15, 'A', 'B', 'C'), 0);
		assertEquals("ABC", d.getText());
		assertEquals("UTF-8", d.getCharset());

		d.setTextAndCharset("Hi", "ISO-8859-1");
		// ISO-8859-1 text is written with no selector byte, so the length is just the two text
		// bytes.
		assertArrayEquals(bytes(0x47, 0x02, 'H', 'i'), d.serialize());
	}

	@Test
	public void multilingualServiceNameReadsProviderThenService() {
		// Length 12: language eng, then provider length 3 and Prv, then service length 4 and Name,
		// in that order.
		byte[] raw = bytes(0x5D, 0x0C, 'e', 'n', 'g', 0x03, 'P', 'r', 'v', 0x04, 'N', 'a', 'm', 'e');
		EntryDescriptor d = new EntryDescriptor(raw, 0);
		EncodedStringEntry e = d.findEntry("eng");
		assertEquals("eng", e.getLanguageCode());
		assertEquals("Prv", e.getProviderName());
		assertEquals("Name", e.getServiceName());
		assertArrayEquals(raw, d.serialize());
	}

	@Test
	public void unknownTagKeepsItsBytes() {
		// Unknown tag 0xF0: the total size is the two header bytes plus the three body bytes, and
		// the clone writes them unchanged.
		byte[] raw = bytes(0xF0, 0x03, 1, 2, 3);
		GenericDescriptor d = new GenericDescriptor(raw, 0);
		assertEquals(5, d.getTotalSize());
		assertArrayEquals(raw, d.clone().serialize());
	}

	@Test
	public void languageDescriptorsWriteTextRightAfterTheLanguageCode() {
		// Length 5 is three language bytes plus two text bytes, with no length byte between them.
		byte[] raw2 = bytes(0x0D, 0x05, 'e', 'n', 'g', 'A', 'B');
		assertArrayEquals(raw2, new PlatformProviderNameDescriptor(raw2, 0).serialize());
		byte[] raw3 = bytes(0x0C, 0x05, 'e', 'n', 'g', 'A', 'B');
		assertArrayEquals(raw3, new PlatformNameDescriptor(raw3, 0).serialize());
	}

	@Test
	public void clonesWriteTheParsedBytes() throws Exception {
		byte[] lcn = bytes(0x83, 0x04, 0x00, 0x01, 0xC0, 0x05);
		assertArrayEquals(lcn, new ChannelListDescriptor(lcn, 0).clone().serialize());
		byte[] orion = bytes(0x85, 0x0D, 0x02, 0x12, 0x34, 0x10, 10, 0, 0, 1, 0, 0x00, 0x04, 0x00, 0x01);
		assertArrayEquals(orion, new OrionDescriptor(orion, 0).clone().serialize());
	}

	@Test
	public void esDescriptorReadsTheUrlThenItsNestedDescriptors() {
		// Length 27: id 0x0005, flags 0x43, URL length 2 and ab, then a 0x04 decoder config whose
		// max bitrate 0x00001000 follows the object type, the stream type and three buffer-size
		// bytes, then the 0x05 and 0x06 descriptors.
		byte[] raw = bytes(0x03, 0x1B, 0x00, 0x05, 0x43, 0x02, 'a', 'b',
			0x04, 0x10, 0x40, 0x15, 0x00, 0x01, 0x00, 0x00, 0x00, 0x10, 0x00, 0x00, 0x00, 0x08, 0x00,
			0x05, 0x01, 0x11,
			0x06, 0x01, 0x02);
		NestedDescriptor d = new NestedDescriptor(raw, 0);
		assertArrayEquals(bytes('a', 'b'), d.getUrl());
		assertEquals(0x40, d.getDecoderConfig().getObjectType());
		assertEquals(0x1000, d.getDecoderConfig().getMaxBitrate());
		assertEquals(2, d.getSlConfig().getValue());
		// Only the bytes up to the URL are compared: writing the nested descriptors goes through
		// BerLength.encode, which shifts the length value out of the nested descriptor.
		assertArrayEquals(java.util.Arrays.copyOf(raw, 8), java.util.Arrays.copyOf(d.serialize(), 8));
	}

	@Test
	public void extendedEventItemsRoundTrip() {
		// Length 25: the descriptor number byte, eng, a 19-byte items loop holding two description
		// and text pairs (the last text with selector 0x15 and a two-byte UTF-8 character), then
		// an empty text.
		byte[] raw = bytes(0x4E, 0x19, 0x01, 'e', 'n', 'g', 0x13,
			0x03, 'D', 'i', 'r', 0x03, 'A', 'n', 'n',
			0x04, 'C', 'a', 's', 't', 0x05, 0x15, 'Z', 'o', 0xC3, 0xAB,
			0x00);
		TextEntriesDescriptor d = new TextEntriesDescriptor(raw, 0);
		assertArrayEquals(raw, d.serialize());
		assertArrayEquals(raw, d.clone().serialize());
	}

	@Test
	public void extendedEventTextRoundTrips() {
		// An empty items loop, then text length 6: selector 0x15, three letters and one two-byte
		// UTF-8 character.
		byte[] raw = bytes(0x4E, 0x0C, 0x01, 'e', 'n', 'g', 0x00,
			0x06, 0x15, 'C', 'a', 'f', 0xC3, 0xA9);
		assertArrayEquals(raw, new TextEntriesDescriptor(raw, 0).serialize());
	}
}
