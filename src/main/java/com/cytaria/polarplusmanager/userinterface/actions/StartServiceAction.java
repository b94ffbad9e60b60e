/*
 * Starts the services selected in the streaming panel on the current device, once the selection
 * passes a series of checks. actionPerformed first stops if there is no device or if the device's
 * network settings map to a service in an active cluster. It then walks the selected items and
 * filters each one by state, pending edits, label, format version, duplicate targets and service
 * count before calling execute. execute reads and rewrites the licence backup, checks the item
 * against the listed streams, and picks startTuned, startWithOptions or resumeService from the
 * item's state and enabled flag. The first two run the device calls in a BackgroundTask behind a
 * progress dialog and turn its integer result into a status message, an exception or removal of
 * the item.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.NetException;
import zenraro.application.user.BackgroundTask;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.Address;
import zenraro.application.user.MultiInputService;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.BaseStream;
import zenraro.application.user.RowItem;
import zenraro.application.user.SatelliteTuning;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.ServiceEntry;
import zenraro.application.user.UserActionAbortException;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.LicenceMessageException;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.TunerReinitException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.TunableService;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Action that starts the selected streaming services.
 */
public class StartServiceAction extends BaseManagerAction {

    public StartServiceAction(final String name) {
	// Uses the shared start icon; the numeric action id is assigned after the superclass
	// constructor has run.
	super(name, UiConstants.startIcon);
	actionId = 148;
    }

    public StartServiceAction() {
	// The default label is passed through the named constructor, so the icon and action id are set
	// in one place.
	this("Start Service");
    }
    
    /**
     * Tells if the selected Service to start has the same Transport Stream
     * that the rest of the Services already Starts.
     * 
     * @param serviceConfig the Service to check if has the same Trans. Str.
     * 
     * @return boolean true if the service has the same transport stream. 
     * 		   false otherwise.
     */
    private static boolean hasSameTransportStream(final ServiceConfig serviceConfig){
    	boolean hasSameTrnasportStream = true;
    	final Vector services = DeviceManager.getInstance().getStreamingListView().getStreamItems();
    	final Iterator iterator = services.iterator();
    	ServiceConfig service = null;
    	// The loop stops at the first listed service whose transport stream id differs. With no
    	// listed services it never runs, and the result stays true.
    	while( iterator.hasNext() && hasSameTrnasportStream ){
    		service = (ServiceConfig)iterator.next();
    		hasSameTrnasportStream = serviceConfig.getTransportStreamId() == service.getTransportStreamId();
    	}
    	return hasSameTrnasportStream;
    }
    
    /**
     * Checks if the selected service has the same hierarchy that the rest
     * of the active Services. 
     * 
     * @param serviceConfig the Service to check if has the same Hierarchy.
     * 
     * @return boolean true if the service has the same hierarchy. 
     * 		   false otherwise.
     */
    private static boolean hasSameHierarchy(final ServiceConfig serviceConfig){
    	boolean hasSameHierarchy = true;
    	final Vector services = DeviceManager.getInstance().getStreamingListView().getStreamItems();
    	final Iterator iterator = services.iterator();
    	ServiceConfig service = null;
    	// The test compares getEncryptionType of the candidate with each listed service. Like the
    	// transport stream check, it ends at the first mismatch and returns true for an empty
    	// list.
    	while( iterator.hasNext() && hasSameHierarchy ){
    		service = (ServiceConfig)iterator.next();
    		hasSameHierarchy = serviceConfig.getEncryptionType() == service.getEncryptionType();
    	}
    	return hasSameHierarchy;
    }

    protected final void execute(final BaseStream rowItem) throws NetException, LicenceException {
    		byte[] licence = null;
    		try {
    			try{
    				// The backup is read and then written straight back before any device call. A
    				// failure in either step shows the exception message and calls exitAndSave.
    				licence = LicenceManager.getInstance().readBackup();
    			}
    			catch (Exception lme) {
    				final String[] options = UiConstants.okOptions;
    				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), lme.getMessage(),
	    			    "Licence", JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE,null, 
	    			    options,options[0]);
    				// If exitAndSave returns, licence is still null, so the write-back step below
    				// does nothing.
    				PolarPlusManagerApplication.getInstance().exitAndSave();
    			}
    		
