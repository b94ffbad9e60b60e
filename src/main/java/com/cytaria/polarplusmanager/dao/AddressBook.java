/*
 * Keeps two sets of devices on top of ServiceInfo: a plain list of items and a map from each
 * mapped device to an optional partner device. Every add, put or remove calls the inherited
 * setChanged and notifyObservers with a MessageNotification on add and a BodyNotification on
 * remove. Lookups match devices by address and device type. copyFrom brings this book in line with
 * another, so observers hear only about entries that differ.
 */
package com.cytaria.polarplusmanager.dao;

import com.cytaria.polarplusmanager.notification.BodyNotification;
import com.cytaria.polarplusmanager.notification.MessageNotification;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class AddressBook extends ServiceInfo {

	/**
	 * Vector.add does not check for duplicates, so the same device can appear more than once;
	 * remove drops only the first occurrence.
	 */
	private Vector items;

	/**
	 * Keys are the mapped devices and values their partners or null; key identity rests on
	 * AbstractDevice equals and hashCode.
	 */
	private HashMap mappings;


	public AddressBook(byte mode) {

		super(mode);

		this.items = new Vector(0);
		this.mappings = new HashMap();

	}


	public AddressBook() {

		this((byte)1);

	}


	public AddressBook(byte mode, long time, byte type, String name) {

		super(mode, time, type, name);

		this.items = new Vector(0);
		this.mappings = new HashMap();

	}


	private void notifyAddressAdded(AbstractDevice device) {

		MessageNotification e = new MessageNotification(device);

		setChanged();
		notifyObservers(e);

	}


	private void notifyAddressRemoved(AbstractDevice device) {

		BodyNotification e = new BodyNotification(device);

		setChanged();
		notifyObservers(e);

	}


	public final Enumeration getItems() {

		return this.items.elements();

	}


	public final int size() {

		return this.items.size();
		
	}


	/**
	 * Linear scan that returns the first item whose address equals the given one and whose device
	 * type equals slot, or null.
	 */
	public final AbstractDevice findItem(InetAddress address, byte slot) {

		AbstractDevice i = null;

		Enumeration e = this.items.elements();

		while (e.hasMoreElements()) {

			AbstractDevice device = (AbstractDevice)e.nextElement();

			if (device.getAddress().equals(address) && device.getDeviceType() == slot) {
				i = device;
				break;
			}

		}

		return i;

	}


	/**
	 * Swaps in the caller's vector itself, with no notifications, so later changes to either are
	 * shared.
	 */
	public final void setItems(Vector items) {

		this.items = items;

	}


	public final void addItem(AbstractDevice encoder) {

		this.items.add(encoder);

		notifyAddressAdded(encoder);

	}


	/**
	 * The removed notification is sent even when the device was not in the list.
	 */
	public final void removeItem(AbstractDevice encoder) {

		this.items.remove(encoder);

		notifyAddressRemoved(encoder);
		
	}


	public final Enumeration getMappedItems() {
		
		// Snapshot of the keys, so the caller's enumeration is unaffected by later map changes.
		Vector temp = new Vector(this.mappings.keySet());
		
		return temp.elements();
		
	}


	/**
	 * Same match rule as findItem but over map keys; HashMap order is unspecified, so with several
	 * matches any one may be returned.
	 */
	public final AbstractDevice findMappedItem(InetAddress address, byte slot) {

		AbstractDevice i = null;

		Set keys = this.mappings.keySet();

		Iterator iterator = keys.iterator();

		while (iterator.hasNext()) {

			AbstractDevice device = (AbstractDevice)iterator.next();

			if (device.getAddress().equals(address) && device.getDeviceType() == slot) {
				i = device;
				break;
			}

		}

		return i;

	}


	public final void setMappedItems(Vector items) {

		// Clears without removed notifications; each new entry then gets a null partner and an
		// added notification.
		this.mappings.clear();

		Enumeration e = items.elements();

		while (e.hasMoreElements())
			addMapping((AbstractDevice)e.nextElement());
		
	}


	public final void addMapping(AbstractDevice slaveEncoder) {

		this.mappings.put(slaveEncoder, null);

		notifyAddressAdded(slaveEncoder);

	}


	public final void removeMapping(AbstractDevice slaveEncoder) {

		this.mappings.remove(slaveEncoder);

		notifyAddressRemoved(slaveEncoder);

	}


	/**
	 * Replaces any partner held under an equal key and still reports an add.
	 */
	public final void putMapping(AbstractDevice slaveEncoder, AbstractDevice masterEncoder) {

		this.mappings.put(slaveEncoder, masterEncoder);

		notifyAddressAdded(slaveEncoder);

    }
	
	
	public final AbstractDevice getMapping(AbstractDevice slaveEncoder) {
		
		// Returns null both for an absent key and for a key mapped to null.
		return (AbstractDevice)this.mappings.get(slaveEncoder);
		
	}


	/**
	 * Reverse lookup by value; masterEncoder must be non-null because equals is called on it.
	 */
	public final AbstractDevice findKeyByMapping(AbstractDevice masterEncoder) {

		AbstractDevice s = null;

		Set keys = this.mappings.keySet();

		Iterator iterator = keys.iterator();

		while (iterator.hasNext()) {

			AbstractDevice e = (AbstractDevice)iterator.next();

			if (masterEncoder.equals((AbstractDevice)this.mappings.get(e))) {
				s = e;
				break;
			}

		}

		return s;

    }


	public final boolean containsItem(AbstractDevice slaveEncoder) {

		boolean bRet = false;

		if (this.items.contains(slaveEncoder))
			bRet = true;
		else if (this.mappings.containsKey(slaveEncoder))
			bRet = true;

		return bRet;

    }


	/**
	 * Superclass fields are copied first. Both collections are then reconciled in two passes each:
	 * drop entries the other book lacks, then add what is missing here.
	 */
	public void copyFrom(ServiceInfo d) {

		super.copyFrom(d);

		// add & remove from vector
		if (d instanceof AddressBook) {

			AddressBook l = (AddressBook)d;

			// iterate over a copy, items are removed inside the loop
			Enumeration members = new Vector(this.items).elements();

			while (members.hasMoreElements()) {

			    AbstractDevice e = (AbstractDevice)members.nextElement();

			    // Items are matched by address and device type, not by equals.
			    AbstractDevice match = l.findItem(e.getAddress(), e.getDeviceType());

			    if (match == null)
			        removeItem(e);

			}

			members = l.getItems();

			while (members.hasMoreElements()) {

			    AbstractDevice e = (AbstractDevice)members.nextElement();
			    
				AbstractDevice match = findItem(e.getAddress(), e.getDeviceType());

			    if (match == null)
			        addItem(e);

			}

			// iterate over a copy, mappings are removed inside the loop
			Iterator iterator = new Vector(this.mappings.keySet()).iterator();

			while (iterator.hasNext()) {

				AbstractDevice e = (AbstractDevice)iterator.next();

				// A mapping is dropped when the other book has no key with the same address and
				// type.
				AbstractDevice match = l.findMappedItem(e.getAddress(), e.getDeviceType());

				if (match == null)
					removeMapping(e);

			}

			members = l.getMappedItems();

			while (members.hasMoreElements()) {

				AbstractDevice e = (AbstractDevice)members.nextElement();
				AbstractDevice p = l.getMapping(e);
				AbstractDevice match = findMappedItem(e.getAddress(), e.getDeviceType());
				AbstractDevice q = null;

				if (match != null)
					q = getMapping(match);

			    // Puts the other book's entry when there is no match here or the partners differ:
			    // q null and p set puts; q set and p null puts because q.equals(null) is false;
			    // both null skips.
			    if (match == null || (q == null && p != null) || (q != null && !q.equals(p)))
			        putMapping(e, p);

			}

		}

	}


}
