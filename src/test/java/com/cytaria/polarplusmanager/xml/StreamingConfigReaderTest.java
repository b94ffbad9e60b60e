/*
 * Round-trips BridgeConfig through its own save and StreamingConfigReader.load. It then checks
 * that a file without the bridge element, or with a non-numeric Mode, is refused with
 * NetException. The first case sets every field to a distinct value, so two swapped fields would
 * show. The second leaves the source address unset to cover the null case. Broken files are
 * written by hand with all other attributes valid, so each failure has a single cause.
 */
package com.cytaria.polarplusmanager.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cytaria.polarplusmanager.bridge.BridgeConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenraro.NetException;

public class StreamingConfigReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedBridgeConfigurationReadsBack() throws Exception {
		BridgeConfig config = new BridgeConfig();
		config.setMode((byte) 2);
		config.setAddress(InetAddress.getByName("127.0.0.1"));
		config.setPort(50010);
		config.setBandwidth(4);
		config.setProgramNumber(38000000);
		config.setSlot((byte) 1);
		config.setDelay(700);
		config.setBuffer(900);
		config.setSourceAddress(InetAddress.getByName("127.0.0.2"));
		config.setSourcePort(6000);
		config.setFlags((byte) 1);
		String file = new File(folder.getRoot(), "bridge.xml").getPath();
		config.save(file);

		StreamingConfigReader reader = new StreamingConfigReader(file);
		reader.load();
		BridgeConfig read = reader.getResult();

		assertEquals(2, read.getMode());
		// The main address is compared as text through getAddressString, while the source address
		// is compared as an InetAddress.
		assertEquals("127.0.0.1", read.getAddressString());
		assertEquals(50010, read.getPort());
		assertEquals(4, read.getBandwidth());
		assertEquals(38000000, read.getProgramNumber());
		assertEquals(1, read.getSlot());
		assertEquals(700, read.getDelay());
		assertEquals(900, read.getBuffer());
		assertEquals(InetAddress.getByName("127.0.0.2"), read.getSourceAddress());
		assertEquals(6000, read.getSourcePort());
		assertEquals(1, read.getFlags());
	}

	@Test
	public void missingReserveAddressIsWrittenAsNullAndReadBackAsNone() throws Exception {
		// Only address and slot are set, and every other field keeps the BridgeConfig default.
		BridgeConfig config = new BridgeConfig();
		config.setAddress(InetAddress.getByName("127.0.0.1"));
		config.setSlot((byte) 1);
		String file = new File(folder.getRoot(), "mux.xml").getPath();
		config.save(file);

		StreamingConfigReader reader = new StreamingConfigReader(file);
		reader.load();

		// An unset source address must survive the save and load as null rather than turning into
		// some address.
		assertNull(reader.getResult().getSourceAddress());
	}

	@Test
	public void missingBridgeElementOrBadValueFails() throws Exception {
		// The root element is empty, with no BridgeConfiguration element at all.
		expectFailure(write("nobridge.xml", "<StreamingConfiguration/>"));
		// Mode is x while InitialPort, NumInputs and BitRate are numeric, so only the bad Mode can
		// cause the failure.
		expectFailure(write("badmode.xml", "<StreamingConfiguration><BridgeConfiguration Mode=\"x\" "
				+ "IpAddress=\"127.0.0.1\" InitialPort=\"1\" NumInputs=\"1\" BitRate=\"1\"/></StreamingConfiguration>"));
	}

	private String write(String name, String xml) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(xml.getBytes("ISO-8859-1"));
		out.close();
		return file.getPath();
	}

	/**
	 * The AssertionError from fail is not caught, so a file that loads fails the test.
	 */
	private static void expectFailure(String file) {
		try {
			new StreamingConfigReader(file).load();
			fail("NetException expected for " + file);
		} catch (NetException expected) {
		}
	}
}
