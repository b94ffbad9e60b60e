package zenraro.application.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;

import org.junit.Test;

import zenraro.newDriver.RpcManager;
import zenraro.newDriver.commands.CommandException;

public class DeviceControllerTest
{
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
