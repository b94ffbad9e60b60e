package stubs.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import zenraro.NetException;
import zenraro.newDriver.RpcManager;
import zenraro.tables.PatTable;
import zenraro.tables.SectionPacket;

/**
 * One RpcManager job end to end against the device stand-in on a free loopback port: the
 * device's identity read, a tuning setting written and read back, the services it then holds
 * (as a list and as the PAT a scan filters).
 */
public class DeviceStandInTest
{
	@Test
	public void identityAndTunerSettingRoundTrip() throws Exception
	{
		File data = File.createTempFile("transponders", ".txt");
		data.deleteOnExit();
		try (FileWriter w = new FileWriter(data))
		{
			w.write("11778000 7 Siete\n11778000 9 Nueve\n12226000 4 Cuatro\n");
		}
		DeviceStandIn device = new DeviceStandIn(data, "0123456789abcdef".getBytes("US-ASCII"));
		int port = device.start(0);
		RpcManager manager = new RpcManager(InetAddress.getLoopbackAddress(), port, "0123456789abcdef".getBytes("US-ASCII"));
		try
		{
			manager.open();
			assertEquals("v3.8.12 stand-in", manager.getProductName());
			assertEquals(6, manager.getMacAddress().length);

			byte[] tuning = ByteBuffer.allocate(32).putInt(0, 9750000).putInt(18, 11778000).putInt(22, 27500).array();
			manager.setTunerConfiguration(tuning);
			assertArrayEquals(tuning, manager.getTunerConfiguration());
			assertEquals(Arrays.asList((byte) 7, (byte) 9), manager.getServiceList());
			// the scan's PAT of that transponder: services 7 and 9
			byte[] filter = {0, 0, 0, 0, 0, 1, 0, 0};
			byte[] mask = {-1, 0, 0, 0, 0, 1, -1, 0};
			PatTable pat = new PatTable();
			pat.parse(new Vector(Arrays.asList(new SectionPacket(manager.filterTable((short) 0, filter, mask, (byte) 8, 3000), 0))));
			assertEquals(2, pat.getEntryCount());
			manager.setReadingTimeout(3000);
			assertEquals(3000, manager.getReadingTimeout());
		}
		finally
		{
			manager.closeDevice();
			device.stop();
		}
	}

	@Test
	public void filterWithoutDataRestoresTheReadingTimeout() throws Exception
	{
		File data = File.createTempFile("transponders", ".txt");
		data.deleteOnExit();
		DeviceStandIn device = new DeviceStandIn(data, null);
		RpcManager manager = new RpcManager(InetAddress.getLoopbackAddress(), device.start(0), null);
		try
		{
			manager.open();
			manager.setReadingTimeout(3000);
			// nothing tuned: the device answers the read with no data
			try
			{
				manager.filterTable((short) 0, new byte[8], new byte[8], (byte) 8, 500);
				fail("filtered a section from an untuned device");
			}
			catch (NetException e)
			{
			}
			assertEquals(3000, manager.getReadingTimeout());
		}
		finally
		{
			manager.closeDevice();
			device.stop();
		}
	}
}
