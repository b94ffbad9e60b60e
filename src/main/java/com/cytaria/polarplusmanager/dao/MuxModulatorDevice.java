package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.DeviceController;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.ServiceManager;
import zenraro.application.user.BaseStream;
import zenraro.application.user.UserActionAbortException;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.muxmod.MuxModuleDriver;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * A wrapper for the Mux-Modulator devices.
 *
 */
public class MuxModulatorDevice extends AbstractDevice
{
    /**
     * Only the name and a fresh Options setup are set here; the driver is made later through
     * createDriver.
     */
    public MuxModulatorDevice()
    {
    	this.name = "Mux-Modulator ASI Device";
        this.setup = new Options();
    }
    
    /**
     * @see com.cytaria.polarplusmanager.dao.AbstractDevice#createDriver(int)
     */
    @Override
    protected DeviceController createDriver(int devId) throws NoPermissionException, LicenceException2
    {
    	return new MuxModuleDriver(this, devId);
    }

    @Override
    public byte getDeviceType()
    {
    	// A fixed type code for this device class; BridgeCofdmDevice returns 21, so each subclass
    	// keeps its own value.
    	return 19;
    }

    /**
     * @see com.cytaria.polarplusmanager.dao.AbstractDevice#setName(java.lang.String)
     */
    @Override
    public void setName(String name)
    {
        // A null name falls back to the default, so this path never passes null to the superclass.
        if (name == null){
            name = "Mux-Modulator ASI Device";
        }
        
        super.setName(name);
    }
    
    /**
     * The device's streams are its outputs, which its services list (the streams it announces)
     * does not hold: stopping them all removes them, as the load and the firmware upload do
     * (deleteAllServices) for a device that is not the one shown.
     */
    @Override
    public final void stopAllStreaming() throws LicenceException
    {
        deleteAllServices();
    }

    /**
     * Removes a service from the running components on the Vega mux-modulator device.
     * @param service The service to remove.
     * @throws LicenceException 
     */
    @Override
    public final void deleteService(BaseStream service) throws LicenceException
    {
    	try
    	{
    		// A row that is not a VegaMuxService, or a driver that is not a MuxModuleDriver, fails
    		// the cast; the catch below turns that into a LicenceException.
    		VegaMuxService newService = (VegaMuxService)service;
    		MuxModuleDriver driver = (MuxModuleDriver)this.driver;
    		
    		// The service is disabled before the endpoint list is built, and the list below leaves
    		// out this service's tags.
    		driver.disableService(newService);
    		
    		/*
    		 * Collect the section tags of all remaining services, so that the driver
    		 * disables every endpoint that is not in this list.
    		 */
    		Vector addresses = new Vector(0);
    		ServiceManager managementWindow = DeviceManager.getInstance().getStreamingListView();
    		Vector currentServices = managementWindow.getServices();
    		for (Iterator it = currentServices.iterator(); it.hasNext();)
    		{
    			VegaMuxService current = (VegaMuxService)it.next();
    			// The removed service may still be in the view's list, so it is skipped by equals
    			// rather than relied on to be gone.
    			if (current.equals(service)) continue;
    			// Services sharing a tag add it more than once; duplicates are kept.
    			addresses.addAll(current.getSectionTags());
    		}
    		
    		driver.disableUnlistedEndpoints(addresses);

			LOGGER.info("Deleted Service " + service.getDisplayName());
		}
		catch (Exception ex)
		{
		    LOGGER.error("Error Removing service " + service.getDisplayName(), ex);
			// Every failure, including a failed cast, becomes a LicenceException; the original
			// cause appears only in the log.
			throw new LicenceException("Error removing service " + service.getDisplayName());
		}
    }

	/**
	 * Removes a program of a service from the running components on the Vega mux-modulator device.
	 * @param service The service of the program.
	 * @param program The program to remove
	 * @throws LicenceException 
	 */
	public final void removeProgram(VegaMuxService service, Multiplex program) throws LicenceException
	{
		try
		{			
			MuxModuleDriver driver = (MuxModuleDriver)this.driver;
			EntryList ss = service.findSection(program);

			/*
			 * Collect the section tags that stay in use, so that the driver
			 * disables every endpoint that is not in this list.
			 */
			Vector addresses = new Vector(0);
			// The section's own tag is left out only when no other program of the service uses
			// this section; otherwise the section stays in use.
			boolean sectionUnshared = service.getSectionPrograms(ss).size() == 1; // the section is used by this program only
			{
				ServiceManager managementWindow = DeviceManager.getInstance().getStreamingListView();
				Vector currentServices = managementWindow.getServices();
				for (Iterator it = currentServices.iterator(); it.hasNext();)
				{
					VegaMuxService current = (VegaMuxService)it.next();
					if (current.equals(service))
					{
						for (Iterator its = current.getSectionTags().iterator(); its.hasNext();)
						{
							Byte tag = (Byte)its.next();
							EntryList sectionsList = current.getSection(tag);
							// Of this service's own sections, only the one being removed is left
							// out, unless another program still uses it; its other sections stay listed.
							if (!sectionUnshared || !sectionsList.equals(ss))
							{
								addresses.add(tag);
							}
						}
					}
					else
					{
						addresses.addAll(current.getSectionTags());
					}
				}				
			}

			// The program is removed from the multiplex before unlisted endpoints are disabled.
			driver.removeMultiplexedService(service, program);
			driver.disableUnlistedEndpoints(addresses);
		}
		catch (Exception ex)
		{
		    LOGGER.error("Error Removing program " + program.getName() + " of the service " + service.getDisplayName(), ex);
		    
			throw new LicenceException("Error Removing program " + program.getName() + " of the service " + service.getDisplayName());
		}
	}
	
