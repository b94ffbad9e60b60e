/*
 * Writes service lists with StreamingConfigExporter into a temporary folder and reads them back
 * with MultiplexConfigParser or ChannelXmlParser. Each round trip must keep what the device would
 * be sent: output label, bitrate value and ports, each program's own input, names with their
 * charsets, and stream ids. One test reads a hand-written file encoded in ISO-8859-1. Another sets
 * an IPMUX as the active device and expects the export to throw NetException; it resets the active
 * device in finally so the other tests see none.
 */
package com.cytaria.polarplusmanager.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.DeviceManager;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.DeviceFactory;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;
import com.cytaria.polarplusmanager.userinterface.MainWindowActionsTest;
import com.cytaria.polarplusmanager.vegamux.MuxConfiguratorTest;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenraro.NetException;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.orionrcv.OrionReceiverService;
import zenraro.satdata.TuningParams;
import zenraro.tables.PatTable;
import zenraro.tables.SdtTable;
import zenraro.tables.descriptor.TextDescriptor3;

public class MultiplexConfigParserTest {

	/**
	 * Each test gets a fresh folder, so tests that all write mux.xml never read each other's file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The exporter asks the device manager for the current device, as the running program has it. */
	@BeforeClass
	public static void settings() throws Exception {
		MainWindowActionsTest.writeSettings();
	}

	@Test
	public void exportedMultiplexReadsBack() throws Exception {
		// The property is never cleared, so it stays set for later tests in the same JVM.
		System.setProperty("java.awt.headless", "true");
		VegaMuxService service = new VegaMuxService();
		service.setLabelAndEncoding("Mux 1", "ISO-8859-1");
		EntryList holder = service.getTableHolder();
		// This value is compared after reading back through getOwner().getValue().
		holder.getOwner().setValue(38000000);
		// The output covers ports 5000 to 5001, which are read back as its lowest and maximum
		// port.
		AddressRange output = new AddressRange(InetAddress.getByName("127.0.0.1"), 5000, 5001);
		output.setMode((byte) 1);
		holder.addEntry(output);
		service.addTable(new PatTable((short) 1));
		service.addTable(new SdtTable((short) 1));
		Vector services = new Vector();
		services.add(service);
		String file = new File(folder.getRoot(), "mux.xml").getPath();
		// The parser gets only the file path, so the values read back can come only from what was
		// written.
		new StreamingConfigExporter(file, services).save();

		MultiplexConfigParser parser = new MultiplexConfigParser(file, false);
		parser.parse();
		// firstElement throws if parsing produced no services, so an empty result fails the test
		// instead of passing it.
		VegaMuxService read = (VegaMuxService) parser.getServices().firstElement();

		assertEquals("Mux 1", read.getName());
		EntryList readHolder = read.getTableHolder();
		assertEquals(38000000, readHolder.getOwner().getValue());
		AddressRange readOutput = (AddressRange) readHolder.getFirstEntry();
		assertNotNull(readOutput);
		assertEquals(InetAddress.getByName("127.0.0.1"), readOutput.getAddress());
		assertEquals(5000, readOutput.getLowestPort());
		assertEquals(5001, readOutput.getMaxPort());
	}

	/** Two programs of an output fed from 239.1.0.1 ports 15000-15000 and 239.1.0.11 ports 5000-15000 read back with their own inputs. */
	@Test
	public void programsKeepTheirOwnInputs() throws Exception {
		// The service from MuxConfiguratorTest.output must hold programs 1 and 2, since the info
		// of both is looked up next.
		VegaMuxService service = MuxConfiguratorTest.output(new VegaMuxService(), 1);
		// Each program gets its own EntryList and cache, so the export has to write two separate
		// inputs.
		EntryList first = new EntryList(new ServiceTableCache());
		first.addEntry(new AddressRange(InetAddress.getByName("239.1.0.1"), 15000, 15000));
		EntryList second = new EntryList(new ServiceTableCache());
		second.addEntry(new AddressRange(InetAddress.getByName("239.1.0.11"), 5000, 15000));
		service.getServiceInfo((short) 1).setHost(first);
		service.getServiceInfo((short) 2).setHost(second);
		Vector services = new Vector();
		services.add(service);
		String file = new File(folder.getRoot(), "mux.xml").getPath();
		new StreamingConfigExporter(file, services).save();

		MultiplexConfigParser parser = new MultiplexConfigParser(file, false);
		parser.parse();
		VegaMuxService read = (VegaMuxService) parser.getServices().firstElement();

		AddressRange input = (AddressRange) read.getServiceInfo((short) 2).getHost().getFirstEntry();
		assertEquals(InetAddress.getByName("239.1.0.11"), input.getAddress());
		assertEquals(5000, input.getLowestPort());
	}

