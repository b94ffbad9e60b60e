/*
 * Lets the user pick a configuration file, then rewrites the services of up to four devices from
 * it on a background task with a progress dialog. The devices come from the main frame's LimitSet,
 * stored in a field before the task starts. readConfiguration reads the top-level file to get the
 * per-device file paths and parses every device file before touching any device. It then deletes
 * all services on each device and applies the parsed ones, wrapping each device call in connect
 * and a finally-guarded disconnect. Progress is reported at fixed steps from 0 to 90.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.BackgroundTask;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.UserActionAbortException;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.LimitSet;
import com.cytaria.polarplusmanager.dao.MuxModulatorCofdmDevice;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.MainFrame;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.xml.MultiplexConfigParser;
import com.cytaria.polarplusmanager.xml.ConfigurationFileReader;
import com.cytaria.polarplusmanager.xml.ChannelXmlParser;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Loads a configuration for the available devices from an XML File.
 */
public final class LoadConfigurationAction extends BaseManagerAction {

	/**
	 * Set only when the application frame is a MainFrame, so otherwise it keeps the value from an
	 * earlier run; readConfiguration reads it on the background task.
	 */
	private LimitSet limitSet;
	
	public LoadConfigurationAction() {
		super(ThemeManager.getInstance().getResources().getString("LoadConfiguration"));
		this.actionId = 201;
	}
	
	/**
	 * Parses and loads into the different devices the configuration
	 */
	private void readConfiguration( String configFile, ProgressDialog dialog ) throws UserActionAbortException, Exception {
		// The primary and upper devices are used without null checks, so they must be present; the
		// lower and nominal devices are optional, and null means absent.
		MuxModulatorCofdmDevice primaryLimit = limitSet.getPrimaryLimit();
		DvbsDevice upperLimit = limitSet.getUpperLimit();
		DvbsDevice lowerLimit = limitSet.getLowerLimit();
		DvbsDevice nominalLimit = limitSet.getNominalLimit();

		dialog.reportProgress( ThemeManager.getInstance().getResources().getString("ReadConfigurationProgressMessage"), 0 );	
		ConfigurationFileReader reader = new ConfigurationFileReader(configFile);
		// Must run before the path getters below, which return the per-device file locations read
		// by load.
		reader.load();
		
		// start by parsing all the different configuration files.
		MultiplexConfigParser cofdmReader = new MultiplexConfigParser( reader.getCofdmConfigPath(), true );
		// All files are parsed before any device is cleared, so a parse error aborts the load
		// while every device still has its old services.
		cofdmReader.parse();
		
		ChannelXmlParser tunerAReader = new ChannelXmlParser( reader.getDvbsAConfigPath(), true );
		tunerAReader.parse();	
		
		ChannelXmlParser tunerBReader = null;
		// The B file is parsed only when both the lower device and its path exist; otherwise
		// tunerBReader stays null.
		if (lowerLimit != null) {
			if (reader.getDvbsBConfigPath() != null) {
				tunerBReader = new ChannelXmlParser( reader.getDvbsBConfigPath(), true );
				tunerBReader.parse();
			}
		}		

		ChannelXmlParser tunerCReader = null;
		if (nominalLimit != null) {
			if (reader.getDvbsCConfigPath() != null) {
				tunerCReader = new ChannelXmlParser( reader.getDvbsCConfigPath(), true );
				tunerCReader.parse();	
			}
		}		
		
		// now, first clean all devices
		Object[] parms = new Object[1];
		// The device's display name fills the first placeholder of the resource message; the
		// one-element array is reused for every device.
		parms[0] = primaryLimit.getDisplayName();
		MessageFormat mf = new MessageFormat( ThemeManager.getInstance().getResources().getString("RemoveConfigurationProgressMessage") );
		dialog.reportProgress( mf.format(parms), 20 );		
		// disconnect runs in finally even when connect or delete throws; the exception still
		// propagates and skips all later devices.
		try {
			primaryLimit.connect();
			primaryLimit.deleteAllServices();
		} finally {
			primaryLimit.disconnect();
		}		
		
		parms[0] = upperLimit.getDisplayName();
		// The percentages are fixed, so 40 and 50 are simply not reported when the optional
		// devices are absent.
		dialog.reportProgress( mf.format(parms), 30 );		
		try {
			upperLimit.connect();
			upperLimit.deleteAllServices();
		} finally {
			upperLimit.disconnect();
		}		
		
		if (lowerLimit != null) {
			parms[0] = lowerLimit.getDisplayName();
			dialog.reportProgress( mf.format(parms), 40 );		
			try {
				lowerLimit.connect();
				lowerLimit.deleteAllServices();
			} finally {
				lowerLimit.disconnect();
			}		
		}
		
		if (nominalLimit != null) {
			parms[0] = nominalLimit.getDisplayName();
			dialog.reportProgress( mf.format(parms), 50 );
			try {
				nominalLimit.connect();
				nominalLimit.deleteAllServices();
			} finally {
				nominalLimit.disconnect();
			}
		}
		
		parms[0] = primaryLimit.getDisplayName();
		mf = new MessageFormat( ThemeManager.getInstance().getResources().getString("SetConfigurationProgessMessage") );
		dialog.reportProgress( mf.format(parms), 60 );
		
		// Now set the parsed configuration on each device
		if (cofdmReader.getServices().size() > 0) {
			try {
				primaryLimit.connect();
				primaryLimit.applyServices( cofdmReader.getServices(), dialog);
			} finally {
				primaryLimit.disconnect();
			}
		}

		parms[0] = upperLimit.getDisplayName();
		dialog.reportProgress( mf.format(parms), 70 );	
		if (tunerAReader.getServices().size() > 0) {
			try {
				upperLimit.connect();
				upperLimit.applyServices( tunerAReader.getServices(), dialog);
			} finally {
				upperLimit.disconnect();
			}
		}
		
		if (lowerLimit != null) {
			// Repeats the same two conditions under which tunerBReader was created, so it cannot
			// be null when used here.
			if (reader.getDvbsBConfigPath() != null) {
				parms[0] = lowerLimit.getDisplayName();
				dialog.reportProgress( mf.format(parms), 80 );	
				if (tunerBReader.getServices().size() > 0) {
					try {
						lowerLimit.connect();
						lowerLimit.applyServices( tunerBReader.getServices(), dialog);
					} finally {
						lowerLimit.disconnect();
					}
				}
			}
		}		
		
		if (nominalLimit != null) {	
			if (reader.getDvbsCConfigPath() != null) {			
				parms[0] = nominalLimit.getDisplayName();
				dialog.reportProgress( mf.format(parms), 90 );	
				if (tunerCReader.getServices().size() > 0) {
					try {
						nominalLimit.connect();
						nominalLimit.applyServices( tunerCReader.getServices(), dialog);
					} finally {
						nominalLimit.disconnect();
					}
				}
			}
		}		
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		JFrame frame = PolarPlusManagerApplication.getInstance().getFrame();
		if (frame instanceof MainFrame) {
			limitSet = ((MainFrame)frame).getSettings();
		}
		
		// Without settings from the main frame, or from an earlier run, the action does nothing.
		if (limitSet == null) {
			return;
		}
		
		String lastDirectory = DeviceManager.getInstance().getSystemSettings().getLastDirectory();
		JFileChooser chooser = new JFileChooser(lastDirectory);
		chooser.addChoosableFileFilter(new FileExtensionFilter(1004));
        chooser.setDialogTitle(ThemeManager.getInstance().getResources().getString("LoadConfiguration"));
		int returnVal = chooser.showOpenDialog(DeviceManager.getInstance().getMainWindow());
		// Cancel or a chooser error ends the action with no change.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			final File file = chooser.getSelectedFile();
			
            // Create the progress dialog centred on the screen
            final ProgressDialog dialog = new ProgressDialog();
            
            // Centres the dialog using the size it had when it was created.
            dialog.setLocation( (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - dialog.getSize().width)/2,
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - dialog.getSize().height)/2 );
        
