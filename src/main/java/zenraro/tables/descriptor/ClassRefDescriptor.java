/*
 * Reads a descriptor whose body is a run of six-byte addresses and renders each as six uppercase
 * hex bytes joined by hyphens. The first address goes into address, and any further whole six-byte
 * groups, counted from getLength(), go into extraAddresses. copy builds a fresh instance with the
 * same strings, length, payload and extra.
 */
package zenraro.tables.descriptor;

public final class ClassRefDescriptor
extends TextDescriptor3
{
	private String   address;
    private String[] extraAddresses;

	public ClassRefDescriptor()
	{
		super((byte) 0x07);
	}

	/**
	 * Deserializes the specified input data to an instance of this class.
	 *
	 * @param buffer The byte array to deserialize.
	 * @param offset The offset at which to begin deserialization.
	 */
	public ClassRefDescriptor(byte[] buffer, int offset)
	{
		super(buffer, offset);
		// The body starts two bytes past offset, after the header bytes handled by the superclass
		// constructor.
		int i = offset + 2;
		// Masking with 0xFF stops sign extension, and toHexString adds no padding: bytes 0A 1B 00
		// FF 3C 04 give "A-1B-0-FF-3C-4".
		address = (Integer.toHexString(((int) buffer[i]) & 0xFF).toUpperCase()) + "-" +
                             (Integer.toHexString(((int) buffer[i+1]) & 0xFF).toUpperCase()) + "-" +
                             (Integer.toHexString(((int) buffer[i+2]) & 0xFF).toUpperCase()) + "-" +
                             (Integer.toHexString(((int) buffer[i+3]) & 0xFF).toUpperCase()) + "-" +
                             (Integer.toHexString(((int) buffer[i+4]) & 0xFF).toUpperCase()) + "-" +
                             (Integer.toHexString(((int) buffer[i+5]) & 0xFF).toUpperCase()); i += 6;

        // Integer division drops any partial group: a length of 20 gives (20-6)/6 = 2 extra
        // addresses and ignores the last two bytes, while a length of 6 or less leaves
        // extraAddresses null.
        if((getLength() - 6)/6 > 0)
        {
            extraAddresses = new String[(getLength() - 6)/6];
            for(int j = 0; j < extraAddresses.length; j++)
            {
                extraAddresses[j] = (Integer.toHexString(((int) buffer[i]) & 0xFF).toUpperCase()) + "-" +
                             (Integer.toHexString(((int) buffer[i+1]) & 0xFF).toUpperCase()) + "-" +
                             (Integer.toHexString(((int) buffer[i+2]) & 0xFF).toUpperCase()) + "-" +
                             (Integer.toHexString(((int) buffer[i+3]) & 0xFF).toUpperCase()) + "-" +
                             (Integer.toHexString(((int) buffer[i+4]) & 0xFF).toUpperCase()) + "-" +
                             (Integer.toHexString(((int) buffer[i+5]) & 0xFF).toUpperCase()); i += 6;
            }
        }
	}

    private ClassRefDescriptor copy()
    {
        ClassRefDescriptor d = new ClassRefDescriptor();
        d.address = address;
        // Only present when more than one address was read
        d.extraAddresses = (extraAddresses == null) ? null : extraAddresses.clone();
		// The length is copied as stored rather than recomputed from the addresses.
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
