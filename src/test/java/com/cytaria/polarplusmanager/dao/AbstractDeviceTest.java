package com.cytaria.polarplusmanager.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Assume;
import org.junit.Test;

import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.userinterface.MainWindowActionsTest;
import com.cytaria.polarplusmanager.userinterface.actions.LoadOrionConfigurationAction;
import com.cytaria.polarplusmanager.userinterface.actions.LoadStreamingConfigurationAction;
import com.cytaria.polarplusmanager.xml.StreamingConfigExporter;

import stubs.device.DeviceStandIn;
import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.RowItem;
import zenraro.application.user.SatelliteLink;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.ServiceEntry;
import zenraro.application.user.ServiceEntry2;
import zenraro.application.user.UserStream;
import zenraro.application.user.orionencapsulator.EncapsulatedOutput;
import zenraro.application.user.orionrcv.OrionReceiverService;
import zenraro.application.user.orionrcv.PeerEndpoint;
import zenraro.newDriver.RpcManager;
import zenraro.tables.descriptor.cytaria.OrionDescriptor;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.Network;
import zenraro.satdata.SystemData;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;
import zenraro.satdata.Service;
import zenraro.satdata.ElementaryStream;

/**
 * Removing all services of a device restarts it; a read-back service stops and is removed, on the
 * device stand-in.
 */
public class AbstractDeviceTest
{
	@Test
	public void deleteAllServicesRestartsTheDevice() throws Exception
	{
		File data = File.createTempFile("transponders", ".txt");
		data.deleteOnExit();
		Files.write(data.toPath(), "11778000 7 Siete\n11778000 9 Nueve\n".getBytes("US-ASCII"));
		DeviceStandIn standIn = new DeviceStandIn(data, null);
		DvbsDevice device = new DvbsDevice();
		device.setAddress(InetAddress.getLoopbackAddress());
		device.setPort(standIn.start(0));
		device.setSecondaryUnit(new DeviceId((byte) 0, true, true));
		device.driver = device.createDriver(0);
		RpcManager rpc = device.getController().getNewDriver();
		try
		{
			rpc.open();
			rpc.setTunerConfiguration(ByteBuffer.allocate(32).putInt(18, 11778000).array());
			assertEquals(2, standIn.getServices().size());
			device.deleteAllServices();
			// the restart is sent without waiting for a reply
			for (int i = 0; i < 100 && !standIn.getServices().isEmpty(); i++)
				Thread.sleep(20);
			assertTrue(standIn.getServices().isEmpty());
		}
		finally
		{
			rpc.closeDevice();
			standIn.stop();
		}
	}

	@Test
	public void deleteAllServicesRestartsAnOlderDriverDevice() throws Exception
	{
		DeviceStandIn standIn = new DeviceStandIn(emptyData(), null);
		DvbsDevice device = olderDriverDeviceOn(standIn);
		try
		{
			// the restart reply is read: a refused or unanswered restart throws here
			device.deleteAllServices();
		}
		finally
		{
			standIn.stop();
		}
	}

	/** An older-driver service read back is stopped (the next read-back shows it stopped), then deleted (gone). */
	@Test
	public void stopThenDeleteOfAReadBackService() throws Exception
	{
		DeviceStandIn standIn = emptyStandIn();
		DvbsDevice device = olderDriverDeviceOn(standIn);
		ServiceConfig service = new ServiceConfig();
		service.setServiceName("Siete", "ISO-8859-1");
		service.setIpAddress("239.5.0.7");
		try
		{
			device.setService(service, null);
			BaseStream read = (BaseStream) device.getAllStreaming().get(0);
			device.stopService(read);
			assertEquals(1, ((BaseStream) device.getAllStreaming().get(0)).getStatus());
			device.deleteService(read);
			assertTrue(device.getAllStreaming().isEmpty());
		}
		finally
		{
			standIn.stop();
		}
	}

