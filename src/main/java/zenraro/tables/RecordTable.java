/*
 * Parses a table whose sections each start with a 3-byte offset field and one more byte, then a
 * length-prefixed header descriptor loop, then a run of entries made of two length-prefixed
 * descriptor loops each. parse walks the sections in order, feeding every header loop into one
 * shared header list and appending one DescriptorList per entry. readDescriptors and
 * createDescriptor do the per-loop work, mapping each tag byte to a descriptor class. Identity
 * comes from the first section, whose extension id is split into minor and major, and clone copies
 * the header and every entry list.
 */
package zenraro.tables;

import zenraro.tables.descriptor.MethodHandleDescriptor;
import zenraro.tables.descriptor.ConstantPoolIndexDescriptor;
import zenraro.tables.descriptor.ClassRefDescriptor;
import zenraro.tables.descriptor.StringDescriptor;
import zenraro.tables.descriptor.IpAddressDescriptor;
import zenraro.tables.descriptor.HexStringDescriptor;
import zenraro.tables.descriptor.UnknownDescriptor;
import zenraro.tables.descriptor.UuidDescriptor;
import zenraro.tables.descriptor.VersionDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.RawDescriptor;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.StatusDescriptor;
import zenraro.tables.descriptor.HexKeyDescriptor;
import zenraro.tables.descriptor.IntValueDescriptor;
import zenraro.tables.descriptor.PlatformNameDescriptor;
import zenraro.tables.descriptor.Ipv6Descriptor;
import zenraro.tables.descriptor.PlatformProviderNameDescriptor;
import zenraro.tables.descriptor.ViewportDescriptor;

