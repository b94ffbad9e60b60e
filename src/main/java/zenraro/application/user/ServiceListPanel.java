/*
 * Shows, in one JTable, the services or transport streams of the network chosen through two combo
 * boxes (zone, then network), or, for other device types, the services announced by all known
 * devices. refresh() picks one of three table models by device type and, for most types, sets the
 * mode field through a show*, load* or setMode call; many later actions branch on it. A zone
 * change runs refreshNetworks, which selects the first network and so reloads the table through
 * onNetworkChanged. Add and merge methods mark zones locked, networks placeholders and streams
 * modified; the renderers paint these yellow until refreshSelectedNetworks or clearSelectionFlags
 * resets them.
 */
package zenraro.application.user;

import zenraro.satdata.Broadcaster;


import zenraro.RegexMap;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;
import zenraro.tables.StreamKey;

import com.cytaria.polarplusmanager.LicenceMessageException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeCofdmDevice;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.DvbaDevice;
import com.cytaria.polarplusmanager.dao.DvbcDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.dao.IpstbDevice;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * <p>Title: ServiceListPanel</p>
 * <p>Description: File to manage the services panel</p>
 */
public final class ServiceListPanel extends PaintedPanel implements TraceLog {
  /**
   * Heading above the table; refresh() switches its text between program, frequency and
   * available-service wording, and buildUi places it only in layout modes 0 and 2.
   */
  private ErrorLabel programListLabel;
  /**
   * Label for networkCombo; the show* methods retitle it (Network or Subzone) and setMode and the
   * list loaders hide it.
   */
  private ErrorLabel networkLabel;

  /**
   * Label for zoneCombo; retitled per mode by showSatellites, showSubzones and showCableOperators,
   * hidden by setMode and the list loaders.
   */
  private ErrorLabel zoneLabel;
  /**
   * Holds the Broadcaster entries of the current mode; its selection decides which networks
   * networkModel lists and which zone the delete, refresh and merge actions work on.
   */
  private SortableComboModel zoneModel;
  private JComboBox zoneCombo;
  /**
   * Holds the Network entries of the selected zone; in modes 0 and 3 refreshNetworks puts a
   * made-up "All Networks ..." entry with network id 0 at index 0, which other methods detect by
   * that id and name.
   */
  private SortableComboModel networkModel;
  private JComboBox networkCombo;
  /**
   * The three table models are built once and swapped into serviceTable by refresh(); only one is
   * shown at a time, but onHeaderClicked sorts all three.
   */
  private ServiceTableModel serviceModel;
  private CaTableModel availableServiceModel;
  private BandTableModel frequencyModel;
  /**
   * One renderer for the columns of every model; it picks row colours from whichever model the
   * table holds when painting.
   */
  private DefaultTableCellRenderer cellRenderer;
  private JTable serviceTable = null;
  private JTableHeader tableHeader = null;
  private JScrollPane tableScrollPane = null;
  /**
   * Set by showSatellites (0), showSubzones (1), showCableOperators (3), setMode (2, 12, 18) and
   * the list loaders (5, 6, 7, 19, 20, 21, 33); read by refreshNetworks, addService,
   * getSelectedServices, onSelectionChanged, deleteNetwork and the add and merge methods. The
   * default case of refresh() leaves its previous value.
   */
  private int mode = 0;

  /**
   * Default constructor
   */
  public ServiceListPanel() {
    // Any exception from buildUi is dropped, so fields assigned after the failing step stay null.
    try {
      this.buildUi();
    } catch (Exception e) {
      // the panel stays as far as it was built
    }
  }

