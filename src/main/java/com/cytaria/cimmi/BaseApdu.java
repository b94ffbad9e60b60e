package com.cytaria.cimmi;

import com.cytaria.polarcommons.ByteUtils;

/**
 * Represents an Application Protocol Data Units (APDU) with a tag and length, and allows for values to be serialized/deserialized.
 */
public class BaseApdu {

	/**
	 * tag occupies 24 bits on the wire. length is the body size only, not counting the tag or the
	 * length field.
	 */
	protected int tag;
	protected int length;

	/**
	 * Creates a new APDU.
	 */
	public BaseApdu() { }

	/**
	 * Creates a new APDU with the tag value.
	 */
	public BaseApdu(int tag) throws CimmiException {
		this.tag = tag;
		this.length = 0;
	}

	/**
	 * Creates a new APDU with tag and length value.
	 */
	public BaseApdu(int tag, int length) throws CimmiException {
		this.tag = tag;
		this.length = length;
	}

	/**
	 * Replaces the control chars with spaces and trims the text.
	 */
	protected static String trimControlChars(String text) {
		// Each listed byte value becomes a one-character string and is replaced by a space. trim
		// then strips leading and trailing spaces and control characters.
		byte[] controlChar = new byte[1];
		controlChar[0] = (byte) 0x8E;
		if (text.indexOf(new String(controlChar)) != -1) {
			text = text.replace(new String(controlChar), " ");
		}

		controlChar[0] = (byte) 0x86;
		if (text.indexOf(new String(controlChar)) != -1) {
			text = text.replace(new String(controlChar), " ");
		}

		controlChar[0] = (byte) 0x8C;
		if (text.indexOf(new String(controlChar)) != -1) {
			text = text.replace(new String(controlChar), " ");
		}

		controlChar[0] = (byte) 0x91;
		if (text.indexOf(new String(controlChar)) != -1) {
			text = text.replace(new String(controlChar), " ");
		}

		controlChar[0] = (byte) 0x93;
		if (text.indexOf(new String(controlChar)) != -1) {
			text = text.replace(new String(controlChar), " ");
		}

		controlChar[0] = (byte) 0x96;
		if (text.indexOf(new String(controlChar)) != -1) {
			text = text.replace(new String(controlChar), " ");
		}

		controlChar[0] = (byte) 0x97;
		if (text.indexOf(new String(controlChar)) != -1) {
			text = text.replace(new String(controlChar), " ");
		}

		return text.trim();
	}

	/**
	 * Gets the tag value of the APDU.
	 */
	public final int getTag() {
		return this.tag;
	}

	/**
	 * Gets the length of the APDU in encoded byte array form.
	 */
	public final int getEncodedLength() {
		// -1 means the length could not be BER-encoded; callers must check for it.
		int encodedLength = -1;

		try {
			// Three tag bytes plus the length-field size plus the body. A body of 5 gives 3+1+5 =
			// 9; a body of 200 gives 3+2+200 = 205.
			encodedLength = new BerLength(this.length).getEncodedSize() + 3;
			encodedLength += this.length;
		} catch (Exception ex) {
			// do nothing
		}

		return encodedLength;
	}

	/**
	 * Writes the APDU to the byte array on the offset.
	 */
	public int writeHeader(byte[] data, int offset) throws CimmiException {
		try {
			// The tag always takes exactly three bytes.
			ByteUtils.putIntWithLength(data, offset, this.tag, 3);
			offset += 3;

			BerLength length = new BerLength(this.length);
			offset = length.writeTo(data, offset);

			// The returned offset is the first body byte, where subclasses write their body.
			return offset;

		} catch (Exception ex) {
			throw new CimmiException(CimmiException.InvalidApdu);
		}
	}

	/**
	 * Reads the APDU from the byte array on the offset.
	 */
	public int readHeader(byte[] data, int offset) throws CimmiException {
		try {
			this.tag = ByteUtils.readBits(data, offset, 0, 24);
			offset += 3;

			BerLength length = new BerLength(data, offset);
			this.length = length.getValue();
			offset += length.getEncodedSize();

			// Only the header is consumed. The body is left for the subclass, or stays unread for
			// a plain BaseApdu.
			return offset;

		} catch (Exception ex) {
			throw new CimmiException(CimmiException.InvalidApdu);
		}
	}

	/**
	 * Returns the APDU based on the tag with the byte array on the offset.
	 */
	public static BaseApdu fromBytes(byte[] data, int offset) throws CimmiException {
		BaseApdu result = null;
		// The tag is peeked, not consumed; the caller must still call readHeader at the same
		// offset.
		int tag = ByteUtils.readBits(data, offset, 0, 24);

		// Several tags map to one class, and its readHeader stores the tag actually read.
		switch (tag) {
			case 10455040:
				result = new SingleByteApdu();
				break;
			case 10455041:
				result = new PairedByteAltApdu();
				break;
			case 10455042:
				result = new PairedByteApdu();
				break;
			case 10455049:
			case 10455050:
				result = new ExtendedStringListApdu();
				break;
			case 10455052:
			case 10455053:
				result = new StringListApdu();
				break;
			case 10455048:
				result = new ByteStringApdu();
				break;
			case 10455043:
			case 10455044:
				result = new LastTextApdu();
				break;
			case 10455051:
				result = new ByteApdu();
				break;
			case 10453026:
				// Built without a tag, so tag and length are 0 until readHeader runs.
				result = new BaseApdu();
				break;
			case 10455200:
			case 10455201:
			    result = new BaseApdu(tag);
			    break;
			case 10455213:
				result = new BaseApdu(tag);
				break;
			case 10455047:
			    result = new FlagStringApdu();
			    break;
			default:
				// Any tag not listed here is rejected.
				throw new CimmiException(CimmiException.InvalidApdu);
		}

		return result;
	}

}
