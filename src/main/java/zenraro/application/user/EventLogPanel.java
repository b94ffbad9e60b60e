/*
 * Keeps a running, timestamped text log of device and service events in a scrollable text area and
 * stores it between runs. The DeviceManager and each added device or service notify update, which
 * sorts the notification by type and hands it to appendDeviceEvent or appendServiceEvent. Those
 * write one line to both logEntries and textArea, and rotate the log first once it holds 64000
 * lines. At startup the serialized vector written by onStop is read back, and getEntries returns
 * only the OFF and Deleted lines.
 */
package zenraro.application.user;


import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.TunableService;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.notification.CodeNotification;
import com.cytaria.polarplusmanager.notification.LevelNotification;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.PayloadNotification;
import com.cytaria.polarplusmanager.notification.ProfileNotification;
import com.cytaria.polarplusmanager.notification.RecordNotification;
import com.cytaria.polarplusmanager.notification.UserNotification;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class EventLogPanel extends PollingPanel implements Observer, TraceLog {
	private JScrollPane	scrollPane = null;
	/**
	 * One String per log line, kept in step with the text area; loadLog turns older three-part
	 * Vector entries into Strings, and saveLog and getEntries cast every entry to String.
	 */
	private Vector	logEntries = null;
	private JTextArea textArea = null;
	
	
	public EventLogPanel()
	{
		super();
		
		try {
			// Registering with the DeviceManager is what brings device-added and similar
			// notifications to update; any exception during setup is swallowed, leaving the panel
			// without its text area or polling.
			com.cytaria.polarplusmanager.DeviceManager.getInstance().addObserver(this);
			buildUi();
			startPolling();
			
		} catch (Exception e) {
		}
	}
	
	
	private void buildUi() throws Exception {
		// Sets the layout.
		// Gridbag.
		setLayout(new GridBagLayout());
		
		// Creates the List of events.
		textArea = new JTextArea();
		// 1000 is only the starting capacity; the vector grows until rotateLogIfFull empties it at
		// 64000 entries.
		logEntries = new Vector(1000);
		
		// Creates the scroll pane.
		scrollPane = new JScrollPane(textArea);
		scrollPane.getViewport().setBackground(Color.white);
		scrollPane.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 2));
		
		// Adds the components to this object.
		add(scrollPane, new GridBagConstraints(0, 0, 2, 8, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
		// Loads the saved Log.
		loadTmpLog();
	}
	
	
	/**
	 * Reads a Java-serialized Vector from the file and appends its lines to the text area; a file
	 * that does not exist is ignored.
	 */
	private void loadLog(String fileFullPath) {
		File fileToLoad;
		ObjectInputStream stream = null;
		FileInputStream fileStream = null;
		
		if ((fileToLoad = new File(fileFullPath)).exists()) {
			try {
				stream = new ObjectInputStream(fileStream = new FileInputStream(fileToLoad));
				
				try {
					// The vector read from the file replaces the current one, but the text area is
					// not cleared here, so rotateLogIfFull calls clearEntries first.
					logEntries = (Vector) stream.readObject();
					
					for (int i = 0; i < logEntries.size(); ++i) {
						Object entry;
						Vector oldEntry;
						
						if ((entry = logEntries.get(i)) instanceof String) {
							textArea.append((String) entry + "\n");
							continue;
						}
						
						// An older entry is a Vector whose parts are shown in the order 2, 0, 1;
						// for example [A, B, C] becomes the line "C  A  B".
						textArea.append((oldEntry = (Vector) entry).get(2) + "  "
								+ oldEntry.get(0) + "  "
								+ oldEntry.get(1) + "\n");
						// The Vector is swapped for its String form at the same index, so the loop
						// keeps its position and later casts to String succeed.
						logEntries.removeElementAt(i);
						logEntries.add(i, oldEntry.get(2) + "  " + oldEntry.get(0) + "  " + oldEntry.get(1));
					}
				} catch (Exception e) {
					// Any failure while reading or converting leaves an empty log, though lines
					// already appended stay visible in the text area.
					logEntries.removeAllElements();
				}
				
				stream.close();
				stream = null;
				// Scrolls to the last line so the newest events are in view.
				scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
				
				// A loaded log that already holds 64000 or more entries is rotated straight away.
				rotateLogIfFull();
				
			} catch (Exception e) {
				// The object stream may not exist yet when this runs, so the underlying file
				// stream is closed directly.
				if (fileStream != null) {
					try {
						fileStream.close();
						
					} catch (Exception fe) {
					}
				}
			}
		}
	}
	
	
	/**
	 * Writes the entries as plain text, one per line in the platform charset, overwriting the
	 * file; returns false after logging the error if anything fails.
	 */
	private boolean saveLog(String fileFullPath) {
		FileOutputStream stream = null;
        
		try {
			stream = new FileOutputStream(fileFullPath);
			Object entry = null;
			
			for(int i = 0; i < logEntries.size(); i++) {
				stream.write(((String) logEntries.get(i)).getBytes());
				stream.write("\n".getBytes());
			}
			
			stream.close();
			return true;
			
		} catch (Exception e)
		{
			LOGGER.error("ERROR saving the log file " + fileFullPath + " : " + e.toString());
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (Exception ex)
				{
				}
			}
		}
		return false;
	}
	
	
	// Rotates Log
	private void rotateLogIfFull() {
		// The entry count is the rotation threshold.
		int index = logEntries.size();
		
		if(index >= 64000)
		{
			Date date;
            SimpleDateFormat dateFormat;
            String dateTimeString;
            
	    	date = new java.util.Date(System.currentTimeMillis());
	    	// The archive name takes the form
	    	// EventsLog_<year>_<month>_<day>_<hour>_<minute>_<second>.log and, being relative,
	    	// lands in the working directory.
	    	dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	    	dateTimeString = dateFormat.format(date);
	    	
			// A log that could not be saved is kept.
			if (!saveLog("EventsLog" +  "_" +
									dateTimeString +
									".log")) {
				return;
			}
			
			// The log is cleared only after the archive was written.
			clearEntries();
			
			// loadLog then fills the empty log from the configured log file, if that file exists
			// and holds a serialized vector.
			loadLog(DeviceManager.getInstance().getSystemSettings().getLogFileName());
		}
	}
	
	
	// Clears the logEntries vector.
	private void clearEntries() {
		// Both stores are emptied together so the text area and the vector keep matching.
		logEntries.removeAllElements();
		textArea.setText("");
	}
	
	
	// Appends a log to the vector.
	// The parts that should be included in each line are:
	//  1) date and time
	//  2) the name of the device passed as a parameter.
	//  3) a short description of the event.
	private synchronized void appendDeviceEvent(AbstractDevice device, String eventDescription) {
		Date date;
		String newLine;
		
		date = new Date(System.currentTimeMillis());
		// The time is taken first, and rotation runs before the new line is added, so after a
		// rotation this line is the first entry of the fresh log.
		rotateLogIfFull();
		// The line reads "<time>  <name> (<host>)  <description>"; the ")  " before the
		// description is what getEntries looks for in Deleted lines.
		newLine = dateFormat.format(date) + "  " + device.getDisplayName() + " (" + device.getAddress().getHostAddress() + ")" + "  " + eventDescription;
		
		logEntries.addElement(newLine);
		textArea.append(newLine + "\n");
		// Moving the caret to the end keeps the newest line in view.
		textArea.setCaretPosition(textArea.getText().length());
	}
	
	
	private synchronized void appendServiceEvent(StreamInfo service, String eventDescription) {
		Date date;
		String newLine;
		
		date = new Date(System.currentTimeMillis());
		rotateLogIfFull();
		// Service lines carry the service description in place of the device name and host.
		newLine = dateFormat.format(date) + "  " + service.getDescription() + "  " + eventDescription;
		
		logEntries.addElement(newLine);
		textArea.append(newLine + "\n");
		textArea.setCaretPosition(textArea.getText().length());
	}
	
	
	@Override
	public final synchronized void clearData() {
		// Saves the current log as text to a file the user picks, starting in the working
		// directory; the entries in memory are left as they are.
		String defaultCurrentDirectoryPath = ".";
		JFileChooser chooser = new JFileChooser(new File(defaultCurrentDirectoryPath));
		FileExtensionFilter logFileFilter = new FileExtensionFilter(1007);
		
		chooser.addChoosableFileFilter(logFileFilter);
		// Sets the dialog title
        chooser.setDialogTitle("Save Log File as ...");
        
        // Shows the dialog and retrieves the path
        if (chooser.showSaveDialog(DeviceManager.getInstance().getMainWindow()) == JFileChooser.APPROVE_OPTION) {
        	String fileName = chooser.getSelectedFile().getAbsolutePath();
        	String extension = logFileFilter.getExtensions();
        	
        	// The filter's extension is added only when the name lacks it, so with extension ext
        	// the name events becomes events.ext while events.ext stays unchanged.
        	if (!fileName.endsWith("." + extension)) {
        		fileName = fileName.concat("." + extension);
            }
        	
        	// Only a failed save is reported to the user.
        	if (!saveLog(fileName)) {
        		JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
        				"The log file could not be saved.", "Save Log",
        				JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
        				null, UiConstants.okOptions, UiConstants.okOptions[0]);
        	}
        }
	}
	
	
	@Override
	public final synchronized void refreshData() {
		int option;
		
		// showOptionDialog returns the index of the chosen option and OK_OPTION is 0, so only the
		// first entry of yesNoOptions clears the log.
		if ((option = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
        		"Are you sure to clear the Log File?", "Clear Log",
                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, 
                null, UiConstants.yesNoOptions, UiConstants.yesNoOptions[0])) == JOptionPane.OK_OPTION) {
			clearEntries();
		}
	}
	
	
	private synchronized void loadTmpLog() {
		// This is the same relative file that onStop writes, so the log of the previous run is
		// restored at startup.
		loadLog("tmpEventsLog.log");
	}
	
	
	@Override
	public final synchronized void onStop()
	{
		String fileFullPath = "tmpEventsLog.log";
		ObjectOutputStream stream = null;
		
		// Stores the Vector containing the log entries.
		try {
			stream = new ObjectOutputStream(new FileOutputStream(fileFullPath));
			// The whole vector is serialized, which is the form loadLog expects.
			stream.writeObject(logEntries);
			stream.close();
			
		} catch (Exception e) {
			LOGGER.error("ERROR saving the log file " + fileFullPath + " : " + e.toString());
			
			if (stream != null)
			{
				try {
					stream.close();
					
				} catch (Exception fe) {
				}
			}
		}
	}
	
	
	// Get methods.
	@Override
	public final synchronized Enumeration getEntries() {
		// Returns a snapshot of the lines containing "OFF" anywhere, such as the "Device OFF"
		// lines written for status -1, or containing ")  Deleted", as device Deleted lines do.
		Enumeration resultEntries = null;
		Vector resultEntriesVector = new Vector(0);
		Enumeration logEntryEnum = logEntries.elements();
		String logEntryStr = null;
		
		while (logEntryEnum.hasMoreElements()) {
			if ((logEntryStr = (String) logEntryEnum.nextElement()).indexOf("OFF") != -1) {
				resultEntriesVector.add(logEntryStr);
			}
			else if (logEntryStr.indexOf(")  Deleted") != -1) {
				resultEntriesVector.add(logEntryStr);
			}
		}
		// The enumeration walks a separate vector, so lines added later do not affect it.
		resultEntries = resultEntriesVector.elements();
		resultEntriesVector = null;
		
		return resultEntries;
	}
	
	
	/**
	 * A NotificationEvent goes to onServiceUpdate; anything else must be a Notification and is
	 * routed by its type, and types not listed are ignored.
	 */
	public final void update(Observable observable, Object notification) {
		if (notification instanceof NotificationEvent) {
			onServiceUpdate(observable, notification);
		} else {
			switch (((Notification) notification).getType()) {
				case 7:
					onServiceAdded((UserNotification) notification);
					return;
				case 6:
					// For type 6 the observable must be the device itself, which is why
					// onDeviceAdded registers this panel on each new device.
					onDeviceStatus((AbstractDevice) observable, (CodeNotification) notification);
					return;
				case 8:
					onServiceDeleted((ProfileNotification) notification);
					return;
				case 24:
					onDeviceAdded((RecordNotification) notification);
					return;
				case 25:
					onDeviceDeleted((PayloadNotification) notification);
					return;
				case 1793:
					// Type 1793 expects the observable to be an AbstractCluster.
					onDeviceNotification((AbstractCluster) observable, (LevelNotification) notification);
					return;
				default:
					return;
			}
		}
	}
	
	
	private void onDeviceAdded(RecordNotification notification) {
		AbstractDevice addedDevice;
		
		(addedDevice = notification.getDevice()).addObserver(this);
		
		// The panel observes every added device, including unsupported ones, so their status
		// changes still arrive; only supported devices get a "New Device found" line.
		if(addedDevice.isSupported()) {
			appendDeviceEvent(addedDevice, "New Device found");
		}
		
		return;
	}
	
	
	private void onDeviceDeleted(PayloadNotification notification) {
		appendDeviceEvent(notification.getDevice(), "Deleted");
	}
	
	
	private void onDeviceStatus(AbstractDevice device, CodeNotification notification) {
		// Each known status code maps to a fixed text, and -1 yields the "Device OFF" text that
		// getEntries picks out.
		switch (notification.getCode()) {
			case 1:
				appendDeviceEvent(device, "Device UP");
				return;
			case 2:
				appendDeviceEvent(device, "Device WAIT");
				return;
			case 3:
				appendDeviceEvent(device, "Device DOWN");
				return;
			case 4:
				appendDeviceEvent(device, "Device SAP NOT DETECTED");
				return;
			case 5:
				appendDeviceEvent(device, "Device Suspended and needs reconfiguration");
				return;
			case -1:
				appendDeviceEvent(device, "Device OFF");
				return;
			default:
				// Code 0 is logged only for a TunableService; every other unknown code is dropped.
				if ((device instanceof TunableService) 
						&& (notification.getCode() == 0)) {
					appendDeviceEvent(device, "Device Not Tunned");
				}
				
				return;
		}
	}
	
	
	private void onServiceDeleted(ProfileNotification notification) {
		appendServiceEvent(notification.getService(), "Service Deleted");
	}
	
	
	private void onServiceAdded(UserNotification notification) {
		StreamInfo newService;
		
		(newService = notification.getService()).addObserver(this);
		// Observing the service first means its later state changes reach onServiceUpdate.
		appendServiceEvent(newService, "New Service found");
	}
	
	
	private void onDeviceNotification(AbstractCluster device, LevelNotification notification) {
		// Level 0 is logged like an added device and level 1 like a deleted one; other levels are
		// ignored.
		switch (notification.getLevel()) {
			case 0:
				if(device.isSupported()) {
					appendDeviceEvent(device, "New Device found");
				}
				break;
			case 1:
				appendDeviceEvent(device, "Deleted");
		}
	}
	
	private void onServiceUpdate(Observable observable, Object notification) {
		NotificationEvent notificationEvent = (NotificationEvent) notification;
		
		// Only updates coming from a StreamInfo with type 31 are logged, as "Service " plus the
		// service's current state name.
		if (observable instanceof StreamInfo) {
			StreamInfo service = (StreamInfo) observable;
			
			switch (notificationEvent.getType()) {
				case 31:
					appendServiceEvent(service, "Service " + service.getStateName());
					break;
				default:
					break;
			}
		}
		
		return;
	}
}
