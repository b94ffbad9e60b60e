/*
 * Keeps the raw payload of a descriptor whose tag gets no special handling. Parsing copies
 * getLength() bytes from after the two-byte header, and serialize writes them back unchanged.
 * setData also sets length from the array size. deepCopy uses the private tag constructor, so the
 * copy keeps the source tag.
 */
package zenraro.tables.descriptor;

public final class UnknownDescriptor extends BaseDescriptor
{
	/**
	 * Stays null after the no-argument constructor until setData is called.
	 */
	private byte data[];

	//-------------------------------------------------------------------------------------------
	private UnknownDescriptor(byte tag)
	{
		super(tag);
	}

	//-------------------------------------------------------------------------------------------
	public UnknownDescriptor()
	{
	}

	//-------------------------------------------------------------------------------------------
	public UnknownDescriptor(byte block[], int offset)
	{
		super(block, offset);

		int ofs = offset + 2;

		this.data = new byte[super.getLength()];
		// Copies exactly the length bytes that the header declares.
		System.arraycopy(block, ofs, this.data, 0, super.getLength());
	}

	//-------------------------------------------------------------------------------------------
	public final byte[] getData()
	{
		return this.data;
	}

	//-------------------------------------------------------------------------------------------
	public final void setData(byte[] rhs)
	{
		this.data = rhs;
		// The array size is narrowed to a byte, so the array should hold at most 255 bytes.
		this.length = (byte)rhs.length;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final byte[] serialize()
	{
		byte block[] = super.serialize();

		// Copies getLength() bytes, so data must be at least that long.
		System.arraycopy(this.data, 0, block, 2, super.getLength());

		return block;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final String toString()
	{
		return "Unknown";
	}

	//-------------------------------------------------------------------------------------------
	private UnknownDescriptor deepCopy()
	{
		// The private constructor passes the source tag through unchanged.
		UnknownDescriptor result = new UnknownDescriptor(super.getTag());

		// A null data array is skipped, so the copy's data stays null too.
		if (this.data != null)
			result.setData(this.getData().clone());
		// Runs after setData, so the source length replaces the array-based one.
		result.setLength(this.length);
		result.setPayload(super.getPayload().clone());
		result.setExtra(super.getExtra());

		return result;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final BaseDescriptor clone()
	{
		return this.deepCopy();
	}
}
