/*
 * Manages a device made of several encoder devices, each held in one slot from 0 to capacity - 1
 * of a map keyed by Integer. The cluster observes every encoder it places with putEncoder and
 * stops observing it in removeEncoder. update sends each encoder Notification to a handler chosen
 * by its type code, and several of those handlers are abstract. Any change to the slots refreshes
 * the cluster's address list from getEncoderAddresses and notifies the cluster's own observers.
 * discoverEncoders probes free addresses for encoders of the wanted types before it creates a
 * driver, and connect, disconnect and killConnection act on all held encoders together with the
 * driver field.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.StreamInfo;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.notification.AddressNotification;
import com.cytaria.polarplusmanager.notification.CodeNotification;
import com.cytaria.polarplusmanager.notification.LevelNotification;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.ResetNotification;
import com.cytaria.polarplusmanager.notification.SessionNotification;
import com.cytaria.polarplusmanager.notification.TimestampNotification;

import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Fassaden-Superklasse fuer <code>N:1</code>-Systemgeraete (= Systemgeraet, das 
 * aus einem oder mehreren <code>Encoder</code>-Objekten besteht).
 */
public abstract class AbstractCluster extends AbstractDevice implements Observer {

	/**
	 * Maps a slot index, boxed as Integer, to the encoder in that slot; a slot can be empty.
	 */
	protected HashMap encoders = null;
	/**
	 * Number of slots, fixed by the constructor; the index loops below run from 0 to capacity - 1.
	 */
	private int capacity = 0;

	protected   AbstractCluster(int amountEncoders) {
		super();
		capacity = amountEncoders;

		// The secondary unit starts blank; trySynchronize treats device address 0 as not yet set
		// and fills address and code from the first encoder whose primary unit has the same device
		// type.
		status = 4;
		encoders = new HashMap(capacity);
		secondaryUnit = new DeviceId();

		// The wildcard address stays until handleRemapRequest sets another; a lookup failure is
		// ignored and leaves ipAddress unchanged.
		try {
			ipAddress = InetAddress.getByName("0.0.0.0");
		} catch (Exception ex) {}
	}
	
	public abstract Vector getEncoderAddresses();

	public abstract void addEncoder(AbstractDevice encoder);

	public abstract void detachEncoder(AbstractDevice encoder);

	public abstract void applyEncoderState(AbstractDevice encoder);

	/**
	 * Each held encoder's retry count drops by one per call, and an encoder already at 0 is
	 * detached instead; with 2 left it goes 2, 1, 0 and is detached on the third call.
	 */
	public final void tickCountdowns() {
		for (int i = 0; i < capacity; i++) {
			AbstractDevice e = (AbstractDevice)encoders.get(new Integer(i));
			if (e != null) {
				int retries = e.getMaxRetries();
				if (retries == 0) {
					detachEncoder(e);
				} else {
					retries--;
					e.setMaxRetries(retries);
				}
			}
		}
	}

	private void fireNameChanged() {
		ResetNotification n = new ResetNotification();
		setChanged();
		notifyObservers(n);
	}

	private void fireActiveChanged() {
		LevelNotification n = new LevelNotification((byte) 0);
		setChanged();
		notifyObservers(n);
	}

	private void fireNameFormatChanged() {
		LevelNotification n = new LevelNotification((byte) 1);
		setChanged();
		notifyObservers(n);
	}

	/**
	 * Accepts an encoder only if it is connected, its primary unit matches the cluster's secondary
	 * unit per sameAs, and its device type equals that of its own secondary unit.
	 */
	private boolean trySynchronize(AbstractDevice encoder) {
		boolean success = false;

		if (encoder.isConnected()) {
			DeviceId actualId = encoder.getPrimaryUnit();

			// Wenn die Id noch nicht gesetzt ist, wird sie von diesem Encoder geholt
			if (this.getSecondaryUnit().getDeviceAddress() == 0
				&& actualId.getDeviceType() == this.getSecondaryUnit().getDeviceType()) {
				this.getSecondaryUnit().setDeviceAddress(actualId.getDeviceAddress());
				this.getSecondaryUnit().setDeviceCode(actualId.getDeviceCode());
			}

			success = actualId.sameAs(this.getSecondaryUnit());
		}

		// This runs for a disconnected encoder too, but success is already false then, so the &&
		// keeps it false.
		DeviceId my = encoder.getSecondaryUnit();
		success = success && encoder.getDeviceType() == my.getDeviceType();

		return success;
	}

