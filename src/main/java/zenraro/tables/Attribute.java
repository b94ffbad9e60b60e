/*
 * Models one stream entry as a five-byte header (a type byte, a 13-bit id and a 12-bit loop
 * length) followed by a descriptor loop. It can be parsed from a byte array or built and edited in
 * memory. The parsing constructor walks the loop with createDescriptor, which maps each tag byte
 * to a descriptor class. The length field holds the header plus loop bytes: setDescriptors,
 * addDescriptor, removeDescriptor and recalculateLength keep it in step with the list, while clone
 * and copyFrom carry it over as stored. compareTo orders entries by id alone.
 */
package zenraro.tables;

import zenraro.tables.descriptor.ListDescriptor;
import zenraro.tables.descriptor.ExtendedInfoDescriptor;
import zenraro.tables.descriptor.LanguageDescriptor;
import zenraro.tables.descriptor.ShortValueDescriptor;
import zenraro.tables.descriptor.ComponentTagDescriptor;
import zenraro.tables.descriptor.ThreeValueDescriptor;
import zenraro.tables.descriptor.FmcDescriptor;
import zenraro.tables.descriptor.UnknownDescriptor;
import zenraro.tables.descriptor.CodeListDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.DataDescriptor;
import zenraro.tables.descriptor.SubtitleDescriptor;
import zenraro.tables.descriptor.FlagDescriptor;
import zenraro.tables.descriptor.ByteDescriptor;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.PackedDescriptor;
import zenraro.tables.descriptor.RangeDescriptor;
import zenraro.tables.descriptor.ValueDescriptor;
import zenraro.tables.descriptor.VideoStreamDescriptor;
import zenraro.tables.descriptor.Mpeg4VideoDescriptor;
import zenraro.tables.descriptor.Mpeg4AudioDescriptor;
import zenraro.tables.descriptor.IntValueDescriptor;
import zenraro.tables.descriptor.SingleByteDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import zenraro.tables.descriptor.ClockDescriptor;
import zenraro.tables.descriptor.StreamFlagsDescriptor;
import zenraro.tables.descriptor.RegistrationDescriptor;
import zenraro.tables.descriptor.CodeEntryListDescriptor;
import zenraro.tables.descriptor.FlagsDescriptor;
import zenraro.tables.descriptor.TrackListDescriptor;
import zenraro.tables.descriptor.VbiDataDescriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class Attribute implements Comparable, PmtStream {
	/**
	 * Stream type byte, taken from the first header byte when parsed.
	 */
	private byte type;
	private short id;
	/**
	 * Total size in bytes, counting the 5 header bytes plus the descriptor loop; for example, a
	 * 6-byte loop gives 11.
	 */
	private int length;
	private DescriptorList descriptors;

	/**
	 * Leaves descriptors null and length 0, so setDescriptors must be called before addDescriptor,
	 * removeDescriptor or recalculateLength, as clone does.
	 */
	public Attribute() {
		super();
	}

	public Attribute(byte type, short id) {
		super();
		this.type = type;
		this.id = id;
		this.descriptors = new DescriptorList();
		// Header only: an entry with no descriptors occupies 5 bytes.
		this.length = 5;
	}

	/**
	 * index must point at the type byte; the id is read from index+1 and the loop length from
	 * index+3, and the descriptors start at index+5.
	 */
	public Attribute(byte[] buffer, int index) {
		super();
		this.type = buffer[index];
		this.id = (short) ByteUtils.readBits(buffer, index + 1, 3, 13);
		int length = ByteUtils.readBits(buffer, index + 3, 4, 12);
		this.descriptors = new DescriptorList();
		BaseDescriptor entry = null;

		// The end is clamped to the array, so a declared loop longer than the buffer parses only
		// the bytes present.
		int end = Math.min(index + 5 + length, buffer.length);
		int i = index + 5;
		while (i < end) {
			entry = createDescriptor(buffer, i);
			this.descriptors.add(entry);
			int size = entry.getTotalSize();
			// A non-positive size would stop i from advancing; that descriptor is still kept in
			// the list, but parsing ends here.
			if (size <= 0) {
				break;
			}
			i += size;
		}

		// Stores the declared length, not the bytes actually parsed, so a truncated or
		// early-stopped loop still reports 5 plus the field value.
		this.length = length + 5;
	}

	public final byte getType() {
		return this.type;
	}

	public final void setType(byte value) {
		this.type = value;
	}

	public final short getId() {
		return this.id;
	}

	/** The elementary PID, same as getId. */
	public final short getPid() {
		return this.id;
	}

	public final void setId(short value) {
		this.id = value;
	}

	public final DescriptorList getDescriptors() {
		return this.descriptors;
	}

	public final void setDescriptors(DescriptorList value) {
		this.descriptors = value;
		// Replaces the list outright and rebuilds length from its total; for example, a list
		// totalling 8 bytes gives 13.
		this.length = 5 + value.getTotalLength();
	}

	/**
	 * Length grows by the descriptor's own total size, matching what the parsed form would add.
	 */
	public final void addDescriptor(BaseDescriptor value) {
		this.descriptors.add(value);
		this.length += value.getTotalSize();
	}

	public final void removeDescriptor(BaseDescriptor value) {
		this.descriptors.remove(value);
		this.length -= value.getTotalSize();
	}

	// Drops every descriptor with tag 9 and recomputes the length
	public final void recalculateLength() {
		// Tag 9 is the tag that createDescriptor parses as a ConditionalAccessDescriptor.
		this.descriptors.removeByTag((byte) 9);
		this.length = 5 + this.descriptors.getTotalLength();
	}

	public final int getLength() {
		return this.length;
	}

	/**
	 * index points at the tag byte. Masking gives a value from 0 to 255, and any tag without a
	 * case yields an UnknownDescriptor, so every tag produces some descriptor.
	 */
	public static BaseDescriptor createDescriptor(byte[] payload, int index) {
		switch (payload[index] & 0xFF) {
			case 6:
				return new SingleByteDescriptor(payload, index);
			case 9:
				return new ConditionalAccessDescriptor(payload, index);
			case 10:
				return new LanguageDescriptor(payload, index);
			case 102:
				return new DataDescriptor(payload, index);
			case 101:
				return new ByteDescriptor(payload, index);
			case 12:
				return new ValueDescriptor(payload, index);
			case 95:
				return new IntValueDescriptor(payload, index);
			case 82:
				return new ComponentTagDescriptor(payload, index);
			case 86:
				return new CodeListDescriptor(payload, index);
			case 2:
				return new VideoStreamDescriptor(payload, index);
			case 14:
				return new ClockDescriptor(payload, index);
			case 89:
				return new SubtitleDescriptor(payload, index);
			case 3:
				return new StreamFlagsDescriptor(payload, index);
			case 27:
				return new Mpeg4VideoDescriptor(payload, index);
			case 96:
				return new ThreeValueDescriptor(payload, index);
			case 31:
				// If FmcDescriptor throws anything while reading, the same bytes are read
				// again as a ShortValueDescriptor.
				try {
					return new FmcDescriptor(payload, index);
				} catch (Exception ignored) {
					// An exception thrown by this fallback is not caught and reaches the caller.
					return new ShortValueDescriptor(payload, index);
				}
			case 5:
				return new RegistrationDescriptor(payload, index);
			case 17:
				return new FlagDescriptor(payload, index);
			case 70:
				return new CodeEntryListDescriptor(payload, index);
			case 106:
				return new FlagsDescriptor(payload, index);
			case 123:
				return new PackedDescriptor(payload, index);
			case 29:
				return new ExtendedInfoDescriptor(payload, index);
			case 81:
				return new TrackListDescriptor(payload, index);
			case 11:
				return new ListDescriptor(payload, index);
			case 16:
				return new RangeDescriptor(payload, index);
			case 69:
				return new VbiDataDescriptor(payload, index);
			case 28:
				return new Mpeg4AudioDescriptor(payload, index);
			default:
				return new UnknownDescriptor(payload, index);
		}
	}

	@Override
	public final Attribute clone() {
		Attribute clone = new Attribute();
		clone.setType(this.type);
		clone.setId(this.id);
		// setDescriptors sets length from the cloned list; the next line then overwrites it, so
		// the clone reports exactly the source's stored length value.
		clone.setDescriptors(this.descriptors.clone());
		clone.length = this.length;
		return clone;
	}

	public final void copyFrom(Attribute src) {
		this.setType(src.getType());
		this.setId(src.getId());
		// The list object itself is shared, not cloned, so later edits through either Attribute
		// change both, while each keeps its own length field.
		this.setDescriptors(src.getDescriptors());
		this.length = src.getLength();
	}

	/**
	 * Casts without checking, so a non-Attribute argument throws ClassCastException. Only ids are
	 * compared: for example, ids 0x40 and 0x41 give -1, and equal ids give 0 whatever the type or
	 * descriptors.
	 */
	public final int compareTo(Object o) {
		Attribute attr = (Attribute) o;
		if (this.id < attr.getId()) {
			return -1;
		} else {
			return this.id == attr.getId() ? 0 : 1;
		}
	}
}