	/**
	 * Finds a stream based on its output address and the port
	 * @param address The output address
	 * @param port The output port
	 * @return The stream if it exists, <code>null</code> otherwise
	 */
	public static EntryList findByAddress(InetAddress address, int port)
	{
		EntryList ret = null;
		
		ServiceManager list = DeviceManager.getInstance().getStreamingListView();
		Vector services = list.getServices();
		for (Enumeration servs = services.elements(); servs.hasMoreElements() && (ret == null);)
		{
			VegaMuxService serv = (VegaMuxService)servs.nextElement();
			for (Enumeration sections = serv.getSimulcryptComponents().elements(); sections.hasMoreElements() && (ret == null);)
			{
				EntryList ss = (EntryList)sections.nextElement();
				// Only the first entry of each section is checked, and it must be an AddressRange.
				DataItem out = ss.getFirstEntry();
				if (out instanceof AddressRange)
				{
					AddressRange range = (AddressRange)out;
					if (range.getAddress().equals(address))
					{
						// The port must equal the range's minimum port exactly; a port inside the
						// range does not match. The first match stops both loops.
						if (range.getMinPort() == port) ret = ss;
					}
				}
			}
		}
		
		return ret;
	}
	
	
	public static Vector getServiceVector()
	{
		Vector ret = new Vector(0);
		
		ServiceManager list = DeviceManager.getInstance().getStreamingListView();
		Vector services = list.getServices();
		services.elements().hasMoreElements();
		
		return ret;
	}
	
    /**
     * Synchronizes the streaming configuration with the Vega Mux module.
     */
    @Override
    public final void applySettings(Vector devices, ProgressDialog progressBar) throws UserActionAbortException, LicenceException
    {
        // 95f/devices.size() is a float division, so 5 devices give 19 / 100f = 0.19 per item.
        if (progressBar != null && !devices.isEmpty()) progressBar.setScale(95f/devices.size()/100f);
        
        String errors = "";
        
        for (Iterator it = devices.iterator(); it.hasNext();)
        {
            BaseStream item = (BaseStream)it.next();
            // Decided before the try, so the start step below runs for row types 2 and 3 even if
            // setting the service failed.
            boolean isprogram = ((item.getMode() == 2) || (item.getMode() == 3));
            
            try
            {       
            	if (item.getMode() == 0)
            	{
                    if (progressBar != null) progressBar.reportProgress("Setting " + item.getDisplayName(), 10);
            		continue; // items of type 0 are only reported
            	}

                setService(item, progressBar);
            }
            catch (UserActionAbortException ex)
            {
                // A user abort is rethrown at once and stops the whole loop instead of being
                // collected as an error.
                throw ex;
            }
            catch (Exception ex2)
            {
            	if (progressBar != null) progressBar.reportProgress("Setting " + item.getDisplayName(), 10f);
            	
            	errors += "ERROR in " + item.getDisplayName() + ": " + ex2.getMessage() + "\n";
            	LOGGER.error("ERROR in " + item.getDisplayName() + ":" + ex2.toString());
            	
            	try
            	{
            		// remove the failed item from the device and from the list
            		deleteService(item);
            		// Reached only if deleteService succeeded. Iterator.remove takes the item out
            		// of devices during the loop, so the list stored below leaves it out.
            		it.remove();
            	}
            	catch (Exception ex){}
            }
            
            try
            {
            	if (isprogram)
            	{
                    if (progressBar != null) progressBar.reportProgress("Starting Multiplexed Services", 30f);
            		startService(item);
            	}
            }
            catch (UserActionAbortException ex)
            {
                throw ex;
            }
            catch (Exception ex2)
            {
            	errors += "ERROR in " + item.getDisplayName() + ": " + ex2.getMessage() + "\n";
            	LOGGER.error("ERROR in " + item.getDisplayName() + ":" + ex2.toString());
            }
        }
        
        ServiceManager streamingList = DeviceManager.getInstance().getStreamingListView();
        // Stored before errors are thrown, so the items that did succeed are kept in the view.
        streamingList.setServices(devices);
        
        // All errors are reported together, one line per failed item.
        if (!errors.equals("")) throw new LicenceException(errors);
    }

	/**
	 * @see com.cytaria.polarplusmanager.dao.AbstractDevice#getSupportedFormats(boolean)
	 */
	@Override
	public final Vector getSupportedFormats(boolean vegaDetected)
	{
		Vector ret = new Vector(0);
		ret.add("ofx");
		ret.add("pupd");

		return ret;
	}


	/**
	 * @see com.cytaria.polarplusmanager.dao.AbstractDevice#configure(java.lang.String, boolean)
	 */
	@Override
	public final void configure(String filePath, boolean asPartOfAutoConfigure) throws LicenceException
    {
        // The text after the last dot, e.g. "fw.v2.ofx" gives "ofx". A path with no dot yields the
        // whole path. The check is case sensitive, so "OFX" is rejected.
        String ext = filePath.substring(filePath.lastIndexOf(".")+1);
        if (!ext.equals("ofx") && !ext.equals("pupd"))
		{
			final Object[] messageArgs = { filePath };
			// The message is looked up by key, and filePath is passed as its first format
			// argument.
			final MessageFormat formatter =
				new MessageFormat(ThemeManager.getInstance().getMessages().getString("InvalidDeluxeFirmwareError"));

			throw new LicenceException(formatter.format(messageArgs));
        }
    }
}
