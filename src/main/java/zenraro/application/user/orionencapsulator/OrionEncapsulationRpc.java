/*
 * Runs one encapsulator made of three devices and presents them to callers as one
 * DeviceController. The devices sit in a shared map under Integer keys 0 (an AbstractDevice used
 * as the ASI input), 1 (an IpmuxDevice multiplexer) and 2 (a BridgeDevice). Most device calls sit
 * in a loop that tries the call up to twice and, on the second failure, throws, usually a
 * NetException with a fixed message. getServices rebuilds at most one EncapsulatedOutput from what
 * the devices report, or calls reset when their state does not agree. A service is configured by
 * createPmt, started by enableService, stopped by stopService and torn down by disableService.
 */
package zenraro.application.user.orionencapsulator;

import zenraro.NetException;
import zenraro.application.user.AbortException;
import zenraro.application.user.AddressConfig;
import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceController;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.ServiceConfig;
import zenraro.satdata.TuningParams;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.dao.Endpoint;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.vegamux.MultiplexManager;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class OrionEncapsulationRpc extends DeviceController
{
	/**
	 * Maps Integer keys to devices: 0 is the ASI device, 1 the VegaMux IpmuxDevice and 2 the
	 * bridge. The map passed to the constructor is kept as the same object, so later changes made
	 * through the caller's reference are seen here.
	 */
	private HashMap devices = null;

	/**
	 * Stores allDevices as is. Every other method casts entries 0, 1 and 2 to their device types,
	 * so the map must hold all three keys before any of them is called.
	 */
	public OrionEncapsulationRpc(HashMap allDevices)
	{
		super();
		devices = allDevices;
	}

	@Override
	public final Vector getServices() throws Exception
	{
		try
		{
		    boolean hasError = false;
		    
			Vector services = new Vector(0);
			Vector tempList = null;
			// A HashMap lookup with new Integer(0) matches a stored key of equal value. A slot
			// holding another type fails the cast with ClassCastException, which the outer catch
			// logs and rethrows.
			AbstractDevice ASIDevice = (AbstractDevice)devices.get(new Integer(0));
			IpmuxDevice VEGADevice = (IpmuxDevice)devices.get(new Integer(1));
			BridgeDevice bridgeDevice = (BridgeDevice)devices.get(new Integer(2));

			// Retry pattern used throughout: count starts at 2, success sets it to 0 to leave the
			// loop, and each failure decrements it. When count reaches 0 the last exception is
			// rethrown. Example: the first call throws, so count becomes 1; the second call
			// succeeds and count is set to 0.
			int count = 2;

			while(count> 0)
			{
				try
				{
					tempList = ASIDevice.getAllStreaming();
					count = 0;
				}
				catch(Exception e)
				{
					count--;
					if(count==0)
					{
					   	throw e;
					}
				}
			}    	 

			Vector temp_services = null;
			count = 2;

			while(count > 0)
			{
				try
				{
					temp_services = VEGADevice.getAllStreaming();
					count = 0;
				}
				catch(Exception exception)
				{
					count--;
					if(count==0)
					{
						throw exception;
					}
				}	      	
			}


			BridgeConfig brConfig = null;

			count=2;
			while(count>0)
			{
				try
				{
					// Both calls share one try, so if getBridgeConfig fails, the retry runs
					// loadConfiguration again before reading.
					bridgeDevice.loadConfiguration();
					brConfig = bridgeDevice.getBridgeConfig();
					count = 0;   		
				}
				catch(Exception e)
				{
					count--;
					if(count==0)
					{
					   	throw e;
					}
				}
			}


			ServiceConfig output = null;
			// The encapsulator is built before validation. It reaches the result only when no
			// error was found and a multiplexer service exists.
			EncapsulatedOutput encapsulator = new EncapsulatedOutput(ASIDevice, VEGADevice, bridgeDevice);

			// Exactly one ASI stream becomes the encapsulator's output, with a new TuningParams as
			// its source. Zero streams leave output null, meaning the encapsulation has no ASI
			// input. More than one stream marks the state as bad.
			if(tempList.size()==1)
			{
				output = (ServiceConfig)tempList.get(0);
				output.setSource(new TuningParams());

				encapsulator.setOutput(output);
			}
			else if(tempList.size()>1)
			{
			   	hasError = true;
			}

			VegaMuxService vegaService = null;

			if(temp_services.size()>0)
			{
				vegaService = (VegaMuxService)temp_services.get(0);

				encapsulator.setMultiplexer(vegaService);

				if(output!=null)
				{
					// When both an ASI output and a multiplexer service exist, the multiplexer
					// must hold a service that matches the output's query. A null result marks the
					// state as bad. The non-short-circuit OR keeps any error already recorded.
					Object table = vegaService.findEncapsulatedService(output.buildDaoQuery());

					hasError = hasError | (table==null);           
				}
			}

			// An ASI output with no multiplexer service is also inconsistent, as is more than one
			// multiplexer service or a bridge bandwidth above 1.
			if(temp_services.size()==0 && output!=null)
			{
			   	hasError = true;
			}

			if(temp_services.size()>1)
			{
			   	hasError = true;
			}

			if(brConfig.getBandwidth()>1)
			{
			   	hasError = true;
			}

			// Any inconsistency clears all three devices through reset and returns the empty list.
			// If reset itself fails, the failure is only logged and the empty list is still
			// returned, so callers cannot tell the two cases apart from the return value.
			if(hasError)
			{
			    try
			    {
			        LOGGER.info("BAD Streaming Configuration in Orion Encapsulator --> Reset Encapsulation Info.");
			        this.reset();

			        return services;
			    }
			    catch(Exception e)
			    {
			        LOGGER.error("BAD Streaming Configuration in Orion Encapsulator: Error removing it.", e);
			        return services;
			    }
			}

			// /////////////Encapsulation is activated, create the data structures//
			if(vegaService!=null)
			{
			    // Reached only when no error was found. With no multiplexer service, the empty
			    // list is returned even if nothing else was wrong.
			    int estado_encap = 0;
			    // Map the bridge status to the encapsulation mode
			    switch(bridgeDevice.getStatus())
				{
					// Bridge status maps to a mode code as 1→2, 2→3, 3→1 and 5→3, with any other
					// status (4 included) giving 5. Example: bridge status 2 gives setMode(3, 2).
					case 1:
						estado_encap = 2;
						break;

					case 2:
						estado_encap = 3;
						break;

					case 3:
						estado_encap = 1;
						break;

					case 5:
						estado_encap = 3;
						break;

					default:
						estado_encap = 5;
						break;
				}

				encapsulator.setMode(estado_encap, (byte)2);
				// getMainEntry is called twice here. It must return a non-null entry, or the
				// NullPointerException reaches the outer catch and is rethrown.
				encapsulator.setLabelAndEncoding(encapsulator.getMainEntry().getLabel(), encapsulator.getMainEntry().getEncoding());

				services.add(encapsulator);
			}

			return services;
		}
		catch(NetException e)
		{
			// Both handlers log the same message and rethrow the original exception unchanged, so
			// callers see the device's own exception type rather than a wrapped one.
			LOGGER.error("Error loading the streaming services configured.", e);
			throw e;
		}
	      catch(Exception e)
		  {
	    	    LOGGER.error("Error loading the streaming services configured.", e);
	    	    throw e;
		  }
	}

	/**
	 * Clears the bridge, then the multiplexer, then the ASI, trying each up to twice and logging
	 * every failed attempt. A second failure on any device throws NetException, and the devices
	 * after it are left untouched.
	 */
	@Override
	public final void reset() throws NetException
	{
		int count = 2; 

		while(count > 0)
		{
			try
			{
				AbstractDevice bridge = (AbstractDevice)devices.get(new Integer(2));
				bridge.deleteAllServices();
				count = 0; 
			}
			catch(Exception e)
			{
				count--; 
				LOGGER.error("Error Reseting ALL Services (BRIDGE).", e);

				if(count==0)
				{
				    throw new NetException("Error Reseting ALL Services from an Orion Encapsulator Device");
				}
			}
		} 

		count = 2; 

		while(count>0)
		{
			try
			{
				IpmuxDevice vegamux = (IpmuxDevice)devices.get(new Integer(1));
				
				vegamux.deleteAllServices(); 
				count = 0;
			}
			catch(Exception e)
			{
				count--; 
				LOGGER.error("Error Removing/Reseting ALL Services (VEGAMUX).", e);

				if(count == 0)
				{
				    throw new NetException("Error Removing ALL Services from an Orion Encapsulator Device");
				}
			}
		}

		count = 2;
		
		while(count>0)
		{
			try
			{
				// The literal 0 autoboxes to an Integer, which is the same key as new Integer(0)
				// used elsewhere.
				AbstractDevice asi = (AbstractDevice)devices.get(0); //The first device is always the ASI
				
				asi.deleteAllServices();
				// Only the ASI also gets removeAllServices. Both calls share one try, so a failure
				// in removeAllServices repeats deleteAllServices on the retry.
				asi.removeAllServices();
				
				count = 0; 
			}
			catch(Exception e)
			{
				count--; 
				LOGGER.error("Error Removing/Reseting ALL Services (ASI).", e);

				if(count == 0)
				{
				    throw new NetException("Error Removing ALL Services from an Orion Encapsulator Device");
				}
			}
		}
	}

	/**
	 * The cast throws an unwrapped ClassCastException for any other BaseStream. The method clears
	 * the bridge, then withdraws the encapsulator's multiplexer service, and clears the ASI only
	 * when the encapsulator has an output.
	 */
	@Override
	public final void disableService(BaseStream service) throws NetException
	{
		EncapsulatedOutput encapsulator = (EncapsulatedOutput)service; 

		int count = 2; 

		while(count > 0)
		{
			try
			{
				AbstractDevice bridge = (AbstractDevice)devices.get(new Integer(2));
				bridge.deleteAllServices();
				count = 0;
			}
			catch(Exception e)
			{
				count--; 
				LOGGER.error("Error Removing ALL Services (BRIDGE).", e);

				if(count == 0)
				{
				    throw new NetException("Error Removing ALL Services from an Orion Encapsulator Device");
				}
			}
		} 

		count = 2; 

		while(count>0)
		{
			try
			{
				IpmuxDevice vegamux = (IpmuxDevice)devices.get(new Integer(1));     	
				VegaMuxService vegaService = encapsulator.getMultiplexer();
				
				// Status code 2 is written to the encapsulator's own service before the driver
				// disables that service. Each retry repeats the whole sequence from setStatus
				// onward.
				vegaService.setStatus(encapsulator.getServiceId(), (byte)2);
				// As IpmuxDevice.deleteService, whose list is here the encapsulator's own: its
				// multiplexer is the unit's only one, so none of the unit's sections stays.
				MultiplexManager muxManager = (MultiplexManager)vegamux.getDriver();
				// If the driver is not a MultiplexManager, the cast fails inside the try, so it
				// counts as a failed attempt and is retried once before the NetException.
				muxManager.disableService(vegaService);
				muxManager.removeUnlistedServices(new Vector(0));

				count = 0; 
			}
			catch(Exception e)
			{
				count--; 
				LOGGER.error("Error Removing/Reseting ALL Services (VEGAMUX).", e);

				if(count==0)
				{
				    throw new NetException("Error Removing ALL Services from an Orion Encapsulator Device");
				}
			}
		}

		if(encapsulator.hasOutput())
		{
			count = 2;         

			while(count>0)
			{
				try
				{
					AbstractDevice asi = (AbstractDevice)devices.get(0); //The first device is always the ASI
					asi.deleteAllServices();
										
					count = 0;
				}
				catch(Exception e)
				{
					count--; 
					LOGGER.error("Error Removing/Reseting ALL Services (ASI).", e);

					if(count==0)
					{
					    throw new NetException("Error Removing ALL Services from an Orion Encapsulator Device");
					}
				}
			}
		}
	}

	/**
	 * Configures the service in three steps: ASI input, multiplexer, bridge. An AbortException in
	 * any step calls reset and is rethrown. In the first two steps, a first failure clears that
	 * device before the retry, and a second failure resets all devices and throws. The bridge step
	 * retries without clearing or resetting.
	 */
	@Override
	public final void createPmt(BaseStream service, ProgressDialog dialog) throws NetException
	{
		EncapsulatedOutput encapsulator = (EncapsulatedOutput)service;


		int count = 2;

		// /////////////First step: Configure the ASI input, in case there is one/////////////
		if(encapsulator.hasOutput())
		{   	
			AbstractDevice asi = (AbstractDevice)devices.get(0); //The first device is always the ASI

			while(count>0)
			{
				try
				{
				    ServiceConfig config = encapsulator.getOutput();

				    asi.setServiceConfig(config, dialog);                 
				    // The output is stopped right after its configuration is loaded. It stays off
				    // until enableService calls resumeOutput.
				    asi.stopOutput(config);

				    count = 0;
				}
				catch(AbortException e)
				 {
						// reset can itself throw NetException, which would then propagate in place
						// of the AbortException.
						reset(); 
						throw e;  
				}
				catch(Exception e)
				{
					count--;

					LOGGER.error("General Error Setting the ASI Input for an Orion Encapsulator Service.", e);

					if(count==0)
					{
						reset();
						
						throw new NetException("Error to start an Orion Encapsulator Device.");
					}
					else
					{
						try
						{
							// Clearing is best effort, with errors swallowed, so that the second
							// attempt starts from an empty device where possible.
							asi.deleteAllServices();
						}
						catch(Exception exception){}
					}
				}
			}
		}

		// /////////////Second step: Configure the VegaMux Multiplexer/////////////
		count=2;
		
		IpmuxDevice vegamux = (IpmuxDevice)devices.get(new Integer(1));

		while(count>0)
		{
			try
			{
			    VegaMuxService vegaService = encapsulator.getMultiplexer();
			    vegamux.setService(vegaService, dialog);
			    
				count = 0;
			}
			catch(AbortException e)
			{
				reset();  
				throw e;  
			}
			catch(Exception e)
			{
				count--;

				LOGGER.error("General Error Settings the VegaMUX Configuration for an Orion Encapsulator Service.", e);

				if(count==0)
				{
					reset();
					
					throw new NetException("Error to start an Orion Encapsulator Device.");
				}
				else
				{
					try
					{
						vegamux.deleteAllServices();
					}
					catch (Exception exception){}
				}
			}
		}

		// Mode 1 and the disabled flag are set after the multiplexer is configured but before the
		// bridge step. A bridge failure therefore leaves the encapsulator in this state while the
		// ASI and multiplexer stay configured.
		encapsulator.setMode(1, (byte)0);
		encapsulator.setEnabled(false);

		// /////////////Third step: Encapsulate a stream from the VegaMux Multiplexer to the Bridge/////////////
		count = 2;

		while(count>0)
		{
			try
			{
				// Extract the source information.
				VegaMuxService vegaService = null;
				vegaService = encapsulator.getMultiplexer();
				EntryList list = vegaService.getTableHolder();

				// The bridge's source is the first AddressRange in the multiplexer's table holder.
				// Its address and minimum port feed the bridge, and the program number comes from
				// the list's owner. Example: a range with minimum port 5000 sets the bridge port
				// to 5000.
				AddressRange source = (AddressRange)list.getFirstEntry();   

				// Encapsulate it to the bridge.
				BridgeDevice bridge = (BridgeDevice)devices.get(new Integer(2));
				// The config is fetched again on each attempt, so a retry rewrites every field
				// from the current multiplexer table.
				BridgeConfig config = bridge.getBridgeConfig();

				config.setMode((byte)2);
				config.setSlot((byte)0);
				config.setAddress(source.getAddress());
				config.setPort(source.getMinPort());
				config.setBandwidth(0);
				config.setProgramNumber(list.getOwner().getProgramNumber());

				bridge.applyConfig(config, dialog);

				count = 0;
			}
			catch(AbortException e)
			{
				reset();  
				throw e;  
			}
	        catch(LicenceException e)
		    {
	        	// Here the licence error's message is carried into the NetException, whereas the
	        	// generic case uses a fixed message. Neither path calls reset.
	        	count--; 
	        	LOGGER.error("Error Setting the BRIDGE Configuration for an Orion Encapsulator Service.", e);

	        	if(count==0)
	        	{
	        		throw new NetException(e.getMessage());
	        	}
		    }
	        catch(Exception e)
			{
		    	    count--; 
		    	    LOGGER.error("General Error Settings the BRIDGE Configuration for an Orion Encapsulator Service.", e);

		    	    if(count==0)
		    	    {
		    	    	throw new NetException("Error to start an Orion Encapsulator Device.");
		    	    }
			}
		}
	}

	/**
	 * Any service that is not an EncapsulatedOutput is ignored without error. For an encapsulator
	 * it resumes the ASI output (if present), then starts the multiplexer service, sets mode 3,
	 * and finally sets the bridge stream mode to 1.
	 */
	@Override
	public final void enableService(BaseStream service) throws NetException
	{
	   	if(service instanceof EncapsulatedOutput)
		{
	      	EncapsulatedOutput encapsulator = (EncapsulatedOutput)service;

	      	int count = 2;

	      	// /////////////First step: Start the ASI input, in case there is one/////////////
	      	if(encapsulator.hasOutput())
	      	{
	      		while(count>0)
	      		{
	      			try
	      			{
	      				AbstractDevice asi = (AbstractDevice)devices.get(0); //The first device is always the ASI      				
	      				asi.resumeOutput(encapsulator.getOutput());
	      				count = 0;
	      			}
	      			catch(Exception e)
	      			{
	      				count--; 
	      				LOGGER.error("Error Resuming Orion Encapsulator Service (ASI).", e);

	      				if(count == 0)
	      				{
	      					throw new NetException("Error to start an Encapsulated Service.");
	      				}
	      			}
	      		}
	      	} 

	      	// /////////////Second step: Start the VegaMux service/////////////
	      	count=2;

	      	// This step runs only after the ASI step has succeeded or been skipped, since a second
	      	// ASI failure throws out of the method.
	      	while(count>0)
	      	{
	      		try
	      		{
	      			IpmuxDevice vegamux = (IpmuxDevice)devices.get(1);
	      			vegamux.startService(encapsulator.getMultiplexer());
	      			count = 0;
	      		}
	      		catch(Exception exception)
	      		{
	      			count--; 
	      			LOGGER.error("Error Resuming Orion Encapsulator Service (VEGAMUX).", exception);

	      			if(count == 0)
	      			{
	      				throw new NetException("Error to start an Encapsulated Service.");
	      			}
	      		}	      	    		
	      	}

	      	// /////////////Put the stream in the running state//
	      	encapsulator.setMode(3, (byte)0);

	      	// /////////////Third step: Start the encapsulation of the Multiplex in the bridge/////////////
	      	count=2;

	      	// Mode 3 was already set before this step, so if the bridge fails twice, the
	      	// NetException leaves the encapsulator's mode at 3 with the ASI and multiplexer
	      	// already running.
	      	while(count>0)
	      	{
	      		try
	      		{
	      			BridgeDevice bridge = (BridgeDevice)devices.get(new Integer(2));//BRIDGE     	    
	      			bridge.setStreamMode(1);   
	      			count = 0;
	      		}
	      		catch(Exception exception)
	      		{
	      			count--; 
	      			LOGGER.error("Error Resuming Orion Encapsulator Service (BRIDGE).", exception);

	      			if(count == 0)
	      			{
	      				throw new NetException("Error to start an Encapsulated Service.");
	      			}
	      		}  
	      	}
		}
	}

	/**
	 * Stops the service in the reverse of enableService's order: bridge, then VegaMux, then ASI.
	 * Mode 1 is set only after all three succeed. Any object that is not an EncapsulatedOutput is
	 * ignored.
	 */
	@Override
	public final void stopService(BaseStream service) throws NetException
	{
	    if(service instanceof EncapsulatedOutput)
		{
	        EncapsulatedOutput encapsulator = (EncapsulatedOutput)service;

	        int count = 2;

	        // /////////////First step: Stop the encapsulation/////////////
	        while(count > 0)
	        {
	        	try
	        	{
	        		BridgeDevice bridge = (BridgeDevice)devices.get(new Integer(2));//BRIDGE     	    
	      			bridge.disableStreamMode();          	
	      			count = 0;
	        	}
	        	catch(Exception e)
	        	{
	        		count--; 
	        		LOGGER.error("Error to stop Orion Encapsulator Service (BRIDGE).", e);

	        		if(count==0)
	        		{
	        			throw new NetException("Error to stop an Encapsulated Service.");
	        		}
	        	}        
	        }

	        // /////////////Second step: Stop the VegaMux service/////////////
	        count = 2; 

	        // Reached only after the bridge has stopped encapsulating. A second bridge failure
	        // throws before the multiplexer or the ASI is touched.
	        while(count>0)
	        {
	        	try
	        	{
	        		IpmuxDevice vegamux = (IpmuxDevice)devices.get(new Integer(1));
	        		vegamux.stopService(encapsulator.getMultiplexer());
	        		count=0;
	        	}
	        	catch(Exception e)
	        	{ 
	        		count--; 
	        		LOGGER.error("Error to stop Orion Encapsulator Service (VEGAMUX).", e);

	        		if(count==0)
	        		{
	        			throw new NetException("Error to stop an Encapsulated Service.");
	        		}
	        	}
	        }      

	        // /////////////Third step: Stop the ASI input, in case there is one/////////////
	        if(encapsulator.hasOutput())
	        {         
	        	count = 2; 

	        	while(count>0)
	        	{
	        		try
	        		{
	        			AbstractDevice asi = (AbstractDevice)devices.get(0); //The first device is always the ASI       			
	        			asi.stopOutput(encapsulator.getOutput());
	        			count = 0;
	        		}
	        		catch(Exception e)
	        		{
	        			count--; 
	        			LOGGER.error("Error to stop Orion Encapsulator Service (ASI).", e);

	        			if(count == 0)
	        			{
	        				throw new NetException("Error to stop an Encapsulated Service.");
	        			}
	        		}
	        	}
	        }

	        // /////////////Put the stream in the stop state//
	        encapsulator.setMode(1, (byte)0);
	    }
	}

	/**
	 * Only the multiplexer's driver handles the prelicence file. The bridge and ASI are not
	 * involved, and this call is made once with no retry.
	 */
	@Override
	public final void savePrelicence(File chain) throws NetException
	{
		AbstractDevice vegamux = (AbstractDevice)devices.get(new Integer(1));
		vegamux.getDriver().savePrelicence(chain);
	}

	@Override
	public final void uploadLicenseFile(File chain) throws NetException
	{
		// Like savePrelicence, this goes to the multiplexer's driver alone and is made once with
		// no retry.
		AbstractDevice vegamux = (AbstractDevice)devices.get(new Integer(1));
		vegamux.getDriver().uploadLicenseFile(chain);
	}

	/**
	 * Builds one AddressConfig. Name, server address and type come from the multiplexer, and then
	 * each device's address pair 0 is appended in the order multiplexer, bridge, ASI. Pair index 0
	 * is therefore the multiplexer, 1 the bridge and 2 the ASI, which are the indexes
	 * writeGeneralConfig reads back.
	 */
	@Override
	public final AddressConfig readGeneralConfig() throws NetException
	{
		AddressConfig cfg = new AddressConfig();
		AddressConfig vegamuxcfg = null;
		
		int count = 2;

		while(count>0)
		{
			try
			{
				AbstractDevice vegamux = (AbstractDevice)devices.get(new Integer(1));

				vegamuxcfg = vegamux.getIpSettings();
				
				cfg.setName(vegamuxcfg.getName());
				cfg.setServerAddress(vegamuxcfg.getServerAddress());
				cfg.setType(vegamuxcfg.getType());
				
				// addAddressPair comes last in the try, so an attempt that fails on an earlier
				// call has appended nothing, and its retry only overwrites the same scalar fields.
				cfg.addAddressPair(vegamuxcfg.getLocalAddress(0), vegamuxcfg.getRemoteAddress(0));
				
				count = 0;   		
			}
			catch(Exception e)
			{
				count--;
				LOGGER.error("Error to get the IP Configuration if Orion Encapsulator (VEGAMUX).", e);

				if(count == 0){
					throw new NetException("Error to get IP Configuration of Orion Encapsulator."); 
				}
			}
		}

		count = 2;

		while(count>0)
		{
			try
			{
				AbstractDevice bridge = (AbstractDevice)devices.get(new Integer(2));
				
				// The variable is reused for the bridge's settings. Only its pair 0 is taken; its
				// name and type are ignored.
				vegamuxcfg = bridge.getIpSettings();
				cfg.addAddressPair(vegamuxcfg.getLocalAddress(0), vegamuxcfg.getRemoteAddress(0));
				
				count = 0;
			}
			catch(Exception e)
			{
				count--;
				LOGGER.error("Error to get the IP Configuration if Orion Encapsulator (BRIDGE).", e);

				if(count==0)
				{
					throw new NetException("Error to get IP Configuration of Orion Encapsulator."); 
				}
			}
		}

		count = 2;

		while(count>0)
		{
			try
			{
				AbstractDevice asi = (AbstractDevice)devices.get(0); //The first device is always the ASI
				
				vegamuxcfg = asi.getIpSettings();
				cfg.addAddressPair(vegamuxcfg.getLocalAddress(0), vegamuxcfg.getRemoteAddress(0));
				count = 0; 
			}
			catch(Exception e)
			{
				count--;
				LOGGER.error("Error to get the IP Configuration if Orion Encapsulator (ASI).", e);

				if(count==0)
				{
					throw new NetException("Error to get IP Configuration of Orion Encapsulator."); 
				}
			}
		}

		return cfg;
	}

	/**
	 * Reads each device's current settings and merges the new values into them, and only
	 * afterwards writes them in the order bridge, ASI, multiplexer. A failure while building
	 * therefore throws before any device is changed. The bridge takes the caller's pair 1, the ASI
	 * pair 2 and the multiplexer pair 0. The bridge and multiplexer are always set inactive; only
	 * the ASI takes config.isActive().
	 */
	@Override
	public final void writeGeneralConfig(AddressConfig config, boolean force) throws NetException
	{
		// Building AddressConfig for the Bridge, the ASI and the IPMUX.
		int count = 2;
		
		AddressConfig newbridgecfg = null;
		AbstractDevice bridge = (AbstractDevice)devices.get(new Integer(2));
		while(count>0)
		{
			try
			{
				newbridgecfg = bridge.getIpSettings();
				newbridgecfg.setName(config.getName());
				newbridgecfg.setServerAddress(config.getServerAddress());
				// Index 0 here is the bridge's own first pair, which is replaced by the caller's
				// pair 1.
				newbridgecfg.setAddressPair(config.getLocalAddress(1), config.getRemoteAddress(1), 0);
				newbridgecfg.setActive(false);
				newbridgecfg.setType(config.getType());
				
				count = 0;   		
			}
			catch(Exception e)
			{
				count--;
				LOGGER.error("Error to set the IP Configuration if Orion Encapsulator (BRIDGE).", e);

				if(count==0)
				{
					throw new NetException("Error to set IP Configuration of Orion Encapsulator."); 
				}
			}
		}

		count = 2;
		AddressConfig newasicfg = null;
		AbstractDevice asi = (AbstractDevice)devices.get(new Integer(0));
		while(count>0)
		{
			try
			{
				newasicfg = asi.getIpSettings();
				newasicfg.setName(config.getName());
				newasicfg.setServerAddress(config.getServerAddress());
				newasicfg.setAddressPair(config.getLocalAddress(2), config.getRemoteAddress(2), 0);
				newasicfg.setActive(config.isActive());
				newasicfg.setType(config.getType());
				
				count = 0; 
			}
			catch(Exception e)
			{
				count--;
				LOGGER.error("Error to set the IP Configuration if Orion Encapsulator (ASI).", e);

				if(count==0)
				{
					throw new NetException("Error to set IP Configuration of Orion Encapsulator."); 
				}
			}
		}

		// Processing the Config for the VegaMux.
		count = 2; 
		AddressConfig newipmuxcfg = null;
		AbstractDevice vegamux = (AbstractDevice)devices.get(new Integer(1));
		while(count>0)
		{
			try
			{
				// The multiplexer's current settings come from its driver's readGeneralConfig,
				// while the bridge and ASI use getIpSettings.
				newipmuxcfg = vegamux.getDriver().readGeneralConfig();
				
				newipmuxcfg.setName(config.getName());
				newipmuxcfg.setServerAddress(config.getServerAddress());
				newipmuxcfg.setActive(false);
				newipmuxcfg.setType(config.getType()); 

				// The copies are taken before clearAddresses, so the loop below still sees the
				// previous pairs even if the getters return the config's own lists.
				Vector oldlocal = new Vector(newipmuxcfg.getLocalAddresses());
				Vector oldremote = new Vector(newipmuxcfg.getRemoteAddresses());

				newipmuxcfg.clearAddresses();
				// The new primary pair goes first. Each old pair whose local address text differs
				// from the new one is appended after it, in old order, with the remote taken from
				// the same index. Example: old locals A and B with new local B give (B, new
				// remote) followed by (A, A's old remote).
				newipmuxcfg.addAddressPair(config.getLocalAddress(0), config.getRemoteAddress(0));

		      	InetAddress tempinet = config.getLocalAddress(0);

		      	// Keep the previous address pairs other than the new primary one
		      	for(int i=0; i<oldlocal.size(); i++)
		      	{
		      	    InetAddress inetinfo = (InetAddress)oldlocal.get(i);

		      	    if(inetinfo.getHostAddress().equals(tempinet.getHostAddress())==false)
		      	    {
		      	        newipmuxcfg.addAddressPair(inetinfo, (InetAddress)oldremote.get(i));
		      	    }
		      	}
		      	
				count = 0; 
			}
			catch(Exception e)
			{
				count--;
				LOGGER.error("Error to set the IP Configuration if Orion Encapsulator (VEGAMUX).", e);

				if(count==0)
				{
					throw new NetException("Error to set IP Configuration of Orion Encapsulator."); 
				}
			}
		}

		// Applying the Configuration to the Bridge.
		count = 2;
		while(count>0)
		{
			try
			{
				// Writes follow the order bridge, ASI, multiplexer. A second failure on a later
				// device throws with the earlier devices already changed.
				bridge.setIpSettings(newbridgecfg, force);
				count = 0;   		
			}
			catch(Exception e)
			{
				count--;
				LOGGER.error("Error to set the IP Configuration if Orion Encapsulator (BRIDGE).", e);

				if(count==0)
				{
					throw new NetException("Error to set IP Configuration of Orion Encapsulator."); 
				}
			}
		}

		// Applying the Configuration to the ASI.
		count=2;
		while(count>0)
		{
			try
			{
				asi.setIpSettings(newasicfg, force);
				count = 0; 
			}
			catch(Exception e)
			{
				count--;
				LOGGER.error("Error to set the IP Configuration if Orion Encapsulator (ASI).", e);

				if(count==0)
				{
					throw new NetException("Error to set IP Configuration of Orion Encapsulator."); 
				}
			}
		}



		// Applying the Configuration to the VegaMux.
		count = 2; 

		while(count>0)
		{
			try
			{
				vegamux.setIpSettings(newipmuxcfg, force);
				count = 0; 
			}
			catch(Exception e)
			{
				count--;
				LOGGER.error("Error to set the IP Configuration if Orion Encapsulator (VEGAMUX).", e);

				if(count==0)
				{
					throw new NetException("Error to set IP Configuration of Orion Encapsulator."); 
				}
			}
		}

	}

	/**
	 * Returns two DeviceIds. Entry 0 keeps its defaults, and entry 1 gets code 512 and the
	 * multiplexer's primary-unit address. Each device's driver must report code 512 for its
	 * primary unit, and the bridge and ASI must report the multiplexer's address. Any mismatch or
	 * error throws NetException without a retry, and the devices already checked keep the primary
	 * and secondary units stored on them.
	 */
	@Override
	public final DeviceId[] getSlotInfos() throws NetException
	{
		DeviceId[] devInfo = new DeviceId[2];
		devInfo[0] = new DeviceId();
		devInfo[1] = new DeviceId();
		
		devInfo[1].setDeviceCode((short)512);

	    DeviceId[] srcInfo = null;
	    
	    // Processing the Primary
	    try
		{
	    	AbstractDevice vegadevice = (AbstractDevice)devices.get(new Integer(1));
	    	srcInfo = vegadevice.getDriver().getSlotInfos();
	    	
	    	// A bare Exception just routes the mismatch to the catch, which logs it and wraps it.
	    	// A result with fewer than two entries fails the same way, with an index error.
	    	if(srcInfo[0].getDeviceCode() != 512){ throw new Exception(); }
	    	
	    	vegadevice.setPrimaryUnit(srcInfo[0]);
	    	vegadevice.setSecondaryUnit(srcInfo[1]);
	    	devInfo[1].setDeviceAddress(srcInfo[0].getDeviceAddress());
		}
		catch(Exception e)
		{
			LOGGER.error("Error to get the Product Information of Orion Encapsulator (VEGAMUX).", e);
			throw new NetException("Error to get Product Information of Orion Encapsulator.");
		}
	    
		try
		{
	    	AbstractDevice bridge = (AbstractDevice)devices.get(new Integer(2));
	    	
	    	srcInfo = bridge.getDriver().getSlotInfos();
	    	
	    	if(srcInfo[0].getDeviceCode() != 512){ throw new Exception(); }
	    	if(devInfo[1].getDeviceAddress() != srcInfo[0].getDeviceAddress()){ throw new Exception(); }
	    	
	    	bridge.setPrimaryUnit(srcInfo[0]);
	    	bridge.setSecondaryUnit(srcInfo[1]);
		}
		catch(Exception e)
		{
			LOGGER.error("Error to get the Product Information of Orion Encapsulator (BRIDGE).", e);
			throw new NetException("Error to get the Product Information of Orion Encapsulator.");
		}
	    
		try
		{
	    	AbstractDevice asi = (AbstractDevice)devices.get(new Integer(0));
	    	
	    	srcInfo = asi.getDriver().getSlotInfos();
	    	
	    	if(srcInfo[0].getDeviceCode() != 512){ throw new Exception(); }
	    	if(devInfo[1].getDeviceAddress() != srcInfo[0].getDeviceAddress()){ throw new Exception(); }
	    	
	    	asi.setPrimaryUnit(srcInfo[0]);
	    	asi.setSecondaryUnit(srcInfo[1]);
		}
		catch(Exception e)
		{
			LOGGER.error("Error to get the Product Information of Orion Encapsulator (ASI).", e);
			throw new NetException("Error to get the Product Information of Orion Encapsulator.");
		}


		return devInfo;
	}
	
	/**
	 * Collects endpoints from the drivers of the multiplexer, the bridge and the ASI, with the
	 * bridge writing into the same list as the multiplexer. Each device gets the usual two tries.
	 */
	@Override
	public final void readDestinations(Vector destinations) throws NetException
	{
		Vector temp_destinations = new Vector(0);
		Vector vegamux_endpoints = new Vector(0);
		Vector asi_endpoints = new Vector(0);

		int count = 2;

		while(count>0)
		{
			try
			{
				AbstractDevice vegamux = (AbstractDevice)devices.get(new Integer(1));
				vegamux.getDriver().readDestinations(vegamux_endpoints);
				count = 0;
			}
			catch(Exception e)
			{
				count--;
				LOGGER.error("Error to getting SAP Configuration of Orion Encapsulator (VegaMUX).", e);

				if(count==0)
				{
					throw new NetException("Error to get SAP Configuration of Orion Encapsulator.");
				}
			}
		}                          

		count = 2;

		while(count>0)
		{
			try
			{
				AbstractDevice bridge = (AbstractDevice)devices.get(new Integer(2));
				
				bridge.getDriver().readDestinations(vegamux_endpoints);
				count = 0;
			}
			catch(Exception e)
			{
				count--;
				LOGGER.error("Error to getting SAP Configuration of Orion Encapsulator (BRIDGE).", e);

				if(count==0)
				{
					throw new NetException("Error to get SAP Configuration of Orion Encapsulator.");
				}
			}
		}                          

		count = 2;

		while(count>0)
		{
			try
			{
				AbstractDevice asi = (AbstractDevice)devices.get(new Integer(0));
				asi.getDriver().readDestinations(asi_endpoints);
				count = 0;
			}
			catch(Exception e)
			{
				count--;
				LOGGER.error("Error to get SAP Configuration of Orion Encapsulator (DVB-A).", e);

				if(count==0)
				{
					throw new NetException("Error to get SAP Configuration of Orion Encapsulator.");
				}
			}
		}  
		
		// names holds only the describe() texts added in this call, so entries already in
		// destinations are not checked. Example: if the multiplexer and the ASI both report
		// endpoints that describe as X, only the multiplexer's copy is added.
		Vector names = new Vector();
		for(Iterator iter = temp_destinations.iterator(); iter.hasNext();)
		{
			Endpoint info = (Endpoint)iter.next();
			if(names.contains(info.describe()) == false)
			{
				names.add(info.describe());
				destinations.add(info);
			}
		}

		for(Iterator iter = vegamux_endpoints.iterator(); iter.hasNext();)
		{
			Endpoint info = (Endpoint)iter.next();
			if(names.contains(info.describe()) == false)
			{
				names.add(info.describe());
				destinations.add(info);
			}
		}

		for(Iterator iter = asi_endpoints.iterator(); iter.hasNext();)
		{
			Endpoint info = (Endpoint)iter.next();
			if(names.contains(info.describe()) == false)
			{
				names.add(info.describe());
				destinations.add(info);
			}
		}
	}

	/**
	 * Sends the same listID and list to the multiplexer, the bridge and the ASI drivers, trying
	 * each up to twice. A second failure on a later device throws with the earlier devices already
	 * updated.
	 */
	@Override
	public final void setDestinations(int listID, Vector destinations) throws NetException
	{
	    int count = 2;

	    while(count > 0)
	    {
	        try
	        {	        	
	        	AbstractDevice vegamux = (AbstractDevice)devices.get(new Integer(1));
	        	vegamux.getDriver().setDestinations(listID, destinations);
	        	count = 0;
	        }
	        catch(Exception exception)
	        {
	            count--;
	            LOGGER.error("Error to setting SAP Configuration of Orion Encapsulator (VegaMUX).", exception);

	            if(count == 0)
	            {
	                throw new NetException("Error to set SAP Configuration of Orion Encapsulator.");
	            }
	        }
	    }

	    count = 2;

	    while(count > 0)
	    {
	        try
	        {
	        	AbstractDevice bridge = (AbstractDevice)devices.get(new Integer(2));
	        	bridge.getDriver().setDestinations(listID, destinations);
	        	count = 0;
	        }
	        catch(Exception exception)
	        {
	            count--;
	            LOGGER.error("Error to setting SAP Configuration of Orion Encapsulator(BRIDGE).", exception);

	            if(count == 0)
	            {
	                throw new NetException("Error to set SAP Configuration of Orion Encapsulator.");
	            }
	        }
	    }

	    count = 2;
	    
	    while(count > 0)
	    {
	        try
	        {
	        	AbstractDevice asi = (AbstractDevice)devices.get(new Integer(0));
	        	asi.getDriver().setDestinations(listID, destinations);
	        	count = 0;
	        }
	        catch(Exception exception)
	        {
	            count--;
	            LOGGER.error("Error to set SAP Configuration of Orion Encapsulator (DVB-A).", exception);

	            if(count == 0)
	            {
	                throw new NetException("Error to set SAP Configuration of Orion Encapsulator.");
	            }
	        }
	    }	
	}

	/**
	 * Starts every device's driver in HashMap iteration order, which need not follow the keys.
	 * NetExceptions are collected so every device still gets its attempt, and afterwards one
	 * NetException is thrown with each message followed by a newline. Any other exception,
	 * including a failed cast, escapes at once and skips the remaining devices.
	 */
	@Override
	public final void start() throws NetException
	{
		boolean has_error = false;
		String message = "";

		for(Iterator iter = devices.values().iterator(); iter.hasNext();)
		{
			try
			{
				AbstractDevice device = (AbstractDevice)iter.next();
				device.getDriver().start();
			}
			catch(NetException exception)
			{
				has_error = true;
				message = message.concat(exception.getMessage()+"\n");
			}	    	
	    }

	    if(has_error)
	    {
	        throw new NetException(message);
	    }
	}

	/**
	 * Each unit must answer for the encapsulator (DeviceManager.resetDevices keeps the open one).
	 */
	@Override
	public final void resync() throws NetException
	{
		// There is no catch and no retry, so the first driver that fails stops the loop and its
		// NetException reaches the caller.
		for(Iterator iter = devices.values().iterator(); iter.hasNext();)
		{
			((AbstractDevice)iter.next()).getDriver().resync();
		}
	}

	/**
	 * Best-effort shutdown: every exception, whether from the cast or from the driver, is logged
	 * at debug level, and the loop moves on to the next device.
	 */
	@Override
	public final void stop()
	{
		for(Iterator iter = devices.values().iterator(); iter.hasNext();)
		{
			try
			{
				AbstractDevice device = (AbstractDevice)iter.next();
				device.getDriver().stop();
			}
			catch(Exception exception)
			{
				LOGGER.debug("LSM -- OrionEncapsulationRpcInterface.forceClose() -- ERROR!!! == ", exception);
	        }
	    }
	}
}
