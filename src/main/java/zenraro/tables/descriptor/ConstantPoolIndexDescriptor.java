/*
 * Holds a descriptor made of two small code fields and five strings whose byte lengths are packed
 * as bit fields into the three bytes after the header. The byte-array constructor unpacks those
 * bits, then reads the strings back to back. Each string setter keeps length in step, and
 * serialize writes the packed bytes, with their fixed one-bits, followed by the strings in the
 * same order. copy rebuilds an instance through the setters.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class ConstantPoolIndexDescriptor
extends TextDescriptor3
{
	private byte type;
	private byte scope;
	private String name = new String();
	private String description = new String();
	private String label = new String();
	private String title = new String();
	private String value = new String();

	public ConstantPoolIndexDescriptor()
	{
		super((byte) 0x57);
		// Three covers the three packed header bytes when all five strings are empty.
		length = 3;
	}

	/**
	 * Deserializes the specified input data to an instance of this class.
	 *
	 * @param buffer The byte array to deserialize.
	 * @param offset The offset at which to begin deserialization.
	 */
	public ConstantPoolIndexDescriptor(byte[] buffer, int offset)
	{
		super(buffer, offset);
		int i = offset + 2;
		// These bit positions mirror serialize: type is the single bit shifted left by 5, under
		// the two leading one-bits, and scope is the low five bits.
		type = (byte)
				  ByteUtils.readBits(buffer, i, 2, 1);
		scope = (byte)
                  ByteUtils.readBits(buffer, i, 3, 5);  i++;
		// The field widths cap each length: name at 3, description at 7 and label at 3 in this
		// byte, and title at 7 and value at 15 in the next. The leading bit of each of these two
		// bytes is not read.
		int lName = ByteUtils.readBits(buffer, i, 1, 2);
		int lDesc = ByteUtils.readBits(buffer, i, 3, 3);
		int lLabl = ByteUtils.readBits(buffer, i, 6, 2);
		i++;
		int lTitl = ByteUtils.readBits(buffer, i, 1, 3);
		int lVal  = ByteUtils.readBits(buffer, i, 4, 4);
                                                        i++;
		// The strings lie back to back with no separators, so each one starts where the previous
		// one's decoded length ends.
		name = new String(buffer, i, lName);            i += lName;
		description = new String(buffer, i, lDesc);     i += lDesc;
		label = new String(buffer, i, lLabl);           i += lLabl;
        title = new String(buffer, i, lTitl);           i += lTitl;
		value = new String(buffer, i, lVal);
	}

	public final byte getForeignAvailable()
	{
		return type;
	}

	public final void setForeignAvailable(byte type)
	{
		this.type = type;
	}

    public final byte getConnectionType()
	{
		return scope;
	}

	public final void setConnectionType(byte scope)
	{
		this.scope = scope;
	}

	public final String getCountryPrefix()
	{
		return name;
	}

	public final void setCountryPrefix(String name)
	{
		// The old length is removed before the new one is added, so replacing "12" with "345"
		// raises length by exactly 1.
		length -= this.name.length();
		this.name = name;
		length += this.name.length();
	}

	public final String getInternationalAreaCode()
	{
		return description;
	}

	public final void setInternationalAreaCode(String description)
	{
		length -= this.description.length();
        this.description = description;
		length += this.description.length();
	}

    public final String getOperatorCode()
	{
		return label;
	}

	public final void setOperatorCode(String label)
	{
		length -= this.label.length();
        this.label = label;
		length += this.label.length();
	}

    public final String getNationalAreaCode()
	{
		return title;
	}

	public final void setNationalAreaCode(String title)
	{
		length -= this.title.length();
        this.title = title;
		length += this.title.length();
	}

	public final String getCoreNumber()
	{
		return value;
	}

	public final void setCoreNumber(String value)
	{
		length -= this.value.length();
        this.value = value;
		length += this.value.length();
	}

	@Override
	public final byte[] serialize()
	{
		byte[] buffer = super.serialize();
		int i = 2;
		// Example: type 1 and scope 5 give 0xC0 + 0x20 + 5 = 0xE5. The sum assumes scope fits in
		// five bits.
		buffer[i] = (byte)
			(0xC0 + (type     << 5) +
                                scope);           i++;
		buffer[i] = (byte)
			(0x80 + ((name.length()        & 0x03) << 5) +
			        ((description.length() & 0x07) << 2) +
                     (label.length()       & 0x03));  i++;
		buffer[i] = (byte)
			(0x80 + ((title.length()       & 0x07) << 4) +
                     (value.length()       & 0x0F));  i++;
		// The strings are written in the same order the constructor reads them, so a parsed and
		// re-serialized descriptor keeps its layout.
		System.arraycopy(name.getBytes(),        0, buffer, i, name.length());
		                                                  i += name.length();
        System.arraycopy(description.getBytes(), 0, buffer, i, description.length());
                                                          i += description.length();
        System.arraycopy(label.getBytes(),       0, buffer, i, label.length());
                                                          i += label.length();
        System.arraycopy(title.getBytes(),       0, buffer, i, title.length());
                                                          i += title.length();
		System.arraycopy(value.getBytes(),       0, buffer, i, value.length());
                                                  return buffer;
	}

	private ConstantPoolIndexDescriptor copy()
	{
		// The fresh instance starts at length 3 with empty strings, so each setter adds its
		// string's length. setLength then overwrites the total with the source's length.
		ConstantPoolIndexDescriptor d = new ConstantPoolIndexDescriptor();
		d.setForeignAvailable(getForeignAvailable());
        d.setConnectionType(getConnectionType());
        d.setCountryPrefix(getCountryPrefix());
		d.setInternationalAreaCode(getInternationalAreaCode());
        d.setOperatorCode(getOperatorCode());
        d.setNationalAreaCode(getNationalAreaCode());
		d.setCoreNumber(getCoreNumber());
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
