/*
 * Decodes two ASCII-hex frames, a status-register frame through StatusResponse and an alarm frame
 * through PacketParser, and checks the flags, counters and levels read from them.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cytaria.polarcommons.albala.Status;

import org.junit.Test;

public class StatusResponseTest {

	@Test
	public void decodesTheStatusRegisterFrame() throws Exception {
		// 's', address 01, channel 1, enabled 80, active 00, main 82, reserve 40,
		// count 0123, limit 0010, mode 7F, level 05 (ASCII nibbles, ':'..'?' for A..F)
		byte[] frame = "s01180008240012300107?05".getBytes("US-ASCII");
		Status status = new StatusResponse(frame).getStatus();

		assertTrue(status.getEnabled());
		assertFalse(status.getActive());
		// The main byte 0x82 sets two bits, which give null packets and signal, while traffic
		// stays clear.
		assertTrue(status.getPrimary().getNullPackets());
		assertTrue(status.getPrimary().getSignal());
		assertFalse(status.getPrimary().getTraffic());
		// The reserve byte 0x40 sets one bit, which reads as traffic.
		assertTrue(status.getSecondary().getTraffic());
		assertFalse(status.getSecondary().getSignal());
		// The four ASCII digits "0123" are read as hex, giving 0x123 (291).
		assertEquals(0x123, status.getCount());
		assertEquals(0x10, status.getLimit());
		assertEquals(0x7F, status.getMode());
		assertEquals(5, status.getLevel());
	}

	@Test
	public void keepsTheAlarmLevels() throws Exception {
		// 'a', address 01, channel 1, skipped 00, main 82, reserve 40
		byte[] frame = "a011008240".getBytes("US-ASCII");
		// The cast holds only if PacketParser builds an AlarmResponse for this frame, which begins
		// with 'a'.
		Status status = ((AlarmResponse) PacketParser.parse(frame, (byte) 2)).getStatus();

		assertTrue(status.getPrimary().getSignal());
		assertFalse(status.getPrimary().getTraffic());
		assertTrue(status.getSecondary().getTraffic());
	}
}
