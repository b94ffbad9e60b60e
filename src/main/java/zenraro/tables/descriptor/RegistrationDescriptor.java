/*
 * Holds a four-byte format identifier plus an optional trailing byte block, parsed from and
 * written back to descriptor bytes. getTagName turns known identifiers into readable labels.
 * setData keeps the length field in step with the block size, and serialize writes the identifier
 * at offset 2 and the block from offset 6.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class RegistrationDescriptor extends GenericDescriptor {

    private int formatId;
    private byte[] data;

    /**
     * Only the listed identifiers map to labels; any other value, including zero, gives "Unknown".
     */
    public static String getTagName(int formatId) {
        switch (formatId) {
            case 0x44545331:
                return "Audio (DTS-1)";
            case 0x44545332:
                return "Audio (DTS-2)";
            case 0x44545333:
                return "Audio (DTS-3)";
            case 0x41432D33:
                return "Audio (AC-3)";
            case 0x42444330:
                return "Data (Download Data Carrousel)";
            case 0x41565356:
                return "Video (AVSV)";
            case 0x42535344:
                return "Audio (AES-3-SMPTE)";
            case 0x54564731:
                return "Data (TVG1-EPG)";
            case 0x54564732:
                return "Data (TVG2-EPG)";
            default:
                return "Unknown";
        }
    }

    public RegistrationDescriptor() {
        super((byte) 0x05);
        data = new byte[0];
        // Length 4 covers just the format identifier, with an empty data block.
        length = 4;
    }

    public RegistrationDescriptor(byte[] stream, int startIndex) {
        super(stream, startIndex);

        int index = 2;
        formatId = ByteUtils.readInt(stream, startIndex + index);
        index += 4;
        if (getLength() > 4) {
            // The data block takes whatever the declared length holds beyond the identifier,
            // clamped to the bytes present and to zero.
            data = new byte[Math.max(0, Math.min(getLength() - 4, stream.length - startIndex - index))];
            System.arraycopy(stream, startIndex + index, data, 0, data.length);
        } else {
            data = new byte[0];
        }
    }

    public final int getFormatId() {
        return formatId;
    }

    public final byte[] getData() {
        return data;
    }

    public final void setFormatId(int formatId) {
        this.formatId = formatId;
    }

    public final void setData(byte[] data) {
        // Swapping blocks adjusts length by the size difference; e.g. length 7 with three data
        // bytes becomes 9 for a five-byte block. The current data must not be null.
        length -= this.data.length;
        this.data = data;
        length += this.data.length;
    }

    @Override
    public final byte[] serialize() {
        byte[] array = super.serialize();
        System.arraycopy(ByteUtils.intToBytes(formatId), 0, array, 2, 4);

        // Data is written only when length exceeds the identifier size.
        if (length > 4) {
            System.arraycopy(data, 0, array, 6, data.length);
        }

        return array;
    }

    private RegistrationDescriptor copy() {
        RegistrationDescriptor dc = new RegistrationDescriptor();
        dc.setFormatId(this.getFormatId());
        dc.setData(this.getData().clone());
        // setData already set length to 4 plus the data size; this copies the source's value over
        // it.
        dc.setLength(length);
        dc.setPayload(this.getPayload().clone());
        dc.setExtra(this.getExtra());
        return dc;
    }

    @Override
    public final GenericDescriptor clone() {
        return copy();
    }
}
