/*
 * Holds a single 32-bit integer as a four-byte body, read big-endian after the two header bytes
 * and written back in the same place.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class IntValueDescriptor extends TextDescriptor3 {
        
    private int value;
    
    public IntValueDescriptor() {
        super((byte)0x5F);
        length = 4;
    }
    
    public IntValueDescriptor(byte [] buffer, int offset) {
        super(buffer, offset);
        value = ByteUtils.readBits(buffer,offset+2,0,32);
    }
    
    public final int getValue() {
        return value;
    }
    
    public final void setValue(int value) {
        this.value = value;
    }
    
    @Override
    public final byte[] serialize() {
        byte[] bytes = super.serialize(); 
        
        byte[] temp = ByteUtils.intToBytes(value);
        // Writes the four bytes straight after the header, which needs an array of at least six
        // bytes.
        System.arraycopy(temp,0,bytes,2,4);
        
        return bytes;
    }
    
    private IntValueDescriptor copy() {
        IntValueDescriptor desc = new IntValueDescriptor();
        desc.setValue(getValue());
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
