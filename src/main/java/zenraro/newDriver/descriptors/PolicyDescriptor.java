/*
 * Parses and encodes a policy descriptor. The parsing constructor fills the range, name, mapping,
 * opcode table and value collections; the builder constructor and setters fill them by hand.
 * encode derives the length field from payloadSize rather than the stored length, so size() and
 * the written bytes follow the current collections. The exceptions are totallength and the value
 * count, which are written as stored.
 */
package zenraro.newDriver.descriptors;

import zenraro.newDriver.commands.CommandException;
import com.cytaria.polarcommons.ByteUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Three-byte header: type, then a two-byte length. Payload: form byte, totallength, entries,
 * ruletype, slot association, format, optional index mode/mask block, opcode table, category
 * byte and optional values.
 */
public final class PolicyDescriptor extends Descriptor {

	private boolean simpleform;
	private short totallength;
	private byte ruletype;
	private byte slotAssociation;
	private byte format;
	private byte indexMode;
	private short mask=(short)0x1FFF;
	private Vector entries;
	private Vector rules;
	private Vector subitems;
	/**
	 * Maps opcode bytes to four-byte values. It starts empty, so a built descriptor encodes a
	 * zero-count table.
	 */
	private Hashtable table = new Hashtable(0);
	private byte category;
	private int extra = 0;
	private Vector values = new Vector(0);
	
	/**
	 * Leaves entries null, so at least one addAddressRange call must come before encode, which
	 * walks entries in simple form. For format 1 or 2, an addPidMapping call is also needed, since
	 * payloadSize and encode read subitems.
	 */
	public PolicyDescriptor(byte ruletype, byte format) {
		super((byte)5);
		simpleform = true;
		totallength = 0;
		this.ruletype = ruletype;
		this.format = format;
	}
	
	public PolicyDescriptor(byte[] buffer, int offset) throws CommandException {
		super(buffer[offset++]);
		length = ByteUtils.readShort(buffer, offset);
		offset += 2;
		try {
			// Only form value 1 is simple; any other value is read as the paired form, which
			// encode writes as 2.
			simpleform = (buffer[offset] == 1);
			offset += 1;
			totallength = ByteUtils.readShort(buffer, offset);
			offset += 2;
			if (!simpleform) {
				int pos = 0;
				entries = new Vector(1);
				rules = new Vector(1);
				// Paired form reads a NameDescriptor and then an address range on each step, until
				// totallength bytes are used.
				while (pos < totallength) {
					NameDescriptor ad = (NameDescriptor)Descriptor2.parse(buffer, offset);
					offset += ad.size();
					pos += ad.size();
					rules.add(ad);
					AddressRangeDescriptor ard = (AddressRangeDescriptor)Descriptor2.parse(buffer, offset);
					offset += ard.size();
					pos += ard.size();
					entries.add(ard);
				}
			} else {
				entries = new Vector(1);
				// Simple form reads at least one range, then more until totallength bytes are consumed.
				int pos = 0;
				do {
					AddressRangeDescriptor ard = (AddressRangeDescriptor)Descriptor2.parse(buffer, offset);
					offset += ard.size();
					pos += ard.size();
					entries.add(ard);
				} while (pos < totallength);
			}
			ruletype = buffer[offset];
			offset += 1;
			slotAssociation = buffer[offset];
			offset += 1;
			format = buffer[offset];
			offset += 1;
			// Index mode and mask are the two fields encode packs into one 16-bit word.
			if (format == 1 || format == 2) {
				indexMode = (byte)ByteUtils.readBits(buffer, offset, 1, 2);
				mask = (short)ByteUtils.readBits(buffer, offset, 3, 13);
				offset += 2;
				// The mapping count is an unsigned byte, 0 to 255.
				int num = buffer[offset] & 0xFF;
				offset += 1;
				subitems = new Vector(num);
				for (int j = 0; j < num; j++) {
					RangeDescriptor rd = (RangeDescriptor)Descriptor2.parse(buffer, offset);
					offset += rd.size();
					subitems.add(rd);
				}
			}
			int tablesize = buffer[offset] & 0xFF;
			offset += 1;
			table = new Hashtable(tablesize);
			// A repeated opcode overwrites the earlier value, leaving the table with fewer entries
			// than the count byte said.
			for (int j = 0; j < tablesize; j++) {
				byte opcode=buffer[offset];
				offset += 1;
				int gd=ByteUtils.readInt(buffer, offset);
				offset += 4;
				table.put(new Byte(opcode), new Integer(gd));
			}
			category = (byte)(buffer[offset] & 0xFF);
			offset += 1;
			// Only category 1 carries a count byte and values. The count is also kept in extra,
			// which encode writes back.
			if (category == 1) {
				int valuesLength = buffer[offset] & 0xFF;
				extra = valuesLength;
				offset += 1;
				for (int j = 0; j < valuesLength; j++) {
					byte value = buffer[offset];
					offset += 1;
					values.add(new Byte(value));
				}
			}
		} catch (Exception e) {
			throw new CommandException(2);
		}
	}
	
