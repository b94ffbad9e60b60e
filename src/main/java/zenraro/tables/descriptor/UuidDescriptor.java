/*
 * Parses a payload of 12-byte groups into two parallel string arrays. The first six bytes of each
 * group go to leftUuids and the last six to rightUuids, each written as uppercase hex bytes joined
 * by dashes. deepCopy copies both arrays along with the base fields.
 */
package zenraro.tables.descriptor;

public final class UuidDescriptor extends TextDescriptor3
{
	private String leftUuids[];
	private String rightUuids[];

	//-------------------------------------------------------------------------------------------
	public UuidDescriptor()
	{
		super(TAG);
	}

	//-------------------------------------------------------------------------------------------
	public UuidDescriptor(byte block[], int offset)
	{
		super(block, offset);

		int ofs = offset + 2;
		// Bytes past the last full group are ignored, so a length of 25 gives two groups.
		int size = super.getLength()/12;
		// With fewer than 12 payload bytes, both arrays stay null.
		if (size > 0)
		{
			this.leftUuids = new String[size];
			this.rightUuids = new String[size];

			int index;
			for (index = 0; index < size; index++)
			{
				// toHexString does not pad, so byte 0x0A becomes "A". Bytes 0x01 and 0xAB appear
				// as "1-AB".
				this.leftUuids[index] =
					"" + Integer.toHexString((char)(block[ofs + 0] & 0x000000FF)).toUpperCase() + 
					"-" + Integer.toHexString((char)(block[ofs + 1] & 0x000000FF)).toUpperCase() + 
					"-" + Integer.toHexString((char)(block[ofs + 2] & 0x000000FF)).toUpperCase() + 
					"-" + Integer.toHexString((char)(block[ofs + 3] & 0x000000FF)).toUpperCase() + 
					"-" + Integer.toHexString((char)(block[ofs + 4] & 0x000000FF)).toUpperCase() + 
					"-" + Integer.toHexString((char)(block[ofs + 5] & 0x000000FF)).toUpperCase();

				this.rightUuids[index] = 
					"" + Integer.toHexString((char)(block[ofs + 6] & 0x000000FF)).toUpperCase() + 
					"-" + Integer.toHexString((char)(block[ofs + 7] & 0x000000FF)).toUpperCase() + 
					"-" + Integer.toHexString((char)(block[ofs + 8] & 0x000000FF)).toUpperCase() + 
					"-" + Integer.toHexString((char)(block[ofs + 9] & 0x000000FF)).toUpperCase() + 
					"-" + Integer.toHexString((char)(block[ofs + 10] & 0x000000FF)).toUpperCase() + 
					"-" + Integer.toHexString((char)(block[ofs + 11] & 0x000000FF)).toUpperCase();

				// Moves past the six left and six right bytes of this group.
				ofs += 12;
			}
		}
	}

	//-------------------------------------------------------------------------------------------
	private UuidDescriptor deepCopy()
	{
		UuidDescriptor result = new UuidDescriptor();

		// A shallow clone is enough because Strings are immutable. Null arrays stay null.
		result.leftUuids = (this.leftUuids == null) ? null : this.leftUuids.clone();
		result.rightUuids = (this.rightUuids == null) ? null : this.rightUuids.clone();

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
	private static final byte TAG = (byte)0x0E;
}
