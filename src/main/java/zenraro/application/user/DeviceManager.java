/*
 * Keeps the desktop manager's per-process state as a singleton: main window, the streaming list of
 * the current device, system settings and data, four slot values, SAP discovery and listener
 * threads, a status poll thread and a dirty flag. Device, group, cluster and encoder registries
 * live in com.cytaria.polarplusmanager.DeviceManager, and many static methods here only forward to
 * its singleton. A device becomes current through openAdapter, which opens it, loads its
 * configuration, reads its streaming items into the ServiceManager and starts its MMI;
 * closeOldAdapter or killConnection undo this. Mode switches and service builders (streaming,
 * MPTS, IPDC, Orion receiver) stop streaming or check the first active list entry before adding to
 * that list. SAP listeners are shared per service key in a Hashtable: startThreads must create
 * sapDiscovery before listeners are built, and stopThreads stops listeners before the discovery
 * thread and then writes both device lists to disk.
 */
package zenraro.application.user;

import zenraro.NetException;
import zenraro.application.user.orionencapsulator.EncapsulatedOutput;
import zenraro.application.user.orionrcv.OrionReceiverService;
import zenraro.driver.BridgeDriver;
import zenraro.newDriver.RpcManager;
import zenraro.satdata.Service;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.Broadcaster;
import zenraro.application.user.ServiceEntry;
import zenraro.satdata.SystemData;
import zenraro.satdata.Network;
import zenraro.satdata.TuningParams;
import zenraro.satdata.TStream;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.cytaria.OrionDescriptor;

import com.cytaria.cimmi.MmiManager;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarcommons.albala.Tle3100Client;
import com.cytaria.polarcommons.albala.ModuleInfo;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.LicenceCodeException;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.Asw3000Device;
import com.cytaria.polarplusmanager.dao.ServiceInfo;
import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.dao.IpstbDevice;
import com.cytaria.polarplusmanager.dao.DeviceList;
import com.cytaria.polarplusmanager.dao.AddressBook;
import com.cytaria.polarplusmanager.dao.BridgeInDevice;
import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.dao.TimedKey;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.dao.ItemRegistry;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.DvbaDevice;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.dao.BridgeCofdmDevice;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.AbstractConnection;
import com.cytaria.polarplusmanager.dao.Endpoint;
import com.cytaria.polarplusmanager.dao.MappingTable;
import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.DeviceConnection;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.FirmwareDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.DvbcDevice;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.ByteTag;
import com.cytaria.polarplusmanager.failover.HaManager;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.sap.SapDiscovery;
import com.cytaria.polarplusmanager.sap.SapDiscoveryThread;
import com.cytaria.polarplusmanager.sap.SapListener;
import com.cytaria.polarplusmanager.sap.SapSubscriptionThread;
import com.cytaria.polarplusmanager.sap.TcpSapListener;
import com.cytaria.polarplusmanager.sap.UdpSapListener;
import com.cytaria.polarplusmanager.userinterface.DialogOptions;
import com.cytaria.polarplusmanager.userinterface.MainWindow;
import com.cytaria.polarplusmanager.userinterface.UiResources;
import com.cytaria.polarplusmanager.userinterface.orionrcv.CreateReceiverDialog;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;
import com.cytaria.polarplusmanager.xml.DevicesListReader;
import com.cytaria.polarplusmanager.xml.DevicesListWriter;
import com.cytaria.polarplusmanager.xml.RemoteDevicesReader;
import com.cytaria.polarplusmanager.xml.RemoteDevicesWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * LOGGER is not declared in this class, so it is the one inherited from TraceLog; every log call
 * below goes through it.
 */
public final class DeviceManager implements TraceLog
{
	/**
	 * Created on first use by getInstance and never replaced afterwards.
	 */
	private static DeviceManager instance = null;

	private MainWindow mainWindow = null;
	/**
	 * Streaming entries of the current device as shown in the UI; openAdapter clears and refills
	 * it, stopStreaming empties it, and the service builders append to it.
	 */
	private ServiceManager streamingList = null;
	private SystemSettings systemSettings = null;
	private SystemData systemData = null;
	/**
	 * Four integer slots that start at zero; the accessors silently ignore any slot index outside
	 * 0..3.
	 */
	private int slotValues[] = new int[4];
	/**
	 * Created anew by each startThreads call and handed to the subscription thread, the discovery
	 * thread and every SAP listener built later, so startSapListeners needs it to exist first.
	 */
	private SapDiscovery sapDiscovery = null;
	private SapSubscriptionThread sapThread = null;
	/**
	 * Maps a SAP service key to the listener thread serving it; several devices can share one
	 * listener, and an entry is dropped only when its last device leaves.
	 */
	private Hashtable sapListeners = null;
	private SapDiscoveryThread discoveryThread = null;
	/**
	 * Started by startThreads and interrupted by stopThreads; a dead thread is replaced on the
	 * next start.
	 */
	private StatusPollThread pollThread = null;
	/**
	 * Only read and written through isDirty and setDirty; nothing in this class sets it on its
	 * own.
	 */
	private boolean dirty = false;

	/**
	 * Relative names, so these files resolve against the process working directory unless a caller
	 * passes a path.
	 */
	private static String devicesFileName = "POLARplusDevicesList.xml";
	private static String remoteDevicesFileName = "RemoteDevicesList.xml";
	private static String remoteDevicesDtdName = "RemoteDevicesList.dtd";

	/**
	 * Runs once inside getInstance; it zeroes the slots, loads the system settings and creates the
	 * empty listener table.
	 */
	private DeviceManager()
	{
		int i = 0;
		streamingList = new ServiceManager();

		for (i = 0; i < slotValues.length; i++)
			slotValues[i] = 0;

		SystemSettings settings = null;

		//load the configuration
		LOGGER.debug("System Settings loading...");
		// When loading fails for any reason, defaults are used and an error dialog with no parent
		// window is shown, because no main window exists yet at this point.
		try {
			settings = SystemSettings.load();
		} catch (Exception e) {
			// Create a default Systemsetting
			settings = SystemSettings.createDefault();
			JOptionPane.showOptionDialog(null, "Error loading system settings file", "Error in initialitation", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, DialogOptions.okOptions, DialogOptions.okOptions[0]);
		}
		// Settings are stored before the listener table is made, so getSystemSettings works for
		// anything that touches the instance during this constructor.
		setSystemSettings(settings);

		// Create Hashtable for listeners
		sapListeners = new Hashtable(0);
	}

	/**
	 * Synchronized on the class so racing threads still get one instance; the first call may block
	 * on the settings-error dialog while holding that lock.
	 */
	public synchronized static DeviceManager getInstance()
	{
		if (instance == null)
			instance = new DeviceManager();

		return instance;
	}

	// save settings
	public static void saveSettings()
	{
		// Despite its name, saving settings is done by asking the other manager to reinitialise
		// its HA module.
		com.cytaria.polarplusmanager.DeviceManager.getInstance().initHaModule();
	}
	// list of devices
	public static Vector<AbstractDevice> getDevices()
	{
		// The device registry lives in com.cytaria.polarplusmanager.DeviceManager; this and the
		// following static helpers only forward to its singleton.
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().getDevices();
	}

	/**
	 * The table holds devices and cluster entries; getServiceByKey shows one key format used for
	 * its entries.
	 */
	private static Hashtable getDeviceTable()
	{
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().getDeviceTable();
	}

	public static Vector getDevicesByType(byte type)
	{
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().getDevicesByType(type);
	}

	public static int getDeviceCount()
	{
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().getDeviceCount();
	}

	public static void addDevice(AbstractDevice device) throws LicenceException2, LicenceException
	{
		// Licence exceptions from the registry pass straight through to the caller.
		com.cytaria.polarplusmanager.DeviceManager.getInstance().addDevice(device);
	}