  /**
   * Builds the widgets once: zone and network combos with colour renderers, the three table
   * models, the shared cell renderer, the table with its selection and header listeners, then the
   * layout. modeControls is usable here because instance field initializers run before the
   * constructor body, even though its declaration comes later in the class.
   */
  private void buildUi() throws Exception {
    this.setLayout(new GridBagLayout());
    // combo boxes
    zoneLabel = new ErrorLabel("Satellite :", SwingConstants.CENTER);
    zoneModel = new SortableComboModel(true);
    // Mode 0 is marked available only if the freshly built zone model already has entries.
    boolean isEnabled = (zoneModel.getSize() > 0);
    modeControls.setModeAvailable(isEnabled, 0);
    zoneCombo = new JComboBox<>(zoneModel);
    // Selected entries are blue; an unselected Network marked placeholder or Broadcaster marked
    // locked is yellow, other Network or Broadcaster entries white; any other value keeps the look
    // set by super.
    zoneCombo.setRenderer(new DefaultListCellRenderer() {
      @Override
      public final Component getListCellRendererComponent(JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        Component label = super.getListCellRendererComponent(list, value, index, isSelected,
            cellHasFocus);

        label.setFont(UiConstants.tahomaPlainFont);

        if (value instanceof Network) {
          if (isSelected) {
            label.setBackground(UiConstants.blueColor);
          } else {
            Network tr = (Network) value;
            if (tr.isPlaceholder()) // active ?
             {
              label.setBackground(UiConstants.yellowColor);
            } else {
              label.setBackground(Color.white);
            }
          }
        } else if (value instanceof Broadcaster) {
          if (isSelected) {
            label.setBackground(UiConstants.blueColor);
          } else {
            Broadcaster zr = (Broadcaster) value;
            if (zr.isLocked()) // active ?
             {
              label.setBackground(UiConstants.yellowColor);
            } else {
              label.setBackground(Color.white);
            }
          }
        }

        return label;
      }
    });
    // Fires on each selection change of the combo, from the user or from code selecting through
    // it, and rebuilds the network list for the new zone.
    zoneCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onZoneChanged();
      }
    });
    networkLabel = new ErrorLabel("Network :", SwingConstants.LEFT);
    networkModel = new SortableComboModel(false);
    networkCombo = new JComboBox<>(networkModel);
    // Same colour rules as the zone combo: blue when selected, yellow for placeholder networks or
    // locked broadcasters, white otherwise.
    networkCombo.setRenderer(new DefaultListCellRenderer() {
      @Override
      public final Component getListCellRendererComponent(JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        Component label = super.getListCellRendererComponent(list, value, index, isSelected,
            cellHasFocus);

        label.setFont(UiConstants.tahomaPlainFont);

        if (value instanceof Network) {
          if (isSelected) {
            label.setBackground(UiConstants.blueColor);
          } else {
            Network tr = (Network) value;
            if (tr.isPlaceholder()) // active ?
             {
              label.setBackground(UiConstants.yellowColor);
            } else {
              label.setBackground(Color.white);
            }
          }
        } else if (value instanceof Broadcaster) {
          if (isSelected) {
            label.setBackground(UiConstants.blueColor);
          } else {
            Broadcaster vr = (Broadcaster) value;
            if (vr.isLocked()) // active ?
             {
              label.setBackground(UiConstants.yellowColor);
            } else {
              label.setBackground(Color.white);
            }
          }
        }

        return label;
      }
    });
    // Reloads the table for the newly selected network; refreshNetworks leads here by selecting
    // index 0.
    networkCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onNetworkChanged();
      }
    });
    // label
    programListLabel = new ErrorLabel("Program List", SwingConstants.CENTER);
    programListLabel.setFont(UiConstants.lucidaBoldFont);
    // program table
    serviceModel = new ServiceTableModel();
    // Rows of StreamInfo collected from devices, shown in modes 5, 6, 7, 19, 20, 21 and 33.
    availableServiceModel = new CaTableModel();
    // Rows of TStream, shown when refresh() chooses a frequency list.
    frequencyModel = new BandTableModel();

    // renderer for table
    cellRenderer = new DefaultTableCellRenderer() {
      // Reads the row's entry straight from serviceModel or frequencyModel with the row index it
      // is given; a null entry leaves the default background. Program rows turn yellow when the
      // service is active, frequency rows when the stream is modified, and available-service rows
      // are only blue or white.
      @Override
      public final Component getTableCellRendererComponent(JTable table, Object value,
          boolean isSelected, boolean hasFocus, int row, int column) {
        Component label = super.getTableCellRendererComponent(table, value, isSelected,
            hasFocus, row, column);

        // The branch follows the model currently installed, since refresh() swaps models on the
        // one table.
        TableModel tm = table.getModel();
        if (tm instanceof ServiceTableModel) {
          Service se = serviceModel.getEntry(row);
          if (se != null) {
            if (isSelected) {
              label.setBackground(UiConstants.blueColor);
            } else {
              if (se.isActive()) // active ?
              {
                label.setBackground(UiConstants.yellowColor);
              } else {
                label.setBackground(Color.white);
              }
            }
          }
        } else if (tm instanceof CaTableModel) {
          if (isSelected) {
            label.setBackground(UiConstants.blueColor);
          } else {
            label.setBackground(Color.white);
          }
        } else if (tm instanceof BandTableModel) {
          TStream item = frequencyModel.getItemAt(row);
          if (item != null) {
            if (isSelected) {
              label.setBackground(UiConstants.blueColor);
            } else {
              if (item.isModified()) // active ?
              {
                label.setBackground(UiConstants.yellowColor);
              } else {
                label.setBackground(Color.white);
              }
            }
          }
        }

        return label;
      }
    };
    // program table
    serviceTable = new JTable(serviceModel);
    // Applies to every column whose class has no more specific JTable default renderer.
    serviceTable.setDefaultRenderer(Object.class, cellRenderer);
    // Selection changes update the kept selection through onSelectionChanged.
    serviceTable.getSelectionModel()
        .addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            onSelectionChanged(e);
          }
        });
    // table scroll
    tableScrollPane = new JScrollPane(serviceTable);
    // White viewport so the area below the last row matches the white rows.
    tableScrollPane.getViewport().setBackground(Color.white);
    // header
    tableHeader = serviceTable.getTableHeader();
    // Column positions stay fixed; onHeaderClicked still maps the view column to the model index.
    tableHeader.setReorderingAllowed(false);
    // A click toggles the sort on the clicked column of all three models.
    tableHeader.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        onHeaderClicked(e);
      }
    });
    // Wraps the header's original renderer; refresh() later wraps this one again for the
    // program-list columns.
    tableHeader.setDefaultRenderer(
        new SortHeaderRenderer(tableHeader.getDefaultRenderer()));

    // Each label uses RELATIVE and each combo REMAINDER, so every label and combo pair fills one
    // grid row; combos get weightx 1 to take spare width while labels keep their natural width.
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.weightx = 0.0d;
    constraints.weighty = 0.0d;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    constraints.fill = GridBagConstraints.BOTH;
    this.add(zoneLabel, constraints);
    constraints.weightx = 1.0d;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    this.add(zoneCombo, constraints);
    constraints.weightx = 0.0d;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    this.add(networkLabel, constraints);
    constraints.weightx = 1.0d;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    this.add(networkCombo, constraints);
    // The heading is added only in ThemeManager layout modes 0 and 2; in any other layout it is
    // created but never placed.
    switch (ThemeManager.getInstance().getLayoutMode()) {
      case 0:
      case 2:
        this.add(programListLabel, constraints);
        break;
      default:
        break;
    }

    // The table is added last with weighty 1 and REMAINDER width, so it gets its own row and all
    // spare height.
    constraints.weighty = 1.0d;
    this.add(tableScrollPane, constraints);
  }

  /**
   * Rebuilds networkModel from the selected zone's transports. In modes 0 and 3 an "All Networks
   * ..." entry (id 0, ISO-8859-1, the zone's type) goes first; selecting index 0 then reloads the
   * table through the combo's listener. With no zone selected the list is emptied.
   */
  private void refreshNetworks() {
    Broadcaster zone = null;

    zone = (Broadcaster) zoneModel.getSelectedItem();
    if (zone != null) {
      networkModel.setItems(zone.getTransports());
      // Example: a zone with networks A and B in mode 0 gives [All Networks ..., A, B], and the
      // table shows the combined entries of A and B.
      if (mode == 0 || mode == 3) {
        // Add "All Networks"
        Network tr = new Network(
            (short) 0, "All Networks ...", "ISO-8859-1",
            zone.getType());

        networkModel.insertItem(0, tr);
      }
      // An empty list (a zone without transports outside modes 0 and 3) leaves nothing selected
      // and the table as it was.
      if (networkModel.getSize() > 0) {
        networkCombo.setSelectedIndex(0);
      }
    } else {
      networkModel.removeAllElements();
    }
  }

  /**
   * Refills serviceModel with every entry of every transport stream of the selected network,
   * emptying it first in both paths. For the "All Networks ..." entry it walks every other network
   * in the list and looks each stream up by its StreamKey id; otherwise it enumerates the selected
   * network's streams directly.
   */
  private void loadServicesForNetwork() {
    Enumeration trIds = null;

    // get Id (netID) of user selected Network transport
    Network tr = (Network) networkModel.getSelectedItem();
    if (tr != null) {
      // The made-up entry is recognised by network id 0 together with its exact name, so a real
      // network with id 0 and another name is loaded normally.
      if ((tr.getNetworkId() == 0) && tr
          .getName().equals("All Networks ...")) {
        // Mode switching is turned off while the combined view is shown and turned on for a single
        // network.
        modeControls
            .setModeEnabled(false, mode);

        // need to rescan and fill model based on selected zone
        serviceModel.replaceEntries(new Hashtable());
        LinkedList ll = networkModel.getItems();
        // Index 0 is the made-up entry, so the loop starts at 1.
        for (int i = 1; i < ll.size(); i++) {
          tr = (Network) ll.get(i);
          trIds = tr.getStreamKeys();
          while (trIds.hasMoreElements()) {
            StreamKey id = (StreamKey) trIds.nextElement();
            TStream trStream = tr.findTransportStream(id.getId(),
                (short) -2);
            serviceModel.appendEntries(trStream.getAllEntries());
          }
        }
      } else {
        modeControls.setModeEnabled(true,
            mode);

        // need to rescan and fill model based on selected transport
        serviceModel.replaceEntries(new Hashtable());
        Enumeration trStreams = tr.getTransportStreams();
        while (trStreams.hasMoreElements()) {
          TStream trStream = (TStream) trStreams.nextElement();
          serviceModel.appendEntries(trStream.getAllEntries());
        }
      }

      // Both calls end on the same tool-bar toggle (see ModeControls), so editing is enabled
      // exactly when the table has rows.
      modeControls
          .setAddEnabled(serviceModel.getRowCount() != 0);
      modeControls
          .setRemoveEnabled(serviceModel.getRowCount() != 0);
    } else {
      // With no network selected the table is cleared and mode switching and editing are turned
      // off.
      modeControls.setModeEnabled(false, mode);
      modeControls.setAddEnabled(false);
      modeControls.setRemoveEnabled(false);

      serviceModel.clear();
    }
  }

  /**
   * Frequency counterpart of loadServicesForNetwork: fills frequencyModel with the
   * transport-stream maps of all networks after the made-up entry when "All Networks ..." is
   * selected, otherwise with the selected network's map only.
   */
  private void loadFrequenciesForNetwork() {
    Network tr;

    // get user selected Network transport
    tr = (Network) networkModel.getSelectedItem();
    if (tr != null) {
      if ((tr.getNetworkId() == 0) && tr
          .getName().equals("All Networks ...")) {
        modeControls
            .setModeEnabled(false, mode);

        // need to rescan and fill model based on selected zone
        frequencyModel.setItems(new Hashtable());
        LinkedList ll = networkModel.getItems();
        // Index 0 is the made-up entry, so the loop starts at 1.
        for (int i = 1; i < ll.size(); i++) {
          tr = (Network) ll.get(i);
          frequencyModel.addItems(tr.getTransportStreamMap());
        }
      } else {
        modeControls.setModeEnabled(true, mode);

        // need to rescan and fill model based on selected transport
        frequencyModel.setItems(new Hashtable());
        frequencyModel.addItems(tr.getTransportStreamMap());
      }

      // Same single tool-bar toggle as in the service loader.
      modeControls
          .setAddEnabled(frequencyModel.getRowCount() != 0);
      modeControls
          .setRemoveEnabled(frequencyModel.getRowCount() != 0);
    } else {
      modeControls.setModeEnabled(false, mode);
      modeControls.setAddEnabled(false);
      modeControls.setRemoveEnabled(false);

      frequencyModel.clear();
    }
  }

  /**
   * Scans one program of tStream on the current device and returns the resulting Service, or null
   * when no device is current, the user aborts, or any error occurs. The scan runs in a
   * BackgroundTask started before progressDialog is shown; onFinished hides the dialog, and
   * getResult is read once setVisible returns.
   */
  private Service scanProgram(TStream tStream, short progNum, short pmtPid, int source,
      byte servType) {
    Service service = null;
    // A null device skips the scan and returns null without showing any dialog.
    AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();

    if (device != null) {
      final ProgressDialog progressDialog = new ProgressDialog();
      // Centres the dialog: with a 1920-pixel-wide screen and a 400-pixel dialog, x = (1920 - 400)
      // / 2 = 760; y is worked the same way from the heights.
      int x = (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - progressDialog
          .getSize().width) / 2;
      int y = (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - progressDialog
          .getSize().height) / 2;
      progressDialog.setLocation(x, y);

      // Copies read by the anonymous task; tStream, progNum and device are captured directly.
      final short fPmtPid = pmtPid;
      final byte fServType = servType;
      final int fSource = source;
      BackgroundTask progScan = new BackgroundTask() {
        @Override
        public Object compute() {
          Object result = null;
          try {
            // On success the scanned Service takes its transport stream id from the stream's
            // network id, plus the stream's name, encoding and stream id, and is marked active so
            // the program table shows it yellow.
            Service service = device.getDriver().scanPmt(
                tStream.getRange(), progNum, fPmtPid, fSource, progressDialog,
                fServType);
            service.setTransportStreamId(tStream.getNetworkId());
            service.setNetworkName(tStream.getName(), tStream.getEncoding());
            service.setStreamId(tStream.getStreamId());
            service.setActive(true);
            result = service;
          } catch (UserActionAbortException cc) {
            // The user aborted the operation
          } catch (LicenceMessageException cc) {
            // Error dialogs are shown from compute itself; a licence error shows its own message.
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                cc.getMessage(), "Error", JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE, null,
                UiConstants.okOptions, UiConstants.okOptions[0]);
          } catch (zenraro.NetException c) {
            // A network error is reported only when the progress dialog was not aborted, so
            // cancelling does not also raise an error box.
            if (!progressDialog.isAborted()) {
              JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                  c.getMessage(), "Error", JOptionPane.DEFAULT_OPTION,
                  JOptionPane.ERROR_MESSAGE, null,
                  UiConstants.okOptions, UiConstants.okOptions[0]);
            }
          } catch (Exception e) {
            // Any other failure gives a fixed message and a null result.
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                "General error scanning program.", "Error",
                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                UiConstants.okOptions, UiConstants.okOptions[0]);
          }
          // Null unless the scan completed.
          return result;
        }

        @Override
        public void onFinished() {
          // Hides the progress dialog when the task ends, whatever its result.
          progressDialog.setVisible(false);
        }
      };
      progScan.execute();
      progressDialog.setVisible(true);
      service = (Service) progScan.getResult();
    }
    return service;
  }

  /**
   * Switches to mode 1: shows both combos titled Zone and Subzone, loads type-1 broadcasters and
   * selects one, which cascades to the subzone list. The zone id comes from the tuning passed in,
   * then DeviceManager's slot value for 1, then the default DvbtTuningParams when their system
   * byte is 0; an id matching no zone selects the first entry.
   */
  private void showSubzones(SatelliteTuning defTuner) {
    mode = 1;
    zoneLabel.setText("Zone: ");
    zoneLabel.setVisible(true);
    zoneCombo.setVisible(true);
    networkLabel.setText("Subzone: ");
    networkLabel.setVisible(true);
    networkCombo.setVisible(true);

    zoneModel.setItems(DeviceManager.getInstance().getSystemData()
        .getBroadcasters(1));
    boolean isEnabled = (zoneModel.getSize() > 0);
    if (isEnabled) {
      Broadcaster selectedZone = null;
      int currSysId = 0;

      if (defTuner != null) {
        currSysId = defTuner.getBroadcasterId();
      }
      if (currSysId == 0) {
        currSysId = DeviceManager.getInstance().getSlotValue(1);
      }
      if (currSysId == 0) {
        DvbtTuningParams dtp = DeviceManager.getInstance()
            .getSystemSettings().getDefaultDvbtParams();
        if (dtp != null) {
          if (dtp.getSystemByte() == 0) {
            currSysId = dtp.getBroadcasterId();
          }
        }

      }
      selectedZone = DeviceManager.getInstance().getSystemData().findItemById(
          1, currSysId);
      if (selectedZone != null) {
        zoneModel.setSelectedItem(selectedZone);
      } else {
        zoneModel.setSelectedItem(zoneModel.getElementAt(0));
      }
    }
    // Availability for mode 1 is recorded even when no zone exists, so isModeAvailable(1) then
    // reports false.
    modeControls
        .setModeAvailable(isEnabled, 1);
  }

  /**
   * Used for modes 2, 12 and 18: hides both combos, loads the broadcasters of that type and
   * selects the first, then selects in networkModel the transport that broadcaster finds under key
   * (2, "TEMP"). The mode is recorded as unavailable on every call.
   */
  private void setMode(int modeInfo) {
    mode = modeInfo;
    zoneLabel.setVisible(false);
    zoneCombo.setVisible(false);
    networkLabel.setVisible(false);
    networkCombo.setVisible(false);

    zoneModel.setItems(DeviceManager.getInstance().getSystemData().getBroadcasters(mode));
    boolean isEnabled = (zoneModel.getSize() > 0);
    Broadcaster selectedNetwork = (Broadcaster) zoneModel.getElementAt(0);
    if (isEnabled) {
      zoneModel.setSelectedItem(selectedNetwork);
    }
    modeControls.setModeAvailable(false, modeInfo);

    // The network step runs only when getElementAt(0) returned a broadcaster; the network is set
    // on the model directly while its combo is hidden.
    if (selectedNetwork != null) {
      networkModel.setSelectedItem(selectedNetwork.findTransportByKey(2, "TEMP"));
    }
  }

  /**
   * Cable counterpart of showSatellites using mode and type 3; the default DvbtTuningParams supply
   * the zone id only when the upper four bits of their system byte equal 0x20.
   */
  private void showCableOperators(SatelliteTuning defTuner) {
    Broadcaster selectedZone = null;
    int currSysId = 0;

    mode = 3;
    zoneLabel.setText("Cable Operator :");
    zoneLabel.setVisible(true);
    zoneCombo.setVisible(true);
    networkLabel.setText("Network: ");
    networkLabel.setVisible(true);
    networkCombo.setVisible(true);

    zoneModel.setItems(DeviceManager.getInstance().getSystemData()
        .getBroadcasters(3));
    boolean isEnabled = (zoneModel.getSize() > 0);
    if (isEnabled) {
      if (defTuner != null) {
        currSysId = defTuner.getBroadcasterId();
      }
      if (currSysId == 0) {
        currSysId = DeviceManager.getInstance().getSlotValue(3);
      }
      if (currSysId == 0) {
        DvbtTuningParams dtp = DeviceManager.getInstance()
            .getSystemSettings().getDefaultDvbtParams();
        if (dtp != null) {
          // Masking keeps the upper nibble: a system byte of 0x25 gives 0x25 & 0xF0 = 0x20 = 32
          // and matches; 0x15 gives 0x10 and does not.
          if ((dtp.getSystemByte() & 0xF0) == 32) {
            currSysId = dtp.getBroadcasterId();
          }
        }

      }
      selectedZone = DeviceManager.getInstance().getSystemData().findItemById(
          3, currSysId);
      if (selectedZone != null) {
        zoneModel.setSelectedItem(selectedZone);
      } else {
        zoneModel.setSelectedItem(zoneModel.getElementAt(0));
      }
    }
    // Availability for mode 3 follows whether any cable operator exists.
    modeControls
        .setModeAvailable(isEnabled, 3);
  }

  /**
   * Switches to mode 0 with Satellite and Network titles, loads type-0 broadcasters and selects
   * one, chosen in this order: the tuning's broadcaster id, DeviceManager's slot value for 0, then
   * the default DvbtTuningParams when the upper nibble of their system byte is 0x10. An id of 0 or
   * one matching no broadcaster selects the first entry.
   */
  private void showSatellites(SatelliteTuning defTuner) {
    mode = 0;
    zoneLabel.setText("Satellite :");
    zoneLabel.setVisible(true);
    zoneCombo.setVisible(true);
    networkLabel.setText("Network: ");
    networkLabel.setVisible(true);
    networkCombo.setVisible(true);
    zoneModel.setItems(DeviceManager.getInstance().getSystemData()
        .getBroadcasters(0));
    boolean isEnabled = (zoneModel.getSize() > 0);
    if (isEnabled) {
      Broadcaster selectedZone = null;
      int currSysId = 0;

      if (defTuner != null) {
        currSysId = defTuner.getBroadcasterId();
      }
      if (currSysId == 0) {
        currSysId = DeviceManager.getInstance().getSlotValue(0);
      }
      if (currSysId == 0) {
        DvbtTuningParams dtp = DeviceManager.getInstance()
            .getSystemSettings().getDefaultDvbtParams();
        if (dtp != null) {
          // Example: system byte 0x1C & 0xF0 = 0x10 = 16, so its broadcaster id is used; 0x2C
          // gives 0x20 and is skipped.
          if ((dtp.getSystemByte() & 0xF0) == 16) {
            currSysId = dtp.getBroadcasterId();
          }
        }

      }
      selectedZone = DeviceManager.getInstance().getSystemData().findItemById(
          0, currSysId);
      if (selectedZone != null) {
        zoneModel.setSelectedItem(selectedZone);
      } else {
        zoneModel.setSelectedItem(zoneModel.getElementAt(0));
      }
    }
    // Mode 0 stays available only while at least one satellite exists.
    modeControls
        .setModeAvailable(isEnabled, 0);
  }

  /**
   * Mode 6: hides the combos, empties every model and rebuilds availableServiceModel from the
   * services of all devices DeviceManager knows. The current device must be a BridgeDevice; an
   * entry is kept when its status is 1, its type is not 2, 6 or 8, it lies outside the bridge's
   * own port range, and its address is multicast or the bridge's own.
   */
  private void loadBridgeServices() {
    StreamInfo entry;
    int row = 0;
    BridgeDevice bd = (BridgeDevice) DeviceManager.getInstance().getCurrentDevice();
    BridgeConfig config = bd.getBridgeConfig();

    mode = 6;
    zoneLabel.setVisible(false);
    zoneCombo.setVisible(false);
    networkLabel.setVisible(false);
    networkCombo.setVisible(false);
    // All models are emptied first so the list shows only the entries collected in this pass.
    zoneModel.removeAllElements();
    networkModel.removeAllElements();
    serviceModel.clear();
    availableServiceModel.clear();
    frequencyModel.clear();

    // display all available services on the Orion
    Enumeration trIds = DeviceManager.getInstance()
        .getDevices()
        .elements();
    // Walks every service of every device, not only the current one.
    while (trIds.hasMoreElements()) {
      AbstractDevice selDevice = (AbstractDevice) trIds.nextElement();
      Enumeration devs = selDevice.getServices().elements();
      while (devs.hasMoreElements()) {
        try {
          entry = (StreamInfo) devs.nextElement();

          // True when the entry is on the bridge's address and its first PID lies in [port, port +
          // 2 × bandwidth); with port 5000 and bandwidth 4 that is 5000 to 5007, and such entries
          // are left out.
          boolean bridgeConfigRange = (entry.getHostAddress()
              .equals(config.getAddressString()))
              && (entry.getFirstPid() >= config.getPort())
              && (entry.getFirstPid() < (config.getPort() + (2 * config.getBandwidth())));
          if (entry.getStatus() == 1
              && (entry.getType() != 2)
              && (entry.getType() != 6)
              && (entry.getType() != 8)
              && (!bridgeConfigRange)) {
            if ((entry.getAddress().isMulticastAddress())
                || (entry.getAddress().equals(bd.getAddress()))) {
              // In bridge config mode 2 only types 3 and 4 are listed; in any other config mode
              // those two types are left out.
              if (config.getMode() == 2) {
                if ((entry.getType() == 4)
                    || (entry.getType() == 3)) {
                  availableServiceModel.insertRow(row, entry);
                  // row counts inserted entries, so each one goes after the previous and the list
                  // keeps the enumeration order.
                  row++;
                }
              } else {
                if ((entry.getType() != 4)
                    && (entry.getType() != 3)) {
                  availableServiceModel.insertRow(row, entry);
                  row++;
                }
              }
            }
          }
        } catch (Exception e) {
          // skip them exceptions related to a service add problem
          // the loop will continue trying to collect all services
        }
      }
    }
    // Both calls store the same browse mode, "mux".
    modeControls.enableMuxMode();
    modeControls.enableMuxActions();
  }

  /**
   * Mode 7: lists, from every device, entries with status 1 and type other than 2, 6 and 8 whose
   * address is multicast or equals addr. An entry on addr is left out only when its flags are
   * exactly 0x07 as well.
   */
  private void loadMulticastServices(InetAddress addr) {
    StreamInfo entry;
    int row = 0;

    mode = 7;
    zoneLabel.setVisible(false);
    zoneCombo.setVisible(false);
    networkLabel.setVisible(false);
    networkCombo.setVisible(false);
    zoneModel.removeAllElements();
    networkModel.removeAllElements();
    serviceModel.clear();
    availableServiceModel.clear();
    frequencyModel.clear();

    // display all available services on the Orion
    Enumeration trIds = DeviceManager.getInstance()
        .getDevices()
        .elements();
    while (trIds.hasMoreElements()) {
      AbstractDevice selDevice = (AbstractDevice) trIds.nextElement();
      Enumeration devs = selDevice.getServices().elements();
      while (devs.hasMoreElements()) {
        try {
          entry = (StreamInfo) devs.nextElement();
          // Example: an entry at addr with flags 0x07 is dropped; the same entry with flags 0x03,
          // or at another address with 0x07, passes this test.
          if (entry.getStatus() == 1
              && (entry.getType() != 2)
              && (entry.getType() != 6)
              && (entry.getType() != 8)
              && (!entry.getAddressString().equals(
              addr.getHostAddress()) || entry.getFlags() != 0x07)) {
            if ((entry.getAddress().isMulticastAddress())
                || (entry.getAddress().equals(addr))) {
              availableServiceModel.insertRow(row, entry);
              row++;
            }
          }
        } catch (Exception e) {/* skip services that cannot be evaluated */
        }
      }
    }
    // Stores browse mode "unicast".
    modeControls.enableUnicastMode();
    modeControls.enableUnicastActions();
  }

  /**
   * Mode 19: keeps every entry with status 1 and type other than 6 whose address is multicast or
   * addr; unlike the other loaders, types 2, 3, 4 and 8 stay in.
   */
  private void loadAllAddressServices(InetAddress addr) {
    StreamInfo entry;
    int row = 0;

    mode = 19;
    zoneLabel.setVisible(false);
    zoneCombo.setVisible(false);
    networkLabel.setVisible(false);
    networkCombo.setVisible(false);
    zoneModel.removeAllElements();
    networkModel.removeAllElements();
    serviceModel.clear();
    availableServiceModel.clear();
    frequencyModel.clear();
    // display ALL available services on the Orion
    Enumeration trIds = DeviceManager.getInstance()
        .getDevices()
        .elements();
    while (trIds.hasMoreElements()) {
      AbstractDevice selDevice = (AbstractDevice) trIds.nextElement();
      Enumeration devs = selDevice.getServices().elements();
      while (devs.hasMoreElements()) {
        try {
          entry = (StreamInfo) devs.nextElement();
          if (entry.getStatus() == 1
              && (entry.getType() != 6)) {
            if ((entry.getAddress().isMulticastAddress())
                || (entry.getAddress().equals(addr))) {
              availableServiceModel.insertRow(row, entry);
              row++;
            }
          }
        } catch (Exception e) {/* skip services that cannot be evaluated */
        }
      }
    }
    // Stores browse mode "multicast".
    modeControls.enableMulticastMode();
    modeControls.enableMulticastActions();
  }

  /**
   * Mode 20 uses the same filter as mode 19 and also stores browse mode "multicast"; only the mode
   * number differs, and addService and getSelectedServices treat both alike.
   */
  private void loadUnicastServices(InetAddress addr) {
    StreamInfo entry;
    int row = 0;

    mode = 20;
    zoneLabel.setVisible(false);
    zoneCombo.setVisible(false);
    networkLabel.setVisible(false);
    networkCombo.setVisible(false);
    zoneModel.removeAllElements();
    networkModel.removeAllElements();
    serviceModel.clear();
    availableServiceModel.clear();
    frequencyModel.clear();

    // display all available services on the Orion
    Enumeration trIds = DeviceManager.getInstance()
        .getDevices()
        .elements();
    while (trIds.hasMoreElements()) {
      AbstractDevice selDevice = (AbstractDevice) trIds.nextElement();
      Enumeration devs = selDevice.getServices().elements();
      while (devs.hasMoreElements()) {
        try {
          entry = (StreamInfo) devs.nextElement();
          if (entry.getStatus() == 1
              && (entry.getType() != 6)) {
            if ((entry.getAddress().isMulticastAddress())
                || (entry.getAddress().equals(addr))) {
              availableServiceModel.insertRow(row, entry);
              row++;
            }
          }
        } catch (Exception e) {/* skip services that cannot be evaluated */
        }
      }
    }
    modeControls.enableMulticastMode();
    modeControls.enableMulticastActions();
  }

  /**
   * Mode 21: like the bridge loader, but the current device must be a BridgeCofdmDevice and only
   * types 3 and 4 are kept whatever the bridge config mode; entries in the bridge's own port range
   * are still excluded.
   */
  private void loadUdpServices() {
    StreamInfo entry;
    int row = 0;

    mode = 21;
    zoneLabel.setVisible(false);
    zoneCombo.setVisible(false);
    networkLabel.setVisible(false);
    networkCombo.setVisible(false);
    zoneModel.removeAllElements();
    networkModel.removeAllElements();
    serviceModel.clear();
    availableServiceModel.clear();
    frequencyModel.clear();

    // display all available services on the Orion
    BridgeConfig config;
    BridgeCofdmDevice bd = (BridgeCofdmDevice) DeviceManager.getInstance().getCurrentDevice();
    config = bd.getBridgeConfig();

    Enumeration trIds = DeviceManager.getInstance()
        .getDevices()
        .elements();
    while (trIds.hasMoreElements()) {
      AbstractDevice selDevice = (AbstractDevice) trIds.nextElement();
      Enumeration devs = selDevice.getServices().elements();
      while (devs.hasMoreElements()) {
        try {
          entry = (StreamInfo) devs.nextElement();

          boolean bridgeConfigRange = (entry.getHostAddress()
              .equals(config.getAddressString()))
              && (entry.getFirstPid() >= config.getPort())
              && (entry.getFirstPid() < (config.getPort() + (2 * config.getBandwidth())));
          if (entry.getStatus() == 1
              && (entry.getType() != 2)
              && (entry.getType() != 6)
              && (entry.getType() != 8)
              && (!bridgeConfigRange)) {
            if ((entry.getAddress().isMulticastAddress())
                || (entry.getAddress().equals(bd.getAddress()))) {
              if ((entry.getType() == 4)
                  || (entry.getType() == 3)) {
                availableServiceModel.insertRow(row, entry);
                row++;
              }

            }
          }
        } catch (Exception e) {
          // skip them exceptions related to a service add problem
          // the loop will continue trying to collect all services
        }
      }
    }
    // Stores browse mode "bridge".
    modeControls.enableBridgeMode();
    modeControls.enableBridgeActions();
  }

  /**
   * Mode 33: lists entries with status 1 and type 3, 4 or 6 whose address is multicast or that of
   * the encapsulator's sub-device at index 1, then puts an "ASI Service" entry at row 0.
   */
  private void showAsiServices(OrionEncapsulatorDevice device) {
    mode = 33;
    zoneLabel.setVisible(false);
    zoneCombo.setVisible(false);
    networkLabel.setVisible(false);
    networkCombo.setVisible(false);
    zoneModel.removeAllElements();
    networkModel.removeAllElements();
    serviceModel.clear();
    availableServiceModel.clear();
    frequencyModel.clear();

    StreamInfo entry;
    int row = 0;
    // The address filter uses the sub-device at index 1, not the encapsulator's own address.
    AbstractDevice selDevice = device.getDeviceAt(1);
    InetAddress addr = selDevice.getAddress();

    // display ALL available services on the Orion
    Enumeration trIds = DeviceManager.getInstance()
        .getDevices()
        .elements();
    while (trIds.hasMoreElements()) {
      AbstractDevice sDevice = (AbstractDevice) trIds.nextElement();
      Enumeration devs = sDevice.getServices().elements();
      while (devs.hasMoreElements()) {
        try {
          entry = (StreamInfo) devs.nextElement();
          if (entry.getStatus() == 1
              && ((entry.getType() == 4)
              || (entry.getType() == 3)
              || (entry.getType() == 6))) {
            if ((entry.getAddress().isMulticastAddress())
                || (entry.getAddress().equals(addr))) {
              availableServiceModel.insertRow(row, entry);
              row++;
            }
          }
        } catch (Exception e) {/* skip services that cannot be evaluated */
        }
      }
    }
    // add "ASI" to services list
    UserStream asiService = new UserStream(5);
    // The made-up entry is built with 5, status code 1 and slot 2, and is inserted after the loop
    // so it lands above all collected rows.
    asiService.setNameAndEncoding("ASI Service", "ISO-8859-1");
    asiService.setStatusCode(1);
    asiService.setSlot((byte) 2);
    availableServiceModel.insertRow(0, asiService);

    // Stores browse mode "asi".
    modeControls.enableAsiMode();
    modeControls.enableAsiActions();
  }

  /**
   * Mode 5: lists entries with status 1 whose type is none of 2, 3, 4, 6 and 8 and whose address
   * is multicast or addr; addService later excludes types 3 and 4 for this mode too.
   */
  private void loadIpServices(InetAddress addr) {
    StreamInfo entry;
    int row = 0;

    mode = 5;
    zoneLabel.setVisible(false);
    zoneCombo.setVisible(false);
    networkLabel.setVisible(false);
    networkCombo.setVisible(false);
    zoneModel.removeAllElements();
    networkModel.removeAllElements();
    serviceModel.clear();
    availableServiceModel.clear();
    frequencyModel.clear();

    // display all available services on the Orion
    Enumeration trIds = DeviceManager.getInstance()
        .getDevices()
        .elements();
    while (trIds.hasMoreElements()) {
      AbstractDevice selDevice = (AbstractDevice) trIds.nextElement();
      Enumeration devs = selDevice.getServices().elements();
      while (devs.hasMoreElements()) {
        try {
          entry = (StreamInfo) devs.nextElement();
          if (entry.getStatus() == 1
              && (entry.getType() != 2)
              && (entry.getType() != 6)
              && (entry.getType() != 4)
              && (entry.getType() != 3)
              && (entry.getType() != 8)) {
            if ((entry.getAddress().isMulticastAddress())
                || (entry.getAddress().equals(addr))) {
              availableServiceModel.insertRow(row, entry);
              row++;
            }
          }
        } catch (Exception e) {/* skip services that cannot be evaluated */
        }
      }
    }
    // Stores browse mode "ip".
    modeControls.enableIpMode();
    modeControls.enableIpActions();
  }

  /**
   * Takes zone out of the combo; if that leaves no selection, the first remaining zone is
   * selected, or, when none remain, the mode numbered like the zone's type is marked unavailable.
   * System data is left to the caller, as deleteZone does afterwards.
   */
  private void removeZone(Broadcaster zone) {
    zoneModel.removeElement(zone);
    Broadcaster selected = (Broadcaster) zoneModel.getSelectedItem();
    if (selected == null) {
      if (zoneModel.getSize() > 0) {
        zoneModel.setSelectedItem(zoneModel.getElementAt(0));
      } else {
        modeControls.setModeAvailable(false,
            zone.getType());
      }
    }
  }

  /**
   * Passes the zone's current index to resortAt so the entry moves to its sorted place; this
   * method itself sets no selection.
   */
  public final void selectZone(Broadcaster zone) {
    int index = zoneModel.getIndexOf(zone);
    zoneModel.resortAt(index);
  }

  /** Redraws an edited zone's row (Modify Zone), in its sorted place. */
  public final void updateZone(Broadcaster zone) {
    selectZone(zone);
  }

  /**
   * Reconfigures the panel for DeviceManager's current device: its type picks the heading, the
   * model installed in the table, the search mode, and which show*, setMode or load* call sets
   * mode and fills the combos or list. A type without a case gets the program list with the device
   * type as search mode, and mode keeps its previous value.
   */
  public final void refresh() {
    AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
    DvbsDevice sr;
    DvbcDevice cr;
    DvbtDevice tr;
    IpstbDevice ir;
    DvbaDevice ar;

    switch (device.getDeviceType()) {
      case 0:
      case 16:
        sr = (DvbsDevice) device;
        availableServiceModel.clear();
        // Display mode 1 shows the frequency list, any other value the program list; the cases for
        // types 1, 2, 3 and 12 follow the same rule.
        if (sr.getDisplayMode() == 1) {
          programListLabel.setText("Frequency List");
          frequencyModel.setSearchMode(0);
          serviceTable.setModel(frequencyModel);
        } else {
          programListLabel.setText("Program List");
          serviceModel.setSearchMode(0);
          serviceTable.setModel(serviceModel);
        }
        // Selecting a zone here fills the networks and then the table; which loader runs depends
        // on DeviceManager's mode code, not on the model installed just above.
        showSatellites(sr.getTuning().getSatelliteTuning());
        break;
      case 1:
        tr = (DvbtDevice) device;
        availableServiceModel.clear();
        if (tr.getDisplayMode() == 1) {
          programListLabel.setText("Frequency List");
          frequencyModel.setSearchMode(1);
          serviceTable.setModel(frequencyModel);
        } else {
          programListLabel.setText("Program List");
          serviceModel.setSearchMode(1);
          serviceTable.setModel(serviceModel);
        }
        showSubzones(tr.getTuning().getSatelliteTuning());
        break;
      case 2:
        ar = (DvbaDevice) device;
        availableServiceModel.clear();
        if (ar.getDisplayMode() == 1) {
          programListLabel.setText("Frequency List");
          frequencyModel.setSearchMode(2);
          serviceTable.setModel(frequencyModel);
        } else {
          programListLabel.setText("Program List");
          serviceModel.setSearchMode(2);
          serviceTable.setModel(serviceModel);
        }
        this.setMode(2);
        break;
      case 3:
        cr = (DvbcDevice) device;
        availableServiceModel.clear();
        if (cr.getDisplayMode() == 1) {
          programListLabel.setText("Frequency List");
          frequencyModel.setSearchMode(3);
          serviceTable.setModel(frequencyModel);
        } else {
          programListLabel.setText("Program List");
          serviceModel.setSearchMode(3);
          serviceTable.setModel(serviceModel);
        }
        showCableOperators(cr.getTuning().getSatelliteTuning());
        break;
      // Types 5, 6, 7, 19, 20, 21 and 33 show availableServiceModel; each loader clears it before
      // filling.
      case 5:
        programListLabel.setText("Available Services");
        serviceTable.setModel(availableServiceModel);
        loadIpServices(device.getAddress());
        break;
      case 6:
        // set mux mode: show available services to stream
        programListLabel.setText("Available Services");
        serviceTable.setModel(availableServiceModel);
        loadBridgeServices();
        break;
      case 7:
        programListLabel.setText("Available Services");
        serviceTable.setModel(availableServiceModel);
        loadMulticastServices(device.getAddress());
        break;
      case 12:
        ir = (IpstbDevice) device;
        availableServiceModel.clear();
        if (ir.getDisplayMode() == 1) {
          programListLabel.setText("Frequency List");
          frequencyModel.setSearchMode(12);
          serviceTable.setModel(frequencyModel);
        } else {
          programListLabel.setText("Program List");
          serviceModel.setSearchMode(12);
          serviceTable.setModel(serviceModel);
        }
        this.setMode(12);
        break;
      // Type 18 always shows the frequency list, with no display-mode check.
      case 18:
        availableServiceModel.clear();
        programListLabel.setText("Frequency List");
        frequencyModel.setSearchMode(18);
        serviceTable.setModel(frequencyModel);
        this.setMode(18);
        break;
      case 19:
        programListLabel.setText("AvailableServices");
        serviceTable.setModel(availableServiceModel);
        loadAllAddressServices(device.getAddress());
        break;
      case 20:
        programListLabel.setText("Available Services");
        serviceTable.setModel(availableServiceModel);
        loadUnicastServices(device.getAddress());
        break;
      case 21:
        // set mux mode show available services to stream
        programListLabel.setText("Available Services");
        serviceTable.setModel(availableServiceModel);
        loadUdpServices();
        break;
      case 32:
        OrionReceiver or = (OrionReceiver) device;
        availableServiceModel.clear();
        // For type 32 the test is on getMode(): 0 gives the frequency list with search mode 0,
        // anything else the program list with search mode 32.
        if (or.getMode() == 0) {
          programListLabel.setText("Frequency List");
          frequencyModel.setSearchMode(0);
          serviceTable.setModel(frequencyModel);
        } else {
          programListLabel.setText("Program List");
          serviceModel.setSearchMode(32);
          serviceTable.setModel(serviceModel);
        }
        showSatellites(or.getTuning().getSatelliteTuning());
        break;
      case 33:
        // display all available services on the Orion
        programListLabel.setText("Available Services");
        serviceTable.setModel(availableServiceModel);
        showAsiServices((OrionEncapsulatorDevice) device);
        break;
      default:
        availableServiceModel.clear();
        programListLabel.setText("Program List");
        serviceModel.setSearchMode(device.getDeviceType());
        serviceTable.setModel(serviceModel);
        break;
    }

    // Runs only when the program list ended up in the table. setModel with a different model
    // rebuilds the table's columns, dropping earlier header values, so each column gets a fresh
    // header panel holding the filter icon and the text "an", all drawn by one SortHeaderRenderer.
    if (serviceTable.getModel().equals(serviceModel)) {
      // set renderer for headers
      SortHeaderRenderer headerRenderer = new SortHeaderRenderer(serviceTable
          .getTableHeader()
          .getDefaultRenderer());
      // Each panel uses the look-and-feel's header cell border so it sits like a plain header
      // cell; the renderer built above wraps the header's default renderer, which is the
      // SortHeaderRenderer set in buildUi.
      Border border = UIManager.getBorder("TableHeader.cellBorder");
      Font filterFont = new Font("Dialog", Font.PLAIN, 12);
      TableColumn column;
      TableColumnModel cm = serviceTable.getColumnModel();
      // Example: a four-column program model gets four separate panels, one per column.
      for (int i = 0; i < cm.getColumnCount(); i++) {
        column = cm.getColumn(i);
        JPanel p = new JPanel();
        JLabel l1 = new JLabel(
            new ImageIcon(UiConstants.class.getResource("images/filter.gif")));

        JLabel l2 = new JLabel("an");
        l2.setFont(filterFont);
        p.setLayout(new GridBagLayout());
        p.setBorder(border);

        // Icon at grid x 0 with a 2-pixel right inset and text at x 1 with a 2-pixel left inset,
        // leaving 4 pixels between them.
        p.add(
            l1,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(
                0,
                0, 0, 2), 0, 0));
        p.add(
            l2,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0,
                2, 0, 0), 0, 0));
        column.setHeaderValue(p);
        column.setHeaderRenderer(headerRenderer);
      }
    }
  }

  public final Broadcaster getSelectedZone() {
    return (Broadcaster) zoneModel.getSelectedItem();
  }

  public final void setSelectedZone(Broadcaster zone) {
    zoneModel.setSelectedItem(zone);
  }

  /**
   * Appends zone at the end and marks the mode numbered like the zone's type as available; system
   * data is not touched here.
   */
  public final void addZone(Broadcaster zone) {
    zoneModel.insertItem(zoneModel.getSize(), zone);
    modeControls.setModeAvailable(true,
        zone.getType());
  }

  /**
   * Opens FrequencyDialog for mode and, when it returns a zone, adds it to the combo, selects it,
   * registers it with the system data and stores its id as the slot value for mode, which the
   * show* methods read through getSlotValue. Returns null when the dialog gives nothing or any
   * step throws; steps done before an exception are not undone.
   */
  public final Broadcaster addNewZone(int mode) {
    // create a new zone
    Broadcaster zone = null;
    try {
      FrequencyDialog fDialog = new FrequencyDialog(DeviceManager.getInstance()
          .getMainWindow(), mode);
      fDialog.setVisible(true);
      zone = fDialog.getInfo();
      if (zone != null) {
        addZone(zone);
        setSelectedZone(zone);

        // add the zone to the system
        DeviceManager.getInstance().getSystemData().addBroadcaster(zone);

        DeviceManager.getInstance().setSlotValue(zone.getBroadcasterId(), mode);
        LOGGER.info("Add New " + Broadcaster.describeType(mode) + " "
            + zone.getBroadcasterName());
      }
    } catch (Exception e) {
      zone = null;
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
          "Error adding new " + Broadcaster.describeType(mode),
          "Add New " + Broadcaster.describeType(mode),
          JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
          UiConstants.okOptions, UiConstants.okOptions[0]);
    }

    return zone;
  }

  /**
   * Edits zone in place: the dialog result is copied into the existing object, so every list
   * holding it sees the change, then selectZone moves it to its sorted place. The slot value and
   * log line are written even when the dialog returned nothing.
   */
  public final void modifyZone(Broadcaster zone) {
    try {
      // edit the zone
      FrequencyDialog fDialog = new FrequencyDialog(DeviceManager.getInstance()
          .getMainWindow(), zone);
      fDialog.setVisible(true);
      Broadcaster zoneDef = fDialog.getInfo();
      if (zoneDef != null) {
        zone.copyFrom(zoneDef);
        selectZone(zone);
      }
      DeviceManager.getInstance().setSlotValue(zone.getBroadcasterId(), zone.getType());
      LOGGER.info("Modifyed " + Broadcaster.describeType(zone.getType()) + " "
          + zone.getBroadcasterName());
    } catch (Exception e) {
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
          "Error modifying a " + Broadcaster.describeType(zone.getType()),
          "Modify " + Broadcaster.describeType(zone.getType()),
          JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
          UiConstants.okOptions, UiConstants.okOptions[0]);
    }
  }

  /**
   * Continues only when the first entry of yesNoOptions is chosen, since showOptionDialog returns
   * its index, 0, equal to YES_OPTION; closing the dialog returns CLOSED_OPTION and cancels. The
   * zone then leaves the combo and the system data, and 0 is stored as the slot value for its
   * type. Returns true only when deleted.
   */
  public final boolean deleteZone(Broadcaster zone) {
    // ask the user if he really wants to delete the zone
    if (JOptionPane.showOptionDialog(this, "Do you want to remove the "
        + Broadcaster.describeType(zone.getType()) + " " + zone.getBroadcasterName()
        + "?",
        "Delete " + Broadcaster.describeType(zone.getType()),
        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
        null, UiConstants.yesNoOptions,
        UiConstants.yesNoOptions[0]) != JOptionPane.YES_OPTION) {
      return false;
    }

    removeZone(zone);

    // remove the zone from the system
    DeviceManager.getInstance().getSystemData().removeGroup(zone);
    DeviceManager.getInstance().setSlotValue(0, zone.getType());
    return true;
  }

  /**
   * Selecting through the combo fires its action listener, so the table reloads for tr.
   */
  public final void selectNetwork(Network tr) {
    networkCombo.setSelectedItem(tr);
  }

  /**
   * Appends at the end without selecting it and without adding it to a zone; addFrequency and
   * mergeNetwork do the zone part themselves.
   */
  public final void addNetwork(Network tr) {
    networkModel.insertItem(networkModel.getSize(),
        tr);
  }

  /**
   * Removes the selected network after confirmation, first from the combo, then from the selected
   * zone; a network and a zone must both be selected. In mode 1 the prompt says Subzone instead of
   * Network.
   */
  public final void deleteNetwork() {
    Network tr = (Network) networkModel.getSelectedItem();

    // ask the user if he really wants to delete the network
    String n = "Network ";
    if (mode == 1) {
      n = "Subzone ";
    }

    if (JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
        "Do you want to remove the " + n + tr.getName() + "?",
        "Delete " + n,
        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
        null, UiConstants.yesNoOptions,
        UiConstants.yesNoOptions[0]) != JOptionPane.YES_OPTION) {
      return;
    }

    removeNetwork(tr);

    // remove the network from the currently selected zone
    ((Broadcaster) zoneModel
        .getSelectedItem()).removeTransport(tr);
  }

  /**
   * After tr leaves the list, the table is reloaded only when the remaining selection is the "All
   * Networks ..." entry, so the removed network's rows disappear from the combined view; if
   * nothing is selected, the first remaining entry, if any, is selected.
   */
  public final void removeNetwork(Network tr) {
    networkModel.removeElement(tr);

    tr = (Network) networkModel.getSelectedItem();
    if ((tr != null) && (tr.getNetworkId() == 0)
        && (tr.getName() == "All Networks ...")) {
      if (DeviceManager.getInstance().getModeCode() == 1) {
        loadFrequenciesForNetwork();
      } else {
        loadServicesForNetwork();
      }
    } else if (tr == null) {
      if (networkModel.getSize() > 0) {
        networkModel.setSelectedItem(networkModel.getElementAt(0));
      }
    }
  }

  /**
   * Opens ZoneEditorDialog and registers the new zone with the system data unless a type-1
   * broadcaster with the same name exists, in which case a warning is shown and null returned.
   * Null is also returned when the dialog gives no zone; the zone combo is not updated here.
   */
  public static Broadcaster addNewZoneDialog() {
    Broadcaster zone = null;

    // collect data for new zone
    ZoneEditorDialog zonePanel = new ZoneEditorDialog(DeviceManager.getInstance()
        .getMainWindow());
    zonePanel.setVisible(true);
    zone = zonePanel.getZone();

    // check if zone already exists
    if (zone != null) {
      for (Enumeration zones = DeviceManager.getInstance()
          .getSystemData()
          .getBroadcasters(1)
          .elements(); zones
          .hasMoreElements(); ) {
        Broadcaster z = (Broadcaster) zones.nextElement();
        // Names are compared exactly with equals, so any difference in case or spacing counts as a
        // new zone.
        if (z.getBroadcasterName().equals(zone.getBroadcasterName())) {
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
              "This zone already exists.",
              "Add New Zone",
              JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
              UiConstants.okOptions, UiConstants.okOptions[0]);
          return null;
        }
      }

      // add the zone to the system
      DeviceManager.getInstance().getSystemData().addBroadcaster(zone);
    }
    return zone;
  }

  /**
   * Asks for a subzone name and adds a new Network to receivedZone with network id -1, UTF-8 and
   * type 1; returns null when the dialog gives no name or the zone already has a transport with
   * that name. The dialog is closed on every path.
   */
  public static Network addNewSubzone(Broadcaster receivedZone) {
    Network subzone = null;

    AddSubzoneDialog sd = new AddSubzoneDialog(DeviceManager.getInstance().getMainWindow());
    sd.setVisible(true);
    String subzoneName = sd.getSubzoneName();
    if (subzoneName != null) {
      if (receivedZone.hasTransportNamed(subzoneName)) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "This subzone already exists.",
            "Add New Subzone",
            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
            UiConstants.okOptions, UiConstants.okOptions[0]);
        sd.close();
        return null;
      }
      subzone = new Network(
          (short) -1, subzoneName, "UTF-8",
          1);
      receivedZone.addTransport(subzone);
    }
    sd.close();

    return subzone;
  }

  /**
   * Adds service to the available list if it passes the current mode's test, then restores the
   * earlier row selection. Modes 5, 19 and 20 drop types 3 and 4, modes 6 and 21 follow the bridge
   * config mode, mode 33 keeps only types 3, 4 and 6, and any other mode adds without a test.
   */
  public final void addService(StreamInfo service) {
    // Taken before addRow, since the selected objects are looked up again afterwards to find their
    // new rows.
    LinkedList lt = getSelectedServices();
    switch (mode) {
      case 5:
        if ((service.getType() != 4)
            && (service.getType() != 3)) {
          availableServiceModel.addRow(service);
        }
        break;
      // The current device must be a BridgeDevice in both modes.
      case 6:
      case 21:
        BridgeDevice bd = (BridgeDevice) DeviceManager.getInstance().getCurrentDevice();
        BridgeConfig config = bd.getBridgeConfig();

        if (config.getMode() == 2) {
          if ((service.getType() == 4)
              || (service.getType() == 3)) {
            availableServiceModel.addRow(service);
          }
        } else {
          if ((service.getType() != 4)
              && (service.getType() != 3)) {
            availableServiceModel.addRow(service);
          }
        }
        break;
      case 19:
      case 20:
        if ((service.getType() != 4)
            && (service.getType() != 3)) {
          availableServiceModel.addRow(service);
        }
        break;
      case 33:
        if ((service.getType() == 4)
            || (service.getType() == 3)
            || (service.getType() == 6)) {
          availableServiceModel.addRow(service);
        }
        break;
      default:
        availableServiceModel.addRow(service);
    }

    // select "added" services
    int row, firstRow = 1;
    // Reselects each earlier object at its new row: the first one found replaces the selection and
    // the rest extend it. Example: if the earlier selection now sits at rows 3 and 5, row 3 is
    // selected and row 5 added; objects whose row comes back out of range are skipped.
    if (lt != null) {
      for (Object selected : lt) {
        row = availableServiceModel.getRowIndex(selected);
        if (row >= 0 && row < availableServiceModel.getRowCount()) {
          if (firstRow != 0) {
            firstRow = 0;
            serviceTable.setRowSelectionInterval(row, row);
          } else {
            serviceTable.addRowSelectionInterval(row, row);
          }
        }
      }
    }
  }

  /**
   * Returns the selected rows' objects in table order: StreamInfo in the available-list modes,
   * otherwise TStream when DeviceManager's mode code is 1 and Service for any other code. Returns
   * null, not an empty list, when no row is selected.
   */
  public final LinkedList getSelectedServices() {
    LinkedList<Object> services = new LinkedList<>();

    int rows[] = serviceTable.getSelectedRows();
    if (rows.length == 0) {
      return null;
    }

    if ((mode == 5)
        || (mode == 6)
        || (mode == 7)
        || (mode == 19)
        || (mode == 20)
        || (mode == 21)
        || (mode == 33)) {
      for (int idx : rows) {
        services.add(availableServiceModel.getStreamInfo(idx));
      }
    } else {
      if (DeviceManager.getInstance().getModeCode() == 1) {
        for (int i = 0; i < rows.length; i++) {
          services.add(frequencyModel.getItemAt(rows[i]));
        }
      } else {
        for (int i = 0; i < rows.length; i++) {
          services.add(serviceModel.getEntry(rows[i]));
        }
      }
    }

    return services;
  }

  /**
   * Linear search of the available list for the first entry whose service key equals key; null
   * when none matches. An exception during the search ends it.
   */
  public final StreamInfo findServiceByName(String key) {
    StreamInfo service, foundService = null;
    try {
      for (int i = 0; i < availableServiceModel.getRowCount(); i++) {
        service = availableServiceModel.getStreamInfo(i);
        if (service.getServiceKey().equals(key)) {
          foundService = service;
          break;
        }
      }
    } catch (Exception e1) {
      // service Name not found return null
    }
    return foundService;
  }

  /**
   * Removes the available-list row whose service key matches streamR's; since the match is by key,
   * a different object with the same key removes the listed one.
   */
  public final void replaceService(StreamInfo streamR) {
    StreamInfo fService = findServiceByName(streamR.getServiceKey());
    availableServiceModel.removeRow(fService);
  }

  /** Removes the announced service's row (by service key); same as replaceService. */
  public final void removeService(StreamInfo service) {
    replaceService(service);
  }

  /** The announced service whose service key is key, or null; same as findServiceByName. */
  public final StreamInfo findService(String key) {
    return findServiceByName(key);
  }

  /**
   * Deletes the selected program rows after a selection check and confirmation. Service objects
   * are collected before any removal because removing a row shifts those below: with rows 2 and 3
   * selected, removing row 2 first would move the old row 3 to 2. Each service then leaves the
   * table and its transport stream.
   */
  public final void deleteSelectedServices() {
    int row = serviceTable.getSelectedRow();

    if (row == -1) {
      JOptionPane.showOptionDialog(this, "You must select a Service",
          "Selection Error",
          JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
          UiConstants.okOptions, UiConstants.okOptions[0]);
      return;
    }

    // ask the user if he really wants to delete the selected services
    if (JOptionPane.showOptionDialog(this, "Do you want to remove the selection?",
        "Delete Service(s)",
        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
        null, UiConstants.yesNoOptions,
        UiConstants.yesNoOptions[0]) != JOptionPane.YES_OPTION) {
      return;
    }

    int rows[] = serviceTable.getSelectedRows();
    Service services[] = new Service[rows.length];
    for (int i = 0; i < rows.length; i++) {
      services[i] = serviceModel.getEntry(rows[i]);
    }

    // get the parents
    Network sub = (Network) networkModel.getSelectedItem();
    Network parent;
    Broadcaster zone = (Broadcaster) zoneModel.getSelectedItem();

    TStream stream = null;
    for (int i = 0; i < services.length; i++) {
      // remove the service from the service list
      serviceModel.removeRow(services[i]);

      // determine the parent transport
      if ((sub.getNetworkId() == 0)
          && (sub.getName() == "All Networks ...")) {
        // In the combined view the owning network is looked up in the zone by the service's
        // transport stream id and network name; otherwise the selected network owns it.
        parent = zone.findTransportByKey(services[i].getTransportStreamId(),
            services[i].getNetworkName());
      } else {
        parent = sub;
      }

      // remove the service from the stream
      stream = parent.findTransportStreamById(services[i].getStreamId());
      // Removal from the stream keys on service id and service type together.
      stream.removeService(services[i].getServiceId(),
          services[i].getServiceType());
    }

    // disable control buttons if service model is empty
    if (serviceModel.getRowCount() == 0) {
      // Buttons are only switched off here; a table that still has rows leaves them as they were.
      modeControls.setAddEnabled(false);
      modeControls.setRemoveEnabled(false);
    }
  }

  /**
   * Same flow as deleteSelectedServices for the frequency list: TStream objects are captured
   * before removal, then each leaves frequencyModel and its owning network, found in the combined
   * view by the stream's network id and name.
   */
  public final void deleteSelectedFrequencies() {
    int row = serviceTable.getSelectedRow();

    if (row == -1) {
      JOptionPane.showOptionDialog(this, "You must select a Frequency.",
          "Selection Error",
          JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
          UiConstants.okOptions, UiConstants.okOptions[0]);
      return;
    }

    // ask the user if he really wants to delete the selected frequencies
    if (JOptionPane.showOptionDialog(this, "Do you want to remove the selection?",
        "Delete Frequency(ies)",
        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
        null, UiConstants.yesNoOptions,
        UiConstants.yesNoOptions[0]) != JOptionPane.YES_OPTION) {
      return;
    }

    int rows[] = serviceTable.getSelectedRows();
    TStream frequencies[] = new TStream[rows.length];
    for (int i = 0; i < rows.length; i++) {
      frequencies[i] = frequencyModel.getItemAt(rows[i]);
    }

    // get the parents
    Network sub = (Network) networkModel.getSelectedItem();
    Network parent;
    Broadcaster zone = (Broadcaster) zoneModel.getSelectedItem();

    for (int i = 0; i < frequencies.length; i++) {
      // remove the frequency from the list
      frequencyModel.removeItem(frequencies[i]);

      // determine the parent transport
      if ((sub.getNetworkId() == 0)
          && (sub.getName() == "All Networks ...")) {
        parent = zone.findTransportByKey(frequencies[i].getNetworkId(), frequencies[i].getName());
      } else {
        parent = sub;
      }

      // The whole stream is removed from its network.
      parent.removeTransportStream(frequencies[i]);
    }

    // disable control buttons if frequency model is empty
    if (frequencyModel.getRowCount() == 0) {
      modeControls.setAddEnabled(false);
      modeControls.setRemoveEnabled(false);
    }
  }

  /**
   * Rescans the one selected program on the current device and updates or drops its row. Refuses
   * when not exactly one row is selected or the device's group is in an active cluster. If the
   * driver is not on the stream's range, configured streaming is dropped: the user may save it
   * first, skip saving or cancel; the streaming list is refreshed, and device types 0 and 16 with
   * streaming devices at their address get a warning about slave devices.
   */
  public final void refreshSelectedService() {
    Broadcaster zone;
    Network tr;
    Service service;
    TStream stream;

    // get selected services
    int rows[] = serviceTable.getSelectedRows();
    if (rows.length != 1) {
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
          "Please select ONLY ONE Streaming Service.",
          "Selection Error",
          JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
          UiConstants.okOptions, UiConstants.okOptions[0]);
      return;
    }
    RoutingTable selectedService;
    // The cluster check runs only when the device has network settings.
    if (DeviceManager.getInstance().getCurrentDevice().getNetworkSettings() != null) {
      selectedService = DeviceManager.getInstance()
          .findServiceByKey(DeviceManager.getInstance().getCurrentDevice().getNetworkSettings());
      if (DeviceManager.getInstance().isServiceInCluster(selectedService)) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "This device is into a Group that belongs to a "
                + "Active Cluster.\n"
                + "Please, stop the cluster before.",
            "Refresh Service",
            JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
            UiConstants.okOptions, UiConstants.okOptions[0]);
        return;
      }
    }
    zone = (Broadcaster) zoneModel.getSelectedItem();
    tr = (Network) networkModel.getSelectedItem();
    service = serviceModel.getEntry(rows[0]);
    // In the combined view the real owning network is looked up by the service's transport stream
    // id and network name before the stream is found.
    if ((tr.getNetworkId() == 0) && (tr
        .getName() == "All Networks ...")) {
      tr = zone.findTransportByKey(service.getTransportStreamId(), service.getNetworkName());
    }
    stream = tr.findTransportStreamById(service.getStreamId());

    // refresh the currently selected transport stream
    AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
    // Number of configured streaming entries; the save prompt appears only when it is above 0.
    int reqSize = DeviceManager.getInstance().getStreamingListView().getStreamCount();

    // if a new range is selected then delete all streamed services
    if (!device.getDriver().matchesTransponder(stream.getRange())) {
      if (reqSize > 0) {
        // check if streaming should be saved
        int option = JOptionPane.showOptionDialog(DeviceManager.getInstance()
                .getMainWindow(),
            "There are streaming services configured."
                + " They will be deleted.\nDo you want to save "
                + "streaming configuration?",
            "Refresh Service",
            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
            null, UiConstants.yesNoCancelOptions,
            UiConstants.yesNoCancelOptions[0]);
        // Cancel (index 2) or closing the dialog (-1) stops before anything changes; Yes (index 0)
        // saves first, and No goes on without saving.
        if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
          return;
        }
        if (option == JOptionPane.YES_OPTION) {
          DeviceManager.getInstance();
          ServiceBrowserPanel.saveStreamingConfig();
        }
      }
      // The streaming panel's list is refreshed whenever the range differs, also when nothing was
      // configured.
      DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.refresh();

      // inform user if its SLAVE can be also affected
      if ((device.getDeviceType() == 0 || device.getDeviceType() == 16)
          && DeviceManager.getInstance()
          .getStreamingDevicesByAddress(device.getAddress())
          .size() > 0) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "It is possible that its SLAVE devices are affected.",
            "Refresh Service",
            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
            null,
            UiConstants.okOptions,
            UiConstants.okOptions[0]);
      }
    }

    // scan the service and display the alert and error messages
    Service scannedService = scanProgram(stream, service.getProgramNumber(),
        service.getPmtPid(), zone
            .getBroadcasterId(), service.getServiceType());
    // The zone's broadcaster id was passed as the scan source. A scanned service is copied into
    // the existing Service and the list re-sorted; a null result (not found, aborted or failed)
    // removes the row.
    if (scannedService != null) {
      service.copyFrom(scannedService);
      serviceModel.refreshSort();
      DeviceManager.getInstance().getMainWindow().showStatus("Service updated");
    } else {
      serviceModel.removeRow(service);
      DeviceManager.getInstance().getMainWindow().showStatus("Service No Found");
    }
  }

  /**
   * Stores the filter in serviceModel and reloads the current network so the filter takes effect;
   * with mode code 1 the frequency loader runs instead.
   */
  public final void setFilter(RegexMap services) {
    serviceModel.setFilter(services);
    if (DeviceManager.getInstance().getModeCode() == 1) {
      loadFrequenciesForNetwork();
    } else {
      loadServicesForNetwork();
    }
  }

  public final RegexMap getFilter() {
    return serviceModel.getFilter();
  }

  /**
   * Shows a newly found stream under zone: marks the stream modified and the zone locked, finds or
   * creates the owning network by (network id, name), adds the stream to it when it has entries,
   * marks that network placeholder, then updates the combos and table so it is shown. Modes 0 and
   * 3 also store the stream's range as a default frequency of the zone.
   */
  public final void addFrequency(TStream stream, Broadcaster zone) {
    // display an additional frequency
    Network parent = null;
    // Records whether the owning network was created here, so the combo gets a new entry only in
    // that case.
    boolean addTr = false;
    stream.setModified(true);

    // just add this transport
    zone.setLocked(true);
    if ((mode == 0)
        || (mode == 3)) {
      zone.addDefaultFrequency(stream.getRange());
    }

    parent = zone.findTransportByKey(stream.getNetworkId(),
        stream.getName());
    // A new network takes its type, id, name, charset, linkage range and broadcaster id from the
    // zone and stream, and already holds the stream.
    if (parent == null) {
      addTr = true;
      parent = new Network();
      parent.setNetworkType(zone.getType());
      parent.setNetworkId(stream.getNetworkId());
      parent.setNameAndCharset(stream.getName(), stream.getEncoding());
      parent.setLinkage(stream.getRange());
      parent.addTransportStream(stream);
      parent.setBroadcasterId(zone.getBroadcasterId());
      zone.addTransport(parent);
    } else {
      TStream scanStream = null;
      // In mode 1, when the network already has a stream with this stream id and original network
      // id whose count for 17 differs, the new stream takes that stream's entries under 0 and
      // under 1 wherever its own list for that key is empty.
      if (mode == 1) {
        scanStream = parent.findTransportStream(stream
            .getStreamId(),
            stream.getOriginalNetworkId());
        if ((scanStream != null)
            && (scanStream.countEntries((byte) 17)
            != stream
            .countEntries((byte) 17))) {
          // just copy received entries
          if (stream.getEntries((byte) 0)
              .size() == 0) {
            Enumeration se = scanStream
                .getEntries((byte) 0)
                .elements();
            while (se.hasMoreElements()) {
              stream.addEntry((Service) se.nextElement());
            }
          }
          if (stream.getEntries((byte) 1)
              .size() == 0) {
            Enumeration se = scanStream
                .getEntries((byte) 1)
                .elements();
            while (se.hasMoreElements()) {
              stream.addEntry((Service) se.nextElement());
            }
          }
        }
      }
    }

    // add the frequency to the transport
    if (stream.countEntries((byte) 17)
        != 0) {
      // A stream whose count for 17 is zero is not added here; for a newly created network it was
      // already added above.
      parent.addTransportStream(stream);
    }

    // add this network only if it is not already on the list
    parent.setPlaceholder(true);
    // If zone is already selected, a new network is appended, or in modes 1, 2, 12 and 18 the
    // network list is rebuilt; otherwise selecting zone rebuilds the list through the combo
    // listener.
    if (zoneModel.getSelectedItem().equals(zone)) {
      if (addTr) {
        addNetwork(parent);
      } else if ((mode == 1)
          || (mode == 2)
          || (mode == 18)
          || (mode == 12)) {
        refreshNetworks();
      }
    } else {
      zoneModel.setSelectedItem(zone);
    }

    // refresh the service display
    if (networkModel.getSelectedItem() != null) {
      // If parent is already selected the table is reloaded directly; otherwise selecting parent
      // leads to the reload through the network combo.
      if (networkModel.getSelectedItem().equals(parent)) {
        if (DeviceManager.getInstance().getModeCode() == 1) {
          loadFrequenciesForNetwork();
        } else {
          loadServicesForNetwork();
        }
      } else {
        networkModel.setSelectedItem(parent);
      }
    } else {
      networkModel.setSelectedItem(parent);
    }
  }

  /**
   * Like addFrequency for a whole Network: a network unknown to the zone is itself added to it,
   * otherwise its streams are moved into the existing network. Streams are marked modified, the
   * network placeholder and the zone locked; modes 0 and 3 also record each stream's range as a
   * default frequency of the zone.
   */
  public final void mergeNetwork(Network network, Broadcaster zone) {
    Network parent;
    boolean addTr = false;

    // just add this transport
    zone.setLocked(true);

    // we are adding from a D transport so need to find it
    parent = zone.findTransportByKey(network.getNetworkId(),
        network.getName());
    if (parent == null) {
      addTr = true;
      network.setBroadcasterId(zone.getBroadcasterId());
      if ((mode == 0)
          || (mode == 3)) {
        for (Enumeration streams = network.getTransportStreams(); streams
            .hasMoreElements(); ) {
          TStream stream = (TStream) streams.nextElement();
          stream.setModified(true);
          zone.addDefaultFrequency(stream.getRange());
        }
      }
      network.setPlaceholder(true);
      zone.addTransport(network);
    } else {
      for (Enumeration streams = network.getTransportStreams(); streams.hasMoreElements(); ) {
        TStream stream = (TStream) streams.nextElement();
        stream.setModified(true);
        parent.addTransportStream(stream);

        if ((mode == 0)
            || (mode == 3)) {
          zone.addDefaultFrequency(stream.getRange());
        }
      }
      parent.setPlaceholder(true);
      // From here network refers to the zone's existing entry, so the combo comparisons below
      // match the object the combo holds.
      network = parent;
    }

    // A new network is appended only when its zone is selected; selecting another zone rebuilds
    // the list instead.
    if (zoneModel.getSelectedItem().equals(zone)) {
      if (addTr) {
        addNetwork(network);
      }
    } else {
      zoneModel.setSelectedItem(zone);
    }

    // refresh the service display
    if ((networkModel.getSelectedItem() != null) && networkModel
        .getSelectedItem()
        .equals(network)) {
      if (DeviceManager.getInstance().getModeCode() == 1) {
        loadFrequenciesForNetwork();
      } else {
        loadServicesForNetwork();
      }
    } else {
      networkModel.setSelectedItem(network);
    }
  }

  /**
   * Merges each network of trs into zone the way mergeNetwork does, then rebuilds the selected
   * zone's network list or selects zone. A network new to the zone gets every stream range added
   * as a default frequency in any mode, while ranges of an existing network are added only in
   * modes 0 and 3.
   */
  public final void mergeNetworks(
      Hashtable trs,
      Broadcaster zone) {
    Network parent;

    // just add this transport
    zone.setLocked(true);

    // add this transport if it is not already on the list
    for (Enumeration networks = trs.elements(); networks
        .hasMoreElements(); ) {
      Network tr = (Network) networks.nextElement();
      parent = zone.findTransportByKey(tr.getNetworkId(),
          tr.getName());
      if (parent == null) {
        tr.setBroadcasterId(zone.getBroadcasterId());
        for (Enumeration streams = tr.getTransportStreams(); streams
            .hasMoreElements(); ) {
          TStream stream = (TStream) streams.nextElement();
          stream.setModified(true);
          zone.addDefaultFrequency(stream.getRange());
        }
        tr.setPlaceholder(true);
        zone.addTransport(tr);
      } else {
        for (Enumeration streams = tr.getTransportStreams(); streams
            .hasMoreElements(); ) {
          TStream stream = (TStream) streams.nextElement();
          stream.setModified(true);
          parent.addTransportStream(stream);

          if ((mode == 0)
              || (mode == 3)) {
            zone.addDefaultFrequency(stream.getRange());
          }
        }
        parent.setPlaceholder(true);
      }
    }

    // refresh the networks of the selected zone
    if (zoneModel.getSelectedItem().equals(zone)) {
      // The table reload follows from the rebuilt list selecting its first entry.
      refreshNetworks();
    } else {
      zoneModel.setSelectedItem(zone);
    }
  }

  /**
   * Clears the marks a scan leaves (see mergeNetwork and refreshSelectedNetworks): every zone is
   * unlocked and none of its networks stays a placeholder.
   */
  public final void clearSelectionFlags() {
    // Only the zones currently in zoneModel are visited; streams and services keep their flags.
    for (int i = 0; i < zoneModel.getSize(); i++) {
      Broadcaster zone = (Broadcaster) zoneModel.getElementAt(i);
      zone.setLocked(false);
      for (Enumeration networks = zone.getTransportElements(); networks.hasMoreElements(); ) {
        ((Network) networks.nextElement()).setPlaceholder(false);
      }
    }
  }

  /**
   * Hides the current services: the service table is emptied.
   */
  public final void clear() {
    // Only the program model is emptied; the frequency and available lists keep their rows.
    serviceModel.clear();
  }

  /**
   * Clears the marks left by the add and merge methods, one level deeper than clearSelectionFlags:
   * locked zones are unlocked, their placeholder networks reset, every stream of those networks
   * set unmodified and every entry of those streams set inactive. Zones not locked and networks
   * not placeholders are skipped with their contents.
   */
  public final void refreshSelectedNetworks() {
    Broadcaster zone;
    Network network;
    TStream stream;
    Vector services;

    // search through all locked zones
    for (int i = 0; i < zoneModel.getSize(); i++) {
      // find any locked zone
      zone = (Broadcaster) zoneModel.getElementAt(i);
      // Example: a locked zone with networks A (placeholder) and B (not) resets A's streams and
      // services, while B's keep their flags.
      if (zone.isLocked()) {
        // unlock the zone
        zone.setLocked(false);

        // scan through the transports
        for (Enumeration networks = zone.getTransportElements(); networks
            .hasMoreElements(); ) {
          // find any updated network
          network = (Network) networks.nextElement();
          if (network.isPlaceholder()) {
            // reset updated flag
            network.setPlaceholder(false);

            // reset all updated services
            for (Enumeration streams = network.getTransportStreams(); streams
                .hasMoreElements(); ) {
              stream = (TStream) streams.nextElement();
              stream.setModified(false);

              // reset updated services
              for (Enumeration h = (services = stream.getAllEntries())
                  .elements(); h.hasMoreElements(); ) {
                Service service = (Service) h.nextElement();

                // reset the active flag
                service.setActive(false);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Names come from whichever model the table currently shows, so the result changes after
   * refresh() swaps models.
   */
  public final String[] getColumnNames() {
    int cols = serviceTable.getModel().getColumnCount();
    String colNames[] = new String[cols];
    for (int i = 0; i < cols; i++) {
      colNames[i] = serviceTable.getModel().getColumnName(i);
    }
    return colNames;
  }

  /*
	 * Put any code to update the service panel when a zone has changed in here
	 */

  public final void onZoneChanged() {
    refreshNetworks();
  }

  /*
	 * Put any code to update the service panel when a network has changed in
	 * here
	 */

  public final void onNetworkChanged() {
    // DeviceManager's mode code, not the installed table model, decides between the frequency and
    // the program loader.
    if (DeviceManager.getInstance().getModeCode() == 1) {
      loadFrequenciesForNetwork();
    } else {
      loadServicesForNetwork();
    }
  }

  /*
	 * Put any code to update the service panel when header has been clicked in
	 * here
	 */

  final void onHeaderClicked(final MouseEvent e) {
    // get the column idx
    TableColumnModel columnModel = tableHeader.getColumnModel();
    // Maps the click's x position to a view column, then to the model index; a click beside every
    // column gives -1 and does nothing.
    int viewColumn = columnModel.getColumnIndexAtX(e.getX());
    int column = (viewColumn == -1) ? -1 : columnModel.getColumn(viewColumn).getModelIndex();

    if (column != -1) {
      // refresh the sort
      serviceModel.toggleSort(column);
      // All three models toggle the same column index, so their sort states move together
      // whichever one is shown.
      availableServiceModel.toggleSort(column);
      frequencyModel.toggleSort(column);
      // Repaint so the header renderers show the new sort state.
      tableHeader.repaint();
    }
  }

  /*
	 * Put any code to update the screen when a table selection has changed in
	 * here
	 */

  public final void onSelectionChanged(final ListSelectionEvent event) {
    // can return here.
    if (event.getValueIsAdjusting()) {
      // Intermediate events while the user drags a selection are ignored; only the final one
      // updates the kept selection.
      return;
    }

    // Stores the single selected row in selectionPanel: nothing for zero or several rows or in the
    // available-list modes; otherwise the row's TStream (mode code 1) or Service, paired with the
    // selected network, or in the combined view with the network the zone finds for the row's
    // keys.
    Service service;
    TStream stream;
    Network tr, rowTr;
    Broadcaster zone;

    // update selection panel
    boolean isFrequency = false;
    if (DeviceManager.getInstance().getModeCode() == 1) {
      isFrequency = true;
    }

    int rows[] = serviceTable.getSelectedRows();
    // The typed nulls pick the matching setSelection overload.
    if ((rows.length == 0) || (rows.length > 1)) {
      if (isFrequency) {
        selectionPanel.setSelection(
            (Network) null,
            (TStream) null);
      } else {
        selectionPanel.setSelection(
            (Network) null,
            (Service) null);
      }
      return;
    }

    if ((mode == 5)
        || (mode == 6)
        || (mode == 7)
        || (mode == 19)
        || (mode == 20)
        || (mode == 21)
        || (mode == 33)) {
      selectionPanel.setSelection(
          (Network) null,
          (Service) null);
    } else {
      // get selected network transport
      tr = (Network) networkModel.getSelectedItem();
      zone = (Broadcaster) zoneModel.getSelectedItem();
      if (isFrequency) {
        stream = frequencyModel.getItemAt(rows[0]);
        if ((tr.getNetworkId() == 0)
            && (tr
            .getName() == "All Networks ...")) {
          rowTr = zone.findTransportByKey(
              stream.getNetworkId(),
              stream.getName());
          selectionPanel.setSelection(rowTr,
              stream);
        } else {
          selectionPanel.setSelection(tr, stream);
        }
      } else {
        service = serviceModel.getEntry(rows[0]);
        if ((tr.getNetworkId() == 0)
            && (tr
            .getName() == "All Networks ...")) {
          rowTr = zone.findTransportByKey(service.getTransportStreamId(),
              service.getNetworkName());
          selectionPanel.setSelection(rowTr,
              service);
        } else {
          selectionPanel.setSelection(tr, service);
        }
      }
    }
  }

  /**
   * Stand-in for the service mode controls of the former window layout (serviceControls and
   * serviceActions). The main window now has only the action tool bar: add/remove enabling goes
   * to its entry buttons (setEditEnabled); the browse mode and its availability per mode are
   * kept here, since the tool bar has no per-mode switches of this kind.
   */
  private final ModeControls modeControls = new ModeControls();

  /**
   * Keeps per-mode availability flags, one shared enabled flag and a browse mode name; add and
   * remove enabling go to the main window's tool bar.
   */
  private static final class ModeControls {
    /**
     * Keys are mode numbers; a mode never recorded counts as unavailable.
     */
    private final java.util.Hashtable<Integer, Boolean> available = new java.util.Hashtable<>();
    /**
     * Set by setModeEnabled, whose mode argument is not used, so the last call decides whatever
     * mode it names.
     */
    private boolean modeEnabled;
    /**
     * Empty until a list loader stores a name.
     */
    private String browseMode = "";

    /**
     * Does nothing when there is no main window or tool bar yet.
     */
    private static void setToolBarEditEnabled(boolean enabled) {
      com.cytaria.polarplusmanager.userinterface.MainWindow window =
          DeviceManager.getInstance().getMainWindow();
      if ((window != null) && (window.toolBar != null)) {
        window.toolBar.setEditEnabled(enabled);
      }
    }

    void setModeAvailable(boolean isAvailable, int theMode) {
      available.put(Integer.valueOf(theMode), Boolean.valueOf(isAvailable));
    }

    boolean isModeAvailable(int theMode) {
      Boolean b = available.get(Integer.valueOf(theMode));
      return (b != null) && b.booleanValue();
    }

    void setModeEnabled(boolean enabled, int theMode) {
      modeEnabled = enabled;
    }

    boolean isModeEnabled() {
      return modeEnabled;
    }

    /**
     * setAddEnabled and setRemoveEnabled drive the same toggle, so the later call decides:
     * setAddEnabled(true) then setRemoveEnabled(false) leaves editing off. The panel calls them in
     * pairs with the same value.
     */
    void setAddEnabled(boolean enabled) {
      setToolBarEditEnabled(enabled);
    }

    void setRemoveEnabled(boolean enabled) {
      setToolBarEditEnabled(enabled);
    }

    String getBrowseMode() {
      return browseMode;
    }

    /**
     * Each Mode and Actions pair stores the same name, so calling either one gives the same
     * result.
     */
    void enableMuxMode() { browseMode = "mux"; }
    void enableMuxActions() { browseMode = "mux"; }
    void enableUnicastMode() { browseMode = "unicast"; }
    void enableUnicastActions() { browseMode = "unicast"; }
    void enableMulticastMode() { browseMode = "multicast"; }
    void enableMulticastActions() { browseMode = "multicast"; }
    void enableBridgeMode() { browseMode = "bridge"; }
    void enableBridgeActions() { browseMode = "bridge"; }
    void enableAsiMode() { browseMode = "asi"; }
    void enableAsiActions() { browseMode = "asi"; }
    void enableIpMode() { browseMode = "ip"; }
    void enableIpActions() { browseMode = "ip"; }
  }

  /**
   * The selected network and item (TStream or Service) of this list. The former window layout
   * had a separate selection panel showing them; the main window now has none, so the selection
   * is kept here (getSelectedNetworkOfRow / getSelectedItemOfRow).
   */
  private final SelectionHolder selectionPanel = new SelectionHolder();

  /**
   * Holds the network and item for the single selected row; the two overloads let the typed null
   * casts in onSelectionChanged resolve.
   */
  private static final class SelectionHolder {
    private Network network;
    /**
     * A TStream or a Service, depending on which overload set it.
     */
    private Object item;

    void setSelection(Network theNetwork, TStream theStream) {
      network = theNetwork;
      item = theStream;
    }

    void setSelection(Network theNetwork, Service theService) {
      network = theNetwork;
      item = theService;
    }
  }

  /**
   * Last network stored by onSelectionChanged; null when not exactly one row is selected or in the
   * available-list modes.
   */
  public final Network getSelectedNetworkOfRow() {
    return selectionPanel.network;
  }

  /**
   * Likewise the last TStream or Service, or null in the same cases.
   */
  public final Object getSelectedItemOfRow() {
    return selectionPanel.item;
  }
}
