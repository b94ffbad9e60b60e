/*
 * Models a descriptor body made of a two-byte code, a flag byte, a length-prefixed byte block, a
 * three-byte language field and a length-prefixed text. Parsing walks these fields in order from
 * two bytes past offset, and the setters for the block and the text keep length in step. serialize
 * writes the same layout into the buffer from super.serialize, clipping the text to the room left.
 * copy rebuilds an instance through the setters.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class DataBroadcastIdDescriptor
extends TextDescriptor3
{
    private short   code;
    private byte    flags;
    private byte[]  payload;
    private String  language;
    private String  text;

    public DataBroadcastIdDescriptor()
    {
		super((byte) 0x64);
		payload  = new byte[0];
        text     = "";
        // 4 + 0 + 4 + 0 = 8: code, flag and block-length bytes plus language and text-length
        // bytes, with an empty block and empty text.
        length = (byte) (4 + payload.length + 4 + text.length());
    }

	/**
	 * Deserializes the specified input data to an instance of this class.
     *
	 * @param buffer The byte array to deserialize.
	 * @param offset The offset at which to begin deserialization.
	 */
	public DataBroadcastIdDescriptor(byte[] buffer, int offset)
	{
		super(buffer, offset);
        int i = offset + 2, l;
        code = ByteUtils.readShort(buffer, i);  i += 2;
        flags =                buffer[i];       i++;
        // The prefix is read unsigned, so a block holds 0 to 255 bytes; 0x90 gives 144, not -112.
        l = buffer[i] & 0xFF;                   i++;
        payload = new byte[l];
        System.arraycopy(buffer, i, payload, 0, l);
                                                i += l;
        // The language field has a fixed three-byte width and no length prefix.
        language = new String(buffer, i, 3)   ; i += 3;
        l = buffer[i] & 0xFF;                   i++;
        text = new String(buffer, i, l);
	}

    public final short getEncapsulation()
    {
        return code;
    }

    public final void setEncapsulation(short code)
    {
        this.code = code;
    }

    public final byte getComponentTag()
    {
        return flags;
    }

    public final void setComponentTag(byte flags)
    {
        this.flags = flags;
    }

    public final byte[] getEncapsulationBytes()
    {
        return payload;
    }

    public final void setEncapsulationBytes(byte[] payload)
    {
        length -= this.payload.length;
        this.payload = payload;
        length += this.payload.length;
    }

    public final String getLanguageCode()
    {
        return language;
    }

    public final void setLanguageCode(String language)
    {
        this.language = language;
    }

    public final String getDescription()
    {
        return text;
    }

    public final void setDescription(String text)
    {
        // The text is measured in encoded bytes, not characters, matching what serialize writes.
        length -= this.text.getBytes().length;
        this.text = text;
        length += this.text.getBytes().length;
    }

    @Override
    public final byte[] serialize()
	{
		byte[] buffer = super.serialize(); int i = 2;
        byte[] c = ByteUtils.shortToBytes(code);
        System.arraycopy(c, 0, buffer, i, 2);   i += 2;
        buffer[i] = flags;                      i++;
        buffer[i] = (byte) payload.length;      i++;
        System.arraycopy(payload, 0, buffer, i, payload.length);
                                                i += payload.length;
        // When language is null, those three bytes keep whatever super.serialize put there, but i
        // still advances so the text stays aligned.
        if (language != null)
            System.arraycopy(language.getBytes(), 0, buffer, i, 3);
                                                i += 3;
        byte[] t = text.getBytes();
        // n keeps the copy inside the buffer: with a buffer length of 20 and i at 15, at most 4
        // text bytes fit after the length byte.
        int n = Math.min(t.length, buffer.length - i - 1);
        buffer[i] = (byte) n;                   i++;
        System.arraycopy(t, 0, buffer, i, n);
		return buffer;
	}

    private DataBroadcastIdDescriptor copy()
    {
        // The setters adjust the fresh instance's default length, which setLength then replaces
        // with the source's value.
        DataBroadcastIdDescriptor d = new DataBroadcastIdDescriptor();
        d.setEncapsulation(getEncapsulation());
        d.setComponentTag(getComponentTag());
        d.setEncapsulationBytes(getEncapsulationBytes().clone());
        d.setLanguageCode(getLanguageCode());
        d.setDescription(getDescription());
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
