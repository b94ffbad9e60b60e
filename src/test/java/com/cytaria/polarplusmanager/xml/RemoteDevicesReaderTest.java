/*
 * Each test prepares a fresh temporary folder with the DTD in it, writes a list there, and reads
 * it back with RemoteDevicesReader, checking getDevices after read. One test writes the list
 * through RemoteDevicesWriter; the other writes raw XML.
 */
package com.cytaria.polarplusmanager.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DeviceFactory;

/** The remote devices list is read back, validated against the DTD shipped in examples/ppmcl. */
public class RemoteDevicesReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The DTD is copied beside the list because the list's DOCTYPE names it by a relative SYSTEM
	 * id, which is resolved against the list's own folder. Without REPLACE_EXISTING a second call
	 * in one test would throw, so each test calls this once.
	 */
	private String file() throws Exception {
		Files.copy(Paths.get("examples/ppmcl/RemoteDevicesList.dtd"), tmp.getRoot().toPath().resolve("RemoteDevicesList.dtd"));
		return new File(tmp.getRoot(), "RemoteDevicesList.xml").getPath();
	}

	@Test
	public void clusterKeepsItsSecondaryUnitId() throws Exception {
		AbstractDevice cluster = DeviceFactory.createByType((byte) 33);
		cluster.setAddress(InetAddress.getByName("127.0.0.1"));
		cluster.getSecondaryUnit().setDeviceAddress(0x80001234);
		Vector devices = new Vector();
		devices.add(cluster);
		String file = file();
		new RemoteDevicesWriter(file, devices).write();

		RemoteDevicesReader reader = new RemoteDevicesReader(file);
		reader.read();

		// 0x80001234 has its top bit set, so it is a negative int, and the round trip must give
		// back that same int.
		assertEquals(0x80001234, ((AbstractDevice) reader.getDevices().get(0)).getSecondaryUnit().getUnitId());
	}

	@Test
	public void unreadableEntryIsLeftOutAndTheNextOneLoads() throws Exception {
		String file = file();
		// The first entry's Type is not a number and the second's is, so the reader is expected to
		// skip only the first.
		Files.write(Paths.get(file), ("<!DOCTYPE RemoteDevicesList SYSTEM \"RemoteDevicesList.dtd\"><RemoteDevicesList>"
			+ "<RemoteDevice Name=\"Mux\" IP=\"127.0.0.1\" Type=\"IPMUX\" Querier=\"false\" CI=\"false\"/>"
			+ "<RemoteDevice Name=\"Terrestre\" IP=\"127.0.0.2\" Type=\"1\" Querier=\"false\" CI=\"false\"/>"
			+ "</RemoteDevicesList>").getBytes());

		RemoteDevicesReader reader = new RemoteDevicesReader(file);
		reader.read();

		assertEquals(1, reader.getDevices().size());
		assertEquals("Terrestre", ((AbstractDevice) reader.getDevices().get(0)).getName());
	}
}
