/*
 * Maps a body of three single-byte group fields, a 3-byte language code and a trailing language
 * name to fields and back. The name takes every byte after the first six, so setLanguageName moves
 * the descriptor length along with it.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class LanguageNameDescriptor extends TextDescriptor3 {
        
    private byte groupFlags;
    private byte groupCode;
    private byte groupLevel;
    private String languageCode;
    private String languageName;
    
    public LanguageNameDescriptor() {
        super((byte)0x50);
        languageCode = new String();
        languageName = new String();
        // Six bytes cover the flags, code and level bytes plus the 3-byte language code, with an
        // empty name.
        length = 6;
    }
    
    public LanguageNameDescriptor(byte [] buffer, int offset) {
        super(buffer, offset);
        offset += 2;
        
        // Only the low four bits of the first byte are kept.
        groupFlags = (byte)ByteUtils.readBits(buffer,offset,4,4);
        offset++;
        groupCode = (byte)ByteUtils.readBits(buffer,offset,0,8);
        offset++;
        groupLevel = (byte)ByteUtils.readBits(buffer,offset,0,8);
        offset++;
        languageCode = new String(buffer,offset,3);
        offset += 3;
        // A length below 6 gives a negative count, and the String constructor throws.
        languageName = new String(buffer,offset,getLength()-6);
    }
    
    public final byte getGroupFlags() {
        return groupFlags;
    }
    
    public final void setGroupFlags(byte groupFlags) {
        this.groupFlags = groupFlags;
    }
    
    public final byte getGroupCode() {
        return groupCode;
    }
    
    public final void setGroupCode(byte groupCode) {
        this.groupCode = groupCode;
    }

    public final byte getGroupLevel() {
        return groupLevel;
    }
    
    public final void setGroupLevel(byte groupLevel) {
        this.groupLevel = groupLevel;
    }
    
    public final String getLanguageCode() {
        return languageCode;
    }
    
    public final void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
    
    public final String getLanguageName() {
        return languageName;
    }
    
    public final void setLanguageName(String languageName) {
        // Swaps the old name's encoded byte count for the new one's, so the old and new names must
        // both be non-null. For example, length 10 with a 4-char name, set to "English", becomes
        // 13.
        length -= this.languageName.getBytes().length;
        this.languageName = languageName;
        length += this.languageName.getBytes().length;
    }

    @Override
    public final byte[] serialize() {
        byte[] bytes = super.serialize();
        
        // For example, flags 0x5 give 240+5 = 0xF5.
        bytes[2] = (byte)(240+groupFlags); //upper four bits are set
        bytes[3] = groupCode;
        bytes[4] = groupLevel;
        // An empty code leaves bytes 5 to 7 as the superclass array had them. A code that is not
        // empty must encode to at least 3 bytes.
        if (!languageCode.equals(""))
            System.arraycopy(languageCode.getBytes(),0,bytes,5,3);
        byte[] nameBytes = languageName.getBytes();
        // The name is cut to whatever room is left after the first eight bytes, so a stale length
        // truncates it.
        System.arraycopy(nameBytes,0,bytes,8,Math.min(nameBytes.length, bytes.length - 8));
        
        return bytes;
    }
    
    private LanguageNameDescriptor copy() {
        LanguageNameDescriptor desc = new LanguageNameDescriptor();
        desc.setGroupFlags(getGroupFlags());
        desc.setGroupCode(getGroupCode());
        desc.setGroupLevel(getGroupLevel());
        desc.setLanguageCode(getLanguageCode());
        // The new object starts with an empty name and length 6, so this adds the name's byte
        // count. The next line then replaces the length with this object's.
        desc.setLanguageName(getLanguageName());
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
