/*
 * Lets the user pick a licence file, saves its path in the system settings, and copies its bytes
 * to "licenses.dat" and to a file of the same name in a "licenses" directory, both relative to the
 * working directory. It then shows a confirmation naming the file and calls exitAndSave on the
 * application. If any step in the copy fails, the error is logged at debug level and a localized
 * error dialog is shown.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Action to load a new licence file into the system.
 * ActionId: 83
 */
public final class LoadLicenceAction extends BaseManagerAction  {

	/**
	* Constructor.
	 */
	 public LoadLicenceAction() {
		 super(ThemeManager.getInstance().getBundle().getString("LoadLicence"));
		 this.actionId = 83;
	 }

    /**
    * Loads into the system a new licence file.
     */
	 public final void actionPerformed(final ActionEvent e) {
		 final DeviceManager dm = DeviceManager.getInstance();
		 final String licencePath = dm.getSystemSettings().getLicencePath();
		 File file = new File(licencePath);
		 String initPath = licencePath;
		 // If the saved licence path no longer exists, the chooser opens in its parent directory
		 // instead; a missing "/opt/app/old.lic" opens "/opt/app".
		 if (!file.exists()) {
			 initPath = file.getParent();
		 }
		 final JFileChooser fileChooser = new JFileChooser(initPath);
		 fileChooser.addChoosableFileFilter(new FileExtensionFilter(1005));
		 // Turning off the accept-all filter leaves the extension filter as the only choice.
		 fileChooser.setAcceptAllFileFilterUsed(false);
		 fileChooser.setDialogTitle(ThemeManager.getInstance().getBundle().getString("LoadLicence"));
		 final int val = fileChooser.showOpenDialog(dm.getMainWindow());
		 if (val == JFileChooser.APPROVE_OPTION) {
			 try {
				 final String fileName = fileChooser.getSelectedFile().getAbsolutePath();
				 // The new path is stored before any copying, so it stays stored even if a later
				 // step throws.
				 dm.getSystemSettings().setLicencePath(fileName);
				 LOGGER.info("Licence -- Open : " + fileName);
				 FileInputStream inputStream = new FileInputStream(fileName);
				 final byte[] contents = new byte[inputStream.available()];
				 inputStream.read(contents);
				 inputStream.close();
				 FileOutputStream someFile = new FileOutputStream("licenses.dat");
				 someFile.write(contents);
				 someFile.close();
				 String copyPath = null;
				 // On "/" systems the copy path gets a "./" prefix; both forms are relative to the
				 // working directory.
				 if (File.separator.equals("/")) {
					 copyPath = "." + File.separator + "licenses";
				 } else {
					 copyPath = "licenses";
				 }
				 // The substring keeps the leading separator, so "/home/u/a.lic" gives
				 // "./licenses/a.lic".
				 copyPath = copyPath + fileName.substring(fileName.lastIndexOf(File.separator));
				 someFile = new FileOutputStream(copyPath);
				 someFile.write(contents);
				 someFile.close();
				 Object[] params = new Object[1];
				 // Adding 1 drops the separator, giving "a.lic" for the message template.
				 params[0] = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
				 final java.text.MessageFormat formatter = new MessageFormat(ThemeManager.getInstance().getBundle().getString("LoadLicenceMessageOkTemplate"));
				 String message = formatter.format(params);
				 JOptionPane.showMessageDialog(dm.getMainWindow(), message, ThemeManager.getInstance().getBundle().getString("LoadLicence"), JOptionPane.INFORMATION_MESSAGE);
				 // Reached only after both copies are written and the confirmation dialog is
				 // closed.
				 PolarPlusManagerApplication.getInstance().exitAndSave();
			 } catch (Exception exception) {
				 LOGGER.debug("ERROR in licence loading: " + exception.toString());
				 JOptionPane.showMessageDialog(dm.getMainWindow(), ThemeManager.getInstance().getBundle().getString("LoadLicenceError"), ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.ERROR_MESSAGE);
			 }
		 }
	 }
}