	/** A streaming service written and read back sends the same record: its name, as the dialog sets it. */
	@Test
	public void exportedStreamingServiceKeepsTheNameItSends() throws Exception {
		ServiceConfig service = new ServiceConfig();
		// The service name uses UTF-8 and the network name ISO-8859-1, so the round trip must keep
		// the charset of each field.
		service.setServiceName("Canal \u00d1", "UTF-8");
		service.setNetworkName("Red Sur", "ISO-8859-1");
		service.setSource(new TuningParams());
		service.setIpAddress("239.5.0.1");
		Vector services = new Vector();
		services.add(service);
		String file = new File(folder.getRoot(), "streaming.xml").getPath();
		new StreamingConfigExporter(file, services).save();

		ChannelXmlParser parser = new ChannelXmlParser(file, false);
		parser.parse();
		ServiceConfig read = (ServiceConfig) parser.getServices().firstElement();
		// Comparing toBytes of the original and of the read-back service checks the whole record
		// that is sent in one assertion.
		assertArrayEquals(service.toBytes(), read.toBytes());
		assertEquals("Red Sur", read.getNetworkName());
	}

	/** An Orion receiver service loaded from its file is sent under its name in the file's charset (it went as 'Tele ?uro', read as ISO-8859-1). */
	@Test
	public void orionServiceLoadsWithTheNameCharsetOfItsFile() throws Exception {
		File file = folder.newFile("orion.xml");
		// The bytes are ISO-8859-1, but the euro sign is written as the character reference
		// &#8364;, so the XML parser yields U+20AC whatever the byte encoding is. NameCharset
		// UTF-8 then decides how the name is encoded when it is sent.
		Files.write(file.toPath(), ("<StreamingConfiguration><OrionRcvService Name=\"Tele &#8364;uro\" NameCharset=\"UTF-8\" Status=\"2\"><InputInfo>"
				+ "<SatelliteInfo BroadcasterId=\"1\" NetworkId=\"0\" NetworkName=\"Unknown\" TransportStreamId=\"1\">"
				+ "<ProgramInfo Name=\"Tele &#8364;uro\" NameCharset=\"UTF-8\" PmtPid=\"6144\" ProgramId=\"24\" StreamingMode=\"2\"/>"
				+ "</SatelliteInfo></InputInfo></OrionRcvService></StreamingConfiguration>").getBytes("ISO-8859-1"));
		ChannelXmlParser parser = new ChannelXmlParser(file.getPath(), false);
		parser.parse();
		ServiceConfig read = ((OrionReceiverService) parser.getServices().firstElement()).getSettings();
		// The name is encoded with the charset read from the file, as it would be sent, and then
		// decoded again; the euro comes back only if that charset can encode it.
		byte[] sent = TextDescriptor3.encodeText(read.getServiceName(), read.getNameCharset());
		assertEquals("Tele \u20acuro", TextDescriptor3.decodeText(sent, (short) sent.length));
	}

	/** An Orion receiver row read back from the unit, saved and loaded, is sent on its transport stream (the file held the unit's id for the row as TransportStreamId). */
	@Test
	public void orionRowReadBackLoadsOnItsTransportStream() throws Exception {
		ServiceConfig service = new ServiceConfig();
		service.setSource(new TuningParams());
		service.setIpAddress("239.60.1.2");
		// as the read-back gives them: the transport stream's id, and the unit's id for the service
		service.setStreamId((short) 1);
		service.setServiceId((short) 2);
		OrionReceiverService row = new OrionReceiverService();
		row.setService(service);
		Vector rows = new Vector();
		rows.add(row);
		String file = new File(folder.getRoot(), "orion.stm").getPath();
		// The writer gets only the path, so the .stm name changes nothing about what is written.
		new StreamingConfigExporter(file, rows).save();

		ChannelXmlParser parser = new ChannelXmlParser(file, false);
		parser.parse();
		// The row has stream id 1 and service id 2, so reading either one into the other's place
		// would show up here.
		assertEquals(1, ((OrionReceiverService) parser.getServices().firstElement()).getSettings().getStreamId());
	}

	/** Export with the current IPMUX's SimulCrypt enabled but its configuration lacking the SCS log: the save fails instead of writing the file without SimulCrypt. */
	@Test
	public void aSimulcryptBlockThatCannotBeBuiltFailsTheExport() throws Exception {
		String sdp = "v=0\r\no=IPMUX 1 1 IN IP4 127.0.0.1\r\ns=NONE\r\nt=0 0\r\nm=application 16384 udp 0\r\n"
				+ "a=x-ethertv-firmware:3.8.12\r\n";
		IpmuxDevice device = (IpmuxDevice) DeviceFactory.parseEntry(new SessionDescription(sdp.getBytes(StandardCharsets.UTF_8)));
		device.setSimulcryptEnabled(true);
		SimulcryptConfig config = new SimulcryptConfig(false);
		// The missing SCS log is what keeps the SimulCrypt block from being built while SimulCrypt
		// stays enabled.
		config.setScsLog(null);
		device.setSimulcryptConfig(config);
		Vector services = new Vector();
		services.add(MuxConfiguratorTest.output(new VegaMuxService(), 1));
		// The exporter takes the current device from the device manager, so it is set just before
		// the save and reset to null in finally, even when the test fails.
		DeviceManager.getInstance().setActiveDevice(device);
		try {
			new StreamingConfigExporter(new File(folder.getRoot(), "mux.xml").getPath(), services).save();
			// Reached only if save returns normally, which means the file was written without the
			// SimulCrypt block.
			fail("exported without the SimulCrypt block");
		} catch (NetException expected) {
		} finally {
			DeviceManager.getInstance().setActiveDevice(null);
		}
	}
}
