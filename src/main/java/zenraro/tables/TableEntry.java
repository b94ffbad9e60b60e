/*
 * Parses one entry at a buffer offset: a 2-byte id, flag bits in the next byte, then mode, enabled
 * and a loop length drawn from the bytes starting at offset 3, followed from offset 5 by a
 * descriptor loop built through createAttribute. The loop length is not stored; getLength derives
 * the size from the attributes currently held, so it follows later edits. getName searches those
 * attributes for a service name.
 */
package zenraro.tables;

import zenraro.tables.descriptor.ConstantPoolIndexDescriptor;
import zenraro.tables.descriptor.DataBroadcastIdDescriptor;
import zenraro.tables.descriptor.IntDescriptor;
import zenraro.tables.descriptor.TextDescriptor;
import zenraro.tables.descriptor.UnknownDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.ShortListDescriptor;
import zenraro.tables.descriptor.ShortDescriptor;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ServiceDescriptor;
import zenraro.tables.descriptor.ByteListDescriptor;
import zenraro.tables.descriptor.NameDescriptor;
import zenraro.tables.descriptor.IntValueDescriptor;
import zenraro.tables.descriptor.LanguageNameDescriptor;
import zenraro.tables.descriptor.ExtendedEsDescriptor;
import zenraro.tables.descriptor.TrackListDescriptor;
import zenraro.tables.descriptor.EntryDescriptor;
import zenraro.tables.descriptor.TableDescriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class TableEntry {
	private short id;
	private boolean readOnly = false;
	private boolean hidden = false;
	private byte mode;
	private boolean enabled;
	private DescriptorList attributes;

	/**
	 * Starts with an empty attribute list, all flags false, and id and mode 0.
	 */
	public TableEntry() {
		super();
		this.attributes = new DescriptorList();
	}

	public TableEntry(byte[] buffer, int index) {
		super();
		this.id = ByteUtils.readShort(buffer, index);
		this.hidden = ByteUtils.readBits(buffer, index + 2, 6, 1) == 1;
		this.readOnly = ByteUtils.readBits(buffer, index + 2, 7, 1) == 1;
		this.mode = (byte) ByteUtils.readBits(buffer, index + 3, 0, 3);
		this.enabled = ByteUtils.readBits(buffer, index + 3, 3, 1) == 1;
		// Counts the descriptor bytes that start at index + 5; it bounds the loop but is not kept.
		int len = ByteUtils.readBits(buffer, index + 3, 4, 12);
		this.attributes = new DescriptorList();
		BaseDescriptor entry = null;

		int i = 0;
		while (i < len) {
			// Stop when the loop runs past the end of the buffer
			if (index + 5 + i >= buffer.length) {
				return;
			}

			entry = createAttribute(buffer, index + 5 + i);
			int size = entry.getTotalSize();
			// A descriptor of size 0 or less is not added and ends parsing; for descriptors of
			// sizes 4 and 6 with a length of 10, i goes 0, 4, 10 and both are kept.
			if (size <= 0) {
				return;
			}
			i += size;
			this.attributes.add(entry);
		}

	}

	private static BaseDescriptor createAttribute(byte[] buffer, int index) {
		// Dispatches on the unsigned tag; any tag without a case becomes an UnknownDescriptor.
		switch (buffer[index] & 0xFF) {
			case 83:
				return new ShortListDescriptor(buffer, index);
			case 76:
				return new ShortDescriptor(buffer, index);
			case 72:
				return new ServiceDescriptor(buffer, index);
			case 73:
				return new IntDescriptor(buffer, index);
			case 80:
				return new LanguageNameDescriptor(buffer, index);
			case 74:
				return new ExtendedEsDescriptor(buffer, index);
			case 71:
				return new TextDescriptor(buffer, index);
			case 87:
				return new ConstantPoolIndexDescriptor(buffer, index);
			case 81:
				return new TrackListDescriptor(buffer, index);
			case 95:
				return new IntValueDescriptor(buffer, index);
			case 93:
				return new EntryDescriptor(buffer, index);
			case 66:
				return new ByteListDescriptor(buffer, index);
			case 100:
				return new DataBroadcastIdDescriptor(buffer, index);
			case 75:
				return new TableDescriptor(buffer, index);
			case 115:
				return new NameDescriptor(buffer, index);
			default:
				return new UnknownDescriptor(buffer, index);
		}
	}

	public final short getId() {
		return this.id;
	}

	public final void setId(short value) {
		this.id = value;
	}

	public final boolean isHidden() {
		return this.hidden;
	}

	public final void setHidden(boolean value) {
		this.hidden = value;
	}

	public final boolean isReadOnly() {
		return this.readOnly;
	}

	public final void setReadOnly(boolean value) {
		this.readOnly = value;
	}

	public final byte getMode() {
		return this.mode;
	}

	public final void setMode(byte value) {
		this.mode = value;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(boolean value) {
		this.enabled = value;
	}

	public final DescriptorList getAttributes() {
		return this.attributes;
	}

	public final void setAttributes(DescriptorList value) {
		this.attributes = value;
	}

	public final void addAttribute(BaseDescriptor value) {
		this.attributes.add(value);
	}

	/**
	 * The cast to short wraps totals above 32767, so 40000 bytes would read as -25536.
	 */
	public final short getAttributesSize() {
		return (short) this.attributes.getTotalLength();
	}

	public final int getLength() {
		// Five header bytes plus the current attribute bytes; for the 10 bytes in the example
		// above this is 15.
		return this.getAttributesSize() + 5;
	}

	@Override
	public final TableEntry clone() {
		TableEntry clone = new TableEntry();
		clone.setId(this.id);
		clone.setReadOnly(this.readOnly);
		clone.setHidden(this.hidden);
		clone.setMode(this.mode);
		clone.setEnabled(this.enabled);
		// Attributes get a cloned list, unlike copyFrom, which passes the source's list itself so
		// both entries share it.
		clone.setAttributes(this.attributes.clone());
		return clone;
	}

	public final void copyFrom(TableEntry src) {
		this.setId(src.getId());
		this.setReadOnly(src.isReadOnly());
		this.setHidden(src.isHidden());
		this.setMode(src.getMode());
		this.setEnabled(src.isEnabled());
		this.setAttributes(src.getAttributes());
	}

	public final String getName() {
		String ret = null;
		ServiceDescriptor sd;
		// Returns null when findFirst gives nothing for tag 72; the cast relies on tag 72 being
		// built as a ServiceDescriptor, which createAttribute does for parsed entries but
		// addAttribute does not check.
		if ((sd = (ServiceDescriptor) this.attributes.findFirst((byte) 72)) != null) {
			return sd.getServiceName();
		}

		return ret;
	}
}