	public static void removeDevice(AbstractDevice device)
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().removeDevice(device);
	}

	public static AbstractDevice findDevice(InetAddress ip, int index)
	{
		// The second argument is passed on unchanged as the index of the device at that address.
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().findDevice(ip, index);
	}

	/**
	 * The device of that type at a unit address as DeviceId keeps it (the 32-bit IPv4 address,
	 * big-endian, as DeviceId.toBytes writes it); null when none.
	 */
	public static AbstractDevice findDevice(byte type, int address)
	{
		try {
			// Splits the int into four big-endian bytes; for example 0xC0A8010A becomes 192, 168,
			// 1, 10, i.e. 192.168.1.10.
			byte[] raw = new byte[] {(byte) (address >>> 24), (byte) (address >>> 16), (byte) (address >>> 8), (byte) address};
			return findDevice(InetAddress.getByAddress(raw), type);
		}
		catch(Exception e) {
			// Any failure of the conversion or the lookup yields null rather than an exception.
			return null;
		}
	}

	/**
	 * Looks up an entry of the device table by its key
	 */
	public final AbstractCluster getServiceByKey(int adapterId, int serviceId)
	{
		// Null when no entry matches or the lookup fails in any way, including an entry that is
		// not an AbstractCluster.
		AbstractCluster service = null;
		try
		{
			// The key is serviceId in decimal followed directly by adapterId in decimal; serviceId
			// 12 with adapterId 3 gives the key "123".
			String key = new StringBuilder(String.valueOf(Long.toString(serviceId))).append(Integer.toString(adapterId)).toString();
			if (getDeviceTable().containsKey(key))
				service = (AbstractCluster)getDeviceTable().get(key);
		}
		catch(Exception e) {}

		return service;
	}

	/**
	 * Returns the list of the multicast Streaming Services by INET Address
	 */
	public final Vector getStreamingDevicesByAddress(InetAddress inet)
	{
		// Collects DvbsDevice entries whose multicast address equals inet; applyLnbToSlaves and
		// applyDefaultLnb treat these as the slaves of the device at that address.
		Vector list = new Vector(0);
		AbstractDevice device = null;
		DvbsDevice dev = null;

		Enumeration e = getDeviceTable().elements();
		while (e.hasMoreElements())
		{
			device = (AbstractDevice)e.nextElement();
			// add only multicast streaming devices
			if (device instanceof DvbsDevice)
			{
				dev = (DvbsDevice)device;
				// A device with no multicast address is skipped instead of being compared.
				if ((dev.getMulticastAddress() != null) && (dev.getMulticastAddress().equals(inet)))
				{
					list.add(dev);
				}
			}
		}

		return list;
	}
	/**
	 * Return the current device
	 */
	public final AbstractDevice findActiveDevice()
	{
		// Returns the first active device in the table's enumeration order; Hashtable order is
		// unspecified, so with several active devices the one returned is not fixed.
		AbstractDevice activeDevice = null;
		AbstractDevice device = null;

		Enumeration e = getDeviceTable().elements();
		while (e.hasMoreElements())
		{
			device = (AbstractDevice)e.nextElement();
			if (device.isActive())
			{
				activeDevice = device;
				break;
			}
		}

		return activeDevice;
	}

	/**
	 * Return a list with all connected devices
	 */
	public final Vector getConnectedDevices()
	{
		// Registered devices only; saveRemoteDevices writes exactly this list to the remote
		// devices file.
		Vector list = new Vector(0);
		AbstractDevice device = null;

		Enumeration e = getDeviceTable().elements();
		while (e.hasMoreElements())
		{
			device = (AbstractDevice)e.nextElement();
			if (device.isRegistered())
				list.add(device);
		}

		return list;
	}

	public final int countConnectedDevices()
	{
		// Same filter as getConnectedDevices, counted without building a list.
		int count = 0;
		AbstractDevice device = null;
		Enumeration e = getDeviceTable().elements();
		while (e.hasMoreElements())
		{
			device = (AbstractDevice)e.nextElement();
			if (device.isRegistered())
				count++;
		}

		return count;
	}

	public final void openDevice(AbstractDevice device, boolean remote) throws LicenceException2, LicenceException
	{
		// When the device is already the current one its open session is reused and left open;
		// otherwise a connection is opened here and always closed in finally.
		boolean keepSession = false;
		try {
			keepSession = device.equals(getCurrentDevice());
			if (!keepSession)
			{
				device.openConnection();
			}

			//get and store devices services
			Vector groups = new Vector(0);
			// The destinations read from the device replace its stored service groups.
			device.getController().readDestinations(groups);
			device.setServiceGroups(groups);
		}
		catch(LicenceException2 e) {
			throw e;
		}
		catch(NoPermissionException e) {
			LOGGER.error(new StringBuilder("Don't have permissions for: ").append(device.getName()).toString());
			// Permission and network failures are rewrapped with their own message; anything else
			// gets a generic message naming the device.
			throw new LicenceException(e.getMessage());
		}
		catch(NetException e) {
			LOGGER.error(new StringBuilder("Opening adapter Error: ").append(device).toString(), e);
			throw new LicenceException(e.getMessage());
		}
		catch(Exception e) {
			LOGGER.error(new StringBuilder("Opening adapter Error: ").append(e.toString()).toString(), e);
			throw new LicenceException(new StringBuilder("Error in the connection with the device ").append(device.getName()).append(": General Error").toString());
		}
		finally {
			// The finally block runs on success and on failure alike, so a remote device is added
			// to the registry even when reading its destinations failed; an exception thrown here
			// replaces any exception already propagating.
			if (!keepSession)
				device.closeConnection();

			if (remote)
			{
				addDevice(device);
			}

			// Only registered devices trigger a rewrite of the remote devices file and a tree
			// refresh.
			if (device.isRegistered())
			{
				saveDefaultRemoteDevices();
				DeviceTreePanel.refreshCurrent();
			}

			//enable device's SAP listeners
			startSapListeners(device);
		}
	}

	/**
	 * Tries every device even after failures and throws a single exception listing them at the
	 * end.
	 */
	public final void removeDevices(Vector list) throws LicenceException
	{
		String errorList = "";
		AbstractDevice device = null;

		Enumeration e = list.elements();
		while (e.hasMoreElements())
		{
			device = (AbstractDevice)e.nextElement();
			try {
				removeDeviceEntry(device);
			}
			catch(Exception ex) {
				if (!errorList.equals(""))
				{
					errorList = errorList.concat(", ");
				}
				// With two failures the message reads "\n - A == msgA, \n - B == msgB": each entry
				// starts on a new line and later ones are preceded by a comma.
				errorList = errorList.concat(new StringBuilder("\n - ").append(device.getName()).append(" == ").append(ex.getMessage()).toString());
			}
		}
		if (!errorList.equals(""))
		{
			throw new LicenceException(new StringBuilder("ERROR removing devices:").append(errorList).toString());
		}
	}

	/**
	 * Removal always completes in finally: the device is closed, removed from the registry, the
	 * remote list is saved and the tree refreshed, whatever the dialog answer or any error.
	 */
	private void removeDeviceEntry(AbstractDevice device) throws LicenceException2, LicenceException
	{
		// remove SAP listeners
		removeSapListeners(device);

		try {
			//warn user about the Multicast SAP configuration
			String message = "If you remove this device, it would be only available using manual connection because Multicast\n" +
						"SAP configuration is not set. Do  you want to set Multicast SAP configuration in order to detect\n" +
						"this device automatically?";

			int response = JOptionPane.showOptionDialog(
					getMainWindow(),
       				message,
					"Warning",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null,
					DialogOptions.yesNoOptions,
					DialogOptions.yesNoOptions[0]);

			// Answer 0 is the first of the yes/no options; a SAP state of -1 is what
			// resetDeviceState sets, so devices in that state are not reconfigured.
			if ((response == 0) && (device.getSapState() != -1))
			{
				device.openConnection();

				Vector services = new Vector(0);

				// A single default Endpoint becomes the device's only destination, using that
				// endpoint's local id.
				Endpoint service = new Endpoint();

				services.add(service);

		 		device.getController().setDestinations(service.getLocalId(), services);
				device.setServiceGroups(services);
			}
		}
		catch(LicenceException2 e) {
			throw e;
		}
		catch(NoPermissionException e) {
			LOGGER.error(new StringBuilder("Don't have permissions for: ").append(device.getName()).toString());
			throw new LicenceException(e.getMessage());
		}
		catch(NetException e) {
			LOGGER.error(new StringBuilder("Opening adapter Error: ").append(device).toString(), e);
			throw new LicenceException(e.getMessage());
		}
		catch(Exception e) {
			LOGGER.error(new StringBuilder("Opening adapter Error: ").append(e.toString()).toString(), e);
			throw new LicenceException(new StringBuilder("Error in the connection with device ").append(device.getName()).append(": General Error").toString());
		}
		finally {
			device.closeConnection();
			removeDevice(device);
			saveDefaultRemoteDevices();
			DeviceTreePanel.refreshCurrent();
		}
	}

	/**
	 * Remove device from SAP listeners
	 */
	private void removeSapListeners(AbstractDevice device)
	{
		SapListener listener = null;

		// remove sap devices from listeners
		Enumeration enu = sapListeners.elements();
		while (enu.hasMoreElements())
		{
			listener = (SapListener)enu.nextElement();
			if (listener.containsDevice(device))
			{
				listener.removeDevice(device);

				if (listener.deviceCount() == 0)
				{
					try {
						listener.interrupt();
						// join blocks until the listener thread ends; interruption or join errors
						// are ignored and the entry is removed anyway.
						listener.join();
					}
					catch (Exception e) {}
					sapListeners.remove(listener.getKey());
				}
			}
		}
	}

	/**
	 * True only when the endpoint's address belongs to a network interface of this machine; any
	 * lookup failure counts as not local.
	 */
	private static boolean isLocalAddress(Endpoint service)
	{
		boolean isLocal = false;

		try {
            NetworkInterface ni = NetworkInterface.getByInetAddress(service.getAddress());
            isLocal = (ni != null);
        }
        catch (Exception e) {}

	    return isLocal;
	}

	/**
	 * Only local, non-unicast SAP services get listeners; each service is handled on its own so
	 * one failure does not stop the rest, and one exception is thrown after the loop.
	 */
	private void startSapListeners(AbstractDevice device) throws LicenceException
	{
		SapListener sapListener = null;
		boolean deviceError = false;

		Iterator list = device.getSapServices().iterator();
		while (list.hasNext())
		{
			try {
				Endpoint service = (Endpoint)list.next();
				// SAP type 1 is unicast and needs no listener; the shown code builds listeners for
				// types 4 (TCP) and 2 (UDP).
				if ((service.getSapType() != 1) //is not Unicast
						&& (isLocalAddress(service)))
				{
					// Reuse listeners
					sapListener = (SapListener)sapListeners.get(service.getKey());
					// A live listener under the same key is shared by adding this device to it; a
					// dead one is replaced by a new thread stored under the same key.
					if ((sapListener != null) && sapListener.isAlive())
					{
						sapListener.addDevice(device);
					}
					else
					{
						if (service.getSapType() == 4)
						{
							//Multicast TCP SAP
							sapListener = new TcpSapListener(service.getAddress(), service.getPort(), sapDiscovery);
						}
						else if (service.getSapType() == 2)
						{
							//Multicast UDP SAP
							sapListener = new UdpSapListener(service.getAddress(), service.getPort(), sapDiscovery);
						}

						// The device is added before start so the new thread sees it from its
						// first run.
						sapListener.addDevice(device);
						sapListener.start();
						sapListeners.put(sapListener.getKey(), sapListener);
					}
				}
			}
			catch(Exception e) {
				LOGGER.error(new StringBuilder("Error starting SAP listeners of device ").append(device).toString(), e);
				deviceError = true;
			}
		 }

		if (deviceError)
		{
			throw new LicenceException(new StringBuilder("ERROR starting SAP listeners of device ").append(device.getName()).toString());
		}
	}

	public final void loadRemoteDevicesFrom(String fileName) throws LicenceException
	{
		Vector devices = null;

		// Checking if got devices from a file to add to the Unicast Devices list
		try {
			// Change the working directory for the next load
			File dir = new File(fileName);
			// Later file dialogs open in the folder of the loaded file.
			getSystemSettings().setWorkingDirectory(dir.getAbsoluteFile().getParent());

			LOGGER.info(new StringBuilder("Loading Remote Devices List : ").append(fileName).toString());

			RemoteDevicesReader loader = new RemoteDevicesReader(fileName);
			loader.read();

			devices = loader.getDevices();
		}
		catch(NetException e) {
			LOGGER.error("ERROR loading remote devices list", e);
			throw new LicenceException(e.getMessage());
		}
		catch(Exception e) {
			LOGGER.error("ERROR loading remote devices list", e);
			throw new LicenceException(new StringBuilder("Error reading the file \"").append(fileName).append("\"").toString());
		}

		// Adding detected devices to the Unicast Devices list
		if (devices != null)
		{
			Enumeration enu = devices.elements();
			String errorList = "";
			while (enu.hasMoreElements())
			{
				AbstractDevice dAux = (AbstractDevice)enu.nextElement();

				try {
					AbstractDevice device = null;
					boolean remote = true;

					//find device in the list
					device = DeviceManager.getInstance().findDevice(dAux.getAddress(), dAux.getType());
					if (device == null)
					{
						//if no found, add it
						device = dAux;
						// Unknown devices are opened as remote, which makes openDevice add them to
						// the registry; known ones are only reopened.
						remote = true;
					}
					else
					{
						remote = false;
						// The protocol info of the announced device has no field on AbstractDevice
						// (model); only the registration flag is carried over.
						device.setRegistered(dAux.isRegistered());
					}

					// A failure for one device is collected, and the loop goes on to the next
					// entry.
					openDevice(device, remote);
				}
				catch(Exception e) {
					if (!errorList.equals(""))
					{
						errorList = errorList.concat(",");
					}
					// Each failure is listed as "\n - name (ip)", with a comma between entries.
					errorList = errorList.concat(new StringBuilder("\n - ").append(dAux.getName()).append(" (").append(dAux.getAddress().getHostAddress()).append(")").toString());
				}
			}

			if (!errorList.equals(""))
			{
				throw new LicenceException(new StringBuilder("ERROR loading the remote devices: ").append(errorList).toString());
			}
		}
	}

	/**
	 * Uses the default file in the working directory; any error is logged and not reported.
	 */
	public final void loadDefaultRemoteDevices()
	{
		try {
			loadRemoteDevicesFrom(DeviceManager.remoteDevicesFileName);
		}
		catch(Exception e) {
			LOGGER.error("ERROR loading DEFAULT Remote Devices List", e);
		}
	}

	private void saveDefaultRemoteDevices() throws LicenceException
	{
		saveRemoteDevices(DeviceManager.remoteDevicesFileName);
	}

	/**
	 * Writes the registered devices to fileName and then copies the DTD beside it; only the device
	 * list write can raise an exception.
	 */
	public final void saveRemoteDevices(String fileName) throws LicenceException
	{
		File dir = new File(fileName);
		try {
			// A bare file name has no parent, so it is made absolute so that the working directory
			// and the DTD target folder have a parent to use.
			if (dir.getParent() == null)
			{
				dir = new File(dir.getAbsolutePath());
			}

			getSystemSettings().setWorkingDirectory(dir.getParent());

			LOGGER.info(new StringBuilder("Save Remote Devices List : ").append(fileName).append("(").append(dir.getParent()).append(")").toString());

			RemoteDevicesWriter saver =
				new RemoteDevicesWriter(fileName, getConnectedDevices());
			saver.write();
		}
		catch(NetException e) {
			LOGGER.error("Saving Remote Devices List.", e);
			throw new LicenceException(e.getMessage());
		}
		catch(Exception e) {
			LOGGER.error("Saving Remote Devices List.", e);
			throw new LicenceException(new StringBuilder("General error saving remote devices list into file\n \"").append(fileName).append("\"").toString());
		}

		//always save the DTD
		FileInputStream fs = null;
		FileOutputStream fo = null;
		byte bytes[] = null;

		try {
			// The DTD is read from the process working directory; available gives its full size
			// for a local file, and copy failures are only logged at debug level.
			fs = new FileInputStream(remoteDevicesDtdName);
			bytes = new byte[fs.available()];
			fs.read(bytes);
			fs.close();

			fo =
				new FileOutputStream(new StringBuilder(String.valueOf(dir.getParent())).append(File.separator).append(DeviceManager.remoteDevicesDtdName).toString());
			fo.write(bytes);
			fo.close();
		}
		catch(Exception e) {
			LOGGER.debug(new StringBuilder("Error saving DTD in saveRemoteDevicesList: ").append(e.toString()).toString(), e);
		}
		finally {
			try {
				if (fs != null)
					fs.close();
			}
			catch(Exception e) {}
			try {
				if (fo != null)
					fo.close();
			}
			catch(Exception e) {}
		}
	}

	/**
	 * Create a new device to the local list
	 */
	public final void addDeviceWithServices(AbstractDevice device, Vector services) throws LicenceException
	{
		try {
			// remove old listener
			removeSapListeners(device);

			// Clears services and SAP state and attaches a refresh task if configured, before new
			// destinations are written.
			resetDeviceState(device);

			//get local id
			int localId = ((Endpoint)services.get(0)).getLocalId();

			//create device memory structure
			device.getController().setDestinations(localId, services);
			device.setServiceGroups(services);

			// Types 6, 32 and 33 are reset after reconfiguration; reset failures are ignored.
			if ((device.getType() == 6)
					|| (device.getType() == 32)
					|| (device.getType() == 33))
			{
				try {
					resetDevice(device);
				}
				catch(Exception e) {}
			}

			//depending on the device, update not frozen device attrs
			if ((services != null) && (!device.isRegistered()))
			{
				boolean multicast = false;
				for (Endpoint service : (Vector<Endpoint>) services)
				{
					//guess type of device by the type of service
					multicast = multicast || (service.getSapType() == 4)
						|| (service.getSapType() == 2);
				}

				device.setRegistered(multicast);
			}

			//enable device's SAP listeners
			startSapListeners(device);

			saveDefaultRemoteDevices();
			DeviceTreePanel.refreshCurrent();
		}
		catch(NetException e) {
			// Only NetException is converted here; licence exceptions from listeners or saving
			// propagate as they are.
			throw new LicenceException(e.getMessage());
		}
	}

	/**
	 * The current device is resynced and set to SAP state 4; if the resync throws, it falls
	 * through and is reset like every other device.
	 */
	public final void resetDevices()
	{
		AbstractDevice device = null;
		Enumeration e = getDevices().elements();
		while (e.hasMoreElements())
		{
			device = (AbstractDevice)e.nextElement();
			if (device.equals(getCurrentDevice()))
			{
				try {
					//resync device
					device.getController().resync();
					device.setSapState((byte)4);
					continue;
				}
				catch(Exception ex) {}
			}

			//reset device
			resetDeviceState(device);
		}
	}

	/**
	 * Puts a device back to its unknown SAP state (-1) with no SAP address, so removeDeviceEntry
	 * and openAdapter treat it as not yet configured.
	 */
	public final void resetDeviceState(AbstractDevice device)
	{
		device.clearServices();
		device.setSapState((byte)-1);
		device.setSapAddress((InetAddress)null);

		//attach a refresh task if a refresh interval is configured
		int refreshInterval = getSystemSettings().getRefreshInterval();
		// A refresh task is attached only when the interval is non-zero and the device has none,
		// so repeated resets never stack tasks.
		if ((refreshInterval != 0) && (device.getRefreshTask() == null))
		{
			device.setRefreshTask(new DelayedTask(device, refreshInterval));
		}
	}

	public static void setSelectedIndex(int selectedIndex)
	{
		// The retries count of the device links (SystemConfigAction passes it when changed).
		// com.cytaria.polarplusmanager.DeviceManager holds no such setting, so it is kept in the
		// system settings, where the links read it.
		SystemSettings settings = getInstance().getSystemSettings();
		// With no settings loaded the value is dropped.
		if (settings != null)
			settings.setRetries(selectedIndex);
	}

	public static AbstractDevice getCurrentDevice()
	{
		// The current device is held by the other manager; every getCurrentDevice call here reads
		// it from there.
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().getActiveDevice();
	}

	private static void setCurrentDevice(AbstractDevice currentDevice)
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveDevice(currentDevice);
	}

	public final MainWindow getMainWindow()
	{
		return mainWindow;
	}

	public final void setMainWindow(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}

	public final SystemData getSystemData()
	{
		return systemData;
	}

	public final void setSystemData(SystemData dataObj)
	{
		systemData = dataObj;
	}

	public final int getSlotValue(int slot)
	{
		int value = 0;

		try {
			// An index outside 0..3 leaves the default of 0.
			value = slotValues[slot];
		}
		catch(Exception e) {}

		return value;
	}

	public final void setSlotValue(int value, int slot)
	{
		try {
			// An index outside 0..3 is ignored.
			slotValues[slot] = value;
		}
		catch(Exception e) {}
	}

	/** Get the system streaming services list. */
	public final ServiceManager getStreamingListView()
	{
		return streamingList;
	}

	//AUXILIAR DATA

	// Groups
	public static Vector getServices()
	{
		// Forwarded as the group list of the other manager.
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().getGroups();
	}

	public static RoutingTable findServiceByKey(TimedKey key)
	{
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().getGroup(key);
	}

	public static byte getDeviceMode()
	{
		// Returns the next free group id from the other manager; nothing is changed here.
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().nextGroupId();
	}

	// Adapters and their links
	public static Vector getAdapters()
	{
		// The list mixes entry kinds; the finders below filter it with instanceof.
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().getClusters();
	}

	public final ServiceInfo findItemForSatellite(MappingTable sat)
	{
		// Returns the first ClusterDevice whose settings match the table, or null when none does.
		ServiceInfo adapter = null;

		Enumeration e = getAdapters().elements();
		while (e.hasMoreElements())
		{
			ServiceInfo a = (ServiceInfo)e.nextElement();
			if (a instanceof ClusterDevice)
			{
				ClusterDevice item = (ClusterDevice)a;
				if (item.getSettings().matches(sat))
				{
					adapter = a;
					break;
				}
			}
		}

		return adapter;
	}

	public final ServiceInfo findItemForPort(AbstractConnection port)
	{
		// Returns the first DeviceList whose endpoint is the same device as port, or null.
		ServiceInfo adapter = null;

		Enumeration e = getAdapters().elements();
		while (e.hasMoreElements())
		{
			ServiceInfo a = (ServiceInfo)e.nextElement();
			if (a instanceof DeviceList)
			{
				DeviceList link = (DeviceList)a;
				if (link.getEndpoint().isSameDevice(port))
				{
					adapter = a;
					break;
				}
			}
		}

		return adapter;
	}

	public static byte getCodeForTime(long id)
	{
		// Forwards id to the other manager's cluster id allocator and returns its byte result.
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().nextClusterId(id);
	}

	//failover

	public static HaManager getDeviceSettings()
	{
		// Returns the other manager's HA module.
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().getHaModule();
	}

	public final SystemSettings getSystemSettings()
	{
		return systemSettings;
	}

	/**
	 * Returns null on success or a message for the UI. Only LicenceException2 and
	 * NoPermissionException escape. The order is: open, run the per-type load, make the device
	 * current, clear the list, validate the licence, then read streaming items. On NetException or
	 * any other failure the connection is aborted and the current device is cleared, so the
	 * licence and streaming steps are skipped and the message is returned. A LicenceException2
	 * is rethrown without aborting.
	 */
	public final String openAdapter(AbstractDevice device) throws LicenceException2, NoPermissionException
	{
		// Third, open the connection with the system and update the adapter list
		Vector streamingItems = new Vector(0);
		String errorMessage = null;

		try {
			LOGGER.info(new StringBuilder("Opening adapter... ").append(device).toString());

			device.openConnection();

			// This first pass loads per-type configuration before the device becomes current; any
			// exception here skips setCurrentDevice.
			switch (device.getType())
			{
				case 2:
				case 12:
				case 18:
				{
					//refresh the stored transport descriptor of this device type
					Network sD =
						getSystemData().findDescriptor(device.getType(), 2, "TEMP");

					// Network has no refresh of its own; the descriptor is read back as it is
					// stored, so there is nothing more to do here.
					break;
				}
				case 6:
				{
					BridgeDevice flexMux = (BridgeDevice)device;
					flexMux.loadConfiguration();
					break;
				}
				case 8:
				case 9:
					// Encoder settings are read from the device only once, when none are stored
					// yet.
					try {
						FirmwareDevice encoder = (FirmwareDevice)device;

						Vector settings = encoder.getSettings();
						if (settings == null)
							encoder.setSettings(encoder.getController().readEncoderSettings());
						break;
					}
					catch(NetException e) {
						// A network error aborts the whole open through the outer NetException
						// handler; other errors only end this case.
						throw e;
					}
					catch(Exception e) {
						break;
					}
				case 21:
				{
					BridgeCofdmDevice odagBoard = (BridgeCofdmDevice)device;
					odagBoard.loadConfiguration();
					break;
				}
				//multiplexing cluster
				case 32:
				{
					OrionReceiver cluster = (OrionReceiver)device;
					// Type 32 loads the bridge configuration of its member at index 1, type 33
					// that of the member at index 2.
					BridgeDevice bridge = (BridgeDevice)cluster.getEncoder(1);
					bridge.loadConfiguration();
					break;
				}
				case 33:
				{
					OrionEncapsulatorDevice cluster = (OrionEncapsulatorDevice)device;
					BridgeDevice bridge = (BridgeDevice)cluster.getEncoder(2);
					bridge.loadConfiguration();
					break;
				}
				default:
					break;
			}

			// The device becomes current only after its type-specific load succeeded, and the list
			// is cleared before it is refilled below.
			setCurrentDevice(device);
			getStreamingListView().clear();

			LOGGER.info("Adapter opened OK.");

			// A device still in the reset state (-1) is moved to SAP state 4 once opened.
			if (getCurrentDevice().getSapState() == -1)
			{
				getCurrentDevice().setSapState((byte) 4);
			}
		}
		catch(LicenceException2 e) {
			throw e;
		}
		catch(NoPermissionException e) {
			LOGGER.error(new StringBuilder("Don't have permissions for: ").append(device.getName()).toString());
			device.abortConnection();
			throw e;
		}
		catch(NetException e) {
			LOGGER.error(new StringBuilder("Opening adapter Error: ").append(device).toString(), e);
			errorMessage = new String(new StringBuilder("Error trying to connect to the Device: ").append(e.getMessage()).toString());
			device.abortConnection();
			setCurrentDevice(null);
		}
		catch(Exception e) {
			LOGGER.error(new StringBuilder("Opening adapter Error: ").append(e.toString()).toString(), e);
			errorMessage = new String(new StringBuilder("Error in the connection with the device ").append(device.getName()).append(": General Error").toString());
			device.abortConnection();
			setCurrentDevice(null);
		}

		//validate the stored licence
		if ((getCurrentDevice() != null))
		{
			byte licence[] = null;
			if ((licence = LicenceManager.getInstance().readLicence()) != null)
			{
				// Validation errors are not caught here, so they leave openAdapter with the device
				// already current.
				LicenceManager.getInstance().validateLicence(licence);
			}
		}

		// Fourth, get streaming items to the list
		if (getCurrentDevice() != null)
		{
			streamingItems = new Vector(0);
			// From here on, read errors only set errorMessage; the device stays current and the
			// list gets whatever was read, possibly the empty vector.
			switch (getCurrentDevice().getType())
			{
				case 0:
				case 16:
				{
					DvbsDevice dvbsDevice = (DvbsDevice) getCurrentDevice();
					try
					{
						streamingItems = dvbsDevice.readStreamingItems();
					}
					catch (Exception e)
					{
						LOGGER.error("Getting streaming items.", e);
						errorMessage = "Error Loading the Streaming Services configured.";
					}
					streamingList.setConnections(streamingItems);

					// Streaming mode 1 marks a list holding a satellite service and 0 everything
					// else.
					if (DvbsDevice.hasSatelliteService(streamingItems))
					{
						dvbsDevice.setStreamingMode((byte) 1);
					}
					else
					{
						dvbsDevice.setStreamingMode((byte) 0);
					}

					// Start MMI
					if (dvbsDevice.hasMmi())
					{
						// Language errors are ignored so the MMI can still be created.
						try
						{
							dvbsDevice.getController().setMmiLanguage(getSystemSettings().getLanguage());
						}
						catch (Exception e)
						{
						}

						// Create a new mmi for control 
						try
						{
							MmiManager mmi = null;
							// The MMI runs on the new driver when the controller has one and on
							// the old driver otherwise.
							if (getCurrentDevice().getController().getNewDriver() != null)
							{
								mmi = new MmiManager(dvbsDevice.getController().getNewDriver());
							}
							else
							{
								mmi = new MmiManager(dvbsDevice.getController().getDriver());
							}
							dvbsDevice.getMmiSlot().setMmi(mmi);
							mmi.start();
						}
						catch (Exception e)
						{
							LOGGER.error(new StringBuilder("Error initializing the MmiManager. ").append(e.toString()).toString());
						}

						// Slots already present are merged rather than added twice.
						ItemRegistry mmiConnections = new ItemRegistry();
						// Only the CI slots 0 and 1 are collected; unreadable ones are skipped.
						for (int k = 0; k < 2; k++)
						{
							CamSlotInfo slotInfo = dvbsDevice.getController().getSlotInfo(k);
							if (slotInfo != null)
							{
								mmiConnections.addOrMerge(slotInfo);
							}
						}

						//save backgrounds as they could be loaded from RMDD
						dvbsDevice.setFirmware(mmiConnections);
					}

					break;
				}
				case 1:
				{
					DvbtDevice dvbtDevice = (DvbtDevice) getCurrentDevice();
					try
					{
						streamingItems = dvbtDevice.readStreamingItems();
					}
					catch (Exception e)
					{
						LOGGER.error("Getting streaming items.", e);
						errorMessage = "Error Loading the Streaming Services configured.";
					}
					streamingList.setConnections(streamingItems);

					if (DvbtDevice.hasSatelliteService(streamingItems))
					{
						dvbtDevice.setStreamingMode((byte) 1);
					}
					else
					{
						dvbtDevice.setStreamingMode((byte) 0);
					}

					// Start MMI
					if (dvbtDevice.hasMmi())
					{
						try
						{
							dvbtDevice.getController().setMmiLanguage(getSystemSettings().getLanguage());
						}
						catch (Exception e)
						{
						}

						// Create a new mmi for control
						try
						{
							MmiManager mmi = null;
							if (getCurrentDevice().getController().getNewDriver() != null)
							{
								mmi = new MmiManager(dvbtDevice.getController().getNewDriver());
							}
							else
							{
								mmi = new MmiManager(dvbtDevice.getController().getDriver());
							}
							dvbtDevice.getMmiSlot().setMmi(mmi);
							mmi.start();
						}
						catch (Exception e)
						{
							LOGGER.error(new StringBuilder("Error initializing the MmiManager. ").append(e.toString()).toString());
						}

						CamSlotInfo slotInfo = null;
						ItemRegistry mmiConnections = new ItemRegistry();

						for (int k = 0; k < 2; k++)
						{
							slotInfo = dvbtDevice.getController().getSlotInfo(k);
							if (slotInfo != null)
							{
								mmiConnections.addOrMerge(slotInfo);
							}
						}

						//save backgrounds as they could be loaded from RMDD
						dvbtDevice.setFirmware(mmiConnections);
					}

					break;
				}
				case 2:
				{
					DvbaDevice dvbaDevice = (DvbaDevice) getCurrentDevice();
					try
					{
						streamingItems = dvbaDevice.readStreamingItems();
					}
					catch (Exception e)
					{
						LOGGER.error("Getting streaming items.", e);
						errorMessage = "Error Loading the Streaming Services configured.";
					}
					streamingList.setConnections(streamingItems);

					// DVB-A devices add a third mode: 1 when satellite, else 2 when COFDM, else 0.
					if (DvbaDevice.hasSatelliteService(streamingItems))
					{
						dvbaDevice.setStreamingMode((byte) 1);
					}
					else if (DvbaDevice.hasCofdmService(streamingItems))
					{
						dvbaDevice.setStreamingMode((byte) 2);
					}
					else
					{
						dvbaDevice.setStreamingMode((byte) 0);
					}

					//Start MMI
					if (dvbaDevice.hasMmi())
					{
						try
						{
							dvbaDevice.getController().setMmiLanguage(getSystemSettings().getLanguage());
						}
						catch (Exception e)
						{
						}

						// Create a new mmi for control
						try
						{
							MmiManager mmi = null;
							if (getCurrentDevice().getController().getNewDriver() != null)
							{
								mmi = new MmiManager(dvbaDevice.getController().getNewDriver());
							}
							else
							{
								mmi = new MmiManager(dvbaDevice.getController().getDriver());
							}
							dvbaDevice.getMmiSlot().setMmi(mmi);
							mmi.start();
						}
						catch (Exception e)
						{
							LOGGER.error(new StringBuilder("Error initializing the MmiManager. ").append(e.toString()).toString());
						}

						CamSlotInfo slotInfo = null;
						ItemRegistry mmiConnections = new ItemRegistry();

						for (int k = 0; k < 2; k++)
						{
							slotInfo = dvbaDevice.getController().getSlotInfo(k);
							if (slotInfo != null)
							{
								mmiConnections.addOrMerge(slotInfo);
							}
						}

						//save backgrounds as they could be loaded from RMDD
						dvbaDevice.setFirmware(mmiConnections);
					}

					break;
				}
				case 3:
				{
					DvbcDevice dvbcDevice = (DvbcDevice) getCurrentDevice();
					try
					{
						streamingItems = dvbcDevice.readStreamingItems();
					}
					catch (Exception e)
					{
						LOGGER.error("Getting streaming items.", e);
						errorMessage = "Error Loading the Streaming Services configured.";
					}
					streamingList.setConnections(streamingItems);

					if (DvbcDevice.hasSatelliteService(streamingItems))
					{
						dvbcDevice.setStreamingMode((byte) 1);
					}
					else
					{
						dvbcDevice.setStreamingMode((byte) 0);
					}

					//Start MMI
					if (dvbcDevice.hasMmi())
					{
						try
						{
							dvbcDevice.getController().setMmiLanguage(getSystemSettings().getLanguage());
						}
						catch (Exception e)
						{
						}

						// Create a new mmi for control
						try
						{
							MmiManager mmi = null;

							if (getCurrentDevice().getController().getNewDriver() != null)
							{
								mmi = new MmiManager(dvbcDevice.getController().getNewDriver());
							}
							else
							{
								mmi = new MmiManager(dvbcDevice.getController().getDriver());
							}
							dvbcDevice.getMmiSlot().setMmi(mmi);
							mmi.start();
						}
						catch (Exception e)
						{
							LOGGER.error(new StringBuilder("Error initializing the MmiManager. ").append(e.toString()).toString());
						}

						CamSlotInfo slotInfo = null;
						ItemRegistry mmiConnections = new ItemRegistry();

						for (int k = 0; k < 2; k++)
						{
							slotInfo = dvbcDevice.getController().getSlotInfo(k);
							if (slotInfo != null)
							{
								mmiConnections.addOrMerge(slotInfo);
							}
						}

						//save backgrounds as they could be loaded from RMDD
						dvbcDevice.setFirmware(mmiConnections);
					}

					break;
				}
				case 8:
				case 9:
				{
					// Types 8 and 9 read no streaming items; the list stays empty.
					break;
				}
				case 12:
				{
					IpstbDevice modulator = (IpstbDevice) getCurrentDevice();
					try
					{
						streamingItems = modulator.readStreamingItems();
					}
					catch (Exception e)
					{
						LOGGER.error("Getting streaming items.", e);
						errorMessage = "Error Loading the Streaming Services configured.";
					}
					streamingList.setConnections(streamingItems);

					if (IpstbDevice.hasSatelliteService(streamingItems))
					{
						modulator.setStreamingMode((byte) 1);
					}
					else
					{
						modulator.setStreamingMode((byte) 0);
					}

					break;
				}
				case 18:
				{
					BridgeInDevice encoder = (BridgeInDevice) getCurrentDevice();

					try
					{
						streamingItems = encoder.readStreamingItems();
					}
					catch (Exception e)
					{
						LOGGER.error("Getting streaming items.", e);
						errorMessage = "Error Loading the Streaming Services configured.";
					}
					streamingList.setConnections(streamingItems);

					//check if have inserted streaming services
					if (streamingItems.size() == 0)
					{
						// add an empty default MPTS service
						try
						{
							Network sD =
									getSystemData().findDescriptor(2, 2, "TEMP");

							TStream sampleService = null;
							// The stored "TEMP" descriptor of type 2 supplies transport stream 1
							// when it has one; otherwise a fresh stream with id 1, default tuning,
							// type 2 and name "TEMP" is built.
							if (sD.getTransportStreamCount() > 0)
								sampleService = sD.findTransportStreamById((short) 1);
							else
							{
								sampleService = new TStream((short) 1);
								sampleService.setRange(new TuningParams());
								sampleService.setType((byte) 2);
								sampleService.setNameAndEncoding("TEMP", "ISO-8859-1");
							}

							// Service id 200 is used for this default service, as in enableMpts
							// and enableIpdc.
							addMptsService(sampleService, 200);
						}
						catch(LicenceException e) {
							// Only LicenceException is caught; other failures here leave
							// openAdapter.
							errorMessage = "Error creating default MPTS service.";
						}
					}

					break;
				}
				case 32:
				{
					OrionReceiver cluster = (OrionReceiver)getCurrentDevice();
					try
					{
						streamingItems = cluster.readStreamingItems();
					}
					catch (Exception e)
					{
						LOGGER.error("Getting streaming items.", e);
						errorMessage = "Error Loading the Streaming Services configured.";
					}
					streamingList.setConnections(streamingItems);

					//start MMI
					if (cluster.getClusterMmiSlot() != null)
					{
						try {
							// The cluster's MMI driver is either a BridgeDriver or, otherwise,
							// cast to RpcManager.
							Object driver = cluster.getMmiDriver();
							MmiManager mmi = null;
							if (driver instanceof BridgeDriver)
							{
								mmi = new MmiManager((BridgeDriver)driver);
							}
							else
							{
								mmi = new MmiManager((RpcManager)driver);
							}

							cluster.getClusterMmiSlot().setMmi(mmi);
							mmi.start();
						}
						catch (Exception e)
						{
							LOGGER.error(new StringBuilder("Error initializing the MmiManager. ").append(e.toString()).toString());
						}

						CamSlotInfo slotInfo = null;
						ItemRegistry mmiConnections = new ItemRegistry();

						for (int k = 0; k < 2; k++)
						{
							slotInfo = cluster.getController().getSlotInfo(k);
							if (slotInfo != null)
							{
								mmiConnections.addOrMerge(slotInfo);
							}
						}

						//save backgrounds as they could be loaded from RMDD
						cluster.setFirmware(mmiConnections);
					}
					break;
				}
				default:
					try
					{
						streamingItems = getCurrentDevice().readStreamingItems();
					}
					catch (LicenceCodeException e)
					{
						LOGGER.error("Getting streaming items.", e);
						// Coded errors add the code and the message to the text shown.
						errorMessage = new StringBuilder("Error Loading the Streaming Services configured.\nCODE: ").append(e.getErrorCode()).append(" -- ").append(e.getMessage()).toString();
					}
					catch (Exception e)
					{
						LOGGER.error("Getting streaming items.", e);
						errorMessage = "Error Loading the Streaming Services configured.";
					}

					try
					{
						streamingList.setConnections(streamingItems);
					}
					catch (Exception e)
					{
						LOGGER.error("Getting streaming items (setStreamingItems()", e);
						// A list failure is reported as "not connected" when no device is current,
						// or with the exception text otherwise.
						if (getCurrentDevice() == null)
						{
							LOGGER.error("POLARplus Manager is not connected to any device");
							errorMessage = "POLARplus Manager is not connected to any device";
						}
						else
						{
							errorMessage = e.toString();
						}
					}
					break;
			}
		}

		return errorMessage;
	}

	/**
	 * Clears the current device first, then stops its MMI thread and closes its connection; does
	 * nothing when no device is current.
	 */
	public final void closeOldAdapter() throws LicenceException2
	{
		if (getCurrentDevice() != null)
		{
			AbstractDevice aux = getCurrentDevice();

			// Close the connection and destroy the device control flag
			setCurrentDevice(null);

			synchronized (new Object())
			{
				byte licence[] = null;
				// The stored licence backup, when present, is written back.
				if ((licence = LicenceManager.getInstance().readBackup()) != null)
				{
					LicenceManager.getInstance().writeBackup(licence);
				}
			}

			//Destroy the mmi for control
			switch (aux.getType())
			{
				case 0:
				case 16:
				{
					DvbsDevice dvbsDevice = (DvbsDevice) aux;

					if (dvbsDevice.hasMmi())
					{
						// The MMI thread is interrupted and detached so a later openAdapter
						// creates a new one.
						dvbsDevice.getMmiSlot().getMmi().interrupt();
						dvbsDevice.getMmiSlot().setMmi((MmiManager) null);
					}

					break;
				}
				case 1:
				{
					DvbtDevice dvbtDevice = (DvbtDevice) aux;

					if (dvbtDevice.hasMmi())
					{
						dvbtDevice.getMmiSlot().getMmi().interrupt();
						dvbtDevice.getMmiSlot().setMmi((MmiManager) null);
					}

					break;
				}
				case 2:
				// Type 18 is handled as a DvbaDevice here.
				case 18:
				{
					DvbaDevice dvbaDevice = (DvbaDevice) aux;

					if (dvbaDevice.hasMmi())
					{
						dvbaDevice.getMmiSlot().getMmi().interrupt();
						dvbaDevice.getMmiSlot().setMmi((MmiManager) null);
					}

					break;
				}
				case 3:
				{
					DvbcDevice dvbcDevice = (DvbcDevice) aux;

					if (dvbcDevice.hasMmi())
					{
						dvbcDevice.getMmiSlot().getMmi().interrupt();
						dvbcDevice.getMmiSlot().setMmi((MmiManager) null);
					}

					break;
				}
				case 32: //Multiplexing Cluster
				{
					OrionReceiver cluster = (OrionReceiver)aux;

					if (cluster.getClusterMmiSlot() != null)
					{
						cluster.getClusterMmiSlot().getMmi().interrupt();
						cluster.getClusterMmiSlot().setMmi((MmiManager) null);
					}

					break;
				}
				default:
					break;
			}

			aux.closeConnection();
			LOGGER.info("Old Adapter closed.");
		}
	}

	/**
	 * Same teardown as closeOldAdapter but ends with abortConnection instead of a regular close;
	 * resetDevice uses it when the reset device is the current one.
	 */
	public final void killConnection() throws LicenceException2
	{
		LOGGER.debug("LSM -- RunTimeConfiguration.killConnection()");
		if (getCurrentDevice() != null)
		{
			AbstractDevice aux = getCurrentDevice();

			// Close the connection and destroy the device control flag
			setCurrentDevice(null);

			synchronized (new Object())
			{
				byte licence[] = null;
				if ((licence = LicenceManager.getInstance().readBackup()) != null)
				{
					LicenceManager.getInstance().writeBackup(licence);
				}
			}

			//Destroy the mmi for control
			switch (aux.getType())
			{
				case 0:
				case 16:
				{
					DvbsDevice dvbsDevice = (DvbsDevice) aux;

					if (dvbsDevice.hasMmi())
					{
						dvbsDevice.getMmiSlot().getMmi().interrupt();
						dvbsDevice.getMmiSlot().setMmi((MmiManager) null);
					}

					break;
				}
				case 1:
				{
					DvbtDevice dvbtDevice = (DvbtDevice) aux;

					if (dvbtDevice.hasMmi())
					{
						dvbtDevice.getMmiSlot().getMmi().interrupt();
						dvbtDevice.getMmiSlot().setMmi((MmiManager) null);
					}

					break;
				}
				case 2:
				case 18:
				{
					DvbaDevice dvbaDevice = (DvbaDevice) aux;

					if (dvbaDevice.hasMmi())
					{
						dvbaDevice.getMmiSlot().getMmi().interrupt();
						dvbaDevice.getMmiSlot().setMmi((MmiManager) null);
					}

					break;
				}
				case 3:
				{
					DvbcDevice dvbcDevice = (DvbcDevice) aux;

					if (dvbcDevice.hasMmi())
					{
						dvbcDevice.getMmiSlot().getMmi().interrupt();
						dvbcDevice.getMmiSlot().setMmi((MmiManager) null);
					}

					break;
				}
				case 32: //Multiplexing Cluster
				{
					OrionReceiver cluster = (OrionReceiver)aux;

					if (cluster.getClusterMmiSlot() != null)
					{
						cluster.getClusterMmiSlot().getMmi().interrupt();
						cluster.getClusterMmiSlot().setMmi((MmiManager) null);
					}

					break;
				}
				default:
					break;
			}

			aux.abortConnection();
			LOGGER.info("Old Adapter closed.");
		}
	}

	public final void addStreamingService(Broadcaster satellite, Service program, boolean link) throws LicenceException
	{
		try
		{
			//get the service for device in the group
			// The program's transport stream id is the id of its network, and its stream id
			// that of the transport stream (TStream) carrying it, which is the sample.
			Network sInfo = satellite.findTransportById(program.getTransportStreamId());
			// The program's transport id finds its network, and its stream id the transport stream
			// inside it.
			TStream sampleService = sInfo.findTransportStreamById(program.getStreamId());

			ServiceConfig dS = null;
			if (getCurrentDevice().getController().getNewDriver() != null)
			{
				String version = getCurrentDevice().getVersionInfo().getVersion();
				// Firmware v3.8.12 or later gets protocol byte 0x00; older firmware with the new
				// driver gets -16 (0xF0); the old driver uses a plain ServiceConfig.
				if (ByteUtils.compareVersions(version, "v3.8.12") >= 0)
				{
					//protocol non-set to simplify device configuration
					dS = new ServiceEntry(program, sampleService, link, (byte) 0x00);
				}
				else
				{
					dS = new ServiceEntry(program, sampleService, link,
							(byte) -16);
				}
			}
			else
			{
				dS = new ServiceConfig(program, sampleService, link);
			}

			dS.setTransportStreamId(sampleService.getStreamId());

			// Type 12 devices stream to the loopback address 127.0.0.1.
			if (getCurrentDevice().getType() == 12)
			{
				dS.setIpAddress("127.0.0.1");
			}

			//check transport stream and hierarchy against the configured services
			Vector listItems = streamingList.getActiveEntries();
			if (listItems.size() > 0)
			{
				// The first active entry must be a ServiceConfig; anything else ends in the general
				// error.
				ServiceConfig firstItem = (ServiceConfig) listItems.get(0);

				// A new service is accepted only when its stream id and hierarchy equal those of
				// the first active entry; an empty list accepts anything.
				if (dS.getStreamId() != firstItem.getStreamId())
				{
					throw new LicenceException(new StringBuilder("The Streaming Service '").append(dS.getDisplayName()).append("' doesn't belong to the same Transport Stream that the Streaming Services Configured.").toString());
				}

				if (dS.getHierarchy() != firstItem.getHierarchy())
				{
					throw new LicenceException(new StringBuilder("The Streaming Service '").append(dS.getDisplayName()).append("' doesn't belong to the same hierarchy that the Streaming Services Configured.").toString());
				}
			}

			streamingList.addConnection(dS);
			LOGGER.info("Streaming Service Added");
		}
		catch (LicenceException e)
		{
			// Validation messages reach the caller unchanged; any other failure becomes a general
			// error.
			throw e;
		}
		catch (Exception e)
		{
			LOGGER.error(new StringBuilder("Error adding Streaming Services : ").append(e.toString()).toString());
			throw new LicenceException("General Error adding Streaming Service");
		}
	}

	/**
	 * Sets the modulator's bridge to pass the received MPTS: bridge mode (2), no input slot (0,
	 * which also clears the slot source address/port) and the MPTS mux id as the program number.
	 * BridgeConfig keeps no delivery (tuning) data, so the MPTS source stays on the service only.
	 */
	private static void setReceiveBridge(BridgeConfig bridge, ServiceConfig mpts)
	{
		// Mode 2 is the bridge mode also set by setBridgeMode through setMuxMode.
		bridge.setMode((byte) 2);
		bridge.setSlot((byte) 0);
		bridge.setProgramNumber(mpts.getMuxId());
		bridge.setSourcePort(0);
	}

	/**
	 * This method creates a new MPTS Service from the descriptors
	 * of the sample program.
	 */
	public final void addMptsService(TStream sampleService, int serviceId) throws LicenceException
	{
		try
		{
			ServiceConfig dS = null;

			// The entry class follows the current device's driver: ServiceEntry for the new
			// driver, ServiceConfig otherwise.
			if (getCurrentDevice().getController().getNewDriver() != null)
			{
				dS = new ServiceEntry();
			}
			else
			{
				dS = new ServiceConfig();
			}

			dS.setName("MPTS Service", "ISO-8859-1");
			// The PMT PID is the next free id searched from 0.
			dS.setPmtPid(streamingList.nextFreeId((short) 0));
			// the address as an SPTS row gets it (ServiceConfig's constructor)
			dS.setIpAddress(streamingList.lookupIpAddress(dS.getPort()));

			// Set MUX parameters
			dS.setSource(sampleService.getRange());
			// serviceId is narrowed to short; 200, as passed by enableMpts, fits unchanged.
			dS.setServiceId((short) serviceId);
			dS.setNetworkId(sampleService.getNetworkId());
			dS.setTransportStreamId(sampleService.getStreamId());
			// A transport stream (the whole MPTS) has no PCR or PMT PID of its own: the entry keeps
			// its default PCR and audio PIDs.
			dS.setMuxId(streamingList.nextFreeMuxId(dS.getMuxId()));

			// Set the Streaming type
			dS.setStreamingType((byte) 4);

			// Type 4 marks MPTS; addOrionReceiverService uses the same value.
			streamingList.addConnection(dS);
			LOGGER.info("MPTS Service Added");
		}
		catch (Exception e)
		{
			LOGGER.error(new StringBuilder("Error creating a new MPTS Service : ").append(e.toString()).toString());
			throw new LicenceException("General Error creating a new MPTS Service.");
		}
	}

	/**
	 * This method creates a new IPDC Service from the descriptors
	 * of the sample program.
	 */
	private void addIpdcService(TStream sampleService, int serviceId) throws LicenceException
	{
		try
		{
			// Always a ServiceEntry, whatever driver the current device uses.
			ServiceConfig dS = new ServiceEntry();
			dS.setName("IPDC Service", "ISO-8859-1");

			dS.setPmtPid(getInstance().getStreamingListView().nextFreeId((short) 0));
			dS.setIpAddress(streamingList.lookupIpAddress(dS.getPort()));

			// Set MUX parameters
			dS.setSource(sampleService.getRange());
			dS.setServiceId((short) serviceId);
			dS.setNetworkId(sampleService.getNetworkId());
			dS.setTransportStreamId(sampleService.getStreamId());
			// A transport stream (the whole MPTS) has no PCR or PMT PID of its own: the entry keeps
			// its default PCR and audio PIDs.

			// Set the Streaming type
			dS.setStreamingType((byte) 8);

			streamingList.addConnection(dS);
			LOGGER.info("IPDC Service Added");
		}
		catch (Exception e)
		{
			LOGGER.error(new StringBuilder("Error creating a new IPDC Service : ").append(e.toString()).toString());
			throw new LicenceException("General Error creating a new IPDC Service.");
		}
	}

	/**
	* Adding Orion inputs to the ORION OUTPUT service
	* @param service The Orion encapsulator receiving the inputs.
	* @param list The Orion inputs to add.
	*/
	public static void createOrionInputs(EncapsulatedOutput service, Vector list) throws LicenceException
	{
		// Every input is tried; failures are gathered and thrown once at the end.
		String errorList = "";

		// Add each extracted list service to the output orion service
		Enumeration enu = list.elements();
		while (enu.hasMoreElements())
		{
			EntryList orionService = (EntryList)enu.nextElement();
			try {
				service.addService(orionService);
			}
			catch(LicenceException e) {
				LOGGER.debug(new StringBuilder("Error creating a new Orion Input : ").append(e.toString()).toString());
				// Licence failures list the input name with its message; other failures list only
				// the name.
				errorList = errorList.concat(new StringBuilder("\n - ").append(orionService.getName()).append(":").append(e.getMessage()).toString());
			}
			catch(Exception e) {
				LOGGER.debug(new StringBuilder("Error creating a new Orion Input : ").append(e.toString()).toString());
				errorList = errorList.concat(new StringBuilder("\n - ").append(orionService.getName()).toString());
			}
		}
		if (!errorList.equals(""))
		{
			throw new LicenceException(new StringBuilder("Error creating the inputs:").append(errorList).toString());
		}
	}

	/**
	* This method creates a new Orion Receiver Service from the descriptors
	* of the sample program.
	*/
	public final void addOrionReceiverService(TStream sampleService, int serviceId) throws LicenceException
	{
		// The current device must be an OrionReceiver; member 0 is used as the encoder and member
		// 1 as the modulator.
		OrionReceiver cluster = (OrionReceiver)getCurrentDevice();
		AbstractDevice encoder = cluster.getEncoder(0);
		AbstractDevice modulator = cluster.getEncoder(1);

		OrionReceiverService orionService = new OrionReceiverService();
		try
		{
			ServiceConfig rS = null;
			// The entry class depends on the encoder's driver, not on the cluster's.
			if (encoder.getController().getNewDriver() != null)
			{
				rS = new ServiceEntry();
			}
			else
			{
				rS = new ServiceConfig();
			}

			rS.setName("MPTS Service", "ISO-8859-1");
			rS.setPmtPid(streamingList.nextFreeId((short) 0));

			// Set MUX parameters
			rS.setSource(sampleService.getRange());
			// the broadcaster's id, where the Modify and View dialog looks it up (getVersion)
			rS.setVersion(serviceId);
			rS.setNetworkId(sampleService.getNetworkId());
			rS.setTransportStreamId(sampleService.getStreamId());
			// A transport stream (the whole MPTS) has no PCR or PMT PID of its own: the entry keeps
			// its default PCR and audio PIDs.
			rS.setIpAddress(modulator.getAddress().getHostAddress());

			// Set the Streaming type
			rS.setStreamingType((byte) 4);

			//check transport stream and hierarchy against the configured services
			Vector listItems = streamingList.getActiveEntries();
			if (listItems.size() > 0)
			{
				// Here the first active entry must be an OrionReceiverService, and its wrapped
				// service is compared by transport id and hierarchy.
				OrionReceiverService firstItem = (OrionReceiverService) listItems.get(0);
				ServiceConfig firstService = firstItem.getService();
				if (rS.getTransportId() != firstService.getTransportId())
				{
					throw new LicenceException(new StringBuilder("Service '").append(orionService.getDisplayName()).append("' doesn't belong to the same Transport Stream that the others configured orionServices.").toString());
				}
				if (rS.getHierarchy() != firstService.getHierarchy())
				{
					throw new LicenceException(new StringBuilder("Service '").append(orionService.getDisplayName()).append("' doesn't belong to the same hierarchy that the others configured services.").toString());
				}
			}

			orionService.setService(rS);

			// Enable the bridge in the modulator
			BridgeDevice modulatorAux = (BridgeDevice) modulator;
			BridgeConfig bridge = modulatorAux.getBridgeConfig();
			// The modulator's bridge configuration is set to pass this MPTS and attached to the
			// receiver entry.
			setReceiveBridge(bridge, rS);
			orionService.setBridge(bridge);

			streamingList.addConnection(orionService);
			LOGGER.info("Orion Receiver Service Added");
		}
		catch (LicenceException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			LOGGER.error(new StringBuilder("Error creating a new Orion Receiver Service : ").append(e.toString()).toString());
			throw new LicenceException("General Error creating a new Orion Receiver Service.");
		}
	}

	/**
	* This method creates a new Orion Receiver Service from an ORION service of a TS or an MPE service
	* of a TS.
	*/
	public final void addOrionReceiverFromProgram(Broadcaster satellite, Service program, boolean link) throws LicenceException, Exception
	{
		boolean mpeFlow = false;
		OrionDescriptor orionDestination = null;

		// Service type -112 (0x90) needs an OrionDescriptor among its descriptors with tag -123
		// (0x85); if several are present, the last one is used.
		if (program.getServiceType() == -112)
		{
			Vector descriptors = program.getDescriptors((byte)-123);
			for(int i = 0; i < descriptors.size(); i++)
			{
				BaseDescriptor descriptor = (BaseDescriptor) descriptors.get(i);
				if (descriptor instanceof OrionDescriptor)
				{
					orionDestination = (OrionDescriptor) descriptor;
				}
			}

			if (orionDestination == null)
			{
				throw new LicenceException(new StringBuilder("Program '").append(program.getName()).append("' isn't a valid Orion Service.").toString());
			}
		}
		else if (program.getServiceType() == 12)
		{
			Vector components = program.getSubServices();
			for (ElementaryStream component : (Vector<ElementaryStream>) components)
			{
				// Service type 12 qualifies only when some component has stream type 13.
				mpeFlow |= (component.getStreamType() == 13);
			}

			if (!mpeFlow)
			{
				throw new LicenceException(new StringBuilder("Program '").append(program.getName()).append("' isn't a valid MPE service.").toString());
			}

			CreateReceiverDialog orionAsk = new CreateReceiverDialog(getMainWindow());
			orionAsk.setVisible(true);

			// Closing the dialog without a result throws a bare Exception, outside the try below,
			// so it reaches the caller as a plain Exception.
			orionDestination = orionAsk.getResult();
			if (orionDestination == null)
			{
				throw new Exception();
			}
		}

		OrionReceiver cluster = (OrionReceiver)getCurrentDevice();
		// Member 0 supplies the driver and firmware version; member 1 is the modulator whose
		// bridge may be set.
		AbstractDevice encoder = cluster.getEncoder(0);
		AbstractDevice modulatorAux = cluster.getEncoder(1);

		OrionReceiverService orionService = new OrionReceiverService();
		try
		{
			//get the service for device in the group
			// The program's transport stream id is the id of its network, and its stream id
			// that of the transport stream (TStream) carrying it, which is the sample.
			Network sInfo = satellite.findTransportById(program.getTransportStreamId());
			TStream sampleService = sInfo.findTransportStreamById(program.getStreamId());

			// Prepare the MPTS service
			ServiceConfig rS = null;
			if (encoder.getController().getNewDriver() != null)
			{
				String version = encoder.getVersionInfo().getVersion();
				// Same firmware split as in addStreamingService: v3.8.12 or later gets protocol
				// 0x00, older gets -16.
				if (ByteUtils.compareVersions(version, "v3.8.12") >= 0)
				{
					//protocol non-set to simplify device configuration
					rS = new ServiceEntry(program, sampleService, link, (byte) 0x00);
				}
				else
				{
					rS = new ServiceEntry(program, sampleService, link,
							(byte) -16);
				}
			}
			else
			{
				rS = new ServiceConfig(program, sampleService, link);
			}

			rS.setTransportStreamId(sampleService.getStreamId());
			// The destination address of the Orion descriptor becomes the service's IP target.
			rS.setIpAddress(orionDestination.getAddress().getHostAddress());
			// the broadcaster's id, where the Modify and View dialog looks it up (getVersion)
			rS.setVersion(satellite.getBroadcasterId());

			if (mpeFlow)
			{
				// MPE services use port 0, streaming type 2, the encapsulated flag and one
				// component carrying the descriptor's service tag with type -112.
				rS.setPort(0);
				rS.setStreamingType((byte)2);
				rS.setEncapsulated(true);
				// OrionDescriptor carries no bitrate (tables), so no output rate is set here.

				ElementaryStream[] descriptors = new ElementaryStream[1];
				descriptors[0] = new ElementaryStream(orionDestination.getServiceTag(), (byte) -112);

				rS.setComponents(descriptors);
			}

			//check transport stream and hierarchy against the configured services
			Vector listItems = streamingList.getActiveEntries();
			if (listItems.size() > 0)
			{
				OrionReceiverService firstItem = (OrionReceiverService) listItems.get(0);
				ServiceConfig firstService = firstItem.getService();
				if (rS.getTransportId() != firstService.getTransportId())
				{
					throw new LicenceException(new StringBuilder("Service '").append(orionService.getDisplayName()).append("' doesn't belong to the same Transport Stream that the others configured orionServices.").toString());
				}
				if (rS.getHierarchy() != firstService.getHierarchy())
				{
					throw new LicenceException(new StringBuilder("Service '").append(orionService.getDisplayName()).append("' doesn't belong to the same hierarchy that the others configured services.").toString());
				}
			}

			orionService.setService(rS);

			boolean enableBridge = false;

			// Address type 1 means a direct address: multicast addresses set the multicast flag,
			// and the bridge is always enabled.
			if (orionDestination.getAddressType() == 1)
			{
				//Multicast or Unicast
				InetAddress address = orionDestination.getAddress();

				if (address.isMulticastAddress())
				{
					orionService.setMulticast(true);
				}
				enableBridge = true;
			}
			else
			{
				//Calculate the ports that are used with encoder IPs
				if (orionDestination.getLinkType() == 3)
				{
					Vector enabledPorts = new Vector(0);
					// Link type 3 enables ports spaced by two from the start port; start 5000 with
					// count 3 gives 5000, 5002 and 5004.
					int portNumber = orionDestination.getStartPort();
					for (int ip = 0; ip < orionDestination.getPortCount(); ip++)
					{
						 enabledPorts.add(new Integer(portNumber + ip * 2));
					}
					orionService.setPorts(enabledPorts);
					orionService.setMulticast(true);
				}
				orionService.setLinkType(orionDestination.getLinkType());
				// For the other address types only link type 2 enables the bridge.
				enableBridge = orionDestination.getLinkType() == 2;
			}

			if (enableBridge)
			{
				// Enable bridge with the received MPTS service
				BridgeConfig bridge = ((BridgeDevice) modulatorAux).getBridgeConfig();
				//bridge the received MPTS, with the IDs of the MPTS previously configured
				setReceiveBridge(bridge, rS);

				orionService.setBridge(bridge);
			}
			else
			{
				// no bridge: the IP output to the target, as the read-back gives such a row
				orionService.setIpOutputEnabled(true);
			}

			streamingList.addConnection(orionService);
			LOGGER.info("Orion Receiver Service Added");
		}
		catch (LicenceException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			LOGGER.error("Error adding Orion Receiver Services. ", e);
			throw new LicenceException("General Error adding Orion Receiver Service.");
		}
	}

	//------- AUXILIAR METHODS -------//

	/**
	 * Return the mode of the current device
	 */
	public final byte getModeCode()
	{
		// 0xFF (-1) is returned when no device is current or its type has no mode.
		byte code = (byte)0xFF;

		if (getCurrentDevice() != null)
		{
			//different modes
			if (getCurrentDevice() instanceof FirmwareDeviceBase)
			{
				FirmwareDeviceBase encoder = (FirmwareDeviceBase)getCurrentDevice();
				code = encoder.getMode();
			}
			else if (getCurrentDevice() instanceof OrionReceiver)
			{
				OrionReceiver cluster = (OrionReceiver)getCurrentDevice();
				// The OrionReceiver mode is inverted: mode 0 reports code 1 and any other mode
				// reports 0.
				if (cluster.getMode() == 0)
					code = (byte)0x01;
				else
					code = (byte)0x00;
			}
			else if (getCurrentDevice() instanceof BridgeDevice)
			{
				BridgeDevice muxer = (BridgeDevice)getCurrentDevice();
				code = muxer.getBridgeConfig().getMode();
			}
		}
		return code;
	}

	/**
	 * Enable the MPTS mode of the device
	 */
	public final void enableMpts() throws LicenceException
	{
		// Any existing streaming is stopped and the list emptied first, which fails while the
		// device's group runs in an active cluster.
		AbstractDevice device = getCurrentDevice();
		if (getStreamingListView().getCount() > 0)
		{
			//clear list
			stopStreaming(device);
		}

		if ((device instanceof DvbaDevice)
				|| (device instanceof IpstbDevice))
		{
			// DVB-A devices take the stored "TEMP" descriptor of type 2, IPSTB devices that of
			// type 12.
			int resourceType = 2;
			if (device instanceof IpstbDevice)
				resourceType = 12;

			try {
				Network sD =
					getSystemData().findDescriptor(resourceType, 2, "TEMP");

				TStream sampleService = null;
				if (sD.getTransportStreamCount() > 0)
					sampleService = sD.findTransportStreamById((short) 1);
				else
				{
					sampleService = new TStream((short) 1);
					sampleService.setRange(new TuningParams());
					sampleService.setType((byte) 2);
					sampleService.setNameAndEncoding("TEMP", "ISO-8859-1");
				}

				addMptsService(sampleService, 200);
			}
			catch(LicenceException e) {
				throw new LicenceException(new StringBuilder("Error setting the MPTS Mode in device ").append(device.getName()).append(" : ").append(e.getMessage()).toString());
			}
		}

		if (device instanceof FirmwareDeviceBase)
		{
			FirmwareDeviceBase encoder = (FirmwareDeviceBase)device;
			// Mode 1 is MPTS; disableMode sets 0 and enableIpdc sets 2.
			encoder.setMode((byte)1);
		}
	}

	/**
	 * Disable the current mode of the device
	 */
	public final void disableMode() throws LicenceException
	{
		AbstractDevice device = getCurrentDevice();
		if (getStreamingListView().getCount() > 0)
		{
			try {
				// The device is suspended around stopStreaming and resumed in finally; errors from
				// either call are ignored, while stopStreaming errors still propagate.
				device.suspend();
			}
			catch(Exception e) {}

			try {
				stopStreaming(device);
			}
			finally {
				try {
					device.resume();
				}
				catch(Exception e) {}
			}
		}

		if (device instanceof FirmwareDeviceBase)
		{
			FirmwareDeviceBase encoder = (FirmwareDeviceBase)device;
			encoder.setMode((byte)0);
		}
	}

	/**
	 * Enable IPDC mode of the device
	 */
	public final void enableIpdc() throws LicenceException
	{
		AbstractDevice device = getCurrentDevice();
		if (getStreamingListView().getCount() > 0)
		{
			//clear list
			stopStreaming(device);
		}

		if ((device instanceof DvbaDevice)
				|| (device instanceof IpstbDevice))
		{
			int resourceType = 2;
			if (device instanceof IpstbDevice)
				resourceType = 12;

			try {
				Network sD =
					getSystemData().findDescriptor(resourceType, 2, "TEMP");

				TStream sampleService = null;
				if (sD.getTransportStreamCount() > 0)
					sampleService = sD.findTransportStreamById((short) 1);
				else
				{
					sampleService = new TStream((short) 1);
					sampleService.setRange(new TuningParams());
					sampleService.setType((byte) 2);
					sampleService.setNameAndEncoding("TEMP", "ISO-8859-1");
				}

				addIpdcService(sampleService, 200);
			}
			catch(LicenceException e) {
				throw new LicenceException(new StringBuilder("Error setting the IPDC Mode in device ").append(device.getName()).append(" : ").append(e.getMessage()).toString());
			}
		}

		if (device instanceof FirmwareDeviceBase)
		{
			FirmwareDeviceBase encoder = (FirmwareDeviceBase)device;
			encoder.setMode((byte)2);
		}
	}

	/**
	 * Enable bridge mode of the device
	 */
	public final void setBridgeMode() throws LicenceException
	{
		// The current device must be a BridgeDevice; the cast fails for any other type.
		BridgeDevice muxer = (BridgeDevice)getCurrentDevice();
		if (getStreamingListView().getCount() > 0)
		{
			//clear list
			stopStreaming(getCurrentDevice());
		}

		//set the device's mode
		muxer.setMuxMode((byte)2);
		LOGGER.debug(new StringBuilder("Device ").append(muxer.getName()).append(" has a new mode 'BRIDGE'").toString());
	}

	/**
	 * Enable MUX mode of the device
	 */
	public final void setMuxMode() throws LicenceException
	{
		BridgeDevice muxer = (BridgeDevice)getCurrentDevice();
		if (getStreamingListView().getCount() > 0)
		{
			//clear list
			stopStreaming(muxer);
		}

		//set MUX's mode
		muxer.setMuxMode((byte)1);
		LOGGER.debug(new StringBuilder("Device ").append(muxer.getName()).append(" has a new mode 'MUX'").toString());
	}

	public final void setModeValue(int value) throws Exception
	{
		if (getStreamingListView().getCount() > 0)
		{
			//clear list
			stopStreaming(getCurrentDevice());
		}

		//set mode
		OrionReceiver cluster = (OrionReceiver)getCurrentDevice();
		// The mode is written only when it changes, but streaming is stopped either way.
		if (cluster.getMode() != value)
		{
			cluster.setMode(value);
			LOGGER.debug(new StringBuilder("Device ").append(cluster.getName()).append(" has a new mode ").append(value).toString());
		}
	}

	public final void saveConfiguration()
	{
		//saving system settings
		try {
			getSystemSettings().save();
		}
		catch(Exception e) {
			LOGGER.debug(new StringBuilder("ERROR saving SystemSettings: ").append(e.toString()).toString());
		}

		//save system data
		try {
			SystemData.save(getSystemData());
		}
		catch(Exception e) {
			LOGGER.debug(new StringBuilder("ERROR saving SystemData: ").append(e.toString()).toString());
		}

		//force UI save mode
		if (getMainWindow() != null)
		{
			// The former desktop layout (applyLayout/saveLayout/saveWindows) has no counterpart
			// in the main window (ui); its panels keep their own state.
			getMainWindow().repaint();
		}
	}

	public final void setSystemSettings(SystemSettings systemSettings)
	{
		this.systemSettings = systemSettings;
	}

	public final void resetDevice(AbstractDevice device) throws NoPermissionException, LicenceException2, LicenceException
	{
		// Check if the cluster is active
		if ((device.getGroupKey() != null)
				&& (this.isServiceInCluster(findServiceByKey(device.getGroupKey()))))
		{
			throw new LicenceException("This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.");
		}

		try
		{
			switch (device.getType())
			{
				case 5:
				case 7:
				{
					// Types 5 and 7 are reset and, if current, simply dropped as current without
					// closing the connection.
					device.sendReset();

					//if slot of current device, invalidate current device
					if (device.equals(getCurrentDevice()))
					{
						setCurrentDevice(null);
					}

					break;
				}
				case 32:
				case 33:
				{
					LOGGER.debug("LSM -- RunTimeConfiguration.resetDevice()");

					//reset devices that form the composed
					AbstractCluster deviceL = (AbstractCluster) device;
					Collection devices = deviceL.getMembers();
					try {
						for (AbstractDevice dAux : (Collection<AbstractDevice>)devices)
						{
							resetDevice(dAux);
						}
					}
					catch(Exception e) {
						LOGGER.error(new StringBuilder("ERROR Reset a composed device: ").append(e.getMessage()).toString());
					}

					// The connection is killed when the current device has the same type and all
					// its addresses belong to the composed device.
					if ((getCurrentDevice() != null)
							&& (getCurrentDevice().getType() == device.getType())
							&& (device.getAddresses().containsAll(getCurrentDevice().getAddresses())))
					{
						killConnection();
					}

					break;
				}
				default:
				{
					device.sendReset();

					//if IP:port of current device, close connection
					if ((getCurrentDevice() != null)
							&& (device.getAddress().equals(getCurrentDevice().getAddress()))
							&& (device.getType() == getCurrentDevice().getType()))
					{
						//close the connection and destroy current connection
						killConnection();
					}

					break;
				}
			}
		}
		catch(NoPermissionException e) {
			throw e;
		}
		catch(LicenceException2 e) {
			LOGGER.error(e.getMessage());
			throw e;
		}
		catch(LicenceException e) {
			LOGGER.error(new StringBuilder("Error sending RESET to ").append(device.getAddress().getHostAddress()).append(" : ").append(e.toString()).toString(), e);
			// The visible message is the localised "ResetError" text followed by the device
			// address.
			throw new LicenceException(new StringBuilder(String.valueOf(UiResources.getInstance().getBundle().getString("ResetError"))).append(" ").append(device.getAddress().getHostAddress()).toString());
		}
		catch(Exception e) {
			LOGGER.error(new StringBuilder("Error sending RESET to ").append(device.getAddress().getHostAddress()).append(". Error: ").append(e.toString()).toString(), e);
			throw new LicenceException(new StringBuilder(String.valueOf(UiResources.getInstance().getBundle().getString("ResetError"))).append(" ").append(device.getAddress().getHostAddress()).toString());
		}
	}

	public final void resumeDevice(AbstractDevice device) throws NoPermissionException, LicenceException2, LicenceException
	{
		// Check if the cluster is active
		if ((device.getGroupKey() != null)
				&& (this.isServiceInCluster(findServiceByKey(device.getGroupKey()))))
		{
			throw new LicenceException("This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.");
		}

		// Resume is refused like reset while the group is in an active cluster; unexpected errors
		// become a message naming the address.
		try
		{
			device.resume();
		}
		catch(NoPermissionException e) {
			throw e;
		}
		catch(LicenceException2 e) {
			LOGGER.error(e.getMessage());
			throw e;
		}
		catch(Exception e) {
			LOGGER.error(new StringBuilder("Error resuming device to ").append(device.getAddress().getHostAddress()).append(" : ").append(e.toString()).toString());
			throw new LicenceException(new StringBuilder("Error resuming device to ").append(device.getAddress().getHostAddress()).toString());
		}
	}

	public final void suspendDevice(AbstractDevice device) throws NoPermissionException, LicenceException2, LicenceException
	{
		// Check if the cluster is active
		if ((device.getGroupKey() != null)
				&& (this.isServiceInCluster(findServiceByKey(device.getGroupKey()))))
		{
			throw new LicenceException("This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.");
		}

		//validate the stored licence
		byte licence[] = null;
		// The stored licence is validated before suspending; a validation failure leaves the
		// device running.
		if ((licence = LicenceManager.getInstance().readLicence()) != null)
		{
			LicenceManager.getInstance().validateLicence(licence);
		}

		try
		{
			device.suspend();
		}
		catch(NoPermissionException e) {
			throw e;
		}
		catch(LicenceException2 e) {
			LOGGER.error(e.getMessage());
			throw e;
		}
		catch(Exception e) {
			LOGGER.error(new StringBuilder("Error sending SUSPEND to ").append(device.getAddress().getHostAddress()).append(". Error: ").append(e.toString()).toString());
			throw new LicenceException(new StringBuilder("Error sending SUSPEND to ").append(device.getAddress().getHostAddress()).toString());
		}

	}

	public final void loadServiceList() throws LicenceException
	{
		// The label only shapes error messages; unlisted types keep "Streaming Services".
		String serviceType = "Streaming Services";
		AbstractDevice device = null;
		device = getCurrentDevice();

		//if not connected, throw error
		if (device == null)
		{
			throw new LicenceException(1, "This manager is not connected to any device");
		}

		//get type of service
		switch (device.getType())
		{
			case 5:
				serviceType = "Transcoded Services";
				break;
			case 6:
			case 21:
				serviceType = "Multiplexing Information";
				break;
			case 7:
				serviceType = "VegaMUX Outputs";
				break;
			case 19:
			case 20:
				serviceType = "Multiplexed Services";
				break;
			case 32:
				serviceType = "Orion Services";
				break;
			case 33:
				serviceType = "Encapsulated Services";
				break;
			default:
				break;
		}

		//get services
		Vector services = new Vector(0);
		try
		{
			services = device.readStreamingItems();

			// Loaded via loadConnections, unlike openAdapter, which uses setConnections.
			getStreamingListView().loadConnections(services);
		}
		catch (LicenceException e)
		{
			//set services retrieved
			getStreamingListView().loadConnections(services);

			//throw error
			throw new LicenceException(new StringBuilder("Error Loading the ").append(serviceType).append(" configured.").toString());
		}
		catch (Exception e)
		{
			//throw error
			throw new LicenceException(new StringBuilder("Error Loading the ").append(serviceType).append(": ").append(e.getMessage()).toString());
		}
	}

	public final void refreshService(byte tag) throws LicenceException
	{
		try
		{
			//get service from current device
			ServiceConfig service = (ServiceConfig) getCurrentDevice().getController().getService(tag);

			//update UI
			ServiceConfig dREdit = (ServiceConfig) getStreamingListView().findByTag(tag);
			dREdit.copyFrom(service);

			getMainWindow().streamingPanel.serviceList.refresh();
		}
		catch(Exception e) {
			throw new LicenceException("Error refreshing the information of service.");
		}
	}

	public final void stopStreaming(AbstractDevice device) throws LicenceException
	{
		// Check if the cluster is active
		if ((device.getGroupKey() != null)
				&& (this.isServiceInCluster(findServiceByKey(device.getGroupKey()))))
		{
			throw new LicenceException("This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.");
		}

		//stop streaming
		device.stopAllStreaming();
		device.clearServices();

		streamingList.clear();
	}

	public final void saveStreamingConfig(String fileName) throws LicenceException
	{
		File dir = new File(fileName);
		// The working directory is updated before saving, even if the save fails.
		getSystemSettings().setWorkingDirectory(dir.getParent());
		LOGGER.info(new StringBuilder("Save Streaming Configuration : ").append(fileName).toString());
		try {
			// Types 6 and 21 save their own bridge configuration file; the rest save the streaming
			// list.
			if ((getCurrentDevice().getType() == 6)
					|| (getCurrentDevice().getType() == 21))
			{
				//the device saves the file
				BridgeDevice mux = (BridgeDevice)getCurrentDevice();
				mux.getBridgeConfig().save(fileName);
			}
			else
			{
				getStreamingListView().saveToFile(fileName);
			}
		}
		catch(Exception e) {
			LOGGER.error("Saving Streaming Configuration failed", e);
			throw new LicenceException(e.getMessage());
		}
	}

	public final void startThreads()
	{
		//start SAP discoveries
		try {
			// A new discovery object is made on every call, while live threads keep the one they
			// were built with.
			sapDiscovery = new SapDiscovery();

			// Each thread is started only when absent or dead, so a second call leaves live
			// threads running.
			if (sapThread == null)
			{
				sapThread = new SapSubscriptionThread(sapDiscovery);
				sapThread.start();
			}
			else if (!sapThread.isAlive())
			{
				sapThread = new SapSubscriptionThread(sapDiscovery);
				sapThread.start();
			}

			if (discoveryThread == null)
			{
				discoveryThread = new SapDiscoveryThread(sapDiscovery);
				discoveryThread.start();
			}
			else if (!discoveryThread.isAlive())
			{
				discoveryThread = new SapDiscoveryThread(sapDiscovery);
				discoveryThread.start();
			}
		}
		catch(Exception e1){}

		//alarm listener
		try {
			if (pollThread == null)
			{
				pollThread = new StatusPollThread();
				pollThread.start();
			}
			else if (!pollThread.isAlive())
			{
				pollThread = new StatusPollThread();
				pollThread.start();
			}
		}
		catch(Exception e1){}

		//start SAP listeners of devices
		//after for the discoveries
		try {
			// The discovery object must exist before this block, because startSapListeners hands
			// the sapDiscovery field to every listener it creates. Existing listeners are started
			// unless they have run already. With none, each registered device rebuilds its runtime data from its
			// first SAP service, is reset if it is of type 6, and gets its listeners. The
			// connection is closed in finally whatever happens, and per-device failures are
			// ignored.
			if (sapListeners.size() > 0)
			{
				Enumeration e = sapListeners.elements();

				while (e.hasMoreElements())
				{
					SapListener listener = (SapListener)e.nextElement();
					try {
						// A thread that already ran throws IllegalThreadStateException, which is
						// ignored.
						listener.start();
					}
					catch(IllegalThreadStateException ex) {}
				}
			}
			else
			{
				//start collecting data
				Vector devices = getConnectedDevices();

				for (AbstractDevice device : (Vector<AbstractDevice>) devices)
				{
					try {
						//re-enable device's local runtime data
						int localId = ((Endpoint)device.getSapServices().get(0)).getLocalId();
						device.openConnection();

						device.getController().setDestinations(localId, device.getSapServices());

						if (device.getType() == 6)
						{
							try {
								resetDevice(device);
							}
							catch(Exception e) {}
						}

						startSapListeners(device);
					}
					catch(Exception e) {}
					finally {
						device.closeConnection();
					}
				}
			}
		}
		catch(Exception e2){}
	}

	public final void stopThreads()
	{
		//stop SAP threads
		try {
			// The subscription thread is interrupted, its subscriptions removed and the field
			// cleared so startThreads builds a new one.
			if ((sapThread != null) && sapThread.isAlive())
			{
				sapThread.interrupt();
				sapThread.removeSubscriptions();
				sapThread = null;
			}
		}
		catch(Exception e){}

		//stop poll thread
		try {
			if ((pollThread != null) && pollThread.isAlive())
			{
				pollThread.interrupt();
				pollThread = null;
			}
		}
		catch(Exception e){}

		SapListener listener = null;
		Enumeration e = sapListeners.elements();
		while (e.hasMoreElements())
		{
			listener = (SapListener)e.nextElement();
			// All listeners are interrupted first and only then joined, so they shut down together
			// rather than one after another.
			listener.interrupt();
		}

		//wait for threads to finish
		e = sapListeners.elements();
		while (e.hasMoreElements())
		{
			try {
				listener = (SapListener)e.nextElement();
				listener.join();
			}
			catch(Exception ex) {}
		}

		sapListeners.clear();

		//stop discovery thread, after the listeners that fill its queue
		try {
			// The discovery thread is interrupted whether or not it is alive and is not waited
			// for.
			if (discoveryThread != null)
			{
				discoveryThread.interrupt();
				discoveryThread = null;
			}
		}
		catch(Exception ex){}

		//force disk saving
		try {
			// Both device lists are written on every stop; failures are ignored.
			saveDevices();
			saveDefaultRemoteDevices();
		}
		catch(Exception e3){}
	}

	//  list manage methods
	public final void loadDevices()
	{
		java.util.Enumeration devicesList = null;
		try
		{
			// The licence refuses the reset code while its program is absent (LicenceException2),
			// and then nothing is loaded.
			if (LicenceManager.getInstance().getResetCode() != -1)
				return;

			//load old format list of devices
			LOGGER.debug("Loading old devices ...");
			DevicesListReader reader =
				new DevicesListReader(devicesFileName);
			reader.read();

			devicesList = reader.getDevices().elements();
			AbstractDevice dRAux = null;

			while (devicesList.hasMoreElements())
			{
				dRAux = (AbstractDevice) devicesList.nextElement();
				// The first failing device stops loading of the rest; the error is only
				// debug-logged.
				addDevice(dRAux);
			}
		}
		catch (Exception e)
		{
			LOGGER.debug(new StringBuilder("Error loading List of devices: ").append(e.toString()).toString());
		}
	}

	/**
	 * Writes all registry devices, registered or not, to the devices file; errors are only logged.
	 */
	private void saveDevices()
	{
		try
		{
			DevicesListWriter writer =
				new DevicesListWriter(devicesFileName, getDevices());
			writer.write();
		}
		catch (Exception e)
		{
			LOGGER.debug("Error saving list of devices", e);
		}
	}

	// Services on the cluster
	public static void addGroup(RoutingTable service) throws NetException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().createGroup(service);
	}

	public static void deleteServices(Vector list) throws NetException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().removeGroups(list);
	}

	public static void replaceService(RoutingTable source, RoutingTable destination) throws NetException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().modifyGroup(source, destination);
	}

	public final boolean isServiceInCluster(RoutingTable service)
	{
		// The first ClusterDevice holding the service decides: true only when its state is 1 or 2;
		// later entries are not looked at.
		boolean result = false;

		Enumeration e = getAdapters().elements();
		while (e.hasMoreElements())
		{
			ServiceInfo a = (ServiceInfo)e.nextElement();
			if (a instanceof ClusterDevice)
			{
				ClusterDevice item = (ClusterDevice)a;
				if (item.hasEndpoint(service))
				{
					if ((clusterState(a) == 1)
							|| (clusterState(a) == 2))
					{
						result = true;
					}

					break;
				}
			}
		}

		return result;
	}

	/**
	 * Running state of a cluster entry: ClusterDevice keeps it (1 and 2 are the active feeds);
	 * the other entries (DeviceList, the SDI switch cluster) hold no state and count as stopped
	 * (0, the state a ClusterDevice starts with).
	 */
	public static int clusterState(ServiceInfo a)
	{
		// Used by isServiceInCluster and isPortLinked for their active test.
		return (a instanceof ClusterDevice) ? ((ClusterDevice) a).getState() : 0;
	}

	// Ports of the cluster
	public final boolean isPortLinked(EncoderDevice encoder)
	{
		// The first DeviceList containing the encoder decides, through clusterState.
		boolean result = false;

		Enumeration e = getAdapters().elements();
		while (e.hasMoreElements())
		{
			ServiceInfo a = (ServiceInfo)e.nextElement();
			if (a instanceof DeviceList)
			{
				DeviceList item = (DeviceList)a;
				if (item.hasEncoder(encoder))
				{
					if ((clusterState(a) == 1)
							|| (clusterState(a) == 2))
					{
						result = true;
					}

					break;
				}
			}
		}

		return result;
	}

	// Satellites of the cluster
	public static void addAdapterNode(ClusterDevice item) throws NetException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().createCluster(item);
	}

	public static void addAdapterLink(AddressBook item) throws NetException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().createClusterVariant(item);
	}

	public static void updateAdapters(Vector list) throws NetException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().removeClusters(list);
	}

	public static void replaceAdapterNode(ClusterDevice source, ClusterDevice target) throws NetException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().modifyCluster(source, target);
	}

	public static void removeAdapter(ServiceInfo a) throws NetException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().updateClusterVariant(a);
	}

	public static void setAdapterRoute(ServiceInfo a, ByteTag mode) throws NetException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().setWorkingMode(a, mode);
	}

	/** Starts the listed clusters (same as removeAdapterList). */
	public static void startClusters(Vector list) throws NetException
	{
		// Forwards to the same call as removeAdapterList.
		com.cytaria.polarplusmanager.DeviceManager.getInstance().startClusters(list);
	}

	/** Stops the listed clusters (same as addAdapterList). */
	public static void stopClusters(Vector list) throws NetException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().stopClusters(list);
	}

	public static void removeAdapterList(Vector list) throws NetException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().startClusters(list);
	}

	public static void addAdapterList(Vector list) throws NetException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().stopClusters(list);
	}

	/**
	 * Discovers the ASI switches available in the network
	 */
	public static Enumeration discoveryAsiSwitchInNetwork()
	{
		Vector list = new Vector(0);
		try {
			// Discovery data comes from the licence manager and seeds both the discovery client
			// and each per-module client.
			byte data[] = LicenceManager.getInstance().getDiscoveryData();
			Tle3100Client client = new Tle3100Client(data);
			Enumeration enu = client.discoverModules();
			while (enu.hasMoreElements())
			{
				try {
					ModuleInfo found = (ModuleInfo) enu.nextElement();
					Tle3100Client deviceClient = new Tle3100Client(data, found);
					deviceClient.openTcpSocket();
					String model = null;
					try {
						// Parameter (1, 1) is read as the model string; the socket is closed in
						// finally whether or not the read succeeds.
						model = deviceClient.readStringParameter((byte) 1, (byte) 1);
					}
					finally {
						deviceClient.closeTcpSocket();
					}
					// Only models starting with "ASW3000" are kept; other modules and per-module
					// errors are skipped.
					if (model.startsWith("ASW3000"))
					{
						list.add(new Asw3000Device(deviceClient));
					}
				}
				catch(Exception e) {
					LOGGER.debug(new StringBuilder("ERROR 'discoveryAsiSwitchInNetwork()' ").append(e.toString()).toString());
				}
			}
		}
		catch(Exception e) {
			LOGGER.debug(new StringBuilder("ERROR 'discoveryAsiSwitchInNetwork()' ").append(e.toString()).toString());
		}
		// Always returns an enumeration, empty when discovery fails.
		return list.elements();
	}

	/**
	 * Discovers the SDI switches available in the network
	 */
	public static Enumeration discoverySdiSwitchInNetwork()
	{
		Vector list = new Vector(0);
		try {
			byte data[] = LicenceManager.getInstance().getDiscoveryData();
			Tle3100Client client = new Tle3100Client(data);
			Enumeration enu = client.discoverModules();
			while (enu.hasMoreElements())
			{
				try {
					ModuleInfo found = (ModuleInfo) enu.nextElement();
					Tle3100Client deviceClient = new Tle3100Client(data, found);
					deviceClient.openTcpSocket();
					String model = null;
					try {
						model = deviceClient.readStringParameter((byte) 1, (byte) 1);
					}
					finally {
						deviceClient.closeTcpSocket();
					}
					// Same discovery as for ASI switches, keeping models starting with "AVP1222"
					// as DeviceConnection entries.
					if (model.startsWith("AVP1222"))
					{
						list.add(new DeviceConnection(deviceClient));
					}
				}
				catch(Exception e) {
					LOGGER.debug(new StringBuilder("ERROR 'discoverySdiSwitchInNetwork()' ").append(e.toString()).toString());
				}
			}
		}
		catch(Exception e) {
			LOGGER.debug(new StringBuilder("ERROR 'discoverySdiSwitchInNetwork()' ").append(e.toString()).toString());
		}
		return list.elements();
	}

	public static void setAdapterMode(ServiceInfo a, byte mode) throws NetException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveGroup(a, mode);
	}

	public static void setAdapterData(ServiceInfo a, Vector data, Hashtable encoderInfo) throws NetException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().setActiveEncoders(a, data, encoderInfo);
	}

	public static boolean isAdapterActive(ServiceInfo item)
	{
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().isClusterActive(item);
	}

	public static boolean isServiceActive(RoutingTable service)
	{
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().isActiveGroup(service);
	}

	public static boolean isDeviceLinked(EncoderDevice encoder)
	{
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().isEncoderActive(encoder);
	}

	// Port cathalog
	public static void addPort(EncoderDevice encoder) throws LicenceException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().createEncoder(encoder);
	}

	public static void removePort(EncoderDevice encoder) throws LicenceException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().modifyEncoder(encoder);
	}

	public static void deleteItems(Vector list) throws LicenceException
	{
		com.cytaria.polarplusmanager.DeviceManager.getInstance().removeEncoders(list);
	}

	public static EncoderDevice findEncoder(long ipAddress, byte index)
	{
		return com.cytaria.polarplusmanager.DeviceManager.getInstance().findEncoder(ipAddress, index);
	}

	/**
	 * Set a new IP & port target to a group of services asociated multicast devices with devices
	 */
	public final void setTargetsIpPort(Vector list, ProgressDialog pInfo) throws Exception
	{
		LOGGER.debug("Setting new IP-port target to multiplexed services...");

		// Classify selected streamings by device address
		Hashtable orderedList = new Hashtable(0);
		Vector entries = null;
		ServiceEntry2 connection = null;
		for (int i = 0; i < list.size(); i++)
		{
			// Only entries with an IP board whose host or port differs from the original are kept,
			// grouped in one vector per IP board string.
			connection = (ServiceEntry2) list.get(i);

			// add device to control list if it belongs to the cluster
			//and it has a different addrs 
			if ((connection.hasIpBoard())
					&& ((!connection.getHost().equals(connection.getOriginalIp()))
						|| (connection.getPort() != connection.getOriginalPort())))
			{
				if (orderedList.containsKey(connection.getIpBoard()))
				{
					entries = (Vector) orderedList.get(connection.getIpBoard());
					entries.add(connection);
				}
				else
				{
					entries = new Vector(1);
					entries.add(connection);

					orderedList.put(connection.getIpBoard(), entries);
				}
			}
		}

		//to reflect progress in UI
		float scale = 50.0F / list.size();

		// Apply changes to each device
		boolean encoderFailed = false;
		String errorList = "ERROR setting the new IP & Port values to services :\n";

		Enumeration enu = orderedList.keys();
		while (enu.hasMoreElements())
		{
			//if have progressinfo component, give scale feedback
			if (pInfo != null)
				pInfo.setScale(scale / 100.0F);

			try {
				String rAddrs = (String)enu.nextElement();
				entries = (Vector) orderedList.get(rAddrs);

				//update device
				connection = (ServiceEntry2)entries.get(0);

				//get device
				AbstractDevice device =
					findDevice(InetAddress.getByName(rAddrs), connection.getIndex());
				if (device == null)
					throw new NetException(new StringBuilder("Device ").append(rAddrs).append(" unreachable.").toString());

				applyTargetToDevice(device, entries, pInfo);
			}
			catch(Exception e) {
				// A failing board does not stop the others; each failure adds one line to the
				// final error text.
				encoderFailed = true;
				errorList = errorList.concat(new StringBuilder(String.valueOf(e.getMessage())).append("\n").toString());
			}
			finally {
				if (pInfo != null)
					pInfo.reportProgress("", 25.0F);
			}
		}

		if (encoderFailed)
			throw new NetException(errorList);
	}

	/**
	 * Opens the device, rewrites each entry's target on the matching service and aborts the
	 * connection in finally, whatever happens.
	 */
	private static void applyTargetToDevice(AbstractDevice device, Vector entries, ProgressDialog pInfo) throws Exception
	{
		ServiceEntry2 multiplexedService = null;

		try
		{
			if (pInfo != null)
				pInfo.reportProgress("Open Connection...", 20.0F);

			device.openConnection();

			if (pInfo != null)
				pInfo.reportProgress("Getting original service...", 10.0F);

			// Get the services of the device
			ServiceManager temporalList = new ServiceManager();
			try
			{
				Vector serv = device.readStreamingItems();
				// If the read fails, the temporary list stays empty and the lookup below ends with
				// a NetException.
				temporalList.setConnections(serv);
			}
			catch (Exception e)
			{
				LOGGER.error("Setting bridge", e);
			}

			// Find the current streaming and change its address/port
			for (int i = 0; i < entries.size(); i++)
			{
				multiplexedService = (ServiceEntry2) entries.get(i);

				LOGGER.debug("Modify original service...");

				// Find the related streaming in the current streaming list
				BaseStream connection = (BaseStream) temporalList.findByModeAndKey(multiplexedService.getOriginalIp(), multiplexedService.getOriginalPort(), device.getType());
				if (connection == null)
				{
					throw new NetException("Error getting the original service information");
				}

				if (pInfo != null)
					pInfo.reportProgress("Modify original service...", 5.0F);

				if (device.getType() == 5)
				{
					MultiInputService serviceAux = (MultiInputService) connection;
					// Type 5 services get a single destination with the new host and port and
					// 50000 as the third argument.
					Address item = new Address(multiplexedService.getHost(),
							multiplexedService.getPort(), 50000);
					serviceAux.clearDestinations();
					serviceAux.addDestination(item);
				}
				else if (device.getType() == 7)
				{
					VegaMuxService muxService = (VegaMuxService)connection;
					// The multiplexer's target is the address range of its table holder's first entry.
					AddressRange values = (AddressRange)muxService.getTableHolder().getFirstEntry();

					values.setAddress(InetAddress.getByName(multiplexedService.getHost()));
					values.setSinglePort(multiplexedService.getPort());
				}
				else
				{
					ServiceConfig serviceAux = (ServiceConfig) connection;

					serviceAux.setIpAddress(multiplexedService.getHost());
					serviceAux.setPort(multiplexedService.getPort());
				}

				connection.setModified(true);

				// Modify the modified streaming
				device.deleteService(connection);

				if (pInfo != null)
					pInfo.reportProgress("Modify original service...", 5.0F);

				device.setService(connection, pInfo);
				if (device.getType() == 7)
				{
					if (pInfo != null)
						pInfo.reportProgress("Starting Multiplexed Services", 30.0F);

					device.startService(connection);
				}

				if (pInfo != null)
					pInfo.reportProgress("Refreshing application...", 10.0F);

				// Change the IP of the selected service
				multiplexedService.setOriginalIp(multiplexedService.getHost());
				multiplexedService.setOriginalPort(multiplexedService.getPort());
			}
		}
		finally {
			device.abortConnection();
		}
	}

	/**
	 * This method will modify the LNB Settings of the current polar device
	 * by the LNB settings supplied
	 */
	public final void setLnbSettings(SatelliteLink lnbInfo, boolean saveIni) throws NetException, LicenceException
	{
		try
		{
			// Only the LNB settings are sent: no extra data, 0 and mode byte 0.
			getCurrentDevice().getController().configureTuner(lnbInfo, null, 0, (byte) 0);
		}
		catch (NetException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			LOGGER.error(new StringBuilder("ERROR setting the new LNB Settings: ").append(e.toString()).toString(), e);
			throw new NetException("ERROR setting the new LNB Settings.");
		}

		/*
		 Get the current LNB values of the device and retune it
		 */
		if (saveIni)
		{
			int satelliteCode = -1;
			SatelliteTuning lnbSettings = null;
			// The LNB is read back from the OrionReceiver tuner config or, for other devices, from
			// the DvbsDevice LNB config.
			if (getCurrentDevice() instanceof OrionReceiver)
				lnbSettings = ((OrionReceiver)getCurrentDevice()).getTunerConfig().getLnbSettings();
			else
				lnbSettings = ((DvbsDevice)getCurrentDevice()).getLnbConfig().getLnbSettings();

			if (lnbSettings != null)
				satelliteCode = lnbSettings.getBroadcasterId();

			try
			{
				getCurrentDevice().getController().stopTuning();

				TuningParams data = new TuningParams();

				// Tuning uses delivery system 16 with the read-back frequency, symbol rate and
				// polarization; missing settings end in the "Cannot tune." error.
				data.setDeliverySystem((byte) 16);

				data.setFrequency(lnbSettings.getFrequency());

				data.setSymbolRate(lnbSettings.getSymbolRate());

				// Set the tunning parameters of the LNB
				data.setPolarization(lnbSettings.getPolarization());

				getCurrentDevice().getController().tune(data, satelliteCode, (byte) 0, true);
			}
			catch (NetException e)
			{
				LOGGER.error(new StringBuilder("ERROR in resintonize the device : ").append(e.toString()).toString());
				throw new LicenceException(new StringBuilder("ERROR in re-sintonization: ").append(e.getMessage()).toString());
			}
			catch (Exception e)
			{
				LOGGER.error(new StringBuilder("ERROR in resintonize the device : Cannot tune : ").append(e.toString()).toString());
				throw new LicenceException("Cannot tune.");
			}
		}
	}

	public final void applyLnbToSlaves(AbstractDevice master, SatelliteLink lnbSettings, boolean tune, boolean retune) throws LicenceException
	{
		String failures = "";
		SatelliteLink newSettings = null;

		//for every slave of the master's address
		Enumeration enu = getStreamingDevicesByAddress(master.getAddress()).elements();
		while (enu.hasMoreElements())
		{
			DvbsDevice slave = (DvbsDevice)enu.nextElement();
			boolean shouldTune = tune;

			try {
				SatelliteTuning lnbAux = slave.getLnbConfig().getLnbSettings();
				if (tune)
				{
					// With tune set, a slave is tuned only when its current LNB does not already
					// match the new settings.
					shouldTune = !lnbSettings.matchesTuning(lnbAux);
				}

				newSettings = null;
				if (retune)
				{
					// A retune sends a new link carrying only the three frequencies and the
					// master's host.
					newSettings = new SatelliteLink();

					newSettings.setLowFrequency(lnbSettings.getLowFrequency());
					newSettings.setHighFrequency(lnbSettings.getHighFrequency());
					newSettings.setLoFrequency(lnbSettings.getLoFrequency());

					newSettings.setHost(master.getAddress().getHostAddress());
				}

				master.getController().configureSlave(slave, newSettings, shouldTune, retune);
				if (shouldTune)
					slave.clearServices();
			}
			catch(Exception e) {
				// Failures are listed as "ip , " per slave and thrown together after the loop.
				failures = new StringBuilder(String.valueOf(failures)).append(slave.getAddress().getHostAddress()).append(" , ").toString();
				LOGGER.error(new StringBuilder("ERROR in setting the new LNB Values en Slaves : ").append(e.getMessage()).toString());
			}
		}

		if (!failures.equals(""))
			throw new LicenceException(failures);
	}

	public static void applyLnbToGroup(AbstractDevice master, AbstractDevice mC, Enumeration e, SatelliteLink lnbSettings) throws LicenceException
	{
		String failures = "";
		SatelliteLink newSettings = null;

		//apply to master
		try {
			// mC receives the full settings through the master, without tuning and with retune.
			master.getController().configureSlave(mC, lnbSettings, false, true);
		}
		catch(Exception ex) {
			failures = new StringBuilder(String.valueOf(mC.getAddress().getHostAddress())).append(" , ").toString();
		}

		//for each slave of group
		newSettings = new SatelliteLink();
		newSettings.setHost(mC.getAddress().getHostAddress());
		newSettings.setLowFrequency(lnbSettings.getLowFrequency());
		newSettings.setHighFrequency(lnbSettings.getHighFrequency());
		newSettings.setLoFrequency(lnbSettings.getLoFrequency());
		while (e.hasMoreElements())
		{
			DvbsDevice slave = (DvbsDevice) e.nextElement();
			try {
				master.getController().configureSlave(slave, newSettings, false, true);
			}
			catch(Exception ex) {
				failures = new StringBuilder(String.valueOf(failures)).append(slave.getAddress().getHostAddress()).append(" , ").toString();
			}
		}

		if (!failures.equals(""))
			throw new LicenceException(failures);
	}

	/**
	 * Reads the device's default LNB, and a null result counts as an error. Slaves are updated
	 * only when updateSlaves is set and the defaults differ from newSettings, and they receive the
	 * defaults, not newSettings. A LicenceException2 aborts at once; other slave failures are
	 * collected.
	 */
	public final void applyDefaultLnb(SatelliteLink newSettings) throws LicenceException
	{
		SatelliteLink defaultLnbInfo = null;
		try
		{
			// Get actual LNB values
			defaultLnbInfo = getCurrentDevice().getController().readTunerConfig();
			// A null read-back is treated as an error and ends in the general error message.
			if (defaultLnbInfo == null)
				throw new Exception();
		}
		catch (NetException e)
		{
			LOGGER.error(new StringBuilder("ERROR in setting the Default LNB Values : ").append(e.getMessage()).toString());
			throw new LicenceException(new StringBuilder("ERROR setting the Default LNB Values in device ").append(getCurrentDevice().getName()).append(": ").append(e.getMessage()).toString());
		}
		catch (Exception e)
		{
			LOGGER.error(new StringBuilder("ERROR in setting the Default LNB Values : ").append(e.getMessage()).toString());
			throw new LicenceException(new StringBuilder("General error setting the Default LNB Values in device ").append(getCurrentDevice().getName()).toString());
		}

		boolean slaveFailed = false;
		String failures = "ERROR updating the devices: ";
		SatelliteLink slaveSettings = null;
		AbstractDevice encoder = null;

		// A master device (no master host of its own) also updates its slaves
		if (newSettings.isUnspecifiedHost())
		{
			Enumeration enu = null;
			if (!defaultLnbInfo.isSameAs(newSettings))
			{
				enu = getStreamingDevicesByAddress(getCurrentDevice().getAddress()).elements();
				while (enu.hasMoreElements())
				{
					try {
						encoder = (AbstractDevice)enu.nextElement();
						slaveSettings = new SatelliteLink();
						slaveSettings.setLowFrequency(defaultLnbInfo.getLowFrequency());
						slaveSettings.setHighFrequency(defaultLnbInfo.getHighFrequency());
						slaveSettings.setLoFrequency(defaultLnbInfo.getLoFrequency());
						// Slaves are pointed at the current device's address as their master host.
						slaveSettings.setHost(getCurrentDevice().getAddress().getHostAddress());

						getCurrentDevice().getController().configureSlave(encoder, slaveSettings, true, true);
					}
					catch(LicenceException2 ex) {
						// A LicenceException2 aborts the loop at once; other slave failures are
						// recorded and the loop continues.
						throw ex;
					}
					catch(Exception ex) {
						slaveFailed = true;
						failures = new StringBuilder(String.valueOf(failures)).append(encoder.getAddress().getHostAddress()).append(" , ").toString();
						LOGGER.error(new StringBuilder("ERROR in setting the Default LNB Values in Slaves : ").append(ex.getMessage()).toString());
					}
				}
			}
		}

		// If there was a failure throw an exception
		if (slaveFailed)
			throw new LicenceException(failures);
	}

	/**
	 * @return the dirty
	 */
	public final boolean isDirty()
	{
		// Only read here; saving or clearing does not touch it.
		return dirty;
	}

	/**
	 * @param dirty the dirty to set
	 */
	public final void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}


}
