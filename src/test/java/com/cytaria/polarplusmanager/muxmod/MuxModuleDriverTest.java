package com.cytaria.polarplusmanager.muxmod;

import static com.cytaria.polarplusmanager.vegamux.MuxConfiguratorTest.output;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.DeviceFactory;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;

import stubs.device.DeviceStandIn;

/**
 * A mux module announcing the newer driver creates its services on the device stand-in, behind
 * the licence check, and lists them back.
 */
public class MuxModuleDriverTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createdServicesAreListedBack() throws Exception
	{
		File data = tmp.newFile("transponders.txt");
		Files.write(data.toPath(), "units 7ff 1 1102 1\n".getBytes(StandardCharsets.US_ASCII));
		DeviceStandIn standIn = new DeviceStandIn(data, null);
		// The origin user names no device kind, so the x-product code decides the type.
		String sdp = "v=0\r\no=x 1 1 IN IP4 127.0.0.1\r\ns=NONE\r\nt=0 0\r\nm=application 16384 udp 0\r\n"
				+ "a=x-product:7ff 1 1102 1\r\n";
		AbstractDevice device = DeviceFactory.parseEntry(new SessionDescription(sdp.getBytes(StandardCharsets.UTF_8)));
		device.setPort(standIn.start(0));
		// The driver is built on the device after its port is set; the 0 is the same argument the
		// other tests pass to createDriver.
		MuxModuleDriver driver = new MuxModuleDriver(device, 0);
		try
		{
			driver.getNewDriver().open();
			MultiInputMux first = output(new MultiInputMux(), 1);
			MultiInputMux second = output(new MultiInputMux(), 2);
			driver.createService(first, null);
			driver.createService(second, null);
			// createService assigns slot ids in creation order, 1 then 2.
			assertEquals(Arrays.asList((byte) 1, (byte) 2), Arrays.asList(first.getSlotId(), second.getSlotId()));
			Vector services = driver.getServices();
			assertEquals(2, services.size());
			for (int i = 0; i < 2; i++)
			{
				MultiInputMux read = (MultiInputMux) services.get(i);
				// The first table holder entry is the output address, which for output n is
				// 239.10.0.n; each output's table cache holds two services.
				AddressRange output = (AddressRange) read.getTableHolder().getFirstEntry();
				assertEquals(InetAddress.getByName("239.10.0." + (i + 1)), output.getAddress());
				assertEquals(2, ((ServiceTableCache) read.getTableHolder().getOwner()).getServices().size());
			}
		}
		finally
		{
			driver.getNewDriver().closeDevice();
			standIn.stop();
		}
	}
}
