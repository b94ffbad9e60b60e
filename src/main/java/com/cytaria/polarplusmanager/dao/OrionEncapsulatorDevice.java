/*
 * Cluster device, type 33, that holds member devices in slots 0 to 2 and presents them as one
 * unit. Member types 2 and 18 go to slot 0, type 7 to slot 1 and type 6 to slot 2; adding,
 * detaching or dispatching for a member rebuilds a version label from the slots. Status and
 * timestamp follow only the type-6 member, while the setup follows the type-7 member, which is
 * also cast to IpmuxDevice for all simulcrypt work. applyServiceSettings pushes a simulcrypt
 * configuration and then each service, gathering per-service errors into one LicenceException.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.DeviceController;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.StreamInfo;
import zenraro.application.user.UserActionAbortException;
import zenraro.application.user.orionencapsulator.EncapsulatedOutput;
import zenraro.application.user.orionencapsulator.OrionEncapsulationRpc;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.notification.CodeNotification;
import com.cytaria.polarplusmanager.notification.CommandNotification;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.TimestampNotification;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

public final class OrionEncapsulatorDevice extends AbstractCluster {
	public OrionEncapsulatorDevice() {
		super(3);
		setup = new Options();
		name = "ORION Encapsulator";
		// Device code 512 is also the code given to the unit that connect builds when no members
		// are known.
		secondaryUnit.setDeviceCode((short) 512);
	}

	// Joins the versions of encoders 2, 1 and 0 as "vX_Y_Z"
	private NameValuePair buildVersionLabel() {
		AbstractDevice encoder0;
		AbstractDevice encoder1;
		AbstractDevice encoder2;
		NameValuePair version;
		String nameVersion = null;

		// Every "v" is stripped from each member's name before joining, e.g. slot names v2.1, v1.0
		// and v3.0 for slots 2, 1 and 0 give v2.1_1.0_3.0. An unsupported cluster gets " - ".
		if (isSupported()) {
			nameVersion = "v" + (encoder2 = getEncoder(2))
					.getNameFormat().getName().replace("v", "");
			nameVersion += "_" + (encoder1 = getEncoder(1))
					.getNameFormat().getName().replace("v", "");
			nameVersion += "_" + (encoder0 = getEncoder(0))
					.getNameFormat().getName().replace("v", "");
			version = new NameValuePair(nameVersion, "");
		} else
			version = new NameValuePair(" - " , "");

		return version;
	}

	@Override
	protected final void onReset() {
		setNameFormat(buildVersionLabel());
	}

	@Override
	protected final void handleEncoderEvent(AbstractDevice in,
			TimestampNotification notification) {
		// Timestamps from members other than the type-6 one are dropped.
		if (in.getDeviceType() == 6)
			setTimestamp(notification.getTimestamp());
	}

	@Override
	protected final void handleStatusChange(AbstractDevice device,
			CodeNotification notification) {
		// Only the type-6 member sets the cluster status.
		if (device.getDeviceType() == 6)
			setStatus(notification.getCode());
	}

	@Override
	protected final DeviceController createDriver(int retries) throws
			NoPermissionException, LicenceException2 {
		// The driver is built over the member collection rather than over this device.
		return new OrionEncapsulationRpc(encoders);
	}

	@Override
	public final Vector getEncoderAddresses() {
		Vector addresses;
		AbstractDevice device0;
		AbstractDevice device1;
		AbstractDevice device2;

		addresses = new Vector(0);

		// Addresses come in slot order 1, 2, then 0, with empty slots skipped, so the vector holds
		// zero to three entries.
		if ((device1 = getEncoder(1)) != null)
			addresses.add(device1.getAddress());

		if ((device2 = getEncoder(2)) != null)
			addresses.add(device2.getAddress());

		if ((device0 = getEncoder(0)) != null)
			addresses.add(device0.getAddress());

		return addresses;
	}

	@Override
	public final void addEncoder(AbstractDevice in) {
		// Retries are set to 3 before each member is placed.
		setMaxRetries(3);

		// A member of any other type is stored in no slot, yet its name and address below are
		// still taken by the cluster.
		if (in.getDeviceType() == 2
				|| in.getDeviceType() == 18)
			putEncoder(0, in);

		else if (in.getDeviceType() == 7) {
			putEncoder(1, in);
			setSetup(in.getSetup());

		} else if (in.getDeviceType() == 6) {
			putEncoder(2, in);
			setStatus(in.getStatus());
		}

		// The cluster name follows whichever member was added last.
		setName(in.getName());
		setNameFormat(buildVersionLabel());

		if (in.getIpAddress() != null && !in.getIpAddress().equals("0.0.0.0"))
			setIpAddress(in.getIpAddress());
	}

	@Override
	public final void detachEncoder(AbstractDevice in) {
		AbstractDevice temp = null;
		if (in != null) {
			// The slot is chosen from the member's type, not its identity: any type-6 device
			// empties slot 2, whatever sits there.
			switch (in.getDeviceType()) {
				case 2:
				case 18: {
					temp = getEncoder(0);
					removeEncoder(new Integer(0).intValue());
					break;
				}
				case 6: {
					temp = getEncoder(2);
					removeEncoder(new Integer(2).intValue());
					break;
				}
				case 7: {
					temp = getEncoder(1);
					removeEncoder(new Integer(1).intValue());
					break;
				}
			}

			// The label is rebuilt only when the slot held a member.
			if (temp != null) setNameFormat(buildVersionLabel());
		}
	}

	@Override
	public final void dispatchEvent(DeviceKey source) {
		AbstractDevice temp = null;

		// The key id is read as a member type and empties the matching slot, as detachEncoder
		// does; other ids change nothing.
		switch (source.getId()) {
			case 2:
			case 18: {
				temp = getEncoder(0);
				removeEncoder(new Integer(0).intValue());
				break;
			}

			case 6: {
				temp = getEncoder(2);
				removeEncoder(new Integer(2).intValue());
				break;
			}

			case 7: {
				temp = getEncoder(1);
				removeEncoder(new Integer(1).intValue());
				break;
			}
		}

		if (temp != null) setNameFormat(buildVersionLabel());
	}

	@Override
	public final void applyEncoderState(AbstractDevice in) {
		setMaxRetries(3);

		AbstractDevice temp = null;
		switch (in.getDeviceType()) {
			case 2:
			case 18: {
				temp = getEncoder(0);
				break;
			}

			case 6: {
				temp = getEncoder(2);
				break;
			}

			case 7: {
				temp = getEncoder(1);
				break;
			}
		}

		// The incoming state is copied onto the member already in that slot; with the slot empty
		// or the type unknown, it is dropped.
		if (temp != null) temp.copyFrom(in);
	}

	@Override
	public final byte getDeviceType() {
		return 33;
	}

	/**
	 * Slot 0 holds the DVB-A or bridge-in input, 1 the IP mux and 2 the bridge.
	 */
	public final AbstractDevice getDevice(int slot) {
		return getEncoder(slot);
	}

	public final AbstractDevice getDeviceAt(int slot) {
		return getEncoder(slot);
	}

	@Override
	public final void setName(String in) {
		super.setName((in == null) ? "ORION Encapsulator" : in);
	}

	@Override
	public final void addService(StreamInfo in) {
		// Services without a multicast address are dropped without notice.
		if (in.getAddress().isMulticastAddress()) super.addService(in);
	}

	@Override
	public final void connect() throws Exception {
		// With members present it connects as a cluster; otherwise it builds a unit with device
		// code 512 and discovers members of types 7, 6, 2 and 18.
		if (encoders.size() > 0)
			super.connect();
		else
			try {
				DeviceId primaryUnit;
				Vector<Byte> encoderSlots;

				(primaryUnit = new DeviceId()).setDeviceCode((short) 512);
				setSecondaryUnit(primaryUnit);

				(encoderSlots = new Vector(0)).add(new Byte((byte) 7));
				encoderSlots.add(new Byte((byte) 6));
				encoderSlots.add(new Byte((byte) 2));
				encoderSlots.add(new Byte((byte) 18));

				discoverEncoders(encoderSlots);
			} catch (Exception exception1) {
				// The cause's message is appended to the new text, and the cause itself is not
				// chained.
				throw new Exception("There isn't any ORION Encapsulator with"
						+ " IP " + exception1.getMessage());
			}
	}

	@Override
	public final void update(Observable subject, Object notification) {
		boolean handled;

		handled = false;

		if (notification instanceof Notification) {
			Notification temp;
			// Type-16 notifications stop here and never reach the superclass; the subject is cast
			// to AbstractDevice and the notification to CommandNotification.
			if ((temp = ((Notification) notification)).getType() == 16) {
				onSimulcastNotification(((AbstractDevice) subject),
						((CommandNotification) notification));
				handled = true;
			}
		}

		if (!handled) super.update(subject, notification);
	}

	@Override
	public final boolean isSupported() {
		IpmuxDevice encoder;
		boolean state = super.isSupported();

		// Encoder connected and with simulcast configuration
		if (state && hasSimulcast()) {
			encoder = (IpmuxDevice) getEncoder(1);
			state = encoder.isSupported();
		}

		return state;
	}

	public final boolean hasSimulcast() {
		IpmuxDevice encoder;
		boolean state = false;

		// False when slot 1 is empty; a member there must be an IpmuxDevice.
		if ((encoder = (IpmuxDevice) getEncoder(1)) != null)
			state = encoder.isSimulcryptEnabled();

		return state;
	}

	public final SimulcryptConfig getSimulcastConfig() {
		IpmuxDevice encoder;
		encoder = (IpmuxDevice) getEncoder(1);
		// Needs a member in slot 1, which a true hasSimulcast ensures.
		return encoder.getSimulcryptConfig();
	}

	private void setSimulcryptConfig(SimulcryptConfig in) {
		((IpmuxDevice) getEncoder(1)).setSimulcryptConfig(in);
	}

	public final void setSimulcastServices(Vector in) throws Exception {
		Enumeration entries;
		Vector temp;

		temp = new Vector(0);
		entries = in.elements();
		// Only each service's multiplexer, in list order, is sent to the slot-1 member.
		while (entries.hasMoreElements())
			temp.add(((EncapsulatedOutput) entries.nextElement())
					.getMultiplexer());

		((IpmuxDevice) getEncoder(1)).setSimulcryptConfiguration(temp);
	}

	/**
	 * Only stops simulcrypt on the slot-1 member.
	 */
	public final void applyConfiguration() throws LicenceException {
		((IpmuxDevice) getEncoder(1)).stopSimulcrypt();
	}

	public final void applyServiceSettings(SimulcryptConfig simulcryptSetup,
			Vector services, ProgressDialog displayProgress)
			throws UserActionAbortException, LicenceException {
		boolean isMultiplexed;
		Iterator entries;
		float progress;
		String response;

		// The division is a float division: with 4 services the value is 24.25. An empty list
		// leaves the scale of the progress dialog unchanged.
		progress = 97.0F / services.size();

		// The scale is one service's share of 97 per cent, e.g. 24.25 / 100 = 0.2425 for 4
		// services.
		if (displayProgress != null && !services.isEmpty())
			displayProgress.setScale(progress / 100.0F);

		response = "";
		boolean hasErrors = false;

		try {
			// A failure here doesn't stop the loop: it records an error line and sets hasErrors,
			// so each service then has its entries cleared before being set.
			if (hasSimulcast() && (simulcryptSetup != null)) {
				setSimulcryptConfig(simulcryptSetup);
				setSimulcastServices(services);
			}
		} catch (Exception exception) {
			response = "ERROR setting the simulcrypt configuration.\n";
			hasErrors = true;
		}

		entries = services.iterator();
		while (entries.hasNext()) {
			EncapsulatedOutput service;

			// Modes 2 and 3 are started after being set.
			isMultiplexed = ((service = (EncapsulatedOutput) entries.next())
					.getMode() == 2)
					|| (service.getMode() == 3);

			try {
				if (hasErrors) service.clearEntries();

				// Mode-0 services are only reported, never set or started; e.g. progress 24.25
				// gives the value 24.25 * 90 = 2182.5.
				if (service.getMode() == 0) {
					if (displayProgress != null)
						displayProgress.reportProgress("Setting "
								+ service.getDisplayName(), progress * 90.0F);

					continue;
				}

				setService(service, displayProgress);
			} catch (UserActionAbortException userAbort) {
				// A user abort while setting removes every service and ends the whole run at once.
				deleteAllServices();
				throw userAbort;
			} catch (Exception exception) {
				if (displayProgress != null)
					displayProgress.reportProgress("Setting "
							+ service.getDisplayName(), progress * 90.0F);

				response = response.concat("ERROR in "
						+ service.getDisplayName() + ": "
						+ exception.getMessage() + "\n");

				LOGGER.error("ERROR in " + service.getDisplayName() + ":"
						+ exception.toString());

				// A failed service is deleted and taken out of the list, so the streaming view
				// never gets it; errors from this cleanup are ignored.
				try {
					deleteService(service);
					entries.remove();
				} catch (Exception exception5) {}
			}

			if (isMultiplexed) try {
				if (displayProgress != null)
					displayProgress.reportProgress("Starting Multiplexed "
							+ "Services", 30.0F);

				startService(service);
			} catch (UserActionAbortException userAbort) {
				// An abort while starting is passed on without deleting services.
				throw userAbort;
			} catch (Exception exception) {
				response = response.concat("ERROR in "
						+ service.getDisplayName() + ": "
						+ exception.getMessage() + "\n");

				LOGGER.error("ERROR in " + service.getDisplayName() + ":"
						+ exception.toString());
			}
		}

		// The view gets the list after removals and before any gathered error is thrown.
		DeviceManager.getInstance().getStreamingListView().setServices(services);

		// All error lines are reported together, only after every service has been tried.
		if (!response.equals("")) throw new LicenceException(response);
	}

	private void onSimulcastNotification(AbstractDevice source,
			CommandNotification notification) {
		// Only the setup of the type-7 encoder is acted on: the cluster takes it, as addEncoder
		// does. A setup cleared on the encoder (null) is cleared here too.
		if (source.getDeviceType() == 7)
			setSetup(notification.getCommand());
	}
}
