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

import org.junit.Test;

import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DeviceFactory;

import stubs.device.DeviceStandIn;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;

/**
 * A DVB-S receiver announced without newer-driver support, driven by DeviceController over
 * BridgeDriver, scans two transponders of the device stand-in on a free loopback port.
 */
public class DeviceControllerOlderDriverTest
{
	@Test
	public void olderDriverScansTwoTransponders() throws Exception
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
		DeviceStandIn stand = new DeviceStandIn(data, null);
		String sdp = "v=0\r\no=EtherTV_DVBS_Q 1 1 IN IP4 127.0.0.1\r\ns=NONE\r\nt=0 0\r\n"
				+ "m=application 16384 udp 0\r\na=x-product:7ff 1 1a1 2\r\n";
		AbstractDevice device = DeviceFactory.parseEntry(new SessionDescription(sdp.getBytes(StandardCharsets.UTF_8)));
		device.setPort(stand.start(0));
		DeviceController controller = new DeviceController(device, 0);
		try
		{
			assertNotNull(controller.getDriver());
			controller.initTuner(device.getDeviceType());
			Hashtable transponders = new Hashtable();
			for (int frequency : new int[] {11778000, 12226000})
			{
				TuningParams t = new TuningParams();
				t.setFrequency(frequency);
				t.setSymbolRate(27500);
				transponders.put(Integer.toString(frequency), t);
			}
			TreeMap<Integer, String> found = new TreeMap<Integer, String>();
			for (Object network : controller.scanMuxes(transponders, 0, null).values())
				for (Enumeration e = ((Network) network).getTransportStreams(); e.hasMoreElements();)
				{
					TStream stream = (TStream) e.nextElement();
					for (Object s : stream.getAllEntries())
						found.put(((Service) s).getServiceId() & 0xffff, stream.getRange().getFrequency() + " " + ((Service) s).getName());
				}
			assertEquals("{4=12226000 Cuatro, 7=11778000 Siete, 9=11778000 Nueve}", found.toString());
		}
		finally
		{
			controller.stop();
			stand.stop();
		}
	}
}
