/*
 * Holds a two-bit coding value followed by a list of 32-bit integers. Parsing reads the low two
 * bits of the first body byte, then four bytes per integer until getTotalSize() is reached.
 * setFrequencies sets length to 1 plus 4 per value, and serialize writes the coding byte followed
 * by each integer.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;
import java.util.Iterator;
import java.util.Vector;

public final class LinkageDescriptor
extends TextDescriptor3
{
	private byte    level = 0x00;
	private Vector  values = new Vector(0);

	public LinkageDescriptor()
	{
		super((byte) 0x62);
		length = 1;
	}

	/**
	 * Deserializes the specified input data to an instance of this class.
	 *
	 * @param buffer The byte array to deserialize.
	 * @param offset The offset at which to begin deserialization.
	 */
	public LinkageDescriptor(byte[] buffer, int offset)
	{
		super(buffer, offset);
		level = (byte)
			ByteUtils.readBits(buffer, offset + 2, 6, 2);
        // i is measured from offset: 2 skips the header and 1 more skips the coding byte, so
        // comparing it to getTotalSize() covers the whole descriptor.
        int i = 2;
		i++;
		while(i < getTotalSize())
		{
			int value = ByteUtils.readBits(buffer, offset + i, 0, 32);
			i += 4;
			values.add(Integer.valueOf(value));
		}
	}

	public final byte getCodingType()
	{
		return level;
	}

	public final void setCodingType(byte level)
	{
		this.level = level;
	}

	public final Vector getFrequencies()
	{
		return values;
	}

	public final void setFrequencies(Vector values)
	{
		this.values = values;
		length = (byte)
			(1 + 4 * values.size());
	}

	@Override
	public final byte[] serialize()
	{
		byte[] buffer = super.serialize();
		int i = 2;
		// 0xFC sets the top six bits to ones and assumes level is 0 to 3; a level of 2 gives 0xFE.
		buffer[i] = (byte)
			(0xFC + level);  i++;
		Integer value;
		Iterator itValues = values.iterator();
		while(itValues.hasNext())
		{
			value = (Integer) itValues.next();
			ByteUtils.putInt(buffer, i, value.intValue()); i += 4;
		}
		return buffer;
	}

	private LinkageDescriptor copy()
	{
		LinkageDescriptor d = new LinkageDescriptor();
		d.setCodingType(getCodingType());
		// The vector is copied so changes to either list do not affect the other, and its Integer
		// elements cannot be modified.
		d.setFrequencies(new Vector(getFrequencies()));
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}

	@Override
	public final TextDescriptor3 clone()
	{
		return copy();
	}
}
