/*
 * Parses a 188-style MPEG transport packet: it checks the sync byte, reads the header fields, then
 * uses the adaptation control bits to decide whether an adaptation field, a payload, or both
 * follow. offset tracks where the payload starts.
 */
package com.cytaria.polarcommons.mpeg;

import com.cytaria.polarcommons.ByteUtils;

public final class TransportPacket {
	private byte syncByte;
	private byte payloadUnitStart;
	private short pid;
	private byte adaptationControl;
	private byte continuityCounter;
	// TODO command sowie sonstige Optionen des adaptation fields, siehe ISO
	// 13818-1 p. 36 ff

	private byte adaptationLength;
	private byte[] adaptationField;
	private ClockReference clockReference;
	private byte[] payload;

	public TransportPacket(byte[] frame) throws Exception {
		int offset = 0;

		syncByte = frame[0];

		if (syncByte != 0x47)
			throw new Exception();

		offset++;

		// The payload unit start flag and the 13-bit PID are read from the bits of bytes 1 and 2.
		payloadUnitStart = (byte) ByteUtils.readBits(frame, 1, 1, 1);
		pid = (short) ByteUtils.readBits(frame, 1, 3, 13);

		offset += 2;

		adaptationControl = (byte) ByteUtils.readBits(frame, 3, 2, 2);
		continuityCounter = (byte) ByteUtils.readBits(frame, 3, 4, 4);

		// Without an adaptation field the four header bytes are done and the payload starts at
		// byte 4.
		offset++;

		// Control values 2 and 3 carry an adaptation field, values 1 and 3 a payload.
		if ((adaptationControl == 0x02) || (adaptationControl == 0x03)) {
			adaptationLength = frame[4];

			// The length byte is signed in Java, so it is masked to read lengths above 127.
			adaptationField = new byte[adaptationLength & 0xff];
			System.arraycopy(frame, 5, adaptationField, 0, adaptationField.length);

			// payload follows the length byte and the adaptation field
			offset = 5 + adaptationField.length;

			// An empty adaptation field has no flag byte to test, so the clock reference is read
			// only when at least one byte exists.
			if ((adaptationLength & 0xff) > 0) {
				// check 1st byte in adaptation field for inclusion of a clock
				// reference
				if (ByteUtils.readBits(adaptationField, 0, 3, 1) == 1)
					clockReference = new ClockReference(adaptationField, 1);
			}
		}

		if ((adaptationControl == 0x01) || (adaptationControl == 0x03)) {
			payload = new byte[frame.length - offset];
			System.arraycopy(frame, offset, payload, 0, payload.length);
		}
	}

	/**
	 * Builds a packet with only its PID set; every other field keeps its default.
	 */
	public TransportPacket(short pid) {
		super();
		this.pid = pid;
	}

	public final byte getPayloadUnitStart() {
		return (payloadUnitStart);
	}

	public final short getPid() {
		return (pid);
	}

	public final byte getContinuityCounter() {
		return (continuityCounter);
	}

	public final boolean hasClockReference() {
		if (clockReference == null)
			return (false);
		else
			return (true);
	}

	public final ClockReference getClockReference() {
		return (clockReference);
	}

	public final byte[] getPayload() {
		return (payload);
	}
}
