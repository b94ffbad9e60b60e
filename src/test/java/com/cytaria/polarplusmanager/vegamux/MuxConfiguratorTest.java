/*
 * Builds two outputs through MuxConfigurator against a DeviceStandIn on the loopback address and
 * checks the slot ids they receive. The static helper output prepares each VegaMuxService: an
 * input EntryList backed by a ServiceTableCache of two Multiplex services, plus the output's own
 * tables and destination address. The device starts before the driver opens. The finally block
 * closes the driver and then stops the device, so a failed assertion still releases them.
 */
package com.cytaria.polarplusmanager.vegamux;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.ChannelKey;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.NameValuePair;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;

import stubs.device.DeviceStandIn;
import zenraro.tables.EntrySection;
import zenraro.tables.PatTable;

/**
 * Building MPTS outputs on the device stand-in, behind the licence check: the controller of an
 * IPMUX with current firmware, and two outputs, each carrying the two services of an input.
 */
public class MuxConfiguratorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An output as the UI makes it, with an input whose SI tables are loaded (also a mux module's service). */
	public static <T extends VegaMuxService> T output(T out, int n) throws Exception
	{
		ServiceTableCache cache = new ServiceTableCache();
		cache.addTable(new PatTable((short) n));
		cache.addTable(new EntrySection((short) 1));
		// Service 1 gets PMT PID 0x100 and PCR PID 0x101, and service 2 gets 0x200 and 0x201. Each
		// service carries one stream keyed by ChannelKey (2, its PCR PID).
		for (short id = 1; id <= 2; id++)
		{
			Multiplex m = new Multiplex(id);
			m.setPmtPid((short) (0x100 * id));
			m.setPcrPid((short) (0x100 * id + 1));
			m.addStream(new ChannelKey((byte) 2, (short) (0x100 * id + 1)));
			cache.addService(m, null);
		}
		EntryList input = new EntryList(cache);
		// Input n listens on 239.1.0.n port 5000, and output n below sends to 239.10.0.n port
		// 50000. The two outputs in the test therefore differ only by n.
		input.addEntry(new AddressRange(InetAddress.getByName("239.1.0." + n), 5000));
		out.getTableHolder().getOwner().setIndex(0);
		out.addTable(new PatTable((short) 1));
		out.addTable(new EntrySection((short) 1));
		out.getTableHolder().addEntry(new AddressRange(InetAddress.getByName("239.10.0." + n), 50000));
		out.addInput(input);
		return out;
	}

	@Test
	public void twoOutputsAreBuiltOnTheDevice() throws Exception
	{
		DeviceStandIn device = new DeviceStandIn(tmp.newFile("transponders.txt"), null);
		IpmuxDevice ipmux = new IpmuxDevice();
		ipmux.setAddress(InetAddress.getLoopbackAddress());
		// start(0) returns the port the device listens on, and the IPMUX record is pointed at it
		// on loopback.
		ipmux.setPort(device.start(0));
		ipmux.setNameFormat(new NameValuePair("v3.8.12", ""));
		MuxConfigurator controller = new MuxConfigurator(ipmux, 0);
		try
		{
			// The driver is opened before any createOutput call.
			controller.getNewDriver().open();
			VegaMuxService first = output(new VegaMuxService(), 1);
			VegaMuxService second = output(new VegaMuxService(), 2);
			// Both outputs are given a null second argument.
			controller.createOutput(first, null);
			controller.createOutput(second, null);
			// Slot ids follow creation order, 1 and then 2, and the device afterwards lists
			// exactly those two slots.
			assertEquals(Arrays.asList((byte) 1, (byte) 2), Arrays.asList(first.getSlotId(), second.getSlotId()));
			assertEquals(Arrays.asList((byte) 1, (byte) 2), controller.getNewDriver().listSlotIds());
		}
		finally
		{
			// The driver is closed before the device stops, and this runs even when an assertion
			// above has failed.
			controller.getNewDriver().closeDevice();
			device.stop();
		}
	}
}
