/*
 * Holds one service's id, stream type, PMT and PCR PIDs, name, text, their charsets and an
 * encryption flag, together with a list of ChannelKey streams that are looked up by PID.
 * findStream scans that list in order, and equals uses it to compare two stream lists without
 * regard to their order. The name and text charsets start as ISO-8859-1 and change only when a
 * setter receives a non-null charset.
 */
package com.cytaria.polarplusmanager.dao;

import java.util.Enumeration;
import java.util.Vector;

public final class Multiplex
{
	private short serviceId;
	private byte streamType;
	private short pmtPid;
	private short pcrPid;
	/**
	 * Holds ChannelKey objects. getStreams returns this same Vector, so a caller that changes it
	 * changes this multiplex.
	 */
	private Vector streams;
	private String name;
	private String nameCharset;
	private boolean encrypted;
	private String text;
	private String textCharset;

	public Multiplex(short serviceId)
	{
		super();
		this.serviceId=serviceId;
		streams=new Vector(0);
		name="";
		nameCharset="ISO-8859-1";
		text="";
		textCharset="ISO-8859-1";
	}

	public final short getServiceId()
	{
		return serviceId;
	}

	public final void setServiceId(short serviceId)
	{
		this.serviceId=serviceId;
	}

	/**
	 * getId and getServiceId both return serviceId, and getServiceType returns streamType, the
	 * same value as getStreamType.
	 */
	public final short getId()
	{
		return serviceId;
	}

	public final byte getServiceType()
	{
		return streamType;
	}

	public final byte getStreamType()
	{
		return streamType;
	}

	public final void setStreamType(byte streamType)
	{
		this.streamType=streamType;
	}

	public final short getPmtPid()
	{
		return pmtPid;
	}

	public final void setPmtPid(short pmtPid)
	{
		this.pmtPid=pmtPid;
	}

	public final short getPcrPid()
	{
		return pcrPid;
	}

	public final void setPcrPid(short pcrPid)
	{
		this.pcrPid=pcrPid;
	}

	public final int getStreamCount()
	{
		return streams.size();
	}

	public final Vector getStreams()
	{
		return streams;
	}

	/**
	 * Scans the streams in list order and stops at the first PID match. It returns null when no
	 * stream has that PID, and the earliest matching stream when several share it.
	 */
	public final ChannelKey findStream(short pid)
	{
		ChannelKey result=null;
		Enumeration streamsEnum=streams.elements();
		while ((streamsEnum.hasMoreElements())&&(result==null))
		{
			ChannelKey stream=(ChannelKey)streamsEnum.nextElement();
			if (stream.getPid()==pid) result=stream; 
		}
		return result;
	}

	public final void clearStreams()
	{
		streams.clear();
	}

	public final void addStream(ChannelKey stream)
	{
		streams.add(stream);
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String name,String charset)
	{
		this.name=name;
		// A null charset keeps the current one, so setName("x",null) on a new object leaves
		// ISO-8859-1 in place.
		if (charset!=null) nameCharset=charset;
	}

	public final String getNameCharset()
	{
		return nameCharset;
	}

	public final boolean isEncrypted()
	{
		return encrypted;
	}

	public final void setEncrypted(boolean encrypted)
	{
		this.encrypted=encrypted;
	}

	public final String getText()
	{
		return text;
	}

	public final void setText(String text,String charset)
	{
		this.text=text;
		if (charset!=null) textCharset=charset;
	}

	public final String getTextCharset()
	{
		return textCharset;
	}

	/**
	 * Every scalar field, name, text and charset must match. Streams match when both counts are
	 * equal and each stream here equals the other object's stream with the same PID. For example,
	 * streams with PIDs 0x100,0x101 here and 0x101,0x100 there compare equal when each pair
	 * matches.
	 */
	public final boolean equals(Object obj)
	{
		boolean result=true;
		if (obj instanceof Multiplex)
		{
			Multiplex castObj=(Multiplex)obj;
			if (castObj.getServiceId()!=serviceId) result=false;
			if (castObj.getStreamType()!=streamType) result=false;
			if (castObj.getPmtPid()!=pmtPid) result=false;
			if (castObj.getPcrPid()!=pcrPid) result=false;
			if (castObj.getStreamCount()==streams.size())
			{
				Enumeration streamsEnum=streams.elements();
				while ((streamsEnum.hasMoreElements())&&(result))
				{
					ChannelKey stream=(ChannelKey)streamsEnum.nextElement();
					if (!stream.equals(castObj.findStream(stream.getPid()))) result=false;
				}
			}
			else result=false;
			if (!castObj.getName().equals(name)) result=false;
			if (!castObj.getNameCharset().equals(nameCharset)) result=false;
			if (!castObj.getText().equals(text)) result=false;
			if (!castObj.getTextCharset().equals(textCharset)) result=false;
			if (castObj.isEncrypted()!=encrypted) result=false;
		}
		else result=false;
		return result;
	}
}
