package com.cytaria.cimmi;

/**
 * Represents an APDU with a byte value.
 */
public final class ByteApdu extends BaseApdu {

	private byte value;

	/**
	 * Creates a new APDU.
	 */
	public ByteApdu() throws CimmiException {
		// Length stays 0 here, so writeHeader fails on this instance until a read sets the length
		// to 1.
		super(10455051);
	}

	/**
	 * Creates a new APDU with value.
	 */
	public ByteApdu(byte value) throws CimmiException {
		super(10455051, 1);
		this.value = value;
	}

	/**
	 * Writes the APDU to the byte array.
	 */
	@Override
	public final int writeHeader(byte[] data, int offset) throws CimmiException {
		try {
            offset = super.writeHeader(data, offset);
            // Checked after the header is written, so on failure the header bytes are already in
            // the array.
            if (this.length != 1) {
                throw new Exception();
            }
            data[offset++] = this.value;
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
			// Exactly one byte is read, whatever the declared length.
			this.value = data[offset++];
			return offset;
		} catch (Exception ex) {
			throw new CimmiException(CimmiException.InvalidApdu);
		}
	}

}
