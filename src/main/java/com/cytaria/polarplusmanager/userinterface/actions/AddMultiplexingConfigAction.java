/*
 * Parses a multiplexing configuration file and passes its services and simulcrypt settings to the
 * IP multiplexer, reporting progress through the dialog that the parent load action hands to
 * loadConfiguration. A parse failure is logged and rethrown as a LicenceException with the same
 * message, so nothing is applied to the device.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.ProgressDialog;
import zenraro.application.user.UserActionAbortException;
import zenraro.NetException;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;
import com.cytaria.polarplusmanager.xml.MultiplexConfigParser;

import java.util.Vector;

/**
 * Adds the multiplexed services of a configuration file to the IP multiplexer. Unlike
 * LoadMultiplexingAction, the services already on the device are not stopped and removed first.
 */
public final class AddMultiplexingConfigAction extends LoadStreamingConfigurationAction {

	public AddMultiplexingConfigAction() {
		super("Add Multiplexing Configuration");
		this.actionId = 400;
		this.streamingLabel = "Multiplexing";
	}

	@Override
	protected final void loadConfiguration(String filepath, AbstractDevice device, final ProgressDialog pdialog)
			throws UserActionAbortException, LicenceException {
		pdialog.reportProgress("Loading XML information ...", (float) 10.0);
		SimulcryptConfig simulData = null;
		Vector routing = null;
		try {
			// True only when a secondary unit exists and is active; no secondary unit, or an
			// inactive one, gives false, and the parser is built with that flag.
			final boolean protectedDevice = (device.getSecondaryUnit() == null || !device.getSecondaryUnit().isActive()) ? false : true;
			final MultiplexConfigParser parser = new MultiplexConfigParser(filepath, protectedDevice);
			parser.parse();
			routing = parser.getServices();
			simulData = parser.getSimulCrypt();
		}
		catch (NetException e) {
			this.LOGGER.error("Error loading the Multiplexing Configuration.", e);
			// Only a NetException is turned into a LicenceException here; any other exception from
			// the parser passes through unchanged.
			throw new LicenceException(e.getMessage());
		}
		// Only IP multiplexers offer this action.
		((IpmuxDevice) device).applyConfiguration(simulData, routing, pdialog);
	}
}
