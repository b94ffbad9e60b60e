package com.cytaria.polarplusmanager.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.xml.RemoteDevicesReader;
import com.cytaria.polarplusmanager.xml.RemoteDevicesWriter;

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
		AbstractDevice device = DeviceFactory.parseEntry(announcement("EtherTV_DVBC__",
				"x-product:7ff 1 7ff 1"));

		assertTrue(device instanceof IpstbDevice);
		assertTrue(!device.isActive());
	}

	/**
	 * An Orion encapsulator's IPMUX unit announced again, as SapDiscoveryThread merges it
	 * (applyEncoderState): the unit takes the new status, active flag, retries and address, and
	 * the cluster the unit's setup, cleared here (failed while the cluster read the null setup).
	 */
	@Test
	public void reannouncedIpmuxUnitUpdatesTheEncapsulator() throws Exception {
		OrionEncapsulatorDevice cluster = new OrionEncapsulatorDevice();
		AbstractDevice unit = DeviceFactory.parseEntry(announcement("IPMUX", "x-level:UP",
				"x-product:200 7f000001 aff 2", "x-ethertv-license:1", "x-ethertv-index:5"));
		cluster.addEncoder(unit);
		unit.setMaxRetries(1);

		cluster.applyEncoderState(DeviceFactory.parseEntry(announcement("EtherTV_IPMUX_Q",
				"x-level:TUNE", "x-product:200 7f000001 aff 2", "x-ethertv-rpcClient:7f000001")));

		assertTrue(cluster.getEncoder(1) == unit);
		assertEquals(3, unit.getStatus());
		assertTrue(unit.isActive());
		assertEquals(3, unit.getMaxRetries());
		assertEquals(InetAddress.getByName("127.0.0.1"), unit.getIpAddress());
		assertNull(cluster.getSetup());
	}

	/** A malformed common attribute drops the whole device. */
	@Test
	public void malformedBitRateGivesNoDevice() throws Exception {
		assertNull(DeviceFactory.parseEntry(announcement("EtherTV_STBIP_Q", "x-br:zz")));
	}

	/** An IPMUX announced without a licence entry has no setup; registered, it is saved in the remote devices list and read back. */
	@Test
	public void ipmuxAnnouncedWithoutLicenceIsSavedInTheRemoteDevicesList() throws Exception {
		AbstractDevice ipmux = DeviceFactory.parseEntry(announcement("IPMUX", "x-ethertv-name:Mux"));
		ipmux.setRegistered(true);
		File dir = Files.createTempDirectory("remote").toFile();
		Files.copy(new File("examples/ppmcl/RemoteDevicesList.dtd").toPath(), new File(dir, "RemoteDevicesList.dtd").toPath());
		Vector devices = new Vector();
		devices.add(ipmux);
		String file = new File(dir, "remote.xml").getPath();
		new RemoteDevicesWriter(file, devices).write();

		RemoteDevicesReader reader = new RemoteDevicesReader(file);
		reader.read();
		AbstractDevice read = (AbstractDevice) reader.getDevices().get(0);
		assertTrue(read instanceof IpmuxDevice);
		assertEquals("Mux", read.getName());
		assertNull(read.getSetup());
	}
}
