/*
 * Tests PAT, NIT, SDT, CAT and INT parsing on sections built by the local section helper, each
 * wrapped in a Vector as parse expects. After parsing, each table test compares the first nested
 * SectionPacket's bytes with the input, so encoding must reproduce header, payload and CRC. The
 * INT test reads fields through reflection, and the last test checks that SectionPacket rejects a
 * length the bytes cannot hold.
 */
package zenraro.tables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.CableDeliveryDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.NamedDescriptor;
import zenraro.tables.descriptor.ServiceDescriptor;

/**
 * PAT, NIT, SDT and CAT sections as a device returns them: bytes with header and CRC, read as
 * SectionPackets, parsed into the table and encoded back.
 */
public class NetworkTablesTest {

	private static byte[] section(int tableId, int extension, byte[] payload) {
		SectionPacket sp = new SectionPacket();
		sp.setTableId((byte) tableId);
		sp.setSectionSyntax((byte) 1);
		// The length counts the five header bytes after it, the payload and the four-byte CRC, so
		// a 3-byte payload gives 12.
		sp.setSectionLength((short) (9 + payload.length));
		sp.setExtensionId((short) extension);
		sp.setVersion((byte) 0);
		sp.setCurrentNext((byte) 1);
		sp.setSectionNumber((byte) 0);
		sp.setLastSectionNumber((byte) 0);
		sp.setPayload(payload);
		return sp.toBytes();
	}

	/**
	 * One parsed SectionPacket in a Vector, the form every table's parse takes here.
	 */
	private static Vector read(byte[] raw) {
		Vector v = new Vector();
		v.add(new SectionPacket(raw, 0));
		return v;
	}

