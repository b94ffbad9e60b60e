/*
 * Presents two networked units as one receiver. The map entry under key 0 is the DVB-S/S2 unit,
 * used for tuning, scanning, CAM slots and service start/stop. The entry under key 1 is the
 * bridge, used for bridge configuration, stream mode and input switching. Most operations call
 * both units in turn, each call wrapped in a loop that tries it at most twice, logs each failure
 * and throws on the second one, usually as a NetException. getServices rebuilds rows from what
 * both units report, and createPmt, enableService, stopService and disableService push a row's
 * settings and state back to them.
 */
package zenraro.application.user.orionrcv;

import zenraro.NetException;
import zenraro.application.user.AddressConfig;
import zenraro.application.user.BaseStream;
import zenraro.application.user.CamSlotInfo;
import zenraro.application.user.DeviceController;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.RowItem;
import zenraro.application.user.SatelliteLink;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.UserActionAbortException;
import zenraro.satdata.Network;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.Endpoint;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.LicenceMessageException;
import com.cytaria.polarplusmanager.TunerReinitException;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;

import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**************************************************************************/
/*																		  */
/*  class OrionReceiver							                          */
/*  ---------------------------                                           */
/*  This class Implements the Orion Receiver.	                          */
/*  It drives a DVB-S/S2 device (key 0) and a BRIDGE device (key 1).      */
/*																		  */
/**************************************************************************/

