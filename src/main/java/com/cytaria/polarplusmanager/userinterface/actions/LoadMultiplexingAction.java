/*
 * Loads a multiplexing configuration from an XML file into the current device, overriding the
 * loadConfiguration step of the inherited streaming configuration load. It stops streaming on the
 * device and parses the file with MultiplexConfigParser. From the file it gets the service
 * routing, the simulcrypt data and a string naming programs with encryption problems. The routing
 * and simulcrypt data go to the device, and the progress dialog is passed along. Parser
 * NetExceptions are logged and rethrown as LicenceException.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.UserActionAbortException;
import zenraro.NetException;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;
import com.cytaria.polarplusmanager.xml.MultiplexConfigParser;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.util.Vector;

import javax.swing.JOptionPane;

public final class LoadMultiplexingAction extends LoadStreamingConfigurationAction {

	public LoadMultiplexingAction() {
		super("Load Multiplexing Configuration");
		this.actionId = 82;
		// streamingLabel feeds the dialog title below, giving "Load Multiplexing Configuration".
		this.streamingLabel = "Multiplexing";
	}
	
	
	@Override
	protected final void loadConfiguration(String filepath, AbstractDevice device, final ProgressDialog pdialog) throws UserActionAbortException, LicenceException {
		// Progress is reported at 2 and then at 10 here; the same dialog is passed on to
		// applyConfiguration.
		pdialog.reportProgress("Removing Services ...", (float) 2.0);
		DeviceManager.getInstance().stopStreaming (device);
		
		pdialog.reportProgress("Loading XML information ...", (float) 10.0);
		
		SimulcryptConfig simulData = null;
		Vector routing = null;
		String programProblems = null;
		
		try {
			// check if it's a protected device or not
			final boolean protectedDevice = (device.getSecondaryUnit() == null || !device.getSecondaryUnit().isActive()) ? false : true;
			final MultiplexConfigParser parser = new MultiplexConfigParser(filepath, protectedDevice);
			parser.parse();
			routing = parser.getServices();
			simulData = parser.getSimulCrypt();
			programProblems = parser.getProgramNames();
		}
		catch (NetException e) {
			this.LOGGER.error("Error loading the Streaming Services Configuration.", e);
			throw new LicenceException(e.getMessage());
		}
		
		// The cast is not guarded, so a device that is not an IpmuxDevice throws
		// ClassCastException out of this method.
		final IpmuxDevice ipmuxDevice = (IpmuxDevice) device;
		ipmuxDevice.applyConfiguration(simulData, routing, pdialog);
		
		// An empty string means no problems. Any other value is shown in a warning after the
		// configuration has already been applied.
		if (!programProblems.equals("")) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),"There was encryption inconsistencies in " + programProblems + ".\n" +
					"The encryption information in these outputs may have been modified.", "Load " + streamingLabel + " Configuration", 
					JOptionPane.DEFAULT_OPTION , JOptionPane.WARNING_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		
	}
	
}