	/** A bridge read back in bridge mode gives its inputs the bridged state, whatever its announcement status. */
	@Test
	public void bridgeInBridgeModeReadsBackBridged() throws Exception
	{
		// the read-back looks for the bridge's inputs among the devices the device manager holds
		MainWindowActionsTest.writeSettings();
		DeviceStandIn standIn = new DeviceStandIn(emptyData(), null);
		BridgeDevice bridge = new BridgeDevice();
		bridge.setAddress(InetAddress.getLoopbackAddress());
		bridge.setPort(standIn.start(0));
		bridge.driver = bridge.createDriver(0);
		// reached by a manual connection
		bridge.setStatus((byte) 4);
		try
		{
			bridge.loadConfiguration();
			BridgeConfig config = new BridgeConfig();
			config.copyFrom(bridge.getBridgeConfig());
			config.setMode((byte) 2);
			config.setAddressByName("239.20.0.1");
			config.setPort(50000);
			config.setBandwidth(2);
			bridge.applyConfig(config, null);
			Vector rows = bridge.getAllStreaming();
			assertEquals(2, rows.size());
			for (Object row : rows)
				assertEquals(3, ((RowItem) row).getStatus());
		}
		finally
		{
			standIn.stop();
		}
	}

	/**
	 * A bridge in bridge mode reads back the announced MPTS stream it bridges as its input with the
	 * stream's port (ServiceEntry2 took -1 from getNumber, and an "Unknown" input stood beside it).
	 */
	@Test
	public void bridgeReadsBackTheAnnouncedStreamItBridgesWithItsPort() throws Exception
	{
		DeviceStandIn standIn = emptyStandIn();
		BridgeDevice bridge = new BridgeDevice();
		bridge.setAddress(InetAddress.getLoopbackAddress());
		bridge.setPort(standIn.start(0));
		bridge.driver = bridge.createDriver(0);
		String sdp = "v=0\r\no=EtherTV_DVBS_Q 1 1 IN IP4 127.0.0.2\r\ns=MPTS\r\nt=0 0\r\na=x-level:UP\r\n"
				+ "m=video 50000 udp 33\r\nc=IN IP4 239.20.0.1/16\r\na=x-ethertv-tsmode:MPTS\r\n";
		DvbsDevice source = new DvbsDevice();
		source.setAddress(InetAddress.getByName("127.0.0.2"));
		source.setInitialized(true);
		source.addService(new UserStream(new SessionDescription(sdp.getBytes("US-ASCII"))));
		// held by the device manager, as addDevice keeps it behind its licence read
		com.cytaria.polarplusmanager.DeviceManager.getInstance().getDeviceTable().put("127.0.0.20", source);
		try
		{
			bridge.loadConfiguration();
			BridgeConfig config = new BridgeConfig();
			config.copyFrom(bridge.getBridgeConfig());
			config.setMode((byte) 2);
			config.setAddressByName("239.20.0.1");
			config.setPort(50000);
			config.setBandwidth(1);
			bridge.applyConfig(config, null);
			Vector rows = bridge.getAllStreaming();
			assertEquals(1, rows.size());
			assertEquals(50000, ((ServiceEntry2) rows.get(0)).getPort());
		}
		finally
		{
			com.cytaria.polarplusmanager.DeviceManager.getInstance().removeDevice(source);
			standIn.stop();
		}
	}