import com.cytaria.polarcommons.ByteUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class RecordTable extends Table {
	/**
	 * Set to -1 by the public constructor; parse replaces it with the second byte of the first
	 * section's extension id.
	 */
	private byte major;
	private byte minor;
	private short index;
	/**
	 * 24-bit value read from the start of the first section's payload.
	 */
	private int offset;
	/**
	 * One DescriptorList per parsed entry, in section order.
	 */
	private LinkedList entries;
	/**
	 * Descriptors from every section's header loop, combined into one list.
	 */
	private DescriptorList header;

	public RecordTable() {
		this((byte) -1);
	}

	private RecordTable(byte major) {
		super();
		this.major = major;
		this.header = new DescriptorList();
		this.entries = new LinkedList();
	}

	private static BaseDescriptor createDescriptor(byte[] buffer, int index) {
		switch (buffer[index] & 0xFF) {
			case 9:
				return new IpAddressDescriptor(buffer, index);
			case 6:
				return new RawDescriptor(buffer, index);
			case 14:
				return new UuidDescriptor(buffer, index);
			case 17:
				return new HexStringDescriptor(buffer, index);
			case 16:
				return new VersionDescriptor(buffer, index);
			case 18:
				return new HexKeyDescriptor(buffer, index);
			case 87:
				return new ConstantPoolIndexDescriptor(buffer, index);
			case 15:
				return new MethodHandleDescriptor(buffer, index);
			case 8:
				return new StringDescriptor(buffer, index);
			case 10:
				return new Ipv6Descriptor(buffer, index);
			case 12:
				return new PlatformNameDescriptor(buffer, index);
			case 13:
				return new PlatformProviderNameDescriptor(buffer, index);
			case 19:
				return new ViewportDescriptor(buffer, index);
			case 119:
				return new StatusDescriptor(buffer, index);
			case 95:
				return new IntValueDescriptor(buffer, index);
			case 7:
				return new ClassRefDescriptor(buffer, index);
			default:
				return new UnknownDescriptor(buffer, index);
		}
	}

	/**
	 * Reads descriptors from start for length bytes, clamped to the array end, so a start past the
	 * end reads nothing. A descriptor with a non-positive size ends the loop without being added,
	 * so index never stalls.
	 */
	private static void readDescriptors(byte[] data, int start, int length,
			DescriptorList target) {
		int end = Math.min(start + length, data.length);
		int index = start;
		while (index < end) {
			BaseDescriptor entry = createDescriptor(data, index);
			int size = entry.getTotalSize();
			if (size <= 0) {
				return;
			}
			index += size;
			target.add(entry);
		}
	}

	@Override
	public final short getKind() {
		// Returns the value set by setIndex; parse does not change it.
		return this.index;
	}

	public final void setIndex(short value) {
		this.index = value;
	}

	@Override
	public final byte getTag() {
		return (byte) 76;
	}

	@Override
	public final short getIdentifier() {
		// Packs minor and then major into two bytes and reads them back as one short, in the same
		// byte order parse used to split the extension id.
		byte[] key = new byte[2];
		key[0] = this.minor;
		key[1] = this.major;
		return ByteUtils.readShort(key, 0);
	}

	@Override
	public final void parse(Vector sections) {
		boolean firstSeen = false;
		Iterator i = sections.iterator();

		while (i.hasNext()) {
			SectionPacket sp = (SectionPacket) i.next();
			byte[] data = sp.getPayload();
			int position = 0;
			// Every section carries the 24-bit offset; the extension id, the version and the offset
			// are taken from the first section only.
			if (!firstSeen) {
				firstSeen = true;
				// variant[0] becomes minor and variant[1] becomes major.
				byte[] variant = ByteUtils.shortToBytes(sp.getExtensionId());
				this.minor = variant[0];
				this.major = variant[1];
				this.type = sp.getVersion();
				this.offset = ByteUtils.readBits(data, 0, 0, 24);
			}
			// Steps past the offset field and then, on the next line, one further byte, so the
			// header loop length is read at payload offset 4.
			position += 3;

			position++;
			// A section too short for the 2-byte header length field is skipped entirely.
			if (position + 2 > data.length) {
				continue;
			}
			int headerLength = ByteUtils.readBits(data, position, 4, 12);
			position += 2;
			// Header loops from all sections append to the same list.
			readDescriptors(data, position, headerLength, this.header);

			// If headerLength overruns the payload, position passes the end and the entry loop
			// below does not run.
			position += headerLength;

			// Each remaining entry carries two length-prefixed descriptor loops
			while (position + 2 <= data.length) {
				DescriptorList list = new DescriptorList();
				int firstLength = ByteUtils.readBits(data, position, 4, 12);
				position += 2;
				readDescriptors(data, position, firstLength, list);

				position += firstLength;
				// With no room for a second length field, the entry keeps only its first loop and
				// this section ends.
				if (position + 2 > data.length) {
					this.entries.add(list);
					break;
				}
				int secondLength = ByteUtils.readBits(data, position, 4, 12);
				position += 2;
				// Both loops go into the same list, so an entry's first-loop descriptors are
				// followed directly by its second-loop ones, with no marker between them.
				readDescriptors(data, position, secondLength, list);

				position += secondLength;
				this.entries.add(list);
			}
		}
	}

	@Override
	public final Vector getNested() {
		// This table has no nested tables; a fresh empty Vector is returned on each call.
		return new Vector(0);
	}

	/**
	 * The copy gets its own header clone and its own LinkedList of cloned entry lists; major goes
	 * in through the constructor and the other fields are assigned below.
	 */
	private RecordTable copy() {
		RecordTable clone = new RecordTable(this.major);
		// maxSize and type are inherited state, carried over unchanged.
		clone.setMaxSize(this.maxSize);
		clone.setType(this.type);
		clone.setIndex(this.index);
		clone.offset = this.offset;
		clone.minor = this.minor;
		clone.header = this.header.clone();
		LinkedList newList = new LinkedList();

		for (int i = 0; i < this.entries.size(); i++) {
			DescriptorList set = (DescriptorList) this.entries.get(i);
			newList.add(set.clone());
		}

		clone.entries = newList;
		return clone;
	}

	@Override
	public final Table clone() {
		return copy();
	}
}
