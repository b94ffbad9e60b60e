package zenraro.application.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.dao.DvbsDevice;

import stubs.device.DeviceStandIn;
import zenraro.newDriver.RpcManager;
import zenraro.satdata.Service;
import zenraro.satdata.SystemData;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;

/**
 * The driver a DeviceController builds for a device type that may speak either protocol, and
 * the services it hands that driver.
 */
public class DeviceControllerTest
{
	private static DvbsDevice device(DeviceId secondary)
	{
		DvbsDevice device = new DvbsDevice();
		device.setAddress(InetAddress.getLoopbackAddress());
		device.setSecondaryUnit(secondary);
		return device;
	}

	@Test
	public void announcedNewDriverGetsRpcManagerOthersBridgeDriver() throws Exception
	{
		DeviceController deluxe = new DeviceController(device(new DeviceId((byte) 0, true, true)), 0);
		DeviceController plain = new DeviceController(device(new DeviceId((byte) 0, false, false)), 0);
		assertNotNull(deluxe.getNewDriver());
		assertNull(deluxe.getDriver());
		assertNotNull(plain.getDriver());
		assertNull(plain.getNewDriver());
	}

	/**
	 * A ServiceConfig, as ppmcl -configure builds it, reaches the device stand-in over the newer
	 * driver as a streaming service: it takes the id the device gives it, and the device lists it.
	 */
	@Test
	public void serviceConfigReachesTheNewerDriver() throws Exception
	{
		DeviceController controller = new DeviceController();
		DeviceStandIn device = onStandIn(controller);
		ServiceConfig service = new ServiceConfig();
		service.setIpAddress("239.1.1.1");
		try
		{
			controller.newDriver.open();
			List expected = new ArrayList(controller.newDriver.getStreamingHandlers());
			controller.createPmt(service, null);
			expected.add(Byte.valueOf((byte) service.getServiceId()));
			assertEquals(expected, controller.newDriver.getStreamingHandlers());
		}
		finally
		{
			controller.newDriver.closeDevice();
			device.stop();
		}
	}

	/** A streaming service created on the newer driver (createPmt) reads back with its address and port. */
	@Test
	public void streamingServiceReadsBackWithItsAddressAndPort() throws Exception
	{
		DeviceController controller = new DeviceController();
		DeviceStandIn device = onStandIn(controller);
		useExampleSettings();
		ServiceEntry service = new ServiceEntry();
		service.setIpAddress("239.5.0.4");
		service.setPort(6004);
		try
		{
			controller.newDriver.open();
			controller.createPmt(service, null);
			ServiceConfig read = (ServiceConfig) controller.getServices().get(0);
			assertEquals("239.5.0.4:6004", read.getIpAddress() + ":" + read.getPort());
		}
		finally
		{
			controller.newDriver.closeDevice();
			device.stop();
		}
	}

	/**
	 * A service taken from a scanned stream and created through createStructures (firmware
	 * v3.8.12 and later) reads back with its own name, its stream id and the id the device gave it,
	 * and, sent without a PID list (tag 0), passes the Start action's check (getLabel).
	 */
	@Test
	public void createdStructuresReadBackWithNameStreamIdAndDeviceId() throws Exception
	{
		DeviceController controller = new DeviceController();
		DeviceStandIn device = onStandIn(controller);
		useExampleSettings();
		TStream stream = new TStream((short) 7);
		stream.setNameAndEncoding("Red Uno", "ISO-8859-1");
		stream.setRange(new TuningParams());
		Service scanned = new Service(1);
		scanned.setName("Uno \u20ac", "UTF-8");
		ServiceEntry service = new ServiceEntry(scanned, stream, true, (byte) 0);
		service.setIpAddress("239.5.0.4");
		try
		{
			controller.newDriver.open();
			controller.createStructures(service, null);
			ServiceEntry read = (ServiceEntry) controller.getStreamingServices().get(0);
			assertEquals("Uno \u20ac", read.getServiceName());
			assertEquals(7, read.getStreamId());
			assertEquals(controller.newDriver.getStreamingHandlers().get(0), Byte.valueOf((byte) read.getServiceId()));
			assertNull(read.getLabel());
		}
		finally
		{
			controller.newDriver.closeDevice();
			device.stop();
		}
	}

	/** An encryption unit's excluded PIDs, as Add Excluded PIDs sets them on the newer driver, read back the same (Refresh). */
	@Test
	public void excludedPidsSetOnAnEncryptionUnitReadBackTheSame() throws Exception
	{
		DeviceController controller = new DeviceController();
		DeviceStandIn device = onStandIn(controller);
		Vector pids = new Vector(Arrays.asList(Short.valueOf((short) 100), Short.valueOf((short) 0x1FF)));
		try
		{
			controller.newDriver.open();
			controller.setAsiLoopConfig(pids);
			assertEquals(pids, controller.getAsiLoopConfig());
		}
		finally
		{
			controller.newDriver.closeDevice();
			device.stop();
		}
	}

	/** Starts a device stand-in with no transponders and gives the controller a newer driver to it. */
	private static DeviceStandIn onStandIn(DeviceController controller) throws Exception
	{
		File data = File.createTempFile("transponders", ".txt");
		data.deleteOnExit();
		DeviceStandIn device = new DeviceStandIn(data, null);
		controller.newDriver = new RpcManager(InetAddress.getLoopbackAddress(), device.start(0), null);
		return device;
	}

	/** The example folder's settings and empty system data, which reading a streaming service back looks up. */
	private static void useExampleSettings() throws Exception
	{
		Field settings = SystemSettings.class.getDeclaredField("settingsFileName");
		settings.setAccessible(true);
		settings.set(null, new File("examples/ppmcl/SystemSettings.xml").getAbsolutePath());
		DeviceManager.getInstance().setSystemData(new SystemData());
	}
}
