/*
 * Reads and writes a list of 4-byte entries that follow the two-byte header handled by
 * TextDescriptor3. Each entry holds a 16-bit first value, then a flag bit, a 5-bit field and a
 * 10-bit second value. Parsing turns the 5-bit field into the one descriptor-wide mode, and
 * serialize turns mode back into that field for every entry. setEntries and addEntry keep length
 * at four bytes per entry.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;
import java.util.Iterator;
import java.util.Vector;

public final class ChannelListDescriptor extends TextDescriptor3
{
	/**
	 * Holds ValuePair items in wire order.
	 */
	private Vector entries;
	/**
	 * Selects the 5-bit field that serialize writes: 0 writes 31 and 1 writes 16.
	 */
	private byte mode;

	//-------------------------------------------------------------------------------------------
	public ChannelListDescriptor()
	{
		this((byte)0);

		this.entries = new Vector(0);
	}

	//-------------------------------------------------------------------------------------------
	public ChannelListDescriptor(byte mode)
	{
		super(TAG);

		this.entries = new Vector(0);
		this.mode = mode;
	}

	//-------------------------------------------------------------------------------------------
	public ChannelListDescriptor(byte block[], int offset)
	{
		super(block, offset);

		int ofs;

		this.entries = new Vector(0);

		// ofs is relative to offset. Each pass uses four bytes, so a total size of 10 reads
		// entries at 2 and 6.
		for (ofs = 2; ofs < super.getTotalSize();)
		{
			short first = (short)ByteUtils.readBits(block, offset + ofs, 0, 16); ofs += 2;

			boolean flag = (ByteUtils.readBits(block, offset + ofs, 0, 1) == 1);
			byte extra = (byte)ByteUtils.readBits(block, offset + ofs, 1, 5);
			// Any other field value leaves mode unchanged. Because mode is shared, the last entry
			// whose field is 16 or 31 decides it for the whole descriptor.
			switch (extra)
			{
				case 16: this.mode = 1; break;
				case 31: this.mode = 0; break;
			}
			// The second value takes the low 10 bits, after the flag bit and the 5-bit field in
			// the same two bytes. ofs only moves after all three reads.
			short second = (short)ByteUtils.readBits(block, offset + ofs, 6, 10); ofs += 2;

			ValuePair item = new ValuePair(first, flag, second);

			this.entries.add(item);
		}
	}

	//-------------------------------------------------------------------------------------------
	public final Vector getEntries()
	{
		return this.entries;
	}

	//-------------------------------------------------------------------------------------------
	public final void setEntries(Vector rhs)
	{
		this.entries = rhs;
		// The length is narrowed to a byte, so 64 entries give 256, which becomes 0.
		this.length = (byte)(4*this.entries.size());
	}

	//-------------------------------------------------------------------------------------------
	public final void addEntry(ValuePair item)
	{
		this.entries.add(item);
		this.length = (byte)(4*this.entries.size());
	}

	//-------------------------------------------------------------------------------------------
	public final ValuePair findEntry(short first)
	{
		ValuePair result = null;

		// Stops at the first match, so with duplicate first values the earliest entry wins.
		// Returns null when none matches.
		for (Iterator it = this.entries.iterator(); it.hasNext() && result == null;)
		{
			ValuePair pair = (ValuePair)it.next();

			if (pair.getFirstValue() == first) result = pair;
		}

		return result;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final byte[] serialize()
	{
		byte block[] = super.serialize();

		// Entries are written from offset 2 of the block that the base class returns.
		int ofs = 2;
		for (Iterator it = this.entries.iterator(); it.hasNext();)
		{
			ValuePair item = (ValuePair)it.next();

			byte value[] = ByteUtils.shortToBytes(item.getFirstValue());
			System.arraycopy(value, 0, block, ofs, 2); ofs += 2;

			short multiplex = (short)0;
			if (item.isFlag()) multiplex = 1;
			switch (this.mode)
			{
				case 0:
					// 31744 is 31 << 10, which puts the field in bits 10-14. A flag of 1 with
					// second value 5 gives 0x8000 + 0x7C00 + 5 = 0xFC05. The second value is added
					// unmasked, so it must fit in 10 bits.
					multiplex = (short)((multiplex << 15) + 31744 + item.getSecondValue());
					break;

				case 1:
					// 16384 is 16 << 10. A flag of 0 with second value 5 gives 0x4005.
					multiplex = (short)((multiplex << 15) + 16384 + item.getSecondValue());
					break;
			}

			value = ByteUtils.shortToBytes(multiplex);
			System.arraycopy(value, 0, block, ofs, 2); ofs += 2;
		}

		return block;
	}

	//-------------------------------------------------------------------------------------------
	private ChannelListDescriptor deepCopy()
	{
		// Passing mode keeps the 5-bit field the copy will serialize. Each ValuePair is cloned, so
		// the two lists share no items.
		ChannelListDescriptor result = new ChannelListDescriptor(this.mode);

		Vector copiedEntries = new Vector(0);
		for (Iterator it = this.entries.iterator(); it.hasNext();)
		{
			ValuePair pair = (ValuePair)it.next();

			copiedEntries.add(pair.clone());
		}

		result.setEntries(copiedEntries);
		// Runs after setEntries, so the source length replaces the one computed from the entry
		// count.
		result.setLength(this.length);
		result.setPayload(super.getPayload().clone());
		result.setExtra(super.getExtra());

		return result;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final TextDescriptor3 clone()
	{
		return this.deepCopy();
	}

	//-------------------------------------------------------------------------------------------
	private static final byte TAG = (byte)0x83;
}
