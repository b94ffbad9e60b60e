package com.cytaria.cimmi;

import com.cytaria.polarcommons.ByteUtils;

/**
 * Represents an APDU frame.
 */
public final class ApduFrame {

	private byte type;	
	private byte length;
	private short status;
	private BaseApdu payload = null;

	/**
	 * Creates an APDU frame with a payload.
	 */
	public ApduFrame(short status, BaseApdu payload) {
		// Frames built here always carry type -112 and a length field of 2.
		this.type = -112;
		this.length = 2;
		this.status = status;
		this.payload = payload;
	}

	/**
	 * Creates an APDU frame from the byte stream.
	 */
	public ApduFrame(byte[] data, int offset) throws CimmiException {
		try {
			this.type = data[offset++];

			BerLength length = new BerLength(data, offset);
			this.length = (byte) length.getValue();

			offset += length.getEncodedSize();
			this.status = ByteUtils.readShort(data, offset);
			offset += 2;

			// if there is no data left, there is no payload
			if (offset >= data.length) {
				return;
			}

			// deserialize the payload
			this.payload = BaseApdu.fromBytes(data, offset);
			this.payload.readHeader(data, offset);	
			
		} catch (CimmiException cimmiEx) {
		    // Rethrown unchanged so the payload's own code (InvalidApdu, InvalidLengthField) is
		    // kept rather than becoming InvalidStructure.
		    throw cimmiEx;
		} catch (Exception ex) {
			throw new CimmiException(CimmiException.InvalidStructure);
		}
	}

	/**
	 * Gets the status code in the frame.
	 */
	public final int getStatus() {
		return this.status;
	}

	/**
	 * Gets the APDU payload in the frame.
	 */
	public final BaseApdu getPayload() {
		return this.payload;
	}

	/**
	 * Gets a byte array of the APDU frame.
	 */
	public final byte[] toBytes() throws CimmiException {
		try {
			// get the size of the frame
			int frameLength = 0;
			if (this.payload != null) {
				frameLength = this.payload.getEncodedLength();

				// getEncodedLength returns -1 when the length cannot be BER-encoded.
				if (frameLength == -1) {
					throw new Exception();
				}
			}
			// Four frame bytes: type, a one-byte length field (a byte value always encodes in
			// short form) and two status bytes. With no payload the frame is exactly 4 bytes.
			frameLength += 4;

			// buffer for the frame
			byte[] data = new byte[frameLength];

			data[0] = this.type;
			BerLength length = new BerLength(this.length);
			int offset = length.writeTo(data, 1);
			ByteUtils.putShort(data, offset, this.status);
			offset += 2;

			if (this.payload != null) {
				this.payload.writeHeader(data, offset);
			}

			return data;

		} catch (Exception ex) {
			throw new CimmiException(CimmiException.InvalidStructure);
		}
	}

}
