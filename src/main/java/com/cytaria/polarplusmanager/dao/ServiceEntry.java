/*
 * A plain holder for one service's id, PMT and PCR PIDs, network id, name, name charset and
 * encryption flag. NetworkTable stores these entries and copies them through clone.
 */
package com.cytaria.polarplusmanager.dao;

public final class ServiceEntry
{
	private short serviceId;
	private short pmtPid;
	private String name;
	/**
	 * Starts as null. setName with a null charset keeps the current value, so the field stays null
	 * until a charset is given.
	 */
	private String nameCharset;
	private boolean encrypted;
	private short pcrPid;
	private short networkId;

	public final short getServiceId()
	{
		return serviceId;
	}

	public final void setServiceId(short serviceId)
	{
		this.serviceId=serviceId;
	}

	public final short getPmtPid()
	{
		return pmtPid;
	}

	public final void setPmtPid(short pmtPid)
	{
		this.pmtPid=pmtPid;
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String name,String charset)
	{
		this.name=name;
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

	public final short getPcrPid()
	{
		return pcrPid;
	}

	public final void setPcrPid(short pcrPid)
	{
		this.pcrPid=pcrPid;
	}

	public final short getNetworkId()
	{
		return networkId;
	}

	public final void setNetworkId(short networkId)
	{
		this.networkId=networkId;
	}

	/**
	 * Builds a new instance field by field through the setters. The String values end up shared
	 * between the two objects.
	 */
	public final ServiceEntry clone()
	{
		ServiceEntry service=new ServiceEntry();
		service.setServiceId(getServiceId());
		service.setPmtPid(getPmtPid());
		service.setName(getName(),getNameCharset());
		service.setEncrypted(isEncrypted());
		service.setPcrPid(getPcrPid());
		service.setNetworkId(getNetworkId());
		return service;
	}
}