            // Background task that loads the selected file
            final BackgroundTask task = new BackgroundTask() {
                @Override
                public final Object compute() {
                	try {
                		// The folder is remembered before reading, so it is kept even if the load
                		// then fails.
                		DeviceManager.getInstance().getSystemSettings().setLastDirectory(file.getParent());
                        String filename = file.getAbsolutePath();
	                    readConfiguration(filename, dialog);
                	} catch (UserActionAbortException uae ) {
                		// nothing to do in this case
                	} catch (Exception ex) {
						// Other failures are logged with their cause, but the user sees only the
						// generic resource message.
						LOGGER.error("Error Loading Pegaso Configuration: ", ex);
						JOptionPane.showMessageDialog(PolarPlusManagerApplication.getInstance().getFrame(),
													ThemeManager.getInstance().getResources().getString("LoadConfigurationError"),
													ThemeManager.getInstance().getResources().getString("Error"),
													JOptionPane.ERROR_MESSAGE);
                    }
                   
                    // compute catches its own exceptions and always returns null, so onFinished is
                    // the only completion signal.
                    return null;
                }
    
				@Override
				public final void onFinished() {
	                // Hides the progress dialog after either success or failure.
	                dialog.setVisible(false);
	            }
            };
    
            // Show dialog and begin task
            task.execute();
            // The task is started before the dialog is shown.
            dialog.setVisible(true);
        }
	}
}
