/*
 * Lets the user add an input service to the current bridge device. It refuses when the device's
 * group belongs to an active cluster. Otherwise it fills an address and port dialog from the
 * bridge configuration, checks the confirmed address and port, and adds a ServiceEntry2 to the
 * streaming list view. The base port comes from DeviceManager's slot value for the configured
 * port. A NetException shows its message in an error dialog, and any other exception is logged and
 * reported with a generic message.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.NetException;
import zenraro.NetAddressUtils;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.IpPortDialog;
import zenraro.application.user.ServiceEntry2;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;
import java.net.InetAddress;

import javax.swing.JOptionPane;

public class AddInputServiceAction extends BaseManagerAction {

	/**
	 * The default constructor also sets actionId 3; the text-only constructor does not set
	 * actionId here.
	 */
	public AddInputServiceAction() {
		super( "Add New Input Service", ThemeManager.addIcon);
		this.actionId = 3;
	}
	
	public AddInputServiceAction( String text ) {
		super( text, ThemeManager.addIcon );
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		
    	BridgeDevice currentBridge = (BridgeDevice)DeviceManager.getInstance().getCurrentDevice();
    	// With no current device the action only calls MainFrame2.checkLicence and exits without
    	// adding anything.
    	if (currentBridge == null) {
    		DeviceManager.getInstance();
    		MainFrame2.checkLicence();
    		return;
    	}
    	
    	// Devices without network settings skip the cluster check. Otherwise a device whose
    	// routing entry is in an active cluster cannot take new inputs until the cluster is
    	// stopped.
    	if (currentBridge.getNetworkSettings() != null) {
	    	RoutingTable routingEntry = DeviceManager.getInstance().findServiceByKey(currentBridge.getNetworkSettings());
	    	if (DeviceManager.getInstance().isServiceInCluster(routingEntry)) {
	    		JOptionPane.showOptionDialog( 
	    				DeviceManager.getInstance().getMainWindow(),
	    				"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
	    				"Add New Input", 
	    				JOptionPane.DEFAULT_OPTION,
	    				JOptionPane.ERROR_MESSAGE, 
	    				null, 
	    				UiConstants.okOptions, 
	    				UiConstants.okOptions[0]);
	    		return;
	    	}
    	}
		
		try {
			BridgeConfig mode = currentBridge.getBridgeConfig();
			// without a configured address, use the device address
			if (mode.getAddressName().equals("0.0.0.0")) {
				mode.setAddress(currentBridge.getAddress());
			}
			
			String ipFilter = mode.getAddressName();
			
			// get the correct base port.
			int port = DeviceManager.getInstance().getSlotValue(mode.getPort()) & 0xFFFF;

			int filterPort = 0;
			InetAddress addr = null;
			IpPortDialog d;
			String title = "Add New SPTS input";
			// Mode 2 changes the dialog title here and, further down, lifts the base-port check.
			if (mode.getMode() == 2) {
				title = "Add New MPTS input";
			}
			d = new IpPortDialog( DeviceManager.getInstance().getMainWindow(), title, false );
			// The dialog opens prefilled with the bridge address and the masked base port.
			d.setAddress(mode.getAddressName(), port);
			
			d.showDialog();
			// test stays null unless the dialog was confirmed, so a cancel ends the action right
			// after the dialog is closed.
			String test = null;
			if (d.isConfirmed()) {
				filterPort = d.getPort();
				addr = d.getAddress();
				test = addr.getHostAddress();
			}
			d.close();
			if (test == null) {
				return;
			}
			// A multicast address is always accepted. A unicast address passes only if it is the
			// same host address as the device itself.
			if (!NetAddressUtils.isValidMulticast(test) && !test.equals(currentBridge.getAddress().getHostAddress())) {
				JOptionPane.showOptionDialog( 
						DeviceManager.getInstance().getMainWindow(),  
						"The service has an UNICAST address different than the device.",
						 "Check Values",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, 
						null, 
						UiConstants.okOptions, 
						UiConstants.okOptions[0]);
				return;
			}
			
			// outside MPTS mode the selected port is expected to match the base port
			if (mode.getMode() != 2) {
				// A mismatch only shows a warning; execution carries on and the entry is still
				// added with the chosen port.
				if (filterPort != port) {
					JOptionPane.showOptionDialog( 
							DeviceManager.getInstance().getMainWindow(),  
							"The port selected for the new Multiplexed Input is not valid with the current Base Port configured in the BRIDGE device.",
							 "Check Values",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE, 
							null, 
							UiConstants.okOptions, 
							UiConstants.okOptions[0]);
				}
			}

			ServiceEntry2 entry = new ServiceEntry2( test, filterPort );
			DeviceManager.getInstance().getStreamingListView().addService(entry);
			
			DeviceManager.getInstance().getMainWindow().showStatus("NEW Bridge Input added");
			LOGGER.info("New Bridge Input added");				
			
        } catch (NetException ne) {
			JOptionPane.showOptionDialog( 
					DeviceManager.getInstance().getMainWindow(),  
					"Error creating NEW Bridge Input: " + ne.getMessage(),
					"Add New Input",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, 
					null,
					UiConstants.okOptions, 
					UiConstants.okOptions[0]);
        } catch (Exception e) {
			// Any other failure, including runtime exceptions, goes to the status bar and the log
			// and is shown with a generic message.
			DeviceManager.getInstance().getMainWindow().showStatus("Error creating NEW Bridge Input");	
			LOGGER.error("Error creating NEW Bridge Input : " + e.toString());
			JOptionPane.showOptionDialog( 
					DeviceManager.getInstance().getMainWindow(),  
					"General Error creating NEW Bridge Input.",
					"Add New Input",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, 
					null,
					UiConstants.okOptions, 
					UiConstants.okOptions[0]);
			
        }

	}
}
