/*
 * Modal Swing dialog that creates (mode 100), edits (101) or only shows (102) one streaming
 * service held in a ServiceConfig. Each constructor builds every widget with initComponents, then
 * fills them through initDefaults or loadService. Picking a broadcaster refills the networks, a
 * network refills the transport streams, and a stream, hierarchy or PID-type change rebuilds the
 * PID and descriptor lists in refreshPids. Descriptors move between lists as "0xTAG - name"
 * strings whose tag is parsed back when needed. Save validates and writes the widgets into the
 * shared service field; Cancel, OK and the close button set that field to null, which getService
 * then returns.
 */
package zenraro.application.user;

import zenraro.NetException;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.CaDescriptor;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.Network;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.GenericDescriptor;
import zenraro.tables.descriptor.ServiceDescriptor;
import zenraro.tables.descriptor.TextDescriptor3;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.LicenceMessageException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ColoredTabbedPane;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicButtonListener;

/**Dialog to create, edit or view a streaming service.*/

public final class StreamingServiceDialog extends JDialog implements TraceLog
{
  /**
   * Tab indices used by validateInput: 0 General Information, 1 PIDs Information, 2 Descriptors
   * Information, and 3 Slot Association, which exists only when the current device is a
   * FirmwareDeviceBase with firmware.
   */
  private ColoredTabbedPane tabs;

  /**
   * One renderer built with the view-mode flag and shared by the satellite, network, frequency,
   * hierarchy and PID-type combos when they are disabled in mode 102.
   */
  private ComboRenderer readOnlyRenderer;

  // GENERAL INFO PANEL

  // Private variables

  /**Panel that contains the widgets of the <i>"General Information"</i> section.*/
  private JPanel generalPanel;

  /**Label to indicate that the name is incorrect.*/
  private ErrorLabel serviceNameLabel;

  /**Label to indicate that the IP is incorrect.*/
  private ErrorLabel ipTargetLabel;

  /**Label to indicate that the destination port is incorrect.*/
  private ErrorLabel portTargetLabel;

  /**Label to indicate that the source port is incorrect.*/
  private ErrorLabel portSourceLabel;

  /**Label to indicate that the type of service is incorrect.*/
  private ErrorLabel serviceTypeLabel;

  /**Label to indicate that the provider name is incorrect.*/
  private ErrorLabel providerLabel;

  /**Label to indicate that there is no selected streaming mode.*/
  private ErrorLabel streamingModeLabel;

  /**Text field to set and show the name of the Streaming Service.*/
  private JTextField serviceNameField;

  /**Text field to set and show the IP of the destination of the packets belonging to the local device.*/
  private IpAddressField ipField;

  /**Text field to set and show the destination port of the packets belonging to the local device.*/
  private JTextField portTargetField;

  /**Text field to set and show the source port of the packets belonging to the local device.*/
  private JTextField portSourceField;

  /**Text field to show the type of the service.*/
  private JTextField serviceTypeField;

  /**Text field to set and show the name of the provider.*/
  private JTextField providerField;

  /**Label to indicate if the UDP option is ok.*/
  private ErrorLabel udpLabel;

  /**Label to indicate if the RTP option is ok.*/
  private ErrorLabel rtpLabel;

  /**Radio button to select the type of the UDP packets destiny.*/
  private JRadioButton udpRadio;

  /**Radio button to select the type of the RTP packets destiny.*/
  private JRadioButton rtpRadio;

  /**Check box to select the type of the IP decription.*/
  private JCheckBox ipv4Check;

  /**Check box to select the type of the IP decription.*/
  private JCheckBox ipv6Check;

  /**Label to indicate if the multicast option is checked.*/
  private ErrorLabel multicastLabel;

  /**Label to indicate if the unicast option is checked.*/
  private ErrorLabel unicastLabel;

  /**Radio button to select the type of the packets destiny.*/
  private JRadioButton multicastRadio;

  /**Radio button to select the type of the packets destiny.*/
  private JRadioButton unicastRadio;

  /**Label to indicate if the Mac Mapping mode is selected.*/
  private ErrorLabel macMappingLabel;

  /**Radio button for the Mac Mapping mode selection.*/
  private JRadioButton macMappingRadio;

  /**Label to indicate if the Ip Remapping mode is selected.*/
  private ErrorLabel ipRemappingLabel;

  /**Radio button for the IP Remapping mode selection.*/
  private JRadioButton ipRemappingRadio;

  /**Label to indicate if the slot to map the MAC to IP is missing.*/
  private ErrorLabel macBytesLabel;

  /**
   * Items come from ServiceConfig.slotLabels; save stores the selected index as the tuner index
   * when MAC mapping is chosen. Index -1 means nothing picked, and IP remapping forces index 0.
   */
  private JComboBox macBytesCombo;

  /**Label to indicate if the Transport Stream option is checked.*/
  private ErrorLabel transportStreamLabel;

  /**Label to indicate if the IP Multiprotocol option is checked.*/
  private ErrorLabel ipMultiprotocolLabel;

  /**Check Box to select the Transport Stream packet type.*/
  private JCheckBox transportStreamCheck;

  /**Check Box to select the IP Multiprotocol packet type.*/
  private JCheckBox ipMultiprotocolCheck;

  // SATELLITE INFO PANEL

  // Private variables

  /**Panel that contains the widgets of the <i>"PIDs Information"</i> section.*/
  private JPanel satellitePanel;

  /**
   * Its text is switched per device type in initDefaults and loadService ("Satellite :", "Zone :"
   * or "Cable Operator :"), and it is hidden for device types 2, 12 and 18.
   */
  private ErrorLabel satelliteLabel;

  /**
   * Holds Broadcaster objects; a selection change fires satelliteCombo's action listener, which
   * calls onSatelliteChanged to refill networkModel.
   */
  private SortableComboModel satelliteModel;

  private JComboBox satelliteCombo;

  private ErrorLabel networkLabel;

  /**
   * Holds the Network objects of the selected broadcaster; a selection change runs
   * onNetworkChanged, which refills frequencyModel.
   */
  private SortableComboModel networkModel;

  private JComboBox networkCombo;

  private ErrorLabel frequencyLabel;

  /**
   * Holds TStream objects of the selected network; its selection drives refreshPids and is read
   * again by save, addDescriptors, addEpgPids and openGhostManager.
   */
  private SortableComboModel frequencyModel;

  private JComboBox frequencyCombo;

  private ErrorLabel hierarchyLabel;

  /**
   * Only "High Priority" and "Low Priority"; the text is compared with equals, and "Low Priority"
   * maps to 1 both for Service.getHierarchy matching and for the stored encryption type.
   */
  private JComboBox hierarchyCombo;

  private ErrorLabel pidTypeLabel;

  /**
   * Index 0 lists only audio and video streams, index 1 also ghost components, index 2 every
   * stream; refreshPids reads the index, not the text.
   */
  private JComboBox pidTypeCombo;

  private ErrorLabel selectedPidsLabel;

  private ErrorLabel availablePidsLabel;

  /**
   * Despite its name, this model holds the PIDs chosen for the service: its scroll pane sits under
   * the "Selected PIDs" label, save builds the pid entries from it, and it can also carry locked
   * CA (type -11) and CAT (type -10) items.
   */
  private ChannelListModel availablePidsModel;

  private JList availablePidsList;

  private JScrollPane availablePidsScroll;

  /**
   * Candidate streams of the selected transport stream that are not yet chosen; its scroll pane
   * sits under the "Available PIDs" label and ">>" moves items out of it.
   */
  private ChannelListModel selectedPidsModel;

  private JList selectedPidsList;

  private JScrollPane selectedPidsScroll;

  private ListItemRenderer pidRenderer;

  /**
   * Disabled at start; refreshPids enables it outside view mode only while the PID-type combo is
   * at index 1 or 2.
   */
  private JButton ghostManagerButton;

  private JButton addPidButton;

  private JButton removePidButton;

  private ErrorLabel pcrPidLabel;

  /**
   * Accepts either "0x"-prefixed hex or decimal text; validateInput requires 1 to 0x1FFF, and the
   * multiprotocol choice fixes it at 0x1FFF and disables it.
   */
  private JTextField pcrPidField;


  // DESCRIPTOR INFO PANEL

  // Private variables

  /**Panel that contains the widgets of the <i>"Descriptors Information"</i> section.*/
  private JPanel descriptorsPanel;

  //Top Widgets

  private ErrorLabel enablePmtLabel;

  /**
   * Toggling it moves every descriptor string between the two descriptor lists and adds or removes
   * the CA, CAT and teletext PIDs tied to them; see its action listener.
   */
  private JCheckBox enablePmtCheck;

  // Lists subpanel

  private JPanel descriptorsSubPanel;

  private ErrorLabel availableDescriptorsLabel;

  private ErrorLabel selectedDescriptorsLabel;

  private JList selectedDescriptorsList;

  private JList availableDescriptorsList;

  /**
   * Strings of the form "0x" + hex tag + " - " + name; the tag is parsed back from the text
   * between "0x" and the first "-", so that format must not change.
   */
  private DefaultListModel selectedDescriptorsModel;

  /**
   * Same string format as selectedDescriptorsModel; refreshPids clears and refills it from the
   * selected transport stream.
   */
  private DefaultListModel availableDescriptorsModel;

  private JScrollPane selectedDescriptorsScroll;

  private JScrollPane availableDescriptorsScroll;

  private JButton addDescriptorButton;

  private JButton removeDescriptorButton;

  // SLOT ASSOCIATION

  private JPanel slotPanel;

  private JPanel slotSubPanel;

  private ErrorLabel slotLabel;

  private ErrorLabel slotBLabel;

  /**
   * "SLOT - B" alone is saved as slot mode 1 and, with "SLOT - A", as mode 3.
   */
  private JCheckBox slotBCheck;

  private ErrorLabel slotALabel;

  /**
   * "SLOT - A" alone is saved as slot mode 2.
   */
  private JCheckBox slotACheck;

  //BUTTON PANEL

  /**Panel that contains the buttons <i>"Update Input Data"</i>, <i>"Save"</i> and <i>"Cancel"</i>, or only <i>"OK"</i> when viewing.*/
  private JPanel buttonPanel;

  /**Button to allow updating the information of the input (PIDs Information panel).*/
  private JButton updateInputButton;

  /**Button to allow saving a service.*/
  private JButton saveButton;

  /**Button to allow canceling the process of adding or editing a service using this dialog.*/
  private JButton cancelButton;

  /**Button to allow closing an Information Panel.*/
  private JButton okButton;

  // PRIVATE VARIABLES

  /**Dialog mode: 100 adds, 101 edits and 102 only shows a service.*/
  private int mode;

  /**
   * The configuration being edited: created by initDefaults for a new service, passed in
   * otherwise, filled by save, and set to null by close and by the window-closing listener so
   * getService reports a discard.
   */
  private ServiceConfig service;

  /**The descriptions for the combo that shows the PidTypes.*/
  private Object[] pidTypeOptions = {"ONLY Video / Audio PIDs", "Video / Audio / Ghost PIDs", "ALL PIDs"};

  /**
   * Sentinel passed to applyPidDescriptors to drop CA entries; it is compared with this field, not
   * with a literal.
   */
  private int removeMode = 0;

  /**
   * Sentinel passed to applyPidDescriptors to add one CA entry per conditional access descriptor
   * of a stream.
   */
  private int addMode = 1;

  /**This constructor is used when creating a new streaming service.*/
  public StreamingServiceDialog(JFrame frame)
  {
    // Modal dialog titled for creation; mode 100 is set before initComponents because widget
    // editability and visibility depend on it.
    super(frame, "New Streaming Service", true);
    mode = 100;
    try
    {
      // initComponents must run before initDefaults, which writes into the widgets and fires their
      // listeners.
      initComponents();
      // initDefaults creates the ServiceConfig that the transport-type listener reads while it
      // runs.
      initDefaults();
      // Half the screen width and two fifths of its height, e.g. 1920x1080 gives 960x432.
      setSize(new Dimension((int)(2 * Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 4), (int)(2 * Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 5)));
      // Centres the dialog using the size just set, before pack changes it.
      setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2,
          (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);
      // pack resizes the dialog to the layout's preferred size, whose tabs are given the same
      // screen fractions in initComponents.
      pack();
    }
    catch(Exception ex)
    {
      // Any exception during setup ends the constructor quietly, leaving the dialog as far as it
      // was built.
      return;
    }
  }

  /**This constructor is used when editing or viewing an existing streaming service.*/
  public StreamingServiceDialog(JFrame frame, int mode, ServiceConfig service)
  {
    // Modal dialog; the title is set below only for modes 101 and 102.
    super(frame, true);
    this.mode = mode;

    if(mode == 101)
      this.setTitle("Editing Streaming Service");

    else if(mode == 102)
      this.setTitle("Streaming Service Information");

    try
    {
      initComponents();
      // loadService replaces initDefaults here and dereferences the given service at once, so it
      // must not be null.
      loadService(service);
      setSize(new Dimension((int)(2 * Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 4), (int)(2 * Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 5)));
      setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2,
          (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);
      pack();
    }
    catch(Exception ex)
    {
      // Any exception during setup ends the constructor quietly, leaving the dialog as far as it
      // was built.
      return;
    }

  }

