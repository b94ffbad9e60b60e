package zenraro.application.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DeviceFactory;

import stubs.device.DeviceStandIn;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.SystemData;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;

/**
 * A DVB-S receiver announced without newer-driver support, driven by DeviceController over
 * BridgeDriver against the device stand-in on a free loopback port.
 */
public class DeviceControllerOlderDriverTest
{
	private DeviceStandIn stand;
	private DeviceController controller;

	@Before
	public void connect() throws Exception
	{
		Field settings = SystemSettings.class.getDeclaredField("settingsFileName");
		settings.setAccessible(true);
		settings.set(null, new File("examples/ppmcl/SystemSettings.xml").getAbsolutePath());
		File data = File.createTempFile("transponders", ".txt");
		data.deleteOnExit();
		try (FileWriter w = new FileWriter(data))
		{
			w.write("11778000 7 Siete\n11778000 9 Nueve\n12226000 4 Cuatro\n");
		}
		stand = new DeviceStandIn(data, null);
		String sdp = "v=0\r\no=EtherTV_DVBS_Q 1 1 IN IP4 127.0.0.1\r\ns=NONE\r\nt=0 0\r\n"
				+ "m=application 16384 udp 0\r\na=x-product:7ff 1 1a1 2\r\n";
		AbstractDevice device = DeviceFactory.parseEntry(new SessionDescription(sdp.getBytes(StandardCharsets.UTF_8)));
		device.setPort(stand.start(0));
		controller = new DeviceController(device, 0);
		assertNotNull(controller.getDriver());
		controller.initTuner(device.getDeviceType());
	}

	@After
	public void disconnect() throws Exception
	{
		controller.stop();
		stand.stop();
	}

	private Hashtable scan(int... frequencies) throws Exception
	{
		Hashtable transponders = new Hashtable();
		for (int frequency : frequencies)
		{
			TuningParams t = new TuningParams();
			t.setFrequency(frequency);
			t.setSymbolRate(27500);
			transponders.put(Integer.toString(frequency), t);
		}
		return controller.scanMuxes(transponders, 0, null);
	}

	@Test
	public void olderDriverScansTwoTransponders() throws Exception
	{
		TreeMap<Integer, String> found = new TreeMap<Integer, String>();
		for (Object network : scan(11778000, 12226000).values())
			for (Enumeration e = ((Network) network).getTransportStreams(); e.hasMoreElements();)
			{
				TStream stream = (TStream) e.nextElement();
				for (Object s : stream.getAllEntries())
					found.put(((Service) s).getServiceId() & 0xffff, stream.getRange().getFrequency() + " " + ((Service) s).getName());
			}
		assertEquals("{4=12226000 Cuatro, 7=11778000 Siete, 9=11778000 Nueve}", found.toString());
	}

	/** A streaming service set up from a scanned one reads back with its PMT, which follows its description. */
	@Test
	public void streamingServiceReadsBackWithItsPmt() throws Exception
	{
		DeviceManager.getInstance().setSystemData(new SystemData());
		TStream stream = (TStream) ((Network) scan(11778000).values().iterator().next()).getTransportStreams().nextElement();
		Service scanned = (Service) stream.getAllEntries().get(0);
		ServiceConfig service = new ServiceConfig(scanned, stream, true);
		service.setIpAddress("239.1.1.7");
		controller.createService(service, null);
		ServiceConfig read = (ServiceConfig) controller.getServices().get(0);
		assertEquals(scanned.getName(), read.getDescription());
		assertEquals(scanned.getPcrPid(), read.getPcrPid());
	}
}
