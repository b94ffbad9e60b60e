/*
 * Reads a descriptor loop that follows a 12-byte fixed header, taking the loop's byte length from
 * a 12-bit field at offset 10 and passing each tag byte through createEntry to pick a descriptor
 * class. The parsed descriptors are held in entries, and getLength reports the fixed header plus
 * the declared loop length, meaning the bytes the block claims rather than those actually read.
 */
package zenraro.tables;

import zenraro.tables.descriptor.ConstantPoolIndexDescriptor;
import zenraro.tables.descriptor.DataBroadcastIdDescriptor;
import zenraro.tables.descriptor.ShortEventDescriptor;
import zenraro.tables.descriptor.ShortPairDescriptor;
import zenraro.tables.descriptor.BytePairDescriptor;
import zenraro.tables.descriptor.UnknownDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.ShortListDescriptor;
import zenraro.tables.descriptor.LanguageListDescriptor;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.TextEntriesDescriptor;
import zenraro.tables.descriptor.ByteListDescriptor;
import zenraro.tables.descriptor.IntValueDescriptor;
import zenraro.tables.descriptor.MultilingualComponentDescriptor;
import zenraro.tables.descriptor.LanguageNameDescriptor;
import zenraro.tables.descriptor.ShortSmoothingBufferDescriptor;
import zenraro.tables.descriptor.ExtendedEsDescriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class SectionHeader {
	private int length;
	private DescriptorList entries;

	public SectionHeader(byte[] buffer, int index) {
		super();
		// Used as the loop's byte count, because the loop below compares it with the bytes
		// consumed.
		short columnCount = (short) ByteUtils.readBits(buffer, index + 10, 4, 12);
		this.entries = new DescriptorList();
		int readBytes = 0;

		// Stops at the declared length or at the array end; only each descriptor's start is
		// checked, so the last one may extend past the declared length.
		while (readBytes < columnCount
				&& index + 12 + readBytes < buffer.length) {
			BaseDescriptor descriptor = createEntry(buffer,
					index + 12 + readBytes);
			int size = descriptor.getTotalSize();
			// A non-positive size would stall readBytes, so reading stops here and that descriptor
			// is dropped.
			if (size <= 0) {
				break;
			}
			readBytes += size;
			this.entries.add(descriptor);
		}

		// Uses the declared count, not the bytes parsed; for example, a count of 20 gives 32 even
		// if the buffer ends early.
		this.length = 12 + columnCount;
	}

	/**
	 * Leaves entries null and length 0.
	 */
	public SectionHeader() {
		super();
	}

	/**
	 * Masks the tag to 0 to 255, and any tag without a case yields an UnknownDescriptor.
	 */
	private static BaseDescriptor createEntry(byte[] buffer, int index) {
		switch (buffer[index] & 0xFF) {
			case 66:
				return new ByteListDescriptor(buffer, index);
			case 77:
				return new ShortEventDescriptor(buffer, index);
			case 80:
				return new LanguageNameDescriptor(buffer, index);
			case 87:
				return new ConstantPoolIndexDescriptor(buffer, index);
			case 95:
				return new IntValueDescriptor(buffer, index);
			case 83:
				return new ShortListDescriptor(buffer, index);
			case 97:
				return new ShortSmoothingBufferDescriptor(buffer, index);
			case 100:
				return new DataBroadcastIdDescriptor(buffer, index);
			case 85:
				return new LanguageListDescriptor(buffer, index);
			case 84:
				return new BytePairDescriptor(buffer, index);
			case 79:
				return new ShortPairDescriptor(buffer, index);
			case 74:
				return new ExtendedEsDescriptor(buffer, index);
			case 94:
				return new MultilingualComponentDescriptor(buffer, index);
			case 78:
				return new TextEntriesDescriptor(buffer, index);
			default:
				return new UnknownDescriptor(buffer, index);
		}
	}

	public final int getLength() {
		return this.length;
	}
}
