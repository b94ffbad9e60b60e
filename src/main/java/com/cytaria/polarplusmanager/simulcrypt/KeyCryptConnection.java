/*
 * Drives a KeyCrypt device through the inherited newDriver: it reads and writes the device
 * configuration, starts and stops simulcrypt, and writes the general address settings. Driver
 * NetExceptions become LicenceExceptions that carry their message. Other failures become
 * LicenceExceptions with a fixed message naming the device address. writeGeneralConfig differs: it
 * passes NetException through unchanged and wraps other failures in a new NetException.
 */
package com.cytaria.polarplusmanager.simulcrypt;

import zenraro.NetException;
import zenraro.application.user.AddressConfig;
import zenraro.application.user.DeviceController;
import zenraro.application.user.NoPermissionException;
import zenraro.newDriver.descriptors.AddressPairDescriptor;

import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;

import java.util.Vector;

public final class KeyCryptConnection extends DeviceController {

	/**
	 * Connection setup is left to DeviceController, whose constructor declares
	 * NoPermissionException and LicenceException2.
	 */
	public KeyCryptConnection(AbstractDevice record, int connectionTimeout) throws NoPermissionException, LicenceException2 {

		super(record, connectionTimeout);
	}

	public Vector getConfiguration() throws LicenceException {
		Vector result = null;

		try {
			Vector keyCrypt = new Vector(1);
			// device type used as search filter
			keyCrypt.add(new Byte((byte) 5));
			// Only devices matching the type filter come back from the driver.
			Vector devices = newDriver.findDevices( keyCrypt );

			result = new Vector( 0 );
			// With no matching device the result stays an empty Vector rather than null.
			if ( devices.size() > 0 ) {
				result = newDriver.getConfigurations( devices );
			}
		} catch ( NetException e ) {
			throw new LicenceException("ERROR getting configuration from the KeyCrypt " + newDriver.getAddress().getHostAddress() + " (" + e.getMessage()+ ")");
		} catch ( Exception e ) {
			throw new LicenceException("General ERROR getting configuration from the KeyCrypt " + newDriver.getAddress().getHostAddress());
		}

		return( result );
	}

	public void setConfiguration(Vector configuration) throws LicenceException {
		try {
			newDriver.setConfiguration( configuration );
		} catch ( NetException e ) { 
			// Logged together with the cause before wrapping, since the LicenceException keeps
			// only the message text.
			LOGGER.debug("ERROR setting configuration in the KeyCrypt " + newDriver.getAddress().getHostAddress(), e);
			throw new LicenceException("ERROR setting configuration in the KeyCrypt " + newDriver.getAddress().getHostAddress() + " (" + e.getMessage()+ ")");
		} catch ( Exception e ) { 
			LOGGER.debug("ERROR setting configuration in the KeyCrypt " + newDriver.getAddress().getHostAddress(), e);
			throw new LicenceException("General ERROR setting configuration in the KeyCrypt " + newDriver.getAddress().getHostAddress());
		}
	}

	public void startSimulcrypt() throws LicenceException {
		try {
		    newDriver.startSimulcrypt((byte) -1);
		}
		catch ( NetException e ) { throw new LicenceException( e.getMessage() ); }
		catch ( Exception e ) { throw new LicenceException( "Error starting simulcrypt." ); }
	    }
	  
	    public void stopSimulcrypt() throws LicenceException {
		try { newDriver.stopSimulcrypt(); }
		catch ( NetException e ) { throw new LicenceException( e.getMessage() ); }
		catch ( Exception e ) { throw new LicenceException( "Error stoping simulcrypt." ); }
	    }

	
	/**
	 * Set all known network cards addresses in the device, next to the indicated general configuration parameters
	 */
	@Override
	public void writeGeneralConfig( AddressConfig config, boolean simulcrypt ) throws NetException {
		try {
			Vector addresses = new Vector( 1 );

			AddressPairDescriptor pair = null;
			// One address pair is built for each configured index; with zero addresses an empty
			// list is sent.
			for ( int i = 0; i < config.getAddressCount(); i++ ) {
				pair = new AddressPairDescriptor( config.getLocalHostAddress(i), config.getRemoteHostAddress(i) );
				addresses.add( pair );
			}

			this.newDriver.writeGeneralConfig( config.getName(), config.isActive(), config.getServerAddress(), addresses, simulcrypt );
		} catch ( NetException e ) { throw e; }
		catch ( Exception e ) { throw new NetException( "Error setting the Device General Configuration" ); }
	}

}