public class OrionReceiver extends DeviceController
	{
	/************************/
	/*  Attributes       	*/
	/************************/
	private HashMap devices = null;
	
	/*****************/
	/*  Public API   */
	/*****************/
	public OrionReceiver( HashMap devices )
		{
		// The map is kept as passed in, and every method looks the units up by Integer key 0 or 1
		// at call time. Both keys must be present before any other method is called, otherwise the
		// first call on the missing unit throws.
		this.devices = devices;
		}

	/*******************************************/
	/*  LOADS ALL STREAM THAT ARE CONFIGURED   */
	/*******************************************/
	@Override
	public final Vector getServices() throws Exception
		{
		try
			{
			// Stays empty when the configuration is judged inconsistent, or when there are several
			// streams that are not of type 2.
			Vector result = new Vector( 0 );
			Vector streams = null;
			// Each attempt that succeeds sets retry to 0 and leaves the loop. The first failure
			// drops it to 1 and loops again, and the second failure reaches 0 and rethrows the
			// original exception.
			int retry = 2;
			AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
			while( retry > 0 )
				{
				try
					{
					streams = device.getAllStreaming();
					retry = 0;
					}
				catch( Exception e )
					{
					retry--;
					if( retry == 0 ) 
						throw e;
					}
				}
			
			// Stays null only until the loop succeeds; a second failure throws, so every use below
			// sees a real BridgeConfig.
			BridgeConfig bridge = null;
			retry = 2;
			// The variable now holds the bridge unit, so the getStatus switches further down query
			// the bridge, not the DVB-S/S2 unit.
			device = ( AbstractDevice )devices.get( Integer.valueOf( 1 ) );
			while( retry > 0 )
				{
				try
					{
					device.getAllStreaming();
					// The cast and getBridgeConfig run in the same attempt as getAllStreaming, so
					// any of them failing uses up an attempt. Mode 2 is set on the returned object
					// before anything below reads it.
					bridge = ( (BridgeDevice)device ).getBridgeConfig();
					bridge.setMode( ( byte )2 );
					retry = 0;
					}
				catch( Exception e )
					{
					retry--;
					if( retry == 0 ) 
						throw e;
					}
				}
			
			//Read the stream type of the first configured stream...
			byte streamsType = 4;
			// With no streams the type keeps its default of 4, which never equals 2, so only the
			// emptiness checks decide the outcome. Otherwise the first stream's type stands for
			// all of them.
			if( streams.size() > 0 )
				streamsType = ( ( ServiceConfig )streams.get( 0 ) ).getStreamType();
			
			//Check if there is not inconsistency in the configuration
			if( streams.size() == 0 && bridge.getBandwidth() != 0 )
				{
				// Zero streams together with a non-zero bridge bandwidth is treated as a leftover
				// configuration: both units are cleared through reset and an empty list is
				// returned.
				try
					{
					//Remove all streams configuration and bridge...
					reset();
					}
				catch( Exception e )
					{
					// A reset failure is only logged, so getServices still returns its empty list
					// normally.
					OrionReceiver.LOGGER.error( "BAD Streaming Configuration in Orion Receiver: Error removing it.", e );
					}
				
				//Exit and continue...
				return result;
				}
			
			// Exactly one stream yields one row, whatever its type. Two or more streams yield one
			// row each only when the first is type 2 and the bridge bandwidth is 0. Any other
			// case, for example three streams of type 4, or zero streams with bandwidth 0, returns
			// the empty list without touching the units.
			if( streams.size() == 1 )
				{
				//FIRST CHECK THE BRIDGE CHANNELS
				//-----------------
				ServiceConfig stream = ( ServiceConfig )streams.get( 0 );
				
				//Create the Base Object...
				RowItem item = new OrionReceiverService();
				( ( OrionReceiverService )item ).setSettings( stream );
				( ( OrionReceiverService )item ).setBridge( bridge );
				( ( OrionReceiverService )item ).setPcrPid( stream.getPcrPid() );
				// The row is added before its bridge, delivery and link type are settled; the
				// branches below keep changing the same object that is already in the list.
				result.add( item );
	
                // A bridge never set to receive (slot -1: no slot section, BridgeConfig; each row with a
                // bridge sets slot 0, DeviceManager.setReceiveBridge) takes no part in an MPE stream
                // (type 2, as below): the row has no bridge and reads back as each of several does.
                if( bridge.getSlot() == -1 && streamsType == 2 )
                    {
                    ( ( OrionReceiverService )item ).setBridge( null );
                    ( ( OrionReceiverService )item ).setDelivery( stream.getComment(), ( byte )2 );
                    ( ( OrionReceiverService )item ).setLinkType( ( byte )3 );
                    ( ( OrionReceiverService )item ).setIpOutputEnabled( true );
                    }
                // A bridge without a slot section (-1: never configured) has no channels either (BridgeConfig).
                else if( bridge.getSlot() == 0 || bridge.getSlot() == -1 )
                    {
                    //NO BRIDGE CHANNELS
                    if( stream.getInetAddress().isMulticastAddress() )
                        {
                        //MULTICAST
                        //---------
                        ( ( OrionReceiverService )item ).setDelivery( stream.getComment(), ( byte )2 );
                        ( ( OrionReceiverService )item ).setIpOutputEnabled( true );
                        }
                    else
                        {
                        //UP/DOWN
                        //-------
						
						//Check what is the current received Input...
						switch( device.getStatus() )
							{
							// The bridge status picks the delivery value: 1 gives 2, 2 and 5 give
							// 3, 3 gives 1, and any other status gives 5. The second argument is
							// always 2.
							case 1:
								( ( OrionReceiverService )item ).setDelivery( 2, ( byte )2 );
								break;
							case 2:
								( ( OrionReceiverService )item ).setDelivery( 3, ( byte )2 );
								break;
							case 3:
								( ( OrionReceiverService )item ).setDelivery( 1, ( byte )2 );
								break;
							case 5:
								( ( OrionReceiverService )item ).setDelivery( 3, ( byte )2 );
								break;
							default:
								( ( OrionReceiverService )item ).setDelivery( 5, ( byte )2 );
								break;
							}
                        }
                    }
                else
                    {
                    //BRIDGE
                    //-------
                    int peerPort = 0;
                    // The peer port is whichever of the bridge's two ports the stream is not on.
                    // With bridge port 5000 and source port 5001, a stream on 5000 gets peer 5001
                    // and a stream on 6000 gets 5000.
                    if( stream.getPort() == bridge.getPort() )
                        peerPort = bridge.getSourcePort();
                    else
                        peerPort = bridge.getPort();
					
					// The peer host is always the bridge's address, whichever port was chosen.
					PeerEndpoint peer = new PeerEndpoint( bridge.getAddress(), peerPort );
                    ( ( OrionReceiverService )item ).addPeer( peer );
					
					//Check what is the current received Input...
					switch( device.getStatus() )
						{
						// Same mapping as the branch without a bridge, except that status 5 has no
						// case here and falls to the default, giving 5 instead of 3.
						case 1:
							( ( OrionReceiverService )item ).setDelivery( 2, ( byte )2 );
							break;
						case 2:
							( ( OrionReceiverService )item ).setDelivery( 3, ( byte )2 );
							break;
						case 3:
							( ( OrionReceiverService )item ).setDelivery( 1, ( byte )2 );
							break;
						default:
							( ( OrionReceiverService )item ).setDelivery( 5, ( byte )2 );
							break;
						}
                    }
				//-----------------
				}
			else if( streams.size() > 1 && streamsType == 2 )
				{				
				//Check if there is not inconsistency in the configuration
				if( bridge.getBandwidth() != 0 )
					{
					// Several type-2 streams with a non-zero bridge bandwidth are handled like the
					// zero-stream case: reset, log any reset failure, and return an empty list.
					try
						{
						//Remove all streams configuration and bridge...
						reset();
						}
					catch( Exception e )
						{
						OrionReceiver.LOGGER.error( "BAD Streaming Configuration in Orion Receiver: Error removing it.", e );
						}
					
					//Exit and continue...
					return result;
					}
				
				//There is MULTI MUX Services running
				for( int i = 0; i < streams.size(); i++ )
					{
					//Get the stream settings...
					ServiceConfig stream = ( ServiceConfig )streams.get( i );
				
					//Create the Base Object...
					RowItem item = new OrionReceiverService();
					( ( OrionReceiverService )item ).setSettings( stream );
					
					( ( OrionReceiverService )item ).setDelivery( stream.getComment(), ( byte )2 );
					( ( OrionReceiverService )item ).setLinkType( ( byte )3 );
					( ( OrionReceiverService )item ).setIpOutputEnabled( true );
					( ( OrionReceiverService )item ).setPcrPid( stream.getPcrPid() );
					// Every multi-stream row has no bridge or peer, takes its delivery from the
					// stream's comment, and gets link type 3 with IP output on. This matches the
					// single type-2 stream whose bridge has slot -1.
					result.add( item );
					}
				}
			
			return result;
			}
		catch( NetException ne )
			{
			// Both handlers log and then rethrow the same exception object, so callers still see
			// the original type.
			LOGGER.error( "Error loading the streaming services configured.", ne );
			throw ne;
			}
		catch( Exception e )
			{
			LOGGER.error( "Error loading the streaming services configured.", e );
			throw e;
			}
		}
	
	/**
	 * Clears the bridge first, then the DVB-S/S2 unit, each with two attempts; if the bridge fails
	 * twice, the DVB-S/S2 unit is left untouched. The thrown NetException has a fixed message, so
	 * the cause survives only in the log.
	 */
	@Override
	public final void reset() throws NetException
		{
		int retry = 2;
		while( retry > 0 )
			{
			try
				{
				AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 1 ) );
				device.deleteAllServices();
				retry = 0;
				}
			catch( Exception e )
				{
				retry--;
				LOGGER.error( "Error Removing/Reseting ALL Services (BRIDGE).", e );
				if( retry == 0 )
					throw new NetException( "Error Removing ALL Services from an Orion Receiver Device" );
				}
			}
		
		retry = 2;
		while( retry > 0 )
			{
			try
				{
				// deleteAllServices and removeAllServices share one attempt, so if
				// removeAllServices fails, the retry runs deleteAllServices again as well.
				AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
				device.deleteAllServices();
				device.removeAllServices();
				retry = 0;
				}
			catch( Exception e )
				{
				retry--;
				LOGGER.error( "Error Removing/Reseting ALL Services (DVB-S/S2).", e );
				if( retry == 0 )
					throw new NetException( "Error Removing ALL Services from an Orion Receiver Device" );
				}
			}
		}
	
	/**
	 * Items of any other type are ignored. For a row with a bridge, all of the bridge's services
	 * are deleted before the DVB-S/S2 unit deletes this row's settings. A bridge failure on both
	 * attempts throws before the DVB-S/S2 unit is touched.
	 */
	@Override
	public final void disableService( BaseStream item ) throws NetException
		{
		//Remove/Disable Service.
		if( item instanceof OrionReceiverService )
			{
			OrionReceiverService service = ( OrionReceiverService )item;
			if( service.hasBridge() )
				{
				int retry = 2;
				while( retry > 0 )
					{
					try
						{
						AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 1 ) );
						device.deleteAllServices();
						retry = 0;
						}
					catch( Exception e )
						{
						retry--;
						LOGGER.error( "Error deleting Services (BRIDGE).", e );
						if( retry == 0 )
							throw new NetException( "Error deleting Services from an Orion Receiver Device" );
						}
					}
				}

			int retry = 2;
			while( retry > 0 )
				{
				try
					{
					// Only this row's settings are deleted on the DVB-S/S2 unit, while the bridge
					// step above removes every bridge service.
					AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
					device.deleteService( service.getSettings() );
					retry = 0;

					}
				catch( Exception e )
					{
					retry--;
					LOGGER.error( "Error deleting Services (DVB-S/S2).", e );
					if( retry == 0 )
						throw new NetException( "Error deleting Services from an Orion Receiver Device" );
					}
				}
			}
		}

	/**
	 * Unlike the other service methods there is no type check here, so an item that is not an
	 * OrionReceiverService throws ClassCastException. The steps are: tune and apply the service on
	 * the DVB-S/S2 unit, mark the row with delivery 3 and inactive, then apply the row's bridge
	 * configuration if it has one. A UserActionAbortException in either step returns at once
	 * without throwing, skipping everything after it.
	 */
	@Override
	public final void createPmt( BaseStream item, ProgressDialog progress ) throws NetException
		{
		//Update the progress dialog:
		if( progress != null )
			{
			// progress may be null; it is passed on as it is to setService and applyConfig.
			progress.reportProgress( "Initializing structures...", 5.0F );
			progress.setScale( 0.0F );
			}
		
		//Create PMT Service.
		OrionReceiverService service = ( OrionReceiverService )item;                                            

		//Set the Satellite Settings...
		int retry = 2;
		while( retry > 0 )
			{
			try
				{
				DvbsDevice device = ( DvbsDevice )devices.get( Integer.valueOf( 0 ) );
				ServiceConfig settings = service.getSettings();
				try
					{
					// A tuning failure is logged and swallowed inside the attempt, so setService
					// still runs. Only a setService failure uses up an attempt, and the retry
					// tunes again first.
					device.tuneChannel( settings.getSource(), settings.getVersion(), settings.getEncryptionType(), false );
					}
				catch( Exception e )
					{
					OrionReceiver.LOGGER.error("Error tunning satellite input for an Orion Receiver Service.",e);
					}
				device.setService( settings, progress );
				// The row's PCR PID is refreshed from the settings object only after setService on
				// that object has succeeded.
				service.setPcrPid( settings.getPcrPid() );
				retry = 0;
				} 
			catch (UserActionAbortException uaae)
				{
				//User has canceled the operation.
				return;
				} 
			catch ( Exception e )
				{
				retry--;
				LOGGER.error( "General Error Setting satellite Inputs for an Orion Receiver Service.", e );
				if( retry == 0 )
					throw new NetException( "Error to start an Orion Receiver Device." );
				}
			}

		// Reached only when the DVB-S/S2 step succeeded. The row is marked inactive before the
		// bridge step, and a bridge failure does not change that.
		service.setDelivery( 3, ( byte )2 );

		//Set the Service Settings.
		service.setActive( false );
		
		//Set the BRIDGE Settings
		retry = 2;
		while( retry > 0 )
			{
			try
				{
				BridgeDevice device = ( BridgeDevice )devices.get( Integer.valueOf( 1 ) );
				BridgeConfig settings = service.getBridge();
				// A row without a bridge skips the bridge unit and counts as done. Otherwise
				// bandwidth 1 is set on the row's own BridgeConfig object before it is applied.
				if( settings != null )
					{
					settings.setBandwidth( 1 );
					device.applyConfig( settings, progress );
					}
				retry = 0;
				} 
			catch (UserActionAbortException uaae)
				{
				//User has canceled the operation.
				return;
				}
			catch ( LicenceException le )
				{
				// A LicenceException that fails both attempts becomes a NetException carrying its
				// message, while other failures get a fixed message.
				retry--;
				LOGGER.error( "Error Setting the BRIDGE Configuration for an Orion Receiver Service.", le );
				if( retry == 0 )
					throw new NetException( le.getMessage() );
				}
			catch ( Exception e )
				{
				retry--;
				LOGGER.error( "General Error Settings the BRIDGE Configuration for an Orion Receiver Service.", e );
				if( retry == 0 )
					throw new NetException( "Error to start an Orion Receiver Device." );
				}
			}
		}
	
	/**
	 * Other item types are ignored. The DVB-S/S2 service starts first, then bridge stream mode 1
	 * is set if the row has a bridge. If the bridge step fails twice, the DVB-S/S2 service stays
	 * started and the row's delivery is not updated.
	 */
	@Override
	public final void enableService( BaseStream item ) throws NetException
		{
		//Enable Service.
		if( item instanceof OrionReceiverService )
			{
			//Resume/Start PMT Service.
			OrionReceiverService service = ( OrionReceiverService )item;
			
			//Resume/Start Orion Service...
			int retry = 2;
			while( retry > 0 )
				{
				try
					{
					AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
					device.startService( service.getSettings() );
					retry = 0;
					}
				catch( Exception e )
					{
					retry--;
					LOGGER.error( "Error Resuming Orion Receiver Service (DVB-S/S2).", e );
					if( retry == 0 )
						throw new NetException( "Error to start an Orion Service." );
					}
				}

			//Is there still a BRIDGE CONFIG???
			if( service.hasBridge() )
				{
				//Resume/Start Bridge Service...
				retry = 2;
				while( retry > 0 )
					{
					try
						{
						BridgeDevice device = ( BridgeDevice )devices.get( Integer.valueOf( 1 ) );
						device.setStreamMode( 1 );
						retry = 0;
						}
					catch( Exception e )
						{
						retry--;
						LOGGER.error( "Error Resuming Orion Receiver Service (BRIDGE).", e );
						if( retry == 0 )
							throw new NetException( "Error to start an Orion Service." );
						}
					}
				}
			// Reached only when every step succeeded; the second argument 0 differs from the 2
			// that getServices and createPmt use.
			service.setDelivery( 3, ( byte )0 );
			}
		}
	
	/**
	 * Works in the reverse order of enableService: bridge stream mode is disabled first, then the
	 * DVB-S/S2 service is stopped. The row gets delivery 1 with second argument 0 only after both
	 * succeed; any step failing twice throws and leaves the delivery unchanged.
	 */
	@Override
	public final void stopService( BaseStream item ) throws NetException
		{
		//Disable Service. 
		if( item instanceof OrionReceiverService )
			{
			OrionReceiverService service = ( OrionReceiverService )item;
			
			//Is there still a BRIDGE CONFIG???
			if( service.hasBridge() )
				{
				//Stop/Disable Bridge Service...
				int retry = 2;
				while( retry > 0 )
					{
					try 
						{
						BridgeDevice device = ( BridgeDevice )devices.get( Integer.valueOf( 1 ) );
						device.disableStreamMode();
						retry = 0;
						}
					catch( Exception e )
						{
						retry--;
						LOGGER.error( "Error Resuming Orion Receiver Service (BRIDGE).", e );
						if( retry == 0 )
							throw new NetException( "Error to start an Orion Service." );
						}
					}
				}
			
			//Stop/Pause Service...
			int retry = 2;
			while( retry > 0 )
				{
				try 
					{
					AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
					device.stopService( service.getSettings() );
					retry = 0;
					}
				catch( Exception e )
					{
					retry--;
					LOGGER.error( "Error Stopping Orion Receiver Service (DVB-S/S2).", e );
					if( retry == 0 )
						throw new NetException( "Error to stop an Orion Service." );
					}
				}
			
			service.setDelivery( 1, ( byte )0 );
			}
		}
	
	/**
	 * The bridge pair is added first and the DVB-S/S2 pair second, while writeGeneralConfig sends
	 * pair 0 to the bridge and pair 1 to the DVB-S/S2 unit. Name, server address, type and active
	 * flag come from the DVB-S/S2 unit alone.
	 */
	@Override
	public final AddressConfig readGeneralConfig() throws NetException
		{
		//Reading network configuration
		AddressConfig config = new AddressConfig();
		
		int retry = 2;
		while( retry > 0 )
			{
			try
				{
				//BRIDGE
				AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 1 ) );
				AddressConfig bridge = device.getIpSettings();
				// Only the first address pair of each unit is read.
				config.addAddressPair( bridge.getLocalAddress( 0 ), bridge.getRemoteAddress( 0 ) );
				retry = 0;
				}
			catch( Exception e )
				{
				retry--;
				LOGGER.error( "Error to get the IP Configuration of Orion Receiver (BRIDGE).", e );
				if( retry == 0 )
					throw new NetException( "Error to get IP Configuration of Orion Receiver." );
				}
			}
		
		retry = 2;
		while( retry > 0 )
			{
			try
				{
				//MASTER - DVB-S/S2
				AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
				AddressConfig master = device.getIpSettings();
				config.setName( master.getName() );
				config.setServerAddress( master.getServerAddress() );
				config.setType( master.getType() );
				config.setActive( master.isActive() );
				config.addAddressPair( master.getLocalAddress( 0 ), master.getRemoteAddress( 0 ) );
				retry = 0;
				}
			catch( Exception e )
				{
				retry--;
				LOGGER.error( "Error to get the IP Configuration of Orion Receiver (DVB-S/S2).", e );
				if( retry == 0 )
					throw new NetException( "Error to get IP Configuration of Orion Receiver." );
				}
			}
		
		return config;
		}
	
	/**
	 * Works in two phases. Both units' current settings are read and edited in memory first, so a
	 * read failure changes neither unit. Then they are written, bridge before DVB-S/S2, so a
	 * DVB-S/S2 write failure leaves the bridge already written and the DVB-S/S2 unit unchanged.
	 */
	@Override
	public final void writeGeneralConfig( AddressConfig config, boolean persistent ) throws NetException
		{
		//setting network configuration
		int retry = 2;
		// Fetched once outside the loop; both read attempts and the later write use this same
		// reference.
		AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 1 ) );
		AddressConfig bridge = null;
		while( retry > 0 )
			{
			try
				{
				//Get the Settings and change the values...
				bridge = device.getIpSettings();
				bridge.setName( config.getName() );
				bridge.setServerAddress( config.getServerAddress() );
				
				//Set the first address pair
				bridge.setAddressPair( config.getLocalAddress( 0 ), config.getRemoteAddress( 0 ), 0 );

				// The bridge's active flag is forced off whatever the config says; only the
				// DVB-S/S2 unit takes config.isActive().
				bridge.setActive( false );//Be sure that it is set to false
				bridge.setType( config.getType() );
				retry = 0;
				}
			catch( Exception e )
				{
				retry--;
				LOGGER.error( "Error to set the IP Configuration of Orion Receiver (BRIDGE).", e );
				if( retry == 0 )
					throw new NetException( "Error to set IP Configuration of Orion Receiver." );
				}
			}
		
		retry = 2;
		AbstractDevice masterDevice = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
		AddressConfig master = null;
		while( retry > 0 )
			{
			try
				{
				//Set the second address pair on the DVB-S/S2 device
				master = masterDevice.getIpSettings();
				master.setName(config.getName());
				master.setServerAddress(config.getServerAddress());
				// Pair 1 of the given config goes into slot 0 of the DVB-S/S2 unit, just as pair 0
				// went into slot 0 of the bridge.
				master.setAddressPair(config.getLocalAddress(1),config.getRemoteAddress(1),0);
				master.setActive(config.isActive());
				master.setType(config.getType());
				retry = 0;
				}
			catch( Exception e )
				{
				retry--;
				LOGGER.error( "Error to set the IP Configuration if Orion Receiver (DVB-S/S2).", e );
				if( retry == 0 )
					throw new NetException( "Error to set IP Configuration of Orion Receiver." );
				}
			}
		
		//WRITE THE BRIDGE SETTINGS
		retry = 2;
		// persistent is passed straight to each unit's setIpSettings.
		while( retry > 0 )
			{
			try
				{
				//Set the configuration to the device and persist it...
				device.setIpSettings( bridge, persistent );
				retry = 0;
				}
			catch( Exception e )
				{
				retry--;
				LOGGER.error( "Error to set the IP Configuration if Orion Receiver (BRIDGE).", e );
				if( retry == 0 )
					throw new NetException( "Error to set IP Configuration of Orion Receiver." );
				}
			}
		
		//WRITE THE MASTER SETTINGS
		retry = 2;
		while( retry > 0 )
			{
			try
				{
				//Set the configuration to the device and persist it...
				masterDevice.setIpSettings( master, persistent );
				retry = 0;
				}
			catch( Exception e )
				{
				retry--;
				LOGGER.error( "Error to set the IP Configuration if Orion Receiver (DVB-S/S2).", e );
				if( retry == 0 )
					throw new NetException( "Error to set IP Configuration of Orion Receiver." );
				}
			}
		}
	
	/**
	 * Checks that both units belong to one receiver: the bridge's first slot must report device
	 * type 32, and the DVB-S/S2 unit's first slot must be sameAs the bridge's primary ID. Any
	 * exception in either block, including a slot array shorter than two, is logged and replaced
	 * by a NetException.
	 */
	@Override
	public final DeviceId[] getSlotInfos() throws NetException
		{
		// Only index 1 is filled in, with the bridge's primary address and code; index 0 is
		// returned as a fresh DeviceId.
		DeviceId[] result = new DeviceId[ 2 ];
		result[ 0 ] = new DeviceId();
		result[ 1 ] = new DeviceId();

		DeviceId[] slots = null;
		
		//Read the IDs of the BRIDGE
		try
			{
			AbstractDevice dvbDevice = ( AbstractDevice )devices.get( Integer.valueOf( 1 ) );
			// A failed type check throws a bare Exception so that the shared catch below turns it
			// into the NetException. The bridge's primary and secondary units are assigned only
			// after the check passes.
			slots = dvbDevice.getDriver().getSlotInfos();
			//We check only the first...
			if( slots[ 0 ].getDeviceType() != 32 )
				throw new Exception();
			
			dvbDevice.setPrimaryUnit( slots[ 0 ] );
			dvbDevice.setSecondaryUnit( slots[ 1 ] );
			
			//Keep the BRIDGE primary ID to compare it with the DVB-S/S2 one
			result[ 1 ].setDeviceAddress( slots[ 0 ].getDeviceAddress() );
			result[ 1 ].setDeviceCode( slots[ 0 ].getDeviceCode() );
			}
		catch( Exception e )
			{
			LOGGER.error( "Error to get the Product Information of Orion Receiver (BRIDGE).", e );
			throw new NetException( "Error to get the Product Information of Orion Receiver." );
			}
		
		try
			{
			AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
			slots = device.getDriver().getSlotInfos();
			
			//We can only compare vs the BRIDGE Primary
			if( !slots[ 0 ].sameAs( result[ 1 ] ) )
				throw new Exception();
			
			// Assigned only when the DVB-S/S2 primary matched; by then the bridge units were
			// already assigned, even if this match fails.
			device.setPrimaryUnit( slots[ 0 ] );
			device.setSecondaryUnit( slots[ 1 ] );
			}
		catch( Exception e )
			{
			LOGGER.error( "Error to get the Product Information of Orion Receiver (DVB-S/S2).", e );
			throw new NetException( "Error to get the Product Information of Orion Receiver." );
			}
		
		return result;
		}
	
	/**
	 * This method and the tuner, scan and CAM methods that follow delegate straight to the
	 * DVB-S/S2 unit's driver, with no retry or logging, so driver exceptions reach the caller
	 * unchanged.
	 */
	@Override
	public final Hashtable scanMuxes( Hashtable connected, int satPos, ProgressDialog progress ) throws NetException 
		{
		AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
		return device.getDriver().scanMuxes( connected, satPos, progress );
		}
	
	@Override
	public final TStream scanMux( TuningParams params, int index, ProgressDialog progress, boolean realTimeStatStore, byte quality ) throws LicenceMessageException, NetException 
		{
		AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
		return device.getDriver().scanMux( params, index, progress, realTimeStatStore, quality );
		}
	
	@Override
	public final Network scanTransponder( TuningParams params, int index, ProgressDialog progress ) throws LicenceMessageException, NetException 
		{
		AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
		return device.getDriver().scanTransponder( params, index, progress );
		}
	
	@Override
	public final TuningParams getTransponder()
		{
		AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
		return device.getDriver().getTransponder();
		}
	
	@Override
	public final void configureTuner(SatelliteLink info, TuningParams tr, int threshold, byte options) throws NetException
		{
		//Set the Satellite Settings...
		AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
		device.getDriver().configureTuner( info, tr, threshold, options );
		}
	
	@Override
	public final SatelliteLink readTunerConfig() throws NetException
		{
		AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
		return device.getDriver().readTunerConfig();
		}
	
	@Override
	public final SatelliteLink getSlaveConfig() 
		{
		AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
		return device.getDriver().getSlaveConfig();
		}
	
	@Override
	public final SatelliteLink readConfigFromAddress (InetAddress address ) throws LicenceException2, NoPermissionException
		{
		AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
		return device.getDriver().readConfigFromAddress( address );
		}
	
	@Override
	public final void resetTuner() throws TunerReinitException
		{
		AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
		device.getDriver().resetTuner();
		}
	
	/**
	 * Calls tuneChannel on the DVB-S/S2 unit directly rather than on its driver, so that unit must
	 * be a DvbsDevice or the cast throws ClassCastException.
	 */
	@Override
	public final void tune( TuningParams parms, int expectedPlpId, byte expectedSrsId, boolean noAutomaticRetune ) throws LicenceMessageException, TunerReinitException, NetException
		{
		//Set the Satellite Settings...
		DvbsDevice device = ( DvbsDevice )devices.get( Integer.valueOf( 0 ) );
		device.tuneChannel( parms, expectedPlpId, expectedSrsId, noAutomaticRetune );
		}
	
	@Override
	public final void configureSlave( AbstractDevice dev, SatelliteLink info, boolean disableOthers, boolean overwrite ) throws NetException, LicenceException2
		{
		AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
		device.getDriver().configureSlave( dev, info, disableOthers, overwrite );
		}
	
	/**
	 * Reads the bridge's endpoints, then the DVB-S/S2 unit's, and appends them to newSAPs in that
	 * order, skipping any whose describe() text was already appended in this call. For example,
	 * bridge A, B and DVB-S/S2 B, C append A, B, C. Entries that newSAPs held before the call are
	 * not compared.
	 */
	@Override
	public final void readDestinations( Vector newSAPs ) throws NetException
		{
		Vector dests = new Vector( 0 );
		Vector bridgeEndPoints = new Vector( 0 );
		int retry = 2;
		while( retry > 0 )
			{
			try
				{
				//Get the Destinations from the BRIDGE...
				AbstractDevice bridge = ( AbstractDevice )devices.get( Integer.valueOf( 1 ) );
				bridge.getDriver().readDestinations( bridgeEndPoints );
				retry = 0;
				}
			catch( Exception e )
				{
				retry--;
				LOGGER.error( "Error to getting SAP Configuration of Orion Receiver (BRIDGE).", e );
				if( retry == 0 )
					throw new NetException( "Error to get SAP Configuration of Orion Receiver." );
				}
			}

		retry = 2;
		while( retry > 0 )
			{
			try
				{
				//Get the Destinations from the DVB-S/S2
				AbstractDevice master = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
				master.getDriver().readDestinations( dests );
				retry = 0;
				}
			catch( Exception e )
				{
				retry--;
				LOGGER.error( "Error to get SAP Configuration of Orion Receiver (DVB-S/S2).", e );
				if( retry == 0 )
					throw new NetException( "Error to get SAP Configuration of Orion Receiver." );
				}
			}
		
		//Do not repeat...
		Vector repeat = new Vector( 0 );
		
		//First the BRIDGE
		for( int i = 0; i < bridgeEndPoints.size(); i++ )
			{
			Endpoint newSAP = ( Endpoint )bridgeEndPoints.get( i );
			// Duplicates are detected by the describe() text, since the Vector holds strings and
			// contains compares them with equals.
			if( !repeat.contains( newSAP.describe() ) )
				{
				repeat.add( newSAP.describe() );
				newSAPs.add( newSAP );
				}
			}
		
		//Now the DVB-S/S2
		for( int i = 0; i < dests.size(); i++ )
			{
			Endpoint newSAP = ( Endpoint )dests.get( i );
			if( !repeat.contains( newSAP.describe() ) )
				{
				repeat.add( newSAP.describe() );
				newSAPs.add( newSAP );
				}
			}
		}
	
	/**
	 * The same option and list go to the bridge and then to the DVB-S/S2 unit. If the DVB-S/S2
	 * write fails twice, the bridge keeps the new destinations.
	 */
	@Override
	public final void setDestinations( int option, Vector newSAPs ) throws NetException
		{
		int retry = 2;
		while( retry > 0 )
			{
			try
				{
				//Set the Destinations from the BRIDGE...
				AbstractDevice bridge = ( AbstractDevice )devices.get( Integer.valueOf( 1 ) );
				bridge.getDriver().setDestinations( option, newSAPs );
				retry = 0;
				}
			catch( Exception e )
				{
				retry--;
				LOGGER.error( "Error to setting SAP Configuration of Orion Receiver (BRIDGE).", e );
				if( retry == 0 )
					throw new NetException( "Error to set SAP Configuration of Orion Receiver." );
				}
			}

		retry = 2;
		while( retry > 0 )
			{
			try
				{
				//Set the Destinations in the DVB-S/S2
				AbstractDevice master = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
				master.getDriver().setDestinations( option, newSAPs );
				retry = 0;
				}
			catch( Exception e )
				{
				retry--;
				LOGGER.error( "Error to set SAP Configuration of Orion Receiver (DVB-S/S2).", e );
				if( retry == 0 )
					throw new NetException( "Error to set SAP Configuration of Orion Receiver." );
				}
			}
		}
	
	/**
	 * Input switching touches only the bridge unit and has no retry. A LicenceException is logged
	 * and rethrown as it is; any other failure, such as a missing or wrongly typed unit, becomes a
	 * LicenceException with a fixed message.
	 */
	public final void switchInput( byte input ) throws LicenceException
		{
		try
			{
			BridgeDevice device = ( BridgeDevice )devices.get( Integer.valueOf( 1 ) );
			device.switchInput( input );
			}
		catch( LicenceException le )
			{
			LOGGER.error("ERROR!! To switch the Input in ORION Receiver:" + le.toString());
			throw le;
			}
		catch( Exception e )
			{
			LOGGER.error("General error to switch the Input in ORION Receiver:" + e.toString());
			throw new LicenceException( "General error to switch the Input in ORION Receiver." );
			}
		}
	
	/**
	 * CAM slot queries and commands go to the DVB-S/S2 unit's driver only.
	 */
	@Override
	public final CamSlotInfo getSlotInfo( int slot )
		{
		AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
		return device.getDriver().getSlotInfo( slot );
		}
	
	@Override
	public final void sendCommand( int slot, int cmd ) throws NetException
		{
		AbstractDevice device = ( AbstractDevice )devices.get( Integer.valueOf( 0 ) );
		device.getDriver().sendCommand( slot, cmd );
		}
	
	/**
	 * Starts every unit's driver in the map's iteration order, which HashMap does not define. A
	 * NetException from one unit does not stop the others: each message is collected and all are
	 * thrown together as one NetException. Any other exception ends the loop at once.
	 */
	@Override
	public final void start() throws NetException
		{
		String exceptions = "";
		Iterator iter = devices.values().iterator();
		while( iter.hasNext() )
			{
			try
				{
				AbstractDevice device = ( AbstractDevice )iter.next();
				device.getDriver().start();
				}
			catch( NetException e )
				{
				// Each message gets a trailing newline, so two failures give two lines in the
				// combined message.
				exceptions += e.getMessage() + '\n';
				}
			}
		if( !exceptions.equals( "" ) )
			{
			throw new NetException( exceptions );
			}
		}
	
	/**
	 * Unlike start, the first driver that throws ends the loop, and later units are not resynced.
	 */
	@Override
	public final void resync() throws NetException
		{
		// Each unit must answer for the receiver (DeviceManager.resetDevices keeps the open one).
		Iterator iter = devices.values().iterator();
		while( iter.hasNext() )
			( ( AbstractDevice )iter.next() ).getDriver().resync();
		}
	
	/**
	 * Stops each driver in map order; the first exception propagates, and the remaining drivers
	 * are not stopped.
	 */
	@Override
	public final void stop() throws NetException
		{
		Collection devs = devices.values();
		Iterator iter = devs.iterator();
		while( iter.hasNext() )
			{
			AbstractDevice dev = ( AbstractDevice )iter.next();
			dev.getDriver().stop();
			}
		}
	}
