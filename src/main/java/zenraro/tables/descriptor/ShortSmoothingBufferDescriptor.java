/*
 * Packs a 2-bit buffer size and a 6-bit leak rate into one byte, followed by text read and written
 * as ISO-8859-1.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;
import java.nio.charset.StandardCharsets;

public final class ShortSmoothingBufferDescriptor extends TextDescriptor3 {
        
    private byte sbSize;
    private byte sbLeakRate;
    private String text;
            
    public ShortSmoothingBufferDescriptor() {
        super((byte)0x61);
        text = new String();
        length = 1;
    }
    
    public ShortSmoothingBufferDescriptor(byte [] buffer, int offset) {
        super(buffer, offset);
        offset += 2;
        
        // The top two bits are the buffer size and the low six the leak rate, packed back the same
        // way in serialize.
        sbSize = (byte)ByteUtils.readBits(buffer,offset,0,2);
        sbLeakRate = (byte)ByteUtils.readBits(buffer,offset,2,6);
        offset++;
        // The text takes every body byte after the first. Under ISO-8859-1 each byte is one char,
        // so char count equals byte count.
        text = new String(buffer,offset,getLength()-1,StandardCharsets.ISO_8859_1);
    }
    
    private void setText(String text) {
        // That one-to-one mapping lets the length follow the character count. For example, length
        // 4 with text "abc", set to "hello", becomes 6.
        length -= this.text.length();
        this.text = text;
        length += this.text.length();
    }

    @Override
    public final byte[] serialize() {
        byte[] bytes = super.serialize();
        
        // For example, size 1 and leak rate 5 give 0x40+5 = 0x45.
        bytes[2] = (byte)((sbSize<<6)+(sbLeakRate));
        System.arraycopy(text.getBytes(StandardCharsets.ISO_8859_1),0,bytes,3,text.length());
        
        return bytes;
    }
    
    private ShortSmoothingBufferDescriptor copy() {
        ShortSmoothingBufferDescriptor desc = new ShortSmoothingBufferDescriptor();
        desc.sbSize = sbSize;
        desc.sbLeakRate = sbLeakRate;
        // The new object starts with empty text and length 1, so this gives 1 plus the text
        // length. The next line then copies the source length.
        desc.setText(text);
        desc.setLength(length);
		desc.setPayload(getPayload().clone());
		desc.setExtra(getExtra());        
        return desc;
    }

	@Override
	public final TextDescriptor3 clone() {
		return copy();
	}
}