  /**Initialize the components of the Dialog.*/
  private void initComponents()
  {
    //Close Listener : closing the window discards the service.

    addWindowListener(new WindowAdapter()
    {
      @Override
      public final void windowClosing(WindowEvent ev)
      {
        // Clearing the field makes getService return null, the same signal Cancel and OK give.
        service = null;
      }
    });

    // The flag passed is true only in view mode; the other combos get this renderer only in that
    // mode.
    readOnlyRenderer = new ComboRenderer(mode == 102);


    // GENERAL INFO PANEL

    Dimension labelDim = new Dimension(120, 20);

    // The device read here is used at the end of this method to decide whether the Slot
    // Association tab is added.
    DeviceManager.getInstance();
    AbstractDevice device = DeviceManager.getCurrentDevice();

    generalPanel = new PaintedPanel(new GridBagLayout());
    generalPanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)));

    serviceNameLabel = new ErrorLabel("Service Name :", SwingConstants.LEFT);
    serviceNameLabel.setPreferredSize(labelDim);

    ipTargetLabel = new ErrorLabel("IP Target :", SwingConstants.LEFT);
    ipTargetLabel.setPreferredSize(labelDim);

    portTargetLabel = new ErrorLabel("Port Target :", SwingConstants.LEFT);
    portTargetLabel.setPreferredSize(labelDim);

    portSourceLabel = new ErrorLabel("Port Source :", SwingConstants.LEFT);
    portSourceLabel.setPreferredSize(labelDim);

    serviceTypeLabel = new ErrorLabel("Service Type :", SwingConstants.LEFT);
    serviceTypeLabel.setPreferredSize(labelDim);

    providerLabel = new ErrorLabel("Provider :", SwingConstants.LEFT);
    providerLabel.setPreferredSize(labelDim);

    streamingModeLabel = new ErrorLabel("Streaming Mode :", SwingConstants.LEFT);

    serviceNameField = new JTextField();
    // Every editable field below follows the same rule: editable unless the dialog only shows a
    // service.
    serviceNameField.setEditable(mode != 102);

    ipField = new IpAddressField();
    ipField.setFieldsEditable(mode != 102);

    portTargetField = new JTextField();
    portTargetField.setEditable(mode != 102);

    portSourceField = new JTextField();
    portSourceField.setEditable(mode != 102);

    serviceTypeField = new JTextField();
    // Never editable; it is filled with a service type name by loadService and stored as the
    // comment by save.
    serviceTypeField.setEditable(false);

    providerField = new JTextField();
    providerField.setEditable(mode != 102);

    // The IPv4 and IPv6 boxes share a ButtonGroup, so they act as exclusive choices; IPv4 starts
    // selected.
    ipv4Check = new JCheckBox("IPv4", true);
    ipv4Check.setOpaque(false);
    ipv4Check.setForeground(Color.white);
    ipv4Check.setFont(UiConstants.tahomaBoldFont);
    ipv4Check.setVisible(mode != 102);

    ipv6Check = new JCheckBox("IPv6", false);
    ipv6Check.setOpaque(false);
    ipv6Check.setForeground(Color.white);
    ipv6Check.setFont(UiConstants.tahomaBoldFont);
    // Disabled, so IPv6 is only set by loadService for a service with address family 2.
    ipv6Check.setEnabled(false);
    ipv6Check.setVisible(mode != 102);

    ButtonGroup bg = new ButtonGroup();
    bg.add(ipv4Check);
    bg.add(ipv6Check);

    //Multicast/Unicast panel
    //Listener to activate the radio buttons when the labels are clicked.
    MouseListener mouseListener = new MouseListener()
    {
      // Lets a click on a label act like a click on its control; doClick runs the control's own
      // listeners, so the label text must match the strings below exactly.
      public final void mouseClicked(MouseEvent ev)
      {
        // In view mode the labels do nothing; the controls are disabled too, so doClick would have
        // no effect anyway.
        if(mode == 102)
          return;
        // The cast holds because this listener is only attached to ErrorLabel instances.
        ErrorLabel tempLab = (ErrorLabel)ev.getSource();
        String command = tempLab.getText();
        if(command.equals("UDP"))
          udpRadio.doClick();
        else if(command.equals("RTP"))
          rtpRadio.doClick();
        else if(command.equals("Multicast"))
          multicastRadio.doClick();
        else if(command.equals("Unicast"))
          unicastRadio.doClick();
        else if(command.equals("Transport Stream"))
          transportStreamCheck.doClick();
        else if(command.equals("IP - Multiprotocol"))
          ipMultiprotocolCheck.doClick();
        else if(command.equals("Use IP to MAC mapping"))
          macMappingRadio.doClick();
        else if(command.equals("Use IP Remapping"))
          ipRemappingRadio.doClick();
        else if(command.equals("Enable PMT Descriptors"))
          enablePmtCheck.doClick();
        else if(command.equals("SLOT - B"))
          slotBCheck.doClick();
        else if(command.equals("SLOT - A"))
          slotACheck.doClick();
      }

      public final void mouseEntered(MouseEvent ev)
      {
      }

      public final void mouseExited(MouseEvent ev)
      {
      }

      public final void mousePressed(MouseEvent ev)
      {
      }

      public final void mouseReleased(MouseEvent ev)
      {
      }
    };

    // Streaming button group

    multicastLabel = new ErrorLabel("Multicast");
    multicastLabel.addMouseListener(mouseListener);
    multicastLabel.setVisible(mode != 102);

    multicastRadio = new JRadioButton();
    multicastRadio.setOpaque(false);
    multicastRadio.setVisible(mode != 102);

    unicastLabel = new ErrorLabel("Unicast");
    unicastLabel.addMouseListener(mouseListener);
    unicastLabel.setVisible(mode != 102);

    unicastRadio = new JRadioButton();
    unicastRadio.setOpaque(false);
    unicastRadio.setVisible(mode != 102);

    ButtonGroup streamingGroup = new ButtonGroup();
    streamingGroup.add(multicastRadio);
    streamingGroup.add(unicastRadio);
    // Multicast is the default destination type; loadService overrides it from the stored service.
    multicastRadio.setSelected(true);

    ActionListener checkListener = new ActionListener()
    {
      // Shared by the two transport-type boxes; each box's component name is set to its label text
      // so the branch can be chosen by name.
      public final void actionPerformed(ActionEvent ev)
      {
        String cbName = ((JCheckBox)ev.getSource()).getName();
        if(cbName.equals("Transport Stream"))
        {
          // Transport Stream: shows the UDP/RTP radios, hides the MAC mapping controls that share
          // the same grid row, and enables the target port and unicast choice.
          boolean enabled = ((JCheckBox)ev.getSource()).isSelected();
          udpLabel.setVisible(enabled);
          udpRadio.setVisible(enabled);
          rtpLabel.setVisible(enabled);
          rtpRadio.setVisible(enabled);
          macMappingLabel.setVisible(!enabled);
          macMappingRadio.setVisible(!enabled);
          ipRemappingLabel.setVisible(!enabled);
          ipRemappingRadio.setVisible(!enabled);
          macBytesLabel.setVisible(!enabled);
          macBytesCombo.setVisible(!enabled);
          portTargetField.setEnabled(enabled);
          unicastRadio.setEnabled(enabled);

          // In edit or view mode the stored PCR PID is shown; masking with 0xFFFF prints a
          // negative short as unsigned hex, e.g. 256 shows as "0x100".
          pcrPidField.setEnabled(true);
          if(mode != 100)
            pcrPidField.setText("0x" + Integer.toHexString(service.getPcrPid()&0xFFFF).toUpperCase());

          // Uses the stored port unless there is no service or it is 0, then 50000; e.g. a new
          // service with port 0 shows 50000.
          int port = 0;
          if(service == null || (port = service.getPort()) == 0)
            port = 50000;
          portTargetField.setText(Integer.toString(port));
        }
        else if(cbName.equals("IP - Multiprotocol"))
        {
          // IP Multiprotocol: the mirror of the branch above, swapping which set of controls on
          // row 10 is visible.
          boolean enabled = ((JCheckBox)ev.getSource()).isSelected();
          udpLabel.setVisible(!enabled);
          udpRadio.setVisible(!enabled);
          rtpLabel.setVisible(!enabled);
          rtpRadio.setVisible(!enabled);
          macMappingLabel.setVisible(enabled);
          macMappingRadio.setVisible(enabled);
          ipRemappingLabel.setVisible(enabled);
          ipRemappingRadio.setVisible(enabled);
          macBytesLabel.setVisible(enabled);
          macBytesCombo.setVisible(enabled);

          // The PCR is fixed at 8191, shown as "0x1FFF", and save writes that same value for
          // multiprotocol.
          pcrPidField.setEnabled(false);
          pcrPidField.setText("0x" + Integer.toHexString(8191).toUpperCase());
          // The target port is cleared and disabled because validateInput and save treat it as
          // optional here, saving 0 when empty.
          portTargetField.setText("");
          portTargetField.setEnabled(!enabled);
          macMappingRadio.setEnabled(enabled);
          ipRemappingRadio.setEnabled(enabled);

          // Unicast is disabled and multicast is clicked, so a multiprotocol service always has a
          // multicast destination.
          unicastRadio.setEnabled(!enabled);
          if(enabled)
            multicastRadio.doClick();
        }
      }
    };

    // Transport type panel
    transportStreamLabel = new ErrorLabel("Transport Stream");
    transportStreamLabel.addMouseListener(mouseListener);

    transportStreamCheck = new JCheckBox();
    // The name is what checkListener switches on; it must equal the label text checked there.
    transportStreamCheck.setName(transportStreamLabel.getText());
    transportStreamCheck.setOpaque(false);
    transportStreamCheck.addActionListener(checkListener);
    transportStreamCheck.setEnabled(mode != 102);

    udpLabel = new ErrorLabel("UDP");
    udpLabel.addMouseListener(mouseListener);

    udpRadio = new JRadioButton();
    udpRadio.setOpaque(false);
    udpRadio.setActionCommand(udpLabel.getText());
    udpRadio.setEnabled(mode != 102);

    rtpLabel = new ErrorLabel("RTP");
    rtpLabel.addMouseListener(mouseListener);

    rtpRadio = new JRadioButton();
    rtpRadio.setOpaque(false);
    rtpRadio.setActionCommand(rtpLabel.getText());
    rtpRadio.setEnabled(mode != 102);

    ButtonGroup transportGroup = new ButtonGroup();
    transportGroup.add(udpRadio);
    transportGroup.add(rtpRadio);
    // RTP is the default transport; loadService selects UDP for stream type 0.
    rtpRadio.setSelected(true);

    // IP Multiprotocol panel
    ipMultiprotocolLabel = new ErrorLabel("IP - Multiprotocol");
    ipMultiprotocolLabel.addMouseListener(mouseListener);

    ipMultiprotocolCheck = new JCheckBox();
    ipMultiprotocolCheck.setName(ipMultiprotocolLabel.getText());
    ipMultiprotocolCheck.setOpaque(false);
    ipMultiprotocolCheck.addActionListener(checkListener);
    ipMultiprotocolCheck.setEnabled(mode != 102);

    macMappingLabel = new ErrorLabel("Use IP to MAC mapping");
    macMappingLabel.addMouseListener(mouseListener);

    macMappingRadio = new JRadioButton();
    macMappingRadio.setOpaque(false);
    // Selected by default but disabled until the multiprotocol choice enables it.
    macMappingRadio.setSelected(true);
    macMappingRadio.setEnabled(false);
    macMappingRadio.addActionListener(new ActionListener()
    {
      // Choosing MAC mapping enables the slot combo and clears its selection to -1, so the user
      // must pick a slot before validateInput accepts the form.
      public final void actionPerformed(ActionEvent ev)
      {
        boolean enabled = ((JRadioButton)ev.getSource()).isSelected();
        macBytesLabel.setEnabled(enabled);
        if(enabled)
          macBytesCombo.setSelectedIndex(-1);
        // In view mode the combo keeps its state; only outside view mode are its renderer colour
        // and enablement updated.
        if(mode != 102)
        {
          ((ComboRenderer)macBytesCombo.getRenderer()).setBlackText(!enabled);
          macBytesCombo.setEnabled(enabled);
        }
      }
    });

    // Keeps the slot combo usable only while the MAC mapping radio is both selected and enabled,
    // whenever its "enabled" property changes.
    macMappingRadio.addPropertyChangeListener(new BasicButtonListener(macMappingRadio)
    {
      @Override
      public final void propertyChange(PropertyChangeEvent ev)
      {
        if(ev.getPropertyName().equals("enabled"))
        {
          boolean selected = ((JRadioButton)ev.getSource()).isSelected();
          boolean modEnabled = ((Boolean)ev.getNewValue()).booleanValue();
          // E.g. when the multiprotocol choice enables the radio while it is selected, label and
          // combo become enabled; disabling the radio disables both.
          macBytesLabel.setEnabled(selected && modEnabled);
          if(mode != 102)
            macBytesCombo.setEnabled(selected && modEnabled);
        }
      }
    });

    ipRemappingLabel = new ErrorLabel("Use IP Remapping", SwingConstants.LEFT);
    ipRemappingLabel.addMouseListener(mouseListener);

    ipRemappingRadio = new JRadioButton();
    ipRemappingRadio.setOpaque(false);
    ipRemappingRadio.setEnabled(false);
    ipRemappingRadio.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent ev)
      {
        // IP remapping needs no slot: the combo is disabled and set to index 0, and save stores
        // tuner index 0 in this case.
        boolean enabled = ((JRadioButton)ev.getSource()).isSelected();
        if(enabled)
        {
          macBytesLabel.setEnabled(false);
          macBytesCombo.setEnabled(false);
          macBytesCombo.setSelectedIndex(0);
        }
      }
    });

    macBytesLabel = new ErrorLabel("MAC_Address bytes for mapping:", SwingConstants.LEFT);
    // Its renderer is cast to ComboRenderer in the MAC mapping listener, so a renderer of another
    // type would break that cast.
    macBytesCombo = new JComboBox(ServiceConfig.slotLabels);
    macBytesCombo.setEnabled(false);
    // Index -1 leaves the combo empty, which validateInput rejects while MAC mapping is chosen.
    macBytesCombo.setSelectedIndex(-1);//NULL
    macBytesCombo.setRenderer(new ComboRenderer(mode == 102));

    // Putting both check boxes in one ButtonGroup makes Transport Stream and IP Multiprotocol
    // exclusive once either is selected.
    ButtonGroup transportTypeGroup = new ButtonGroup();

    transportTypeGroup.add(transportStreamCheck);
    transportTypeGroup.add(ipMultiprotocolCheck);

    // MAC mapping and IP remapping are exclusive; save reads which one is selected.
    ButtonGroup ipMethodGroup = new ButtonGroup();
    ipMethodGroup.add(macMappingRadio);
    ipMethodGroup.add(ipRemappingRadio);

    GridBagConstraints gbc = null;
    // Rows 0 to 8 hold the text fields and the IP and destination choices; row 9 holds the
    // transport-type boxes.
    gbc = new GridBagConstraints(0, 0, 2, 1, 0.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 20), 0, 0);
    generalPanel.add(serviceNameLabel, gbc);
    gbc = new GridBagConstraints(2, 0, 4, 1, 1.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
    generalPanel.add(serviceNameField, gbc);
    gbc = new GridBagConstraints(0, 1, 2, 1, 0.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 20), 0, 0);
    generalPanel.add(ipTargetLabel, gbc);
    gbc = new GridBagConstraints(2, 1, 4, 1, 1.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 0, 0, 20), 0, 0);
    generalPanel.add(ipField, gbc);
    gbc = new GridBagConstraints(0, 2, 2, 1, 1.00, 1.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 20), 0, 0);
    generalPanel.add(ipv4Check, gbc);
    gbc = new GridBagConstraints(0, 3, 2, 1, 1.00, 1.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 20), 0, 0);
    generalPanel.add(ipv6Check, gbc);
    gbc = new GridBagConstraints(2, 2, 1, 1, 0.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
    generalPanel.add(multicastRadio, gbc);
    gbc = new GridBagConstraints(3, 2, 3, 1, 1.00, 1.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 20), 0, 0);
    generalPanel.add(multicastLabel, gbc);
    gbc = new GridBagConstraints(2, 3, 1, 1, 0.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
    generalPanel.add(unicastRadio, gbc);
    gbc = new GridBagConstraints(3, 3, 3, 1, 1.00, 1.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 20), 0, 0);
    generalPanel.add(unicastLabel, gbc);
    gbc = new GridBagConstraints(0, 4, 2, 1, 0.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 20), 0, 0);
    generalPanel.add(portTargetLabel, gbc);
    gbc = new GridBagConstraints(2, 4, 4, 1, 1.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
    generalPanel.add(portTargetField, gbc);
    gbc = new GridBagConstraints(0, 5, 2, 1, 0.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 20), 0, 0);
    generalPanel.add(portSourceLabel, gbc);
    gbc = new GridBagConstraints(2, 5, 4, 1, 1.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
    generalPanel.add(portSourceField, gbc);
    gbc = new GridBagConstraints(0, 6, 2, 1, 0.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 20), 0, 0);
    generalPanel.add(serviceTypeLabel, gbc);
    gbc = new GridBagConstraints(2, 6, 4, 1, 1.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
    generalPanel.add(serviceTypeField, gbc);
    gbc = new GridBagConstraints(0, 7, 2, 1, 0.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 20), 0, 0);
    generalPanel.add(providerLabel, gbc);
    gbc = new GridBagConstraints(2, 7, 4, 1, 1.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
    generalPanel.add(providerField, gbc);
    gbc = new GridBagConstraints(0, 8, 6, 1, 1.00, 1.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0);
    generalPanel.add(streamingModeLabel, gbc);
    gbc = new GridBagConstraints(0, 9, 1, 1, 0.00, 1.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0);
    generalPanel.add(transportStreamCheck, gbc);
    gbc = new GridBagConstraints(1, 9, 2, 1, 1.00, 1.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 2, 0), 0, 0);
    generalPanel.add(transportStreamLabel, gbc);
    gbc = new GridBagConstraints(0, 10, 1, 1, 0.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
    // UDP/RTP widgets and MAC mapping/IP remapping widgets share row 10; checkListener makes only
    // one set visible at a time.
    generalPanel.add(udpRadio, gbc);
    gbc = new GridBagConstraints(1, 10, 2, 1, 1.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 2), 0, 0);
    generalPanel.add(udpLabel, gbc);
    gbc = new GridBagConstraints(3, 10, 1, 1, 0.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0);
    generalPanel.add(rtpRadio, gbc);
    gbc = new GridBagConstraints(4, 10, 2, 1, 1.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 2), 0, 0);
    generalPanel.add(rtpLabel, gbc);
    gbc = new GridBagConstraints(3, 9, 1, 1, 0.00, 1.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0);
    generalPanel.add(ipMultiprotocolCheck, gbc);
    gbc = new GridBagConstraints(4, 9, 2, 1, 1.00, 1.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 2, 0), 0, 0);
    generalPanel.add(ipMultiprotocolLabel, gbc);
    gbc = new GridBagConstraints(0, 10, 1, 1, 0.00, 1.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0);
    generalPanel.add(macMappingRadio, gbc);
    gbc = new GridBagConstraints(1, 10, 2, 1, 1.00, 1.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 2, 0), 0, 0);
    generalPanel.add(macMappingLabel, gbc);
    gbc = new GridBagConstraints(3, 10, 1, 1, 0.00, 1.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0);
    generalPanel.add(ipRemappingRadio, gbc);
    gbc = new GridBagConstraints(4, 10, 2, 1, 1.00, 1.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 2, 0), 0, 0);
    generalPanel.add(ipRemappingLabel, gbc);
    gbc = new GridBagConstraints(0, 11, 2, 1, 0.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 2), 0, 0);
    generalPanel.add(macBytesLabel, gbc);
    gbc = new GridBagConstraints(2, 11, 4, 1, 1.00, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 20), 0, 0);
    generalPanel.add(macBytesCombo, gbc);

    // SATELLITE INFO PANEL

    satellitePanel = new PaintedPanel(new GridBagLayout());
    satellitePanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)));

    satelliteLabel = new ErrorLabel("Satellite :", SwingConstants.LEFT);
    satelliteLabel.setPreferredSize(new Dimension(80, 20));

    // The constructor flag differs from the network and frequency models; its meaning lies in
    // SortableComboModel.
    satelliteModel = new SortableComboModel(true);
    satelliteCombo = new JComboBox(satelliteModel);

    if(mode == 102)
    {
      satelliteCombo.setEnabled(false);
      satelliteCombo.setRenderer(readOnlyRenderer);
    }

    // Selecting a broadcaster starts the chain: onSatelliteChanged selects a network, which
    // selects a stream, which calls refreshPids.
    satelliteCombo.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent ev)
      {
        onSatelliteChanged();
      }
    });

    networkLabel = new ErrorLabel("Network :", SwingConstants.LEFT);
    networkLabel.setPreferredSize(new Dimension(80, 20));

    networkModel = new SortableComboModel(false);
    networkCombo = new JComboBox(networkModel);

    if(mode == 102)
    {
      networkCombo.setEnabled(false);
      networkCombo.setRenderer(readOnlyRenderer);
    }

    networkCombo.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent ev)
      {
        onNetworkChanged();
      }
    });

    frequencyLabel = new ErrorLabel("Frequency :", SwingConstants.LEFT);
    frequencyLabel.setPreferredSize(new Dimension(80, 20));

    frequencyModel = new SortableComboModel(false);
    frequencyCombo = new JComboBox(frequencyModel);

    if(mode == 102)
    {
      frequencyCombo.setEnabled(false);
      frequencyCombo.setRenderer(readOnlyRenderer);
    }

    // The frequency, hierarchy and PID-type combos all rebuild the PID and descriptor lists
    // through refreshPids.
    frequencyCombo.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent ev)
      {
        refreshPids();
      }
    });

    hierarchyLabel = new ErrorLabel("Hierarchy:", SwingConstants.LEFT);
    hierarchyLabel.setPreferredSize(new Dimension(80, 20));

    hierarchyCombo = new JComboBox();
    hierarchyCombo.addItem("High Priority");
    hierarchyCombo.addItem("Low Priority");

    if(mode == 102)
    {
      hierarchyCombo.setEnabled(false);
      hierarchyCombo.setRenderer(readOnlyRenderer);
    }

    hierarchyCombo.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent ev)
      {
        refreshPids();
      }
    });

    pidTypeLabel = new ErrorLabel("Type of PIDs Shown:", SwingConstants.LEFT);

    pidTypeCombo = new JComboBox(pidTypeOptions);

    if(mode == 102)
    {
      pidTypeCombo.setEnabled(false);
      pidTypeCombo.setRenderer(readOnlyRenderer);
    }

    pidTypeCombo.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent ev)
      {
        refreshPids();
      }
    });

    // dim1 sizes the list labels, dim2 the list scroll panes, dim3 the arrow buttons.
    Dimension dim1 = new Dimension(120, 20);
    Dimension dim2 = new Dimension(150, 180);
    Dimension dim3 = new Dimension(60, 20);

    availablePidsLabel = new ErrorLabel("Available PIDs", SwingConstants.CENTER);
    availablePidsLabel.setPreferredSize(dim1);

    selectedPidsLabel = new ErrorLabel("Selected PIDs", SwingConstants.CENTER);
    selectedPidsLabel.setPreferredSize(dim1);

    pidRenderer = new ListItemRenderer();

    // Holds the service's chosen PIDs; its scroll pane is placed in column 2 under "Selected
    // PIDs".
    availablePidsModel = new ChannelListModel();
    availablePidsList = new JList(availablePidsModel);
    availablePidsList.setCellRenderer(pidRenderer);
    availablePidsScroll = new JScrollPane(availablePidsList);
    availablePidsScroll.setPreferredSize(dim2);

    // Holds the candidate PIDs; its scroll pane is placed in column 0 under "Available PIDs".
    selectedPidsModel = new ChannelListModel();
    selectedPidsList = new JList(selectedPidsModel);
    selectedPidsList.setCellRenderer(pidRenderer);
    selectedPidsScroll = new JScrollPane(selectedPidsList);
    selectedPidsScroll.setPreferredSize(dim2);

    ActionListener buttonListener = new ActionListener()
    {
      public final void actionPerformed(ActionEvent ev)
      {
        // Buttons are told apart by their text, so the descriptor arrows carry surrounding spaces
        // (" >> ") to differ from the PID arrows (">>"); changing any button text breaks this
        // dispatch.
        String command = ((JButton)ev.getSource()).getText();

        if(command.equals(">>"))
          addPids();

        else if(command.equals("<<"))
          removePids();

        else if(command.equals(" >> "))
          addDescriptors();

        else if(command.equals(" << "))
          removeDescriptors();

        else if(command.equals("Ghost Component Manager"))
          openGhostManager();
      }
    };

    addPidButton = new JButton(">>");
    addPidButton.addActionListener(buttonListener);
    addPidButton.setPreferredSize(dim3);
    addPidButton.setMaximumSize(dim3);
    addPidButton.setMinimumSize(dim3);
    addPidButton.setEnabled((mode != 102));


    removePidButton = new JButton("<<");
    removePidButton.addActionListener(buttonListener);
    removePidButton.setPreferredSize(dim3);
    removePidButton.setMaximumSize(dim3);
    removePidButton.setMinimumSize(dim3);
    removePidButton.setEnabled((mode != 102));

    ghostManagerButton = new JButton("Ghost Component Manager");
    ghostManagerButton.addActionListener(buttonListener);
    // refreshPids enables it outside view mode when the PID-type combo shows ghost components.
    ghostManagerButton.setEnabled(false);

    pcrPidLabel = new ErrorLabel("PCR PID:", SwingConstants.LEFT);
    pcrPidField = new JTextField();
    pcrPidField.setEditable(mode != 102);

    // Remembers the PCR text when the field gains focus and, on losing focus after a change, asks
    // for confirmation.
    pcrPidField.addFocusListener(new FocusListener()
    {
      String savedText;

      public final void focusGained(FocusEvent ev)
      {
        savedText = pcrPidField.getText();
      }

      public final void focusLost(FocusEvent ev)
      {
        if(!savedText.equals(pcrPidField.getText()))
        {
          int option = JOptionPane.showConfirmDialog(StreamingServiceDialog.this,
              "This configuration change is potentially dangerous and can cause not listen to the audio of the service. Do you want to make this change?",
              "WARNING", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

          // Only an explicit "No" restores the previous text; "Yes" or closing the question keeps
          // the new value.
          if(option == JOptionPane.NO_OPTION)
            pcrPidField.setText(savedText);
        }
      }
    });

    pcrPidField.addKeyListener(new KeyAdapter()
    {
      @Override
      public final void keyPressed(KeyEvent ev)
      {
      }
    });

    satellitePanel.add(satelliteLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 10), 0, 0));

    satellitePanel.add(satelliteCombo, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

    satellitePanel.add(networkLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 10), 0, 0));

    satellitePanel.add(networkCombo, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

    satellitePanel.add(frequencyLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 10), 0, 0));

    satellitePanel.add(frequencyCombo, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

    satellitePanel.add(hierarchyLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 10), 0, 0));

    satellitePanel.add(hierarchyCombo, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

    satellitePanel.add(pcrPidLabel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

    satellitePanel.add(pcrPidField, new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

    satellitePanel.add(pidTypeLabel, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 10), 0, 0));

    satellitePanel.add(pidTypeCombo, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

    satellitePanel.add(ghostManagerButton, new GridBagConstraints(1, 6, 2, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));

    satellitePanel.add(availablePidsLabel, new GridBagConstraints(0, 7, 1, 1, 1, 0.00,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 0, 10), 0, 0));

    satellitePanel.add(selectedPidsLabel, new GridBagConstraints(2, 7, 2, 1, 1, 0.00,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));

    // Candidate list placed in column 0 under the "Available PIDs" label.
    satellitePanel.add(selectedPidsScroll, new GridBagConstraints(0, 8, 1, 2, 1.00, 1.00,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 10), 0, 0));

    satellitePanel.add(addPidButton, new GridBagConstraints(1, 8, 1, 1, 0.00, 1.00,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));

    satellitePanel.add(removePidButton, new GridBagConstraints(1, 9, 1, 1, 0.00, 1.00,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));

    // Chosen list placed in column 2 under the "Selected PIDs" label.
    satellitePanel.add(availablePidsScroll, new GridBagConstraints(2, 8, 1, 2, 1.00, 1.00,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));


    // DESCRIPTOR INFO PANEL

    descriptorsPanel = new PaintedPanel(new GridBagLayout());
    descriptorsPanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)));

    //Top widget
    enablePmtLabel = new ErrorLabel("Enable PMT Descriptors");
    enablePmtLabel.addMouseListener(mouseListener);

    enablePmtCheck = new JCheckBox();
    enablePmtCheck.setOpaque(false);
    enablePmtCheck.setEnabled(mode != 102);
    enablePmtCheck.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent ev)
      {
        // Checked: moves every descriptor whose tag is among the service's enabled types into the
        // selected list. Unchecked: moves all selected descriptors back and drops the PIDs that
        // depended on them.
        boolean enabled = ((JCheckBox)ev.getSource()).isSelected();
        if(enabled)
        {
          BaseDescriptor desc;
          String text = null;
          // Reads the service field, so this listener needs it set; both constructors set it
          // before any doClick on this box.
          Vector types = service.getEnabledTypes();
          Vector v;

          for(Iterator tagIter = types.iterator(); tagIter.hasNext();)
          {
            // Each enabled type is a Byte tag; only the first descriptor with that tag is used to
            // build the list text.
            byte tag = ((Byte)tagIter.next()).byteValue();
            v = service.findDescriptors(tag);
            if(v == null || v.size() == 0)
              continue;
            // The text uses the descriptor's own tag, e.g. tag 0x56 gives "0x56 - " plus its name;
            // Integer.toHexString gives no leading zero, so tag 0x09 gives "0x9 - ...".
            desc = (BaseDescriptor)v.get(0);
            if(desc instanceof TextDescriptor3)
              text = "0x" + Integer.toHexString(desc.getTag()&0xFF).toUpperCase() + " - " + TextDescriptor3.getTagName(desc.getTag());
            else if(desc instanceof GenericDescriptor)
              text = "0x" + Integer.toHexString(desc.getTag()&0xFF).toUpperCase() + " - " + GenericDescriptor.tagName(desc.getTag());
            else
              text = "0x" + Integer.toHexString(desc.getTag()&0xFF).toUpperCase() + " - Unknown Descriptor";
            // Skipping strings already selected keeps repeated toggles from adding duplicates.
            if(!selectedDescriptorsModel.contains(text))
            {
              availableDescriptorsModel.removeElement(text);
              selectedDescriptorsModel.addElement(text);
            }
          }
          //Conditional access descriptor (tag 0x09) enabled: add the CA and CAT PIDs.
          if(types.contains(new Byte((byte)0x09)))
          {
            // Tag 0x09 is the conditional access descriptor: addSystemPids adds a locked CA entry
            // per CA descriptor of the chosen PIDs plus the CAT, and addEpgPids adds those of the
            // service.
            addSystemPids();
            addEpgPids();
          }
          // Arrow buttons are enabled only when their source list has items.
          addDescriptorButton.setEnabled(availableDescriptorsModel.size() != 0);
          removeDescriptorButton.setEnabled(selectedDescriptorsModel.size() != 0);
        }
        else
        {
          boolean isPmt = false;
          boolean isTeletext = false;

          // Walks from the end so removing index i does not shift entries not yet visited.
          for(int i = selectedDescriptorsModel.size()-1; i >= 0; --i)
          {
            String desc = (String)selectedDescriptorsModel.get(i);
            // Parses the tag from the text: for "0x56 - Teletext" the first "-" is at 5, so
            // substring(2, 4) is "56", i.e. 0x56; for "0x83 - ..." parseShort gives 131, which the
            // byte cast turns into -125, equal to (byte)0x83.
            byte tag = (byte)Short.parseShort(desc.substring(2, desc.indexOf("-")-1), 16);
            selectedDescriptorsModel.remove(i);
            availableDescriptorsModel.addElement(desc);

            // Remembers whether the CA descriptor (0x09) or teletext descriptor (0x56) left the
            // selection, to drop the PIDs they brought in.
            isPmt = isPmt || tag == (byte)0x09;
            isTeletext = isTeletext || tag == (byte)0x56;
          }

          if(isPmt)
          {
            for(Enumeration enumer = availablePidsModel.elements(); enumer.hasMoreElements();)
            {
              ChannelItem item = (ChannelItem)enumer.nextElement();
              // Types -11 and -10 mark the CA and CAT entries added by addSystemPids, addEpgPids
              // and applyPidDescriptors.
              if(item.getChannel().getType() == -11 ||
                  item.getChannel().getType() == -10 )
                availablePidsModel.removeItem(item);
            }
          }

          // Teletext streams were added by addDescriptors when tag 0x56 was selected, so they are
          // removed with it.
          if(isTeletext)
          {
            for(Enumeration enumer = availablePidsModel.elements(); enumer.hasMoreElements();)
            {
              ChannelItem item = (ChannelItem)enumer.nextElement();
              if(item.getChannel().hasTeletextDescriptor())
                availablePidsModel.removeItem(item);
            }
          }
          // With PMT descriptors off the lists cannot be edited.
          addDescriptorButton.setEnabled(false);
          removeDescriptorButton.setEnabled(false);
        }
      }
    });

    // Lists subpanel
    descriptorsSubPanel = new JPanel(new GridBagLayout());
    descriptorsSubPanel.setOpaque(false);

    availableDescriptorsLabel = new ErrorLabel("Available Descriptors", SwingConstants.CENTER);
    availableDescriptorsLabel.setPreferredSize(dim1);

    selectedDescriptorsLabel = new ErrorLabel("Selected Descriptors", SwingConstants.CENTER);
    selectedDescriptorsLabel.setPreferredSize(dim1);

    // Descriptor lists hold plain strings, unlike the PID lists which hold ChannelItem objects.
    selectedDescriptorsModel = new DefaultListModel();
    availableDescriptorsModel = new DefaultListModel();

    selectedDescriptorsList = new JList(selectedDescriptorsModel);
    availableDescriptorsList = new JList(availableDescriptorsModel);

    selectedDescriptorsScroll = new JScrollPane(selectedDescriptorsList);
    selectedDescriptorsScroll.setPreferredSize(dim2);

    availableDescriptorsScroll = new JScrollPane(availableDescriptorsList);
    availableDescriptorsScroll.setPreferredSize(dim2);

    // The spaces in " >> " and " << " are what buttonListener uses to route to the descriptor
    // methods.
    addDescriptorButton = new JButton(" >> ");
    addDescriptorButton.addActionListener(buttonListener);
    addDescriptorButton.setPreferredSize(dim3);
    addDescriptorButton.setMaximumSize(dim3);
    addDescriptorButton.setMinimumSize(dim3);
    addDescriptorButton.setEnabled(mode != 102);

    removeDescriptorButton = new JButton(" << ");
    removeDescriptorButton.addActionListener(buttonListener);
    removeDescriptorButton.setPreferredSize(dim3);
    removeDescriptorButton.setMaximumSize(dim3);
    removeDescriptorButton.setMinimumSize(dim3);
    removeDescriptorButton.setEnabled(mode != 102);

    descriptorsSubPanel.add(availableDescriptorsLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0.00,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 0, 10), 0, 0));

    descriptorsSubPanel.add(selectedDescriptorsLabel, new GridBagConstraints(2, 0, 1, 1, 1, 0.00,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));

    descriptorsSubPanel.add(availableDescriptorsScroll, new GridBagConstraints(0, 1, 1, 4, 1.00, 1.00,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 10), 0, 0));

    descriptorsSubPanel.add(addDescriptorButton, new GridBagConstraints(1, 2, 1, 1, 0.00, 1.00,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));

    descriptorsSubPanel.add(removeDescriptorButton, new GridBagConstraints(1, 3, 1, 1, 0.00, 1.00,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));

    descriptorsSubPanel.add(selectedDescriptorsScroll, new GridBagConstraints(2, 1, 1, 4, 1.00, 1.00,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));

    // TAB Panel Sets

    descriptorsPanel.add(enablePmtCheck, new GridBagConstraints(0, 0, 1, 1, 0.00, 0.00,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));

    descriptorsPanel.add(enablePmtLabel, new GridBagConstraints(1, 0, 6, 1, 1.00, 0.50,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 2, 0), 0, 0));

    descriptorsPanel.add(descriptorsSubPanel, new GridBagConstraints(0, 1, 7, 6, 1.00, 1.00,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 2, 0), 0, 0));

    slotPanel = new PaintedPanel(new GridBagLayout());
    slotPanel.setOpaque(true);
    slotSubPanel = new JPanel(new GridBagLayout());
    slotSubPanel.setOpaque(false);
    slotSubPanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)));
    // The slot box is half the screen wide and 40 pixels high.
    slotSubPanel.setPreferredSize(new Dimension((int)(2 * Toolkit.getDefaultToolkit().getScreenSize().getWidth()) / 4, 40));


    slotLabel = new ErrorLabel("Streaming Service will be associated to :", SwingConstants.LEFT);

    // Its text "SLOT - B" is matched by the label mouse listener to click slotBCheck.
    slotBLabel = new ErrorLabel("SLOT - B", SwingConstants.LEFT);
    slotBLabel.addMouseListener(mouseListener);
    slotBCheck = new JCheckBox();
    slotBCheck.setOpaque(false);
    slotBCheck.setEnabled(mode != 102);

    slotALabel = new ErrorLabel("SLOT - A", SwingConstants.LEFT);
    slotALabel.addMouseListener(mouseListener);
    slotACheck = new JCheckBox();
    slotACheck.setOpaque(false);
    slotACheck.setEnabled(mode != 102);

    slotSubPanel.add(slotLabel, new GridBagConstraints(0, 0, 3, 1, 1.00, 1.00,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));

    slotSubPanel.add(slotACheck, new GridBagConstraints(1, 1, 1, 1, 0.00, 1.00,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 10, 2, 0), 0, 0));

    slotSubPanel.add(slotALabel, new GridBagConstraints(2, 1, 1, 1, 1.00, 1.00,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 10), 0, 0));

    slotSubPanel.add(slotBCheck, new GridBagConstraints(1, 2, 1, 1, 0.00, 1.00,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 10, 2, 0), 0, 0));

    slotSubPanel.add(slotBLabel, new GridBagConstraints(2, 2, 1, 1, 1.00, 1.00,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 10), 0, 0));

    slotPanel.add(slotSubPanel, new GridBagConstraints(0, 0, 1, 1, 1.00, 1.00,
        GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 45, 0), 0, 0));

    // SERVICE COMMANDS

    buttonPanel = new JPanel(new GridBagLayout());
    buttonPanel.setOpaque(false);

    // View mode gets only an OK button, so updateInputButton, saveButton and cancelButton stay
    // null then; every later use of updateInputButton is guarded by mode != 102.
    if(mode != 102)
    {
      //Button to update information using the Input. See method 'updateInputData'.
      updateInputButton = new JButton("Update Input Data");
      // Shown only for device types 2, 12 and 18, where there is no network selection.
      updateInputButton.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent ev)
        {
          updateInputData();
        }
      });

      //Button to save all the data.
      saveButton = new JButton("Save");
      saveButton.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent ev)
        {
          save();
        }
      });

      //Button to cancel current operation.
      cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent ev)
        {
          close();
        }
      });

      // Theme style 1 gives buttons a fixed 130x25 size with a bottom gap; other styles let them
      // fill their grid cells.
      switch(ThemeManager.getInstance().getStyle())
      {
	case 1:
	  cancelButton.setPreferredSize(new Dimension(130, 25));
	  updateInputButton.setPreferredSize(new Dimension(130, 25));
	  saveButton.setPreferredSize(new Dimension(130, 25));
	  // I add the buttons to the Button Panel.
	  buttonPanel.add(updateInputButton, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
	  buttonPanel.add(saveButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
	  buttonPanel.add(cancelButton, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
	  break;
	default:
	  buttonPanel.add(updateInputButton, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	  buttonPanel.add(saveButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	  buttonPanel.add(cancelButton, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	  break;
      }

    }
    else
    {
      // OK closes like Cancel, leaving the service field null.
      okButton = new JButton("OK");
      okButton.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent ev)
        {
          close();
        }
      });

      switch(ThemeManager.getInstance().getStyle())
      {
	case 1:
	  okButton.setPreferredSize(new Dimension(130, 25));
	  // I add the buttons to the Button Panel.
	  buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
	  break;
	default:
	  buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	  break;
      }

    }

    // Tabs

    double width = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
    double height = Toolkit.getDefaultToolkit().getScreenSize().getHeight();

    // Tab order here defines the indices that validateInput passes to setTabAlert.
    tabs = new ColoredTabbedPane();
    tabs.add("General Information", generalPanel);
    tabs.add("PIDs Information", satellitePanel);
    tabs.add("Descriptors Information", descriptorsPanel);
    tabs.setPreferredSize(new Dimension((int)(2 * width) / 4, (int)(2 * height / 5)));

    // The slot tab is added only for FirmwareDeviceBase devices reporting firmware; validateInput
    // touches tab index 3 only under the same test.
    if(device instanceof FirmwareDeviceBase && ((FirmwareDeviceBase)device).hasFirmware())
      tabs.add("Slot Association", slotPanel);

    // Tabs fill the centre and the button panel sits at the bottom, 5 pixels apart.
    setContentPane(new PaintedPanel());
    getContentPane().setLayout(new BorderLayout(5, 5));
    getContentPane().add(tabs, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
  }

  /**Sets default values to the service when creating it.*/
  private void initDefaults()
  {
    // The service must exist before transportStreamCheck.doClick below, whose listener reads its
    // port.
    service = new ServiceConfig();

    serviceNameField.setText("Streaming Service");
    portTargetField.setText(Integer.toString(50000));
    portSourceField.setText(Integer.toString(50000));
    // The IP field is prefilled with the address the streaming list associates with the new
    // service's port.
    ipField.setAddressText(DeviceManager.getInstance().getStreamingListView().findAddressByPort(service.getPort()));

    // Selects Transport Stream and runs checkListener, which shows the UDP/RTP controls and sets
    // the target port to 50000 when the new service's port is 0.
    transportStreamCheck.doClick();

    // In mode 100 the listener leaves the PCR text untouched, so it is filled here with 8191,
    // shown as "0x1FFF".
    pcrPidField.setText("0x" + Integer.toHexString(8191).toUpperCase());

    boolean network = true;
    DeviceManager.getInstance();
    byte deviceType = (DeviceManager.getCurrentDevice()).getDeviceType();
    // Device types pick the label wording: 0 and 16 satellite, 1 zone/subzone with the hierarchy
    // combo, 3 cable operator, 2, 12 and 18 no network selection; other types keep the defaults.
    switch (deviceType) {
        case 0:
        case 16:
            satelliteLabel.setText("Satellite :");
            networkLabel.setText("Network :");
            hierarchyLabel.setVisible(false);
            hierarchyCombo.setVisible(false);
            break;
        case 1:
            satelliteLabel.setText("Zone :");
            networkLabel.setText("Subzone :");
            hierarchyLabel.setVisible(true);
            hierarchyCombo.setVisible(true);
            break;
        case 2:
        case 12:
        case 18:
            //Devices without network selection.
            network = false;
            hierarchyLabel.setVisible(false);
            hierarchyCombo.setVisible(false);
            break;
        case 3:
            satelliteLabel.setText("Cable Operator :");
            networkLabel.setText("Network :");
            hierarchyLabel.setVisible(false);
            hierarchyCombo.setVisible(false);
            break;
        default:
            break;
    }
    // With no network selection the broadcaster, network and frequency rows are hidden and the
    // Update Input Data button is shown instead.
    satelliteLabel.setVisible(network);
    networkLabel.setVisible(network);
    satelliteCombo.setVisible(network);
    networkCombo.setVisible(network);
    frequencyLabel.setVisible(network);
    frequencyCombo.setVisible(network);
    if(mode != 102)
      updateInputButton.setVisible(!network);

    Hashtable table = new Hashtable(0);
    // Both branches load the broadcasters; types 2, 12 and 18 also make sure the network found or
    // created under 2 and "TEMP" has at least one transport stream.
    if (deviceType != 2 && deviceType != 18 && deviceType != 12) {
      table = DeviceManager.getInstance().getSystemData().getBroadcasters(deviceType);
    } else {
      table = DeviceManager.getInstance().getSystemData().getBroadcasters(deviceType);
      Network net = null;

      DeviceManager.getInstance();
      AbstractDevice device = DeviceManager.getCurrentDevice();
      if(device != null)
        if((net = DeviceManager.getInstance().getSystemData().findOrCreateNetwork(deviceType, 2, "TEMP")).getTransportStreamCount() == 0)
        {
          // A placeholder transport stream with id 1 and default tuning parameters, added only
          // when that network has none.
          TStream tStream = new TStream((short)1);
          tStream.setRange(new TuningParams());
          net.addTransportStream(tStream);
        }
    }

    satelliteModel.setItems(table);

    // Selecting the first broadcaster fires the combo chain, ending in refreshPids for its first
    // network and stream.
    if(satelliteModel.getSize() > 0)
      satelliteModel.setSelectedItem(satelliteModel.getElementAt(0));
  }

  /**Fills the dialog widgets using the information of the given service.*/
  private void loadService(ServiceConfig service)
  {
    // Stored first because the check box listeners fired below read this.service.
    this.service = service;

    serviceNameField.setText(service.getServiceName());
    ipField.setAddressText(service.getIpAddress());

    // Address family 2 selects IPv6; anything else selects IPv4.
    if(service.getAddressFamily() == 2)
      ipv6Check.setSelected(true);
    else
      ipv4Check.setSelected(true);

    // isIpAddressValid true selects multicast, false selects unicast.
    if(service.isIpAddressValid())
      multicastRadio.setSelected(true);
    else
      unicastRadio.setSelected(true);

    // A stored port of 0 shows as an empty field, matching an optional multiprotocol port.
    if(service.getPort() != 0)
      portTargetField.setText(Integer.toString(service.getPort()));
    else
      portTargetField.setText("");
    portSourceField.setText(Integer.toString(service.getControlPort()));

    providerField.setText(service.getProviderName());

    // Stream type 1 is RTP, 0 is UDP, any other value is IP Multiprotocol, matching what save
    // writes (1, 0 and 2).
    byte streamType = service.getStreamType();
    if(streamType == 1)
    {//RTP Transport Stream.
      // In view mode the check box is disabled, so doClick would do nothing; selection and
      // visibility are set by hand instead.
      if(mode == 102)
      {
        transportStreamCheck.setSelected(true);
        macMappingRadio.setVisible(false);
        macMappingLabel.setVisible(false);
        ipRemappingRadio.setVisible(false);
        ipRemappingLabel.setVisible(false);
        macBytesLabel.setVisible(false);
        macBytesCombo.setVisible(false);
      }
      else
      {
        // Outside view mode doClick runs checkListener, which also fills the target port and PCR
        // PID from the service.
        transportStreamCheck.doClick();
      }
      rtpRadio.setSelected(true);
    }
    else if(streamType == 0)
    {//UDP Transport Stream.
      if(mode == 102)
      {
        transportStreamCheck.setSelected(true);
        macMappingRadio.setVisible(false);
        macMappingLabel.setVisible(false);
        ipRemappingRadio.setVisible(false);
        ipRemappingLabel.setVisible(false);
        macBytesLabel.setVisible(false);
        macBytesCombo.setVisible(false);
      }
      else
      {
        transportStreamCheck.doClick();
      }
      udpRadio.setSelected(true);
    }
    else
    {//IP Multiprotocol.
      if(mode == 102)
      {
        ipMultiprotocolCheck.setSelected(true);
        udpLabel.setVisible(false);
        udpRadio.setVisible(false);
        rtpLabel.setVisible(false);
        rtpRadio.setVisible(false);
      }
      else
      {
        ipMultiprotocolCheck.doClick();
      }
      // isEnabled2 true means IP remapping; otherwise MAC mapping, with the tuner index as the
      // slot.
      if(service.isEnabled2())
      {
        if(mode == 102)
        {
          ipRemappingRadio.setSelected(true);
          macBytesCombo.setEnabled(false);
          macBytesCombo.setSelectedIndex(0);
        }
        else
        {
          // doClick runs the IP remapping listener, which disables the slot combo and selects
          // index 0.
          ipRemappingRadio.doClick();
        }
      }
      else
      {
        int index = service.getTunerIndex();
        // Tuner index 0 means no slot chosen: the combo is left at -1, so saving again needs a
        // slot pick.
        if(index == 0)
        {
          if(mode == 102)
          {
            macMappingRadio.setSelected(false);
            macBytesCombo.setSelectedIndex(-1);//NULL
          }
          else
          {
            macMappingRadio.doClick();
          }
        }
        else
        {
          // A nonzero tuner index is used directly as the combo index, so it must lie within
          // ServiceConfig.slotLabels.
          macBytesCombo.setSelectedIndex(index);
        }
      }
    }

    //SLOT Association
    switch (this.service.getSlotMode())
    {
      // Slot modes: 1 is SLOT - B only, 2 SLOT - A only, 3 both, anything else neither; save
      // writes the same mapping.
      case 1 :
        slotBCheck.setSelected(true);
        slotACheck.setSelected(false);
        break;
      case 2 :
        slotBCheck.setSelected(false);
        slotACheck.setSelected(true);
        break;
      case 3 :
        slotBCheck.setSelected(true);
        slotACheck.setSelected(true);
        break;
      default:
        slotBCheck.setSelected(false);
        slotACheck.setSelected(false);
        break;

    }

    DeviceManager.getInstance();
    AbstractDevice device = DeviceManager.getCurrentDevice();
    // The device is dereferenced without a null check, so loadService needs a current device.
    byte deviceType = device.getDeviceType();
    Network net = null;

    boolean found = false;

    // Devices without network selection always use the "TEMP" network and count as found.
    if (deviceType == 2 || deviceType == 18 || deviceType == 12) {
      if((net = DeviceManager.getInstance().getSystemData().findOrCreateNetwork(deviceType, 2, "TEMP")).getTransportStreamCount() == 0)
      {
        TStream tStream = new TStream((short)1);
        tStream.setRange(new TuningParams());
        net.addTransportStream(tStream);
      }
      service.setName(net.getNetworkName(), net.getNetworkNameCharset());
      found = true;
    }
    else {
      // Searches the device type's networks for one whose id equals the service's transport id and
      // which holds a matching stream.
      for(Enumeration enumer = DeviceManager.getInstance().getSystemData().enumerateNetworks(deviceType); enumer.hasMoreElements();)
      {
        net = (Network)enumer.nextElement();
        if(net.getNetworkId() == service.getTransportId())
        {
          for(Enumeration e = net.getTransportStreams(); e.hasMoreElements();)
          {
            // A stream matches on stream id and either equal frequency on a network of type 1 or a
            // tuning range that matches the stored source.
            TStream transport = (TStream)e.nextElement();
            //For satellite networks only the frequency of the range is compared.
            if(transport.getStreamId() == service.getStreamId() &&
                ((net.getNetworkType() == 1 && transport.getRange().getFrequency() == service.getSource().getFrequency())
                    || transport.getRange().matches(service.getSource())
                )) {
              found = true;
              service.setName(net.getNetworkName(), net.getNetworkNameCharset());
              break;
            }
          }
        }
        if(found) {
          break;
        }
        // net ends as null unless a match was found, because it is reset after each network that
        // did not match.
        net = null;
      }
    }

    // The default type name comes from the service's mode via ServiceDescriptor.
    String serviceTypeString = ServiceDescriptor.getServiceTypeName(service.getMode());

    // A service not in the database is still shown, with a warning, and its controls are disabled
    // at the end of this method.
    if(!found)
    {   // I'm adding a Streaming Service that doesn't appear in the tables.
      JOptionPane.showOptionDialog(this, "There isn't any information about this services in your data base.", "Streaming Services",
          JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
    }
    else
    {
      // For mode 0 the stream's own Service entry, looked up by PMT PID and encryption type, gives
      // the type name; any failure keeps the default.
      if(service.getMode() == 0x00)
      {
        try
        {
          Service sub = net.findTransportStreamById(service.getStreamId()).getEntry(service.getPmtPid(), service.getEncryptionType());
          serviceTypeString = sub.getServiceTypeName();
        }
        catch(Exception ex)
        {
        }
      }
    }

    serviceTypeField.setText(serviceTypeString);

    // Shown as unsigned hex, e.g. 8191 as "0x1FFF".
    pcrPidField.setText("0x" + Integer.toHexString(this.service.getPcrPid()&0xFFFF).toUpperCase());

    boolean network = true;
    // Same per-device-type label and visibility setup as in initDefaults.
    switch (deviceType) {
        case 0:
        case 16:
            satelliteLabel.setText("Satellite :");
            networkLabel.setText("Network :");
            hierarchyLabel.setVisible(false);
            hierarchyCombo.setVisible(false);
            break;
        case 1:
            satelliteLabel.setText("Zone :");
            networkLabel.setText("Subzone :");
            hierarchyLabel.setVisible(true);
            hierarchyCombo.setVisible(true);
            break;
        case 2:
        case 12:
        case 18:
            //Devices without network selection.
            network = false;
            hierarchyLabel.setVisible(false);
            hierarchyCombo.setVisible(false);
            break;
        case 3:
            satelliteLabel.setText("Cable Operator :");
            networkLabel.setText("Network :");
            hierarchyLabel.setVisible(false);
            hierarchyCombo.setVisible(false);
            break;
        default:
            break;
    }
    satelliteLabel.setVisible(network);
    networkLabel.setVisible(network);
    satelliteCombo.setVisible(network);
    networkCombo.setVisible(network);
    frequencyLabel.setVisible(network);
    frequencyCombo.setVisible(network);
    if(mode != 102)
      updateInputButton.setVisible(!network);

    // Selecting broadcaster, network and stream fires the combo chain into refreshPids, which
    // fills the PID and descriptor lists.
    try
    {
      // Encryption type 1 is shown as low priority; any other value as high priority.
      if (service.getEncryptionType() == 1)
        hierarchyCombo.setSelectedItem("Low Priority");
      else
        hierarchyCombo.setSelectedItem("High Priority");

      satelliteModel.setItems(DeviceManager.getInstance().getSystemData().getBroadcasters(deviceType));
      // When no network matched, net is null, this call throws, and the catch below fills the
      // lists from the stored service instead of refreshPids.
      Broadcaster tempEntry = DeviceManager.getInstance().getSystemData().findBroadcaster(deviceType, net.getBroadcasterId());
      satelliteModel.setSelectedItem(tempEntry);
      // Overrides the first network that onSatelliteChanged selected, so the service's own network
      // is shown.
      networkModel.setSelectedItem(net);

      // Selecting the stored stream triggers refreshPids for it.
      frequencyModel.setSelectedItem(net.findTransportStreamById(service.getStreamId()));
    }
    catch(Exception e3)
    {
      ChannelItem pidItem = null;
      ElementaryStream[] pidList = service.getPidEntries();
      for(int i = 0; i < pidList.length; ++i)
      {
        // Each stored PID goes into the chosen list, flagged as a service PID and not as a ghost
        // component.
        pidItem = new ChannelItem(pidList[i], true, false);
        availablePidsModel.addItem(pidItem);
      }

      Vector enabledTypes = service.getEnabledTypes();
      Vector descriptors;
      String text;
      for(Iterator typeIter = enabledTypes.iterator(); typeIter.hasNext();)
      {
        Byte enabledType = (Byte)typeIter.next();
        // Each enabled tag's stored descriptors give the list text; the text uses the enabled tag,
        // so several descriptors with one tag produce one entry.
        descriptors = service.getDescriptors().findAll(enabledType.byteValue());
        for(Iterator iter = descriptors.iterator(); iter.hasNext();)
        {
          BaseDescriptor desc = (BaseDescriptor)iter.next();
          if(desc instanceof TextDescriptor3)
            text = "0x" + Integer.toHexString(enabledType.byteValue()&0xFF).toUpperCase() + " - " + TextDescriptor3.getTagName(enabledType.byteValue());
          else if(desc instanceof GenericDescriptor)
            text = "0x" + Integer.toHexString(enabledType.byteValue()&0xFF).toUpperCase() + " - " + GenericDescriptor.tagName(enabledType.byteValue());
          else
            text = "0x" + Integer.toHexString(enabledType.byteValue()&0xFF).toUpperCase() + " - Unknown Descriptor";
          if(!selectedDescriptorsModel.contains(text))
            selectedDescriptorsModel.addElement(text);
        }
      }
      // With a stored CA descriptor, locked CA entries and the CAT are added to the chosen PIDs.
      if(service.hasDescriptor((byte)0x09))
        addSystemPids();
      // Any selected descriptor turns PMT descriptors on; outside view mode doClick also runs its
      // listener.
      if(selectedDescriptorsModel.size() > 0)
      {
        if(mode == 102)
          enablePmtCheck.setSelected(true);
        else
          enablePmtCheck.doClick();
      }
    }
    // Services not found in the database become view-only unless the device type has no network
    // selection.
    if(!found && deviceType != 2 &&
       deviceType != 18 &&
       deviceType != 12)
      disableControls();
  }

  /**Checks if the user has filled the form in a correct way to create a new streaming service using new data.*/
  private boolean validateInput()
  {
    // Every check runs even after a failure, so all wrong fields are marked at once; the result is
    // true only if none failed.
    boolean correct = true;
    boolean multiprotocol = ipMultiprotocolCheck.isSelected();

    // Alerts from a previous attempt are cleared before checking.
    tabs.setTabAlert(0, false);
    tabs.setTabAlert(1, false);
    tabs.setTabAlert(2, false);
    DeviceManager.getInstance();
    AbstractDevice device = DeviceManager.getCurrentDevice();
    // Tab 3 exists only for firmware devices, matching the test in initComponents.
    if(device instanceof FirmwareDeviceBase && ((FirmwareDeviceBase)device).hasFirmware())
      tabs.setTabAlert(3, false);

    // *** GENERAL INFO PANEL ***
    // I prove the name of the Streaming Service.
    if(serviceNameField.getText().equals("") || serviceNameField.getText().length() > 64)
    {
      // The name must have 1 to 64 characters.
      correct = false;
      serviceNameLabel.setError(true);
      tabs.setTabAlert(0, true);
    }
    else
      serviceNameLabel.setError(false);

    // I prove the IP Target address.
    InetAddress targetAddress = ipField.getAddress();
    // Rules: an address is required, must be multicast when multicast is chosen and not multicast
    // when unicast is chosen, and must not be 255.255.255.255.
    try
    {
      if(targetAddress == null)
      {
        correct = false;
        ipTargetLabel.setError(true);
        tabs.setTabAlert(0, true);
      }
      else if(multicastRadio.isSelected() && !targetAddress.isMulticastAddress())
      {
        correct = false;
        ipTargetLabel.setError(true);
        tabs.setTabAlert(0, true);
      }
      else if(unicastRadio.isSelected() && targetAddress.isMulticastAddress())
      {
        correct = false;
        ipTargetLabel.setError(true);
        tabs.setTabAlert(0, true);
      }
      else if(targetAddress.equals(InetAddress.getByName("255.255.255.255")))
      {
        correct = false;
        ipTargetLabel.setError(true);
        tabs.setTabAlert(0, true);
      }
      else
      {
        byte[] bits = targetAddress.getAddress();
        if(bits[0] == 0 || (bits[3] == 0 || bits[3] == (byte)0xFF))
        {
          correct = false;
          ipTargetLabel.setError(true);
          tabs.setTabAlert(0, true);
        }
        else
          ipTargetLabel.setError(false);
      }
    }
    catch(Exception e1)
    {
      // Any exception, including from InetAddress.getByName, marks the IP as wrong.
      correct = false;
      ipTargetLabel.setError(true);
      tabs.setTabAlert(0, true);
    }

    // I prove the Source Port
    if(portSourceField.getText().equals(""))
    {
      correct = false;
      portSourceLabel.setError(true);
      tabs.setTabAlert(0, true);
    }
    else
    {
      try
      {
        // Non-numeric text throws and is caught below as an error.
        int sourcePort = Integer.parseInt(portSourceField.getText());
        // Both bounds are excluded: 1026 to 65534 pass, 1025 and 65535 fail.
        if(sourcePort <= 1025 || sourcePort >= 65535)
        {
          JOptionPane.showOptionDialog(StreamingServiceDialog.this, "Port Source value must be between 1025 and 65535 both excluded.",
              "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
          correct = false;
          portSourceLabel.setError(true);
          tabs.setTabAlert(0, true);
        }
        else
          portSourceLabel.setError(false);
      }
      catch(Exception ex)
      {
        correct = false;
        portSourceLabel.setError(true);
        tabs.setTabAlert(0, true);
      }
    }

    // Stays 0 when the port is empty or invalid; it is only used by the unicity check.
    int targetPort = 0;
    // I prove the Target Port.
    if(multiprotocol)
    {//In multiprotocol it's optional. So we allow it to be always empty.
      // Multiprotocol: an empty port is accepted and saved as 0; a given port must still lie in
      // 1026 to 65534, without the even-number rule or a message box.
      String portName = portTargetField.getText();
      if(portName.equals(""))
        portTargetLabel.setError(false);
      else
      {
        try
        {
          targetPort = Integer.parseInt(portTargetField.getText());
          if(targetPort <= 1025 || targetPort >= 65535)
          {
            correct = false;
            portTargetLabel.setError(true);
            tabs.setTabAlert(0, true);
          }
          else
            portTargetLabel.setError(false);
        }
        catch(Exception e2)
        {
          correct = false;
          portTargetLabel.setError(true);
          tabs.setTabAlert(0, true);
        }
      }
    }
    else
    {//In TS must not be empty.
      // Transport Stream: the port is required.
      if(portTargetField.getText().equals(""))
      {
        correct = false;
        portTargetLabel.setError(true);
        tabs.setTabAlert(0, true);
      }
      else
      {
        try
        {
          targetPort = Integer.parseInt(portTargetField.getText());
          // Same range as the source port: 1026 to 65534.
          if(targetPort <= 1025 || targetPort >= 65535)
          {
            correct = false;
            JOptionPane.showOptionDialog(StreamingServiceDialog.this, "Port Target value must be between 1025 and 65535 both excluded.", "Check Values",
                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            portTargetLabel.setError(true);
            tabs.setTabAlert(0, true);
          }
          else if (targetPort % 2 != 0)
          {
            // The target port must be even: 50000 passes, 50001 fails.
            correct = false;
            portTargetLabel.setError(true);
            tabs.setTabAlert(0, true);
            JOptionPane.showOptionDialog(StreamingServiceDialog.this, "Port Target must be even (multiple of 2).", "Check Values",
                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
          }
          else
            portTargetLabel.setError(false);
        }
        catch(Exception e2)
        {
          LOGGER.debug("ERROR : " + e2.getMessage());
          correct = false;
          portTargetLabel.setError(true);
          tabs.setTabAlert(0, true);
        }
      }
    }

    // Unicity Check
    ServiceConfig testService;
    // Only when everything so far passed and not multiprotocol, which also guarantees
    // targetAddress is not null; another service with the same address and port fails, unless it
    // equals the one being edited.
    if(correct && !multiprotocol)
      if((testService = (ServiceConfig) DeviceManager.getInstance().getStreamingListView().findService(targetAddress.getHostAddress(), targetPort)) != null && !testService.equals(service))
      {
        correct = false;
        JOptionPane.showOptionDialog(this, "There is another service with the same IP and Port Target.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        ipTargetLabel.setError(true);
        portTargetLabel.setError(true);
        tabs.setTabAlert(0, true);
      }

    // MAC mapping in multiprotocol needs a slot: combo index -1 fails.
    if(multiprotocol && macMappingRadio.isSelected() && macBytesCombo.getSelectedIndex() == -1)
    {//MAC Mapping Slot.
      macBytesLabel.setError(true);
      tabs.setTabAlert(0, true);
      correct = false;
    }
    else
      macBytesLabel.setError(false);


    // *** SATELLITE PANEL ***
    String pcr = pcrPidField.getText();
    // Stays 0 when parsing fails, and the range check below is then skipped.
    int pcrPid = 0;
    if(pcr.equals(""))
    {
      pcrPidLabel.setError(true);
      tabs.setTabAlert(1, true);
      correct = false;
    }
    else
    {
      boolean exception = false;
      // Any "x" or "X" in the text makes it hex, parsed after the first two characters; e.g.
      // "0x1FFF" is 8191, "100" is decimal 100.
      if(pcr.indexOf("x") != -1 || pcr.indexOf("X") != -1)
      {
        try
        {
          pcrPid = Integer.parseInt(pcr.substring(2), 16);
          pcrPidLabel.setError(false);
        }
        catch(Exception e4)
        {
          pcrPidLabel.setError(true);
          tabs.setTabAlert(1, true);
          correct = false;
          exception = true;
        }
      }
      else
      {
        try
        {
          pcrPid = Integer.parseInt(pcr);
          pcrPidLabel.setError(false);
        }
        catch(Exception ex)
        {
          pcrPidLabel.setError(true);
          tabs.setTabAlert(1, true);
          correct = false;
          exception = true;
        }
      }
      // The PCR PID must lie in 1 to 0x1FFF: "0x1FFF" passes, "0x2000" (8192) and "0" fail.
      if(!exception && (pcrPid < 1 || pcrPid > 0x1FFF))
      {
        pcrPidLabel.setError(true);
        tabs.setTabAlert(1, true);
        correct = false;
      }
    }

    // PID List
    int listSize = 0;
    // availablePidsModel is the chosen list, so at least one chosen PID is required; its count
    // includes locked CA and CAT entries.
    if((listSize = availablePidsModel.getSize()) == 0)
    {
      JOptionPane.showOptionDialog(this, "A streaming service must have one PID selected at least.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      selectedPidsLabel.setError(true);
      tabs.setTabAlert(1, true);
      correct = false;
    }
    else if(multiprotocol)
    {//Only ONE PID for multiprotol.
      selectedPidsLabel.setError(false);
      // A multiprotocol service must have exactly one chosen PID.
      if(listSize > 1)
      {
        JOptionPane.showOptionDialog(this, "A multiprotocol streaming service must have ONLY ONE PID.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        selectedPidsLabel.setError(true);
        tabs.setTabAlert(1, true);
        correct = false;
      }
    }
    else
    {//Not more than 9 elementary pids for TS.
      selectedPidsLabel.setError(false);
      // First video PID of the chosen list, or 8191 when there is none.
      short aux = findPcrPid();
      // Defaults to 8191 when the PCR text cannot be parsed; the try blocks below swallow parse
      // errors.
      short i = (short)8191;
      if(pcrPidField.getText().indexOf("x") != -1 || pcrPidField.getText().indexOf("X") != -1)
      {
        try
        {
          pcrPidField.getText();
          i = (short)Integer.parseInt(pcrPidField.getText().substring(2), 16);
        }
        catch(Exception ex)
        {
        }
      }
      else
      {
        try
        {
          i = (short)Integer.parseInt(pcrPidField.getText());
        }
        catch(Exception ex1)
        {
        }
      }

      // Ten or more chosen entries always fail; only the message differs, naming 9 PIDs when the
      // PCR is not the first video PID and 10 when it is.
      if(listSize >= 10)
      {
        if(i != aux)
        {
          JOptionPane.showOptionDialog(this, "This streaming service mustn't have more than 9 PIDs.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
          selectedPidsLabel.setError(true);
          tabs.setTabAlert(1, true);
          correct = false;
        }
        else
        {
          JOptionPane.showOptionDialog(this, "This streaming service mustn't have more than 10 PIDs.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
          selectedPidsLabel.setError(true);
          tabs.setTabAlert(1, true);
          correct = false;
        }
      }
      else
        selectedPidsLabel.setError(false);
    }

    // Only new services must have a network and a stream chosen; the satellite only when its combo
    // is visible.
    if(mode == 100)
    {
      if( networkModel.getSelectedItem() == null )
      {
        networkLabel.setError( true );
        tabs.setTabAlert( 1, true );
        correct = false;
      }
      else
        networkLabel.setError( false );

      if(satelliteCombo.isVisible() && satelliteModel.getSelectedItem() == null )
      {
        satelliteLabel.setError( true );
        tabs.setTabAlert( 1, true );
        correct = false;
      }
      else
        satelliteLabel.setError( false );
      if( frequencyModel.getSelectedItem() == null )
      {
        frequencyLabel.setError( true );
        tabs.setTabAlert( 1, true );
        correct = false;
      }
      else
        frequencyLabel.setError( false );
    }

    return correct;
  }

  /**Returns true if there is at most one elementary stream of video for the service.*/
  private boolean hasAtMostOneVideoPid()
  {
    // Counts video streams in the chosen list; 0 or 1 passes.
    int count = 0;
    ElementaryStream pid;

    for(Enumeration enumer = availablePidsModel.elements(); enumer.hasMoreElements();)
    {
      pid = ((ChannelItem)enumer.nextElement()).getChannel();
      if(pid.isVideo())
        ++count;
    }
    if(count <= 1)
      return true;
    return false;
  }

  /**Checks that no slot would have more than eight streaming services associated.*/
  private boolean checkSlotLimits()
  {
    // With neither slot box ticked the check passes without counting.
    boolean correct = true;
    int slotA = 0;
    int slotB = 0;

    if(slotBCheck.isSelected() || slotACheck.isSelected())
    {
      // Counts every other configured service per slot, skipping the one with this service's PMT
      // PID; for a new service the PMT PID is allocated only at the end of save.
      for( Enumeration e = DeviceManager.getInstance().getStreamingListView().getServiceTable().elements(); e.hasMoreElements(); )
      {
        ServiceConfig curservice = (ServiceConfig)e.nextElement();
        if(curservice.getPmtPid() != service.getPmtPid())
        {
          // slotA counts modes 1 and 3, slotB modes 2 and 3.
          switch (curservice.getSlotMode())
          {
            case 1 :
              slotA++;
              break;
            case 2 :
              slotB++;
              break;
            case 3 :
              slotA++;
              slotB++;
              break;
            default:
              break;
          }
        }
      }

      // SLOT - B adds to the slotA count and SLOT - A to the slotB count, which matches save
      // writing 1 for SLOT - B alone and 2 for SLOT - A alone.
      if(slotBCheck.isSelected())
        slotA++;
      if(slotACheck.isSelected())
        slotB++;

      // At most 8 per slot: e.g. eight other services in mode 1 plus SLOT - B ticked gives 9 and
      // fails.
      if(slotA <= 8 && slotB <= 8)
        correct = true;
      else
        correct = false;
    }
    return correct;
  }

  /**Checks if this service described by the dialog belongs to the same Transport Stream as the rest of the services.*/
  private static boolean isSameTransportStream(ServiceConfig service)
  {
    // Compares stream ids against every configured service. An empty list gives true, and the
    // loop stops at the first mismatch.
    List list = DeviceManager.getInstance().getStreamingListView().getServiceList();
    boolean same = true;
    for(Iterator iter = list.iterator(); iter.hasNext() && same;)
    {
      ServiceConfig e = (ServiceConfig)iter.next();
      // A list that also holds the service being edited compares it with itself, which matches.
      same = service.getStreamId() == e.getStreamId();
    }
    return same;
  }

  /**Checks if this service described by the dialog belongs to the same hierarchy (high or low priority) as the rest of the services.*/
  private static boolean isSameHierarchy(ServiceConfig service)
  {
    // Compares the encryption type, which save uses as the hierarchy, against every configured
    // service; an empty list gives true and the loop stops at the first mismatch.
    List list = DeviceManager.getInstance().getStreamingListView().getServiceList();
    boolean same = true;
    for(Iterator iter = list.iterator(); iter.hasNext() && same;)
    {
      ServiceConfig e = (ServiceConfig)iter.next();
      same = service.getEncryptionType() == e.getEncryptionType();
    }
    return same;
  }

  /**Finds the first video pid in the list of elementary streams and returns it.*/
  private short findPcrPid()
  {
    // 8191 is returned when the chosen list holds no video stream.
    short pcrPid = (short)8191;
    ChannelItem videoItem;

    // Scans in list order and stops at the first video entry, so with two video PIDs the first one
    // wins.
    for(Enumeration eidEnum = availablePidsModel.elements(); eidEnum.hasMoreElements();)
    {
      videoItem = (ChannelItem)eidEnum.nextElement();
      if(videoItem.getChannel().isVideo())
      {
        pcrPid = videoItem.getChannel().getId();
        break;
      }
    }
    return pcrPid;
  }

  /**Updates the combo that shows the networks and transport streams whenever the satellite combo is changed.*/
  private void onSatelliteChanged()
  {
    // A null selection, e.g. after the broadcaster list is emptied, clears the networks.
    Broadcaster broad = (Broadcaster)satelliteModel.getSelectedItem();
    if(broad != null)
    {
      // Selecting the first network fires networkCombo's listener, which refills the streams
      // through onNetworkChanged.
      networkModel.setItems(broad.getTransports());
      if(networkModel.getSize() > 0)
        networkModel.setSelectedItem(networkModel.getElementAt(0));
    }
    else
    {
      networkModel.removeAllElements();
    }

  }

  /**Updates the combo that shows the transport streams whenever the networks combo is changed.*/
  private void onNetworkChanged()
  {
    // A null selection clears the streams, which leads refreshPids to clear all four lists.
    Network net = (Network)networkModel.getSelectedItem();
    if(net != null)
    {
      // Selecting the first stream fires frequencyCombo's listener and so refreshPids.
      frequencyModel.setItems(net.getTransportStreamMap());
      if(frequencyModel.getSize() > 0)
        frequencyModel.setSelectedItem(frequencyModel.getElementAt(0));
    }
    else
    {
      frequencyModel.removeAllElements();
    }
  }

  /**Updates the list of elementary streams whenever the frequency combo is changed.*/
  private void refreshPids()
  {
    // Index 2 shows every stream; index 1 or 2 also shows ghost components.
    boolean showAllPids = pidTypeCombo.getSelectedIndex() == 2;
    boolean otherTypePids = showAllPids || pidTypeCombo.getSelectedIndex() == 1;

    TStream tstream = (TStream)frequencyModel.getSelectedItem();
    int priority = 0;

    // Low priority is 1, compared with each Service entry's hierarchy.
    if (hierarchyCombo.getSelectedItem().equals("Low Priority"))
      priority = 1;

    // Only the candidate PIDs and available descriptors are rebuilt; the chosen PIDs and selected
    // descriptors stay across refreshes unless no stream is selected.
    selectedPidsModel.clear();
    availableDescriptorsModel.clear();

    if(tstream != null)
    {
      Vector items = new Vector(0);
      TreeSet descriptors = new TreeSet();

      // Gathers the elementary streams and descriptors of every Service entry whose hierarchy
      // matches; the TreeSet drops descriptors its ordering treats as equal.
      for(Enumeration enumer = tstream.getAllEntries().elements(); enumer.hasMoreElements();)
      {
        Service entry = (Service)enumer.nextElement();
        if(entry.getHierarchy() == priority)
        {
          items.addAll(entry.getSubServices());
          descriptors.addAll(entry.getAllDescriptors());
        }
      }

      // When the stream holds no matching entries, the service's stored PIDs are used as the
      // candidates.
      if(items.isEmpty())
      {
        ElementaryStream[] list = service.getPidEntries();
        for(int i = 0; i < list.length; ++i)
          items.add(list[i]);
      }

      // Ghost components of the stream are always appended; the PID-type filter below decides
      // whether they are listed.
      items.addAll(tstream.getGhostComponents());
      ElementaryStream elStream;
      boolean servicePid = false, ghostPid = false;

      // The lists are rebuilt only for the service's own stream or when creating; choosing another
      // stream while editing leaves them as they were.
      if((service.getStreamId() == tstream.getStreamId()) || (mode == 100))
      {

        if(availablePidsModel.getSize() > 0)//Al cambiarse de PMT PID.
        {
          // Chosen list already filled: every stream whose id is not chosen becomes a candidate,
          // subject to the PID-type filter.
          Vector ids = availablePidsModel.getIds();

          for(Enumeration e = items.elements(); e.hasMoreElements();)
          {
            elStream = (ElementaryStream)e.nextElement();
            ghostPid = (tstream.getGhostComponent(elStream.getId()) != null);
            // Ids are boxed as Short to match the elements returned by getIds.
            if(!ids.contains(new Short(elStream.getId())))
            {
              // Marks candidates that the stored service already holds.
              servicePid = (service.findPid(elStream.getId()) != null);
              // Filter: all streams at index 2, ghost components at index 1 or 2, otherwise only
              // audio and video.
              if(showAllPids)
                selectedPidsModel.addItem(new ChannelItem(elStream, servicePid, ghostPid));
              else if(otherTypePids && ghostPid)
                selectedPidsModel.addItem(new ChannelItem(elStream, servicePid, ghostPid));
              else if(elStream.isAudio() || elStream.isVideo())
                selectedPidsModel.addItem(new ChannelItem(elStream, servicePid, ghostPid));
            }
          }
        }
        else
        {
          // First fill: streams whose id the service stores go straight into the chosen list, the
          // rest become filtered candidates.
          Vector list = service.getPidValues();

          for(Enumeration e = items.elements(); e.hasMoreElements();)
          {
            elStream = (ElementaryStream)e.nextElement();
            ghostPid = (tstream.getGhostComponent(elStream.getId()) != null);
            if(list.contains(new Short(elStream.getId())))
              availablePidsModel.addItem(new ChannelItem(elStream, true, ghostPid));
            else
            {
              if(showAllPids)
                selectedPidsModel.addItem(new ChannelItem(elStream, false, ghostPid));
              else if(otherTypePids && ghostPid)
                selectedPidsModel.addItem(new ChannelItem(elStream, false, ghostPid));
              else if(elStream.isAudio() || elStream.isVideo())
                selectedPidsModel.addItem(new ChannelItem(elStream, false, ghostPid));
            }
          }
          //None of the service PIDs was found in the stream: use the service's own entries.
          if(availablePidsModel.getSize() == 0 && list.size() > 0)
          {
            // Keeps a stored service's PIDs visible when the stream no longer carries any of them.
            ElementaryStream[] pidList = service.getPidEntries();
            for(int i = 0; i < pidList.length; ++i)
            {
              availablePidsModel.addItem(new ChannelItem(pidList[i], true, false));
            }
          }
        }

        String text;

        // Descriptors already selected: only the stream's descriptors missing from both lists are
        // added as available.
        if(selectedDescriptorsModel.size() > 0)
        {
          BaseDescriptor desc;
          for(Iterator iter = descriptors.iterator(); iter.hasNext();)
          {
            desc = (BaseDescriptor)iter.next();
            if(desc instanceof TextDescriptor3)
              text = "0x" + Integer.toHexString(desc.getTag()&0xFF).toUpperCase() + " - " + TextDescriptor3.getTagName(desc.getTag());
            else if(desc instanceof GenericDescriptor)
              text = "0x" + Integer.toHexString(desc.getTag()&0xFF).toUpperCase() + " - " + GenericDescriptor.tagName(desc.getTag());
            else
              text = "0x" + Integer.toHexString(desc.getTag()&0xFF).toUpperCase() + " - Unknown Type Descriptor";
            // Checking both lists keeps a descriptor from appearing twice.
            if(!selectedDescriptorsModel.contains(text) && !availableDescriptorsModel.contains(text))
              availableDescriptorsModel.addElement(text);
          }
          if(mode != 102)
          {
            // The PMT check box is usable only when at least one descriptor exists.
            enablePmtLabel.setEnabled(availableDescriptorsModel.getSize() != 0 || selectedDescriptorsModel.getSize() != 0);
            enablePmtCheck.setEnabled(availableDescriptorsModel.getSize() != 0 || selectedDescriptorsModel.getSize() != 0);
            // doClick turns PMT descriptors on and runs their listener, which moves the service's
            // enabled types into the selected list.
            if(selectedDescriptorsModel.size() > 0 && !enablePmtCheck.isSelected())
              enablePmtCheck.doClick();
          }
          else
          {
            // View mode selects the box without running its listener, since doClick would have no
            // effect on a disabled box.
            if(selectedDescriptorsModel.size() > 0)
              enablePmtCheck.setSelected(true);
          }
        }
        else
        {
          // No descriptor selected yet: the stream's descriptors are split by the service's
          // enabled types, e.g. a stored enabled tag 0x56 puts "0x56 - ..." in the selected list.
          Vector enabledTypes = service.getEnabledTypes();
          BaseDescriptor desc;
          for(Iterator iter = descriptors.iterator(); iter.hasNext();)
          {
            desc = (BaseDescriptor)iter.next();
            if(desc instanceof TextDescriptor3)
              text = "0x" + Integer.toHexString(desc.getTag()&0xFF).toUpperCase() + " - " + TextDescriptor3.getTagName(desc.getTag());
            else if(desc instanceof GenericDescriptor)
              text = "0x" + Integer.toHexString(desc.getTag()&0xFF).toUpperCase() + " - " + GenericDescriptor.tagName(desc.getTag());
            else
              text = "0x" + Integer.toHexString(desc.getTag()&0xFF).toUpperCase() + " - Unknown Descriptor";
            if(enabledTypes.contains(new Byte(desc.getTag())))
            {
              if(!selectedDescriptorsModel.contains(text))
                selectedDescriptorsModel.addElement(text);
            }
            else
            {
              if(!availableDescriptorsModel.contains(text))
                availableDescriptorsModel.addElement(text);
            }
          }
          // With the CA tag enabled, locked CA entries and the CAT are added to the chosen PIDs.
          if(enabledTypes.contains(new Byte((byte)0x09)))
          {
            addSystemPids();
            addEpgPids();
          }
          if(mode != 102)
          {
            enablePmtLabel.setEnabled(availableDescriptorsModel.getSize() != 0 || selectedDescriptorsModel.getSize() != 0);
            enablePmtCheck.setEnabled(availableDescriptorsModel.getSize() != 0 || selectedDescriptorsModel.getSize() != 0);
            if(selectedDescriptorsModel.size() > 0 && !enablePmtCheck.isSelected())
              enablePmtCheck.doClick();
          }
          else
          {
            if(selectedDescriptorsModel.size() > 0)
              enablePmtCheck.setSelected(true);
          }
        }
        // The descriptor arrows work only while PMT descriptors are on, and each only when its
        // source list has items.
        if(mode != 102)
        {
          if(enablePmtCheck.isSelected())
          {
            addDescriptorButton.setEnabled(availableDescriptorsModel.getSize() != 0);
            removeDescriptorButton.setEnabled(selectedDescriptorsModel.getSize() != 0);
          }
          else
          {
            addDescriptorButton.setEnabled(false);
            removeDescriptorButton.setEnabled(false);
          }
        }
      }
    }
    else//There isn't any frequency selected.
    {//Erase the elementary Pids and have the selected and available empty.
      // Without a stream the chosen PIDs are cleared too, so a new service cannot be saved without
      // a frequency.
      availablePidsModel.clear();
      selectedPidsModel.clear();
      selectedDescriptorsModel.clear();
      availableDescriptorsModel.clear();
    }
    // ">>" works only with candidates to add, "<<" only with chosen items, and the ghost manager
    // only while ghosts are listed.
    if(mode != 102)
    {
      addPidButton.setEnabled(selectedPidsModel.getSize() != 0);
      removePidButton.setEnabled(availablePidsModel.getSize() != 0);
      ghostManagerButton.setEnabled(otherTypePids);

    }
  }

  /**Adds the selected channel items (services or pids) to the corresponding list.*/
  private void addPids()
  {
    // selectedPidsList is the candidate list shown under "Available PIDs", which the message
    // names.
    if(selectedPidsList.getSelectedIndex() == -1)
    {
      JOptionPane.showOptionDialog(this, "Please, select one item from the 'Available PIDs' list.", "PIDs Selection", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      return;
    }
    else
    {
      boolean CAPresent = hasCaDescriptor(); //se comprueba si el descriptor existe y si hay que añadir EMM y ECM
      // Several items may be selected; all move at once.
      Object[] items = selectedPidsList.getSelectedValues();

      // Items move in reverse order; each moved stream's CA descriptors add locked CA entries when
      // the CA descriptor is selected.
      for(int i = items.length-1; i >= 0; --i)
      {
        selectedPidsModel.removeItem((ChannelItem)items[i]);
        availablePidsModel.addItem((ChannelItem)items[i]);
        if (CAPresent)
          applyPidDescriptors(((ChannelItem)items[i]).getChannel(), addMode);
      }
      // Arrow buttons follow the list sizes after the move.
      if (mode != 102)
      {
        if(selectedPidsModel.getSize() == 0)
          addPidButton.setEnabled(false);
        if (availablePidsModel.getSize() > 0)
          removePidButton.setEnabled(true);
      }
      // Both selections are cleared so the next click starts fresh.
      availablePidsList.clearSelection();
      selectedPidsList.clearSelection();
    }
  }

  /**Adds the selected descriptor items to the corresponding list.*/
  private void addDescriptors()
  {
    int[] indices;
    // Needs at least one selected available descriptor.
    if((indices = availableDescriptorsList.getSelectedIndices()).length < 1)
    {
      JOptionPane.showOptionDialog(this, "Please, select one item from the 'Available Descriptors' list.", "PIDs Selection",
          JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      return;
    }
    else
    {
      boolean isPmt = false;
      boolean isTeletext = false;

      String desc;

      // Removing the highest index first keeps the lower indices valid, e.g. for indices [1, 3]
      // index 3 goes before index 1.
      for(int i = indices.length-1; i >= 0; --i)
      {
        // The removed string is appended to the selected list, so its order there follows the
        // removal order.
        desc = (String)availableDescriptorsModel.remove(indices[i]);
        selectedDescriptorsModel.addElement(desc);

        // Detects the CA tag by the text "0x9" and teletext by "0x56", the prefixes the list
        // strings use for those tags.
        isPmt = isPmt || desc.indexOf("0x" + Integer.toHexString(0x09).toUpperCase()) != -1;
        isTeletext = isTeletext || desc.indexOf("0x" + Integer.toHexString(0x56).toUpperCase()) != -1;
      }
      // Selecting the CA descriptor brings in the locked CA entries and the CAT.
      if(isPmt)
      {
        addSystemPids();
        addEpgPids();
      }
      if(isTeletext)
      {
        Service serv = null;
        TStream streamAux = null;
        // The service's entry in the selected stream is found by its PMT PID and encryption type.
        if((streamAux = (TStream)frequencyModel.getSelectedItem()) != null)
          serv = streamAux.getEntry(new Double(service.getPmtPid()).doubleValue(), service.getEncryptionType());
        // Without such an entry the stored PIDs are scanned instead; either way teletext streams
        // are added to the chosen list.
        if(serv == null)
        {
          ElementaryStream[] items = service.getPidEntries();
          for(int j = 0; j < items.length; ++j)
            if(items[j].hasTeletextDescriptor())
              availablePidsModel.addItem(new ChannelItem(items[j], false, false));
        }
        else
        {
          ElementaryStream subPid;
          // Only streams carrying a teletext descriptor are added, not flagged as service or ghost
          // PIDs.
          for(Iterator iter = serv.getSubServices().iterator(); iter.hasNext();)
          {
            subPid = (ElementaryStream)iter.next();
            if(subPid.hasTeletextDescriptor())
              availablePidsModel.addItem(new ChannelItem(subPid, false, false));
          }
        }
      }

      // Arrow buttons follow the list sizes after the move.
      if(mode != 102)
      {
        if(availableDescriptorsModel.getSize() == 0)
          addDescriptorButton.setEnabled(false);
        if(selectedDescriptorsModel.getSize() > 0)
          removeDescriptorButton.setEnabled(true);
      }
      selectedDescriptorsList.clearSelection();
      availableDescriptorsList.clearSelection();
    }
  }

  /**Removes the selected channel items (services or pids) from the corresponding list.*/
  private void removePids()
  {
    // availablePidsList is the chosen list shown under "Selected PIDs", which the message names.
    if(availablePidsList.getSelectedIndex() == -1)
    {
      JOptionPane.showOptionDialog(this, "Please, select one item from the 'Selected PIDs' list.", "PIDs Selection", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      return;
    }
    else
    {
      // Set when any selected item is locked; such items stay and a single message is shown
      // afterwards.
      boolean isMandatory = false;
      boolean CAPresent = hasCaDescriptor(); //se comprueba si el descriptor existe y si hay que eliminar EMM y ECM
      Object[] items = availablePidsList.getSelectedValues();
      // Reverse order; each unlocked item moves back to the candidates.
      for(int i = items.length-1; i >= 0; --i)
      {
        // Locked items are the CA and CAT entries added by addSystemPids, addEpgPids and
        // applyPidDescriptors.
        if(((ChannelItem)items[i]).getLocked())
        {
          isMandatory = true;
        }
        else
        {
          availablePidsModel.removeItem((ChannelItem)items[i]);
          selectedPidsModel.addItem((ChannelItem)items[i]);
          if (CAPresent)
            applyPidDescriptors(((ChannelItem)items[i]).getChannel(), removeMode);
        }
      }
      // One message covers any number of locked items.
      if(isMandatory)
      {
        JOptionPane.showOptionDialog(this, "The 'CA PID' and/or 'CAT PID' can't be unselected.", "PIDs Deselection", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      }
      if (mode != 102)
      {
        if (availablePidsModel.getSize() == 0)
          removePidButton.setEnabled(false);
        if (selectedPidsModel.getSize() > 0)
          addPidButton.setEnabled(true);
      }
      availablePidsList.clearSelection();
      selectedPidsList.clearSelection();
    }
  }

  /**Removes the selected descriptor items to the corresponding list.*/
  private void removeDescriptors()
  {
    int[] indices;
    // Needs at least one selected descriptor.
    if((indices = selectedDescriptorsList.getSelectedIndices()).length < 1)
    {
      JOptionPane.showOptionDialog(this, "Please, select one item from the 'Selected Descriptors' list.", "PIDs Selection", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      return;
    }
    else
    {
      boolean isPmt = false;
      boolean isTeletext = false;
      boolean isMandatory = false;

      String desc;
      byte tag;

      // Reverse order keeps indices valid while removing; the tag is parsed as in the PMT check
      // box listener.
      for(int i = indices.length-1; i >= 0; --i)
      {
        desc = (String)selectedDescriptorsModel.get(indices[i]);
        // Tags that ServiceConfig.isFilteredTableId accepts cannot be unselected and stay in the
        // list.
        if(ServiceConfig.isFilteredTableId(tag = (byte)Short.parseShort(desc.substring(2, desc.indexOf("-")-1), 16)))
          isMandatory = true;
        else
        {
          selectedDescriptorsModel.remove(indices[i]);
          availableDescriptorsModel.addElement(desc);
        }
        // The flags are set from the parsed tag even when the descriptor stayed selected.
        isPmt = isPmt || tag ==(byte)0x09;
        isTeletext = isTeletext ||tag == (byte)0x56;
      }
      // The message is shown over the main window, not over this dialog.
      if(isMandatory)
      {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "The descriptors tags 0x1D, 0x1E, 0x1F, 0x6A, 0x7B and 0x05 are mandatory and it's impossible to unselect them.", "Unselecting Descriptors",
            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      }
      // Unselecting the CA descriptor drops every CA and CAT entry from the chosen PIDs.
      if(isPmt)
      {
        for(Enumeration enumer = availablePidsModel.elements(); enumer.hasMoreElements();)
        {
          ChannelItem item = (ChannelItem)enumer.nextElement();
          if(item.getChannel().getType() == -11 ||
              item.getChannel().getType() == -10 )
            availablePidsModel.removeItem(item);
        }
      }
      // Unselecting teletext drops every chosen stream with a teletext descriptor.
      if(isTeletext)
      {
        for(Enumeration enumer = availablePidsModel.elements(); enumer.hasMoreElements();)
        {
          ChannelItem item = (ChannelItem)enumer.nextElement();
          if(item.getChannel().hasTeletextDescriptor())
            availablePidsModel.removeItem(item);
        }
      }
      if(mode != 102)
      {
        if(selectedDescriptorsModel.getSize() == 0)
          removeDescriptorButton.setEnabled(false);
        if(availableDescriptorsModel.getSize() > 0)
          addDescriptorButton.setEnabled(true);
      }
      selectedDescriptorsList.clearSelection();
      availableDescriptorsList.clearSelection();
    }
  }

  /**Calls the ghost components manager to add several ghost components to a service.*/
  private void openGhostManager()
  {
    TStream stream;

    // Ghost components belong to the selected transport stream, so a frequency is required.
    if((stream = (TStream)frequencyModel.getSelectedItem()) != null)
    {
      // The manager starts with the stream's current ghost components.
      GhostComponentsDialog manager = new GhostComponentsDialog(this);
      manager.addComponents(stream.getGhostComponents());  //obtiene todas las secciones del stream
      manager.setVisible(true);
      // isModified and getElements are read after setVisible returns.
      boolean modified = manager.isModified();
      if(modified)
      {
        // Replacing the stream's ghost list and calling refreshPids makes added or removed ghosts
        // show in the candidate list.
        stream.setGhostComponents(manager.getElements());
        refreshPids();
      }
      // The manager is closed whether or not anything changed.
      manager.close();
    }
    else
      JOptionPane.showOptionDialog(this, "Please, select one Frequency.", "Ghost Components",
          JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
  }

  /**Saves all the information in the dialog in the ServiceConfig that's being edited or created.*/
  private void save()
  {
    DeviceManager.getInstance();
    AbstractDevice device = DeviceManager.getCurrentDevice();
    // Without a current device the dialog closes as if cancelled, so getService returns null.
    if(device == null)
    {
      close();
      return;
    }
    else
    {
      // Checks run in order: form fields, at most one video PID, then slot limits; the first
      // failure returns with the dialog still open and the service untouched.
      if(!validateInput())
        return;
      if(!hasAtMostOneVideoPid())
      {
        JOptionPane.showOptionDialog(this, "A streaming service, cannot have two elementary streaming of video.", "PIDs Selection",
            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        return;
      }
      if(!checkSlotLimits())
      {
        JOptionPane.showOptionDialog(this, "One slot can only have eight streamings associated.", "Slot Association",
            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        return;
      }

      // The stream and hierarchy checks see the stream id and hierarchy this save would write.
      // When either fails, the previous values are put back so the service is left as it was.
      short oldStreamId = service.getStreamId();
      // The old values let the service be restored when a stream or hierarchy check fails, so a
      // rejected save changes nothing.
      short oldServiceId = service.getServiceId();
      byte oldEncryptionType = service.getEncryptionType();
      TStream selectedStream = (TStream)frequencyModel.getSelectedItem();
      // With a stream selected, a new service gets its id in the service id field and an existing
      // one in the stream id field.
      if(selectedStream != null && mode == 100)
        service.setServiceId(selectedStream.getStreamId());
      else if(selectedStream != null)
        service.setStreamId(selectedStream.getStreamId());
      // Low priority is stored as encryption type 1, high as 0.
      service.setEncryptionType((byte)(hierarchyCombo.getSelectedItem().equals("Low Priority") ? 1 : 0));
      // Every configured service must share this service's stream id.
      if(!isSameTransportStream(service))
      {
        // In mode 100 the stream id was not changed above, so only the service id and encryption
        // type are restored.
        if(mode != 100)
          service.setStreamId(oldStreamId);
        service.setServiceId(oldServiceId);
        service.setEncryptionType(oldEncryptionType);
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), new StringBuilder().append("The Streaming Service '").append(serviceNameField.getText()).append("' doesn't belong to the same Transport Stream ").append(" that the Streaming Services Configured.").toString(), "Check Data", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        return;
      }
      // Every configured service must share this service's hierarchy.
      if(!isSameHierarchy(service)) {
        if(mode != 100)
          service.setStreamId(oldStreamId);
        service.setServiceId(oldServiceId);
        service.setEncryptionType(oldEncryptionType);
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), new StringBuilder().append("The Streaming Service '").append(serviceNameField.getText()).append("' doesn't belong to the same hierarchy that ").append("the Streaming Services Configured.").toString(), "Check Data", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        return;
      }

      // The name is rewritten, as UTF-8, only when it differs from the stored one.
      if(service.getServiceName() == null || service.getServiceName().compareTo(serviceNameField.getText()) != 0)
        service.setServiceName(serviceNameField.getText(), "UTF-8");

      // An address that cannot be read is stored as an empty string.
      String targetAddress = null;
      try
      {
        targetAddress = ipField.getAddress().getHostAddress();
      }
      catch(Exception ex)
      {
        targetAddress = "";
      }
      service.setIpAddress(targetAddress);

      // Address family 2 for IPv6, 1 for IPv4, matching loadService.
      if(ipv6Check.isSelected())
        service.setAddressFamily(2);
      else
        service.setAddressFamily(1);

      // validateInput has already parsed this text successfully.
      service.setControlPort(Integer.parseInt(portSourceField.getText()));

      // An empty target port is accepted only in multiprotocol and stored as 0.
      if(ipMultiprotocolCheck.isSelected() && portTargetField.getText().equals(""))
        service.setPort(0);
      else
        service.setPort(Integer.parseInt(portTargetField.getText()));

      // The service type text is stored as the service's comment.
      service.setComment(serviceTypeField.getText());

      // The provider name is rewritten, as UTF-8, only when it differs from the stored one.
      if(service.getProviderName() == null || service.getProviderName().compareTo(providerField.getText()) != 0)
        service.setProviderName(providerField.getText(), "UTF-8");

      // Transport Stream: UDP is stream type 0 and RTP type 1, both with tuner index 0.
      if(transportStreamCheck.isSelected())
      {
        if(udpRadio.isSelected())
        {
          service.setStreamType((byte)0);
          service.setTunerIndex(0);
        }
        else if(rtpRadio.isSelected())
        {
          service.setStreamType((byte)1);
          service.setTunerIndex(0);
        }
        // I define the PCR PID.
        String aux = pcrPidField.getText();
        // PCR parsing matches validateInput: any "x" means hex after two characters, e.g. "0x100"
        // is 256.
        if(aux.indexOf("x") != -1 || aux.indexOf("X") != -1)
        {
          aux = pcrPidField.getText().substring(2);
          service.setPcrPid((short)Integer.parseInt(aux, 16));
        }
        else
          service.setPcrPid((short)Integer.parseInt(pcrPidField.getText()));
      }
      else
      {
        // Multiprotocol is stream type 2 with PCR 8191; the tuner index is the slot for MAC
        // mapping and 0 for IP remapping.
        service.setStreamType((byte)2);
        service.setPcrPid((short)8191);
        if (macMappingRadio.isSelected())
          service.setTunerIndex(macBytesCombo.getSelectedIndex());
        else
          service.setTunerIndex(0);
        // IP remapping is stored through setEnabled2, which loadService reads back.
        service.setEnabled2(ipRemappingRadio.isSelected());
      }
      // Writes the same encryption type as above once more.
      int item = 0;
      if (hierarchyCombo.getSelectedItem().equals("Low Priority")){
        item = 1;
      }
      service.setEncryptionType((byte)item);
      // ids collects the descriptor tags kept in the saved PIDs and service descriptors.
      Vector ids = new Vector(0);
      // With PMT descriptors on, the ids are the tags parsed from the selected strings, and they
      // are also the enabled types.
      if(enablePmtCheck.isSelected())
      {
        String typeName = null;
        int del;
        for(Enumeration e = selectedDescriptorsModel.elements(); e.hasMoreElements();)
        {// I calculate the 0x numbers.
          typeName = (String)e.nextElement();
          // For "0x56 - Teletext" the first "-" is at 5, so substring(2, 4) gives "56", i.e. tag
          // 0x56.
          del = typeName.indexOf("-") - 1;
          // parseInt then the byte cast maps tags above 0x7F to negative bytes, e.g. "83" gives
          // 131 and then -125, which equals (byte)0x83.
          ids.add(Byte.valueOf((byte)Integer.parseInt(typeName.substring(2, del), 16)));
        }
        service.setEnabledTypes(ids);
      }
      else
      {
        // With PMT descriptors off, only ServiceConfig's filtered table ids are kept, and no type
        // is marked enabled.
        ids = ServiceConfig.getFilteredTableIds();
        service.setEnabledTypes(new Vector(0));
      }

      // <****** I set the ElementaryStreams. ******>

      int i = 0;
      // Sized as the chosen list minus its locked items; the loop skips the CA (-11) and CAT (-10)
      // entries, e.g. five items with one CA and one CAT give three entries.
      ElementaryStream[] pidList = new ElementaryStream[availablePidsModel.getSize() - countMandatoryPids()];
      for(Enumeration enumer = availablePidsModel.elements(); enumer.hasMoreElements();)
      {
        ElementaryStream original = ((ChannelItem)enumer.nextElement()).getChannel();
        //CA (-11) and CAT (-10) entries are not stored in the service.
        if (original.getType() == -11 || original.getType() == -10)
          continue;
        // Stripping descriptors below works on the clone, leaving the list item's stream as it
        // was.
        ElementaryStream entry = original.clone();

        Byte id;

        // Only descriptor tags listed in ids stay on each saved stream.
        for(Iterator iterator = entry.getDescriptorTable().getTags().iterator(); iterator.hasNext();)
        {
          id = (Byte)iterator.next();
          if(!ids.contains(id))
            entry.getDescriptorTable().removeByTag(id.byteValue());
        }
        pidList[i] = entry;
        ++i;
      }
      // The stored PID list is replaced as a whole.
      service.setPidEntries(pidList);

      Broadcaster broadcaster = null;
      Network network = null;
      TStream transport = null;

      // The broadcaster id is stored through setVersion.
      if((broadcaster = (Broadcaster)satelliteModel.getSelectedItem()) != null)
        service.setVersion(broadcaster.getBroadcasterId());
      // The network id is stored as the transport id, which loadService compares with getNetworkId
      // to find the network again.
      if((network = (Network)networkModel.getSelectedItem()) != null)
      {
        service.setTransportId(network.getNetworkId());
        service.setName(network.getNetworkName(), network.getNetworkNameCharset());
      }
      if((transport = (TStream)frequencyModel.getSelectedItem()) != null)
      {
        // A service the device gave an id keeps it; the stream id is kept apart (getStreamId).
        if(mode == 100)
          service.setServiceId(transport.getStreamId());
        else
          service.setStreamId(transport.getStreamId());
        // The tuning range of the stream becomes the service source, which loadService matches
        // against stream ranges.
        service.setSource(transport.getRange());
        (service.getDescriptors()).clear();//to delete the old history
        // Service descriptors are rebuilt from the stream's entry for this PMT PID and hierarchy,
        // keeping only tags listed in ids.
        Service subService = transport.getEntry(service.getPmtPid(), service.getEncryptionType());
        if(subService != null)
          if(ids.size() > 0)
          {
            for(Iterator iter = subService.getTableInfo().getItems().iterator(); iter.hasNext();)
            {
              BaseDescriptor desc = (BaseDescriptor)iter.next();
              if(ids.contains(new Byte(desc.getTag())))
                service.addDescriptor(desc);
            }
          }
      }

      // Both slots give mode 3, SLOT - B alone 1, SLOT - A alone 2, neither 0.
      if(slotBCheck.isSelected() && slotACheck.isSelected())
        service.setSlotMode((byte)3);
      else if(slotBCheck.isSelected())
        service.setSlotMode((byte)1);
      else if(slotACheck.isSelected())
        service.setSlotMode((byte)2);
      else
        service.setSlotMode((byte)0);

      // The slot value is recorded for the network's broadcaster and the device type.
      if (network != null)
      {
        DeviceManager.getInstance().setSlotValue(network.getBroadcasterId(), device.getDeviceType());
      }

      if(mode == 100)
      {
        // A new service gets its PMT PID from the streaming list's allocator, last, after every
        // check has passed.
        short pmtPid = (DeviceManager.getInstance().getStreamingListView()).allocateId((short)0);
        service.setPmtPid(pmtPid);
      }
      else
      {
        // An edited service with status 1 is marked enabled.
        if(service.getStatus() == 1)
          service.setEnabled(true);
      }
      // Hiding without clearing the service field is how the caller tells a save from a cancel.
      setVisible(false);
    }
  }

  /**Updates the Broadcasters (Input) using the Enabled Device.*/
  private void updateInputData()
  {
    (DeviceManager.getInstance()).getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));

    // The wait cursor set above is reset at the end of this method on every path.
    DeviceManager.getInstance();
    AbstractDevice device = DeviceManager.getCurrentDevice();
    if(device != null)
    {
      (DeviceManager.getInstance()).getMainWindow().streamingPanel.serviceList.refresh();
      TStream streamAux = null;
      // The input data lives in the network found under 2 and "TEMP" of broadcaster 200, whose
      // streams are cleared before the scan.
      Broadcaster broadcaster = (DeviceManager.getInstance().getSystemData().findBroadcaster(device.getDeviceType(), 200));
      Network network = broadcaster.findTransportByKey(2, "TEMP");
      network.clearTransportStreams();
      // Progress dialog centred on screen and handed to the driver scan so it can report progress
      // and be aborted.
      ProgressDialog dialog = new ProgressDialog();
      dialog.setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - dialog.getSize().width) / 2,
          (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - dialog.getSize().height) / 2);
      // Copied into a final local so the background task can use it.
      final int broadcasterId = broadcaster.getBroadcasterId();

      BackgroundTask task = new BackgroundTask()
      {
        @Override
        public final Object compute()
        {
          Object result = null;
          try
          {
            // Scans the multiplex for broadcaster 200; licence and network errors show a message
            // and leave the result null.
            result = device.getDriver().scanMux(null, broadcasterId, dialog, false, (byte)0);
          }
          catch (LicenceMessageException ex)
          {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
          } catch (NetException e) {
            // A NetException after the user aborted the scan is not reported.
            if (!dialog.isAborted())
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
          }
          return result;
        }

        @Override
        public final void onFinished()
        {
          // Hiding the progress dialog when the scan ends.
          dialog.setVisible(false);
        }
      };
      task.execute();
      dialog.setVisible(true);

      // A null result, from failure or abort, shows "No Input Information found".
      streamAux = (TStream)task.getResult();
      if(streamAux != null)
      {
        // The scanned stream joins the TEMP network, and reselecting the first broadcaster
        // cascades into refreshPids with the new data.
        Hashtable table = DeviceManager.getInstance().getSystemData().getBroadcasters(device.getDeviceType());
        (network = (DeviceManager.getInstance()).getSystemData().findOrCreateNetwork(device.getDeviceType(), 2, "TEMP")).addTransportStream(streamAux);
        satelliteModel.setItems(table);
        if(satelliteModel.getSize() > 0)
          satelliteModel.setSelectedItem(satelliteModel.getElementAt(0));
        // A failure refreshing the main service list is only logged; the dialog keeps the new
        // input data.
        try
        {
          (DeviceManager.getInstance()).getMainWindow().streamingPanel.serviceList.refresh();
        }
        catch (Exception ex)
        {
          LOGGER.error("ERROR updating input data: " + ex.toString());
        }
      }
      else
      {
        (DeviceManager.getInstance()).getMainWindow().showMessage("No Input Information found");
      }
    }
    else
    {
      (DeviceManager.getInstance()).getMainWindow().showMessage("No device configured");
    }
    (DeviceManager.getInstance()).getMainWindow().setCursor(Cursor.getDefaultCursor());
  }

  /**Closes the information panel without modifying its status.*/
  private void close()
  {
    // A null service tells the caller nothing was saved; closing never touches the stored
    // configuration.
    service = null;
    setVisible(false);
  }

  /**Disables all the controls of the information panel, leaving it only for viewing proposes.*/
  private void disableControls()
  {
    // Used by loadService for services not found in the database; unlike view mode, the General
    // Information fields and the Save button stay active.
    satelliteCombo.setEnabled(false);
    networkCombo.setEnabled(false);
    frequencyCombo.setEnabled(false);
    pcrPidField.setEnabled(false);
    pidTypeCombo.setEnabled(false);
    availablePidsList.setEnabled(false);
    availablePidsScroll.setEnabled(false);
    selectedPidsList.setEnabled(false);
    selectedPidsScroll.setEnabled(false);
    ghostManagerButton.setEnabled(false);
    addPidButton.setEnabled(false);
    removePidButton.setEnabled(false);
    enablePmtCheck.setEnabled(false);
    descriptorsSubPanel.setEnabled(false);
    selectedDescriptorsList.setEnabled(false);
    availableDescriptorsList.setEnabled(false);
    selectedDescriptorsScroll.setEnabled(false);
    availableDescriptorsScroll.setEnabled(false);
    addDescriptorButton.setEnabled(false);
    removeDescriptorButton.setEnabled(false);

  }

  /**If the descriptors list has CAD, it applies removes (or add depending the mode) the pids of EMM/ECM.*/
  private void applyPidDescriptors(ElementaryStream original, int addMode)
  {
    // The parameter named addMode hides the field, so it is compared with this.addMode and
    // this.removeMode.
    DescriptorList table = original.getDescriptorTable();

    ConditionalAccessDescriptor descriptor;
    // One pass per conditional access descriptor (tag 0x09) of the given stream.
    for(Iterator iter = table.findAll((byte)0x09).iterator(); iter.hasNext();)
    {
      descriptor = (ConditionalAccessDescriptor)iter.next();
      if(addMode == this.addMode)
      {
        // Add mode: one locked CA entry for this descriptor's PID.
        availablePidsModel.addItem(new ChannelItem(new ElementaryStream(descriptor.getPid(), (byte)-11), true));
      }
      else if(addMode == this.removeMode)
      {
        ChannelItem item;
        // Remove mode: drops every CA entry, then rebuilds them from the PIDs still chosen and
        // from the service, so entries still needed by other streams come back.
        for(Enumeration enumer = availablePidsModel.elements(); enumer.hasMoreElements();)
        {
          item = (ChannelItem)enumer.nextElement();
          if(item.getChannel().getType() == -11)
            availablePidsModel.removeItem(item);
        }

        // The moved stream has already left the chosen list in removePids, so its CA PIDs are not
        // added back.
        addSystemPids();
        addEpgPids();
      }
    }
  }

  /**Adds a locked CA entry for every conditional access descriptor of the listed pids, and the CAT pid.*/
  private void addSystemPids()
  {
    ElementaryStream elementary;
    Vector descriptors;
    ConditionalAccessDescriptor descriptor;

    // Each chosen stream's conditional access descriptors give one locked CA entry each.
    for(Enumeration enumer = availablePidsModel.elements(); enumer.hasMoreElements();)
    {
      elementary = ((ChannelItem)enumer.nextElement()).getChannel();
      descriptors = elementary.getDescriptorTable().findAll((byte)0x09);
      for(Iterator iter = descriptors.iterator(); iter.hasNext();)
      {
        descriptor = (ConditionalAccessDescriptor)iter.next();
        availablePidsModel.addItem(new ChannelItem(new ElementaryStream(descriptor.getPid(), (byte)-11), true));
      }
    }
    // The CAT is always added, with PID 0x0001 and type -10.
    availablePidsModel.addItem(new ChannelItem(new ElementaryStream((short)0x0001, (byte)-10), true));//Add CAT always as LOCKED item.
  }

  /**Adds a locked CA entry for every conditional access descriptor of the service in the selected stream.*/
  private void addEpgPids()
  {
    // CA entries come from the service's entry in the selected stream, found by PMT PID and
    // encryption type, or from the stored service when there is none.
    Service entry = null;
    TStream streamAux = null;
    if((streamAux = (TStream)frequencyModel.getSelectedItem()) != null)
    {
      entry = streamAux.getEntry(new Double(service.getPmtPid()).doubleValue(), service.getEncryptionType());
    }
    if(entry == null)
    {
      Vector descriptors;
      ConditionalAccessDescriptor descriptor;

      // Fallback: the stored service's own 0x09 descriptors.
      for(Iterator iter = (descriptors = service.getDescriptors().findAll((byte)0x09)).iterator(); iter.hasNext();)
      {
        descriptor = (ConditionalAccessDescriptor)iter.next();
        availablePidsModel.addItem(new ChannelItem(new ElementaryStream(descriptor.getPid(), (byte)-11), true));
      }
    }
    else
    {
      Vector descriptors;
      CaDescriptor descriptor;

      // The entry's components are read as CaDescriptor objects, one locked CA entry each.
      for(Enumeration enumer = (descriptors = entry.getComponents()).elements(); enumer.hasMoreElements();)
      {
        descriptor = (CaDescriptor)enumer.nextElement();
        availablePidsModel.addItem(new ChannelItem(new ElementaryStream(descriptor.getPid(), (byte)-11), true));
      }
    }
  }

  /**
   * True only while PMT descriptors are on and the exact string "0x9 - " plus the generic name for
   * tag 0x09 is selected; it must match the text built for the list.
   */
  private boolean hasCaDescriptor()
  {
    boolean hasCA = false;
    if(enablePmtCheck.isSelected())
    {
      String caDescriptor = "0x" + Integer.toHexString(0x09).toUpperCase();
      caDescriptor = caDescriptor + " - " + GenericDescriptor.tagName((byte)0x09);
      hasCA = selectedDescriptorsModel.contains(caDescriptor);
    }
    return hasCA;
  }

  /**
   * Counts locked items in the chosen list; save subtracts this count to size the stored PID
   * array.
   */
  private int countMandatoryPids()
  {
    int mandatory = 0;
    for(Enumeration enumer = availablePidsModel.elements(); enumer.hasMoreElements();)
    {
      if(((ChannelItem)enumer.nextElement()).getLocked())
        ++mandatory;
    }
    return mandatory;
  }

  /**
   * After the dialog closes: the saved configuration after Save, or null after Cancel, OK, the
   * close button or a missing device.
   */
  public final ServiceConfig getService()
  {
    return service;
  }
}
