/*
 * Lets the user save the current system data to a file picked in a save dialog, then copies the
 * schema into the same directory. The chooser opens at the file name stored in the system
 * settings. The chosen path gets the filter's extension and is written back into the settings,
 * then passed to SystemData for saving. Success and NetException failures are each reported in an
 * option dialog over the main window.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import zenraro.satdata.SystemData;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

public final class ExportDatabaseAction extends BaseManagerAction {
   public ExportDatabaseAction() {
      super("Export Database", ThemeManager.exportIcon);
      actionId = 33;
   }

   public final void actionPerformed(ActionEvent actionEvent) {
      try {
         String s = DeviceManager.getInstance().getSystemSettings().getFileName();
         File file = new File(s);
         // A stored path that no longer exists would not open a useful location, so its parent
         // directory is used instead; a path with no parent gives null, which JFileChooser treats
         // as its default directory.
         if (!file.exists()) {
            s = file.getParent();
         }
         JFileChooser fileChooser = new JFileChooser(s);
         FileExtensionFilter fileFilter =
            new FileExtensionFilter(1006);
         fileChooser.addChoosableFileFilter(fileFilter);
         fileChooser.setDialogTitle("Export Database");
         int result = fileChooser.showSaveDialog(DeviceManager
                  .getInstance().getMainWindow());
         if (result != JFileChooser.APPROVE_OPTION) {
            return;
         }
         String absolutePath = fileChooser.getSelectedFile().getAbsolutePath();
         String extensions = fileFilter.getExtensions();
         // The extension is appended only when the path does not already end with "." plus the extension.
         if (!absolutePath.endsWith("." + extensions)) {
            absolutePath += "." + extensions;
         }
         String parent = fileChooser.getSelectedFile().getParent();
         // The new name is recorded in the settings before saving, so it stays changed even if
         // saveTo then throws.
         DeviceManager.getInstance().getSystemSettings().setFileName(absolutePath);
         LOGGER.info("Save : " + absolutePath);
         SystemData.saveTo(absolutePath, DeviceManager.getInstance().getSystemData());
         SystemData.copySchemaTo(parent);
         JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                      "File " + absolutePath + " exported correctly.",
                                      "Export Database", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
                                      UiConstants.okOptions,
                                      UiConstants.okOptions[0]);
      } catch (NetException ex) {
         JOptionPane.showOptionDialog(
            DeviceManager.getInstance().getMainWindow(),
            ex.getMessage(), "Export Database",
            JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
            UiConstants.okOptions[0]);
      }
   }
}
