/*
 * Lets the user edit the simulcrypt configuration of the current device and then applies it to
 * every service in the streaming list view. Only IpmuxDevice and OrionEncapsulatorDevice are
 * handled. From each it reads the configuration and checks whether the firmware is at least
 * v2.5.3; for the encapsulator, the version of encoder 1 is used. The lic value passed to
 * SimulcryptConfigDialog is 101, raised to 102 for a device in an active cluster, or on older
 * firmware when any service has kind 2 or 3. A returned config is copied in and applied per
 * service, with failures gathered into one dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.RowItem;
import zenraro.application.user.orionencapsulator.EncapsulatedOutput;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.simulcrypt.SimulcryptConfigDialog;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class SimulcryptAction extends BaseManagerAction {

	public SimulcryptAction() {
		super("Simulcrypt");
		this.actionId = 186;
	}
	
	
	
	public final void actionPerformed(ActionEvent e) {
		final AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		if (device == null) {
			// With no device, only the licence check runs and the action ends.
			DeviceManager.getInstance();
			MainFrame2.checkLicence();
			return;
		}
		
		boolean vegamux2_5_3_plus = false;
		SimulcryptConfig config = null;
		if (device instanceof IpmuxDevice) {
			config = ((IpmuxDevice) device).getSimulcryptConfig();
			final String version = device.getNameFormat().getVersion();
			// A compareVersions result of 0 or more is taken as firmware at or above v2.5.3.
			final int lob = ByteUtils.compareVersions(version, "v2.5.3");
			vegamux2_5_3_plus = (lob >= 0) ? true : false;
		}
		else if (device instanceof OrionEncapsulatorDevice) {
			config = ((OrionEncapsulatorDevice) device).getSimulcastConfig();
			final AbstractDevice encoder = ((OrionEncapsulatorDevice) device).getEncoder(1);
			final String version = encoder.getNameFormat().getVersion();
			final int lob = ByteUtils.compareVersions(version, "v2.5.3");
			vegamux2_5_3_plus = (lob >= 0) ? true : false;
		}

		// Other device types, or a device without a config, end the action here.
		if (config == null) {
			return;
		}
		
		byte lic = 101;
		// Cluster check
		if (device.getNetworkSettings() != null) {
			final RoutingTable dev = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
			if (DeviceManager.getInstance().isServiceInCluster (dev)) {
				lic = 102;
			}
		}
		
		// The same vector is later attached service by service and handed to the device.
		Vector srvMaxim2_5_3 = DeviceManager.getInstance().getStreamingListView().getItems();
		if (!vegamux2_5_3_plus) { // firmware older than v2.5.3
			for (RowItem item : (Vector<RowItem>)srvMaxim2_5_3) {
				if (item.getKind() == 2 || item.getKind() == 3) {
					lic = 102;
				}
			}
		}
		
		final SimulcryptConfigDialog dialog = new SimulcryptConfigDialog (config, lic);
		dialog.setVisible(true);
		final SimulcryptConfig temp = dialog.getConfig();
		// A null result from getConfig leaves the device configuration unchanged.
		if (temp != null) {
			// The edited values are copied into config, and that object is what each service
			// receives below.
			config.copyFrom(temp);
			try {
				if (device instanceof IpmuxDevice) {
					final IpmuxDevice ipmux = (IpmuxDevice) device;
					String errorMessage = null; // updates the services
					final Iterator srv = srvMaxim2_5_3.iterator();
					while (srv.hasNext()) {
						final RowItem item = (RowItem) srv.next();
						try {
							final VegaMuxService next = (VegaMuxService) item;
							next.addSimulcryptConfig(config);
							// On newer firmware each service is modified in place. On older
							// firmware only kind 1 services are deleted and set again, while other
							// kinds just get the config attached.
							if (vegamux2_5_3_plus) {
								ipmux.modifyService(next, null);
							}
							else {
								if (next.getKind() == 1) {
									ipmux.deleteService(next);
									ipmux.setService((BaseStream) next, (ProgressDialog) null);
								}
							}
						}
						catch (LicenceException lex) {
							// Example: failures on A and then B give "Error updating: A[msg],\n
							// B[msg]". Non-licence failures use "Unknown error updating:" and a
							// plain ", " separator.
							if (errorMessage == null) {
								errorMessage = "Error updating: " + item.getDescription() +"[" + lex.getMessage()  + "]";
							}
							else {
								errorMessage = errorMessage.concat(",\n "  + item.getDescription() +"[" + lex.getMessage()  + "]");
							}
						}
						catch (Exception e1) {
							if (errorMessage == null) {
								errorMessage = "Unknown error updating:" + item.getDescription() +"[" + e1.getMessage()  + "]";
							}
							else {
								errorMessage = errorMessage.concat(", "  + item.getDescription()  +"[" + e1.getMessage()  + "]");
							}
						}
					}
					
					// The full service list is passed even when some services failed above.
					ipmux.setSimulcryptConfiguration (srvMaxim2_5_3);
					if (errorMessage != null) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), errorMessage, "SimulCrypt", 
								JOptionPane.DEFAULT_OPTION , JOptionPane.ERROR_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
					}
				}
				else if (device instanceof OrionEncapsulatorDevice) {
					final OrionEncapsulatorDevice ipmux = (OrionEncapsulatorDevice) device;
					
					// Unlike the ipmux branch, the services are handed to the device before the
					// per-service loop.
					ipmux.setSimulcastServices(srvMaxim2_5_3);

					String errorMessage = null; // updates the services
					final Iterator srv = srvMaxim2_5_3.iterator();
					while (srv.hasNext()) {
						final RowItem item = (RowItem) srv.next();
						try {
							final EncapsulatedOutput next = (EncapsulatedOutput) item;
							next.addSimulcryptConfig(config);
							if (vegamux2_5_3_plus) {
								ipmux.modifyService(next, null);
							}
							else {
								if (next.getKind() == 1) {
									ipmux.deleteService(next);
									ipmux.setService(next, null);
								}
							}
							
						}
						catch (Exception e1) {
							// Messages here list only descriptions, without the exception text.
							if (errorMessage == null) {
								errorMessage = "Error updating:" + item.getDescription();
							}
							else {
								errorMessage = errorMessage.concat(", "  + item.getDescription());
							}
						}
					}
					
					if (errorMessage != null) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), errorMessage, "SimulCrypt", 
								JOptionPane.DEFAULT_OPTION , JOptionPane.ERROR_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
					}
				}
			}
			catch (Exception e1) {
				// Per-service errors are caught inside the loops, so this dialog covers failures
				// in the device-wide calls.
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),"Error saving the SimulCrypt configuration", "SimulCrypt", 
						JOptionPane.DEFAULT_OPTION , JOptionPane.ERROR_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
			}
		}
	}
}
