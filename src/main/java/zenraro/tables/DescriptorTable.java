/*
 * Table whose sections carry nothing but a flat run of descriptors. parse walks every section
 * payload from its first byte and appends each descriptor to one list, taking the version only
 * from the first section; getNested goes the other way, serializing the whole list into a single
 * section. Only tag 9 gets its own descriptor class here.
 */
package zenraro.tables;

import zenraro.tables.descriptor.UnknownDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;

import java.util.Iterator;
import java.util.Vector;

public class DescriptorTable extends Table {
	private DescriptorList descriptors;

	public DescriptorTable() {
		super();
		this.descriptors = new DescriptorList();
	}

	private static BaseDescriptor createDescriptor(byte[] buffer, int index) {
		switch (buffer[index] & 0xFF) {
			case 9:
				return new ConditionalAccessDescriptor(buffer, index);
			default:
				return new UnknownDescriptor(buffer, index);
		}
	}

	private byte[] serialize() {
		// Sized from the list's total length, which must equal the sum of each descriptor's
		// getTotalSize for the copies below to fill it exactly.
		byte[] raw = new byte[this.descriptors.getTotalLength()];
		int index = 0;
		Iterator i = this.descriptors.getItems().iterator();

		while (i.hasNext()) {
			BaseDescriptor bd = (BaseDescriptor) i.next();
			System.arraycopy(bd.serialize(), 0, raw, index,
					bd.getTotalSize());
			index += bd.getTotalSize();
		}

		return raw;
	}

	@Override
	public final byte getTag() {
		return (byte) 1;
	}

	@Override
	public final short getIdentifier() {
		return -1;
	}

	@Override
	public final short getKind() {
		return 1;
	}

	@Override
	public final void parse(Vector sections) {
		// Appends to the current list without clearing it, so parsing twice doubles the
		// descriptors.
		boolean firstSeen = false;
		BaseDescriptor entry = null;
		Iterator i = sections.iterator();

		while (i.hasNext()) {
			SectionPacket sp = (SectionPacket) i.next();
			if (!firstSeen) {
				firstSeen = true;
				// Only the first section sets the version; later sections are read even when
				// theirs differ.
				this.type = sp.getVersion();
			}

			byte[] data = sp.getPayload();
			int index = 0;
			// Unlike the Attribute constructor, a descriptor reporting size 0 or less is dropped
			// before it is added, and the rest of that section is skipped.
			while (index < data.length) {
				entry = createDescriptor(data, index);
				int size = entry.getTotalSize();
				if (size <= 0) {
					break;
				}
				index += size;
				this.descriptors.add(entry);
			}
		}

	}

	@Override
	public final Vector getNested() {
		Vector packets = new Vector(0);
		byte[] payload = this.serialize();
		SectionPacket sp = new SectionPacket();
		sp.setTableId(this.getTag());
		sp.setSectionSyntax((byte) 1);
		// Nine bytes beyond the payload are counted, so a 20-byte payload gives 29; maxSize is not
		// consulted, so everything goes into one section with version 0.
		sp.setSectionLength((short) (payload.length + 9));
		sp.setExtensionId((short) -1);
		sp.setVersion((byte) 0);
		sp.setCurrentNext((byte) 1);
		sp.setSectionNumber((byte) 0);
		sp.setLastSectionNumber((byte) 0);
		sp.setPayload(payload);
		packets.add(sp);
		return packets;
	}

	public final DescriptorList getDescriptors() {
		return this.descriptors;
	}

	public final void setDescriptors(DescriptorList value) {
		this.descriptors = value;
	}

	public final void addDescriptor(BaseDescriptor value) {
		this.descriptors.add(value);
	}

	public final void removeDescriptor(BaseDescriptor value) {
		this.descriptors.remove(value);
	}

	private DescriptorTable copy() {
		DescriptorTable clone = new DescriptorTable();
		clone.setType(this.type);
		clone.setMaxSize(this.maxSize);
		clone.setDescriptors(this.descriptors.clone());
		return clone;
	}

	@Override
	public final Table clone() {
		return copy();
	}
}
