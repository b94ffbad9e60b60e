/*
 * Entry point that picks a UI profile from a single command-line argument, applies it to the
 * theme, and gates startup on a licence check. The check combines the LicenceManager singleton
 * with a marker file at ./bin/setup. The marker is written after a passing check and removed by
 * exit and exitAndSave, so a leftover marker reads as another running copy. Profile 3 opens
 * MainFrame directly; other profiles show a splash while MainFrame2 is built and device data is
 * loaded.
 */
package com.cytaria.polarplusmanager;

import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.MainFrame;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.SplashWindow;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class PolarPlusManagerApplication implements TraceLog {

	/**
	 * Used only at exit. exit calls stop and exitAndSave calls shutdown, while the data itself is
	 * loaded through the static DeviceManager.loadData.
	 */
	private DeviceManager dataStore = new DeviceManager();
	private static PolarPlusManagerApplication instance;
	private JFrame mainFrame;
	
	/**
	 * Builds "./bin/setup" with platform separators. Both the running-copy check and the marker
	 * writer use this path.
	 */
	private static final String bookmarkPath = new StringBuilder(".").append(File.separator).append("bin").append(File.separator).append("setup").toString();

	/**
	 * main converts these byte arrays to Strings with the default charset and compares them to
	 * args[0]. A match selects profile 1, 2 or 3 in this order.
	 */
	private static final byte[] firstProfileArg  = { 0x44, 0x45, 0x4C, 0x55, 0x58, 0x45 };
	private static final byte[] secondProfileArg = { 0x46, 0x54, 0x45 };
	private static final byte[] thirdProfileArg  = { 0x50, 0x45, 0x47, 0x41, 0x53, 0x4F };
	
	public PolarPlusManagerApplication(int profile) throws Exception {
		
		super();
		
		// Set before checkLicence, whose dialogs read their strings from ThemeManager.
		ThemeManager.getInstance().setMode(profile);

		// When the check fails the constructor returns without building a window, leaving
		// mainFrame null.
		if (checkLicence()) {

			createBookmark();

			try {

				SplashWindow splash = null;
	
				switch (profile) {
					case 3:
						mainFrame = new MainFrame();
						mainFrame.setVisible(true);
						if (LicenceManager.getInstance().isAvailable()) {
							// Data loads only while the manager is available. A licence read error
							// other than code 2 lets startup continue but clears availability, so
							// the window opens without data.
							DeviceManager.loadData();
						}
						break;
					default:
						splash = new SplashWindow();
						final SplashWindow s = splash;
						// The splash is shown later on the event thread, while MainFrame2
						// construction and data loading run on the calling thread. The splash is
						// hidden once both finish.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								s.setVisible(true); 
							} 
						});
						mainFrame = new MainFrame2();
						if (LicenceManager.getInstance().isAvailable()) {
							DeviceManager.loadData();
						}
						splash.setVisible(false);
						mainFrame.setVisible(true);
				}
	
			} catch(NoSuchMethodError wrong_jre) {
	
				JOptionPane.showMessageDialog(null, ThemeManager.getInstance().getBundle().getString("JreError"), ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.ERROR_MESSAGE);
		
			}

		}

	}

	/**
	 * Any error while checking counts as "no marker".
	 */
	private static boolean bookmarkExists() {
		boolean exists = false;
		try {
			LOGGER.debug("Checking bookmark...");
			File file = new File(bookmarkPath);
			if (file.exists()) {
				LOGGER.debug("FILE EXISTS !!!!");
				exists = true;
			}
		} catch (Exception e) {
			LOGGER.debug("ERROR checking bookmark: " + e.toString());
		}
		return exists;
	}

	/**
	 * Overwrites the marker with the version text. Failures are only logged, so startup goes on
	 * without a marker.
	 */
	private static void createBookmark() {
		try {
			LOGGER.debug("Creating bookmark...");
			File file = new File(bookmarkPath);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write("8.4.1".getBytes());
			fos.close();
		} catch (Exception e) {
			LOGGER.debug("ERROR creating bookmark: " + e.toString());
		}
	}

	/**
	 * Does nothing when the marker is already gone. Errors are only logged.
	 */
	private static void removeBookmark() {
		try {
			File file = new File(bookmarkPath);
			if (!file.exists()) {
				return;
			}
			file.delete();
		} catch (Exception e) {
			LOGGER.debug("ERROR removing bookmark: " + e.toString());
		}
	}

	/**
	 * Three outcomes are possible. First, no manager: the marker decides between an "already
	 * running" and a "corrupted installation" message, and startup fails. Second, on "/" systems
	 * with a marker present: "already running", and startup fails. Third, otherwise the licence is
	 * read and validated, and only error code 2 blocks startup. For example, a library code of 512
	 * maps to 2 and blocks, while 256 maps to 1 and only shows its message.
	 */
	private boolean checkLicence() {

		boolean checkPassed = true;
		
		LOGGER.debug("Check Licence ....");
		
		LicenceManager licence = LicenceManager.getInstance();
		if (licence == null) {
			if (bookmarkExists()) {
				LOGGER.debug("There is another " + ThemeManager.applicationName + " v" + "8.4.1" + " running.");
				Object[] parameters = {ThemeManager.applicationName, "8.4.1"};
				String errorMsg = new MessageFormat(ThemeManager.getInstance().getBundle().getString("ApplicationRunningErrorTemplate")).format(parameters);
				JOptionPane.showMessageDialog(null, errorMsg, ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.ERROR_MESSAGE);
			} else {
				LOGGER.debug("There is an inconsistency in the installation.");
				JOptionPane.showMessageDialog(null, ThemeManager.getInstance().getBundle().getString("InstallationCorruptedError"), ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.ERROR_MESSAGE);
			}
			checkPassed = false;
		} else if (File.separator.equals("/") && bookmarkExists()) { // Unix-like systems: check the application is not already running
			LOGGER.debug("There is another " + ThemeManager.applicationName + " v" + "8.4.1" + " running.");
			Object[] parameters = {ThemeManager.applicationName, "8.4.1"};
			String errorMsg = new MessageFormat(ThemeManager.getInstance().getBundle().getString("ApplicationRunningErrorTemplate")).format(parameters);
			JOptionPane.showMessageDialog(null, errorMsg, ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.ERROR_MESSAGE);
			checkPassed = false;
		} else {
			try {
				licence.validateLicence(licence.readLicence());
			}  catch (LicenceException2 e) {
				LOGGER.debug("Licence ERROR = " + e.toString());
				JOptionPane.showMessageDialog(null, e.getMessage(), ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.ERROR_MESSAGE);
				if (e.getErrorCode() == 2) {
					checkPassed = false;
				}
			}
		}
		
		return checkPassed;
		
	}

	public static void main(String[] args) {
		
		try {
			int profile = 0;
			// Profile stays 0 when there are no arguments, when there is more than one, or when
			// the single argument matches none of the tables.
			if (args.length == 1) {
				if (args[0].equals(new String(firstProfileArg))) {
					profile = 1;
				} else if (args[0].equals(new String(secondProfileArg))) {
					profile = 2;
				} else if (args[0].equals(new String(thirdProfileArg))) {
					profile = 3;
				}
			}
			instance = new PolarPlusManagerApplication(profile);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public final JFrame getFrame() {

		return mainFrame;
		
	}

	/**
	 * The marker is removed before System.exit, so the next start does not report a running copy.
	 */
	public final void exit() {

		mainFrame.setVisible(false);

		dataStore.stop();

		removeBookmark();

		System.exit(0);

	}

	/**
	 * Same sequence as exit, except the data store is shut down with shutdown rather than stopped.
	 */
	public final void exitAndSave() {

		mainFrame.setVisible(false);

		dataStore.shutdown();
		
		removeBookmark();
		
		System.exit(0);
		
	}
	
	public static PolarPlusManagerApplication getInstance() {
		return instance;
	}

}