	/**
	 * Joins host addresses with ", ", so two addresses give "a, b" and an empty vector gives an
	 * empty string; discoverEncoders uses the result as its exception message.
	 */
	private static String joinAddresses(Vector v) {
		String s = new String();
		for (Iterator it = v.iterator(); it.hasNext();) {
			InetAddress ia = (InetAddress) it.next();
			if (!s.equals(""))
				s = s.concat(", ");
			s = s.concat(ia.getHostAddress());
		}

		return s;
	}

	/**
	 * An occupied slot is emptied through removeEncoder first, so the old encoder no longer
	 * notifies this cluster; the address list is refreshed only after the map holds the new
	 * encoder.
	 */
	protected final void putEncoder(int index, AbstractDevice encoder) {
		if (getEncoder(index) != null)
			removeEncoder(index);

		encoder.addObserver(this);
		encoders.put(new Integer(index), encoder);
		setAddresses(getEncoderAddresses());

		fireActiveChanged();
	}

	protected final void removeEncoder(int index) {
		AbstractDevice e = (AbstractDevice)encoders.remove(new Integer(index));
		e.deleteObserver(this);
		setAddresses(getEncoderAddresses());

		fireNameFormatChanged();
	}

	protected final void onEncoderDown(AbstractDevice e) {
		setName(e.getName());
	}

	protected abstract void onReset();

	/**
	 * The cluster is active if at least one held encoder is active; with no encoders it becomes
	 * inactive.
	 */
	protected final void updateActiveState() {
		boolean active = false;
		for (int i = 0; i < capacity; i++) {
			AbstractDevice e = (AbstractDevice)encoders.get(new Integer(i));
			if (e != null)
				active = active || e.isActive();
		}

		setActive(active);
	}

	protected abstract void handleEncoderEvent(AbstractDevice e, TimestampNotification ev);

	protected abstract void handleStatusChange(AbstractDevice e, CodeNotification ev);

	/**
	 * Adopts the session key only when every slot is filled and each encoder's network settings
	 * equal the key, with null matching null; one empty slot or one mismatch leaves the cluster's
	 * settings as they are.
	 */
	protected final void handleSwitchRequest(AbstractDevice encoder, SessionNotification note) {
		TimedKey key = note.getSession();
		boolean b = true;
		for (int i = 0; i < capacity; i++) {
			AbstractDevice enc = (AbstractDevice)encoders.get(new Integer(i));
			b = b && enc != null && (enc.getNetworkSettings() == null && key == null
				|| enc.getNetworkSettings() != null && enc.getNetworkSettings().equals(key));
		}

		if (b) {
			this.setNetworkSettings(key);
		}
	}

	/**
	 * Acts only once all slots are filled. A non-null address is taken as given, and a null
	 * address is taken only when every encoder also has no IP address.
	 */
	protected final void handleRemapRequest(AddressNotification note) {
		if( isSupported()) {
			boolean b = true;
			InetAddress address;
			if( ( address = note.getAddress())== null) {
				for( int i = 0; i < capacity; i++) {
					AbstractDevice enc = (AbstractDevice)encoders.get( new Integer( i));
					b = b && enc.getIpAddress() == null;
				}
			}
			if( b) {
			this.setIpAddress( address);
			}
		}
	}
	
	public abstract void dispatchEvent(DeviceKey lnt);

	protected final void onEncoderRemoved(AbstractDevice e) {
		detachEncoder(e);
		setAddresses(getEncoderAddresses());

		fireNameChanged();
	}

