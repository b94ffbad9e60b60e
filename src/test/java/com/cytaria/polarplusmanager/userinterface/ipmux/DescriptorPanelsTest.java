package com.cytaria.polarplusmanager.userinterface.ipmux;

import static org.junit.Assert.assertArrayEquals;

import java.util.Vector;

import org.junit.Test;

import zenraro.tables.DescriptorTable;
import zenraro.tables.SectionPacket;
import zenraro.tables.descriptor.DataDescriptor;

/**
 * Descriptor panels committing their edits back into the descriptors they were given.
 */
public class DescriptorPanelsTest {

	@Test
	public void caListBuildKeepsTheTablesOtherDescriptors() {
		// a stream identifier descriptor (0x52), then a CA descriptor: system 0x0100, PID 0x0123
		byte[] loop = {0x52, 0x01, 0x07, 0x09, 0x04, 0x01, 0x00, (byte) 0xE1, 0x23};
		SectionPacket section = new SectionPacket();
		section.setPayload(loop);
		Vector sections = new Vector();
		sections.add(section);
		DescriptorTable cat = new DescriptorTable();
		cat.parse(sections);

		CaDescriptorListPanel panel = new CaDescriptorListPanel((byte) 101);
		panel.bind(cat, null);
		panel.build();

		assertArrayEquals(loop, ((SectionPacket) cat.getNested().get(0)).getPayload());
	}

	@Test
	public void dataBroadcastCommitKeepsTheLengthOfLoadedSelectorBytes() {
		byte[] raw = {0x66, 0x04, 0x00, 0x05, 0x07, (byte) 0xFF};
		DataDescriptor descriptor = new DataDescriptor(raw, 0);

		new DataBroadcastPanel(descriptor, (byte) 101).commitValue();

		assertArrayEquals(raw, descriptor.serialize());
	}
}
