/*
 * Holds a text name together with a label, both taken from and written through the text helpers of
 * TextDescriptor3. Parsing copies out the payload, gets the label from getCharsetName and the name
 * from decodeText, then recomputes length from getEncodedLength rather than keeping the stored
 * value. setNameAndLabel does the same recompute, and serialize writes the bytes of encodeText
 * after the header.
 */
package zenraro.tables.descriptor;

public final class NamedDescriptor extends TextDescriptor3
{
	private String name;
	private String label;

	//-------------------------------------------------------------------------------------------
	public NamedDescriptor()
	{
		super(HDR_TAG);
		this.length = 0;
	}

	//-------------------------------------------------------------------------------------------
	public NamedDescriptor(byte block[], int offset)
	{
		super(block, offset);

		int ofs = offset + 2;
		// A copy exactly as long as the payload, so decoding cannot run into the bytes that
		// follow.
		byte b[] = new byte[super.getLength()];

		System.arraycopy(block, ofs, b, 0, super.getLength());

		this.label = this.getCharsetName(b, (short)super.getLength());
		this.name = this.decodeText(b, (short)super.getLength());

		// Only the low 8 bits are kept, so an encoded length of 300 is stored as 44.
		int nl = super.getEncodedLength(this.name, this.label);
		this.length = (byte)(nl & 0x000000FF);
	}

	//-------------------------------------------------------------------------------------------
	public final String getName()
	{
		return this.name;
	}

	//-------------------------------------------------------------------------------------------
	public final void setNameAndLabel(String name, String label)
	{
		this.name = name;
		this.label = label;

		int nl = super.getEncodedLength(this.name, this.label);
		this.length = (byte)(nl & 0x000000FF);
	}

	//-------------------------------------------------------------------------------------------
	public final String getLabel()
	{
		return this.label;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final byte[] serialize()
	{
		byte block[] = super.serialize();
		// Masking reads the byte as 0-255. Without it, a length of 200 would be negative and
		// arraycopy would throw.
		short length = (short)(this.length & 0x000000FF);
		byte encodedName[] = super.encodeText(this.name, this.label);

		// Copies only length bytes, so encodeText must return at least that many.
		System.arraycopy(encodedName, 0, block, 2, length);

		return block;
	}

	//-------------------------------------------------------------------------------------------
	private NamedDescriptor deepCopy()
	{
		NamedDescriptor result = new NamedDescriptor();

		result.setNameAndLabel(this.getName(), this.getLabel());
		// Runs after setNameAndLabel, so the source length replaces the recomputed one.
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
	private static final byte HDR_TAG = 64;
}
