/*
 * Groups two encoder devices into one receiver cluster: slot 0 holds a device of type 0 or 16,
 * which is cast to DvbsDevice, and slot 1 holds a device of type 6, which is cast to BridgeDevice.
 * An integer mode chooses which slot's status and timestamp reach the cluster: mode 0 follows slot
 * 1, mode 1 follows slot 0, and any other mode follows neither. applySettings derives the mode
 * from the first setting's link type, and each mode change is announced to observers.
 * Notifications of types 10, 11, 12 and 768 arriving through update are re-sent to this cluster's
 * own observers. Any other notification goes to the superclass.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.DeviceController;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.StreamInfo;
import zenraro.application.user.UserActionAbortException;
import zenraro.application.user.orionrcv.OrionReceiverController;
import zenraro.application.user.orionrcv.OrionReceiverService;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.notification.AccountNotification;
import com.cytaria.polarplusmanager.notification.CodeNotification;
import com.cytaria.polarplusmanager.notification.EmptyNotification;
import com.cytaria.polarplusmanager.notification.FlagNotification;
import com.cytaria.polarplusmanager.notification.KindNotification;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.ResponseNotification;
import com.cytaria.polarplusmanager.notification.TimestampNotification;

import java.util.Observable;
import java.util.Vector;

public final class OrionReceiver extends AbstractCluster implements TraceLog {

	/**
	 * Starts at 0, so a new cluster follows slot 1 until the mode is changed.
	 */
	private int mode;

	public OrionReceiver() {
		super(2);

		setup = new ReceiverDefaults();

		name = "ORION Receiver";

		// Uses device code 256, the same code connect gives the DeviceId it installs when no
		// encoders are present.
		secondaryUnit.setDeviceCode((short) 256);
	}

	/**
	 * Joins the name-format names of slot 1 and then slot 0, strips every "v" and adds a single
	 * leading "v". For example, "v2.1" in slot 1 and "v3.0" in slot 0 give "v2.1_3.0". When
	 * isSupported() is false the label is " - ", and the value part is always empty.
	 */
	private NameValuePair buildLabel() {
		NameValuePair myResult = null;

		if (isSupported()) {
			String temp = "v" + getEncoder(1).getNameFormat().getName()
					.replace("v", "");
			String temp1 = getEncoder(0).getNameFormat().getName();
			temp += ("_" + temp1.replace("v", ""));

			myResult = new NameValuePair(temp, "");
		} else {
			myResult = new NameValuePair(" - ", "");
		}

		return myResult;
	}

	@Override
	protected final void onReset() {
		setNameFormat(buildLabel());
	}

	/* EVENTOS */
	// Solo se atienden los eventos del dispositivo que corresponde al modo actual
	@Override
	protected final void handleEncoderEvent(AbstractDevice encoder,
			TimestampNotification timestamp) {
		// Mode 0 accepts only type 6, the slot 1 device, and mode 1 accepts types 0 and 16, the
		// slot 0 device. Events from the other slot, or arriving under any other mode, are
		// dropped. handleStatusChange applies the same filter.
		switch (getMode()) {
		case 0:
			if (encoder.getDeviceType() != 6)
				return;
			break;
		case 1:
			if (encoder.getDeviceType() != 0)
				if (encoder.getDeviceType() != 16)
					return;
			break;
		default:
			return;
		}
		setTimestamp(timestamp.getTimestamp());
	}

	@Override
	protected final void handleStatusChange(AbstractDevice encoder,
			CodeNotification code) {
		switch (getMode()) {
		case 0:
			if (encoder.getDeviceType() != 6)
				return;
			break;
		case 1:
			if (encoder.getDeviceType() != 0)
				if (encoder.getDeviceType() != 16)
					return;
			break;
		default:
			return;
		}
		setStatus(code.getCode());
	}
	
	@Override
	protected final DeviceController createDriver(int level) throws NoPermissionException, LicenceException2
	{
		// The level argument is not used, and the controller is built over the whole encoder
		// collection.
		return new OrionReceiverController(encoders);
	}
	/* METODOS A IMPLEMENTAR */
	@Override
	public final Vector getEncoderAddresses() {
		// Slot 1 comes first and empty slots are skipped, so the result holds 0, 1 or 2 addresses.
		Vector result = new Vector(0);

		AbstractDevice encoder = getEncoder(1);
		if (encoder != null) {
			result.add(encoder.getAddress());
		}

		encoder = getEncoder(0);
		if (encoder != null) {
			result.add(encoder.getAddress());
		}

		return result;
	}

	/* GESTION DE ENCODERS */
	@Override
	public final void addEncoder(AbstractDevice encoder) {
		// Status and timestamp are copied only when the new encoder sits in the slot the current
		// mode follows, which keeps them consistent with the event filter. A device of any other
		// type is stored in no slot, yet it still renames the cluster and rebuilds its label.
		setMaxRetries(3);
		if (encoder.getDeviceType() == 0
				|| encoder.getDeviceType() == 16) {
			putEncoder(0, encoder);
			if (getMode() == 1) {
				setStatus(encoder.getStatus());
				setTimestamp(encoder.getTimestamp());
			}
		} else if (encoder.getDeviceType() == 6) {
			putEncoder(1, encoder);
			if (getMode() == 0) {
				setStatus(encoder.getStatus());
				setTimestamp(encoder.getTimestamp());
			}
		}

		setName(encoder.getName());
		setNameFormat(buildLabel());
		if (encoder.getIpAddress() != null
				&& !encoder.getIpAddress().equals("0.0.0.0")) {
			setIpAddress(encoder.getIpAddress());
		}
	}

	@Override
	public final void detachEncoder(AbstractDevice encoder) {
		// A null encoder, or a type other than 0, 6 or 16, is ignored.
		if (encoder != null) {
			switch (encoder.getDeviceType()) {
			case 6:
				removeEncoder(new Integer(1).intValue());
				break;
			case 0:
			case 16:
				// Before slot 0 is emptied, any owner of its device's firmware is interrupted and
				// the ownership cleared. The device taken is the one held in slot 0, not the
				// argument.
				DvbsDevice myDvbsDevice = (DvbsDevice) getEncoder(0);
				if (myDvbsDevice.hasFirmware()) {
					if (myDvbsDevice.getFirmware().getOwner() != null) {
						myDvbsDevice.getFirmware().getOwner().interrupt();
						myDvbsDevice.getFirmware().setOwner(null);
					}
				}
				removeEncoder(new Integer(0).intValue());
				break;
			}
		}
	}

	@Override
	public final void dispatchEvent(DeviceKey endpoint) {
		// Follows the same removal steps as detachEncoder, keyed by the endpoint id instead of a
		// device type.
		switch (endpoint.getId()) {
		case 6:
			removeEncoder(new Integer(1).intValue());
			break;
		case 0:
		case 16:
			DvbsDevice myDvbsDevice = (DvbsDevice) getEncoder(0);
			if (myDvbsDevice.hasFirmware()) {
				if (myDvbsDevice.getFirmware().getOwner() != null) {
					myDvbsDevice.getFirmware().getOwner().interrupt();
					myDvbsDevice.getFirmware().setOwner(null);
				}
			}
			removeEncoder(new Integer(0).intValue());
			break;
		}
	}

	@Override
	public final void applyEncoderState(AbstractDevice encoder) {
		// Copies the given device's state into the encoder already held in its slot. Nothing
		// happens if that slot is empty or the type is unknown.
		setMaxRetries(3);
		AbstractDevice temp = null;
		switch (encoder.getDeviceType()) {
		case 0:
		case 16:
			temp = getEncoder(0);
			break;
		case 6:
			temp = getEncoder(1);
			break;
		}

		if (temp != null) {
			temp.copyFrom(encoder);
		}
	}

	@Override
	public final byte getDeviceType() {
		// The cluster reports 32, a value apart from the member types 0, 6 and 16.
		return 32;
	}

	public final byte getFirstDeviceType() {
		// Returns -1 when slot 0 is empty.
		byte myResult = -1;

		AbstractDevice encoder = getEncoder(0);
		if (encoder != null) {
			myResult = encoder.getDeviceType();
		}
		return myResult;
	}

	@Override
	public final void setName(String name) {
		// A null name falls back to the same default the constructor sets.
		if (name == null) {
			name = "ORION Receiver";
		}
		super.setName(name);
	}

	@Override
	public final void resetSetup() {
		setup = new ReceiverDefaults();
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		if (this.mode != mode) {
			this.mode = mode;
			fireNameChanged();
		}
	}

	public final UserHolder getDeviceInfo() 
	{
		// getTuning and getTunerConfig return this same slot 0 object.
		DvbsDevice myDevice = (DvbsDevice) encoders.get(0);
		return myDevice.getReceiver();
	}
	
	public final UserHolder getTuning()
	{
		return getDeviceInfo();
	}

	private void fireNameChanged() 
	{
		// The mode is narrowed to a byte. setChanged must come first, otherwise
		// java.util.Observable sends nothing.
		KindNotification notification = new KindNotification((byte) mode);
		setChanged();
		notifyObservers(notification);

	}

	@Override
	public final void update(Observable observable, Object arg) {
		if (arg instanceof Notification) {
			Notification notification = (Notification) arg;
			// Notifications that are not Notification instances are ignored entirely.
			switch (notification.getType()) {
			case 10:
				forwardResponse((ResponseNotification) arg);
				break;
			case 11:
				forwardEmpty((EmptyNotification) arg);
				break;
			case 12:
				forwardAccount((AccountNotification) arg);
				break;
			case 768:
				addServiceEntry((FlagNotification) arg);
				break;
			default:
				super.update(observable, arg);
				break;
			}
		}
	}

	private void addServiceEntry(FlagNotification flag) {
		setChanged();
		notifyObservers(flag);
	}

	private void forwardResponse(ResponseNotification response) {
		setChanged();
		notifyObservers(response);
	}

	private void forwardEmpty(EmptyNotification empty) {
		setChanged();
		notifyObservers(empty);
	}

	private void forwardAccount(AccountNotification account) {
		setChanged();
		notifyObservers(account);
	}

	@Override
	public final void addService(StreamInfo srv) {
		// Only multicast addresses are passed on; any other service is dropped without notice.
		if (srv.getAddress().isMulticastAddress()) 
		{
		  super.addService(srv);
		}
	}

	public final byte getSignalLevel() 
	{
		byte myResult;

		// Both this method and getQuality read from the slot 1 device, returning its multiplex
		// mode and its output format respectively.
		BridgeDevice myDevice = (BridgeDevice) encoders.get(1);
		myResult = myDevice.getMultiplexMode();

		return myResult;
	}

	public final byte getQuality() 
	{
		byte myResult;
     
		BridgeDevice myDevice = (BridgeDevice) encoders.get(1);
    myResult = myDevice.getOutputFormat();

		return myResult;
	}

	@Override
	public final void setTimestamp(long timestamp) 
	{
		// Observers hear only of real changes.
		if (this.timestamp != timestamp) 
		{
			this.timestamp = timestamp;
			fireTimestampChanged();
		}
	}

	public final boolean isRunning() 
	{
		DvbsDevice myDevice = (DvbsDevice) encoders.get(0);
		// True only when slot 0 holds a device with firmware, and hasCommonInterface gives the
		// same answer.
		return myDevice != null && myDevice.hasFirmware();
	}

	/**
	 * The receiver in slot 0 carries the common interface.
	 */
	public final boolean hasCommonInterface() 
	{
		return isRunning();
	}

	public final ItemRegistry getPlayback() 
	{
		ItemRegistry myResult = null;
		
		DvbsDevice myDevice = (DvbsDevice) encoders.get(0);
		if(myDevice != null)
		{
			// Returns null when slot 0 is empty, and getClusterMmiSlot returns the same result.
			myResult = myDevice.getFirmware();
		}
		
		return myResult;
	}
	
	public final ItemRegistry getClusterMmiSlot() 
	{
		return getPlayback();
	}

	public final UserHolder getTunerConfig()
	{
		return getDeviceInfo();
	}

	/**
	 * The MMI talks to the CI of the receiver in slot 0, through whichever driver its controller
	 * uses.
	 */
	public final Object getMmiDriver() 
	{
		// Prefers the controller's new driver and falls back to its plain driver when that is
		// null.
		DeviceController controller = getEncoder(0).getDriver();
		if (controller.getNewDriver() != null)
		{
			return controller.getNewDriver();
		}
		return controller.getDriver();
	}

	public final void setFirmware(ItemRegistry firmware) 
	{
		DvbsDevice myDevice = (DvbsDevice) encoders.get(0);
		// The firmware is stored on the slot 0 device, where getPlayback and isRunning look for
		// it.
		myDevice.setFirmware(firmware);
	}
	
	@Override
	public final void applySettings(Vector settings,ProgressDialog pd) throws UserActionAbortException, LicenceException 
	{
		// Because this runs in finally, the mode is updated even when the superclass throws, for
		// example on an abort. A first setting with link type 0 gives mode 0 and any other gives
		// mode 1, while an empty vector leaves the mode unchanged.
		try
		{
		  super.applySettings(settings, pd);
		}
		finally
		{
			// El tipo de enlace del primer ajuste decide el modo del receptor
			if(settings.size() > 0)
			{
				OrionReceiverService temp = (OrionReceiverService) settings.firstElement();
				int newMode = 1;
				if (temp.getLinkType() == 0) 
				{
					newMode = 0;
				}
			
				if (newMode != getMode()) 
				{
					setMode(newMode);
				}
			}
		}
	}

  public final Object readValue()
  {
    Object myResult = null;
    DvbsDevice myDevice = (DvbsDevice)encoders.get(0);
    // An enabled secondary unit returns the name of the name format, otherwise its value.
    if(myDevice.getSecondaryUnit() != null && myDevice.getSecondaryUnit().isEnabled() == true)
    {
      myResult = myDevice.getNameFormat().getName();
    }
    else
    {
      myResult = myDevice.getNameFormat().getValue();
    }
    return myResult;
  }
  
  @Override
  public final void connect() throws Exception
	{
		// With encoders present the superclass connects. Otherwise a secondary unit with code 256
		// is installed and encoders of types 6 and then 0 are discovered. Any failure is rethrown
		// as a new Exception whose text ends with the original message.
		if(this.encoders.size() > 0)
    {
      super.connect();
    }
	  else
	  {
	    try
	    {
	      DeviceId ddi = new DeviceId();
	      ddi.setDeviceCode((short) 256);
	      setSecondaryUnit(ddi);
	      Vector encoderModes = new Vector(0);
	      encoderModes.add(new Byte((byte) 6));
	      encoderModes.add(new Byte((byte) 0));
	      discoverEncoders(encoderModes);
	    }
	    catch(Exception e)
	    {
	      throw new Exception("There isn't any ORION Receiver with IP " + e.getMessage());
	    }
	  }
	}
}
