package com.cytaria.cimmi;

/**
 * Represents an APDU with a byte flag and a string value.
 */
public final class ByteStringApdu extends BaseApdu {

	private byte flag;
	private String text;

	/**
	 * Creates a new APDU.
	 */
	public ByteStringApdu() throws CimmiException {
		// Length 1 covers the flag byte alone, the form with no text.
		super(10455048, 1);
	}

	/**
	 * Creates a new APDU with flag and text value.
	 */
	public ByteStringApdu(byte flag, String text) throws CimmiException {
		// Length is the flag byte plus the encoded text bytes, which are sent only when the flag is 1.
		super(10455048, flag == 1 ? 1 + text.getBytes().length : 1);
		this.flag = flag;
		this.text = text;
	}

	/**
	 * Writes the APDU to the byte array.
	 */
	@Override
	public final int writeHeader(byte[] data, int offset) throws CimmiException {
		try {
			offset = super.writeHeader(data, offset);
			data[offset++] = this.flag;
			// Text bytes follow only when the flag is 1; any other flag leaves just the flag in
			// the body.
			if (this.flag == 1) {
				byte[] textBytes = this.text.getBytes();
				java.lang.System.arraycopy(textBytes, 0, data, offset, textBytes.length);
				offset += textBytes.length;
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
			this.flag = data[offset++];
			if (this.flag == 1) {
                // The text fills the rest of the body: the declared length minus the flag byte.
                this.text = new String(data, offset, this.length - 1);
                offset += this.length - 1;
			}

			return offset;

		} catch (Exception ex) {
			throw new CimmiException(CimmiException.InvalidApdu);
		}
	}

}