	/**
	 * A stream announced at an address that only begins with the bridge's address (239.20.0.10
	 * beside 239.20.0.1), on a port of the bridge's range, is not read back as the bridge's input.
	 */
	@Test
	public void bridgeDoesNotTakeAStreamWhoseAddressOnlyBeginsWithItsOwn() throws Exception
	{
		DeviceStandIn standIn = emptyStandIn();
		BridgeDevice bridge = new BridgeDevice();
		bridge.setAddress(InetAddress.getLoopbackAddress());
		bridge.setPort(standIn.start(0));
		bridge.driver = bridge.createDriver(0);
		String sdp = "v=0\r\no=EtherTV_DVBS_Q 1 1 IN IP4 127.0.0.2\r\ns=MPTS\r\nt=0 0\r\na=x-level:UP\r\n"
				+ "m=video 50000 udp 33\r\nc=IN IP4 239.20.0.10/16\r\na=x-ethertv-tsmode:MPTS\r\n";
		DvbsDevice source = new DvbsDevice();
		source.setAddress(InetAddress.getByName("127.0.0.2"));
		source.setInitialized(true);
		source.addService(new UserStream(new SessionDescription(sdp.getBytes("US-ASCII"))));
		com.cytaria.polarplusmanager.DeviceManager.getInstance().getDeviceTable().put("127.0.0.20", source);
		try
		{
			bridge.loadConfiguration();
			BridgeConfig config = new BridgeConfig();
			config.copyFrom(bridge.getBridgeConfig());
			config.setMode((byte) 2);
			config.setAddressByName("239.20.0.1");
			config.setPort(50000);
			config.setBandwidth(1);
			bridge.applyConfig(config, null);
			Vector rows = bridge.getAllStreaming();
			assertEquals(1, rows.size());
			assertEquals("239.20.0.1", ((ServiceEntry2) rows.get(0)).getHost());
		}
		finally
		{
			com.cytaria.polarplusmanager.DeviceManager.getInstance().removeDevice(source);
			standIn.stop();
		}
	}

	/** An Orion receiver's Stop and Start reach its DVB-S unit: Stop stops the unit's service, Start runs it again. */
	@Test
	public void orionReceiverStopsAndStartsItsService() throws Exception
	{
		DeviceStandIn standIn = emptyStandIn();
		DvbsDevice dvbs = olderDriverDeviceOn(standIn);
		OrionReceiver orion = orionReceiverOf(dvbs, new BridgeDevice());
		ServiceConfig service = new ServiceConfig();
		service.setServiceName("Siete", "ISO-8859-1");
		service.setIpAddress("239.5.0.7");
		try
		{
			dvbs.setService(service, null);
			OrionReceiverService row = new OrionReceiverService();
			row.setSettings((ServiceConfig) dvbs.getAllStreaming().get(0));
			orion.stopService(row);
			assertEquals(1, ((BaseStream) dvbs.getAllStreaming().get(0)).getStatus());
			orion.startService(row);
			assertEquals(3, ((BaseStream) dvbs.getAllStreaming().get(0)).getStatus());
		}
		finally
		{
			standIn.stop();
		}
	}

	/**
	 * Modify of a stopped Orion receiver service with an IP input: the dialog's copy (clone) keeps
	 * its values, and the change saved into it reaches the bridge unit on Start (failed while
	 * clone wrote into the copy's settings before it had any).
	 */
	@Test
	public void orionReceiverModifyKeepsItsValuesAndStartSendsTheChange() throws Exception
	{
		DeviceStandIn standIn = emptyStandIn();
		DvbsDevice dvbs = olderDriverDeviceOn(standIn);
		BridgeDevice bridge = bridgeAnnouncedWithV3812();
		OrionReceiver orion = orionReceiverOf(dvbs, bridge);
		ServiceConfig service = new ServiceConfig();
		service.setServiceName("Siete", "ISO-8859-1");
		service.setIpAddress("127.0.0.1");
		service.setPort(50000);
		OrionReceiverService row = new OrionReceiverService();
		row.setSettings(service);
		row.connect(new PeerEndpoint(InetAddress.getByName("239.42.0.1"), 5004));
		try
		{
			// as the open of an Orion receiver reads its bridge unit's configuration
			bridge.loadConfiguration();
			orion.setService(row, null);
			orion.stopService(row);
			OrionReceiverService copy = row.clone();
			assertEquals("239.42.0.1:5004", copy.getPeer().getAddress().getHostAddress() + ":" + copy.getPeer().getPort());
			assertEquals(50000, copy.getPort());
			assertEquals(5004, copy.getBridge().getPort());
			copy.connect(new PeerEndpoint(InetAddress.getByName("239.42.0.9"), 5006));
			row.copyFrom(copy);
			orion.modifyService(row, null);
			assertEquals("239.42.0.9:5006", heldBy(bridge));
		}
		finally
		{
			standIn.stop();
		}
	}

