/*
 * Starts the encapsulated output services of the current encapsulator device. It first checks that
 * a device is set, that the device is not in an active cluster and that the streaming list holds
 * at least one service. It then walks every service in that list: running ones get a warning, ones
 * in state 0 or 1 need the list's pending edits to commit, and ones with a label are reported. The
 * rest are started through the inherited execute, each followed by a licence read and validation.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.orionencapsulator.EncapsulatedOutput;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class StartEncapsulationAction extends StartServiceAction
{
	public StartEncapsulationAction()
	{
		super("Start Encapsulation");
		
		this.actionId=144;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		try {

			// The cast happens before the null check. A null current device passes the cast and
			// reaches the dialog, while a device of another type throws ClassCastException into
			// the outer catch.
			OrionEncapsulatorDevice device = (OrionEncapsulatorDevice) DeviceManager.getInstance().getCurrentDevice();
            if (device == null) {
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured !!", "Start Encapsulation", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                return;
            }
            // Network settings act as the key for the cluster lookup, which is skipped when they
            // are null.
            if (device.getNetworkSettings() != null) {
                RoutingTable item = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
                if(DeviceManager.getInstance().isServiceInCluster(item)) {
                	JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Start Encapsulation", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                    return;
                }
            }

            Vector outputList = DeviceManager.getInstance().getStreamingListView().getServices();
            if (outputList.size() == 0) {
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any service configured.\n Please, create one.", "Selection Error", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                return;
            }

            // With simulcast enabled, the whole output list is handed to the device before any
            // service is started.
            if(device.hasSimulcast() )
                device.setSimulcastServices(outputList);

            for (int i = 0; i < outputList.size(); i++) {
                EncapsulatedOutput service = (EncapsulatedOutput) outputList.get(i);
                // States 2, 3 and 5 are treated as already running and only produce the warning in
                // the final else branch.
                if ((service.getState() != 2) && (service.getState() != 3) && (service.getState() != 5)) {
                    // Short-circuit evaluation calls commitEdits only for states 0 and 1. If it
                    // returns false, that service is skipped with an error. Otherwise the service
                    // continues to the label check, like services in any other non-running state.
                    if (((service.getState() == 1) || (service.getState() == 0)) && (!DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.commitEdits())) {
                        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Error settings the new values of the service " + service.getServiceName(), "Start Multiplexing", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                    } else {
                    	String errorMsg = service.getLabel();
                    	// A non-null label is shown as the error text and stops this service from
                    	// starting; a null label lets it be executed.
                    	if(errorMsg!=null) {
                            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), errorMsg, "Start Encapsulated Service", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                    	} else {
	                        try {
	                            execute(service);
	                        } catch (LicenceException ex) {
	                            // A LicenceException from execute is reported but stops neither
	                            // the licence check nor the remaining services.
	                            DeviceManager.getInstance().getMainWindow().showStatus("Error starting Orion services");
	                            logger.error("Error starting Orion services");
	                            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Start Orion encapsulation ", -1, 0, null, UiConstants.okOptions, UiConstants.okOptions[0]);
	                        }

	                        // After each executed service the licence is read and, if one was
	                        // returned, validated. A failure in either step shows its message and
	                        // calls exitAndSave.
	                        byte[] licence = null;
	                        try {
	                            licence = LicenceManager.getInstance().readLicence();
	                        } catch (Exception ex) {
	                            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Licence", -1, 0, null, UiConstants.okOptions, UiConstants.okOptions[0]);
	                            PolarPlusManagerApplication.getInstance().exitAndSave();
	                        }

	                        try {
	                            // A null licence skips validation without any message.
	                            if (licence != null) {
	                                LicenceManager.getInstance().validateLicence(licence);
	                            }
	                        } catch (Exception ex) {
	                            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Licence", -1, 0, null, UiConstants.okOptions, UiConstants.okOptions[0]);
	                            PolarPlusManagerApplication.getInstance().exitAndSave();
	                        }
                    	}
                    }
                } else {
                    JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "The service " + service.getServiceName() + " is already running.", "Start Encapsulation", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                }
            }
            // Set once the loop finishes, even when some services were skipped or failed with a
            // handled error.
            DeviceManager.getInstance().getMainWindow().showStatus("Encapsulation Started");
            logger.info("Encapsulation Started");
        } catch (Exception ex) {
            // Exceptions not handled per service, such as a failed cast, end the whole loop here.
            DeviceManager.getInstance().getMainWindow().showStatus("Error starting encapsulation.");
            logger.error("Error starting encapsulation : " + ex.toString());
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Error Starting Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
	}
}
