package com.cytaria.cimmi;

/**
 * Represents an APDU with a byte and optional value.
 */
public final class SingleByteApdu extends BaseApdu {

    /**
     * Body: the flag byte, then a value byte only when the flag is 1.
     */
    private byte flag;
    private byte value;

    /**
     * Creates a new APDU.
     */
    public SingleByteApdu() throws CimmiException {
        // Declared length is 1 until readHeader reads it.
        super(10455040, 1);
    }

    /**
     * Creates a new APDU with value.
     */
    public SingleByteApdu(byte flag) throws CimmiException {
        // The declared length is the flag byte, plus the value byte when the flag is 1.
        super(10455040, flag == 1 ? 2 : 1);
        this.flag = flag;
    }

    /**
     * Writes the APDU to the byte array.
     */
    @Override
    public final int writeHeader(byte[] data, int offset) throws CimmiException {
        try {
            offset = super.writeHeader(data, offset);
            data[offset++] = this.flag;
            // The single-argument constructor never sets value, so flag 1 writes 0 here.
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
