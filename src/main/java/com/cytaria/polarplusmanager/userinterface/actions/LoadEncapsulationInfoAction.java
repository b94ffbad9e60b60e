package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.UserActionAbortException;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;
import com.cytaria.polarplusmanager.xml.XmlConfigurationLoader;

import java.util.Vector;

/**
 * Action to load an Encapsulation stored in an XML file into an Encapsulator Device.
 * In order to perform this task, all the services are removed.
 * ActionId: 81
 */
public final class LoadEncapsulationInfoAction extends LoadStreamingConfigurationAction {

	/*
	 * Removes the services of the device and applies the configuration read from the XML file.
	 */
	@Override
	protected final void loadConfiguration(String filePath, AbstractDevice device, ProgressDialog progress) throws UserActionAbortException, LicenceException {
		// Streaming is stopped before the XML is read, so a failed load leaves the device stopped.
		progress.reportProgress("Removing Services ...", 2.0f);
		DeviceManager.getInstance().stopStreaming(device);
		progress.reportProgress("Loading XML information ...", 10.0f);
		Vector services = null;
		SimulcryptConfig simulCrypt = null;
		try {
			XmlConfigurationLoader config = new XmlConfigurationLoader(filePath, false);
			config.load();
			services = config.getServices();
			simulCrypt = config.getSimulCrypt();
		} catch (NetException nEx) {
			LOGGER.error("Error loading the Streaming Services Configuration.", nEx);
			// XML errors are rethrown as LicenceException with the same message, so callers handle
			// only the declared exceptions.
			throw new LicenceException(nEx.getMessage());
		}
		((OrionEncapsulatorDevice) device).applyServiceSettings(simulCrypt, services, progress);
	}

	/**
	 * Constructor.
	 */
	public LoadEncapsulationInfoAction() {
		super("Load Encapsulation Info");
		this.actionId = 81;
		this.streamingLabel = "Encapsulation";
	}
};
