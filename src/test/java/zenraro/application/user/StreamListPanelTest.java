package zenraro.application.user;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.Test;

import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DeviceFactory;
import com.cytaria.polarplusmanager.userinterface.MainWindowActionsTest;

import stubs.device.DeviceStandIn;
import zenraro.satdata.SystemData;

/**
 * The main window's streaming list (StreamListPanel; CI has no display, so the panel is built
 * alone) after a DVB-S receiver is opened, against the device stand-in.
 */
public class StreamListPanelTest
{
	/** Opening a DVB-S receiver with two streaming services lists both. */
	@Test
	public void openingADvbsReceiverFillsTheStreamingList() throws Exception
	{
		MainWindowActionsTest.writeSettings();
		DeviceManager.getInstance().setSystemData(new SystemData());
		File data = File.createTempFile("transponders", ".txt");
		data.deleteOnExit();
		Files.write(data.toPath(), "units 7ff 1 9a1 2\n".getBytes(StandardCharsets.US_ASCII));
		DeviceStandIn standIn = new DeviceStandIn(data, null);
		String sdp = "v=0\r\no=EtherTV_DVBS_Q 1 1 IN IP4 127.0.0.1\r\ns=NONE\r\nt=0 0\r\n"
				+ "m=application 16384 udp 0\r\na=x-product:7ff 1 9a1 2\r\n";
		AbstractDevice device = DeviceFactory.parseEntry(new SessionDescription(sdp.getBytes(StandardCharsets.UTF_8)));
		device.setPort(standIn.start(0));
		StreamListPanel panel = new StreamListPanel();
		com.cytaria.polarplusmanager.DeviceManager devices = com.cytaria.polarplusmanager.DeviceManager.getInstance();
		ServiceManager streaming = DeviceManager.getInstance().getStreamingListView();
		try
		{
			// openAdapter's steps but its licence reads (the licence system is absent): the
			// device's driver as connect creates it, the device made current, its streaming
			// services read and given to the streaming list
			Field driver = AbstractDevice.class.getDeclaredField("driver");
			driver.setAccessible(true);
			driver.set(device, new DeviceController(device, 0));
			device.getController().initTuner(device.getDeviceType());
			for (int i = 1; i <= 2; i++)
			{
				ServiceEntry service = new ServiceEntry();
				service.setIpAddress("239.5.0." + i);
				service.setPort(6000 + i);
				device.setService(service, null);
			}
			devices.setActiveDevice(device);
			streaming.clear();
			streaming.setConnections(device.readStreamingItems());

			Field table = StreamListPanel.class.getDeclaredField("streamTable");
			table.setAccessible(true);
			JTable list = (JTable) table.get(panel);
			assertEquals(2, list.getRowCount());
			assertEquals("239.5.0.2", list.getValueAt(1, 5));
		}
		finally
		{
			devices.deleteObserver(panel);
			streaming.deleteObserver(panel);
			devices.setActiveDevice(null);
			device.getController().getNewDriver().closeDevice();
			standIn.stop();
		}
	}
}
