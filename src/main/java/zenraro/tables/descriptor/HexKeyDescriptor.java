/*
 * Parses a body of 34-byte records into four parallel arrays indexed by record. Each record holds
 * two 16-byte keys, each followed by one flag byte. Keys become strings of eight colon-joined
 * upper-case hex groups, and copy gives the clone its own arrays.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class HexKeyDescriptor extends TextDescriptor3 {

    private String[] firstKeys;
    private byte[] firstFlags;

    private String[] secondKeys;
    private byte[] secondFlags;

    public HexKeyDescriptor() {
        super((byte)0x12);
    }

    public HexKeyDescriptor(byte [] buffer, int offset) {
        super(buffer, offset);
        offset += 2;
        short result;

        // Only whole records count: a length of 68 gives 2 records, and 40 gives 1 with the last 6
        // bytes unread. Below 34 the arrays stay null.
        int count = getLength()/34;
        if (count>0) {
            firstKeys = new String[count];
            firstFlags = new byte[count];
            secondKeys = new String[count];
            secondFlags = new byte[count];
            for (int i=0; i<count; i++) {
                for (int j=0; j<16; j+=2) {
                    result = ByteUtils.readShort(buffer,offset+j);
                    if (j==0)
                        firstKeys[i] = Integer.toHexString(result & 0xFFFF).toUpperCase();
                    else
                        firstKeys[i] = firstKeys[i]+":"+Integer.toHexString(result & 0xFFFF).toUpperCase();
                }
                // The inner loop reads at offset+j without moving offset, so the 16 key bytes are
                // skipped only here.
                offset += 16;
                firstFlags[i] = buffer[offset];
                offset++;
                for (int j=0; j<16; j+=2) {
                    result = ByteUtils.readShort(buffer,offset+j);
                    if (j==0)
                        secondKeys[i] = Integer.toHexString(result & 0xFFFF).toUpperCase();
                    else
                        secondKeys[i] = secondKeys[i]+":"+Integer.toHexString(result & 0xFFFF).toUpperCase();
                }
                offset += 16;
                secondFlags[i] = buffer[offset];
                offset++;
            }
        }
    }

    private HexKeyDescriptor copy() {
        HexKeyDescriptor desc = new HexKeyDescriptor();
        // the arrays only exist when at least one key pair was parsed
        if (firstKeys != null) {
            desc.firstKeys = firstKeys.clone();
            desc.firstFlags = firstFlags.clone();
            desc.secondKeys = secondKeys.clone();
            desc.secondFlags = secondFlags.clone();
        }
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