	private static byte[] bytes(int... b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) r[i] = (byte) b[i];
		return r;
	}

	@Test
	public void patMapsProgramsToPmtPids() {
		// Two entries: program 0 on PID 0x10 and program 0x64 on PID 0x100, the low 13 bits of
		// 0xE010 and 0xE100.
		byte[] raw = section(0x00, 0x0007, bytes(0x00, 0x00, 0xE0, 0x10, 0x00, 0x64, 0xE1, 0x00));
		PatTable pat = new PatTable();
		pat.parse(read(raw));

		assertEquals(7, pat.getTransportStreamId());
		assertEquals(2, pat.getEntryCount());
		assertEquals(0x10, pat.getEntry((short) 0).getSecondaryId());
		assertEquals(0x100, pat.getEntry((short) 0x64).getSecondaryId());

		assertArrayEquals(raw, ((SectionPacket) pat.getNested().get(0)).toBytes());
	}

	@Test
	public void nitCarriesNetworkNameAndCableTransportStream() {
		// A 6-byte network loop holding a 0x40 name descriptor, then a 19-byte transport stream
		// loop with ts id 1, network id 2 and a 13-byte loop holding one 0x44 descriptor.
		byte[] raw = section(0x40, 0x31, bytes(
			0xF0, 0x06, 0x40, 0x04, 'T', 'e', 's', 't',
			0xF0, 0x13, 0x00, 0x01, 0x00, 0x02, 0xF0, 0x0D,
			0x44, 0x0B, 0x03, 0x12, 0x00, 0x00, 0xFF, 0xF2, 0x05, 0x00, 0x69, 0x00, 0x03));
		PagedSection nit = new PagedSection();
		nit.parse(read(raw));

		assertEquals(0x31, nit.getIdentifier());
		assertEquals("Test", ((NamedDescriptor) nit.getDescriptors().findFirst((byte) 0x40)).getName());
		assertEquals(1, nit.getServiceCount());
		TransportStreamEntry ts = nit.findService((short) 1, (short) 2);
		CableDeliveryDescriptor cable = (CableDeliveryDescriptor) ts.getDescriptors().findFirst((byte) 0x44);
		// Symbol rate 0x0069000 and FEC inner 3 share the last four bytes, 0x00690003, and the
		// 0xFFF2 pair gives FEC outer 2.
		assertEquals(0x03120000, cable.getFrequency());
		assertEquals(2, cable.getFecOuter());
		assertEquals(5, cable.getModulation());
		assertEquals(0x0069000, cable.getSymbolRate());
		assertEquals(3, cable.getFecInner());
		// Lookup is by transport stream id, then network id, so swapping them finds nothing.
		assertNull(nit.findService((short) 2, (short) 1));

		assertArrayEquals(raw, ((SectionPacket) nit.getNested().get(0)).toBytes());
	}

	@Test
	public void sdtCarriesServiceNames() {
		// The first two bytes give the flags value 2, then service 0x64, whose 0x900C word gives
		// mode 4 in its top three bits and a 12-byte descriptor loop in its low 12 bits.
		byte[] raw = section(0x42, 0x0001, bytes(
			0x00, 0x02, 0xFF,
			0x00, 0x64, 0xFC, 0x90, 0x0C,
			0x48, 0x0A, 0x01, 0x03, 'P', 'r', 'v', 0x04, 'O', 'n', 'e', '!'));
		EntrySection sdt = new EntrySection();
		sdt.parse(read(raw));

		assertEquals(1, sdt.getIdentifier());
		assertEquals(2, sdt.getSectionFlags());
		TableEntry service = sdt.findEntry((short) 0x64);
		assertEquals(4, service.getMode());
		assertTrue(service.isEnabled());
		ServiceDescriptor sd = (ServiceDescriptor) service.getAttributes().findFirst((byte) 0x48);
		assertEquals(1, sd.getServiceType());
		assertEquals("Prv", sd.getProviderName());
		assertEquals("One!", service.getName());

		assertArrayEquals(raw, ((SectionPacket) sdt.getNested().get(0)).toBytes());
	}

	@Test
	public void catCarriesCaDescriptors() {
		// One 6-byte 0x09 descriptor holding system id 0x0500, PID 0x40 from the low 13 bits of
		// 0xE040, then two bytes of private data.
		byte[] raw = section(0x01, 0xFFFF, bytes(0x09, 0x06, 0x05, 0x00, 0xE0, 0x40, 0xAB, 0xCD));
		DescriptorTable cat = new DescriptorTable();
		cat.parse(read(raw));

		ConditionalAccessDescriptor ca = (ConditionalAccessDescriptor) cat.getDescriptors().findFirst((byte) 0x09);
		assertEquals(0x0500, ca.getSystemId());
		assertEquals(0x40, ca.getPid());
		assertArrayEquals(bytes(0xAB, 0xCD), ca.getPrivateData());

		assertArrayEquals(raw, ((SectionPacket) cat.getNested().get(0)).toBytes());
	}

	@Test
	public void intReadsTheOffsetAndHeaderLoopOfEverySection() throws Exception {
		// Each section has four leading bytes, then its own header loop (0xAA, then 0xBB), then
		// further loops; the second section's next loop carries 0xCC.
		Vector sections = read(section(0x4C, 0x0102, bytes(
			0x00, 0x00, 0x01, 0xFF, 0xF0, 0x03, 0x80, 0x01, 0xAA, 0xF0, 0x00, 0xF0, 0x00)));
		sections.addAll(read(section(0x4C, 0x0102, bytes(
			0x00, 0x00, 0x01, 0xFF, 0xF0, 0x03, 0x80, 0x01, 0xBB, 0xF0, 0x03, 0x80, 0x01, 0xCC, 0xF0, 0x00))));
		IntTable table = new IntTable();
		table.parse(sections);

		// The header and entries fields are reached by reflection with setAccessible, so the test
		// can read RecordTable's fields directly.
		java.lang.reflect.Field header = RecordTable.class.getDeclaredField("header");
		java.lang.reflect.Field entries = RecordTable.class.getDeclaredField("entries");
		header.setAccessible(true);
		entries.setAccessible(true);
		Vector items = ((DescriptorList) header.get(table)).getItems();
		// Both sections' header loops are collected, one descriptor each, in section order.
		assertEquals(2, items.size());
		assertArrayEquals(bytes(0x80, 0x01, 0xBB), ((BaseDescriptor) items.get(1)).serialize());
		java.util.List list = (java.util.List) entries.get(table);
		assertEquals(2, list.size());
		assertArrayEquals(bytes(0x80, 0x01, 0xCC),
			((BaseDescriptor) ((DescriptorList) list.get(1)).getItems().get(0)).serialize());
	}

	@Test
	public void sectionWithImpossibleLengthIsRejected() {
		byte[] raw = section(0x42, 1, bytes(0x00, 0x02, 0xFF));
		byte[] tooLong = raw.clone();
		// Byte 2 is the low byte of the length. 0x40 claims 64 bytes where only 12 follow, and 5
		// is below the nine fixed bytes.
		tooLong[2] = (byte) 0x40;
		byte[] tooShort = raw.clone();
		tooShort[2] = 0x05;
		for (byte[] data : new byte[][] { tooLong, tooShort }) {
			try {
				new SectionPacket(data, 0);
				fail("accepted a bad section length");
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
