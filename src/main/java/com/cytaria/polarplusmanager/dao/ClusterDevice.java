/*
 * Holds a cluster node's primary and secondary RoutingTable, a one-byte state and a MappingTable
 * of settings, on top of the ServiceInfo fields. Each setter stores a value only when it differs
 * from the current one, then sends an observer notification of a type specific to that field.
 * clone builds a new node through those same setters. copyFrom pulls in another node's fields and
 * then hands the rest to ServiceInfo.copyFrom.
 */
package com.cytaria.polarplusmanager.dao;

import com.cytaria.polarplusmanager.notification.EventHolderNotification;
import com.cytaria.polarplusmanager.notification.IncidentNotification;
import com.cytaria.polarplusmanager.notification.ModeNotification;
import com.cytaria.polarplusmanager.notification.StatusNotification;

public final class ClusterDevice extends ServiceInfo {

	private RoutingTable primary;

	private RoutingTable secondary;

	private byte state;

	private MappingTable settings;


	/**
	 * Each fire method wraps the current field value in its own notification class and calls
	 * setChanged before notifyObservers, so observers can tell which field changed from the
	 * notification type.
	 */
	private void firePrimaryChanged() {

		EventHolderNotification n = new EventHolderNotification(this.primary);

		setChanged();
		notifyObservers(n);

	}
	

	private void fireSecondaryChanged() {

		IncidentNotification n = new IncidentNotification(this.secondary);

		setChanged();
		notifyObservers(n);

	}
	

	private void fireSettingsChanged() {

		StatusNotification n = new StatusNotification(this.settings);

		setChanged();
		notifyObservers(n);

	}
	

	private void fireStateChanged() {

		ModeNotification n = new ModeNotification(this.state);

		setChanged();
		notifyObservers(n);

	}

	/**
	 * The settings field is not assigned here and keeps the Java default of null in both
	 * constructors.
	 */
	public ClusterDevice() {

		super((byte)0);

		this.primary = null;
		this.secondary = null;
		this.state = 0;

	}
	

	public ClusterDevice(long time, byte mode, String name) {

		super((byte)0, time, mode, name);

		this.primary = null;
		this.secondary = null;
		this.state = 0;

	}


	public final RoutingTable getPrimary() {

		return this.primary;

	}


	public final RoutingTable getSecondary() {

		return this.secondary;
		
	}


	public final byte getState() {

		return this.state;

	}

	
	/**
	 * The state holds the kind of the feed that is active now.
	 */
	public final byte getActiveKind() {

		return this.state;

	}


	/**
	 * The working mode is the group tag of the cluster.
	 */
	public final ByteTag getWorkingMode() {

		return getGroup();

	}


	public final void setWorkingMode(ByteTag mode) {

		setGroup(mode);

	}


	public final MappingTable getSettings() {
		
		return this.settings;
		
	}


	public final void setPrimary(RoutingTable primary) {

		// Fires only on a real change, either from null to non-null or to a value not equal to the
		// current one. Setting the same value twice notifies once, and setting null while already
		// null does nothing.
		if ((this.primary == null && primary != null) || (this.primary != null && !this.primary.equals(primary))) {
			this.primary = primary;
			firePrimaryChanged();
		}

	}


	public final void setSecondary(RoutingTable secondary) {

		if ((this.secondary == null && secondary != null) || (this.secondary != null && !this.secondary.equals(secondary))) {
			this.secondary = secondary;
			fireSecondaryChanged();
		}
		
	}


	public final void setState(byte state) {

		if (this.state != state) {
			this.state = state;
			fireStateChanged();
		}

	}


	public final void setSettings(MappingTable settings) {

		if ((this.settings == null && settings != null) || (this.settings != null && !this.settings.equals(settings))) {
			this.settings = settings;
			fireSettingsChanged();
		}

	}


	/**
	 * Check whether this service device has a given routing endpoint.
	 * @param routingEndpoint routing endpoint to check for
	 * @return true if the routing endpoint is one of those defined in this device, else false
	 * @see com.cytaria.polarplusmanager.dao.RoutingTable#equals(Object)
	 */
	public final boolean hasEndpoint(RoutingTable routingEndpoint) {

		boolean bRet = false;

		// The argument must not be null because equals is called on it; it returns true on a match
		// with either slot.
		if (routingEndpoint.equals(getPrimary()))
			bRet = true;
		else if (routingEndpoint.equals(getSecondary()))
			bRet = true;

		return bRet;

	}


	public final ClusterDevice clone() {

		// The copy shares the same RoutingTable and MappingTable objects as this node, since the
		// getters return the fields themselves.
		ClusterDevice n = new ClusterDevice();

		n.setTime(getTime());
		n.setMode(getMode());
		n.setName(getName());
		n.setIndex(getIndex());
		n.setGroup(getGroup());
		n.setPrimary(getPrimary());
		n.setSecondary(getSecondary());
		n.setState(getState());
		n.setSettings(getSettings());

		return n;

	}

	
	public final void copyFrom(ServiceInfo n) {
		
		// A ServiceInfo that is not a ClusterDevice is ignored completely, including its
		// ServiceInfo fields.
		if (n instanceof ClusterDevice) {

			ClusterDevice node = (ClusterDevice)n;
			
			setPrimary(node.getPrimary());
			setSecondary(node.getSecondary());
			setState(node.getState());
			
			MappingTable y = node.getSettings();
			MappingTable x = getSettings();
			
			// Settings are replaced only when the source has none or its table does not match the
			// current one. The source table is opened and reset first, and any exception from that
			// step is swallowed, so the assignment still happens.
			if (y == null) {
				setSettings(null);
			} else if (!y.matches(x)) {
				try {
					y.open();
					y.reset();
		    	} catch (Exception e) {
		    	}
				setSettings(node.getSettings());
			}

			super.copyFrom(n);
			
		}
		
	}

	
}
