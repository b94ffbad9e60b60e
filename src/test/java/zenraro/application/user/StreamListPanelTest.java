package zenraro.application.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DeviceFactory;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.userinterface.MainWindowActionsTest;

import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.actions.ActionFactory;
import com.cytaria.polarplusmanager.userinterface.actions.ServiceAction;
import com.cytaria.polarplusmanager.userinterface.actions.StartServiceAction;

import stubs.device.DeviceStandIn;
import sun.misc.Unsafe;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.FrequencyRange;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.SystemData;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;

/**
 * The main window's streaming list (StreamListPanel; CI has no display, so the panel is built
 * alone) after a DVB-S receiver is opened, and the actions on its rows, against the device stand-in;
 * under a display, its dialogs (Modify of a streaming service, the Database tab's Modify Zone).
 */
public class StreamListPanelTest
{
	/** Opening a DVB-S receiver with two streaming services lists both. */
	@Test
	public void openingADvbsReceiverFillsTheStreamingList() throws Exception
	{
		DeviceStandIn standIn = standInWith("");
		AbstractDevice device = receiverOn(standIn, "");
		StreamListPanel panel = new StreamListPanel();
		com.cytaria.polarplusmanager.DeviceManager devices = com.cytaria.polarplusmanager.DeviceManager.getInstance();
		ServiceManager streaming = DeviceManager.getInstance().getStreamingListView();
		try
		{
			// then openAdapter's steps but its licence reads: the device made current, its
			// streaming services read and given to the streaming list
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

	/** Of two encapsulated outputs listed, a change of one (its status announced) keeps the other listed. */
	@Test
	public void changeOfOneEncapsulatedOutputKeepsTheOtherListed() throws Exception
	{
		MainWindowActionsTest.writeSettings();
		OrionEncapsulatorDevice orion = new OrionEncapsulatorDevice();
		StreamListPanel panel = new StreamListPanel();
		com.cytaria.polarplusmanager.DeviceManager devices = com.cytaria.polarplusmanager.DeviceManager.getInstance();
		ServiceManager streaming = DeviceManager.getInstance().getStreamingListView();
		try
		{
			devices.setActiveDevice(orion);
			streaming.clear();
			Vector outputs = new Vector();
			outputs.add(new zenraro.application.user.orionencapsulator.EncapsulatedOutput(orion, orion, orion));
			outputs.add(new zenraro.application.user.orionencapsulator.EncapsulatedOutput(orion, orion, orion));
			streaming.setConnections(outputs);
			((RowItem) outputs.get(0)).setEnabled(true, (byte) 2);
			panel.toggleItem((RowItem) outputs.get(0));

			Field table = StreamListPanel.class.getDeclaredField("treeTable");
			table.setAccessible(true);
			assertEquals(2, ((JTable) table.get(panel)).getRowCount());
		}
		finally
		{
			devices.deleteObserver(panel);
			streaming.deleteObserver(panel);
			devices.setActiveDevice(null);
		}
	}

	/** Slot B (184) on two stopped services read back keeps both rows listed and selected, at Slot B. */
	@Test
	public void slotBKeepsTheStoppedRowsListedAndSelected() throws Exception
	{
		DeviceStandIn standIn = standInWith("");
		AbstractDevice device = receiverOn(standIn, "a=x-ethertv-firmware:3.8.12\r\n");
		MainFrame2 window = headlessWindow();
		try
		{
			JTable list = stoppedRowsSelected(device, window);
			ActionFactory.getAction(184).actionPerformed(null);
			assertEquals(2, list.getRowCount());
			assertEquals(2, list.getSelectedRowCount());
			assertEquals("SLOT-B", ((ServiceConfig) window.streamingPanel.serviceList.getSelectedItems().get(1)).getSlotName());
		}
		finally
		{
			close(window, device, standIn);
		}
	}

	/** Slot A (185) on stopped services at Slot B gives both slots: the association follows the current slot. */
	@Test
	public void slotAOnServicesAtSlotBGivesBothSlots() throws Exception
	{
		DeviceStandIn standIn = standInWith("");
		AbstractDevice device = receiverOn(standIn, "a=x-ethertv-firmware:3.8.12\r\n");
		MainFrame2 window = headlessWindow();
		try
		{
			stoppedRowsSelected(device, window);
			for (Object item : DeviceManager.getInstance().getStreamingListView().getItems())
				((ServiceConfig) item).setAssociation((byte) 1);
			ActionFactory.getAction(185).actionPerformed(null);
			for (Object item : DeviceManager.getInstance().getStreamingListView().getItems())
				assertEquals("SLOT-A/SLOT-B", ((ServiceConfig) item).getSlotName());
		}
		finally
		{
			close(window, device, standIn);
		}
	}

	/**
	 * A name typed into a stopped service's Name cell is its name (not its network's), and marks
	 * the row for Start to send again (startWithOptions, after its licence read): the device reads
	 * it back so, 'Dos' as it was.
	 */
	@Test
	public void nameTypedIntoTheNameCellIsSentByStart() throws Exception
	{
		DeviceStandIn standIn = standInWith("11778000 3 Lince\n");
		AbstractDevice device = receiverOn(standIn, "a=x-ethertv-firmware:3.8.12\r\n");
		MainFrame2 window = headlessWindow();
		try
		{
			// the services are set on a tuned transponder, which Start tunes again
			TuningParams tuning = new TuningParams();
			tuning.setFrequency(11778000);
			tuning.setSymbolRate(27500);
			device.getController().tune(tuning, 0, (byte) 0, true);
			stoppedRowsSelected(device, window).setValueAt("Uno Norte", 0, 1);
			ServiceConfig uno = (ServiceConfig) window.streamingPanel.serviceList.getSelectedItems().get(0);
			assertTrue(uno.isEnabled());
			device.modifyService(uno, null);
			java.util.Set<String> names = new java.util.TreeSet<String>();
			for (Object read : device.readStreamingItems())
				names.add(((ServiceConfig) read).getServiceName());
			assertEquals("[Dos, Uno Norte]", names.toString());
		}
		finally
		{
			close(window, device, standIn);
		}
	}

	/** Start (setService, v3.8.12) sends a service's slot association, and Refresh reads it back. */
	@Test
	public void startSendsTheSlotAssociationAndRefreshReadsItBack() throws Exception
	{
		DeviceStandIn standIn = standInWith("");
		AbstractDevice device = receiverOn(standIn, "a=x-ethertv-firmware:3.8.12\r\n");
		try
		{
			ServiceEntry service = new ServiceEntry();
			service.setServiceName("Uno", "ISO-8859-1");
			service.setTag((byte) 0);
			service.setIpAddress("239.5.0.1");
			service.setAssociation((byte) 3);
			device.setService(service, null);
			assertEquals(3, ((ServiceConfig) device.readStreamingItems().get(0)).getSlot());
		}
		finally
		{
			device.getController().getNewDriver().closeDevice();
			standIn.stop();
		}
	}

	/** Copy Transcoded Service (23) names the copy after its source: the source's name (its label) and " Copy". */
	@Test
	public void copyOfATranscodedServiceIsNamedAfterItsSource() throws Exception
	{
		MainWindowActionsTest.writeSettings();
		String sdp = "v=0\r\no=EtherTV_TRANSC 1 1 IN IP4 127.0.0.1\r\ns=NONE\r\nt=0 0\r\nm=application 16384 udp 0\r\n"
				+ "a=x-product:7ff 1 400 1\r\na=x-ethertv-firmware:3.9.6.3\r\n";
		AbstractDevice device = DeviceFactory.parseEntry(new SessionDescription(sdp.getBytes(StandardCharsets.UTF_8)));
		MainFrame2 window = headlessWindow();
		ServiceManager streaming = DeviceManager.getInstance().getStreamingListView();
		try
		{
			MultiInputService service = new MultiInputService();
			service.setServiceName("Omikron Tc", "ISO-8859-1");
			service.setInputAddress("239.10.0.1", 5000);
			service.setTranscodeSettings(StreamFormat.defaults());
			service.addDestination(new Address("239.20.0.1", 6000, 50000));
			com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(device);
			streaming.clear();
			streaming.setConnections(new Vector(java.util.Arrays.asList(service)));
			((JTable) field(window.streamingPanel.serviceList, "streamTable")).setRowSelectionInterval(0, 0);
			ActionFactory.getAction(23).actionPerformed(null);
			assertEquals("Omikron Tc Copy", ((MultiInputService) streaming.getItems().get(1)).getServiceName());
		}
		finally
		{
			close(window, null, null);
		}
	}

	/** The main window as the actions use it, without its frame (CI has no display): its streaming panel and status bar. */
	private static MainFrame2 headlessWindow() throws Exception
	{
		Field f = Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		MainFrame2 window = (MainFrame2) ((Unsafe) f.get(null)).allocateInstance(MainFrame2.class);
		DeviceManager.getInstance().setMainWindow(window);
		window.statusBar = new MessagePanel();
		window.streamingPanel = new ServiceBrowserPanel();
		return window;
	}

	/** Two services set on the receiver and stopped there, read back into the list as openAdapter does, both rows selected. */
	private static JTable stoppedRowsSelected(AbstractDevice device, MainFrame2 window) throws Exception
	{
		for (int i = 1; i <= 2; i++)
		{
			ServiceEntry service = new ServiceEntry();
			service.setServiceName(i == 1 ? "Uno" : "Dos", "ISO-8859-1");
			service.setTag((byte) 0);
			service.setIpAddress("239.5.0." + i);
			device.setService(service, null);
			device.stopService(service);
		}
		com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(device);
		DeviceManager.getInstance().getStreamingListView().clear();
		DeviceManager.getInstance().getStreamingListView().setConnections(device.readStreamingItems());
		JTable list = (JTable) field(window.streamingPanel.serviceList, "streamTable");
		list.setRowSelectionInterval(0, 1);
		return list;
	}

	private static void close(MainFrame2 window, AbstractDevice device, DeviceStandIn standIn) throws Exception
	{
		forget(window.streamingPanel, com.cytaria.polarplusmanager.DeviceManager.getInstance(), DeviceManager.getInstance().getStreamingListView());
		DeviceManager.getInstance().setMainWindow(null);
		com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(null);
		if (device != null)
			device.getController().getNewDriver().closeDevice();
		if (standIn != null)
			standIn.stop();
	}

	/** A stand-in for a newer-driver DVB-S receiver (units 7ff 1 9a1 2) with the given data lines. */
	private static DeviceStandIn standInWith(String lines) throws Exception
	{
		MainWindowActionsTest.writeSettings();
		DeviceManager.getInstance().setSystemData(new SystemData());
		File data = File.createTempFile("transponders", ".txt");
		data.deleteOnExit();
		Files.write(data.toPath(), ("units 7ff 1 9a1 2\n" + lines).getBytes(StandardCharsets.US_ASCII));
		return new DeviceStandIn(data, null);
	}

	/**
	 * The receiver announced with the given attributes, on the started stand-in, and connect's
	 * steps but its licence reads (the licence system is absent): its driver and tuner init.
	 */
	private static AbstractDevice receiverOn(DeviceStandIn standIn, String attributes) throws Exception
	{
		String sdp = "v=0\r\no=EtherTV_DVBS_Q 1 1 IN IP4 127.0.0.1\r\ns=NONE\r\nt=0 0\r\n"
				+ "m=application 16384 udp 0\r\na=x-product:7ff 1 9a1 2\r\n" + attributes;
		AbstractDevice device = DeviceFactory.parseEntry(new SessionDescription(sdp.getBytes(StandardCharsets.UTF_8)));
		device.setPort(standIn.start(0));
		Field driver = AbstractDevice.class.getDeclaredField("driver");
		driver.setAccessible(true);
		driver.set(device, new DeviceController(device, 0));
		device.getController().initTuner(device.getDeviceType());
		return device;
	}

	/** Takes a part of the window, and the parts it holds, off the lists they observe. */
	private static void forget(Object part, java.util.Observable devices, java.util.Observable streaming)
	{
		if (part instanceof java.util.Observer)
		{
			devices.deleteObserver((java.util.Observer) part);
			streaming.deleteObserver((java.util.Observer) part);
		}
		if (part instanceof java.awt.Container)
			for (java.awt.Component c : ((java.awt.Container) part).getComponents())
				forget(c, devices, streaming);
	}

	/** Closes a main window built by a test, and takes it and its parts off the lists they observe. */
	private static void close(MainFrame2 window) throws Exception
	{
		com.cytaria.polarplusmanager.DeviceManager devices = com.cytaria.polarplusmanager.DeviceManager.getInstance();
		ServiceManager streaming = DeviceManager.getInstance().getStreamingListView();
		if (window != null)
		{
			window.dispose();
			forget(window, devices, streaming);
			for (Class<?> c = MainFrame2.class; c != javax.swing.JFrame.class; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()))
					{
						f.setAccessible(true);
						forget(f.get(window), devices, streaming);
					}
		}
		DeviceManager.getInstance().setMainWindow(null);
	}

	private static Object field(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Modify (StreamingServiceDialog2, firmware v3.8.12) of a stopped service read back, renamed
	 * and one PID taken out: Start sends it again, and the device holds it so, running. The dialog
	 * needs a display (xvfb-run); without one this is skipped.
	 */
	@Test
	public void startSendsAStoppedServiceModifiedOnTheV3812Path() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DeviceStandIn standIn = standInWith("11778000 3 Lince\n");
		AbstractDevice device = receiverOn(standIn, "a=x-ethertv-firmware:3.8.12\r\n");
		com.cytaria.polarplusmanager.DeviceManager devices = com.cytaria.polarplusmanager.DeviceManager.getInstance();
		ServiceManager streaming = DeviceManager.getInstance().getStreamingListView();
		MainFrame2 window = null;
		try
		{
			// the transponder scanned into the data base, its service set on the device and
			// stopped there, then read back into the list
			DeviceController controller = device.getController();
			device.setSecondaryUnit(controller.getSlotInfos()[1]);
			TuningParams tuning = new TuningParams();
			tuning.setFrequency(11778000);
			tuning.setSymbolRate(27500);
			Hashtable transponders = new Hashtable();
			transponders.put("11778000", tuning);
			Network network = (Network) controller.scanMuxes(transponders, 0, null).values().iterator().next();
			Broadcaster satellite = new Broadcaster(0, 1, "Satellite");
			network.setBroadcasterId(1);
			satellite.addTransport(network);
			DeviceManager.getInstance().getSystemData().addBroadcaster(satellite);
			TStream stream = (TStream) network.getTransportStreams().nextElement();
			controller.tune(stream.getRange(), 0, (byte) 0, true);
			ServiceEntry set = new ServiceEntry((Service) stream.getAllEntries().get(0), stream, true, (byte) 1);
			set.setIpAddress("239.5.0.3");
			device.setService(set, null);
			device.stopService(set);
			devices.setActiveDevice(device);
			Vector items = device.readStreamingItems();
			streaming.clear();
			streaming.setConnections(items);
			final ServiceEntry read = (ServiceEntry) items.get(0);
			ThemeManager.getInstance().setMode(0);
			final MainFrame2 main = window = new MainFrame2();

			// the user's edits in the dialog: the new name, PID type Custom, 0x302 taken out, Save
			Thread user = new Thread(() -> {
				try
				{
					StreamingServiceDialog2 found = null;
					while (found == null)
					{
						Thread.sleep(50);
						for (Window w : Window.getWindows())
							if (w instanceof StreamingServiceDialog2 && w.isShowing())
								found = (StreamingServiceDialog2) w;
					}
					final StreamingServiceDialog2 dialog = found;
					SwingUtilities.invokeAndWait(() -> {
						try
						{
							((JTextField) field(dialog, "serviceNameField")).setText("Lince Nuevo");
							((JComboBox) field(dialog, "pidTypeCombo")).setSelectedItem("Custom");
							JTable pids = (JTable) field(dialog, "remapTable");
							for (int r = 0; r < pids.getRowCount(); r++)
								if ("0x302".equals(pids.getValueAt(r, 1)))
									pids.setRowSelectionInterval(r, r);
							((AbstractButton) field(dialog, "removePidButton")).doClick();
							((AbstractButton) field(dialog, "saveButton")).doClick();
						}
						catch (Exception e)
						{
							throw new IllegalStateException(e);
						}
					});
				}
				catch (Exception e)
				{
				}
			});
			user.setDaemon(true);
			user.start();
			SwingUtilities.invokeAndWait(() -> main.streamingPanel.modifyService(read));

			// Start after its licence read: a row marked enabled is sent again, else resumed
			final Method start = StartServiceAction.class.getDeclaredMethod(read.isEnabled() ? "startWithOptions" : "resumeService", BaseStream.class);
			start.setAccessible(true);
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					start.invoke(new StartServiceAction(), read);
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
			});
			ServiceEntry held = (ServiceEntry) device.getAllStreaming().get(0);
			assertEquals("Lince Nuevo", held.getServiceName());
			assertEquals(1, held.getComponents().length);
			assertEquals(3, held.getStatus());
		}
		finally
		{
			close(window);
			devices.setActiveDevice(null);
			device.getController().getNewDriver().closeDevice();
			standIn.stop();
		}
	}

	/**
	 * Delete ALL Services (39), confirmed, on a receiver with two running services: the device
	 * holds none (it kept both while the action only refreshed the list and the device's
	 * stopAllStreaming sent nothing). The confirmation needs a display; without one this is skipped.
	 */
	@Test
	public void deleteAllServicesLeavesNoneOnTheDevice() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DeviceStandIn standIn = standInWith("");
		AbstractDevice device = receiverOn(standIn, "");
		com.cytaria.polarplusmanager.DeviceManager devices = com.cytaria.polarplusmanager.DeviceManager.getInstance();
		ServiceManager streaming = DeviceManager.getInstance().getStreamingListView();
		MainFrame2 window = null;
		try
		{
			for (int i = 1; i <= 2; i++)
			{
				ServiceEntry service = new ServiceEntry();
				service.setIpAddress("239.5.0." + i);
				device.setService(service, null);
			}
			devices.setActiveDevice(device);
			streaming.clear();
			streaming.setConnections(device.readStreamingItems());
			ThemeManager.getInstance().setMode(0);
			window = new MainFrame2();

			// the user's OK to "Do you really want to delete ALL the services?"
			Thread user = new Thread(() -> {
				try
				{
					while (true)
					{
						Thread.sleep(50);
						for (Window w : Window.getWindows())
							if (w instanceof JDialog && w.isShowing())
							{
								JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
								SwingUtilities.invokeLater(() -> pane.setValue("OK"));
								return;
							}
					}
				}
				catch (Exception e)
				{
				}
			});
			user.setDaemon(true);
			user.start();
			SwingUtilities.invokeAndWait(() -> ActionFactory.getAction(39).actionPerformed(null));
			// the restart is sent without waiting for a reply
			for (int i = 0; i < 100 && !device.getAllStreaming().isEmpty(); i++)
				Thread.sleep(20);
			assertEquals(0, device.getAllStreaming().size());
		}
		finally
		{
			close(window);
			devices.setActiveDevice(null);
			device.getController().getNewDriver().closeDevice();
			standIn.stop();
		}
	}

	/**
	 * Modify Zone (205): OK in the zone editor closes it, the zone takes the new name and band, and
	 * no other dialog opens. The dialog needs a display (xvfb-run); without one this is skipped.
	 */
	@Test
	public void modifyZoneEditsTheZoneInOneDialog() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MainWindowActionsTest.writeSettings();
		DeviceManager.getInstance().setSystemData(new SystemData());
		ThemeManager.getInstance().setMode(0);
		MainFrame2 window = new MainFrame2();
		Broadcaster centro = new Broadcaster(1, 2, "Zona Centro");
		Vector<String> others = new Vector<String>();
		try
		{
			window.servicesPanel.list.addZone(centro);
			window.servicesPanel.list.addZone(new Broadcaster(1, 4, "Zona Norte"));
			window.servicesPanel.list.setSelectedZone(centro);
			Thread user = new Thread(() -> {
				try
				{
					Window editor = null;
					while (editor == null)
					{
						Thread.sleep(50);
						for (Window w : Window.getWindows())
							if (w instanceof ZoneEditorDialog && w.isShowing())
								editor = w;
					}
					final Window dialog = editor;
					SwingUtilities.invokeAndWait(() -> {
						try
						{
							String[][] typed = { { "zoneNameField", "Zona Centro B" }, { "bandNameField", "UHF" },
									{ "firstChannelField", "21" }, { "firstFrequencyField", "474000" },
									{ "lastChannelField", "69" }, { "lastFrequencyField", "858000" } };
							for (String[] t : typed)
								((JTextField) field(dialog, t[0])).setText(t[1]);
							((JComboBox) field(dialog, "fftModeCombo")).setSelectedIndex(0);
							((AbstractButton) field(dialog, "addButton")).doClick();
							((AbstractButton) field(dialog, "okButton")).doClick();
						}
						catch (Exception e)
						{
							throw new IllegalStateException(e);
						}
					});
					Thread.sleep(1000);
					for (Window w : Window.getWindows())
						if (w instanceof javax.swing.JDialog && w.isShowing())
						{
							others.add(((javax.swing.JDialog) w).getTitle());
							SwingUtilities.invokeLater(w::dispose);
						}
				}
				catch (Exception e)
				{
				}
			});
			user.setDaemon(true);
			user.start();
			SwingUtilities.invokeAndWait(() -> ActionFactory.getAction(205).actionPerformed(null));

			assertEquals("[]", others.toString());
			assertEquals("Zona Centro B", window.servicesPanel.list.getSelectedZone().getBroadcasterName());
			assertEquals("UHF", ((FrequencyRange) centro.getFrequencyRanges().get(0)).getLabel());
		}
		finally
		{
			close(window);
		}
	}

	/**
	 * Modify in the zone editor redraws the selected band's row, which widens for a longer name.
	 * Needs a display (xvfb-run); without one this is skipped.
	 */
	@Test
	public void modifyBandRedrawsItsRow() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MainWindowActionsTest.writeSettings();
		Broadcaster centro = new Broadcaster(1, 2, "Zona Centro");
		FrequencyRange uhf = new FrequencyRange();
		uhf.setLabel("UHF");
		centro.addRange(uhf);
		ZoneEditorDialog editor = new ZoneEditorDialog(null, centro);
		try
		{
			JList list = (JList) field(editor, "bandList");
			int width = list.getPreferredSize().width;
			((JTextField) field(editor, "bandNameField")).setText("UHF band of the Centro zone");
			((JComboBox) field(editor, "fftModeCombo")).setSelectedIndex(0);
			((AbstractButton) field(editor, "modifyButton")).doClick();
			assertTrue(list.getPreferredSize().width > width);
		}
		finally
		{
			editor.dispose();
		}
	}

	/**
	 * Modify of the middle band of three, then OK: the edited zone keeps three bands, and the zone
	 * being edited is not changed by the dialog. Needs a display (xvfb-run); skipped without one.
	 */
	@Test
	public void modifyBandKeepsEveryBandAndLeavesTheSourceZone() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MainWindowActionsTest.writeSettings();
		Broadcaster centro = new Broadcaster(1, 2, "Zona Centro");
		for (String name : new String[] { "B1", "B2", "B3" })
		{
			FrequencyRange band = new FrequencyRange();
			band.setLabel(name);
			centro.addRange(band);
		}
		String before = centro.getFrequencyRanges().toString();
		ZoneEditorDialog editor = new ZoneEditorDialog(null, centro);
		try
		{
			((JList) field(editor, "bandList")).setSelectedIndex(1);
			((JTextField) field(editor, "bandNameField")).setText("B4");
			((JComboBox) field(editor, "fftModeCombo")).setSelectedIndex(0);
			((AbstractButton) field(editor, "modifyButton")).doClick();
			((AbstractButton) field(editor, "okButton")).doClick();
			assertEquals(3, editor.getZone().getFrequencyRanges().size());
			assertEquals(before, centro.getFrequencyRanges().toString());
		}
		finally
		{
			editor.dispose();
		}
	}

	/**
	 * Closing the zone editor from its window frame gives no zone, as Cancel does. Needs a display
	 * (xvfb-run); skipped without one.
	 */
	@Test
	public void zoneEditorClosedByItsFrameGivesNoZone() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MainWindowActionsTest.writeSettings();
		ZoneEditorDialog editor = new ZoneEditorDialog(null, new Broadcaster(1, 2, "Zona Centro"));
		try
		{
			editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING));
			assertNull(editor.getZone());
		}
		finally
		{
			editor.dispose();
		}
	}

	/**
	 * Encapsulate Selected Services (26) on an Orion encapsulator: its output, made with an
	 * announced MPTS stream as input, stays in the streaming list (the encapsulation step's finally
	 * took it off the live list). Needs a display (the main window); skipped headless.
	 */
	@Test
	public void encapsulatedOutputStaysListed() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MainWindowActionsTest.writeSettings();
		OrionEncapsulatorDevice orion = new OrionEncapsulatorDevice();
		for (String unit : new String[] {"8ff", "aff", "c01"})
			orion.addEncoder(DeviceFactory.parseEntry(new SessionDescription(("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=NONE\r\nt=0 0\r\n"
					+ "m=application 16384 udp 0\r\na=x-product:200 7f000001 " + unit + " 7f000001\r\n").getBytes(StandardCharsets.UTF_8))));
		String sdp = "v=0\r\no=EtherTV_DVBS_Q 1 1 IN IP4 127.0.0.2\r\ns=MPTS\r\nt=0 0\r\na=x-level:UP\r\n"
				+ "m=video 6100 udp 33\r\nc=IN IP4 239.61.0.1/16\r\na=x-ethertv-tsmode:MPTS\r\n";
		final java.util.LinkedList selected = new java.util.LinkedList();
		selected.add(new UserStream(new SessionDescription(sdp.getBytes(StandardCharsets.UTF_8))));
		com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(orion);
		ServiceManager streaming = DeviceManager.getInstance().getStreamingListView();
		streaming.clear();
		ThemeManager.getInstance().setMode(0);
		MainFrame2 window = new MainFrame2();
		try
		{
			// the action's step after it reads the selection
			final Method encapsulate = ServiceAction.class.getDeclaredMethod("createEncapsulatedService", java.util.LinkedList.class);
			encapsulate.setAccessible(true);
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					encapsulate.invoke(null, selected);
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
			});
			assertEquals(1, streaming.getCount());
		}
		finally
		{
			close(window);
			com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(null);
		}
	}

	/**
	 * SAP Configuration (130) on a receiver with no SAP destination set: Multicast chosen in the
	 * dialog is set on the device. Needs a display (the dialog); skipped headless.
	 */
	@Test
	public void sapDestinationChosenForADeviceWithoutAnyIsSet() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DeviceStandIn standIn = standInWith("");
		AbstractDevice device = receiverOn(standIn, "a=x-ethertv-firmware:3.8.12\r\n");
		device.getController().setDestinations(700, new Vector());
		com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(device);
		Field remote = DeviceManager.class.getDeclaredField("remoteDevicesFileName");
		remote.setAccessible(true);
		Object remoteBefore = remote.get(null);
		File scratch = Files.createTempDirectory("remote").toFile();
		scratch.deleteOnExit();
		remote.set(null, new File(scratch, "RemoteDevicesList.xml").getPath());
		Thread user = new Thread(() -> {
			try
			{
				Window dialog = null;
				for (int i = 0; i < 100 && dialog == null; i++)
				{
					Thread.sleep(100);
					for (Window w : Window.getWindows())
						if (w instanceof SapConfigDialog && w.isShowing())
							dialog = w;
				}
				final Window d = dialog;
				SwingUtilities.invokeAndWait(() -> {
					try
					{
						((AbstractButton) field(d, "multicastBox")).doClick();
						((AbstractButton) field(d, "okButton")).doClick();
					}
					catch (Exception e)
					{
						throw new IllegalStateException(e);
					}
				});
			}
			catch (Exception e)
			{
			}
		});
		user.setDaemon(true);
		user.start();
		try
		{
			SwingUtilities.invokeAndWait(() -> ActionFactory.getAction(130).actionPerformed(null));
			Vector read = new Vector();
			device.getController().readDestinations(read);
			assertEquals(1, read.size());
		}
		finally
		{
			remote.set(null, remoteBefore);
			com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(null);
			device.getController().getNewDriver().closeDevice();
			standIn.stop();
		}
	}
}
