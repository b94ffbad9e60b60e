package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class ListDescriptor
extends GenericDescriptor
{
	private byte count;
	private byte mask;
	private byte flag;

	public ListDescriptor()
	{
		super((byte) 0x0B);
		length = 2;
	}

	/**
	 * Deserializes the specified input data to an instance of this class.
	 *
	 * @param buffer The byte array to deserialize.
	 * @param offset The offset at which to begin deserialization.
	 */
	public ListDescriptor(byte[] buffer, int offset)
	{
		super(buffer, offset);
		int i = offset + 2;
		flag  = (byte)
			ByteUtils.readBits(buffer, i, 0, 1);
		count = (byte)
			ByteUtils.readBits(buffer, i, 2, 6); i++;
		mask  = (byte)
			ByteUtils.readBits(buffer, i, 0, 3);
	}

	/**
	 * Gets the value of the flag of this descriptor.
	 * @return A byte value representing the flag.
	 */
	public final byte getExternalClockReference()
	{
		return flag;
	}

	/**
	 * Sets the value of the flag of this descriptor.
	 * @param flag A byte value representing the new flag.
	 */
	public final void setExternalClockReference(byte flag)
	{
		this.flag = flag;
	}

    /**
	 * Gets the count value of this descriptor.
	 * @return A byte value representing the count.
	 */
	public final byte getClockAccuracyInteger()
	{
		return count;
	}

	/**
	 * Sets the count value of this descriptor.
	 * @param count A byte value representing the count.
	 */
	public final void setClockAccuracyInteger(byte count)
	{
		this.count = count;
	}

	/**
	 * Gets the mask value of this descriptor.
	 * @return A byte value representing the mask value.
	 */
	public final byte getClockAccuracyExponent()
	{
		return mask;
	}

	/**
	 * Sets the mask of this descriptor.
	 * @param mask A byte value representing the mask.
	 */
	public final void setClockAccuracyExponent(byte mask)
	{
		this.mask = mask;
	}

	@Override
	public final byte[] serialize()
	{
		byte[] buffer = super.serialize();
		buffer[2] = (byte) ((flag << 7) + 0x40 + count);
		buffer[3] = (byte) ((mask << 5) + 0x1F);
		return buffer;
	}

	private ListDescriptor copy()
	{
		ListDescriptor d = new ListDescriptor();
		d.setExternalClockReference(getExternalClockReference());
		d.setClockAccuracyInteger(getClockAccuracyInteger());
		d.setClockAccuracyExponent(getClockAccuracyExponent());
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}

	@Override
	public final GenericDescriptor clone()
	{
		return copy();
	}
}
