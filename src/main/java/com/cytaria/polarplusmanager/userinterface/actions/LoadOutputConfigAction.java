/*
 * Loads an output configuration from an XML file onto a bridge device and reports progress along
 * the way. Streaming is stopped first. The file is then parsed into a MultiplexBridgeConfig and
 * its mode is checked against the device slot type. Finally the configuration is applied and the
 * service list is reloaded, with any failure raised as a LicenceException carrying a user message.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.bridgemod.MultiplexBridgeConfig;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.DeviceSlot;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.xml.TerrestrialXmlReader;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.UserActionAbortException;

public final class LoadOutputConfigAction extends LoadBridgeConfigurationAction
{
	public LoadOutputConfigAction()
	{
		super("Load Output Configuration", ThemeManager.loadIcon);
		
		this.actionId=211;
		// modeName is inserted into the error messages, giving for example "Error loading the
		// Output Configuration".
		this.modeName="Output";
	}

	@Override
	protected final void applyConfiguration(String fileName, BridgeDevice device, ProgressDialog progressDialog)    throws UserActionAbortException, LicenceException
    {
    	Object loadedObject=null;
		
    	MultiplexBridgeConfig config= null;
		
		int mode=0;
		
		DeviceSlot d=null;
		
		// stop the streaming
		progressDialog.reportProgress("Removing Services ...", 2.0F);
		DeviceManager.getInstance().stopStreaming(device);
		
		// load the XML information
		progressDialog.reportProgress("Loading XML information ...", 10.0F);
		
		try
		{
			TerrestrialXmlReader xmlReader= new TerrestrialXmlReader(fileName);
			xmlReader.load();
			
			config=(MultiplexBridgeConfig)xmlReader.getResult();
		}
		catch (NetException e)
		{
			// A NetException from the reader is reported as a possibly corrupted file. Any other
			// exception, including a failed cast of the result, gets the general message.
			throw new LicenceException("Error loading the "+this.modeName+" Configuration: The file may be corrupted.");
		}
		catch (Exception e)
		{
			throw new LicenceException("General error loading the "+this.modeName+" Configuration.");
		}
		
		// check information
		progressDialog.reportProgress("Checking information ...", 10.0F);
		
		boolean workingModeNotAllowed=false;
		
		mode=config.getMode();
		d=(DeviceSlot)device.getSetup();
		// Slot type 1 accepts only mode 2, and slot type 2 accepts only modes 0 and 1. For
		// example, a mode 2 file on a type 2 slot throws here, before anything is applied to the
		// device.
		switch (d.getType2())
		{
		case 1:
		{
			if (mode!=2)
			{
				// working mode not allowed
				workingModeNotAllowed=true;
			}
		}break;
		case 2:
		{
			if ( (mode!=0) && (mode!=1) )
			{
				// working mode not allowed
				workingModeNotAllowed=true;
			}
		}break;
		default:
			// other device types accept any working mode
			break;
		}
		
		if (workingModeNotAllowed==true)
		{
			throw new LicenceException("This working mode isn't allowed in this device.");
		}
		
		// setting the configuration
		progressDialog.reportProgress("Setting configuration...", 30.0F);
		// The dialog's scale is set to 0 while applyConfig reports through the same dialog, then
		// reset to 1 for the remaining steps.
		progressDialog.setScale(0.0F);
		device.applyConfig(config, progressDialog);
		progressDialog.setScale(1.0F);
		
		// refresh input
		progressDialog.reportProgress("Refresh Inputs...", 60.0F);
		
		DeviceManager.getInstance().loadServiceList();
    }
}
