/*
 * Represents a descriptor that holds an availability bit followed by a list of three-byte codes.
 * Parsing takes the top bit of the first body byte, then one code from each group of three bytes.
 * setCountryCodes sets length to 1 plus 3 per code, and serialize writes the flag byte followed by
 * three bytes per code.
 */
package zenraro.tables.descriptor;

import java.util.Iterator;
import java.util.Vector;

public final class IntDescriptor
extends TextDescriptor3
{
    private boolean enabled;
	private Vector  names = new Vector(0);

	public IntDescriptor()
	{
		super((byte) 0x49);
		length = 1;
	}

	/**
	 * Deserializes the specified input data to an instance of this class.
	 *
	 * @param buffer The byte array to deserialize.
	 * @param offset The offset at which to begin deserialization.
	 */
	public IntDescriptor(byte[] buffer, int offset)
	{
		super(buffer, offset);
        int i = offset + 2;
        // After the mask, shifting right by 7 leaves only the top bit, 0 or 1.
        enabled = ((buffer[i] & 0xFF) >> 7) == 1;
		byte[] buf = null;
		// j starts at 1 to skip the flag byte: a length of 7 reads codes at j = 1 and j = 4.
		for(int j = 1; j < getLength(); j += 3)
		{
			buf = new byte[3];
			buf[0] = buffer[i+j];
			buf[1] = buffer[i+j+1];
			buf[2] = buffer[i+j+2];
			names.add(new String(buf));
		}
	}

    public final boolean isAvailable()
    {
        return enabled;
    }

    public final void setAvailable(boolean e) {
        enabled = e;
    }

	public final Vector getCountryCodes()
	{
		return names;
	}

	public final void setCountryCodes(Vector names)
	{
		this.names = names;
		length = (byte)
			(1 + 3 * this.names.size());
	}

	@Override
	public final byte[] serialize()
	{
		byte[] buffer = super.serialize();
		int i = 2;
        // The low seven bits are always written as ones, so 0xFF and 0x7F differ only in the flag
        // bit.
        if(enabled) buffer[i] = (byte) 0xFF;
        else        buffer[i] = (byte) 0x7F;
        i++;
		String value;
		Iterator itValues = names.iterator();
		while(itValues.hasNext())
		{
			value = (String) itValues.next();
			// Each code contributes exactly the first three bytes of its encoded form.
			System.arraycopy(value.getBytes(), 0,
			                 buffer,           i, 3); i += 3;
		}
		return buffer;
	}

	private IntDescriptor copy()
	{
		IntDescriptor d = new IntDescriptor();
		d.setCountryCodes(new Vector(getCountryCodes()));
        d.setAvailable(isAvailable());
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
