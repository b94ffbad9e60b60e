/*
 * Lets the user save a copy of the pre-licence data file to a location of their choice.
 * actionPerformed opens a save dialog at the last file remembered in the system settings. It then
 * reads the whole of preLicenses.dat from the licenses folder under the working directory and
 * records the chosen path as the new last file. It writes the bytes there and ends with a success
 * or error dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The Class GetPrelicenceAction.
 */
@SuppressWarnings("serial")
public final class GetPrelicenceAction extends BaseManagerAction {

	/**
	 * Instantiates a new GetPrelicenceAction.
	 */
	public GetPrelicenceAction() {
		super(ThemeManager.getInstance().getBundle().getString("GetPrelicence"));
		actionId = 62;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		DeviceManager man = DeviceManager.getInstance();

		String path = man.getSystemSettings().getLastFile();
		File file = new File(path);
		// When the remembered file no longer exists, the chooser opens at its parent folder
		// instead, so a deleted or renamed file still starts the user in that folder.
		if (!file.exists()) {
			path = file.getParent();
		}

		JFileChooser chooser = new JFileChooser(path);
		chooser.addChoosableFileFilter(new FileExtensionFilter(1005));
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setDialogTitle(ThemeManager.getInstance().getBundle().getString("GetPrelicence"));
		int returnVal = chooser.showSaveDialog(man.getMainWindow());
		// Zero is JFileChooser.APPROVE_OPTION; cancelling or closing the dialog leaves the method
		// with nothing read or written.
		if (returnVal == 0) {

			try {
				InputStream fin = null;
				String prelicence = null;
				// With a slash separator the path becomes ./licenses/preLicenses.dat; otherwise it
				// is licenses, the platform separator and preLicenses.dat, and both forms resolve
				// against the working directory.
				if (File.separator.equals("/")) {
					prelicence = "." + File.separator + "licenses";
				} else {
					prelicence = "licenses";
				}
				prelicence += (File.separator + "preLicenses.dat");
				fin = new FileInputStream(prelicence);
				// The buffer is sized from available() and filled by a single read call.
				byte[] licenceInBytes = new byte[fin.available()];
				fin.read(licenceInBytes);
				fin.close();
				fin = null;
				String filePath = chooser.getSelectedFile().getAbsolutePath();
				// The last file is updated before the copy is written, so it is remembered even
				// when the write then fails.
				man.getSystemSettings().setLastFile(filePath);
				LOGGER.info("Prelicence -- Save : " + filePath);

				OutputStream fout = new FileOutputStream(filePath);
				fout.write(licenceInBytes);
				fout.close();
				fout = null;
				String message = ThemeManager.getInstance().getBundle().getString("GetPrelicenceMessageOk") + filePath;
				JOptionPane.showMessageDialog(man.getMainWindow(), message, ThemeManager.getInstance().getBundle().getString("GetPrelicence"),
						JOptionPane.INFORMATION_MESSAGE);

			} catch (Exception e) {
				// Any failure while reading or writing, including a missing source file, ends in
				// the same generic error dialog.
				JOptionPane.showMessageDialog(man.getMainWindow(), ThemeManager.getInstance().getBundle().getString("GetPrelicenceError"),
						ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.ERROR_MESSAGE);
				return;
			}

		}

	}

}
