/*
 * Keeps a read-only table of device and service events and lets the user save it to a file or
 * clear it. Notifications arrive in update, which dispatches them by type or status code to
 * handlers. Those handlers append a row of source, event text and time through addDeviceEvent or
 * addServiceEvent. Before each append, rotateLogIfFull checks whether the table has reached 64000
 * rows; if so, it writes the rows to a timestamped text file and reloads from the configured
 * events log path. onStop serializes the rows to tmpEventsLog.log, and building the UI reads that
 * file back. getEntries returns the OFF and Deleted rows as text.
 */
package zenraro.application.user;

import com.cytaria.polarplusmanager.DeviceManager;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.TunableService;
import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.notification.CodeNotification;
import com.cytaria.polarplusmanager.notification.PayloadNotification;
import com.cytaria.polarplusmanager.notification.ProfileNotification;
import com.cytaria.polarplusmanager.notification.RecordNotification;
import com.cytaria.polarplusmanager.notification.LevelNotification;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.UserNotification;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public final class EventsLogPanel extends PollingPanel
implements Observer, TraceLog {

  private JTable logTable;

  private DefaultTableModel tableModel = null;
  private JScrollPane scrollPane = null;
  private JButton saveButton = null;
  private JButton clearButton = null;
  /**
   * Column headers are passed again every time the data vector is replaced, so the three columns
   * keep their names after a load, rotation or clear.
   */
  private Vector columnNames = new Vector (3);

  /**
   * The order matters: the panel first registers with the device manager, then builds the table,
   * which also restores the saved rows, and then starts polling. Any exception skips the remaining
   * steps without notice.
   */
  public EventsLogPanel () {

    try {
      // This DeviceManager is the imported library class, not the
      // zenraro.application.user.DeviceManager used later for the main window and settings.
      DeviceManager.getInstance().addObserver (this);
      buildUi();
      startPolling();
    }
    catch (Exception e) {}
  }

  private void buildUi () throws Exception {

    setLayout (new GridBagLayout());

    columnNames.add ("Device/Service");
    columnNames.add ("Event");
    columnNames.add ("Date & Time");

    // The model rejects every cell edit, so rows change only through addRow and setDataVector
    // calls in this class.
    tableModel = new DefaultTableModel() {

      public final boolean isCellEditable(int row, int column) { return false; }
    };

    tableModel.setColumnIdentifiers (columnNames);

    logTable = new JTable (tableModel);

    scrollPane = new JScrollPane (logTable);

    scrollPane.getViewport().setBackground(Color.white);
    scrollPane.setBorder(BorderFactory.createLineBorder(Color.darkGray, 2));

    ActionListener actionListener = new ActionListener() {

      public final void actionPerformed (ActionEvent evt) {

        // The button is picked by its label text, so the strings compared here must match the
        // labels set on saveButton and clearButton.
        final String currAction = ((JButton) evt.getSource()).getText();

        // Despite its name, clearData opens the save dialog, and refreshData asks before clearing.
        // Here "Save Log as" leads to saving and "Clear Log" leads to clearing.
        if ( currAction.equals("Save Log as") ) {
            clearData();
        }
        else if ( currAction.equals("Clear Log") ) {
            refreshData();
        }
      } // End of actionPerformed
    }; // End of ActionListener

    saveButton = new JButton();
    saveButton.setText("Save Log as");
    saveButton.setPreferredSize (new Dimension (137, 29));
    saveButton.addActionListener(actionListener);

    clearButton = new JButton ("Clear Log");
    clearButton.setPreferredSize (new Dimension (137, 29));
    clearButton.addActionListener(actionListener);

    // The table spans both grid columns and rows 0 to 7 with weight 1.0 in both directions. The
    // two buttons share row 8 with vertical weight 0, so the table takes all extra height.
    add (scrollPane,
      new GridBagConstraints(
        0,        // gridx
        0,        // gridy
        2,        // gridwidth
        8,        // gridheight
        1.0,      // weightx
        1.0,      // weighty
        GridBagConstraints.CENTER,  // anchor
        GridBagConstraints.BOTH,    // fill
        new Insets (5, 5, 5, 5),    // insets
        0,        // ipadx
        0)        // ipady
    );

    add (saveButton,
      new GridBagConstraints(
        0,        // gridx
        8,        // gridy
        1,        // gridwidth
        1,        // gridheight
        1.0,      // weightx
        0.0,      // weighty
        GridBagConstraints.CENTER, // anchor
        GridBagConstraints.HORIZONTAL, // fill
        new Insets ( 2, 2, 2, 2 ), // insets
        0,        // ipadx
        0)        // ipady
  	);

  add (clearButton,
      new GridBagConstraints(
        1,        // gridx
        8,        // gridy
        1,        // gridwidth
        1,        // gridheight
        1.0,      // weightx
        0.0,      // weighty
        GridBagConstraints.CENTER, // anchor
        GridBagConstraints.HORIZONTAL, // fill
        new Insets ( 2, 2, 2, 2 ), // insets
        0,        // ipadx
        0)        // ipady
    );

    // Rows written by onStop are read back here, after the model exists.
    restoreTempLog();
  }

  /**
   * A missing file leaves the table unchanged. A file that can't be read or doesn't hold a Vector
   * leaves the table empty. The file must hold a serialized Vector of row Vectors, as written by
   * onStop.
   */
  private void loadLog (String filePath) {

    ObjectInputStream objInp = null;
    FileInputStream fileInp = null;

    File logFile = new File (filePath);

    if ( logFile.exists() ) {

      try {

        objInp = new ObjectInputStream (fileInp = new FileInputStream (logFile));

        final Vector logVector = ( Vector ) objInp.readObject();

        tableModel.setDataVector (logVector, columnNames);

        objInp.close();

        // Clearing the reference after close keeps the catch block from closing the stream a
        // second time if rotateLogIfFull throws.
        fileInp = null;

        // A restored log that already has 64000 rows is rotated at once.
        rotateLogIfFull();
      }
      catch (Exception e) {

        tableModel.setDataVector (new Vector(0), columnNames);

        if ( fileInp != null ) {

          try {
            fileInp.close();
          }
          catch (Exception e1) {}
        }
      }
    }
  }

  /**
   * Writes each row as the Vector's toString text followed by a newline, so a row reads like
   * "[source, event, time]". This output is plain text and loadLog can't read it back. The method
   * returns true only when every row was written and the stream closed.
   */
  private boolean saveLog (String fileName) {

    FileOutputStream fileOut = null;

    try {

      fileOut = new FileOutputStream (fileName);

      Vector currentErrors = tableModel.getDataVector();

      Vector currentLine = null;

      for (int i = 0; i < currentErrors.size(); i++) {

        currentLine = (Vector) currentErrors.get (i);

        fileOut.write (currentLine.toString().getBytes());

        fileOut.write ("\n".getBytes());
      }

      fileOut.close();

      return true;
    }
    catch (Exception e) {

      LOGGER.error ("ERROR saving the log file " + fileName + " : " + e.toString() );

      if ( fileOut != null ) {

        try {
          fileOut.close();
        }
        catch (Exception e1) {}
      }
    }

    return false;
  }

  /**
   * Rows are left alone below 64000. At or above it, the rows are saved to EventsLog_ plus the
   * current time in year_month_day_hour_minute_second form plus .log in the working directory. The
   * table is then emptied and reloaded from the settings' events log path.
   */
  private void rotateLogIfFull() {

    final int maxRows = 64000;

    final int logRows = tableModel.getRowCount();

    if ( logRows < maxRows ) {
      return;
    }

    final Date rightTime = new Date (System.currentTimeMillis());

    final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy_MM_dd_HH_mm_ss");

    final StringBuffer logBuffer = new StringBuffer ();

    logBuffer.append ("EventsLog");
    logBuffer.append ("_");
    logBuffer.append (formatter.format (rightTime));
    logBuffer.append (".log");

    // A log that could not be saved is kept.
    if ( !saveLog (logBuffer.toString()) ) {
      return;
    }

    clearRows();

    // If the file at this path holds a serialized log of 64000 rows or more, loadLog rotates
    // again.
    loadLog (zenraro.application.user.DeviceManager.getInstance().getSystemSettings().getEventsLogPath());

    return;
  }

  private void clearRows () {

    tableModel.setDataVector (new Vector(0), columnNames);
  }

  private synchronized void addDeviceEvent (AbstractDevice theDevice, String theEvent) {

    String[] newErrorLine = new String[3];

    newErrorLine[0] = theDevice.getDisplayName() + " (" + theDevice.getAddress().getHostAddress() + ")";
    newErrorLine[1] = theEvent;

    final Date rightTime = new Date (System.currentTimeMillis());

    newErrorLine[2] = dateFormat.format (rightTime);

    rotateLogIfFull();

    tableModel.addRow (newErrorLine);
  }

  /**
   * Works like addDeviceEvent, but the source column is the service description alone.
   */
  private synchronized void addServiceEvent (StreamInfo theService, String theEvent) {

    String[] newErrorLine = new String[3];

    newErrorLine[0] = theService.getDescription();
    newErrorLine[1] = theEvent;

    final Date rightTime = new Date (System.currentTimeMillis());

    newErrorLine[2] = dateFormat.format (rightTime);

    rotateLogIfFull();

    tableModel.addRow (newErrorLine);
  }

  /**
   * Cancelling the dialog saves nothing. A failed save shows an error dialog, and saveLog also
   * records the error.
   */
  @Override
  public final synchronized void clearData() {

    File sysDirectory = new File (".");

    JFileChooser logChooser = new JFileChooser (sysDirectory);

    FileExtensionFilter logsFilter = new FileExtensionFilter (1007);

    logChooser.addChoosableFileFilter (logsFilter);

    logChooser.setDialogTitle ("Save Log File as ...");

    /** This call opens the file chooser dialog and returns an integer value. */

    int returnVal = logChooser.showSaveDialog (zenraro.application.user.DeviceManager.getInstance().getMainWindow());

    if ( returnVal == JFileChooser.APPROVE_OPTION ) {

      String logFileName = logChooser.getSelectedFile().getAbsolutePath ();

      final String filterExt = logsFilter.getExtensions();

      // The extension is added only if the path does not end with it. For example, "events" with
      // extension ext becomes "events.ext".
      if ( !logFileName.endsWith ("." + filterExt) ) {

         logFileName = logFileName.concat ("." + filterExt);
      }

      if ( !saveLog (logFileName) ) {

        JOptionPane.showOptionDialog (zenraro.application.user.DeviceManager.getInstance().getMainWindow(),
            "The log file could not be saved.", "Save Log", JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE, null,
            UiConstants.okOptions, UiConstants.okOptions[0]);
      }
    }
  }

  @Override
  public final synchronized void refreshData() {
    final int confSave = JOptionPane.showOptionDialog (zenraro.application.user.DeviceManager.getInstance().getMainWindow(),
        "Are you sure to clear the Log File?", "Clear Log", JOptionPane.DEFAULT_OPTION,
        JOptionPane.WARNING_MESSAGE, null,
        UiConstants.yesNoOptions, UiConstants.yesNoOptions[0]);

    if ( confSave == JOptionPane.YES_OPTION ) {
      clearRows();
    }
  }

  private synchronized void restoreTempLog () {

    loadLog ("tmpEventsLog.log");
  }

  @Override
  public synchronized final void onStop () {

    ObjectOutputStream objOut = null;

    try {
      objOut = new ObjectOutputStream
      ( new FileOutputStream ("tmpEventsLog.log") );

      objOut.writeObject ( tableModel.getDataVector() );

      objOut.close();
    }
    catch (Exception e) {

      LOGGER.error ("ERROR saving the log file tmpEventsLog.log : " + e.toString() );

      if ( objOut != null ) {

        try {
          objOut.close();
        }
        catch (Exception e1) {}
      }
    }

    return;
  }

  @Override
  final synchronized public Enumeration getEntries() {

    Vector theEntries = new Vector (0);

    Vector currentLog = tableModel.getDataVector();

    Vector currentLine = null;

    String currentEvent = null;

    String dateTime = null;

    String currentEntry = null;

    for (int i = 0; i < currentLog.size(); i++) {

      currentLine = (Vector) currentLog.get (i);

      currentEvent = (String) currentLine.get (1);

      if ( currentEvent.indexOf ("OFF") != -1 ) {

        dateTime = new String ((String) currentLine.get(2));

        currentEntry = dateTime.concat (" >> ");

        currentEntry = currentEntry.concat ((String) currentLine.get(0));

        theEntries.add (currentEntry);
      }
      else if ( currentEvent.startsWith ("Deleted") ) {

        dateTime = new String ((String) currentLine.get(2));

        currentEntry = dateTime.concat (" >> ");

        currentEntry = currentEntry.concat ((String) currentLine.get(0));

        currentEntry = currentEntry.concat (" (Deleted)");

        theEntries.add (currentEntry);
      }
    }

    return theEntries.elements();
  }

  public final void update (Observable observable , Object object) {

    // Service events that are not Notification instances are handled before the cast below, which
    // would otherwise fail on them.
    if ( object instanceof NotificationEvent ) {

      onServiceChange (observable, object);

      return;
    }

    final Notification theNotification = (Notification) object;

    // Each type code implies the observable and notification classes that the matching case casts
    // to. Codes not listed here are ignored.
    switch ( theNotification.getType() ) {

      case 1793:
        onDeviceNotification ((AbstractCluster) observable, (LevelNotification) object);
        break;

      case 7:
        onServiceFound ((UserNotification) object);
        break;

      case 24:
        onDeviceFound ((RecordNotification) object);
        break;

      case 25:
        onDeviceDeleted ((PayloadNotification) object);
        break;

      case 6:
        onDeviceStatus ((AbstractDevice) observable, (CodeNotification) object);
        break;

      case 8:
        onServiceDeleted ((ProfileNotification) object);
    }
  }

  /**
   * The panel subscribes to the device before checking support, so even an unsupported device's
   * later status changes reach onDeviceStatus through update.
   */
  private void onDeviceFound (RecordNotification notification) {

    final AbstractDevice theDevice = notification.getDevice();

    theDevice.addObserver (this);

    if ( theDevice.isSupported() ) {
      addDeviceEvent (theDevice, "New Device found");
    }
  }

  private void onDeviceDeleted (PayloadNotification notification) {

    addDeviceEvent (notification.getDevice(), "Deleted");
  }

  /**
   * Code 0 is logged only for TunableService instances. Codes not listed add no row.
   */
  private void onDeviceStatus (AbstractDevice theDevice, CodeNotification theStatus) {

    switch ( theStatus.getCode() ) {

    case 0:

      if (theDevice instanceof TunableService ) {
         addDeviceEvent (theDevice, "Device Not Tunned");
      }

      break;

    case 1:
      addDeviceEvent (theDevice, "Device UP");
      break;

    case 2:
       addDeviceEvent (theDevice, "Device WAIT");
       break;

    case 3:
      addDeviceEvent (theDevice, "Device DOWN");
      break;

    case 4:
      addDeviceEvent (theDevice, "Device SAP NOT DETECTED");
      break;

    case 5:
      addDeviceEvent (theDevice, "Device Suspended and needs reconfiguration");
      break;

    case -1:
      addDeviceEvent (theDevice, "Device OFF");
    }
  }

  private void onServiceDeleted (ProfileNotification notification) {

    addServiceEvent (notification.getService(), "Service Deleted");
  }

  /**
   * Observing the service lets its own events reach onServiceChange through update.
   */
  private void onServiceFound (UserNotification notification) {

    final StreamInfo theService = notification.getService();

    theService.addObserver (this);

    addServiceEvent (theService, "New Service found");
  }

  /**
   * Level 1 logs the same "Deleted" text as onDeviceDeleted, so getEntries reports it. Level 0
   * logs only supported devices.
   */
  private void onDeviceNotification (AbstractCluster theDevice, LevelNotification debugNotification) {

    switch ( debugNotification.getLevel() ) {

    case 1:
      addDeviceEvent (theDevice, "Deleted");
      break;

    case 0:

      if ( theDevice.isSupported() ) {
        addDeviceEvent (theDevice, "New Device found");
      }
    }
  }

  /**
   * Only type 31 from a StreamInfo adds a row, built from the service name, for example "Service "
   * followed by that name. Other types and observables are ignored.
   */
  private void onServiceChange (Observable theService, Object objectEvent) {

    final NotificationEvent event = (NotificationEvent) objectEvent;

    if ( theService instanceof StreamInfo ) {

      final StreamInfo currentService = (StreamInfo) theService;

      switch ( event.getType() ) {

        case 31:
          addServiceEvent (currentService, ("Service " + currentService.getServiceName()));
          break;
      }
    }
  }
}
