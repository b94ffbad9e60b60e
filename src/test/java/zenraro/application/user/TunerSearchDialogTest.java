package zenraro.application.user;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.Hashtable;

import org.junit.Test;

import stubs.device.DeviceStandIn;
import zenraro.newDriver.RpcManager;
import zenraro.satdata.Network;
import zenraro.satdata.TuningParams;

public class TunerSearchDialogTest
{
	/** An automatic search over two transponders reports the five services it scanned. */
	@Test
	public void automaticSearchCountsTheScannedServices() throws Exception
	{
		File data = File.createTempFile("transponders", ".txt");
		data.deleteOnExit();
		try (FileWriter w = new FileWriter(data))
		{
			w.write("11778000 1 Uno\n11778000 2 Dos\n12226000 3 Tres\n12226000 4 Cuatro\n12226000 5 Cinco\n");
		}
		DeviceStandIn device = new DeviceStandIn(data, null);
		int port = device.start(0);
		DeviceController controller = new DeviceController();
		controller.newDriver = new RpcManager(InetAddress.getLoopbackAddress(), port, null);
		try
		{
			controller.newDriver.open();
			// The reading timeout is set after open and before any scan request is sent.
			controller.newDriver.setReadingTimeout(3000);
			controller.initTuner(0);
			Hashtable muxes = new Hashtable();
			// Both muxes use symbol rate 27500 and match the file's frequencies: 11778000 with two
			// services and 12226000 with three, so the total is 2 + 3 = 5.
			muxes.put("11778H", new TuningParams(11778000, (byte) 0, (byte) 0, 27500, (byte) 3, 0));
			muxes.put("12226H", new TuningParams(12226000, (byte) 0, (byte) 0, 27500, (byte) 3, 0));
			// the dialog adds up each scanned network's services
			int count = 0;
			// scanMuxes takes the mux table and 1, and the values of the map it returns are
			// Network objects.
			for (Object network : controller.scanMuxes(muxes, 1, null).values())
				count += ((Network) network).getTotalLength();
			assertEquals(5, count);
		}
		finally
		{
			controller.newDriver.closeDevice();
			device.stop();
		}
	}
}
