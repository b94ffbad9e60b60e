/*
 * Asks the user for a file and saves the remote devices list there, then reports success or a
 * LicenceException in a dialog. The chooser opens at the last settings file path, and the filter's
 * extension is appended to the chosen name when it is missing.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public final class SaveRemoteDevicesListAction extends BaseManagerAction
{
  public SaveRemoteDevicesListAction()
  {
    super("Save Remote Devices List");
    this.actionId = 101;
  }

  public final void actionPerformed(ActionEvent ev) {
    String lastFileLoaded = DeviceManager.getInstance().getSystemSettings().getFilePath();
    File aFile = new File(lastFileLoaded);
    // When the stored path does not exist, the chooser starts in its parent directory instead; an
    // existing path is passed to the chooser as it is.
    if (!aFile.exists()) {
      lastFileLoaded = aFile.getParent();
    }
    JFileChooser saveFileLoaded = new JFileChooser(lastFileLoaded);
    FileExtensionFilter filter = new FileExtensionFilter(1006);
    saveFileLoaded.addChoosableFileFilter(filter);
    saveFileLoaded.setDialogTitle("Save Remote Devices List");
    int ret = saveFileLoaded.showSaveDialog(DeviceManager.getInstance().getMainWindow());
    // A cancelled or failed dialog saves nothing and shows no message.
    if (ret == JFileChooser.APPROVE_OPTION)
      try {
        String validFileName = saveFileLoaded.getSelectedFile().getAbsolutePath();
        final String extension = filter.getExtensions();

        // The extension is added when the path does not end with "." plus the extension, e.g.
        // "devices" becomes "devices.ext".
        if (!validFileName.endsWith("." + extension)) {
          validFileName = validFileName.concat("." + extension);
        }

        DeviceManager.getInstance().saveRemoteDevices(validFileName);

        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Remote Devices List Saved", "Saving Remote Devices List", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      }
      catch (LicenceException e)
      {
        // -1 and 0 are DEFAULT_OPTION and ERROR_MESSAGE, so the licence failure shows as an error.
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Saving Remote Devices List", -1, 0, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      }
  }
}
