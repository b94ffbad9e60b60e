/*
 * Keeps the application's in-memory registry of managed devices, routing groups and clusters, and
 * reports changes to its Observers as typed notification objects. Devices arrive through
 * addDevice, which checks the licence limit, and are looked up by an address-plus-type key. Group,
 * encoder and cluster changes are first sent to the HA module and copied into the local tables
 * only after that call returns, so initHaModule must have set haModule before any of them runs.
 * Whether the local node may change an entry is decided by comparing the entry's version or time
 * with haModule.getSwitchId(). Loading, saving and thread start and stop are handed to the zenraro
 * DeviceManager singleton.
 */
package com.cytaria.polarplusmanager;

import zenraro.application.user.DelayedTask;
import zenraro.application.user.DeviceController;
import zenraro.NetException;
import zenraro.satdata.SystemData;

import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressBook;
import com.cytaria.polarplusmanager.dao.Asw3000Device;
import com.cytaria.polarplusmanager.dao.ByteTag;
import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.DeviceConnection;
import com.cytaria.polarplusmanager.dao.DeviceList;
import com.cytaria.polarplusmanager.dao.Endpoint;
import com.cytaria.polarplusmanager.dao.DeviceKey;
import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.LongByteKey;
import com.cytaria.polarplusmanager.dao.MappingTable;
import com.cytaria.polarplusmanager.dao.NumberedGroup;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.ServiceInfo;
import com.cytaria.polarplusmanager.dao.AbstractConnection;
import com.cytaria.polarplusmanager.dao.TimedKey;
import com.cytaria.polarplusmanager.failover.HaManager;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.notification.ConstructNotification;
import com.cytaria.polarplusmanager.notification.EventNotification;
import com.cytaria.polarplusmanager.notification.PayloadNotification;
import com.cytaria.polarplusmanager.notification.QueryNotification;
import com.cytaria.polarplusmanager.notification.RecordNotification;
import com.cytaria.polarplusmanager.notification.RequestNotification;
import com.cytaria.polarplusmanager.notification.TargetNotification;
import com.cytaria.polarplusmanager.sdp.SdpUpdater;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Random;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class DeviceManager extends Observable implements TraceLog
{
	private Hashtable devices = new Hashtable(4);
	/**
	 * Currently selected device. Removing it triggers a licence check in removeDevice, and
	 * createSapGroups configures it through its own driver instead of a temporary controller.
	 */
	private AbstractDevice activeDevice = null;
	/**
	 * Stays null until initHaModule reaches HaManager.getInstance(). The is...Active checks treat
	 * null as inactive, but the other HA operations call it directly.
	 */
	private HaManager haModule = null;
	/**
	 * Routing groups keyed by the TimedKey that RoutingTable.getIdentity() returns.
	 */
	private Hashtable groups = new Hashtable(2);
	/**
	 * Clusters keyed by the hex of their time followed by the hex of their mode read as an
	 * unsigned byte. Time 0x1a2b with mode 5 gives "1a2b5", and mode -1 gives the suffix "ff".
	 */
	private Hashtable clusters = new Hashtable(2);
	private SdpUpdater sdpConfig = null;

	private static DeviceManager instance = null;

	/**
	 * Creates the shared instance on the first call through the private constructor, which also
	 * builds the SdpUpdater. Later calls return that same object.
	 */
	public static DeviceManager getInstance()
	{
		if(instance == null)
			instance = new DeviceManager(true);
		return instance;
	}

	private DeviceManager(boolean isThreadEnabled)
	{
		this.sdpConfig = new SdpUpdater();
	}

	public final Vector getDevices()
	{
		// Copies the table's values into a new Vector, so adding to or removing from the result
		// does not change the registry.
		return new Vector(devices.values());
	}

	public final Hashtable getDeviceTable()
	{
		// Returns the live table. Changes made through it skip the key rules of addDevice and send
		// no notifications.
		return devices;
	}

	public final Vector getDevicesByType(byte deviceType)
	{
		// Linear scan of all devices. Returns an empty Vector when no device has the requested
		// type.
		Vector results = new Vector(0);
		for(Enumeration e = devices.elements(); e.hasMoreElements();)
		{
			AbstractDevice currentDevice = (AbstractDevice) e.nextElement();
			if(currentDevice.getDeviceType() == deviceType)
				results.add(currentDevice);
		}
		return results;
	}

	/** Search a device in Devices Table and return the selected device */
	public final AbstractDevice findDevice(InetAddress address, int type)
	{
		AbstractDevice device = null;
		try
		{
			// Same key format as addDevice. A direct hit returns the registered device itself.
			String key = address.getHostAddress() + Integer.toString(type);
			if(devices.containsKey(key))
				device = (AbstractDevice) devices.get(key);
			else
			{
				// Without a direct hit, only clusters are searched. A cluster of the requested
				// type matches when fireAddressChanged(address) returns non-null. A cluster of
				// another type matches when findEncoder finds the address and type inside it. In
				// both cases the cluster is returned, not the member.
				for(Enumeration e = devices.elements(); e.hasMoreElements(); ) {
					AbstractDevice cluster = (AbstractDevice) e.nextElement();
					if(cluster instanceof AbstractCluster) {
						if(((AbstractCluster) cluster).getDeviceType() == type)
						{
							if(((AbstractCluster) cluster).fireAddressChanged(address) != null) {
								device = cluster;
								break;
							}
						}
						else {
							if(((AbstractCluster) cluster).findEncoder(address, type) != null) {
								device = cluster;
								break;
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception, for example from a null address, is logged and the method returns
			// null.
			LOGGER.error("Looking for device with address " + address + " type " + type);
		}
		return device;
	}

	public final AbstractDevice findDeviceByKey(DeviceKey key)
	{
		// The key's id is used as the device type.
		return findDevice(key.getAddress(), key.getId());
	}

	public final int getDeviceCount()
	{
		return devices.size();
	}

	/**
  	 * Add a device to the list of currently managed devices.
   	 * @param device the device to be added
	 * @throws LicenceException if the maximum number of allowed devices is reached
	 */
	public final void addDevice(AbstractDevice device) throws LicenceException2, LicenceException
	{
		// A return of -1 from readVersion skips the limit check. The check also applies only when
		// readEntries is empty. With a limit of 4 and 4 devices already held, the call throws
		// before anything is stored.
		int numDevice = LicenceManager.getInstance().readVersion();
		if (numDevice != -1)
		{
			Vector settings = LicenceManager.getInstance().readEntries();
			if(settings.size() == 0)
			{
				if (devices.size() >= numDevice)
					throw new LicenceException("Can't add this device: you have exceeded the maximum number of device to manage.");
			}
		}
		
		// A device whose key is already present is ignored: it is not stored, no notification is
		// sent, and it is not marked initialized.
		String key;
		if(device instanceof AbstractCluster)
			key = Long.toString(device.getSecondaryUnit().getKey()) + Integer.toString(device.getDeviceType());
		else
			key = device.getAddress().getHostAddress() + Integer.toString(device.getDeviceType());
		if(!devices.containsKey(key))
		{
			devices.put(key, device);
			// A type 64 device is announced through its parent. The parent is either a type 7
			// device with the same address and simulcrypt enabled, or a type 33 device whose
			// address list holds the address and that has simulcast. A type 7 device with the same
			// address but without simulcrypt ends the search. If no parent qualifies, nothing is
			// notified and the new device is not marked initialized.
			if(device.getDeviceType() == 64)
			{
				// Notify the parent device instead of the added one
				for(Enumeration e = devices.elements(); e.hasMoreElements(); )
				{
					AbstractDevice devItem = (AbstractDevice) e.nextElement();
					if(devItem.getDeviceType() == 7)
					{
						if(devItem.getAddress().equals(device.getAddress()))
						{
							if(((IpmuxDevice) devItem).isSimulcryptEnabled())
							{
								// Observable delivers to observers only after setChanged, so every
								// notifyObservers here is preceded by it.
								setChanged();
								RecordNotification rn = new RecordNotification(devItem);
								notifyObservers(rn);
								devItem.setInitialized(true);
							}
							break;
						}
					}
					else if(devItem.getDeviceType() == 33)
					{
						Vector devAddress = devItem.getAddresses();
						if(devAddress.contains(device.getAddress()))
						{
							//Verify if we've found a SIMULCAST enabled encoder group device
							if(((OrionEncapsulatorDevice) devItem).hasSimulcast())
							{
								setChanged();
								RecordNotification rn = new RecordNotification(devItem);
								notifyObservers(rn);
								devItem.setInitialized(true);
								break;
							}
						}
					}
				}
			}
			else
			{
				setChanged();
				RecordNotification no = new RecordNotification(device);
				notifyObservers(no);
				device.setInitialized(true);
			}
		}
	}

	public final void removeDevice(AbstractDevice device)
	{
		// A null device is ignored. removeDeviceAt can pass null when findDevice finds nothing.
		if(device != null)
		{
			AbstractDevice parentDevice = null;
			String key;
			if(device instanceof AbstractCluster)
				key = Long.toString(device.getSecondaryUnit().getKey()) + Integer.toString(device.getDeviceType());
			else
				key = device.getAddress().getHostAddress() + Integer.toString(device.getDeviceType());
			// The key is rebuilt from the device's current state, so it has to produce the value
			// addDevice stored.
			devices.remove(key);
			// A type 64 device's parent is searched for as in addDevice, except that a type 33
			// parent qualifies without the simulcast test. When no parent is found, no
			// notification is sent.
			if(device.getDeviceType() == 64)
			{
				for(Enumeration e = devices.elements(); e.hasMoreElements(); )
				{
					AbstractDevice devItem = (AbstractDevice) e.nextElement();
					if(devItem.getDeviceType() == 7)
					{
						if(devItem.getAddress().equals(device.getAddress()))
						{
							if(((IpmuxDevice) devItem).isSimulcryptEnabled())
							{
								parentDevice = devItem;
								break;
							}
						}
					}
					else if(devItem.getDeviceType() == 33)
					{
						Vector devAddress = devItem.getAddresses();
						if(devAddress.contains(device.getAddress()))
						{
							parentDevice = devItem;
							break;
						}
					}
				}
				if(parentDevice != null)
				{
					// Removing the active device, or a device under it, logs the removal and runs
					// MainFrame2.checkLicence before observers are told.
					if(parentDevice.equals(activeDevice))
					{
						LOGGER.debug("LSM -- RunTimeConfiguration.removeDevice == " + device + " == in Device == " + parentDevice);
						zenraro.application.user.DeviceManager.getInstance();
						MainFrame2.checkLicence();
					}
					setChanged();
					// Observers get a PayloadNotification for the parent, not for the removed
					// child.
					PayloadNotification pn = new PayloadNotification(parentDevice);
					notifyObservers(pn);
				}
			}
			else
			{
				if(device.equals(activeDevice))
				{
					LOGGER.debug("LSM -- RunTimeConfiguration.removeDevice == " + device);
					zenraro.application.user.DeviceManager.getInstance();
					MainFrame2.checkLicence();
				}
				setChanged();
				PayloadNotification pn = new PayloadNotification(device);
				notifyObservers(pn);
			}
		}
	}

	private void removeDeviceAt(InetAddress address, int type)
	{
		// findDevice can return a cluster that only contains the address. In that case the whole
		// cluster is removed.
		AbstractDevice device = findDevice(address, type);
		removeDevice(device);
	}

	public final void removeDeviceByKey(DeviceKey key)
	{
		removeDeviceAt(key.getAddress(), key.getId());
	}

	/** Close the sessions of all the devices.
	 * @param timeInMilliSec delay before opening a new session for a device whose status is -1.
	 */
	public final void startDevices(int timeInMilliSec)
	{
		Enumeration e = devices.elements();
		while(e.hasMoreElements())
		{
			AbstractDevice currentDevice = (AbstractDevice) e.nextElement();
			// Every session is closed first. A zero delay stops there. Otherwise each device with
			// status -1 gets a DelayedTask as its new session. For example, startDevices(5000)
			// schedules a reopen 5000 ms later.
			currentDevice.closeSession();
			if(timeInMilliSec != 0)
			{
				if(currentDevice.getStatus() == -1)
				{
					//Start a new delayed task to start a new session timeInMilliSec milliseconds later
					DelayedTask task = new DelayedTask(currentDevice, timeInMilliSec);
					currentDevice.setSession(task);
				}
			}
		}
	}

	/**
	 * Appends one Endpoint to each device that has no active entry and pushes the list to the
	 * device. A device with an empty service list fails at get(0); the error is logged and that
	 * device is skipped.
	 */
	private void createSapGroups(Enumeration e)
	{
		while(e.hasMoreElements())
		{
			AbstractDevice device = (AbstractDevice) e.nextElement();
			if(!device.hasActiveEntry())
			{
				try
				{
					Vector serviceList = device.getServiceList();
					Endpoint ep = (Endpoint) serviceList.get(0);
					// The new Endpoint copies the first entry's timeout, and the same timeout is
					// passed to setDestinations.
					int myTimeout = ep.getTimeout();
					//Add one more endpoint with the same timeout.
					Endpoint newEntry = new Endpoint();
					newEntry.setTimeout(myTimeout);
					serviceList.add(newEntry);
					if(device.equals(activeDevice))
					{
						// The active device already has a driver, so its destinations are set
						// through that driver.
						device.getDriver().setDestinations(myTimeout, serviceList);
					}
					else
					{
						DeviceController controller = null;
						try
						{
							int sType = 0;
							if(device.getSetup() != null)
								sType = device.getSetup().getId();
							// Other devices get a temporary controller built with their setup id,
							// or 0 without a setup. If any step fails, the controller is stopped.
							controller = new DeviceController(device, sType);
							controller.setDestinations(myTimeout, serviceList);
							controller.start();
						}
						catch(Exception ex)
						{
							if(controller != null)
								controller.stop();
						}
					}
				}
				catch(Exception ex)
				{
					LOGGER.error("ERROR Creating a Group with SAP Listener Configurations... ", ex);
				}
			}
		}
	}

	/**
	 * Returns the active device.
	 *
	 * @return AbstractDevice currentDevice.
	 */
	public final AbstractDevice getActiveDevice()
	{
		return this.activeDevice;
	}

	public final void setActiveDevice(AbstractDevice device)
	{
		try
		{
			// The notification is built before the field is reassigned, so it carries both the
			// previous and the new device. Exceptions are printed and not passed on.
			TargetNotification tn = new TargetNotification(this.activeDevice, device);
			this.activeDevice = device;
			setChanged();
			notifyObservers(tn);	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void initHaModule()
	{
		// Runs only when a licence is available. A failure reading the limit or serial leaves 0 or
		// null, and the method then returns without creating the HA module.
		if(LicenceManager.getInstance().isAvailable())
		{
			int limit = 0;
			byte[] partNum = null;
			try
			{
				limit = LicenceManager.getInstance().readLimit();
				partNum = LicenceManager.getInstance().readSerial();
			}
			catch(Exception ex) {}
			try
			{
				if(limit == 0 || partNum == null)
					return;
				LOGGER.info("Initializing HA Module.....");
				// haModule is assigned before start runs, so a failed start is logged and still
				// leaves the field non-null.
				haModule = HaManager.getInstance();
				haModule.start(limit, partNum);
			}
			catch(Exception ex)
			{
				LOGGER.debug("ERROR starting the HA Module !!!", ex);
			}
		}
	}

	public final HaManager getHaModule()
	{
		return haModule;
	}

	public final Vector getGroups()
	{
		return new Vector(groups.values());
	}

	public final RoutingTable getGroup(TimedKey key)
	{
		return (RoutingTable) groups.get(key);
	}

	/**
	 * Returns the smallest positive kind that no group of the current switch uses. Groups whose
	 * version differs from getSwitchId() are ignored. With kinds 1, 2 and 4 on this switch, the
	 * result is 3. The int is cast to byte, so values past 127 become negative.
	 */
	public final byte nextGroupId()
	{
		int assigned = 0;
		boolean isValid = true;
		int nextValue = 0;
		while(isValid)
		{
			isValid = false;
			nextValue = nextValue + 1;
			for(Enumeration e = groups.elements(); e.hasMoreElements(); )
			{
				RoutingTable rt = (RoutingTable) e.nextElement();
				if(rt.getKind() == nextValue && rt.getVersion() == haModule.getSwitchId())
				{
					isValid = true;
					break;
				}
			}
		}
		assigned = nextValue;
		return (byte) assigned;
	}

	public final void addGroup(RoutingTable rt)
	{
		TimedKey key = rt.getIdentity();
		// Replaces any group with the same identity. Observers are notified in either case.
		groups.put(key, rt);
		setChanged();
		ConstructNotification no = new ConstructNotification(rt);
		notifyObservers(no);
	}

	public final void removeGroup(TimedKey key)
	{
		// An unknown key does nothing. A removed group has its entries cleared before observers
		// hear of it.
		RoutingTable rt = (RoutingTable) groups.remove(key);
		if(rt != null)
		{
			rt.clearEntries();
			setChanged();
			EventNotification no = new EventNotification(rt);
			notifyObservers(no);
		}
	}

	public final boolean isActiveGroup(RoutingTable rt)
	{
		// A group belongs to this node when its version equals the HA module's switch id. A null
		// module means not active.
		if((haModule != null) && (haModule.getSwitchId() == rt.getVersion()))
			return true;
		return false;
	}

	/**
	 * The groups already holding rt's devices are removed from the HA module first. The group is
	 * stored locally only after the HA module accepts it.
	 */
	public final void createGroup(RoutingTable rt) throws NetException
	{
		try
		{
			// Holds groups, not devices. removeGroups only calls the HA module, so these groups
			// stay in the local table until removeGroup is called for them.
			Vector devices = findGroupsOfDevices(rt);
			removeGroups(devices);
			// If removeGroups throws, this call and the local addGroup are skipped. Every failure
			// is rethrown as one NetException.
			haModule.createGroup(rt);
			addGroup(rt);
		}
		catch(Exception e)
		{
			LOGGER.debug("Error Creating a Group", e);
			throw new NetException("ERROR Creating the group !!");
		}
	}

	/**
	 * The other groups that already hold one of rt's devices, so that removeGroups frees those
	 * devices before rt takes them. A group of rt's kind is rt itself (the HA module keeps its
	 * groups by kind, and the wizard's copy and the announced copy differ only in version).
	 */
	private Vector findGroupsOfDevices(RoutingTable rt)
	{
		Vector found = new Vector(0);
		for(Enumeration e = groups.elements(); e.hasMoreElements(); )
		{
			RoutingTable group = (RoutingTable) e.nextElement();
			boolean holds = false;
			// The inner loop stops at the first of rt's devices the group holds. For example, if
			// rt holds A and B and group 3 holds only B, group 3 is collected.
			for(Enumeration d = rt.getDevices(); d.hasMoreElements() && !holds; )
				holds = group.getEntry((AbstractDevice) d.nextElement()) != null;
			if(holds && group.getKind() != rt.getKind())
				found.add(group);
		}
		return found;
	}

	/**
	 * The parameter hides the groups field. Every group is tried even after a failure. Failed
	 * kinds build up as "3, 5, " and are reported together in one NetException. An empty Vector
	 * throws nothing.
	 */
	public final void removeGroups(Vector groups) throws NetException
	{
		String ids = "";
		for(Enumeration e = groups.elements(); e.hasMoreElements(); )
		{
			RoutingTable rt = (RoutingTable) e.nextElement();
			try
			{
				haModule.removeGroup(rt.getKind());
			}
			catch(Exception ex)
			{
				LOGGER.debug("Error Removing a Group", ex);
				ids = ids.concat(Integer.toString(rt.getKind()) + ", ");
			}
		}
		if(!(ids.equals("")))
		{
			throw new NetException("ERROR Removing Groups: " + ids);
		}
	}

	public final void modifyGroup(RoutingTable cgroup, RoutingTable fgroup) throws NetException
	{
		try
		{	
			// fgroup takes cgroup's version before it is sent, so the HA module sees the version
			// it already has. The local groups table is not updated here.
			fgroup.setVersion(cgroup.getVersion());
			haModule.modifyGroup(fgroup);
		}
		catch(Exception ex)
		{
			LOGGER.debug("Error Modifying a Group", ex);
			throw new NetException("ERROR Modifying Group " + Integer.toString(fgroup.getKind()));
		}
	}

	public final EncoderDevice findEncoder(long time, byte mode)
	{
		EncoderDevice device = null;
		// Returns the first EncoderDevice whose lastSeen equals time and whose category equals
		// mode, or null if none does. Hashtable order decides which match comes first.
		for(Enumeration e = devices.elements(); e.hasMoreElements() && device == null; )
		{
			Object dev = e.nextElement();
			if(dev instanceof EncoderDevice)
			{
				EncoderDevice encoder = (EncoderDevice) dev;
				if((encoder.getLastSeen() == time) && (encoder.getCategory() == mode))
					device = encoder;
			}
		}
		return device;
	}

	public final void createEncoder(EncoderDevice encoder) throws LicenceException
	{
		try
		{
			// The HA module returns the encoder's id, which is stored as its category.
			// modifyEncoder, removeEncoders and the cluster calls later address the encoder by
			// that category.
			byte id = haModule.createEncoder(encoder.getDisplayName(),
			encoder.getAddress(),
			encoder.getDeviceName(),
			encoder.getSocketAddress());
			// Setting lastSeen to the switch id makes isEncoderActive true on this node.
			encoder.setLastSeen(haModule.getSwitchId());
			encoder.setCategory(id);
			// addDevice runs after the HA module has created the encoder. A licence failure at
			// this point is rethrown as LicenceException with the original message.
			addDevice(encoder);
		}
		catch(Exception ex)
		{
			LOGGER.debug("Error creating an encoder: ", ex);
			throw new LicenceException("ERROR creating the encoder: " + ex.getMessage());
		}
	}

	public final void modifyEncoder(EncoderDevice device) throws LicenceException
	{
		try
		{
			// The category assigned by createEncoder identifies the encoder in the HA module. No
			// observer is notified.
			byte id = device.getCategory();
			haModule.modifyEncoder(id, device.getDisplayName(),
			device.getAddress(),
			device.getDeviceName(),
			device.getSocketAddress());
		}
		catch(Exception ex)
		{
			LOGGER.debug("Error modifying an encoder: ", ex);
			throw new LicenceException("ERROR modifying the encoder: " + ex.getMessage());
		}
	}

	public final void removeEncoders(Vector encoders) throws LicenceException
	{
		Vector denialList = new Vector(0);
		Vector errorList = new Vector(0);
		for(Enumeration e = encoders.elements(); e.hasMoreElements(); )
		{
			EncoderDevice encoder = (EncoderDevice) e.nextElement();
			// Encoders from another switch are not sent to the HA module and are reported as
			// denied. Encoders removed successfully stay in the device table.
			if(isEncoderActive(encoder) == false)
				denialList.add(encoder);
			else
			{
				try
				{
					haModule.removeEncoder(encoder.getCategory());
				}
				catch(Exception ex)
				{
					LOGGER.debug("Error Removing Encoders : " + encoder.getDisplayName(), ex);
					errorList.add(encoder);
				}
			}
		}
		String errors = "";
		if(denialList.size() != 0)
		{
			// The message lists denied names first, then a newline, then failed names. For
			// example: "You don't have permission to remove these encoders: A, B" followed by
			// "Error removing these encoders: C".
			errors = "You don't have permission to remove these encoders: ";
			for(int k = 0; k < (denialList.size()); k++)
			{
				EncoderDevice device = (EncoderDevice) denialList.get(k);
				if(k == 0)
					errors = errors + device.getDisplayName();
				else
					errors = errors + ", " + device.getDisplayName();
			}
		}
		if(errorList.size() != 0)
		{
			if(!(errors.equals("")))
				errors = errors + "\n";
			errors = errors + "Error removing these encoders: ";
			for(int k = 0; k < (errorList.size()); k++)
			{
				EncoderDevice device = (EncoderDevice) errorList.get(k);
				if(k == 0)
					errors = errors + device.getDisplayName();
				else
					errors = errors + ", " + device.getDisplayName();
			}
		}
		if(!(errors.equals("")))
		{
			throw new LicenceException(errors);
		}
	}

	public final boolean isEncoderActive(EncoderDevice encoder)
	{
		// An encoder belongs to this node when its lastSeen equals the switch id. A null module
		// means not active.
		if(haModule != null && haModule.getSwitchId() == encoder.getLastSeen())
			return true;
		return false;
	}

	public final Vector getClusters()
	{
		return new Vector(clusters.values());
	}

	public final Vector findClustersByPrefix(long key)
	{
		Vector results = new Vector(0);
		// Compares the key's hex text against each stored key as a plain string prefix. Key 0x1a2b
		// matches both "1a2b5" and "1a2b7f".
		String match = Long.toHexString(key);
		for(Enumeration e = clusters.keys(); e.hasMoreElements(); )
		{
			String actual = (String) e.nextElement();
			if(actual.startsWith(match))
				results.add((ServiceInfo) clusters.get(actual));
		}
		return results;
	}

	private ServiceInfo findClusterByKey(long time, byte mode)
	{
		ServiceInfo s = null;
		String kTime;
		kTime = Long.toHexString(time);
		// Builds the exact key that addCluster stores, masking mode so a negative byte gives a
		// two-digit suffix.
		String key = kTime.concat(Integer.toHexString(mode & 0xFF));
		s = (ServiceInfo) clusters.get(key);
		return s;
	}

	public final ServiceInfo findCluster(LongByteKey key)
	{
		return findClusterByKey(key.getTimestamp(), key.getCode());
	}

	public final void addCluster(ServiceInfo info)
	{
		String kTime;
		kTime = Long.toHexString(info.getTime());
		String key = kTime.concat(Integer.toHexString(info.getMode() & 0xFF));
		// Replaces any cluster with the same key, and observers get a RequestNotification either
		// way.
		clusters.put(key, info);
		setChanged();
		RequestNotification no = new RequestNotification(info);
		notifyObservers(no);
	}

	private void updateCluster(ServiceInfo older, ServiceInfo newer)
	{
		// A new time means a new key. The old entry is removed and announced with a
		// QueryNotification, then a fresh object is stored under the new key. With the same time,
		// only the name is updated in place: the key is not rebuilt and nothing is notified.
		if(newer.getTime() != older.getTime())
		{
			String kTime;
			kTime = Long.toHexString(older.getTime());
			String key = kTime.concat(Integer.toHexString(older.getMode() & 0xFF));
			clusters.remove(key);
			setChanged();
			QueryNotification qn = new QueryNotification(older);
			notifyObservers(qn);
			ServiceInfo s = null;
			// The concrete class follows the type: 0 gives ClusterDevice, 2 gives DeviceList, and
			// any other value gives ServiceInfo. The new object keeps only time, mode and name.
			switch(newer.getType())
			{
				case 0:
				{
					s = new ClusterDevice(newer.getTime(),
					newer.getMode(),
					newer.getName());
				}
				break;

				case 2:
				{
					s = new DeviceList(newer.getTime(),
					newer.getMode(),
					newer.getName());
				}
				break;

				default:
				{
					s = new ServiceInfo(newer.getType(),
					newer.getTime(),
					newer.getMode(),
					newer.getName());
				}
			}
			addCluster(s);
		}
		else
		{
			older.setName(newer.getName());
		}
	}

	private void removeClusterEntry(ServiceInfo cluster)
	{
		String kTime;
		kTime = Long.toHexString(cluster.getTime());
		String key = kTime.concat(Integer.toHexString(cluster.getMode() & 0xFF));
		// A QueryNotification is sent even when no entry matched, in which case it carries null.
		ServiceInfo removed = (ServiceInfo) clusters.remove(key);
		setChanged();
		QueryNotification qn = new QueryNotification(removed);
		notifyObservers(qn);
	}

	public final void removeClusterByKey(LongByteKey key)
	{
		String kTime;
		kTime = Long.toHexString(key.getTimestamp());
		String fixed = kTime.concat(Integer.toHexString(key.getCode() & 0xFF));
		// Same key rule and notification as removeClusterEntry, but built from a LongByteKey's
		// timestamp and code.
		ServiceInfo removed = (ServiceInfo) clusters.remove(fixed);
		setChanged();
		QueryNotification qn = new QueryNotification(removed);
		notifyObservers(qn);
	}

	public final byte nextClusterId(long time)
	{
		int assigned = 0;
		boolean isValid = true;
		Random r = new Random(System.currentTimeMillis());
		int nextValue;
		while(isValid)
		{
			isValid = false;
			// Draws random values from 0 to 127 until one is unused by every cluster with the same
			// time. The value therefore fits in a byte without turning negative, and it stays
			// unique per time, which the cluster key relies on.
			nextValue = r.nextInt(128);
			for(Enumeration e = getClusters().elements(); e.hasMoreElements(); )
			{
				ServiceInfo rt = (ServiceInfo) e.nextElement();
				if(rt.getTime() == time && rt.getMode() == nextValue)
				{
					isValid = true;
					break;
				}
			}
			assigned = nextValue;
		}
		return (byte) assigned;
	}

	public final void createCluster(ClusterDevice cluster) throws NetException
	{
		try
		{
			Vector devices = null;
			// Frees the primary and secondary groups' devices from any other group before the HA
			// cluster claims them.
			devices = findGroupsOfDevices(cluster.getPrimary());
			removeGroups(devices);
			devices = findGroupsOfDevices(cluster.getSecondary());
			removeGroups(devices);
			Asw3000Device asw = (Asw3000Device) cluster.getSettings();
			String node = asw.getController().getModule().getName();
			// The HA cluster is created from the two groups' kinds and the module name of the
			// Asw3000Device's controller. If getSettings holds another type, the cast fails and
			// the failure is rethrown as NetException.
			haModule.createHaCluster(cluster.getMode(),
			cluster.getName(),
			cluster.getPrimary().getKind(),
			cluster.getSecondary().getKind(),
			node);
			// Group value 0 sets failover mode, 1 default mode, 2 the NumberedGroup's id as a
			// parameter, and 3 standby mode. Any other value sets none.
			switch(cluster.getGroup().getValue())
			{
				case 0:
				{
					haModule.setClusterFailoverMode(cluster.getMode());
				}
				break;
				case 1:
				{
					haModule.setClusterDefaultMode(cluster.getMode());
				}
				break;

				case 2:
				{
					NumberedGroup ng = (NumberedGroup) cluster.getGroup();
					haModule.setClusterParameter(cluster.getMode(), ng.getGroupId());
				}
				break;
				case 3:
				{
					haModule.setClusterStandbyMode(cluster.getMode());
				}
				break;

				default:
				{
					break;
				}
			}
			// The cluster is stamped with this switch's id so isClusterActive accepts it. The
			// stored copy carries only time, mode and name.
			cluster.setTime(haModule.getSwitchId());
			ClusterDevice clust = new ClusterDevice(cluster.getTime(),
			cluster.getMode(),
			cluster.getName());
			addCluster(clust);
			// The cluster is stored locally before startCluster runs, so a failed start still
			// leaves the local entry. Steps already done are not undone when a later one fails.
			haModule.startCluster(cluster.getMode());
		}
		catch(Exception e)
		{
			LOGGER.debug("Error Creating a Cluster", e);
			throw new NetException("ERROR Creating the cluster !!");
		}
	}

	public final void createClusterVariant(AddressBook cluster) throws NetException
	{
		try
		{
			if(cluster instanceof DeviceList)
			{
				DeviceList deviceList = (DeviceList) cluster;
				Vector primaries = new Vector(0);
				for(Enumeration m = deviceList.getPrimaries(); m.hasMoreElements(); )
				{
					EncoderDevice encoder = (EncoderDevice) m.nextElement();
					// The HA module addresses encoders by the category that createEncoder
					// assigned. Every encoder-keyed table is therefore rebuilt with Byte(category)
					// keys.
					primaries.add(new Byte(encoder.getCategory()));
				}
				Vector secondaries = new Vector(0);
				for(Enumeration n = deviceList.getSecondaries(); n.hasMoreElements(); )
				{
					EncoderDevice encoder = (EncoderDevice) n.nextElement();
					secondaries.add(new Byte(encoder.getCategory()));
				}
				Hashtable addresses = new Hashtable(deviceList.getAddressMap().size());
				for(Enumeration o = deviceList.getAddressMap().keys(); o.hasMoreElements(); )
				{
					EncoderDevice encoder = (EncoderDevice) o.nextElement();
					InetSocketAddress address = (InetSocketAddress) deviceList.getAddressMap().get(encoder);
					addresses.put(new Byte(encoder.getCategory()), address);
				}
				AbstractConnection asw = deviceList.getSettings();
				Hashtable indexes = new Hashtable();
				for(Enumeration p = asw.getIndexTable().keys(); p.hasMoreElements(); )
				{
					EncoderDevice encoder = (EncoderDevice) p.nextElement();
					Integer index = (Integer) asw.getIndexTable().get(encoder);
					indexes.put(new Byte(encoder.getCategory()), index);
				}
				Hashtable slots = new Hashtable();
				for(Enumeration r = asw.getSlotTable().keys(); r.hasMoreElements(); )
				{
					EncoderDevice encoder = (EncoderDevice) r.nextElement();
					Integer slot = (Integer) asw.getSlotTable().get(encoder);
					slots.put(new Byte(encoder.getCategory()), slot);
				}
				String node = ((DeviceConnection) asw).getConnection().getModule().getName();
				// Here the HA module chooses the mode, which is then written back into the
				// DeviceList.
				byte mode = haModule.createSdiSwitch(deviceList.getName(),
				primaries,
				secondaries,
				addresses,
				asw.getId(),
				node,
				indexes,
				slots);
				// Only values 0, 1 and 2 set a mode here. Value 3 falls to default and sets
				// nothing.
				switch(deviceList.getGroup().getValue())
				{
					case 0:
					{
						haModule.setClusterFailoverMode(mode);
					}
					break;
					case 1:
					{
						haModule.setClusterDefaultMode(mode);
						break;
					}
					case 2:
					{
						NumberedGroup ng = (NumberedGroup) deviceList.getGroup();
						haModule.setClusterParameter(mode, ng.getGroupId());
					}
					break;
					default:
					{
						break;
					}
				}
				deviceList.setMode(mode);
				deviceList.setTime(haModule.getSwitchId());
				DeviceList d = new DeviceList(deviceList.getTime(),
				deviceList.getMode(),
				deviceList.getName());
				addCluster(d);
				haModule.startCluster(deviceList.getMode());
			}
			else
			{
				// Any argument other than a DeviceList ends here and comes back as NetException.
				throw new Exception("Cluster type not supported");
			}
		}
		catch(Exception e)
		{
			LOGGER.debug("Error Creating a Cluster", e);
			throw new NetException("ERROR Creating the cluster !!");
		}
	}

	/**
	 * The parameter hides the clusters field. A cluster from another switch is denied. A cluster
	 * the HA module fails to remove stays in the local table and is named in the combined message,
	 * which has the same layout as in removeEncoders.
	 */
	public final void removeClusters(Vector clusters) throws NetException
	{
		Vector denialList = new Vector(0);
		Vector errorList = new Vector(0);
		for(Enumeration e = clusters.elements(); e.hasMoreElements(); )
		{
			ServiceInfo cl = (ServiceInfo) e.nextElement();
			if(isClusterActive(cl) == false)
				denialList.add(cl);
			else
			{
				try
				{
					haModule.removeCluster(cl.getMode());
					removeClusterEntry(cl);
				}
				catch(Exception ex)
				{
					LOGGER.debug("Error Removing Cluster : " + cl.getName(), ex);
					errorList.add(cl);
				}
			}
		}
		String errors = "";
		if(denialList.size() != 0)
		{
			errors = "You don't have permission to remove these clusters: ";
			for(int k = 0; k < (denialList.size()); k++)
			{
				ServiceInfo s = (ServiceInfo) denialList.get(k);
				if(k == 0)
					errors = errors + s.getName();
				else
					errors = errors + ", " + s.getName();
			}
		}
		if(errorList.size() != 0)
		{
			if(!(errors.equals("")))
				errors = errors + "\n";
			errors = errors + "Error removing these clusters: ";
			for(int k = 0; k < (errorList.size()); k++)
			{
				ServiceInfo s = (ServiceInfo) errorList.get(k);
				if(k == 0)
					errors = errors + s.getName();
				else
					errors = errors + ", " + s.getName();
			}
		}
		if(!(errors.equals("")))
		{
			throw new NetException(errors);
		}
	}

	public final void modifyCluster(ClusterDevice cold, ClusterDevice cnew) throws NetException
	{
		// Moving a cluster to a new time needs a mode that is unused for that time, because modes
		// are unique per time and form part of the key.
		if(cold.getTime() != cnew.getTime())
		{
			cnew.setMode(nextClusterId(cnew.getTime()));
		}
		try
		{
			Asw3000Device asw = (Asw3000Device) cnew.getSettings();
			String node = asw.getController().getModule().getName();
			haModule.modifyHaCluster(cnew.getMode(),
			cnew.getName(),
			cnew.getPrimary().getKind(),
			cnew.getSecondary().getKind(),
			node);
			// The working mode is sent again only when the group actually changed.
			if(!(cold.getGroup().equals(cnew.getGroup())))
			{
				switch(cnew.getGroup().getValue())
				{
					case 0:
					{
						haModule.setClusterFailoverMode(cnew.getMode());
					}
					break;
					case 1:
					{
						haModule.setClusterDefaultMode(cnew.getMode());
					}
					break;
					case 2:
					{
						NumberedGroup ng = (NumberedGroup) cnew.getGroup();
						haModule.setClusterParameter(cnew.getMode(), ng.getGroupId());
					}
					break;
					case 3:
					{
						haModule.setClusterStandbyMode(cnew.getMode());
					}
					break;
				}
			}
			// Re-keys the local entry when the time changed; otherwise it only renames it.
			updateCluster(cold, cnew);
		}
		catch(Exception e)
		{
			LOGGER.debug("Error Modifying a Cluster", e);
			throw new NetException("ERROR Modifying the cluster !!");
		}
	}

	public final void updateClusterVariant(ServiceInfo cluster) throws NetException
	{
		try
		{
			// Anything other than a DeviceList returns silently with no HA call. The mode is kept,
			// and group value 3 sets nothing.
			if(cluster instanceof DeviceList)
			{
				DeviceList deviceList = (DeviceList) cluster;
				Vector primaries = new Vector(0);
				for(Enumeration m = deviceList.getPrimaries(); m.hasMoreElements(); )
				{
					EncoderDevice encoder = (EncoderDevice) m.nextElement();
					primaries.add(new Byte(encoder.getCategory()));
				}
				Vector secondaries = new Vector(0);
				for(Enumeration n = deviceList.getSecondaries(); n.hasMoreElements(); )
				{
					EncoderDevice encoder = (EncoderDevice) n.nextElement();
					secondaries.add(new Byte(encoder.getCategory()));
				}
				Hashtable addresses = new Hashtable(deviceList.getAddressMap().size());
				for(Enumeration o = deviceList.getAddressMap().keys(); o.hasMoreElements(); )
				{
					EncoderDevice encoder = (EncoderDevice) o.nextElement();
					InetSocketAddress address = (InetSocketAddress) deviceList.getAddressMap().get(encoder);
					addresses.put(new Byte(encoder.getCategory()), address);
				}
				AbstractConnection asw = deviceList.getSettings();
				Hashtable indexes = new Hashtable();
				for(Enumeration p = asw.getIndexTable().keys(); p.hasMoreElements(); )
				{
					EncoderDevice encoder = (EncoderDevice) p.nextElement();
					Integer index = (Integer) asw.getIndexTable().get(encoder);
					indexes.put(new Byte(encoder.getCategory()), index);
				}
				Hashtable slots = new Hashtable();
				for(Enumeration r = asw.getSlotTable().keys(); r.hasMoreElements(); )
				{
					EncoderDevice encoder = (EncoderDevice) r.nextElement();
					Integer slot = (Integer) asw.getSlotTable().get(encoder);
					slots.put(new Byte(encoder.getCategory()), slot);
				}
				String node = ((DeviceConnection) asw).getConnection().getModule().getName();
				haModule.modifySdiSwitch(deviceList.getMode(),
				deviceList.getName(),
				primaries,
				secondaries,
				addresses,
				asw.getId(),
				node,
				indexes,
				slots);
				switch(deviceList.getGroup().getValue())
				{
					case 0:
					{
						haModule.setClusterFailoverMode(deviceList.getMode());
					}
					break;
					case 1:
					{
						haModule.setClusterDefaultMode(deviceList.getMode());
					}
					break;
					case 2:
					{
						NumberedGroup ng = (NumberedGroup) deviceList.getGroup();
						haModule.setClusterParameter(deviceList.getMode(), ng.getGroupId());
					}
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.debug("Error Modifying a Cluster", e);
			throw new NetException("ERROR Modifying the cluster !!");
		}
	}

	public final void setWorkingMode(ServiceInfo cluster, ByteTag tag) throws NetException
	{
		try
		{
			// Value 2 needs the tag to be a NumberedGroup. Otherwise the cast throws and comes
			// back as NetException. Values outside 0 to 3 do nothing.
			switch(tag.getValue())
			{
				case 0:
				{
					haModule.setClusterFailoverMode(cluster.getMode());
				}
				break;

				case 1:
				{
					haModule.setClusterDefaultMode(cluster.getMode());
				}
				break;

				case 2:
				{
					NumberedGroup ng = (NumberedGroup) tag;
					haModule.setClusterParameter(cluster.getMode(), ng.getGroupId());
				}
				break;

				case 3:
				{
					haModule.setClusterStandbyMode(cluster.getMode());
				}
				break;
			}
		}
		catch(Exception e)
		{
			LOGGER.debug("Error Modifying a Cluster", e);
			throw new NetException("ERROR Modifying the working mode of the cluster !!");
		}
	}

	public final boolean isClusterActive(ServiceInfo cluster)
	{
		// A cluster belongs to this node when its time equals the switch id. A null module means
		// not active.
		if(haModule != null && haModule.getSwitchId() == cluster.getTime())
			return true;
		return false;
	}

	public final void startClusters(Vector clusters) throws NetException
	{
		Vector denialList = new Vector(0);
		Vector errorList = new Vector(0);
		for(Enumeration e = clusters.elements(); e.hasMoreElements(); )
		{
			ServiceInfo cl = (ServiceInfo) e.nextElement();
			if(isClusterActive(cl) == false)
				denialList.add(cl);
			else
			{
				try
				{
					if(cl instanceof ClusterDevice)
					{
						try
						{
							// A ClusterDevice's mapping table is opened and reset before the
							// start, and any failure there is ignored.
							MappingTable m = ((ClusterDevice) cl).getSettings();
							m.open();
							m.reset();
						} catch(Exception ex) {}
					}
					// Only clusters with index 0 are started. stopClusters stops only those with a
					// nonzero index. Errors are reported in the same layout as removeClusters.
					if(cl.getIndex() == 0)
					{
						haModule.startCluster(cl.getMode());
					}
				}
				catch(Exception ex)
				{
					LOGGER.debug("ERROR Starting the Cluster " + cl.getName(), ex);
					errorList.add(cl);
				}
			}
		}
		String errors = "";
		if(denialList.size() != 0)
		{
			errors = "You don't have permission to start these clusters: ";
			for(int k = 0; k < (denialList.size()); k++)
			{
				ServiceInfo s = (ServiceInfo) denialList.get(k);
				if(k == 0)
					errors = errors + s.getName();
				else
					errors = errors + ", " + s.getName();
			}
		}
		if(errorList.size() != 0)
		{
			if(!(errors.equals("")))
				errors = errors + "\n";
			errors = errors + "Error starting these clusters: ";
			for(int k = 0; k < (errorList.size()); k++)
			{
				ServiceInfo s = (ServiceInfo) errorList.get(k);
				if(k == 0)
					errors = errors + s.getName();
				else
					errors = errors + ", " + s.getName();
			}
		}
		if(!(errors.equals("")))
		{
			throw new NetException(errors);
		}
	}

	public final void stopClusters(Vector clusters) throws NetException
	{
		Vector denialList = new Vector(0);
		Vector errorList = new Vector(0);
		for(Enumeration e = clusters.elements(); e.hasMoreElements(); )
		{
			ServiceInfo cl = (ServiceInfo) e.nextElement();
			if(isClusterActive(cl) == false)
				denialList.add(cl);
			else
			{
				try
				{
					// A cluster with index 0 is skipped and counts as neither denied nor failed.
					if(cl.getIndex() != 0)
					{
						haModule.stopCluster(cl.getMode());
					}
				}
				catch(Exception ex)
				{
					LOGGER.debug("ERROR Stopping the Cluster " + cl.getName(), ex);
					errorList.add(cl);
				}
			}
		}
		String errors = "";
		if(denialList.size() != 0)
		{
			errors = "You don't have permission to stop these clusters: ";
			for(int k = 0; k < (denialList.size()); k++)
			{
				ServiceInfo s = (ServiceInfo) denialList.get(k);
				if(k == 0)
					errors = errors + s.getName();
				else
					errors = errors + ", " + s.getName();
			}
		}
		if(errorList.size() != 0)
		{
			if(!(errors.equals("")))
				errors = errors + "\n";
			errors = errors + "Error stopping these clusters: ";
			for(int k = 0; k < (errorList.size()); k++)
			{
				ServiceInfo s = (ServiceInfo) errorList.get(k);
				if(k == 0)
					errors = errors + s.getName();
				else
					errors = errors + ", " + s.getName();
			}
		}
		if(!(errors.equals("")))
		{
			throw new NetException(errors);
		}
	}

	public final void setActiveGroup(ServiceInfo cluster, byte groupId) throws NetException
	{
		try
		{
			// Only ClusterDevice clusters take a master group. Any other type returns silently.
			if(!(cluster instanceof ClusterDevice))
				return;
			ClusterDevice cl = (ClusterDevice) cluster;
			haModule.setHaClusterMaster(cl.getMode(), groupId);
		}
		catch(Exception ex)
		{
			LOGGER.debug("ERROR setting new active group in " + cluster.getName(), ex);
			throw new NetException("ERROR setting new active group.");
		}
	}

	public final void setActiveEncoders(ServiceInfo cluster,
	Vector activeEncoders,
	Hashtable connections) throws NetException
	{
		try
		{
			// Each encoder is added as a port by its category, then each key-to-value pair in
			// connections is linked. The first failure skips the remaining calls.
			for(Enumeration e = activeEncoders.elements(); e.hasMoreElements(); )
			{
				EncoderDevice encoder = (EncoderDevice) e.nextElement();
				haModule.addSdiSwitchPort(cluster.getMode(), encoder.getCategory());
			}
			for(Enumeration m = connections.keys(); m.hasMoreElements(); )
			{
				EncoderDevice first = (EncoderDevice) m.nextElement();
				EncoderDevice second = (EncoderDevice) connections.get(first);
				haModule.connectSdiSwitchPorts(cluster.getMode(), first.getCategory(), second.getCategory());
			}
		}
		catch(Exception ex)
		{
			LOGGER.debug("ERROR setting new active encoder in " + cluster.getName(), ex);
			throw new NetException("ERROR setting new active encoder.");
		}
	}

	public final SdpUpdater getSdpConfig()
	{
		// getSdpConfig, getSdpSettings and getSdpParameters all return this one SdpUpdater.
		return this.sdpConfig;
	}

	public final SdpUpdater getSdpSettings()
	{
		return this.sdpConfig;
	}

	public final SdpUpdater getSdpParameters()
	{
		return this.sdpConfig;
	}

	public DeviceManager()
	{
		// This constructor leaves sdpConfig null, so the three SDP getters return null on an
		// instance made this way.
		zenraro.application.user.DeviceManager.getInstance();
	}

	/** Load Broadcasters Data from the Data Base */
	public static void loadData()
	{
		try
		{	
			LOGGER.debug("Broadcasters Data loading...");
			SystemData sData = new SystemData();
			try
			{
				// If loading fails, an error dialog is shown and startup continues with the empty
				// SystemData created above.
				sData = SystemData.loadSystemData();
			}
			catch(Exception e)
			{
				JOptionPane.showOptionDialog(null, "Error loading data base",
				"Error in initialitation", JOptionPane.DEFAULT_OPTION,
				JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
				UiConstants.okOptions[0]);
			}
			// The data is handed over before startThreads, then settings are saved. Any failure in
			// these steps is logged.
			zenraro.application.user.DeviceManager.getInstance().setSystemData(sData);
			zenraro.application.user.DeviceManager.getInstance().startThreads();
			zenraro.application.user.DeviceManager.getInstance();
			zenraro.application.user.DeviceManager.saveSettings();
		}
		catch(Exception ex)
		{
			LOGGER.error("ERROR initializing system data, threads or settings", ex);
		}
	}

	/** Stop the running threads, disconnect the current device and stop the HA module */
	public final void shutdown()
	{
		try
		{
			// Stop all running threads.
			zenraro.application.user.DeviceManager.getInstance().stopThreads();
			// Threads are stopped before the current device's firmware or playback thread is
			// interrupted and the device is disconnected. The HA module is stopped last. Every
			// exception is swallowed.
			zenraro.application.user.DeviceManager.getInstance();
			AbstractDevice device = zenraro.application.user.DeviceManager.getCurrentDevice();
			if(device != null)
			{
				if(device instanceof FirmwareDeviceBase)
				{
					FirmwareDeviceBase bDevice = (FirmwareDeviceBase) device;
					if(bDevice.hasFirmware() && bDevice.getFirmware().getThread() != null)
						bDevice.getFirmware().getThread().interrupt();
				}
				else if(device instanceof OrionReceiver)
				{
					OrionReceiver receiver = (OrionReceiver) device;
					if(receiver.getPlayback() != null && receiver.getPlayback().getThread() != null)
						receiver.getPlayback().getThread().interrupt();
				}
				device.disconnect();
			}
			if(haModule != null)
				haModule.stop();
		}
		catch(Exception ex) {}
	}

	public final void stop()
	{
		// The configuration is saved while threads and the device are still running, before
		// shutdown stops them.
		zenraro.application.user.DeviceManager.getInstance().saveConfiguration();
		shutdown();
	}
}
