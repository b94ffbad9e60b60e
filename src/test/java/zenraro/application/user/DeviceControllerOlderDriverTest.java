package zenraro.application.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DeviceFactory;
import com.cytaria.polarplusmanager.userinterface.ColoredTabbedPane;

import stubs.device.DeviceStandIn;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;

import sun.misc.Unsafe;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.ElementaryStream;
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
	private AbstractDevice device;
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
			w.write("network Red\n11778000 7 Siete\n11778000 9 Nueve\n12226000 4 Cuatro\n");
		}
		stand = new DeviceStandIn(data, null);
		String sdp = "v=0\r\no=EtherTV_DVBS_Q 1 1 IN IP4 127.0.0.1\r\ns=NONE\r\nt=0 0\r\n"
				+ "m=application 16384 udp 0\r\na=x-product:7ff 1 1a1 2\r\n";
		device = DeviceFactory.parseEntry(new SessionDescription(sdp.getBytes(StandardCharsets.UTF_8)));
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

	/** A scan of one transponder follows its NIT to the other one, each service under the NIT's network id and name. */
	@Test
	public void scanFollowsTheNit() throws Exception
	{
		TreeMap<String, String> found = new TreeMap<String, String>();
		for (Object network : scan(12226000).values())
			for (Enumeration e = ((Network) network).getTransportStreams(); e.hasMoreElements();)
				for (Object s : ((TStream) e.nextElement()).getAllEntries())
					found.put(((Service) s).getName(), ((Network) network).getNetworkId() + " " + ((Service) s).getNetworkName());
		assertEquals("{Cuatro=1 Red, Nueve=1 Red, Siete=1 Red}", found.toString());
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

	/** A service on MAC mapping slot 1 whose name takes 129 bytes (64 'Ñ' in UTF-8) reads back with both. */
	@Test
	public void streamingServiceReadsBackWithItsSlotAndLongName() throws Exception
	{
		DeviceManager.getInstance().setSystemData(new SystemData());
		TStream stream = (TStream) ((Network) scan(11778000).values().iterator().next()).getTransportStreams().nextElement();
		ServiceConfig service = new ServiceConfig((Service) stream.getAllEntries().get(0), stream, true);
		service.setIpAddress("239.1.1.7");
		service.setTunerIndex(1);
		String name = "\u00d1".repeat(64);
		service.setServiceName(name, "UTF-8");
		controller.createService(service, null);
		ServiceConfig read = (ServiceConfig) controller.getServices().get(0);
		assertEquals(1, read.getTunerIndex());
		assertEquals(name, read.getServiceName());
	}

	private static Field field(String name) throws Exception
	{
		Field f = StreamingServiceDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object call(Object dialog, String name, Object... args) throws Exception
	{
		for (Method m : StreamingServiceDialog.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
			{
				m.setAccessible(true);
				return m.invoke(dialog, args);
			}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Modify of a read-back service (StreamingServiceDialog, mode 101): one of its PIDs taken out
	 * and another of its stream put in, Save keeps the PIDs chosen. CI has no display, so the
	 * dialog is allocated without its window and built as its constructor builds it; the parts
	 * that ask the screen size (slot panel, tabs, buttons) are given to it plainly.
	 */
	@Test
	public void modifySaveKeepsThePidsChosen() throws Exception
	{
		SystemData data = new SystemData();
		DeviceManager.getInstance().setSystemData(data);
		Broadcaster satellite = new Broadcaster(0, 1, "Satellite");
		Network network = (Network) scan(11778000).values().iterator().next();
		network.setBroadcasterId(1);
		satellite.addTransport(network);
		data.addBroadcaster(satellite);
		TStream stream = network.findTransportStreamById((short) 1);
		ServiceConfig service = new ServiceConfig((Service) stream.getAllEntries().get(0), stream, true);
		service.setIpAddress("239.1.1.7");
		controller.tune(stream.getRange(), 0, (byte) 0, true); // as Start tunes before it sets the service
		controller.createService(service, null);
		// set twice, the device gives it id 2 (its stream's is 1), and it is stopped, as Modify needs
		controller.createService(service, null);
		controller.stopService(service);
		ServiceConfig read = (ServiceConfig) controller.getServices().get(1);
		com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(device);

		Field u = Unsafe.class.getDeclaredField("theUnsafe");
		u.setAccessible(true);
		StreamingServiceDialog dialog = (StreamingServiceDialog) ((Unsafe) u.get(null)).allocateInstance(StreamingServiceDialog.class);
		field("mode").setInt(dialog, 101);
		field("addMode").setInt(dialog, 1);
		field("pidTypeOptions").set(dialog, new Object[] {"ONLY Video / Audio PIDs", "Video / Audio / Ghost PIDs", "ALL PIDs"});
		try
		{
			call(dialog, "initComponents");
		}
		catch (InvocationTargetException noScreen)
		{
		}
		field("slotACheck").set(dialog, new JCheckBox());
		field("slotBCheck").set(dialog, new JCheckBox());
		field("updateInputButton").set(dialog, new JButton());
		ColoredTabbedPane tabs = new ColoredTabbedPane();
		for (int i = 0; i < 3; i++)
			tabs.add(new JPanel());
		field("tabs").set(dialog, tabs);
		call(dialog, "loadService", read);

		JList chosen = (JList) field("availablePidsList").get(dialog);
		JList candidates = (JList) field("selectedPidsList").get(dialog);
		chosen.setSelectedIndex(1);
		short out = ((ChannelItem) chosen.getSelectedValue()).getChannel().getId();
		call(dialog, "removePids");
		candidates.setSelectedIndex(((ChannelItem) candidates.getModel().getElementAt(0)).getChannel().getId() == out ? 1 : 0);
		call(dialog, "addPids");
		TreeSet<Short> expected = new TreeSet<Short>();
		for (int i = 0; i < chosen.getModel().getSize(); i++)
			expected.add(((ChannelItem) chosen.getModel().getElementAt(i)).getChannel().getId());
		assertEquals(2, expected.size());
		assertFalse(expected.contains(out));
		try
		{
			call(dialog, "save");
		}
		catch (InvocationTargetException noWindow)
		{
			// Save ends by hiding its window, which it has not here
			assertEquals("hide", noWindow.getCause().getStackTrace()[0].getMethodName());
		}
		TreeSet<Short> saved = new TreeSet<Short>();
		for (ElementaryStream pid : dialog.getService().getPidEntries())
			saved.add(pid.getId());
		assertEquals(expected, saved);
		// it keeps the id the device gave it and is marked for Start to send it again
		assertEquals(2, dialog.getService().getServiceId());
		assertTrue(dialog.getService().isEnabled());
	}
}
