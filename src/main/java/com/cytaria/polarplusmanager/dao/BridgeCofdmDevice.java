/*
 * Configures the bridge COFDM device: it supplies a default display name, the device type code and
 * a BridgeConfigurator driver, and it accepts a firmware file only if the file ends in "ofx" and
 * its name contains "etherbridge".
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.DeviceController;
import zenraro.application.user.NoPermissionException;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.bridgemod.BridgeConfigurator;

import java.io.File;
import java.util.Vector;

/**
 * A wrapper for the Bridge-COFDM device.
 */

public final class BridgeCofdmDevice extends BridgeDevice
{

    public BridgeCofdmDevice()
    {
        this.name = "BRIDGE-COFDM Device";
    }

    /**
     * @see com.cytaria.polarplusmanager.dao.AbstractDevice#createDriver(int)
     */
    @Override
    protected final DeviceController createDriver(int devId) throws NoPermissionException, LicenceException2
    {
    	return new BridgeConfigurator(this, devId);
    }

    @Override
    public final byte getDeviceType()
    {
    	return 21;
    }

    /**
     * @see com.cytaria.polarplusmanager.dao.AbstractDevice#setName(java.lang.String)
     */
    @Override
    public final void setName(String name)
    {
        // A null name falls back to the same default as the constructor, so the superclass is
        // never given null.
        if (name == null)
        {
            name = "BRIDGE-COFDM Device";
        }
        
        super.setName(name);
    }

	/**
	 * @see com.cytaria.polarplusmanager.dao.AbstractDevice#getSupportedFormats(boolean)
	 */
	@Override
	public final Vector getSupportedFormats(boolean vegaDetected)
	{
		Vector ret = new Vector(0);
		// "ofx" is the only format offered, whatever vegaDetected is.
		ret.add("ofx");

		return ret;
	}


	/**
	 * @see com.cytaria.polarplusmanager.dao.AbstractDevice#configure(java.lang.String, boolean)
	 */
	@Override
	public final void configure(String filePath, boolean asPartOfAutoConfigure) throws LicenceException
    {
        // If the path has no dot, lastIndexOf gives -1, so the whole path is compared with "ofx"
        // and the check fails.
        String ext = filePath.substring(filePath.lastIndexOf(".")+1);
        if (!ext.equals("ofx"))
		{
			throw new LicenceException("The selected file (" + filePath + ") is an invalid firmware file for the selected device.");
        }
        
        // With "/fw/etherbridge_x.ofx" the name is "etherbridge_x.ofx", which passes this
        // case-sensitive substring check.
        String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
        if (-1 == fileName.indexOf("etherbridge"))
        {
            throw new LicenceException("The selected file (" + filePath + ") is an invalid firmware file for the selected device.");
        }
    }
}
