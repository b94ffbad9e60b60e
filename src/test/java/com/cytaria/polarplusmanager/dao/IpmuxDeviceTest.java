package com.cytaria.polarplusmanager.dao;

import static com.cytaria.polarplusmanager.vegamux.MuxConfiguratorTest.output;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.simulcrypt.CaDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;
import com.cytaria.polarplusmanager.userinterface.MainWindowActionsTest;
import com.cytaria.polarplusmanager.vegamux.MultiplexOutputBuilder;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import stubs.device.DeviceStandIn;
import zenraro.application.user.ServiceManager;
import zenraro.tables.PagedSection;
import zenraro.tables.TransportStreamEntry;
import zenraro.tables.descriptor.ChannelListDescriptor;
import zenraro.tables.descriptor.ValuePair;

/**
 * An IPMUX output started through the device, as the window's Start does, on the device
 * stand-in, behind the licence check.
 */
public class IpmuxDeviceTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startedOutputReadsBackStarted() throws Exception
	{
		DeviceStandIn standIn = new DeviceStandIn(tmp.newFile("transponders.txt"), null);
		IpmuxDevice device = announcedOn(standIn);
		try
		{
			device.getController().getNewDriver().open();
			VegaMuxService out = output(new VegaMuxService(), 1);
			device.setService(out, null);
			device.startService(out);
			Vector read = device.getAllStreaming();
			assertEquals(1, read.size());
			int status = ((VegaMuxService) read.get(0)).getStatus();
			// 2 and 3 are the states the window counts as started (StartMultiplexingAction)
			assertTrue("read back with status " + status, status == 2 || status == 3);
		}
		finally
		{
			device.getController().getNewDriver().closeDevice();
			standIn.stop();
		}
	}

	/**
	 * Modify and View open a copy of the output (ScanDialog clones it): each table read back has
	 * its state in the copy, looked up by the table's id (not its version).
	 */
	@Test
	public void outputReadBackClonesWithEveryTableState() throws Exception
	{
		DeviceStandIn standIn = new DeviceStandIn(tmp.newFile("transponders.txt"), null);
		IpmuxDevice device = announcedOn(standIn);
		try
		{
			device.getController().getNewDriver().open();
			device.setService(output(new VegaMuxService(), 1), null);
			VegaMuxService copy = ((VegaMuxService) device.getAllStreaming().get(0)).clone();
			ServiceTableCache tables = (ServiceTableCache) copy.getTableHolder().getOwner();
			assertEquals(4, tables.getTableCount());
			for (java.util.Enumeration e = tables.getTableKeys(); e.hasMoreElements();)
			{
				zenraro.tables.Table table = (zenraro.tables.Table) e.nextElement();
				assertNotNull("no state for table " + table.getTableId(), copy.getTableState(table));
			}
		}
		finally
		{
			device.getController().getNewDriver().closeDevice();
			standIn.stop();
		}
	}

	/** A load first stops the device's streaming (DeviceManager.stopStreaming): its outputs go. */
	@Test
	public void stoppingAllStreamingRemovesTheOutputs() throws Exception
	{
		DeviceStandIn standIn = new DeviceStandIn(tmp.newFile("transponders.txt"), null);
		IpmuxDevice device = announcedOn(standIn);
		// the reset asks the device shown for its firmware; the device manager reads the settings
		MainWindowActionsTest.writeSettings();
		com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(device);
		try
		{
			device.getController().getNewDriver().open();
			device.setService(output(new VegaMuxService(), 1), null);
			device.setService(output(new VegaMuxService(), 2), null);
			device.stopAllStreaming();
			assertEquals(0, device.getAllStreaming().size());
		}
		finally
		{
			com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(null);
			device.getController().getNewDriver().closeDevice();
			standIn.stop();
		}
	}

	/**
	 * Manage LCN List(s): the output's NIT gives one network with its services at their LCNs
	 * (IpmuxDevice.collectServices, what the dialog shows), and LCNs changed there reach the device
	 * (failed while the list held the output's programs, which the dialog casts to networks).
	 */
	@Test
	public void lcnsOfTheOutputsNitAreShownAndChangedOnTheDevice() throws Exception
	{
		DeviceStandIn standIn = new DeviceStandIn(tmp.newFile("transponders.txt"), null);
		IpmuxDevice device = announcedOn(standIn);
		MainWindowActionsTest.writeSettings();
		ServiceManager rows = zenraro.application.user.DeviceManager.getInstance().getStreamingListView();
		try
		{
			device.getController().getNewDriver().open();
			VegaMuxService out = output(new VegaMuxService(), 1);
			ServiceTableCache tables = (ServiceTableCache) out.getTableHolder().getOwner();
			PagedSection nit = new PagedSection((short) 0x3001);
			TransportStreamEntry stream = new TransportStreamEntry(tables.getTransportStreamId(), tables.getOriginalNetworkId());
			ChannelListDescriptor lcns = new ChannelListDescriptor();
			lcns.setEntries(new Vector(Arrays.asList(new ValuePair((short) 1, true, (short) 11), new ValuePair((short) 2, true, (short) 12))));
			stream.getDescriptors().add(lcns);
			nit.addService(stream);
			out.addTable(nit);
			device.setService(out, null);
			rows.setConnections(device.getAllStreaming());
			Vector networks = IpmuxDevice.collectServices();
			NetworkTable network = (NetworkTable) networks.get(0);
			assertEquals(0x3001, network.getId());
			ServiceEntry second = network.findService((short) 2, tables.getTransportStreamId());
			assertEquals(12, second.getPcrPid());
			second.setPcrPid((short) 22);
			IpmuxDevice.updateLcn(networks);
			device.modifyService((VegaMuxService) rows.getItems().get(0), null);
			Vector read = new Vector();
			((VegaMuxService) device.getAllStreaming().get(0)).collectServices(read);
			assertEquals(22, ((NetworkTable) read.get(0)).findService((short) 2, tables.getTransportStreamId()).getPcrPid());
		}
		finally
		{
			rows.clear();
			device.getController().getNewDriver().closeDevice();
			standIn.stop();
		}
	}

	/**
	 * Simulcrypt on firmware v2.5 or later: Save sends the scrambling control groups to the IPMUX
	 * (beside the KeyCrypt's files), and they read back with their rate and port.
	 */
	@Test
	public void simulcryptScramblingGroupsReadBack() throws Exception
	{
		DeviceStandIn standIn = new DeviceStandIn(tmp.newFile("transponders.txt"), null);
		IpmuxDevice device = announcedOn(standIn);
		MainWindowActionsTest.writeSettings();
		SimulcryptDevice keyCrypt = new SimulcryptDevice();
		keyCrypt.setAddress(device.getAddress());
		keyCrypt.setPort(device.getPort());
		keyCrypt.setScsEnabled(true);
		keyCrypt.setEmmsEnabled(true);
		keyCrypt.driver = keyCrypt.createDriver(0);
		java.util.Hashtable devices = com.cytaria.polarplusmanager.DeviceManager.getInstance().getDeviceTable();
		devices.put("127.0.0.164", keyCrypt);
		try
		{
			device.getController().getNewDriver().open();
			keyCrypt.getController().getNewDriver().open();
			device.setSimulcryptEnabled(true);
			SimulcryptConfig config = new SimulcryptConfig(false);
			for (short id = 1; id <= 2; id++)
			{
				CaDescriptor scg = new CaDescriptor(id);
				scg.setVersion((short) (6 + id));
				scg.setKeyIndex(30000 + id);
				config.addComponent(scg);
			}
			device.setSimulcryptConfig(config);
			device.setSimulcryptConfiguration(new Vector());
			// as a Refresh reads them (IpmuxDevice.getAllStreaming)
			CaDescriptor read = (CaDescriptor) ((MultiplexOutputBuilder) device.getController()).getServiceRecords().get(1);
			assertEquals(Arrays.asList(8, 30002), Arrays.asList((int) read.getVersion(), read.getKeyIndex()));
		}
		finally
		{
			devices.remove("127.0.0.164");
			keyCrypt.getController().getNewDriver().closeDevice();
			device.getController().getNewDriver().closeDevice();
			standIn.stop();
		}
	}

	/** An IPMUX announced with firmware 3.8.12, its driver to the started stand-in as connect creates it. */
	private static IpmuxDevice announcedOn(DeviceStandIn standIn) throws Exception
	{
		String sdp = "v=0\r\no=IPMUX 1 1 IN IP4 127.0.0.1\r\ns=NONE\r\nt=0 0\r\nm=application 16384 udp 0\r\n"
				+ "a=x-ethertv-firmware:3.8.12\r\n";
		IpmuxDevice device = (IpmuxDevice) DeviceFactory.parseEntry(new SessionDescription(sdp.getBytes(StandardCharsets.UTF_8)));
		device.setPort(standIn.start(0));
		device.driver = device.createDriver(0);
		return device;
	}
}
