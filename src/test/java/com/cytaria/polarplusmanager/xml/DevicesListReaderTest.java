/*
 * Round-trips the devices list file. The first test writes one device with DevicesListWriter into
 * a temporary folder, reads it back with DevicesListReader and compares each field. The second
 * test writes the XML by hand, with an IPMUX entry ahead of a type 1 entry, and expects only the
 * second entry to load.
 */
package com.cytaria.polarplusmanager.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.cytaria.polarplusmanager.dao.DeviceId;

/** The devices list the program saves is read back, validated against the DTD shipped in examples/ppmcl. */
public class DevicesListReaderTest {

	/**
	 * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the DTD
	 * copies and XML files of the two tests never meet.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedDevicesListReadsBackThroughTheShippedDtd() throws Exception {
		// The source path is relative, so it resolves against the working directory; the test has
		// to run from the project root, where examples/ppmcl exists.
		Files.copy(Paths.get("examples/ppmcl/POLARplusDevicesList.dtd"), tmp.getRoot().toPath().resolve("POLARplusDevicesList.dtd"));
		AbstractDevice device = DeviceFactory.createByType((byte) 1);
		device.setName("Terrestre");
		device.setAddress(InetAddress.getByName("127.0.0.1"));
		device.setActive(true);
		// 0x80001234 has its high bit set, so as an int it is negative. The assertion below
		// compares it with the same literal, so the sign must survive writing and reading.
		device.setSecondaryUnit(new DeviceId((short) 417, 0x80001234));
		Vector devices = new Vector();
		devices.add(device);
		String file = new File(tmp.getRoot(), "POLARplusDevicesList.xml").getPath();
		new DevicesListWriter(file, devices).save();

		DevicesListReader reader = new DevicesListReader(file);
		reader.read();

		assertEquals(1, reader.getDevices().size());
		AbstractDevice read = (AbstractDevice) reader.getDevices().get(0);
		assertEquals(1, read.getDeviceType());
		assertEquals("Terrestre", read.getName());
		assertEquals("127.0.0.1", read.getAddress().getHostAddress());
		assertTrue(read.isActive());
		assertEquals(0x80001234, read.getSecondaryUnit().getUnitId());
		assertEquals(417, read.getSecondaryUnit().getProductId());
	}

	@Test
	public void unreadableEntryIsLeftOutAndTheNextOneLoads() throws Exception {
		// The hand-written DOCTYPE names the DTD by a bare file name, which resolves next to the
		// XML file, where this copy is placed.
		Files.copy(Paths.get("examples/ppmcl/POLARplusDevicesList.dtd"), tmp.getRoot().toPath().resolve("POLARplusDevicesList.dtd"));
		String file = new File(tmp.getRoot(), "POLARplusDevicesList.xml").getPath();
		// getBytes() uses the platform default charset; the text is all ASCII, so every default
		// gives the same bytes.
		Files.write(Paths.get(file), ("<!DOCTYPE POLARplusDevicesList SYSTEM \"POLARplusDevicesList.dtd\"><POLARplusDevicesList>"
			+ "<POLARplusDevice Name=\"Mux\" IP=\"127.0.0.1\" Type=\"IPMUX\" Querier=\"false\" CI=\"false\"/>"
			+ "<POLARplusDevice Name=\"Terrestre\" IP=\"127.0.0.2\" Type=\"1\" Querier=\"false\" CI=\"false\"/>"
			+ "</POLARplusDevicesList>").getBytes());

		DevicesListReader reader = new DevicesListReader(file);
		reader.read();

		// A count of 1 shows that the IPMUX entry was dropped and reading went on to the element
		// after it.
		assertEquals(1, reader.getDevices().size());
		assertEquals("Terrestre", ((AbstractDevice) reader.getDevices().get(0)).getName());
	}
}
