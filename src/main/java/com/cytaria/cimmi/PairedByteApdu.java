package com.cytaria.cimmi;

/**
 * Adds a flag to a byte value.
 */
public final class PairedByteApdu extends BaseApdu {

    /**
     * Body is the flag byte, followed by the value byte only when the flag is 1.
     */
    private byte flag;
    private byte value;

    /**
     * Creates a new APDU.
     */
    public PairedByteApdu() throws CimmiException {
        super(10455042);
    }

    /**
     * Creates a new APDU with byte value.
     */
    public PairedByteApdu(byte flag, byte value) throws CimmiException {
        // The declared length is the flag byte, plus the value byte when the flag is 1.
        super(10455042, flag == 1 ? 2 : 1);
        this.flag = flag;
        this.value = value;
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
            // Mirrors writeHeader: the value byte is consumed only for flag 1. Otherwise the
            // returned offset sits right after the flag.
            offset = super.readHeader(data, offset);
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
