package com.cytaria.polarplusmanager.dao;

import com.cytaria.polarcommons.albala.ConfigRecord;
import com.cytaria.polarcommons.albala.ModuleInfo;
import com.cytaria.polarcommons.albala.Status;
import com.cytaria.polarcommons.albala.Tle3100Client;
import com.cytaria.polarcommons.albala.TransportStatistics;
import com.cytaria.polarplusmanager.LicenceManager;

import java.net.InetAddress;
import java.util.Enumeration;

/**
 * The device mapping for ASW 3000G cards.
 *
 */
public final class Asw3000Device extends MappingTable
{
	private Tle3100Client controller;
	private TransportStatistics settings;

	/**
	 * Creates a new ASW device cacher.
	 * @param controller The creator of this object.
	 */
	public Asw3000Device(Tle3100Client controller)
	{
	    // Both constructors pass 0 to MappingTable.
	    super(0);
	    this.controller = controller;
	    this.settings = new TransportStatistics();
	}

	/**
	 * Creates a new dummy ASW device mapping.
	 * @param name The name of this object.
	 */
	public Asw3000Device(String name)
	{
	    super(0);
	    // If the serial cannot be read, the error is swallowed and a null serial is passed to the
	    // client.
	    byte[] serial = null;
	    
        try
        {
            serial = LicenceManager.getInstance().readSerial();
        }
        catch (Exception ex)
        {
        }
        
	    ModuleInfo moduleInfo = new ModuleInfo();
	    moduleInfo.setName(name);
        
	    this.controller = new Tle3100Client(serial, moduleInfo);
	    this.settings = new TransportStatistics();
	}

	/**
     * A reference to the controlling object.
     */
    public final Tle3100Client getController()
    {
        return this.controller;
    }
	
	/**
	 * A reference to the internal settings of this object.
	 * @return A cached reference to the settings object.
	 */
	public final TransportStatistics getSettings()
    {
        return this.settings;
    }

	/**
     * Gets a string representation of this mapping table.
     */
    @Override
    public final String getName()
    {
        // The controller is null only if null was passed to the first constructor.
        if(this.controller == null){
            return "ASW3000";
        }
        
        return "ASW 3000 " + this.controller.getModule().getName();
    }
    
    /**
     * Tests for a match with a given device.
     * @param device The device to compare.
     * @return <code>true</code> if the given device corresponds to this object, <code>false</code> otherwise.
     */
    @Override
    public final boolean matches(MappingTable device)
    {
        boolean ret = false;
        if (device instanceof Asw3000Device)
        {
            Asw3000Device asw = (Asw3000Device)device;
            // Two cards match when their module names are equal; other MappingTable types never
            // match.
            ret = asw.getController().getModule().getName().equals(this.getController().getModule().getName());
        }
        
        return ret;
    }
    
    /**
     * Sets the interface configuration for this device.
     * @param moduleAddress The network address of the module to set
     * @param gatewayAddress The gateway address of the module to set
     * @param netmaskAddress The netmask to set
     */
    public final void setAddresses(InetAddress moduleAddress, InetAddress gatewayAddress, InetAddress netmaskAddress)
        throws Exception
    {
        // The module is configured first, so the cached ModuleInfo changes only if that call does
        // not throw.
        this.controller.setNetworkConfig(moduleAddress, gatewayAddress, netmaskAddress);
        
        ModuleInfo cache = this.controller.getModule();
        cache.setAddress(moduleAddress);
        cache.setGateway(gatewayAddress);
        cache.setNetmask(netmaskAddress);
    }

    /**
     * @see com.cytaria.polarplusmanager.dao.MappingTable#open()
     */
    @Override
    public final void open() throws Exception
    {
        this.controller.syncModuleInfo();
    }

