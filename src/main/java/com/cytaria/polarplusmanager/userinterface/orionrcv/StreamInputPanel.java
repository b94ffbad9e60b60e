/*
 * Swing panel for editing a receiver service's input, in three titled groups: satellite, network,
 * transport stream and program choices; an optional IP input with address and port; and redundancy
 * settings. The satellite, network and transport stream combos cascade, so each selection handler
 * refills the next list down. loadConfig fills the satellite list from the DeviceManager system
 * data, preselects entries from the service's settings, and sets up the IP and redundancy controls
 * from its peer and bridge. validateInput marks each bad field's label. saveConfig writes the peer
 * and bridge back to the service from the owning ServiceDialog, or disconnects the peer. The
 * constructor builds the widgets, and loadConfig is expected to run before validation or saving.
 */
package com.cytaria.polarplusmanager.userinterface.orionrcv;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.SortableComboModel;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.orionrcv.OrionReceiverService;
import zenraro.application.user.orionrcv.PeerEndpoint;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Lays out three stacked groups inside the PaintedPanel's own GridBagLayout and keeps every widget
 * in a field so the load, validate and save methods can reach them.
 */
public final class StreamInputPanel extends PaintedPanel implements TraceLog {

  private JPanel mainPanel;
  private ErrorLabel satelliteLabel;
  private SortableComboModel satelliteModel;
  private JComboBox satelliteCombo;
  private ErrorLabel networkLabel;
  private SortableComboModel networkModel;
  private JComboBox networkCombo;
  private ErrorLabel transportStreamLabel;
  private SortableComboModel transportStreamModel;
  private JComboBox transportStreamCombo;
  private ErrorLabel programLabel;
  private JComboBox programCombo;
  private JPanel ipPanel;
  private ErrorLabel activateIpLabel;
  private JCheckBox activateIpCheck;
  private ErrorLabel ipAddressLabel;
  private IpAddressField ipAddressField;
  private ErrorLabel portLabel;
  private JTextField portField;
  private JPanel redundancyPanel;
  private ErrorLabel modeLabel;
  private JComboBox modeCombo;
  private ErrorLabel mainInputLabel;
  private JComboBox mainInputCombo;
  private ErrorLabel switchingTimeoutLabel;
  private JTextField switchingTimeoutField;
  private ErrorLabel errorTimeoutLabel;
  private JTextField errorTimeoutField;
  /**
   * One renderer instance is shared by every combo in the panel, so its flag applies to all of
   * them.
   */
  private ComboRenderer renderer;
  /**
   * Owning dialog: its outputPanel is enabled or disabled from updateIpInput, and saveConfig takes
   * the service to edit from it.
   */
  private ServiceDialog streamEditor = null;
  /**
   * Compared with 102 in buildUi, updateIpInput and setReadOnly; any other value gives the
   * editable behaviour.
   */
  private int panelMode;

  /**
   * Fields are assigned before buildUi because buildUi reads panelMode to build the renderer.
   */
  public StreamInputPanel(ServiceDialog streamEdit, int mode) {
    super(new GridBagLayout());
    this.streamEditor = streamEdit;
    this.panelMode = mode;
    buildUi();
  }

