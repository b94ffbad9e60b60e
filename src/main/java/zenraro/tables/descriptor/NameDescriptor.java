package zenraro.tables.descriptor;

public final class NameDescriptor extends TextDescriptor3 {
    
    private String text;
    
    public NameDescriptor() {
		super((byte)0x73);
	}

	public NameDescriptor(byte [] buffer, int offset) {
		super(buffer, offset);
		// The body starts after the two header bytes (tag and length), and the text takes
		// getLength() bytes of it.
		offset += 2;
		text = new String(buffer, offset, getLength());
	}
	
	public final String getText() {
		return text;
	}

	/**
	 * The length follows the text: a null text sets it to 0, otherwise it is the byte count of
	 * the encoded text cast to a byte.
	 */
	public final void setText(String text) {
    	this.text = text;
        if (text == null)
        	length = 0;
        else
        	length = (byte)text.getBytes().length;
	}

	@Override
	public final byte[] serialize() {
        byte[] bytes = super.serialize();
        
        // A null text leaves the body exactly as super.serialize() returned it.
        if (text != null) {
        	byte[] textBytes = text.getBytes();
        	System.arraycopy(textBytes, 0, bytes, 2, Math.min(textBytes.length, bytes.length - 2));
        }
        
        return bytes;
    }

	@Override
	public final TextDescriptor3 clone() {
        NameDescriptor nd = new NameDescriptor();
        nd.setText(getText());
        nd.setLength(length);
		nd.setPayload(getPayload().clone());
		nd.setExtra(getExtra());        
        return nd;
    }
}