	/**
	 * A stopped Orion receiver service read back from the device, modified, is set again on Start:
	 * its empty description reads back as "Undefined charset", which takes no bytes (failed while
	 * the charset name threw out of getEncodedLength on the newer-driver DVB-S unit).
	 */
	@Test
	public void orionReceiverServiceReadBackAndModifiedIsSetAgainOnStart() throws Exception
	{
		DeviceStandIn standIn = emptyStandIn();
		DvbsDevice dvbs = newerDriverUnitOn(standIn, null);
		BridgeDevice bridge = bridgeAnnouncedWithV3812();
		OrionReceiver orion = orionReceiverOf(dvbs, bridge);
		ServiceConfig service = new ServiceConfig();
		service.setName("MPTS Service", "ISO-8859-1");
		service.setSource(new TuningParams(11778000, (byte) 0, (byte) 0, 27500, (byte) 3, 0));
		service.setIpAddress("127.0.0.1");
		service.setPort(50000);
		OrionReceiverService row = new OrionReceiverService();
		row.setSettings(service);
		row.connect(new PeerEndpoint(InetAddress.getByName("239.42.5.9"), 7042));
		try
		{
			bridge.loadConfiguration();
			orion.setService(row, null);
			orion.stopService(row);
			OrionReceiverService read = (OrionReceiverService) orion.getAllStreaming().get(0);
			OrionReceiverService copy = read.clone();
			copy.connect(new PeerEndpoint(InetAddress.getByName("239.42.5.9"), 7044));
			read.copyFrom(copy);
			orion.modifyService(read, null);
			assertEquals("239.42.5.9:7044", heldBy(bridge));
		}
		finally
		{
			standIn.stop();
		}
	}

