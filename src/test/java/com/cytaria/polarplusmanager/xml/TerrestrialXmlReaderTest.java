/*
 * Saves a MultiplexBridgeConfig holding a TransmissionSettings output through its own save. It
 * reads the file back with TerrestrialXmlReader and compares mode, port and every modulation
 * field. A second file is written by hand with a ModulationData element holding only Frequency,
 * and it must raise NetException.
 */
package com.cytaria.polarplusmanager.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cytaria.polarplusmanager.bridgemod.MultiplexBridgeConfig;
import com.cytaria.polarplusmanager.dao.TransmissionSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenraro.NetException;

public class TerrestrialXmlReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedTerrestrialOutputReadsBack() throws Exception {
		MultiplexBridgeConfig config = new MultiplexBridgeConfig();
		config.setMode((byte) 2);
		config.setAddress(InetAddress.getByName("127.0.0.1"));
		config.setPort(50000);
		TransmissionSettings settings = new TransmissionSettings();
		settings.setSymbolRate(474000);
		// This is the only field here set to a negative byte, so it is the only one whose signed
		// and unsigned forms differ.
		settings.setCodeRate((byte) -1);
		settings.setBandwidth(8);
		settings.setGuardInterval((byte) 2);
		settings.setConstellation((byte) 3);
		settings.setHierarchy((byte) 0);
		settings.setFecOuter((byte) 1);
		settings.setFecInner((byte) 4);
		config.setOutputConfig(settings);
		String file = new File(folder.getRoot(), "terrestrial.xml").getPath();
		config.save(file);

		TerrestrialXmlReader reader = new TerrestrialXmlReader(file);
		reader.load();
		// The cast holds only if the reader builds a MultiplexBridgeConfig for this file; any
		// other result throws ClassCastException here.
		MultiplexBridgeConfig read = (MultiplexBridgeConfig) reader.getResult();
		TransmissionSettings out = read.getOutputConfig();

		assertEquals(2, read.getMode());
		// The address is set but not compared; of the bridge fields only mode and port are
		// checked.
		assertEquals(50000, read.getPort());
		assertEquals(474000, out.getSymbolRate());
		// written masked as 255, read back through the byte cast
		assertEquals(-1, out.getCodeRate());
		assertEquals(8, out.getBandwidth());
		assertEquals(2, out.getGuardInterval());
		assertEquals(3, out.getConstellation());
		assertEquals(0, out.getHierarchy());
		assertEquals(1, out.getFecOuter());
		assertEquals(4, out.getFecInner());
	}

	@Test
	public void modulationDataWithoutAnAttributeFails() throws Exception {
		File file = new File(folder.getRoot(), "broken.xml");
		FileOutputStream out = new FileOutputStream(file);
		// Every BridgeConfiguration attribute is valid, so only the incomplete ModulationData can
		// cause the failure.
		out.write(("<StreamingConfiguration><BridgeConfiguration Mode=\"2\" IpAddress=\"127.0.0.1\" "
				+ "InitialPort=\"1\" NumInputs=\"1\" BitRate=\"1\">"
				+ "<ModulationData Frequency=\"1\"/></BridgeConfiguration></StreamingConfiguration>").getBytes("ISO-8859-1"));
		// The stream is closed before load so the whole text is on disk.
		out.close();
		try {
			new TerrestrialXmlReader(file.getPath()).load();
			// The AssertionError from fail is not caught, so a load that succeeds fails the test.
			fail("NetException expected");
		} catch (NetException expected) {
		}
	}
}
