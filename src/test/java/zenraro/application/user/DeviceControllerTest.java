package zenraro.application.user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;

import org.junit.Test;

import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.dao.DvbsDevice;

/**
 * The driver a DeviceController builds for a device type that may speak either protocol.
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
}