	/**
	 * Load Orion Configuration on an Orion receiver whose DVB-S unit (0x09A1) runs firmware v3.8.12
	 * sets the saved service on that unit, named (the receiver's own unit, its product id, made the
	 * parser build a plain ServiceConfig, which that firmware's setService cannot take), with its
	 * program (it went passed through, program 0: the file holds no PID mode).
	 */
	@Test
	public void loadOrionConfigurationSetsTheServiceOnAV3812Unit() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DeviceStandIn standIn = emptyStandIn();
		DvbsDevice dvbs = newerDriverUnitOn(standIn, "v3.8.12");
		BridgeDevice bridge = bridgeAnnouncedWithV3812();
		OrionReceiver orion = orionReceiverOf(dvbs, bridge);
		File saved = File.createTempFile("orion", ".stm");
		saved.deleteOnExit();
		Files.write(saved.toPath(), ("<StreamingConfiguration><OrionRcvService Name=\"Orion Receiver Service\" Status=\"2\"><InputInfo>"
				+ "<SatelliteInfo BroadcasterId=\"1\" NetworkId=\"0\" NetworkName=\"Unknown\" TransportStreamId=\"1\">"
				+ "<DeliverySystemInfo Bandwidth=\"8\" Frequency=\"11778000\" Modulation=\"0\" Polarization=\"0\" SymbolRate=\"27500\" TransmisionMode=\"-1\" Zone=\"-1\" fecInner=\"1\"/>"
				+ "<ProgramInfo Name=\"Veintiuno\" PmtPid=\"8191\" ProgramId=\"22\" SlotAssociation=\"0\" StreamingInfo=\"127.0.0.1:50000\" StreamingMode=\"2\"/>"
				+ "</SatelliteInfo></InputInfo><OutputInfo BitRate=\"0\" StreamMode=\"0\"/></OrionRcvService></StreamingConfiguration>").getBytes("ISO-8859-1"));
		com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(orion);
		try
		{
			bridge.loadConfiguration();
			Method load = LoadStreamingConfigurationAction.class.getDeclaredMethod("loadConfiguration", String.class, AbstractDevice.class, ProgressDialog.class);
			load.setAccessible(true);
			load.invoke(new LoadOrionConfigurationAction(), saved.getPath(), orion, new ProgressDialog());
			assertEquals("Veintiuno", ((BaseStream) dvbs.getAllStreaming().get(0)).getServiceName());
			assertEquals(22, ((ServiceConfig) dvbs.getAllStreaming().get(0)).getPmtPid());
		}
		finally
		{
			com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(null);
			standIn.stop();
		}
	}

	/**
	 * A service without an IP input, as Create Orion Service makes it (no peer), copies for Modify
	 * with its values; the IP input saved into the copy reaches the bridge unit on Start (clone
	 * threw NullPointerException on the missing peer: an empty dialog).
	 */
	@Test
	public void aServiceWithoutAnIpInputCopiesForModify() throws Exception
	{
		DeviceStandIn standIn = emptyStandIn();
		BridgeDevice bridge = bridgeAnnouncedWithV3812();
		OrionReceiver orion = orionReceiverOf(olderDriverDeviceOn(standIn), bridge);
		com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(orion);
		try
		{
			bridge.loadConfiguration();
			DeviceManager.getInstance().getStreamingListView().clear();
			DeviceManager.getInstance().addOrionReceiverService(new TStream((short) 3), 1);
			OrionReceiverService row = (OrionReceiverService) DeviceManager.getInstance().getStreamingListView().getConnections().get(0);
			OrionReceiverService copy = row.clone();
			assertEquals(null, copy.getPeer());
			assertEquals(3, copy.getSettings().getStreamId());
			copy.connect(new PeerEndpoint(InetAddress.getByName("239.42.0.9"), 5006));
			row.copyFrom(copy);
			orion.setService(row, null);
			assertEquals("239.42.0.9:5006", heldBy(bridge));
		}
		finally
		{
			com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(null);
			standIn.stop();
		}
	}

	/**
	 * Create Orion Service on an MPE program (type 12, a stream of type 13) goes on to ask its
	 * destination (it was refused as "not a valid MPE service": the streams were looked for among
	 * the CA descriptors). Headless, the destination dialog cannot open.
	 */
	@Test(expected = HeadlessException.class)
	public void anMpeProgramIsAskedItsDestination() throws Exception
	{
		Assume.assumeTrue(GraphicsEnvironment.isHeadless());
		Service program = new Service(21);
		program.setServiceType((byte) 12);
		program.addSubService(new ElementaryStream((short) 0x1501, (byte) 13));
		DeviceManager.getInstance().addOrionReceiverFromProgram(null, program, true);
	}

	/**
	 * Create Orion Service (29) on an Orion program (address type 2, SPTS over IP: no bridge) gives
	 * the row the broadcaster it was made from, where View and Modify look up its source, and its IP
	 * output to the target (both were unset: the dialog opened empty and refused to save).
	 */
	@Test
	public void anOrionProgramsNewRowHasItsSourceAndTarget() throws Exception
	{
		DeviceStandIn standIn = emptyStandIn();
		OrionReceiver orion = orionReceiverOf(newerDriverUnitOn(standIn, "v3.8.12"), bridgeAnnouncedWithV3812());
		Broadcaster satellite = new Broadcaster(0, 201, "Hispa");
		Network network = new Network((short) 1, "Red", "ISO-8859-1", 0);
		network.addTransportStream(new TStream((short) 1));
		satellite.addTransport(network);
		Service program = new Service(22);
		program.setServiceType((byte) 0x90);
		program.setTransportStreamId((short) 1);
		program.setStreamId((short) 1);
		OrionDescriptor destination = new OrionDescriptor((byte) 2);
		destination.setAddress(InetAddress.getByName("239.43.2.7"));
		destination.setLinkType((byte) 1);
		program.getTableInfo().add(destination);
		com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(orion);
		try
		{
			DeviceManager.getInstance().getStreamingListView().clear();
			DeviceManager.getInstance().addOrionReceiverFromProgram(satellite, program, true);
			OrionReceiverService row = (OrionReceiverService) DeviceManager.getInstance().getStreamingListView().getConnections().get(0);
			assertEquals(201, row.getSettings().getVersion());
			assertTrue(row.isIpOutputEnabled());
		}
		finally
		{
			com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(null);
			standIn.stop();
		}
	}

	/** Rows read back without a bridge (here multi-stream, link type 3) copy for Modify and View (clone threw NullPointerException). */
	@Test
	public void aRowWithoutABridgeCopiesForModify() throws Exception
	{
		OrionReceiverService copy = ((OrionReceiverService) readBack(2, true).get(1)).clone();
		assertEquals("239.43.0.2", copy.getSettings().getIpAddress());
		assertEquals(3, copy.getLinkType());
	}

	/** Multi-stream rows read back take their streams' state: stopped reads Stop (they read No Config, so Stop and Delete skipped them). */
	@Test
	public void rowsReadBackTakeTheirStreamsState() throws Exception
	{
		for (Object row : readBack(2, true))
			assertEquals("Stop", ((RowItem) row).getStatusName());
	}

	/**
	 * A multicast stream alone, its bridge never configured (no slot), reads back running as each of
	 * several: no IP input, no bridge, link type 3 (it read as a gateway row, input 127.0.0.1:0).
	 */
	@Test
	public void aLoneStreamOnANeverConfiguredBridgeReadsBackAsEachOfSeveral() throws Exception
	{
		OrionReceiverService row = (OrionReceiverService) readBack(1, false).get(0);
		assertEquals("Running", row.getStatusName());
		assertEquals(null, row.getPeer());
		assertEquals(3, row.getLinkType());
		assertEquals(null, row.getBridge());
	}

	/**
	 * A service read back from a newer-driver unit below v3.8.12 keeps its program (the PMT PID
	 * field it was set with), which Modify selects (it read 0: the dialog refused to save).
	 */
	@Test
	public void aServiceReadBackKeepsItsProgram() throws Exception
	{
		DeviceStandIn standIn = emptyStandIn();
		DvbsDevice dvbs = newerDriverUnitOn(standIn, null);
		ServiceEntry service = new ServiceEntry();
		service.setPmtPid((short) 21);
		service.setIpAddress("239.43.0.1");
		try
		{
			dvbs.setService(service, null);
			assertEquals(21, ((ServiceConfig) dvbs.getAllStreaming().get(0)).getPmtPid());
		}
		finally
		{
			standIn.stop();
		}
	}

	/**
	 * Save Orion Configuration (135) in a new run, after connect and Refresh: the rows read back
	 * take the unit's last tuning as their source (no tuning was read until a tune in that run: a
	 * NullPointerException in the exporter, "Error writing").
	 */
	@Test
	public void aNewRunSavesTheServicesReadBack() throws Exception
	{
		DeviceStandIn standIn = emptyStandIn();
		DvbsDevice dvbs = olderDriverDeviceOn(standIn);
		dvbs.driver.initTuner(dvbs.getDeviceType());
		ServiceConfig service = new ServiceConfig();
		service.setIpAddress("239.43.0.1");
		service.setPid((short) 0x100, new ElementaryStream((short) 0x100, (byte) 13));
		File saved = File.createTempFile("orion", ".stm");
		saved.deleteOnExit();
		try
		{
			// the unit's last tuning, from the run before
			dvbs.getController().configureTuner(new SatelliteLink(), new TuningParams(11778000, (byte) 0, (byte) 0, 27500, (byte) 3, 0), 0, (byte) 0);
			dvbs.setService(service, null);
			// a new run: the unit connected again, its services read back
			dvbs.driver = dvbs.createDriver(0);
			dvbs.driver.initTuner(dvbs.getDeviceType());
			Vector rows = orionReceiverOf(dvbs, new BridgeDevice()).getAllStreaming();
			new StreamingConfigExporter(saved.getPath(), rows).export();
			assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").contains("Frequency=\"11778000\""));
		}
		finally
		{
			standIn.stop();
		}
	}

	/**
	 * Save Orion Configuration (135) after Start on a v3.8.12 unit: a row read back without PIDs is
	 * written without a PID, which the parser reads as the program's (getPids()[0] threw
	 * ArrayIndexOutOfBoundsException: "Error writing").
	 */
	@Test
	public void aRowReadBackWithoutPidsIsSaved() throws Exception
	{
		DeviceStandIn standIn = emptyStandIn();
		DvbsDevice dvbs = newerDriverUnitOn(standIn, "v3.8.12");
		ServiceEntry service = new ServiceEntry();
		service.setServiceName("Canal", "ISO-8859-1");
		service.setTag((byte) 0);
		service.setIpAddress("239.43.2.7");
		File saved = File.createTempFile("orion", ".stm");
		saved.deleteOnExit();
		try
		{
			dvbs.setService(service, null);
			new StreamingConfigExporter(saved.getPath(), orionReceiverOf(dvbs, new BridgeDevice()).getAllStreaming()).export();
			assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").contains("StreamingInfo=\"239.43.2.7:"));
		}
		finally
		{
			standIn.stop();
		}
	}

	/** The newer-driver DVB-S unit 0x09A1 on the stand-in, with the firmware it announced (or none), its driver opened as connect does. */
	private static DvbsDevice newerDriverUnitOn(DeviceStandIn standIn, String firmware) throws Exception
	{
		DvbsDevice dvbs = olderDriverDeviceOn(standIn);
		dvbs.setSecondaryUnit(new DeviceId((byte) 0, true, true));
		if (firmware != null)
			dvbs.getNameFormat().setVersion(firmware);
		dvbs.driver = dvbs.createDriver(0);
		dvbs.driver.initTuner(dvbs.getDeviceType());
		return dvbs;
	}

	/** What an Orion receiver reads back of n multicast streams (stream type 2) set on its DVB-S unit, stopped or not. */
	private static Vector readBack(int n, boolean stopped) throws Exception
	{
		DeviceStandIn standIn = emptyStandIn();
		DvbsDevice dvbs = olderDriverDeviceOn(standIn);
		try
		{
			for (int i = 1; i <= n; i++)
			{
				ServiceConfig service = new ServiceConfig();
				service.setIpAddress("239.43.0." + i);
				service.setStreamType((byte) 2);
				dvbs.setService(service, null);
				if (stopped)
					dvbs.stopService(service);
			}
			return orionReceiverOf(dvbs, new BridgeDevice()).getAllStreaming();
		}
		finally
		{
			standIn.stop();
		}
	}

	/**
	 * An Orion encapsulator's MPTS-over-IP output (239.37.8.1:7337, bit rate 6000000), started
	 * through the device, reads back running (its bridge unit announced UP); its IPMUX unit, with no
	 * firmware announced, writes the output's channel group with 150994962 and reads it back with
	 * 150994963.
	 */
	@Test
	public void orionEncapsulatorIpOutputStartedReadsBackRunning() throws Exception
	{
		DeviceStandIn standIn = emptyStandIn();
		int port = standIn.start(0);
		OrionEncapsulatorDevice orion = new OrionEncapsulatorDevice();
		for (String unit : new String[] {"8ff", "aff", "c01"})
		{
			String sdp = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=NONE\r\nt=0 0\r\nm=application " + port + " udp 0\r\n"
					+ "a=x-product:200 7f000001 " + unit + " 7f000001\r\na=x-level:UP\r\n";
			AbstractDevice device = DeviceFactory.parseEntry(new SessionDescription(sdp.getBytes("US-ASCII")));
			device.setPort(port);
			device.driver = device.createDriver(0);
			device.driver.initTuner(device.getDeviceType());
			orion.addEncoder(device);
		}
		orion.driver = orion.createDriver(0);
		// as the connect (DeviceManager.openAdapter) loads it
		((BridgeDevice) orion.getEncoder(2)).loadConfiguration();
		EntryList input = new EntryList(new ServiceTableCache());
		input.addEntry(new AddressRange(InetAddress.getByName("239.37.8.1"), 7337));
		EncapsulatedOutput output = new EncapsulatedOutput(orion);
		output.addService(input);
		((ServiceTableCache) output.getMainEntry().getOwner()).setBitRate(6000000);
		// the read-back takes the IPMUX unit's firmware from the open device
		com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(orion);
		try
		{
			orion.setService(output, null);
			orion.startService(output);
			assertEquals(2, ((RowItem) orion.getAllStreaming().get(0)).getStatus());
		}
		finally
		{
			com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(null);
			standIn.stop();
		}
	}

	/** Load Encapsulation Info of a file without outputs: the empty list is applied (97 / 0 threw ArithmeticException). */
	@Test
	public void orionEncapsulatorAppliesAnEmptyOutputList() throws Exception
	{
		MainWindowActionsTest.writeSettings();
		new OrionEncapsulatorDevice().applyServiceSettings(null, new Vector(), null);
	}

	/** An Orion receiver of the DVB-S unit and a bridge unit on its stand-in, the drivers as connect makes them. */
	private static OrionReceiver orionReceiverOf(DvbsDevice dvbs, BridgeDevice bridge) throws Exception
	{
		bridge.setAddress(InetAddress.getLoopbackAddress());
		bridge.setPort(dvbs.getPort());
		bridge.driver = bridge.createDriver(0);
		OrionReceiver orion = new OrionReceiver();
		orion.addEncoder(dvbs);
		orion.addEncoder(bridge);
		orion.driver = orion.createDriver(0);
		return orion;
	}

	/** A bridge unit announced with firmware v3.8.12: the configuration with the switching delay. */
	private static BridgeDevice bridgeAnnouncedWithV3812()
	{
		BridgeDevice bridge = new BridgeDevice();
		bridge.getNameFormat().setVersion("v3.8.12");
		return bridge;
	}

	/** The address and port the bridge unit holds, read back from the device. */
	private static String heldBy(BridgeDevice bridge) throws Exception
	{
		bridge.loadConfiguration();
		return bridge.getBridgeConfig().getAddressString() + ":" + bridge.getBridgeConfig().getPort();
	}

	/** A stand-in with no transponders, the settings written and an empty data base, as at start. */
	private static DeviceStandIn emptyStandIn() throws Exception
	{
		MainWindowActionsTest.writeSettings();
		DeviceManager.getInstance().setSystemData(new SystemData());
		return new DeviceStandIn(emptyData(), null);
	}

	private static File emptyData() throws Exception
	{
		File data = File.createTempFile("transponders", ".txt");
		data.deleteOnExit();
		return data;
	}

	/** A DVB-S receiver on the older driver (no secondary unit), its driver to the stand-in as connect creates it. */
	private static DvbsDevice olderDriverDeviceOn(DeviceStandIn standIn) throws Exception
	{
		DvbsDevice device = new DvbsDevice();
		device.setAddress(InetAddress.getLoopbackAddress());
		device.setPort(standIn.start(0));
		device.driver = device.createDriver(0);
		return device;
	}
}
