/*
 * Checks how DeviceFactory.parseEntry turns an SDP announcement into a device. The announcement
 * helper builds SDP text with a fixed origin address and media line around the given origin user
 * name and attribute lines. Each test parses that text and asserts the device type and the values
 * taken from the attributes.
 */
package com.cytaria.polarplusmanager.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.cytaria.polarcommons.sdp.SessionDescription;

public class DeviceFactoryTest {

	private static SessionDescription announcement(String user, String... attributes) throws Exception {
		StringBuilder sdp = new StringBuilder();
		sdp.append("v=0\r\n");
		sdp.append("o=").append(user).append(" 1 1 IN IP4 127.0.0.1\r\n");
		sdp.append("s=NONE\r\n");
		sdp.append("t=0 0\r\n");
		sdp.append("m=application 16384 udp 0\r\n");
		for (String a : attributes) {
			sdp.append("a=").append(a).append("\r\n");
		}
		return new SessionDescription(sdp.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** An IP STB announcement gives an IpstbDevice holding what the device reported. */
	@Test
	public void ipStbIsBuiltFromItsAnnouncement() throws Exception {
		// The index 1f reads back as level 31, and the name comes back as "Lobby" without its
		// surrounding spaces. The firmware 3.8.12 gets a leading v, and the last field of
		// x-product, 2a, becomes the secondary unit's device address.
		AbstractDevice device = DeviceFactory.parseEntry(announcement("EtherTV_STBIP_Q",
				"x-ethertv-name: Lobby ", "x-ethertv-index:1f", "x-br:1E8480", "x-level:UP",
				"x-ethertv-firmware:3.8.12", "x-product:7ff 1 7ff 2a"));

		assertTrue(device instanceof IpstbDevice);
		assertEquals("Lobby", device.getName());
		assertEquals(InetAddress.getByName("127.0.0.1"), device.getAddress());
		assertTrue(device.isActive());
		assertEquals(31, device.getSetup().getLevel());
		assertEquals(16000000L, device.getTimestamp());
		assertEquals(1, device.getStatus());
		assertEquals("v3.8.12", device.getNameFormat().getVersion());
		assertEquals(0x2a, device.getSecondaryUnit().getDeviceAddress());
	}

	/** The product code wins over the origin user name. */
	@Test
	public void productCodeDecidesTheType() throws Exception {
		// The origin user names another device kind, yet an IpstbDevice is built; with no x-level
		// attribute the device is not active.
		AbstractDevice device = DeviceFactory.parseEntry(announcement("EtherTV_DVBC__",
				"x-product:7ff 1 7ff 1"));

		assertTrue(device instanceof IpstbDevice);
		assertTrue(!device.isActive());
	}

	/** A malformed common attribute drops the whole device. */
	@Test
	public void malformedBitRateGivesNoDevice() throws Exception {
		assertNull(DeviceFactory.parseEntry(announcement("EtherTV_STBIP_Q", "x-br:zz")));
	}
}
