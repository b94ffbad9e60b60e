/*
 * Imports a services configuration file into the device currently selected in DeviceManager,
 * leaving the final step to subclasses. actionPerformed first refuses when the device's service
 * group is in an active cluster. It then has the user pick a file, starting from the remembered
 * path. The file is rewritten in place by transformFile, parsed by loadServices, and its services
 * are offered in a modal checkbox dialog. The ticked services go to the subclass's applyServices
 * inside a BackgroundTask while a ProgressDialog is shown, and onFinished hides it.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.NetException;
import zenraro.ByteCodec;
import zenraro.application.user.BackgroundTask;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.MultiInputService;
import zenraro.application.user.UserActionAbortException;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.xml.ChannelXmlParser;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class AbstractConfigImportAction extends BaseManagerAction {

  /**
   * Label used in every dialog title and in the success status text; it is protected so a subclass
   * can replace the default.
   */
  protected String streamName = "Streaming";
  
  public AbstractConfigImportAction(String label) {
    super(label);
  }


  /**
   * Rewrites the file in place with its text passed through ByteCodec.cleanText, which also gets
   * the first byte. Any failure becomes a LicenceException naming the file. That includes an empty file,
   * where byBuffer[0] throws.
   */
  private static void transformFile(final String fileName) throws LicenceException {
    // Both streams start null and are nulled again right after their explicit close, so the
    // finally block only closes a stream that is still open.
    FileInputStream fis = null;
    FileOutputStream fos = null;

    try {
      String sContent;
      /* Load all file bytes */
      fis = new FileInputStream(fileName);
      // The buffer is sized from available() and filled by a single read call.
      byte byBuffer[] = new byte[fis.available()];
      fis.read(byBuffer);
      fis.close(); fis = null;
      // Decoding here and getBytes on the write both use the platform default charset, so the text
      // goes back out in the charset it was read with.
      sContent = new String(byBuffer);
      
      /* Clean the text */
      sContent = ByteCodec.cleanText(byBuffer[0], sContent);
        
      /* Update the same file */      
      fos = new FileOutputStream(fileName);
      fos.write(sContent.getBytes());
      fos.close(); fos = null;
    } catch (Exception ex) {
      // Only the file name reaches the caller; the cause is dropped, and actionPerformed shows
      // this message in its error dialog.
      throw new LicenceException("Error reading file '" + fileName + "'");
    } finally {
      try { if (fis != null) fis.close(); } catch (Exception ex) {}
      try { if (fos != null) fos.close(); } catch (Exception ex) {}
    }
  } 
  
  /**
   * Tells the parser whether the device works on two channels, then returns the services the
   * parser built from the file. A NetException is logged and rethrown as a LicenceException
   * carrying its message, which actionPerformed shows to the user.
   */
  protected Vector loadServices(final AbstractDevice device, final String filename) throws LicenceException {
    ChannelXmlParser parser = null;
    boolean isDualChannel = false;
    try {
      // The short-circuit && means isPresent is only called when a secondary unit exists; a
      // missing unit counts as single-channel.
      isDualChannel = ((device.getSecondaryUnit() != null) && (device.getSecondaryUnit().isPresent()));

      /* Create the parser */
      parser = new ChannelXmlParser(filename, isDualChannel);

      /* Parse the XML and load the services */
      parser.parse();
      
      /* Return the service vector */
      return parser.getServices();
    } catch (NetException ex) {
      LOGGER.error("Error loading the Streaming Services Configuration.", ex);
      throw new LicenceException(ex.getMessage());
    } 

  }

  /**
   * Receives the services the user ticked, in the order of the selection map rather than file
   * order. It is called from BackgroundTask.compute, not from the event thread. Throwing
   * UserActionAbortException makes the caller roll the chosen services back; any other exception
   * is shown as an error dialog.
   */
  protected abstract void applyServices(final Vector services, final AbstractDevice device, final ProgressDialog progressDialog) throws UserActionAbortException, LicenceException, Exception;
  
  public void actionPerformed(ActionEvent e) {
    JFileChooser fileChooser;
    String parentDir;
    int option;
    String fileName = null;
    File sourceFile;
    // The device is dereferenced on the next line, so a current device must exist before this
    // action runs.
    final AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
    
    if (device.getNetworkSettings() != null) {
      // The device's network settings act as the key to find its routing table, which is then
      // checked for membership in an active cluster.
      RoutingTable table = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
      if (DeviceManager.getInstance().isServiceInCluster(table)) { //group of services belongs to cluster ?
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Add " + streamName + " Configuration", JOptionPane.DEFAULT_OPTION,  JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        return;
      }
    }
    
    /* Get the initial directory */
    parentDir = DeviceManager.getInstance().getSystemSettings().getFileName();
    // The last imported file path is remembered in system settings; if that path no longer exists,
    // the chooser opens in its parent directory instead.
    sourceFile = new File(parentDir);
    if (!sourceFile.exists()) {
      parentDir = sourceFile.getParent();
    }
    
    /* Open the browse window */
    fileChooser = new JFileChooser(parentDir);
    fileChooser.addChoosableFileFilter(new FileExtensionFilter(1004));
    fileChooser.setDialogTitle("Add " + streamName + " Configuration");
    option = fileChooser.showOpenDialog(DeviceManager.getInstance().getMainWindow());
    // Cancel or a chooser error leaves without changing settings, the file or the device.
    if (option != JFileChooser.APPROVE_OPTION) {
      return; //No file selected
    }
    
    /* Get the file selected */
    DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
    
    fileName = fileChooser.getSelectedFile().getAbsolutePath();
    final Vector selected;
    try {
      // The path is remembered before the file is processed, so the next import starts here even
      // if this file fails.
      DeviceManager.getInstance().getSystemSettings().setFileName(fileName);
      // The parser reads the file from disk by name, so the in-place rewrite must happen before
      // parsing.
      transformFile(fileName);
      selected = loadServices(device, fileName);      
      // A file that parses but yields no services is treated as an error so that it reaches the
      // same dialog as parse failures.
      if (selected.isEmpty()) {
        throw new Exception("This file hasn't got any valid service to add to this type of device.");
      }      
    }catch (Exception ex2) {
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex2.getMessage(), "Add " + streamName + " Configuration", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
      return;
    } finally {
      // Restores the normal cursor on the success path as well.
      DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
    }

    // Declared with var so the anonymous type is kept and getSelectedServices can be called after
    // the modal setVisible(true) returns. setVisible(true) blocks until Ok or Cancel hides the
    // dialog.
    var dlg = new JDialog(DeviceManager.getInstance().getMainWindow(), "Select Service(s)", true) {

      private JPanel       panel;
      private JButton      okButton;
      private JButton      cancelButton;
      // Maps each checkbox to its service; being a HashMap, its iteration order need not match the
      // list order in the file.
      private HashMap      selectionMap = new HashMap(0);
      // Stays null unless Ok is pressed with at least one tick, and the caller reads null as a
      // cancel, which includes closing the window.
      private Vector       selectedServices = null;
            
      {
        // Any exception while building or placing the dialog is ignored, and the dialog still
        // opens.
        try {
          buildContent(selected);
          // Places the dialog a third of the way across and half way down the screen; on a
          // 1920-wide screen with width w, x is (1920 - w) / 3.
          setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this.getSize().width)/3, (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getSize().height)/2);
          pack();
        }catch (Exception ex) {}          
      }
      
      private void buildContent(Vector services) {
        /* RootPanel */
        panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        /* Add the services list */
        int row = 0;
        // Each service gets one checkbox per row spanning both columns, so row ends equal to the
        // service count; with three services the checkboxes fill rows 0 to 2 and the buttons go in
        // row 3.
        for (Iterator iter = services.iterator(); iter.hasNext(); ) {
          MultiInputService service = (MultiInputService) iter.next();
          JCheckBox checkbox = new JCheckBox(service.getName());
          checkbox.setOpaque(false);
          checkbox.setForeground(Color.white);
          checkbox.setFont(UiConstants.tahomaBoldFont);
          panel.add(checkbox, new GridBagConstraints(0, row, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 30, 0, 5), 0, 0));
          selectionMap.put(checkbox, service);
          row++;
        }
        /* Ok and Cancel buttons*/
        okButton = new JButton("Ok");
        okButton.setPreferredSize(new Dimension(80, 20));
        okButton.addActionListener(new ActionListener() {
          public final void actionPerformed(ActionEvent e) {
            confirmSelection();
          }        
        });
        cancelButton = new JButton("Cancel");
        cancelButton.setPreferredSize(new Dimension(80, 20));
        cancelButton.addActionListener(new ActionListener() {
          public final void actionPerformed(ActionEvent e) {
            cancelSelection();
          }        
        });
        /* Style */
        switch (ThemeManager.getInstance().getStyle()) {
          case 1:{
            okButton.setPreferredSize(new Dimension(130, 25));
            cancelButton.setPreferredSize(new Dimension(130, 25));
            panel.add(okButton, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
            panel.add(cancelButton, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));            
          }break;
          default:{
            panel.add(okButton, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
            panel.add(cancelButton, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));            
          }break;
        }
        /* Set the content pane */
        setContentPane(new PaintedPanel());
        getContentPane().add(panel);
      }
      
      // ORs the state of every checkbox, so it is false when none is ticked or the map is empty.
      private boolean anySelected() {
        boolean bSelected = false;
        for (Iterator iter = selectionMap.keySet().iterator(); iter.hasNext(); ) {
          JCheckBox checkbox = (JCheckBox) iter.next();
          bSelected |= checkbox.isSelected();
        }
        return bSelected;
      }
      
      // Pressing Ok with nothing ticked shows a warning and keeps the dialog open, leaving
      // selectedServices as it was.
      private void confirmSelection() {
        /* Confirm */
        if (anySelected()) {        
          /* Create the vector */
          selectedServices = new Vector(0);
          for (Iterator iter = selectionMap.keySet().iterator(); iter.hasNext(); ) {
            JCheckBox checkbox = (JCheckBox) iter.next();
            if (checkbox.isSelected()) {
              MultiInputService prepareService = (MultiInputService) selectionMap.get(checkbox);
              selectedServices.add(prepareService);
            }
          }
          /* Close the dialog */
          setVisible(false);
        }else {
          JOptionPane.showOptionDialog(this, "Please, select at least one service from the list.", "Select Service(s)", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
      }
      // Hides the dialog without setting selectedServices, so the caller sees null and stops.
      private void cancelSelection() {
        setVisible(false);
      }
      public final Vector getSelectedServices() {
        return selectedServices;
      }        
    };

    /* Show the dialog and wait */
    dlg.setVisible(true);
  
    /* Get the selected services */
    final Vector chosenServices = dlg.getSelectedServices();
    // Nothing has been applied yet at this point, so returning here leaves the device unchanged.
    if (chosenServices == null) return; //User Canceled      
    
    final ProgressDialog progressDialog = new ProgressDialog();
    // Centres the progress dialog on the screen using its current size.
    progressDialog.setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - progressDialog.getSize().width)/2, (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - progressDialog.getSize().height)/2);

    /* Launch the background process */
    BackgroundTask task = new BackgroundTask() {
      // Applies the chosen services off the event thread, and sets the status text only when
      // applyServices returns normally.
      @Override
      public final Object compute() {
        try {
          /* Apply the selected services */
          applyServices(chosenServices, device, progressDialog);
          DeviceManager.getInstance().getMainWindow().setStatus(streamName + " Configuration Added");
        }catch (UserActionAbortException uax){
          // On abort, each chosen service is deleted from the device only when its status is not
          // 0, and is removed from the streaming list in every case. A failure on one service is
          // ignored so the loop carries on with the rest.
          for (Iterator iter = chosenServices.iterator(); iter.hasNext(); ) {
            MultiInputService service = (MultiInputService) iter.next();
            // Remove the service from the device and the current list
            try {
              if (service.getStatus() != 0) {
                device.deleteService(service);
              }
              DeviceManager.getInstance().getStreamingListView().removeItem(service);
            } catch (Exception ex) {}
          }
        }catch (Exception ex) {
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Add " + streamName + " Configuration", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
        // The task's result is not used by this action.
        return null;
      }
      // Hides the progress dialog that actionPerformed shows as its last step.
      @Override
      public final void onFinished() {
        /* Close the progress dialog */
       progressDialog.setVisible(false);
      }
    };

    /* Start processing */
    task.execute();

    /* Open the progress dialog */
    progressDialog.setVisible(true);    
  }
}
