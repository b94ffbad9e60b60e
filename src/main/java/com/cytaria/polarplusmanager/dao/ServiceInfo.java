/*
 * An Observable holder of a type, a time, a mode, a name, an index and a group tag. The time,
 * name, index and group setters notify observers with a message carrying the new value, but only
 * when the value changes; setMode never notifies. clone and copyFrom both go through these
 * setters, so copyFrom sends one notification for each field that differs.
 */
package com.cytaria.polarplusmanager.dao;

import com.cytaria.polarplusmanager.notification.CounterNotification;
import com.cytaria.polarplusmanager.notification.ByteTagNotification;
import com.cytaria.polarplusmanager.notification.LabelNotification;
import com.cytaria.polarplusmanager.notification.NumberNotification;

import java.util.Observable;

public class ServiceInfo extends Observable
{
	protected byte mode=(byte)0xFF;
	protected long time=0;
	protected String name="";
	protected int index;
	protected byte type;
	private ByteTag group;

	public ServiceInfo(byte type)
	{
		this.type=type;
	}

	public ServiceInfo(byte type,long time,byte mode,String name)
	{
		this.type=type;
		this.time=time;
		this.mode=mode;
		this.name=name;
	}

	public final void fireNameChanged()
	{
		LabelNotification msg=new LabelNotification(name);
		setChanged();
		notifyObservers(msg);
	}

	public final void fireTimeChanged()
	{
		NumberNotification msg=new NumberNotification(time);
		setChanged();
		notifyObservers(msg);
	}

	private void fireIndexChanged()
	{
		CounterNotification msg=new CounterNotification(index);
		setChanged();
		notifyObservers(msg);
	}

	private void fireGroupChanged()
	{
		ByteTagNotification msg=new ByteTagNotification(group);
		setChanged();
		notifyObservers(msg);
	}

	public final byte getType()
	{
		return type;
	}

	public final long getTime()
	{
		return time;
	}

	public final byte getMode()
	{
		return mode;
	}

	public final String getName()
	{
		return name;
	}

	public final int getIndex()
	{
		return index;
	}

	public final ByteTag getGroup()
	{
		return group;
	}

	public final void setTime(long time)
	{
		if (this.time!=time)
		{
			this.time=time;
			fireTimeChanged();
		}
	}

	public final void setMode(byte mode)
	{
		this.mode=mode;
	}

	public final void setName(String name)
	{
		// A null name becomes the empty string and always notifies, even when the name was already
		// empty.
		if (name==null)
		{
			this.name="";
			fireNameChanged();
			return;
		}
		if (!this.name.equals(name))
		{
			this.name=name;
			fireNameChanged();
		}
	}

	public final void setIndex(int index)
	{
		if (this.index!=index)
		{
			this.index=index;
			fireIndexChanged();
		}
	}

	public final void setGroup(ByteTag group)
	{
		// Notifies when the group goes from null to non-null, or when a non-null group is replaced
		// by anything not equal to it, null included. Going from null to null is silent.
		if ((this.group==null)&&(group!=null)||((this.group!=null)&&(!this.group.equals(group))))
		{
			this.group=group;
			fireGroupChanged();
		}
	}

	/**
	 * Captures only the time and the mode.
	 */
	public final LongByteKey snapshot()
	{
		return new LongByteKey(time,mode);
	}

	public ServiceInfo clone()
	{
		// The copy gets type -1, not this object's type. copyFrom also leaves the type unchanged.
		ServiceInfo res=new ServiceInfo((byte)-1);
		res.setTime(getTime());
		res.setMode(getMode());
		res.setName(getName());
		res.setIndex(getIndex());
		res.setGroup(getGroup());
		return res;
	}

	public void copyFrom(ServiceInfo channel)
	{
		setTime(channel.getTime());
		setMode(channel.getMode());
		setName(channel.getName());
		setIndex(channel.getIndex());
		setGroup(channel.getGroup());
	}
}
