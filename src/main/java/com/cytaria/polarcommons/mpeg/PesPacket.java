/*
 * Parses an MPEG PES packet: it checks the start code, checks the declared length, reads two
 * header flags and copies out the data after the header.
 */
package com.cytaria.polarcommons.mpeg;

import com.cytaria.polarcommons.ByteUtils;

public final class PesPacket {
	private int packetLength;
	private boolean extensionFlag;
	private boolean crcFlag;
	private int headerLength;

	private byte[] data;

	public PesPacket() {
		super();
	}

	public PesPacket(byte[] packet) throws Exception {
		super();

		if (!((packet[0] == 0x00) && (packet[1] == 0x00) && (packet[2] == 0x01)))
			throw new Exception("No PES Packet");

		// The 16-bit length at bytes 4 and 5 counts the bytes after the first six, e.g. 100 means
		// a 106-byte array.
		packetLength = ByteUtils.readBits(packet, 4, 0, 16);

		if (packetLength + 6 != packet.length)
			throw new Exception("Incorrect length");

		if (ByteUtils.readBits(packet, 7, 7, 1) == 0x01)
			extensionFlag = true;

		if (ByteUtils.readBits(packet, 7, 6, 1) == 0x01)
			crcFlag = true;

		headerLength = packet[8] & 0xff;

		// TODO im Header sind die Time Stamps enthalten
		long pts = 0L;
		long dts = 0L;

		// Data starts after nine fixed bytes plus the optional header length, e.g. 106 bytes with
		// header length 5 leaves 92.
		int dataOffset = packet.length - (9 + headerLength);
		data = new byte[dataOffset];
		System.arraycopy(packet, 9 + headerLength, data, 0, dataOffset);
	}
}
