package com.cytaria.cimmi;

import com.cytaria.polarcommons.ByteUtils;
import java.math.BigInteger;

/**
 * Handles a BER encoded length value in an APDU.
 */
public final class BerLength {

	/**
	 * value is the decoded length. octetCount is the number of value bytes after the leading count
	 * byte, and 0 for the one-byte short form.
	 */
	private int value;
	private int octetCount = 0;

	/**
	 * Creates BERLength from a byte array.
	 */
	public BerLength(byte[] data, int offset) throws CimmiException {
		try {
			value = 0;
			this.octetCount = 0;

			// if the MSB bit isn't set, the length is encoded within one byte
			if ((data[offset] & 0x80) == 0) {
				this.octetCount = 0;
				// Short form: the byte itself is the length, 0 to 127.
				value = new Integer(data[offset] & 0xFF);
			}

			// if the MSB bit is set, the length is encoded in multiple bytes
			else if ((data[offset] & 0x80) == 128) {
				// determine the count of octets
				this.octetCount = ByteUtils.readBits(data, offset, 1, 7);

				// determine the size of the integer
				offset += 1;
				// Long form: the low 7 bits of the first byte give n, and the next n bytes hold
				// the value. For example, 0x82 0x01 0x00 gives 256.
				value = ByteUtils.readBits(data, offset, 0, 8 * this.octetCount);
			}

		} catch (Exception ex) {
			throw new CimmiException(CimmiException.InvalidLengthField);
		}
	}

	/**
	 * Creates BERLength from an integer.
	 */
	public BerLength(int value) throws CimmiException {
		try {
			// determine the octet count by the length of the integer
			BigInteger bigInt = BigInteger.valueOf(value);
			int bitLength = bigInt.bitLength();

			// 100 has 7 bits, so 0 octets (short form). 200 has 8 bits, so 1 octet. 256 has 9
			// bits, so 1 + 1 = 2 octets.
			this.octetCount = bitLength / 8;

			if (value > 127 && (bitLength % 8) != 0) {
				this.octetCount += 1;
			}

			this.value = value;

		} catch (Exception ex) {
			throw new CimmiException(CimmiException.InvalidLengthField);
		}
	}

	/**
	 * Gets the current value.
	 */
	public final int getValue() {
		return this.value;
	}

	/**
	 * Gets the encoded size.
	 */
	public final int getEncodedSize() {
		// if one octet, single byte
		// if multiple octets, 1 byte for count, the rest for the size of the integer
		return this.octetCount + 1;
	}

	/**
	 * Writes the encoded size to byte array.
	 */
	public final int writeTo(byte[] data, int offset) throws CimmiException {
		try {
			// one octet, write as single byte
			if (this.octetCount == 0) {
				// Short form: the value is the single byte, with the top bit clear since the value
				// is at most 127.
				data[offset++] = (byte)this.value;
			}

			// multiple octets, write as multiple bytes
			else {
				// set the MSB and write the octet count
				data[offset++] = (byte)(0x80 | this.octetCount);

				// write the actual integer as bytes
				BigInteger bigInt = BigInteger.valueOf(this.value);
                byte[] bytes = bigInt.toByteArray();

				// toByteArray adds a leading sign byte when the top bit is set, e.g. 200 gives
				// 0x00 0xC8. Skipping byte 0 leaves exactly octetCount bytes. 256 gives 0x01 0x00
				// with no extra byte.
				if (this.octetCount < bytes.length) {
					java.lang.System.arraycopy(bytes, 1, data, offset, this.octetCount);
				} else {
					java.lang.System.arraycopy(bytes, 0, data, offset, this.octetCount);
				}
				offset += this.octetCount;
			}

		} catch (Exception ex) {
			throw new CimmiException(CimmiException.InvalidLengthField);
		}

		return offset;
	}

}