	private short payloadSize() {
		// Fixed bytes: form 1, totallength 2, ruletype, slot association and format 3, table count 1,
		// category 1. Format 0, an empty table, category 0 and one 10-byte range give 18.
		short pl = 8;
		if (entries != null) {
			for (Iterator iter = entries.iterator();iter.hasNext(); ) {
				AddressRangeDescriptor ard = (AddressRangeDescriptor)iter.next();
				pl += ard.size();
			}
		}
		if (rules != null) {
			for (Iterator iter = rules.iterator(); iter.hasNext(); ) {
				NameDescriptor ad = (NameDescriptor)iter.next();
				pl += ad.size();
			}
		}
		if (format == 1 || format == 2) {
			// Index mode/mask word and count byte, plus 6 bytes per range as encode writes them.
			pl += 3 + 6 * subitems.size();
		}
		// Each table entry is one opcode byte plus a four-byte value.
		pl += 5 * table.size();
		if (category == 1) {
			pl += 1 + values.size();
		}
		return pl;
	}
	
	@Override
	public final int size() {
		return 3 + payloadSize();
	}
	
	public final byte getSlotAssociation() {
		return slotAssociation;
	}
	
	public final byte getProtocol() {
		return format;
	}
	
	public final byte getIndexMode() {
		return indexMode;
	}
	
	public final short getPacketCount() {
		return mask;
	}
	
	public final Vector getAddressRanges() {
		return entries;
	}
	
	public final Vector getPidMappings() {
		return subitems;
	}

	public final byte getCategory() {
		return category;
	}
	
	public final void setChildCount(int i) {
		extra = i;
	}
	
	public final Vector getChildren() {
		return values;
	}
	
	public final int encode(byte[] buffer, int offset) throws CommandException {
		try {
			buffer[offset] = type;
			offset += 1;
			// The length field excludes the three header bytes, which size() adds back.
			ByteUtils.putShort(buffer, offset, payloadSize());
			offset += 2;
			if (simpleform) {
				buffer[offset] = 1;
				offset++;
				// totallength is written as kept by parsing or addAddressRange, not recounted from
				// entries.
				ByteUtils.putShort(buffer, offset, totallength);
				offset += 2;
				for (int j = 0; j < entries.size(); j++) {
					AddressRangeDescriptor ard = (AddressRangeDescriptor)entries.get(j);
					offset = ard.write(buffer, offset);
				}
			} else {
				buffer[offset] = 2;
				offset++;
				ByteUtils.putShort(buffer, offset, totallength);
				offset += 2;
				for (int j = 0; j < rules.size(); j++) {
					NameDescriptor ad = (NameDescriptor)rules.get(j);
					offset = ad.write(buffer, offset);
					AddressRangeDescriptor ard = (AddressRangeDescriptor)entries.get(j);
					offset = ard.write(buffer, offset);
				}
			}
			buffer[offset] = ruletype;
			offset += 1;
			buffer[offset] = slotAssociation;
			offset += 1;
			buffer[offset] = format;
			offset += 1;
			if (format == 1 || format == 2) {
				// Bit 15 is always set, the index mode sits in bits 13 and 14, mask in the low 13
				// bits; index mode 1 with mask 0x0123 gives 0xA123.
				ByteUtils.putShort(buffer, offset, (short)((0x8000 | (indexMode & 3) << 13) | (mask & 0x1FFF)));
				offset += 2;
				buffer[offset] = (byte)subitems.size();
				offset += 1;
				for (int j = 0; j < subitems.size(); j++) {
					RangeDescriptor rd = (RangeDescriptor)subitems.get(j);
					buffer[offset] = rd.getType();
					offset += 1;
					buffer[offset] = rd.getLength();
					offset += 1;
					// Ranges are written here with the top three bits set, so input 0x0123 goes
					// out as 0xE123. RangeDescriptor parsing masks those bits off again.
					ByteUtils.putShort(buffer, offset, (short)(0xE000 | rd.getInput()));
					offset += 2;
					ByteUtils.putShort(buffer, offset, (short)(0xE000 | rd.getOutput()));
					offset += 2;
				}
			}
			buffer[offset] = (byte)table.size();
			offset += 1;
			// Entries come out in the Hashtable's enumeration order, which need not match the
			// order they were parsed in.
			for (Enumeration e = table.keys(); e.hasMoreElements(); ) {
				Byte opcode = (Byte)e.nextElement();
				buffer[offset] = opcode.byteValue();
				offset += 1;
				ByteUtils.putInt(buffer, offset, ((Integer)table.get(opcode)).intValue());
				offset += 4;
			}
			buffer[offset] = category;
			offset += 1;
			if (category == 1) {
				// The count comes from extra, while payloadSize counts values.size().
				// setChildCount and setChildren must agree for the length field to match the bytes
				// written.
				buffer[offset] = (byte)extra;
				offset += 1;
				for (int j = 0; j < values.size(); j++) {
					Byte value = (Byte)values.get(j);
					buffer[offset] = value.byteValue();
					offset += 1;
				}
			}
		} catch (Exception e1) {
			throw new CommandException(3);
		}
		return offset;
	}
	
	/**
	 * Switches to simple form and grows totallength by the range's size; encode writes totallength
	 * as the form's byte count.
	 */
	public final void addAddressRange(AddressRangeDescriptor ard) {
		if (entries == null) {
			entries = new Vector(1);
		}
		simpleform = true;
		entries.add(ard);
		totallength += ard.size();
	}
	
	public final void setIndexMode(byte b) {
		indexMode = b;
	}

	public final void setPacketCount(short m) {
		mask = m;
	}
	
	public final void setSlotAssociation(byte m) {
		slotAssociation = m;
	}
	
	public final void addPidMapping(RangeDescriptor rd) {
		if (subitems == null) {
			subitems = new Vector(2);
		}
		subitems.add(rd);
	}
	
	public final void setCategory(byte b) {
		category = b;
	}
	
	public final void setChildren(Vector v) {
		values = v;
	}
}
