package zenraro.application.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.InetAddress;

import org.junit.Test;

import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.dao.DvbsDevice;

import zenraro.newDriver.RpcManager;
import zenraro.newDriver.commands.CommandException;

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
	 * A ServiceConfig, as ppmcl -configure builds it for a non-deluxe unit, goes on to the newer
	 * driver's streaming-service request (refused here because the connection is not open).
	 */
	@Test
	public void serviceConfigReachesTheNewerDriver() throws Exception
	{
		DeviceController controller = new DeviceController();
		controller.newDriver = new RpcManager(InetAddress.getLoopbackAddress(), 1, null);
		ServiceConfig service = new ServiceConfig();
		service.setIpAddress("239.1.1.1");
		try
		{
			controller.createPmt(service, null);
			fail("no request refused");
		}
		catch (CommandException refused)
		{
			assertEquals("Communication not initialized !!", refused.getMessage());
		}
	}
}