	/**
	 * Fails with message NONE when no free address remains, and with the free addresses when their
	 * count differs from the number of types. For each type in order, it tries the free addresses
	 * one at a time: it builds a device of that type, connects it, reads its two slot ids and
	 * keeps it if trySynchronize accepts it, dropping that address so later types cannot reuse it.
	 */
	protected final void discoverEncoders(Vector types) throws Exception {
		Vector found = new Vector(0);
		Vector addresses = new Vector(getAvailableAddresses());
		if (addresses.size() == 0)
			throw new Exception("NONE");
		if (types.size() != addresses.size())
			throw new Exception(joinAddresses(addresses));

		// Fuer jeden Geraetetyp einen passenden Encoder unter den noch freien Adressen suchen
		for (int i = 0; i < types.size(); i++) {
			byte type = ((Byte) types.get(i)).byteValue();
			boolean matched = false;
			Iterator it = addresses.iterator();
			while (it.hasNext() && !matched) {
				InetAddress address = (InetAddress) it.next();
				try {
					AbstractDevice encoder = DeviceFactory.createByType(type);
					encoder.setAddress(address);
					encoder.setStatus((byte) 4);
					encoder.setInitialized(true);
					encoder.setSetup(getSetup());
					encoder.connect();
					// An encoder whose slot ids cannot be read is disconnected before the rethrow;
					// the outer catch then moves on to the next address.
					try {
						DeviceId[] ids = encoder.getDriver().getSlotInfos();
						encoder.setPrimaryUnit(ids[0]);
						encoder.setSecondaryUnit(ids[1]);
					} catch (Exception ex) {
						encoder.disconnect();
						throw ex;
					}
					if (trySynchronize(encoder)) {
						found.add(encoder);
						it.remove();
						matched = true;
						// matched ends the while loop, and the accepted encoder stays connected.
						continue;
					}
					encoder.disconnect();
				} catch (Exception ex) {}
			}
			// If no address fits this type, every encoder found so far is disconnected, and the
			// message lists the addresses still free at cluster level.
			if (!matched) {
				for (Iterator it2 = found.iterator(); it2.hasNext();)
					((AbstractDevice) it2.next()).disconnect();
				throw new Exception(joinAddresses(getAvailableAddresses()));
			}
		}

		// Found encoders go to addEncoder only after every type has matched, so a failure adds
		// nothing.
		for (Iterator it = found.iterator(); it.hasNext();)
			addEncoder((AbstractDevice) it.next());
		driver = createDriver(0);
	}

	/**
	 * The cluster's addresses that no encoder holds yet.
	 */
	private Vector getAvailableAddresses() {
		// Vector.remove drops only the first equal entry, so an address listed twice stays free
		// once.
		Vector result = new Vector(getAddresses());
		for (Iterator it = encoders.values().iterator(); it.hasNext();)
			result.remove(((AbstractDevice) it.next()).getAddress());

		return result;
	}

	public final Collection getEncoders() {
		return encoders.values();
	}

	public final Collection getMembers() {
		return encoders.values();
	}

	/**
	 * Returns null for an empty slot.
	 */
	public final AbstractDevice getEncoder(int i) {
		AbstractDevice encoder = null;
		try {
			encoder = (AbstractDevice)encoders.get(new Integer(i));
		} catch (Exception ex) {}

		return encoder;
	}

	public final NameValuePair getEncoderInfo(int i) {
		AbstractDevice encoder;
		NameValuePair nvp = null;
		if ((encoder = getEncoder(i)) != null)
			nvp = encoder.getNameFormat();

		return nvp;
	}

	/**
	 * Compares host address strings, not InetAddress objects, and casts type to byte, so only its
	 * low eight bits count; the lowest matching slot wins.
	 */
	public final AbstractDevice findEncoder(InetAddress address, int type) {
		AbstractDevice result = null;

		for (int i = 0; i < capacity; i++) {
			AbstractDevice encoder = (AbstractDevice)encoders.get(new Integer(i));
			if (encoder != null && encoder.getAddress().getHostAddress().equals(address.getHostAddress()) && encoder.getDeviceType() == (byte)type) {
				result = encoder;
				break;
			}
		}

		return result;
	}

