/*
 * Holds one row of the service list table: a service id and a service type byte, both fixed at
 * construction.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

final class ServiceListEntry
{
	private  short serviceId;
	private  byte serviceType;
	
	public ServiceListEntry(ServiceListPanel parent, short serviceId, byte serviceType)
	{
		this.serviceId = serviceId;
		this.serviceType = serviceType;
	}
	
	public final short getServiceId()
	{
		return serviceId;
	}
	
	public final byte getServiceType()
	{
		return serviceType;
	}
}
