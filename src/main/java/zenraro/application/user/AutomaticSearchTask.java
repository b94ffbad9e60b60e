/*
 * Runs an automatic transport-stream scan on the current device and adds what it finds to the
 * services list. If streaming entries already exist, the user is first asked whether to clear them
 * or to cancel. A BackgroundTask runs the driver's scanMux while a ProgressDialog is shown, and
 * onFinished hides that dialog. The result is read after setVisible(true) returns. A found stream
 * gets fixed ids before it is handed to the services panel, and the outcome is reported in the
 * status bar.
 */
package zenraro.application.user;

import zenraro.NetException;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;

import com.cytaria.polarplusmanager.LicenceMessageException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Cursor;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class AutomaticSearchTask implements TraceLog {

	public final void runAutomaticSearch() {
		/* Is Streaming server already configured */
		if (DeviceManager.getInstance().getStreamingListView().getEntryCount() > 0) {
			int confMsg = JOptionPane.showOptionDialog(
					DeviceManager.getInstance().getMainWindow(), 
					ThemeManager.getInstance().getBundle().getString("DeleteSteamingServWarning"), 
					ThemeManager.getInstance().getBundle().getString("AutomaticSearch"), 
					JOptionPane.DEFAULT_OPTION, 
					JOptionPane.QUESTION_MESSAGE, 
					null, 
					UiConstants.yesNoCancelOptions, 
					UiConstants.yesNoCancelOptions[1]);
			// The option index decides the path: 2 abandons the search, 0 clears the streaming
			// panel first, and any other value continues with the existing entries kept. That
			// includes 1 and the -1 JOptionPane returns when the dialog is closed.
			if (confMsg == 2) return;
			if (confMsg == 0) DeviceManager.getInstance().getMainWindow().streamingPanel.removeAllServices();
			
		}
		
		/* Get device and set wait cursor */
		DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// A null device skips the scan and only reports NoDeviceConfigured. Both paths end by
		// restoring the default cursor.
		final AbstractDevice device = DeviceManager.getCurrentDevice();
		
		if (device != null) {
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.refresh();

			/* get broadcaster id */
			Broadcaster broadcaster = DeviceManager.getInstance().getSystemData().findBroadcaster(device.getDeviceType(), 200);
			int broadcasterid = broadcaster.getBroadcasterId();
			
			// The same dialog instance is handed to the driver and queried with isAborted in the
			// task, so the task can see whether the user stopped the scan.
			final ProgressDialog progressDialog = new ProgressDialog();	
			/* position dialog */
			progressDialog.setLocation((int)(java.awt.Toolkit.getDefaultToolkit().getScreenSize().getWidth() - progressDialog.getSize().width)/2, (int)(java.awt.Toolkit.getDefaultToolkit().getScreenSize().getHeight() - progressDialog.getSize().height)/2);

			/* get transport stream */
			final int bid = broadcasterid;
			BackgroundTask task = new BackgroundTask() {
			    @Override
			    public final Object compute() {
			    	try {
			    		// Both catch paths fall through to return null. The caller then treats a
			    		// licence or network failure like an empty scan and shows NoServicesFound.
			    		return device.getDriver().scanMux(null, bid, progressDialog, false, (byte)0);
			    	}
			    	catch (LicenceMessageException e) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
	    			}
			    	catch (NetException exp) {
			    		// A network error after the user aborted is not reported, so cancelling
			    		// does not produce an error dialog.
			    		if (!progressDialog.isAborted()) {
			    			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), exp.getMessage(), ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			    		}
					}
			    	return null;
			    }

			    @Override
			    public final void onFinished() { 
			    	// Hiding the dialog here is what lets the setVisible(true) call in
			    	// runAutomaticSearch return, so the result is read after compute has finished.
			    	progressDialog.setVisible(false); 
			    } 
			}; 
			
			task.execute();
			
			/* modal */
			progressDialog.setVisible(true); 
			
			/* get transponder results */			
			TStream ts = (TStream) task.getResult();
			
			if (ts != null) {
				/* Update transport stream header */
				// The stream header and every service get the same fixed ids and "TEMP" name, so
				// the services' ids match their stream.
				ts.setTransportId((short)2);
				ts.setNameAndEncoding("TEMP","ISO-8859-1");
			    ts.setStreamId((short)1);
			    
				Vector services = ts.getAllEntries();
				
			    for (Iterator iterator = services.iterator(); iterator.hasNext(); ) {
			        Service service = (Service)iterator.next(); 
			        service.setTransportStreamId((short)2); 
			        service.setNetworkName("TEMP","ISO-8859-1");
			        service.setStreamId((short)1); 
			    } 
				
				try {
					// The entry count is inserted as argument {0} of the localized
					// TransportStreamScanSuccess pattern.
					Object[] arguments = {ts.countEntriesByProgramId()};
					MessageFormat formatter = new MessageFormat(ThemeManager.getInstance().getBundle().getString("TransportStreamScanSuccess"));

					DeviceManager.getInstance().getMainWindow().showStatus(formatter.format(arguments));
					DeviceManager.getInstance().getMainWindow().servicesPanel.list.addFrequency(ts, broadcaster);
				}

				catch(Exception exp) {
					// A failure while formatting or adding the stream is reported three ways:
					// status bar, error log and an error dialog. The scanned stream is then not
					// added.
					DeviceManager.getInstance().getMainWindow().showStatus(ThemeManager.getInstance().getBundle().getString("ERRORInInfoFound"));
					
					LOGGER.error(ThemeManager.getInstance().getBundle().getString("ERRORInInfoFound") + exp.getMessage());
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ThemeManager.getInstance().getBundle().getString("ERRORInInfoFound"), ThemeManager.getInstance().getBundle().getString("AutomaticSearch"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				}
			}
			else {
				DeviceManager.getInstance().getMainWindow().showStatus(ThemeManager.getInstance().getBundle().getString("NoServicesFound"));
			}
		}
		else {
			
			DeviceManager.getInstance().getMainWindow().showStatus(ThemeManager.getInstance().getBundle().getString("NoDeviceConfigured"));
		}
		
		/* Set default cursor */
		DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
	}	
}