  private void buildUi() {
    // The renderer flag is true only when the mode is 102.
    boolean protectedContent = panelMode == 102;
    renderer = new ComboRenderer(protectedContent);

    satelliteLabel = new ErrorLabel("Satellite: ", JLabel.LEFT);
    satelliteModel = new SortableComboModel(true);
    satelliteCombo = new JComboBox(satelliteModel);
    satelliteCombo.setRenderer(renderer);
    // Each handler reads the model's current selection rather than the event. A deselect and a
    // select event for one change therefore repeat the same refresh harmlessly.
    satelliteCombo.addItemListener(new ItemListener() {
      public final void itemStateChanged(ItemEvent e) {
        onSatelliteChanged();
      }
    });

    networkLabel = new ErrorLabel("Network: ", JLabel.LEFT);
    networkModel = new SortableComboModel(false);
    networkCombo = new JComboBox(networkModel);
    networkCombo.setRenderer(renderer);
    networkCombo.addItemListener(new ItemListener() {
      public final void itemStateChanged(ItemEvent e) {
        onNetworkChanged();
      }
    });

    transportStreamLabel = new ErrorLabel("Transport Stream: ", JLabel.LEFT);
    transportStreamModel = new SortableComboModel(false);
    transportStreamCombo = new JComboBox(transportStreamModel);
    transportStreamCombo.setRenderer(renderer);
    transportStreamCombo.addItemListener(new ItemListener() {
      public final void itemStateChanged(ItemEvent e) {
        onTransportStreamChanged();
      }
    });

    programLabel = new ErrorLabel("Program: ", JLabel.LEFT);
    // Uses a default model with no listener; its items are set only by onTransportStreamChanged.
    programCombo = new JComboBox();
    programCombo.setRenderer(renderer);

    mainPanel = new JPanel(new GridBagLayout());
    mainPanel.setOpaque(false);
    mainPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
            new Color(148, 145, 140)), "DVB-S/S2 Input"));
    // Labels sit in column 0 with no weight, and fields span columns 1 and 2 with weightx 1.0, so
    // only the fields grow when the panel widens.
    mainPanel.add(satelliteLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    mainPanel.add(satelliteCombo, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    mainPanel.add(networkLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    mainPanel.add(networkCombo, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    mainPanel.add(transportStreamLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    mainPanel.add(transportStreamCombo, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    mainPanel.add(programLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    mainPanel.add(programCombo, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    activateIpLabel = new ErrorLabel("Activate IP Input", JLabel.LEFT);
    activateIpCheck = new JCheckBox();
    activateIpCheck.setOpaque(false);
    // An ActionListener also runs on doClick, so loadConfig's programmatic tick goes through the
    // same enable logic as a user click.
    activateIpCheck.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        updateIpInput();
      }
    });

    ipAddressLabel = new ErrorLabel("IP Address: ", JLabel.LEFT);
    ipAddressField = new IpAddressField();

    portLabel = new ErrorLabel("Port: ", JLabel.LEFT);
    portField = new JTextField();

    ipPanel = new JPanel(new GridBagLayout());
    ipPanel.setOpaque(false);
    ipPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
            new Color(148, 145, 140)), "IP Input Information "));
    ipPanel.add(activateIpLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    ipPanel.add(activateIpCheck, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    ipPanel.add(ipAddressLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    ipPanel.add(ipAddressField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    ipPanel.add(portLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    ipPanel.add(portField, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    // Redundancy

    mainInputLabel = new ErrorLabel("Main Input: ", JLabel.LEFT);
    // The first addItem on an empty combo selects it, so a fresh panel shows "DVB-S/S2". These
    // exact strings are compared in loadConfig and saveConfig.
    mainInputCombo = new JComboBox();
    mainInputCombo.setRenderer(renderer);
    mainInputCombo.addItem("DVB-S/S2");
    mainInputCombo.addItem("IP INPUT");

    modeLabel = new ErrorLabel("Mode: ", JLabel.LEFT);
    modeCombo = new JComboBox();
    modeCombo.setRenderer(renderer);
    // "AUTOMATIC" is auto-selected by the first addItem before the listener is attached. The
    // switching-timeout row therefore starts visible, matching what onModeChanged would choose.
    // The three strings map to bridge slots 1, 2 and 3.
    modeCombo.addItem("AUTOMATIC");
    modeCombo.addItem("SEMI-AUTOMATIC");
    modeCombo.addItem("MANUAL");
    // JComboBox fires this on programmatic selection too, so loadConfig's setSelectedItem and
    // setSelectedIndex(-1) calls update the timeout row's visibility.
    modeCombo.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        onModeChanged();
      }
    });

    switchingTimeoutLabel = new ErrorLabel("Switching Timeout(sec):", JLabel.LEFT);
    switchingTimeoutField = new JTextField();

    errorTimeoutLabel = new ErrorLabel("Error Detection Timeout(ms):", JLabel.LEFT);
    errorTimeoutField = new JTextField();

    redundancyPanel = new JPanel(new GridBagLayout());
    redundancyPanel.setOpaque(false);
    redundancyPanel.setBorder(
            new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
                    "Redundancy Information"));
    redundancyPanel.add(mainInputLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    redundancyPanel.add(mainInputCombo, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    redundancyPanel.add(modeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    redundancyPanel.add(modeCombo, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    redundancyPanel.add(switchingTimeoutLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    redundancyPanel.add(switchingTimeoutField, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    redundancyPanel.add(errorTimeoutLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    redundancyPanel.add(errorTimeoutField, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    // Each group gets weighty 0.3 and fills both ways, so extra height is shared evenly among the
    // three.
    add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.3, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));
    add(ipPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.3, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));
    add(redundancyPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.3, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
  }

  /**
   * Does nothing in mode 102. Otherwise, ticking the box enables the address, port and redundancy
   * controls and disables the dialog's output panel controls, and unticking does the reverse. The
   * checkbox and its label are left as they are.
   */
  private void updateIpInput() {
    if (panelMode != 102) {
      boolean ipInput = activateIpCheck.isSelected();
      ipAddressField.setEnabled(ipInput);
      portField.setEnabled(ipInput);
      setRedundancyControlsEnabled(ipInput);
      streamEditor.outputPanel.setControlsEnabled(!ipInput);
    }
  }

  /**
   * A null selection, as when the satellite model is emptied, clears the network list instead of
   * failing on the cast result.
   */
  private void onSatelliteChanged() {
    Broadcaster item = null;
    item = (Broadcaster) satelliteModel.getSelectedItem();
    if (item != null) {
      networkModel.setItems(item.getTransports());
    } else {
      networkModel.removeAllElements();
    }
  }

  /**
   * Same pattern one level down: the selected network's transport stream map becomes the next
   * combo's items.
   */
  private void onNetworkChanged() {
    Network item = null;

    item = (Network) networkModel.getSelectedItem();
    if (item != null) {
      transportStreamModel.setItems(item.getTransportStreamMap());
    } else {
      transportStreamModel.removeAllElements();
    }
  }

  private void onTransportStreamChanged() {
    TStream item = null;

    item = (TStream) transportStreamModel.getSelectedItem();
    if (item != null) {
      programCombo.removeAllItems();
      // The entry collection is cast unchecked to Vector<Service>. The list is cleared first so
      // programs from a previously selected stream never remain.
      for (Service prog : (Vector<Service>) item.getEntries((byte) 0)) {
        programCombo.addItem(prog);
      }
    } else {
      programCombo.removeAllItems();
    }
  }

  /**
   * Only "AUTOMATIC" shows the switching-timeout row. "MANUAL", "SEMI-AUTOMATIC" or a null
   * selection (index -1, as set by loadConfig) hide it.
   */
  private void onModeChanged() {
    String label = (String) modeCombo.getSelectedItem();
    if (label != null && label.equals("AUTOMATIC")) {
      switchingTimeoutLabel.setVisible(true);
      switchingTimeoutField.setVisible(true);
    } else {
      switchingTimeoutLabel.setVisible(false);
      switchingTimeoutField.setVisible(false);
    }
  }

  /**
   * Unlike updateIpInput, this also disables the checkbox and its label, so the user cannot turn
   * IP input on at all.
   */
  private void setIpControlsEnabled(boolean enabled) {
    activateIpLabel.setEnabled(enabled);
    activateIpCheck.setEnabled(enabled);
    ipAddressLabel.setEnabled(enabled);
    ipAddressField.setEnabled(enabled);
    portLabel.setEnabled(enabled);
    portField.setEnabled(enabled);
  }

  /**
   * Covers all four redundancy rows, including the switching-timeout row even while it is hidden.
   */
  private void setRedundancyControlsEnabled(boolean enabled) {
    mainInputLabel.setEnabled(enabled);
    mainInputCombo.setEnabled(enabled);
    modeLabel.setEnabled(enabled);
    modeCombo.setEnabled(enabled);
    switchingTimeoutLabel.setEnabled(enabled);
    switchingTimeoutField.setEnabled(enabled);
    errorTimeoutLabel.setEnabled(enabled);
    errorTimeoutField.setEnabled(enabled);
  }

  /**
   * Acts only in mode 102. Text fields are made non-editable rather than disabled, so their values
   * stay readable. The IP field uses its own setFieldsEditable.
   */
  final protected void setReadOnly() {
    if (panelMode == 102) {
      satelliteCombo.setEnabled(false);
      networkCombo.setEnabled(false);
      transportStreamCombo.setEnabled(false);
      programCombo.setEnabled(false);
      activateIpCheck.setEnabled(false);
      ipAddressField.setFieldsEditable(false);
      portField.setEditable(false);
      mainInputCombo.setEnabled(false);
      modeCombo.setEnabled(false);
      switchingTimeoutField.setEditable(false);
      errorTimeoutField.setEditable(false);
    }
  }

  /**
   * With a null service, only the satellite list is filled and nothing is preselected. Otherwise
   * the method locates the stream, selects it through the cascade, then configures the IP and
   * redundancy groups from the service's link type, peer and bridge.
   */
  final protected void loadConfig(OrionReceiverService service) {
    Hashtable broad;
    boolean streamFound;
    Enumeration streams;
    TStream stream;
    BridgeConfig brConf;
    InetAddress destAddr;

    streamFound = false;

    // Filling the satellite model first gives the later setSelectedItem calls items to select
    // from.
    broad = DeviceManager.getInstance().getSystemData().getSatellites(0);
    satelliteModel.setItems(broad);
    if (service != null) {
      ServiceConfig config = service.getSettings();
      Network network = null;
      Enumeration networks = DeviceManager.getInstance().getSystemData()
              .getNetworks(0);
      // Linear search for a network whose id equals the config's transport id and that holds a
      // stream with the config's stream id. On a match, the network's name and charset are copied
      // into the config, and findTransportByKey later uses that name.
      while (networks.hasMoreElements()) {
        network = (Network) networks.nextElement();
        if (network.getNetworkId() == config.getTransportId()) {
          for (streams = network.getTransportStreams(); streams.hasMoreElements();) {
            stream = (TStream) streams.nextElement();
            if (stream.getStreamId() == config.getStreamId()) {
              streamFound = true;
              config.setName(network.getNetworkName(), network.getNetworkNameCharset());
              break;
            }
          }
          if (streamFound) {
            break;
          }
        }
      }
      // Only warns; loading carries on and still tries the lookup below.
      if (!streamFound) {
        JOptionPane.showOptionDialog(this,
                "There isn't any information about this services in your data base.", "Streaming Services",
                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions,
                UiConstants.okOptions[0]);
      }
      // Any exception along this chain, including a NullPointerException when a lookup returns
      // null, is caught. It disables the four stream combos and leaves the IP and redundancy setup
      // below to run.
      try {
        Broadcaster sel = DeviceManager.getInstance().getSystemData().findBroadcaster(
                0, config.getVersion());
        satelliteModel.setSelectedItem(sel);
        network = sel.findTransportByKey(config.getTransportId(), config.getName());
        networkModel.setSelectedItem(network);
        stream = network.findTransportStreamById(config.getStreamId());
        transportStreamModel.setSelectedItem(stream);
        // For stream type 2, the program is picked by the config's PMT PID. Any other type hides
        // the program row, and because validateInput only checks the program combo when it is
        // visible, that row then needs no selection.
        if (config.getStreamType() == 2) {
          Service srv = stream.getEntry(config.getPmtPid());
          programCombo.setSelectedItem(srv);
        } else {
          programLabel.setVisible(false);
          programCombo.setVisible(false);
        }
      } catch (Exception e) {
        satelliteCombo.setEnabled(false);
        networkCombo.setEnabled(false);
        transportStreamCombo.setEnabled(false);
        programCombo.setEnabled(false);
      }
      // A link type other than 0 or 2 locks both the IP and redundancy groups. Clearing the mode
      // selection also hides the timeout row through onModeChanged.
      if (service.getLinkType() != 0
              && service.getLinkType() != 2) {
        setIpControlsEnabled(false);
        setRedundancyControlsEnabled(false);
        mainInputCombo.setSelectedIndex(-1);
        modeCombo.setSelectedIndex(-1);
      } else {
        if (service.getPeer() != null) {
          // doClick toggles the box and runs updateIpInput. This relies on the box being unticked,
          // as it is right after construction.
          activateIpCheck.doClick();
          PeerEndpoint peer = service.getPeer();
          ipAddressField.setAddress((Inet4Address) peer.getAddress());
          portField.setText(Integer.toString(peer.getPort()));
          brConf = service.getBridge();
          // Bridge values are shown only when its slot is neither -1 nor 0. Otherwise the
          // redundancy controls keep their construction defaults and the timeout fields stay
          // empty.
          if (brConf != null && brConf.getSlot() != -1 && brConf.getSlot() != 0) {
            destAddr = brConf.getAddress();
            if (config.getIpAddress().equals(destAddr.getHostAddress())
                    && config.getPort() == brConf.getPort()) {
              mainInputCombo.setSelectedItem("DVB-S/S2");
            } else {
              mainInputCombo.setSelectedItem("IP INPUT");
            }
            // Slots 1, 2 and 3 select the matching mode. Any other slot value leaves the mode
            // combo as it was.
            switch (brConf.getSlot()) {
              case 1 -> modeCombo.setSelectedItem("AUTOMATIC");
              case 2 -> modeCombo.setSelectedItem("SEMI-AUTOMATIC");
              case 3 -> modeCombo.setSelectedItem("MANUAL");
              default -> {
              }
            }
            // Delay fills the switching timeout and buffer fills the error-detection timeout, the
            // same pairs saveConfig writes.
            switchingTimeoutField.setText(Integer.toString(brConf.getDelay()));
            errorTimeoutField.setText(Integer.toString(brConf.getBuffer()));
          }
        } else {
          // With no peer and the box unticked, updateIpInput disables the IP and redundancy fields
          // and enables the output panel. Both redundancy combos are then cleared.
          updateIpInput();
          mainInputCombo.setSelectedIndex(-1);
          modeCombo.setSelectedIndex(-1);
          return;
        }
      }
    }

  }

  /**
   * Runs every check without stopping at the first failure, so all bad fields are flagged
   * together. Returns false if any check failed.
   */
  final protected boolean validateInput() {
    int num;
    byte[] addr;
    InetAddress address;
    boolean result = true;

    if (satelliteCombo.getSelectedIndex() == -1) {
      satelliteLabel.setError(true);
      result = false;
    } else {
      satelliteLabel.setError(false);
    }

    if (networkCombo.getSelectedIndex() == -1) {
      networkLabel.setError(true);
      result = false;
    } else {
      networkLabel.setError(false);
    }

    if (transportStreamCombo.getSelectedIndex() == -1) {
      transportStreamLabel.setError(true);
      result = false;
    } else {
      transportStreamLabel.setError(false);
    }

    if (programCombo.isVisible()) {
      if (programCombo.getSelectedIndex() == -1) {
        programLabel.setError(true);
        result = false;
      } else {
        programLabel.setError(false);
      }
    }

    // IP and redundancy fields are checked only when IP input is ticked; otherwise all their error
    // marks are cleared.
    if (activateIpCheck.isSelected()) {
      try {
        address = ipAddressField.getAddress();
        if (address == null) {
          ipAddressLabel.setError(true);
          result = false;
        } else if (address.equals(InetAddress.getByName("255.255.255.255"))) {
          ipAddressLabel.setError(true);
          result = false;
        } else {
          addr = address.getAddress();
          if (addr[0] == 0) {
            ipAddressLabel.setError(true);
            result = false;
          } else {
            if (addr[3] == 0 || addr[3] == -1) {
              ipAddressLabel.setError(true);
              result = false;
            } else {
              ipAddressLabel.setError(false);
            }
          }
        }
      } catch (Exception e) {
        ipAddressLabel.setError(true);
        result = false;
      }
      try {
        // The port must parse and lie in 1023..65535 inclusive. "80" fails the range check and
        // "5000" passes. Empty text throws NumberFormatException, which the same catch handles.
        num = Integer.parseInt(portField.getText());
        if (num < 1023 || num > 0xFFFF) {
          throw new Exception();
        }
        portLabel.setError(false);
      } catch (Exception e) {
        portLabel.setError(true);
        result = false;
      }
      if (mainInputCombo.getSelectedIndex() == -1) {
        mainInputLabel.setError(true);
        result = false;
      } else {
        mainInputLabel.setError(false);
      }
      if (modeCombo.getSelectedIndex() == -1) {
        modeLabel.setError(true);
        result = false;
      } else {
        modeLabel.setError(false);
        // The switching timeout is checked only in AUTOMATIC mode, within 1..600 seconds. In other
        // modes its label's previous error mark is left unchanged.
        if (modeCombo.getSelectedItem().equals("AUTOMATIC")) {
          try {
            num = Integer.parseInt(switchingTimeoutField.getText());
            if (num < 1 || num > 600) {
              throw new Exception();
            }
            switchingTimeoutLabel.setError(false);
          } catch (Exception e) {
            switchingTimeoutLabel.setError(true);
            result = false;
          }
        }
      }
      try {
        num = Integer.parseInt(errorTimeoutField.getText());
        // The error-detection timeout is required in every mode, within 500..60000 ms; for
        // example, 250 fails and 1000 passes.
        if (num < 500 || num > 60000) {
          throw new Exception();
        }
        errorTimeoutLabel.setError(false);
      } catch (Exception e) {
        errorTimeoutLabel.setError(true);
        result = false;
      }
    } else {
      ipAddressLabel.setError(false);
      portLabel.setError(false);
      mainInputLabel.setError(false);
      modeLabel.setError(false);
      switchingTimeoutLabel.setError(false);
      errorTimeoutLabel.setError(false);
    }
    return result;
  }

  /**
   * Assumes validateInput has passed, since every parse here is repeated without range checks. Any
   * exception shows an error dialog.
   */
  final protected void saveConfig() {
    BridgeConfig brConf;
    ServiceConfig config;
    Inet4Address ipAddr;
    int port;
    String value;

    OrionReceiverService service = streamEditor.getService();

    if (activateIpCheck.isSelected()) {
      try {
        ipAddr = ipAddressField.getAddress();
        port = Integer.parseInt(portField.getText());
        // connect runs before the bridge is read and written back. An exception later in the block
        // leaves the new peer in place without an updated bridge.
        service.connect(new PeerEndpoint(ipAddr, port));
        config = service.getSettings();
        brConf = service.getBridge();
        value = (String) mainInputCombo.getSelectedItem();
        // With satellite as main input, the destination is the service's own address and port and
        // the source is the typed peer. With IP as main, the two swap. loadConfig tells them apart
        // by comparing the destination with the config address.
        if (value.equals("DVB-S/S2")) {
          brConf.setAddress(config.getInetAddress());
          brConf.setPort(config.getPort());
          brConf.setSourceAddress(ipAddr);
          brConf.setSourcePort(port);
          brConf.setFlags((byte) 0x00);
        } else {
          brConf.setAddress(ipAddr);
          brConf.setPort(port);
          brConf.setSourceAddress(config.getInetAddress());
          brConf.setSourcePort(config.getPort());
          brConf.setFlags((byte) 0x00);
        }
        // Mode strings become slots 1, 2 and 3. The delay is written only for AUTOMATIC, so in
        // other modes the bridge keeps whatever delay it already had.
        value = (String) modeCombo.getSelectedItem();
        if (value.equals("AUTOMATIC")) {
          brConf.setSlot((byte) 1);
          brConf.setDelay(Integer.parseInt(switchingTimeoutField.getText()));
        } else if (value.equals("SEMI-AUTOMATIC")) {
          brConf.setSlot((byte) 2);
        } else if (value.equals("MANUAL")) {
          brConf.setSlot((byte) 3);
        }
        // The buffer takes the error-detection timeout in every mode before the bridge is stored
        // back on the service.
        brConf.setBuffer(Integer.parseInt(errorTimeoutField.getText()));
        service.setBridge(brConf);
      } catch (Exception e) {
        // the user is told that the input settings were not saved
        JOptionPane.showOptionDialog(this,
                "The IP input settings could not be saved.", "Streaming Services",
                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
                UiConstants.okOptions[0]);
      }
    } else {
      // Unticked IP input drops an existing peer. Without a peer there is nothing to undo, and the
      // bridge is left as it is.
      if (service.getPeer() != null) {
        service.disconnect();
      }
    }
  }
}
