/*
 * Keeps ServiceEntry objects in a Hashtable keyed by one int built from two shorts, next to an id
 * and a name that defaults to "Network". clone returns a copy in which every entry is cloned and
 * then re-keyed through addService.
 */
package com.cytaria.polarplusmanager.dao;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class NetworkTable
{
	private short id;
	private String name;
	private Hashtable services;

	public NetworkTable()
	{
		this((short)0,"Network");
	}

	public NetworkTable(short id)
	{
		this(id,"Network");
	}

	private NetworkTable(short id,String name)
	{
		super();
		this.id=id;
		this.name=name;
		services=new Hashtable(0);
	}

	/**
	 * Puts onid in the high 16 bits and sid in the low 16. The mask stops a negative sid from
	 * filling the high half. For example, sid=(short)0xFFFF and onid=2 give 0x0002FFFF.
	 */
	private static int makeKey(short sid,short onid)
	{
		int result=(onid<<16) & 0xFFFF0000;
		result|=(sid & 0xFFFF);
		return result;
	}


	public final short getId()
	{
		return id;
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String text)
	{
		name=text;
	}

	public final Vector getServices()
	{
		return new Vector(services.values());
	}

	public final ServiceEntry getService(short sid,short onid)
	{
		return (ServiceEntry)services.get(new Integer(makeKey(sid,onid)));
	}

	public final ServiceEntry findService(short sid,short onid)
	{
		return getService(sid,onid);
	}
	public final void addService(ServiceEntry service)
	{
		// The key is built from the PMT PID and the network id, so a later entry with the same
		// pair replaces the earlier one.
		int key=makeKey(service.getPmtPid(),service.getNetworkId());
		services.put(new Integer(key),service);
	}

	private NetworkTable copy()
	{
		NetworkTable networkTbl=new NetworkTable(getId(),getName());
		Iterator serviceKeysIter=services.keySet().iterator();
		while (serviceKeysIter.hasNext())
		{
			Integer key=(Integer)serviceKeysIter.next();
			networkTbl.addService(((ServiceEntry)services.get(key)).clone());
		}
		return networkTbl;
	}

	public final Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
}