    /**
     * Writes the settings to the device.
     */
    @Override
    public final void close() throws Exception
    {
        try
        {
            // A socket is opened for each call and closed in finally, even when the write fails.
            this.controller.openTcpSocket();
            
            ConfigRecord register = this.settings.getControlRegister();
            this.controller.writeControlRegister(register);
        }
        finally
        {
            this.controller.closeTcpSocket();
        }
    }
    
    
    /**
     * Reads the control and status registers of the module into the settings.
     * @throws Exception Any error.
     */
    @Override
    public final void reset() throws Exception
    {
        try
        {
            this.controller.openTcpSocket();

            ConfigRecord newRegister = this.controller.readControlRegister();
            
            Status status = this.controller.readStatusRegister();
            // Settings change only after both registers were read. If either read throws, the
            // cache keeps its old values and no notification is sent.
            this.settings.setControlRegister(newRegister);
            this.settings.setStatusRegister(status);
            
            this.notifyChanged();
        }
        finally
        {
            this.controller.closeTcpSocket();
        }
    }

    /**
     * Writes the given control register to the module and backs it up.
     * @throws Exception Any error.
     */
    public final void storeSettings(ConfigRecord newRegister) throws Exception
    {
        try
        {
            // The cache takes the new register before the socket opens, so it holds it even if the
            // write fails.
            this.settings.setControlRegister(newRegister);
        	this.controller.openTcpSocket();
            this.controller.writeControlRegister(newRegister);

            // The backup runs only after a successful write.
            this.controller.backupControlRegister();
        }
        finally
        {
            this.controller.closeTcpSocket();
        }
    }
    
    
    /**
     * @see com.cytaria.polarplusmanager.dao.MappingTable#keys()
     */
    @Override
    public final Enumeration keys()
    {
        // The report is built from the cached settings, not read from the module.
        return this.settings.buildReport();
    }
    
    /**
     * @see com.cytaria.polarplusmanager.dao.MappingTable#supportsOption(int)
     */
    @Override
    public final boolean supportsOption(int identification)
    {
        Status status = this.settings.getStatusRegister();
        
        // Option 1 is the enabled flag and option 2 the active flag of the cached status. Any
        // other id is unsupported.
        switch (identification)
        {
            case 1:
                return status.getEnabled();
            case 2:
                return status.getActive();
            default:
                return false;
        }
    }

    /**
     * @see com.cytaria.polarplusmanager.dao.MappingTable#getOption(int)
     */
    @Override
    public final int getOption(int identification)
    {
        ConfigRecord settings = this.settings.getControlRegister();

        switch (identification)
        {
            case 1:
            {
                // Version 0 maps to option value 1 and version 1 to value 2; an unknown version
                // gives -1.
                switch (settings.getVersion())
                {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return -1;
                }
            }
            default:
                return -1;
        }
    }

    /**
     * @see com.cytaria.polarplusmanager.dao.MappingTable#setOption(int, int)
     */
    @Override
    public final void setOption(int newValue, int identification)
    {
        // The new value comes first and the id second. An unchanged value returns without a
        // notification.
        int oldValue = this.getOption(identification);
        if (oldValue == newValue) return;

        ConfigRecord settings = this.settings.getControlRegister();

        switch (identification)
        {
            case 1:
            {
                // Values other than 1 and 2 are ignored and send no notification.
                switch(newValue)
                {
                    case 1:
                        settings.setVersion((byte) 0);
                        this.notifyHaChanged();
                        break;
                    case 2:
                        settings.setVersion((byte) 1);
                        this.notifyHaChanged();
                        break;
                }
            }
        }
    }

    /**
     * @see com.cytaria.polarplusmanager.dao.MappingTable#getType()
     */
    @Override
    public final byte getType()
    {
        ConfigRecord settings = this.settings.getControlRegister();
        
        // Subtype 0 maps to type 3, 1 to 2 and 2 to 1; anything else gives 0. setType is the
        // inverse, so setType(1) followed by getType() returns 1.
        switch (settings.getSubtype())
        {
            case 0:
                return 3;
            case 1:
                return 2;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * @see com.cytaria.polarplusmanager.dao.MappingTable#setType(byte)
     */
    @Override
    public final void setType(byte type)
    {
        switch (type)
        {
            case 1:
                this.settings.getControlRegister().setSubtype((byte) 2);
                break;
            case 2:
                this.settings.getControlRegister().setSubtype((byte) 1);
                break;
            case 3:
                this.settings.getControlRegister().setSubtype((byte) 0);
                break;
            // An unknown type leaves the subtype unchanged.
            default:
                return;
        }
    }
}
