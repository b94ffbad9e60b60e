package com.cytaria.cimmi;

/**
 * Adds a flag to a byte value.
 */
public final class PairedByteAltApdu extends BaseApdu {

    /**
     * Same layout as PairedByteApdu: the flag byte, then a value byte only when the flag is 1.
     */
    private byte flag;
    private byte value;

    /**
     * Creates a new APDU.
     */
    public PairedByteAltApdu() throws CimmiException {
        super(10455041);
    }

    /**
     * Gets the second byte (after flag byte) of the APDU.
     */
    public final byte getValue() {
        // When the last read flag was not 1, this keeps its earlier value, 0 on a new instance.
        return this.value;
    }

    /**
     * Writes the APDU to the byte array.
     */
    @Override
    public final int writeHeader(byte[] data, int offset) throws CimmiException {
        try {
            offset = super.writeHeader(data, offset);
            data[offset++] = flag;
            if (this.flag == 1) {
                data[offset++] = this.value;
            }
            return offset;
        } catch (Exception ex) {
            throw new CimmiException(CimmiException.InvalidApdu);
        }
    }

    /** 
     * Reads the APDU from the byte array.
     */
    @Override
    public final int readHeader(byte[] data, int offset) throws CimmiException {
        try {
            offset = super.readHeader(data, offset);
            // The value byte is consumed only for flag 1, matching writeHeader.
            this.flag = data[offset++];
            if (this.flag == 1) {
                this.value = data[offset++];
            }
            return offset;
        } catch (Exception ex) {
            throw new CimmiException(CimmiException.InvalidApdu);
        }
    }
}