	/**
	 * Returns the first held encoder, in map iteration order, whose host address string equals
	 * that of oldAddress, or null; it sends no notification itself.
	 */
	public final AbstractDevice fireAddressChanged(InetAddress oldAddress) {
		// Das Encoder-Objekt finden, das unter oldAddress erreichbar ist
		Iterator i = encoders.values().iterator();
		AbstractDevice mappedEncoder = null;
		while (i.hasNext() && mappedEncoder == null) {
			AbstractDevice enc = (AbstractDevice) i.next();
			if (enc.getAddress().getHostAddress().equals(oldAddress.getHostAddress()))
				mappedEncoder = enc;
		}

		return mappedEncoder;
	}

	/**
	 * Matches by address and device type through findEncoder, not by object identity.
	 */
	public final boolean containsEncoder(AbstractDevice e) {
		boolean result = false;

		AbstractDevice enc = findEncoder(e.getAddress(), e.getDeviceType());
		if (enc != null)
			result = true;

		return result;
	}

	/**
	 * True only when every slot holds an encoder; with capacity 0 it is true.
	 */
	@Override
	public boolean isSupported() {
		boolean a = true;
		for (int i = 0; i < capacity; i++)
			a = a && encoders.get(new Integer(i)) != null;
		return a;
	}

	/**
	 * Does nothing while a driver exists. If any connect or createDriver throws, the encoders
	 * connected so far are disconnected and the exception is rethrown, leaving driver null.
	 */
	@Override
	public void connect() throws Exception {
		if (driver == null) {
			Vector v = new Vector(0);

			try {
				for (Iterator it = encoders.values().iterator(); it.hasNext();) {
					AbstractDevice encoder = (AbstractDevice) it.next();
					encoder.connect();
					v.add(encoder);
				}

				driver = createDriver(0);
			} catch (Exception ex) {
				for (Iterator it = v.iterator(); it.hasNext();) {
					((AbstractDevice) it.next()).disconnect();
				}

				throw ex;
			}
		}
	}

	@Override
	public final void disconnect() {
		// finally clears driver even when an encoder throws, which ends the loop early.
		if (driver != null) {
			try {
				for (Iterator it = encoders.values().iterator(); it.hasNext();)
					((AbstractDevice) it.next()).disconnect();
			} catch (Exception ex) {} finally {
				driver = null;
			}
		}
	}

	@Override
	public final void killConnection() {
		if (driver != null) {
			try {
				for (Iterator it = encoders.values().iterator(); it.hasNext();) {
					AbstractDevice enc = (AbstractDevice) it.next();
					enc.killConnection();
				}
			} catch (Exception ex) {} finally {
				driver = null;
			}
		}
	}

	// Ereignisse der einzelnen Encoder verarbeiten
	@Override
	public void update(Observable observable, Object o) {
		// Codes 1 to 6, 13 and 15 pick a handler, and other codes and non-Notification objects are
		// ignored; the casts expect the observable to be an encoder and the notification class to
		// fit its code.
		if (o instanceof Notification) {
			switch (((Notification) o).getType()) {
			case 1:
				onEncoderDown((AbstractDevice) observable);
				return;
			case 2:
				onEncoderRemoved((AbstractDevice) observable);
				return;
			case 3:
				updateActiveState();
				return;
			case 4:
				onReset();
				return;
			case 5:
				handleEncoderEvent((AbstractDevice) observable, (TimestampNotification) o);
				return;
			case 6:
				handleStatusChange((AbstractDevice) observable, (CodeNotification) o);
				return;
			case 13:
				handleRemapRequest((AddressNotification) o);
				break;
			case 15:
				handleSwitchRequest((AbstractDevice) observable, (SessionNotification) o);
				return;
			default:
				break;
			}
		}
	}

	/**
	 * Services are added only when all slots are filled.
	 */
	@Override
	public void addService(StreamInfo s) {
		if (isSupported())
			super.addService(s);
	}
	
	@Override
	public final Vector getSupportedFormats(boolean b) {
		return new Vector(0);
	}

	@Override
	public final void configure(String s, boolean b) throws LicenceException {}

	@Override
	public final void loadApplication(String s, ProgressDialog pd) throws NoPermissionException, LicenceException2, LicenceException {}

}
