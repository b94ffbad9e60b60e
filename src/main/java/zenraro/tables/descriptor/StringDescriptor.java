package zenraro.tables.descriptor;

public final class StringDescriptor
extends TextDescriptor3
{
	private byte[] data;

	public StringDescriptor()
	{
		super((byte) 0x08);
	}

	/**
	 * Deserializes the specified input data to an instance of this class.
	 *
	 * @param buffer The byte array to deserialize.
	 * @param offset The offset at which to begin deserialization.
	 */
	public StringDescriptor(byte[] buffer, int offset)
	{
		super(buffer, offset);
		int i = offset + 2;
		data = new byte[getLength()];
		System.arraycopy(buffer, i, data, 0, getLength());
	}

	private void setData(byte[] data)
	{
		if(data == null)
		     this.data = new byte[0];
		else this.data = data;
		length = (byte) data.length;
	}

	@Override
	public final byte[] serialize()
	{
		byte[] buffer = super.serialize();
		System.arraycopy(data, 0, buffer, 2, data.length);
		return buffer;
	}

	private StringDescriptor copy()
	{
		StringDescriptor d = new StringDescriptor();
		if(data != null)
		     d.setData(data.clone());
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
