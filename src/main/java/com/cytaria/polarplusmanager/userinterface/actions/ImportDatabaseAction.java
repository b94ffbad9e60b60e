/*
 * Imports a SystemData database from a file the user picks, with the chooser opening in the last
 * remembered directory. The chosen path is stored as the last directory before loading. If loading
 * fails, an error is shown and the current data is kept. A file that holds only the root group
 * asks before it overwrites; any other file replaces the data at once. After a replacement, the
 * service list is refreshed when a device is current, and a success message is shown.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import static com.cytaria.polarplusmanager.userinterface.UiConstants.okOptions;
import static com.cytaria.polarplusmanager.userinterface.UiConstants.yesNoOptions;

import zenraro.application.user.DeviceManager;
import zenraro.satdata.SystemData;

import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * "Import Database" from the Manager menu.
 */
public final class ImportDatabaseAction
  extends BaseManagerAction

{

  //~ Constructors -------------------------------------------------------------

  /**
   * Creates a new ImportDatabaseAction object.
   */
  public ImportDatabaseAction(){
    super("Import Database", ThemeManager.importIcon);
    actionId = 34;
  }

  //~ Methods ------------------------------------------------------------------

  /**
   * Loads the System Data from a file chosen by the user.
   *
   * @param evt the triggering event
   */
  public final void actionPerformed(ActionEvent evt){
    String lastDir;

    lastDir = DeviceManager.getInstance().getSystemSettings().getLastDirectory();

    // If the remembered path no longer exists, its parent is used instead, so the chooser opens
    // one level up.
    File slave = new File(lastDir);

    if (!slave.exists())
    {
        lastDir = slave.getParent();
    }

    JFileChooser fc = new JFileChooser(lastDir);

    // The extension filter is added as an extra choice next to the chooser's accept-all filter.
    fc.addChoosableFileFilter(new FileExtensionFilter(1006));
    fc.setDialogTitle("Import Database");

    int saveAction = fc.showOpenDialog(DeviceManager.getInstance().getMainWindow());

    if (saveAction == JFileChooser.APPROVE_OPTION){
      String path = fc.getSelectedFile().getAbsolutePath();
      
      // The selected file's absolute path is stored before the load is tried, so it is remembered
      // even when loading fails.
      DeviceManager.getInstance().getSystemSettings().setLastDirectory(path);

      logger.info("Open : " + path);

      boolean error = false;
      SystemData newData = new SystemData();

      // Any exception from loadFrom, checked or unchecked, only sets the error flag. newData then
      // keeps the empty SystemData created above and is never applied.
      try{
        newData = SystemData.loadFrom(path);
      } catch (Exception e){
        error = true;
      }
      
      if (error){
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                     "The file is invalid. Check if the file '*.dtd' is in the same directory than the loading file.\n" +
                                       "No network load.",
                                     "Import Database",
                                     JOptionPane.DEFAULT_OPTION,
                                     JOptionPane.ERROR_MESSAGE,
                                     null,
                                     okOptions,
                                     okOptions[0]);
      } else {        
      
        boolean nothing = false;
      
        // A group count of 1 means only the root group was loaded, so the import counts as empty
        // and needs confirmation.
        if (newData.groupCount() == 1){ // Not groups, only ROOT GROUP.
            nothing = true;
        }
      
        if (nothing){
          String message = "No data found in the file " + path + (".\nDo you want overwrite old database?");
      
          int option = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                                    message,
                                                    "Import Database",
                                                    JOptionPane.DEFAULT_OPTION,
                                                    JOptionPane.QUESTION_MESSAGE,
                                                    null,
                                                    yesNoOptions,
                                                    yesNoOptions[0]);
      
          // Only index 0 of yesNoOptions overwrites. Any other answer, or closing the dialog (-1),
          // keeps the old database and shows no message.
          if (option == 0){
            DeviceManager.getInstance().setSystemData(newData);
            if (DeviceManager.getInstance().getCurrentDevice() != null){
              DeviceManager.getInstance().getMainWindow().servicesPanel.list.refresh();
            }

            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                       "File " + path + " imported correctly.",
                                       "Import Database",
                                       JOptionPane.DEFAULT_OPTION,
                                       JOptionPane.INFORMATION_MESSAGE,
                                       null,
                                       okOptions,
                                       okOptions[0]);
            }
          } else{
            // A non-empty file replaces the data without asking; for example, a file with three
            // groups goes straight to setSystemData.
            DeviceManager.getInstance().setSystemData(newData);
            if (DeviceManager.getInstance().getCurrentDevice() != null){
                DeviceManager.getInstance().getMainWindow().servicesPanel.list.refresh();
            }
          
              JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                         "File " + path + " imported correctly.",
                                         "Import Database",
                                         JOptionPane.DEFAULT_OPTION,
                                         JOptionPane.INFORMATION_MESSAGE,
                                         null,                                       
                                                 okOptions,
                                         okOptions[0]);
            }
    }
  }
}
}