    			try {
    				if (licence != null) {
    					// Only a backup that was actually read is written back.
    					LicenceManager.getInstance().writeBackup(licence);
    				}
    			}
    			catch (Exception lme) {
    				final String[] options = UiConstants.okOptions;
    				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), lme.getMessage(),
	    			    "Licence", JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE,null, 
	    			    options,options[0]);
    				// If can't write the backup -> EXIT!!
    				PolarPlusManagerApplication.getInstance().exitAndSave();
    			}
    		
    			// Only ServiceConfig items are compared against the services already in the
    			// streaming list; other BaseStream types go straight to the state dispatch below.
    			if (rowItem instanceof ServiceConfig) {
    				if ( !hasSameTransportStream((ServiceConfig)rowItem) ){
    					final String errorMsg = "The selected Streaming Service doesn't belong to the same" +
    							" Transport Stream that the Streaming Services Configured.";
    					final String title = "Start Error";
    					final String[] options = UiConstants.okOptions;
    					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), errorMsg,
    										title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,null, 
    										options,options[0]);
    					// Returning here still runs the finally block, so the service list is
    					// reloaded even when the start is refused.
    					return;
    				}
    				if ( !hasSameHierarchy((ServiceConfig)rowItem) ){
    					final String errorMsg = "The selected Streaming Service doesn't belong to the same" +
    					" Hierarchy that the Streaming Services Configured.";
    					final String title = "Start Error";
    					final String[] options = UiConstants.okOptions;
    					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), errorMsg,
    										title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,null, 
    										options,options[0]);
    					return;
    				}
    			}// end if ServiceConfig
    			
        		// State 0 takes the setService path. Any other state uses modifyService when the
        		// item is enabled, or a plain startService when it is not.
        		if (rowItem.getState() == 0) {        	
            		startTuned(rowItem);
        		}
        		else {
        			if (rowItem.isEnabled()) { 
            			startWithOptions(rowItem);
        			}
        			else{
        				resumeService(rowItem);
        			}
        		}
    		}
    		catch (NetException n) {
    			// A NetException passes through unchanged, so actionPerformed shows its own
    			// message.
    			throw n;
    		}
    		catch (Exception e){
    			// Any other exception is logged at debug level with its details and replaced by a
    			// NetException that carries only a generic message.
    			final String errorMsg = "General Error Setting Service: " + e.toString();
    			LOGGER.debug(errorMsg, e);
    			throw new NetException("General Error.");
    		}
    		finally {
    			// Runs on every exit path, including the early returns and the exceptions above.
    			DeviceManager.getInstance().loadServiceList();
    		}
    }
    
    private void startTuned(final BaseStream rowItem) throws NetException{
    	final AbstractDevice currentDevice = DeviceManager.getInstance().getCurrentDevice();
    		
    	// Without a current device nothing is started and only the status bar reports it; no
    	// exception is thrown.
    	if ( currentDevice != null ) {
    		final ProgressDialog progress = new ProgressDialog();
    		// Centres the dialog: x is (screen width minus dialog width) / 2, so a 1920-pixel
    		// screen and a 400-pixel dialog give x = 760. y is worked out the same way from the
    		// heights.
    		progress.setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - progress.getSize().width)/2, (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - progress.getSize().height)/2);

    		// compute returns an Integer code that is read after the task: 0 for success, 1 for a
    		// tuning failure, 2 for cancelled or failed with nothing more to do, and 3 for an item
    		// to remove from the list.
    		final BackgroundTask t = new BackgroundTask() {
    			@Override
    			public final Object compute() {
    				try {
    					// Types 5 and 32 only call setService. Types 7, 19, 20 and 33 call
    					// setService and then startService. Every other type goes through the
    					// tuning branch below.
    					if ( currentDevice.getDeviceType() == 5 ) {
    						currentDevice.setService(rowItem, progress);
    					}
    					else if ( currentDevice.getDeviceType() == 7 ) {
    						currentDevice.setService(rowItem, progress);
    						currentDevice.startService(rowItem);
    					}
    					else if ((currentDevice.getDeviceType() == 20) ||
    						    (currentDevice.getDeviceType() == 19) )
    				   	{
    						currentDevice.setService(rowItem, progress);
        					currentDevice.startService(rowItem);

    					}
    					else if ( currentDevice.getDeviceType() == 33 ) {
    						currentDevice.setService(rowItem, progress);
        					currentDevice.startService(rowItem);
    					}
    				   	else if ( currentDevice.getDeviceType() == 32 ) {
    						currentDevice.setService(rowItem, progress);
    					}
						else {
	    					// This branch requires a ServiceConfig; any other BaseStream raises a
	    					// ClassCastException here, and the generic catch turns it into code 2.
	    					final ServiceConfig serviceConfig = (ServiceConfig)rowItem;
	    					if (null != progress) {
		    					progress.setProgress("Tuning channel", 0.0F);
	    					}
	    					// Tuning comes before setService and happens only for devices that
	    					// implement TunableService.
	    					if (currentDevice instanceof TunableService) {
		    					((TunableService)currentDevice).tuneChannel(serviceConfig.getSource(),
		    						serviceConfig.getVersion(), serviceConfig.getEncryptionType(), true);
	    					}
	    					currentDevice.setService(serviceConfig, progress);
	    					// When a secondary unit is active, the service is also cast to
	    					// ServiceEntry, and its tag, active flag and payload are sent through
	    					// the driver as a control word.
	    					if ((currentDevice.getSecondaryUnit()!=null) &&
	    						(currentDevice.getSecondaryUnit().isActive())) {
		    					final ServiceEntry streamingService = (ServiceEntry)serviceConfig;
		    					currentDevice.getDriver().setControlWord(streamingService.getTag(),
		    						streamingService.isActive(),
		    						streamingService.getPayload());
							}
						}
    					return new Integer(0);
				    }
					catch (UserActionAbortException uae){
		 				// canceled
		                return new Integer(2);
		 			}
    				catch(TunerReinitException tre) {
    					final String title = "Error";
					    final String[] optionsE = UiConstants.okOptions;
    					final int optionE = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), tre.getMessage(),
                                title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,null, 
                                optionsE,optionsE[0]);
    					// A TunerReinitException becomes code 1, which startTuned turns into a
    					// NetException after the task ends.
    					return new Integer(1);
    			    }
    				catch (LicenceMessageException lme) {
    					final String title = "Error";
					    final String[] optionsE = UiConstants.okOptions;
    					final int optionE = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), lme.getMessage(),
                                title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,null, 
                                optionsE,optionsE[0]);
                        // Licence message errors are shown but become code 2, so startTuned throws
                        // nothing and leaves the list as it is.
                        return new Integer(2);
    			    }
    				catch (Exception h) {
    	    			// Only a NetException or LicenceException is logged and shown, and its
    	    			// message text picks the code: "Cannot Tune" gives 1 and "Maximum Number
    	    			// of Pids Reached" gives 3. Any other exception, or a message with neither
    	    			// phrase, falls to 2.
    	    			if ((h instanceof NetException) || (h instanceof LicenceException)) {
    	    				final String msg = "Starting service " + rowItem;
    	    				LOGGER.error(msg, h);
    	    				final String title = "Error";
    					    final String[] optionsE = UiConstants.okOptions;
        					final int optionE = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), h.getMessage(),
                                    title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,null, 
                                    optionsE,optionsE[0]);
        					if (h.getMessage().indexOf("Cannot Tune") != -1) {
        						return new Integer(1);
        					}
        					else if(h.getMessage().indexOf("Maximum Number of Pids Reached") != -1){
        						// delete the service!!
        						return new Integer(3);
        					}
    	    			}
        				return new Integer(2);
    				}
    			}
    		
    			@Override
				public final void onFinished() {
    				// Hides the progress dialog once compute has finished, whatever code it
    				// returned.
    				progress.setVisible(false);
                }
    		};
    		// The task is started before the dialog is made visible, and the result is read only
    		// after setVisible returns.
    		t.execute();
			progress.setVisible(true);
    	
    	    // Code 0 reports the start and toggles the row in the service list; code 2 matches no
    	    // branch and leaves everything as it is.
    	    final Integer r = (Integer) t.getResult();
    	    if (r.intValue() == 0) {
    	    	DeviceManager.getInstance().getMainWindow().showStatus("Streaming Service " + rowItem.getName() + " Tunnig");
    	    	DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(rowItem);
    	    }
    	    else if(r.intValue() == 1){
		        // execute passes this NetException unchanged up to actionPerformed, which shows it
		        // in a second dialog after the one opened inside compute.
		        throw new NetException("Error Tuning the Service(s)");
    	    }
		    else if(r.intValue() == 3){
		    	// delete the service!!
		    	try {
		    		// Errors while removing the item are ignored; execute reloads the service list
		    		// afterwards in its finally block.
		    		DeviceManager.getInstance().getStreamingListView().removeItem(rowItem);
		    	}
		    	catch( final Exception e ) {}
		    }
    	}
    	else {
    		DeviceManager.getInstance().getMainWindow().showStatus("No device configured");
		}
    }
    
    private void startWithOptions(final BaseStream rowItem) throws NetException{
    	final AbstractDevice currentDevice = DeviceManager.getInstance().getCurrentDevice();
    		
    	if (currentDevice != null) {
           	final ProgressDialog progress = new ProgressDialog();
        	progress.setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - progress.getSize().width)/2, (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - progress.getSize().height)/2);
        	final BackgroundTask t = new BackgroundTask() {
        		@Override
        		public final Object compute() {
        			try {
    					// Uses the same type table as startTuned, but services are changed through
    					// modifyService instead of being set anew.
    					if ( currentDevice.getDeviceType() == 5 ) {
    						currentDevice.modifyService(rowItem, progress);
    					}
    					else if ( currentDevice.getDeviceType() == 7 ) {
    						currentDevice.modifyService(rowItem, progress);
        					currentDevice.startService(rowItem);
    					}
    					else if ((currentDevice.getDeviceType() == 20) ||
    					    (currentDevice.getDeviceType() == 19) ) {
    						currentDevice.modifyService(rowItem, progress);
        					currentDevice.startService(rowItem);
    					}
    					else if ( currentDevice.getDeviceType() == 33 ) {
    						currentDevice.modifyService(rowItem, progress);
        					currentDevice.startService(rowItem);
    					}
    				   	else if ( currentDevice.getDeviceType() == 32 ) {
    						currentDevice.modifyService(rowItem, progress);
    					}
    					else {
    			            // Same ServiceConfig requirement as in startTuned: an item of another
    			            // type ends in code 2.
    			            final ServiceConfig serviceConfig = (ServiceConfig)rowItem;
    			            // the service as the device has it goes first, so the modified one replaces it
    			            currentDevice.deleteService(serviceConfig);
    	    				if (null != progress) {
        	    				progress.setProgress("Tuning channel", 0.0F);
    	    				}
    	    				if (currentDevice instanceof TunableService) {
        	    				((TunableService)currentDevice).tuneChannel(serviceConfig.getSource(),
        	    					serviceConfig.getVersion(), serviceConfig.getEncryptionType(), true);
    	    				}
    	    				currentDevice.setService(serviceConfig, progress);
    						if ((currentDevice.getSecondaryUnit()!=null) && (currentDevice.getSecondaryUnit().isActive())) {
    	    					final ServiceEntry streamingService = (ServiceEntry)serviceConfig;
    	    					currentDevice.getDriver().setControlWord(streamingService.getTag(),
									streamingService.isActive(),streamingService.getPayload());
    						}
    					}
    		            return new Integer(0);
    				}
					catch (UserActionAbortException uae){
		 				// canceled
		                return new Integer(2);
		 			}
    				catch(TunerReinitException tre) {
    					final String title = "Error";
					    final String[] optionsE = UiConstants.okOptions;
    					final int optionE = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), tre.getMessage(),
                                title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,null, 
                                optionsE,optionsE[0]);
    					return new Integer(1);
    			    }
    				catch (LicenceMessageException lme) {
    					final String title = "Error";
					    final String[] optionsE = UiConstants.okOptions;
    					final int optionE = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), lme.getMessage(),
                                title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,null, 
                                optionsE,optionsE[0]);
    					return new Integer(2);
    			    }
    				catch (Exception h) {
    	    			if ((h instanceof NetException) || (h instanceof LicenceException)) {
    	    				final String msg = "Starting service " + rowItem;
    	    				LOGGER.error(msg, h);
    	    				final String title = "Error";
    					    final String[] optionsE = UiConstants.okOptions;
        					final int optionE = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), h.getMessage(),
                                    title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,null, 
                                    optionsE,optionsE[0]);
        					if (h.getMessage().indexOf("Cannot Tune") != -1) {
        						return new Integer(1);
        					}
        					else if(h.getMessage().indexOf("Maximum Number of Pids Reached") != -1){
        						// delete the service!!
        						return new Integer(3);
        					}
    	    			}
        				return new Integer(2);
    				}
    			}
    		
    			@Override
				public final void onFinished() {
    				progress.setVisible(false);
                }
    		};
    		t.execute();
        	progress.setVisible(true);
    	
    		// The result codes are handled as in startTuned: 1 throws, 3 removes the item, and 2
    		// does nothing.
    		final Integer r = (Integer) t.getResult();
    		if (r.intValue() == 0) {
        	    DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(rowItem);
    			DeviceManager.getInstance().getMainWindow().showStatus("Streaming Service " + rowItem.getName() + " Tunnig");
    			DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(rowItem);
    		}
    		else if(r.intValue() == 1){
    			throw new NetException("Error Tuning the Service(s)");
    		}
		    else if(r.intValue() == 3){
		    	// delete the service!!
		    	try {
		    		DeviceManager.getInstance().getStreamingListView().removeItem(rowItem);
		    	}
		    	catch( final Exception e ) {}
		    }
    	}
    	else {
    		DeviceManager.getInstance().getMainWindow().showStatus("No device configured");
		}
    }

    private static void resumeService(final BaseStream item) throws NetException {
        try {
            // Runs directly, without a BackgroundTask or progress dialog.
            final AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
            device.startService(item);
            DeviceManager.getInstance().getMainWindow().showStatus("Streaming Service " + item.getName() + " Resumed");
    	    DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(item);
        } catch (LicenceException le) {
            // A LicenceException keeps only its message. Any other failure, including a missing
            // current device, is wrapped together with its cause.
            throw new NetException(le.getMessage());
        } catch (Exception e) {
            throw new NetException("General Error resuming", e);
        }
    }

    public void actionPerformed(final ActionEvent e) {
        // Declared outside the try block so that the finally block can restore the selection.
        int[] selection = null;
    	
    	try {
    		/*
    		 * Verify if the Device is in a Cluster Group and an active cluster
    		 */
    		final AbstractDevice currentDevice = DeviceManager.getInstance().getCurrentDevice();
    		// Without a current device the action stops before reading the selection; selection
    		// stays null, so the finally block does nothing.
    		if( currentDevice == null ){
				final String[] optionsE = UiConstants.okOptions;
                final int optionE = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured !!",
                                    "Start Service", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, 
                                    optionsE,optionsE[0]);
    			return;
    		}

    		// The cluster check runs only when the device has network settings; without them the
    		// start goes ahead.
    		if( currentDevice.getNetworkSettings() != null){
    			final RoutingTable ipData = DeviceManager.findServiceByKey(currentDevice.getNetworkSettings());
    			if( DeviceManager.getInstance().isServiceInCluster(ipData) ){
    				final String msg = "This device is into a Group that belongs to a Active Cluster.\n" +
						"Please, stop the cluster before.";
    				final String[] optionsE = UiConstants.okOptions;
                    final int optionE = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), msg,
	                    "Start Service", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, 
	                    optionsE,optionsE[0]);
        			return;
    			}
    		}

    		// The selected rows are captured before any item is started, because execute reloads
    		// the service list.
    		final LinkedList items = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedItems();
            selection = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedRows();
            
			// A null selection shows a warning; an empty one just skips the loop.
			if(items != null){
				for(int i=0; i<items.size(); i++) {
					final BaseStream item = (BaseStream) items.get(i);
					// Items in states 2, 3 and 5 are reported and skipped, and the loop goes on
					// with the next item.
					if (item.getState() == 2 ||
							item.getState() == 3 ||
							item.getState() == 5) {
						final String[] optionsE = UiConstants.okOptions;
	                    final int optionE = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "The service " +
	                            item.getName() + " is already running.", "Start Service", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, 
	                            optionsE,optionsE[0]);
	                }
                    else if ((item.getState() == 1 || item.getState() == 0) &&
                    	          (!DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.commitEdits())) {
                        // Because of the short-circuit, commitEdits is called only for items in
                        // state 0 or 1. When it fails, the item is skipped with an error.
                        final String msg = "Error settings the new values of the service " + item.getName();
                        final String title = "Start Service";
                        final String[] options = UiConstants.okOptions;
                        final int option = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), msg,
                                title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,null, 
                                options, options[0]);
                    }
    	    		else{
    	    			// A non-null label is treated as an error message and blocks the start of
    	    			// this item.
    	    			final String errorMessage = item.getLabel();
    	    			if(errorMessage != null){
							final String title = "Start Service";
							final String[] options = UiConstants.okOptions;
	    	    			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), errorMessage,
									title, JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE,null, 
									options,options[0]);
    	    			}
    	    			else{
    	    				// The compatibility message is shown only when all three conditions
    	    				// hold: the item is a ServiceConfig, the device format name compares
    	    				// below v3.6, and the item has a message. That message is captured by
    	    				// the assignment inside the condition.
    	    				String compatibilityMessage;
    	    				// devices older than v3.6 may not support the service
    	    				if ((item instanceof ServiceConfig)
    	    						&& (ByteUtils.compareVersions(currentDevice.getNameFormat().getFormatName(), "v3.6") < 0)
    	    						&& ((compatibilityMessage = ((ServiceConfig) item).getCompatibilityMessage()) != null)) {
    	    					final String[] options = UiConstants.okOptions;
    	    					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), compatibilityMessage,
    	    							"StartService", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
    	    							options, options[0]);
    	    				}
    	    				else {
    	    					// reject targets already used by another multi input service
    	    					if (item instanceof MultiInputService) {
    	    						final MultiInputService multiService = (MultiInputService) item;
    	    						boolean duplicated = false;
    	    						// Every target is checked, even after a duplicate is found.
    	    						// Another service listed for the same address and port in the
    	    						// current mode marks the item as duplicated; the item itself
    	    						// is excluded through equals.
    	    						final Iterator targets = multiService.getTargets().iterator();
    	    						while (targets.hasNext()) {
    	    							final Address target = (Address) targets.next();
    	    							final int port = target.getPort();
    	    							final String address = target.getAddress();
    	    							final MultiInputService other = (MultiInputService) DeviceManager.getInstance()
    	    									.getStreamingListView().findForCurrentMode(address, port);
    	    							if (other != null && !other.equals(multiService)) {
    	    								duplicated = true;
    	    							}
    	    						}
    	    						if (duplicated) {
    	    							final String[] options = UiConstants.okOptions;
    	    							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
    	    									"There is another service with the same IP and Port Target than " + item.getName(),
    	    									"Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
    	    									options, options[0]);
    	    							// Skips only this item; the rest of the selection is still
    	    							// processed.
    	    							continue;
    	    						}
    	    					}

    		    				// When the streaming list is empty, any devices found at this
    		    				// device's address lead to a comparison between the item's source
    		    				// tuning and the receiver's current tuning.
    		    				if(DeviceManager.getInstance().getStreamingListView().getStreamItems().size() == 0){
    		    					final Vector v = DeviceManager.getInstance().getStreamingDevicesByAddress(currentDevice.getAddress());
    		    					if(v.size() > 0){
		    							final ServiceConfig streamingService = (ServiceConfig)item;
		    							final SatelliteTuning serviceTuning = new SatelliteTuning();
		    							// The tuning is built from the item's source: frequency,
		    							// bandwidth used as the symbol rate, and polarization,
		    							// plus system flag value 16.
		    							serviceTuning.mergeSystemFlags((byte) 16);
		    							serviceTuning.setFrequency(streamingService.getSource().getFrequency());
		    							serviceTuning.setSymbolRate(streamingService.getSource().getBandwidth());
		    							serviceTuning.setPolarization(streamingService.getSource().getPolarization());
		    							// The prompt appears only when that tuning differs from
		    							// the receiver's; otherwise the item goes on to start
		    							// without asking.
		    							if(!serviceTuning.isSameAs(((TunableService)currentDevice).getReceiver().getTuning())){

		    								final String dialogTitle = "Search Selection";
		    								String dialogMessage = "It is possible that its SLAVE devices are affected.\n Do you want to delete their streaming configuration?";
		    								String[] optionsI = UiConstants.yesNoOptions;
		    								// The second option is preselected. YES_OPTION equals
		    								// index 0, the first entry of yesNoOptions, and
		    								// choosing it runs applyLnbToSlaves on each device
		    								// found at the address.
		    								int optionI = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), dialogMessage,
                                                    dialogTitle, JOptionPane.DEFAULT_OPTION,
		    										JOptionPane.QUESTION_MESSAGE, null,
		    										optionsI,optionsI[1]);
		    								if (optionI == JOptionPane.CANCEL_OPTION) {
    		    								return;
		    								}
        	    							if (optionI == JOptionPane.YES_OPTION) {
        	    								AbstractDevice tmpDevice = null;
            	    							for(final Enumeration e2= v.elements(); e2.hasMoreElements(); ){
            	    								try {
		            									tmpDevice = (AbstractDevice)e2.nextElement();

		            									DeviceManager.getInstance().applyLnbToSlaves(tmpDevice, null,
		            											true, false);
            	    								}
            	    								catch (LicenceException2 le2) {
                	    								// A LicenceException2 from any device shows its
                	    								// message and calls exitAndSave. Other errors are
                	    								// only logged for that device, and the loop
                	    								// continues.
                	    								final String title2 = "Licence";
                	    							    final String[] options2 = UiConstants.okOptions;
                	        							final int option2 = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), le2.getMessage(),
                	                                            title2, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,null, 
                	                                            options2,options2[0]);
                	        							PolarPlusManagerApplication.getInstance().exitAndSave();
                	            	    			}
            	    								catch (Exception ex2) {
		            	    							LOGGER.error("ERROR deleting the services in SLAVE (before search of MASTER) : " +
		        	    									tmpDevice.getAddress().getHostAddress() + "-- ERROR: " + ex2.toString());
            	    								}
		            							}
		            						}
		    							}
		    						}
		    					}
		    					else {

			    					// The limit is 8 listed streams, or 14 when the current device
			    					// has an active secondary unit.
			    					int maxServices = 8;
                                    boolean error = true;
                                    DeviceManager.getInstance();
                                    final AbstractDevice device = DeviceManager.getCurrentDevice();
		    						if( (device.getSecondaryUnit()!=null) && (device.getSecondaryUnit().isActive())) {
			    						maxServices = 14;
		    						}
		    						// At or above the limit, an item in state 0 shows the limit
		    						// dialog, and the break below ends the loop, so no later
		    						// selected item is started. For example, with 8 streams listed
		    						// and no secondary unit, a state-0 item stops here, while
		    						// items in other states still go on to execute.
		    						if(DeviceManager.getInstance().getStreamingListView().getStreamItems().size() >= maxServices){
		    							if(item.getState() == 0){
		    								error = false;
		    								final String msg = "The device can only stream " + maxServices + " services at the most.";
		    								final String title2 = "Start Streaming Service";
		    								final String[] options2 = UiConstants.okOptions;
		    								final int option2 = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), msg,
		    										title2, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
		    										options2, options2[0]);
		    							}
		    						}
		    						if(!error){
		    							break;
		    						}
		    					}
    		    				try {
    		    					// A LicenceException from execute is shown and the loop
    		    					// continues. A NetException leaves the loop and is shown by
    		    					// the outer catch.
    		    					execute(item);
    		    				}
    		    				catch (LicenceException le) {
    		    					DeviceManager.getInstance().getMainWindow().showStatus("Error Starting Streaming Service.");
    		    					LOGGER.error("Error Starting Streaming Service.", le);
    		    					final String[] options2 = UiConstants.okOptions;
    		    					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), le.getMessage(),
    		    							"Error Starting Streaming Services", JOptionPane.DEFAULT_OPTION,
    		    							JOptionPane.ERROR_MESSAGE, null, options2, options2[0]);
    		    				}
    		    				// After each execute, the main licence is read and validated; a
    		    				// failure in either step shows the message and calls exitAndSave.
    		    				byte[] licence = null;
    		    				try {
    		    					licence = LicenceManager.getInstance().readLicence();
    		    				}
    		    				catch (Exception lme) {
    		    					final String title2 = "Licence";
    		    					final String[] options2 = UiConstants.okOptions;
    		    					final int option2 = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), lme.getMessage(),
                                            title2, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, 
                                            options2, options2[0]);
    		    					PolarPlusManagerApplication.getInstance().exitAndSave();
    		    				}
	    						try {
	    							// Validation is skipped when the read returned null or failed.
	    							if (licence != null) {
		    							LicenceManager.getInstance().validateLicence(licence);
	    							}
	    						}
	    						catch (Exception lme) {
	    							final String title2 = "Licence";
	    							final String[] options2 = UiConstants.okOptions;
	    							final int option2 = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), lme.getMessage(),
                                            title2, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, 
                                            options2, options2[0]);
	    							PolarPlusManagerApplication.getInstance().exitAndSave();
	    					    }
                                // Reported after every item that reaches this point, even when
                                // execute refused the start and returned early.
                                DeviceManager.getInstance().getMainWindow().showStatus("Streaming Service(s) Started");
                                LOGGER.info("Streaming Service(s) Started");
    	    				}
        	            }
                    }
                }
			}
			else {
				final String[] optionsE = UiConstants.okOptions;
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "You must select a Service",
						"Selection Error", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
						optionsE, optionsE[0]);
			}
        }catch (NetException nex) {
        	// Reached when execute throws a NetException; the remaining selected items are not
        	// processed.
        	DeviceManager.getInstance().getMainWindow().showStatus("Error Starting Streaming Service.");
            LOGGER.error("Error Starting Streaming Service.", nex);
            final String[] options2 = UiConstants.okOptions;
            final int option2 = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), nex.getMessage(),
                    "Error Starting Streaming Services", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, options2, options2[0]);
        } finally {
        	// Reapplies the row indices captured before the loop, but only when more than one row
        	// was selected.
        	if(selection != null)
        		if(selection.length > 1)
        			DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.selectRows(selection);
        }
    }
}
