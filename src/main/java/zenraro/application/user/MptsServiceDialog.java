/*
 * Builds a modal Swing dialog that either shows an MPTS streaming service read-only or lets the
 * user edit it, depending on the mode passed to the constructor. The constructor builds every
 * widget. populate then copies a ServiceConfig into the fields and looks up its satellite, network
 * and frequency from the current device's tuning or from system data. Save runs validateInput and
 * writes the field values back into that same ServiceConfig, passes it to the main window's
 * service list and disposes the dialog. Satellite, network and frequency combos form a cascade: a
 * selection in one refills the list below it. save writes into the service that populate stored,
 * so populate has to run first.
 */
package zenraro.application.user;

import zenraro.satdata.Broadcaster;
import zenraro.satdata.Network;
import zenraro.satdata.TStream;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarcommons.IpAddressField;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DvbcDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ColoredTabbedPane;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.net.InetAddress;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog to show or modify an MPTS Service (UDP and RTP).
 * Depending on the mode in which it is created, the dialog is an
 * "MPTS Service Information" dialog with read-only fields or a
 * "Modify MPTS Service" dialog.
 */
public final class MptsServiceDialog extends JDialog implements TraceLog
{
  /**
   * Always holds the General Information tab; the Transport Stream tab is added only for device
   * types outside the excluded set checked in initComponents.
   */
  private ColoredTabbedPane           tabs;

  /**
   * One renderer shared by the three combos in read-only mode; in edit mode the combos keep their
   * default renderer.
   */
  private ComboRenderer               renderer;

  private PaintedPanel                generalPanel;

  private ErrorLabel                  serviceNameLabel;
  private JTextField                  serviceNameField;

  private ErrorLabel                  ipTargetLabel;
  private IpAddressField              ipAddressField;
  /**
   * Both check boxes share a ButtonGroup, so at most one is selected. IPv6 is created disabled, so
   * the user cannot pick it, but populate selects it for family 2 services and save then writes
   * family 2.
   */
  private JCheckBox                   ipv4CheckBox;
  private JCheckBox                   ipv6CheckBox;

  private ErrorLabel                  multicastLabel;
  private ErrorLabel                  unicastLabel;

  /**
   * The chosen radio decides whether validateInput demands a multicast or a non-multicast target
   * address.
   */
  private JRadioButton                multicastRadio;
  private JRadioButton                unicastRadio;

  private ErrorLabel                  portTargetLabel;
  private JTextField                  portTargetField;

  private ErrorLabel                  portSourceLabel;
  private JTextField                  portSourceField;

  private ErrorLabel                  streamingModeLabel;

  private ErrorLabel                  mptsUdpLabel;
  private ErrorLabel                  mptsRtpLabel;

  /**
   * save maps the selected radio to the service's stream type.
   */
  private JRadioButton                mptsUdpRadio;
  private JRadioButton                mptsRtpRadio;

  private PaintedPanel                transportStreamPanel;

  private ErrorLabel                  satelliteLabel;
  /**
   * Satellite, network and frequency models form a cascade filled by onSatelliteChanged and
   * onNetworkChanged.
   */
  private SortableComboModel          satelliteModel;
  private JComboBox                   satelliteCombo;

  private ErrorLabel                  networkLabel;
  private SortableComboModel          networkModel;
  private JComboBox                   networkCombo;

  private ErrorLabel                  frequencyLabel;
  private SortableComboModel          frequencyModel;
  private JComboBox                   frequencyCombo;

  private JPanel                      buttonPanel;

  private JButton                     saveButton;
  private JButton                     cancelButton;
  private JButton                     okButton;

  /**
   * Set by populate and changed in place by save; it stays null until populate runs.
   */
  private ServiceConfig               service;

  /**
   * Device type of the current device, read once in the constructor. initComponents uses it to
   * choose tabs, and populate uses it for system-data lookups and combo labels.
   */
  private int                         serviceType;

  // 102 shows the service read-only, any other value allows modifying it
  private int                         mode;

  /**
   *
   * Creates new form MptsServiceDialog
   */

  public MptsServiceDialog(JFrame Owner, int mode)
  {
    // The true flag makes the dialog modal, so input to the owner is blocked until dispose.
    super(Owner, true);
    this.mode = mode;

    DeviceManager deviceManager = DeviceManager.getInstance();
    // Captured before initComponents because the tab layout depends on it; later device changes do
    // not update it.
    serviceType = deviceManager.getCurrentDevice().getDeviceType();

    if (this.mode == 102)
      setTitle("MPTS Service Information");
    else
      setTitle("Modify MPTS Service");

    try
    {
      // mode and serviceType must already be set, since initComponents reads both to decide
      // editability, buttons and tabs.
      initComponents();
    }
    catch (Exception ex)
    {
      LOGGER.debug("MptsServiceDialog components could not be built: " + ex);
      // The failure is rethrown so the creator never receives a half-built dialog.
      throw new IllegalStateException("MptsServiceDialog components could not be built", ex);
    }
  }

  private void initComponents()
  {
    // Shared preferred size, 150x20, for labels, text fields and combos, so the columns line up.
    Dimension d = new Dimension(150, 20);
    renderer = new ComboRenderer((mode == 102));
    MouseListener mouseListener = null;

    generalPanel = new PaintedPanel(new GridBagLayout());
    generalPanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)));

    serviceNameLabel = new ErrorLabel("Service Name :", JLabel.LEFT);
    serviceNameLabel.setPreferredSize(d);
    ipTargetLabel = new ErrorLabel("IP Target :", JLabel.LEFT);
    ipTargetLabel.setPreferredSize(d);
    portTargetLabel = new ErrorLabel("Port Target :", JLabel.LEFT);
    portTargetLabel.setPreferredSize(d);
    portSourceLabel = new ErrorLabel("Port Source :", JLabel.LEFT);
    portSourceLabel.setPreferredSize(d);
    streamingModeLabel = new ErrorLabel("Streaming Mode :", JLabel.LEFT);

    serviceNameField = new JTextField();
    serviceNameField.setPreferredSize(d);
    // Read-only mode makes the text fields non-editable rather than hidden, so the stored values
    // stay visible.
    serviceNameField.setEditable(mode != 102);

    ipAddressField = new IpAddressField();
    ipAddressField.setFieldsEditable(mode != 102);

    portTargetField = new JTextField();
    portTargetField.setPreferredSize(d);
    portTargetField.setEditable(mode != 102);
    portSourceField = new JTextField();
    portSourceField.setPreferredSize(d);
    portSourceField.setEditable(mode != 102);

    ipv4CheckBox = new JCheckBox("IPv4", true);
    ipv4CheckBox.setOpaque(false);
    ipv4CheckBox.setForeground(Color.white);
    ipv4CheckBox.setFont(UiConstants.tahomaBoldFont);
    ipv4CheckBox.setVisible(mode != 102);
    ipv6CheckBox = new JCheckBox("IPv6", false);
    ipv6CheckBox.setOpaque(false);
    ipv6CheckBox.setForeground(Color.white);
    ipv6CheckBox.setFont(UiConstants.tahomaBoldFont);
    ipv6CheckBox.setEnabled(false);
    ipv6CheckBox.setVisible(mode != 102);

    // The ButtonGroup turns the two check boxes into a one-of-two choice like radio buttons.
    ButtonGroup ipButtonGroup = new ButtonGroup();
    ipButtonGroup.add(ipv4CheckBox);
    ipButtonGroup.add(ipv6CheckBox);

    // Lets a click on a radio's text label act like a click on the radio itself. Matching is by
    // label text, so renaming a label means changing the string compared here too.
    mouseListener = new java.awt.event.MouseListener()
    {
      @Override
	  public void mouseClicked(java.awt.event.MouseEvent e)
      {
        // In read-only mode label clicks must not change any selection.
        if (mode == 102)
          return;

        Object selectedObject = e.getSource();
        String selectedItem = ((ErrorLabel) selectedObject).getText();
        if (selectedItem.equals("MPTS - UDP"))
        {
          mptsUdpRadio.doClick();
        }
        else if (selectedItem.equals("MPTS - RTP"))
        {
          mptsRtpRadio.doClick();
        }
        else if (selectedItem.equals("Multicast"))
        {
          multicastRadio.doClick();
        }
        else if (selectedItem.equals("Unicast"))
        {
          unicastRadio.doClick();
        }
      }

      @Override
	  public void mouseEntered(java.awt.event.MouseEvent e)
      {
      }

      @Override
	  public void mouseExited(java.awt.event.MouseEvent e)
      {
      }

      @Override
	  public void mousePressed(java.awt.event.MouseEvent e)
      {
      }

      @Override
	  public void mouseReleased(java.awt.event.MouseEvent e)
      {
      }
    };

    // The Multicast/Unicast choice is hidden in read-only mode; populate still sets it from the
    // service.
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
    ButtonGroup multicastButtonGroup = new ButtonGroup();
    multicastButtonGroup.add(multicastRadio);
    multicastButtonGroup.add(unicastRadio);
    // Multicast is the default until populate chooses from the service.
    multicastRadio.setSelected(true);

    mptsUdpLabel = new ErrorLabel("MPTS - UDP");
    mptsUdpLabel.addMouseListener(mouseListener);
    mptsUdpRadio = new JRadioButton();
    mptsUdpRadio.setOpaque(false);
    mptsUdpRadio.setActionCommand(mptsUdpLabel.getText());
    // The streaming mode radios stay visible but disabled in read-only mode, so the stored mode is
    // shown without being changeable.
    mptsUdpRadio.setEnabled(mode != 102);

    mptsRtpLabel = new ErrorLabel("MPTS - RTP");
    mptsRtpLabel.addMouseListener(mouseListener);
    mptsRtpRadio = new JRadioButton();
    mptsRtpRadio.setOpaque(false);
    mptsRtpRadio.setActionCommand(mptsRtpLabel.getText());
    mptsRtpRadio.setEnabled(mode != 102);

    ButtonGroup mptsStreamingModeButtonGroup = new ButtonGroup();
    mptsStreamingModeButtonGroup.add(mptsUdpRadio);
    mptsStreamingModeButtonGroup.add(mptsRtpRadio);
    // RTP is preselected only until populate sets the stored mode.
    mptsRtpRadio.setSelected(true);

    // Labels take grid columns 0–1 and inputs columns 2–5. The streaming radios use row 10, and
    // GridBagLayout gives the empty rows 7–9 no height, so they sit directly under row 6.
    generalPanel.add(serviceNameLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 20), 0, 0));
    generalPanel.add(serviceNameField, new GridBagConstraints(2, 0, 4, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

    generalPanel.add(ipTargetLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 20), 0, 0));
    generalPanel.add(ipAddressField, new GridBagConstraints(2, 1, 4, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

    // The IP family boxes fill the left columns of rows 2–3, beside the Multicast/Unicast radios
    // in the right columns.
    generalPanel.add(ipv4CheckBox, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 20), 0, 0));
    generalPanel.add(ipv6CheckBox, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 20), 0, 0));
    generalPanel.add(multicastRadio, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
    generalPanel.add(multicastLabel, new GridBagConstraints(3, 2, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 20), 0, 0));
    generalPanel.add(unicastRadio, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
    generalPanel.add(unicastLabel, new GridBagConstraints(3, 3, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 20), 0, 0));

    generalPanel.add(portTargetLabel, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 20), 0, 0));
    generalPanel.add(portTargetField, new GridBagConstraints(2, 4, 4, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
    generalPanel.add(portSourceLabel, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 20), 0, 0));
    generalPanel.add(portSourceField, new GridBagConstraints(2, 5, 4, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

    generalPanel.add(streamingModeLabel, new GridBagConstraints(0, 6, 6, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));

    generalPanel.add(mptsUdpRadio, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
    generalPanel.add(mptsUdpLabel, new GridBagConstraints(1, 10, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 0, 0, 2), 0, 0));
    generalPanel.add(mptsRtpRadio, new GridBagConstraints(3, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
    generalPanel.add(mptsRtpLabel, new GridBagConstraints(4, 10, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 2), 0, 0));

    transportStreamPanel = new PaintedPanel(new GridBagLayout());
    transportStreamPanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)));
    satelliteLabel = new ErrorLabel("Satellite :", JLabel.LEFT);
    satelliteLabel.setPreferredSize(d);
    satelliteModel = new SortableComboModel(true);
    satelliteCombo = new JComboBox(satelliteModel);
    satelliteCombo.setPreferredSize(d);
    // Read-only combos are disabled and painted with the shared renderer.
    if (mode == 102)
    {
      satelliteCombo.setEnabled(false);
      satelliteCombo.setRenderer(renderer);
    }
    // Any satellite selection change rebuilds the network list through onSatelliteChanged.
    satelliteCombo.addActionListener(new ActionListener()
    {
      @Override
	  public void actionPerformed(ActionEvent e)
      {
        onSatelliteChanged();
      }
    });
    networkLabel = new ErrorLabel("Network :", JLabel.LEFT);
    networkLabel.setPreferredSize(d);
    networkModel = new SortableComboModel(false);
    networkCombo = new JComboBox(networkModel);
    networkCombo.setPreferredSize(d);
    if (mode == 102)
    {
      networkCombo.setEnabled(false);
      networkCombo.setRenderer(renderer);
    }
    // Any network selection change rebuilds the frequency list through onNetworkChanged.
    networkCombo.addActionListener(new ActionListener()
    {
      @Override
	  public void actionPerformed(ActionEvent e)
      {
        onNetworkChanged();
      }
    });
    frequencyLabel = new ErrorLabel("Frequency :", JLabel.LEFT);
    frequencyLabel.setPreferredSize(d);
    // The frequency combo gets no listener because it is the end of the cascade.
    frequencyModel = new SortableComboModel(false);
    frequencyCombo = new JComboBox(frequencyModel);
    frequencyCombo.setPreferredSize(d);
    if (mode == 102)
    {
      frequencyCombo.setEnabled(false);
      frequencyCombo.setRenderer(renderer);
    }

    transportStreamPanel.add(satelliteLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(20, 5, 0, 0), 0, 0));
    transportStreamPanel.add(satelliteCombo, new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 5), 0, 0));

    transportStreamPanel.add(networkLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    transportStreamPanel.add(networkCombo, new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));

    transportStreamPanel.add(frequencyLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    transportStreamPanel.add(frequencyCombo, new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));

    buttonPanel = new JPanel(new GridBagLayout());
    buttonPanel.setOpaque(false);
    // Edit mode gets Save and Cancel, read-only mode only OK. Cancel and OK both just dispose
    // without touching the service.
    if (mode != 102)
    {
      saveButton = new JButton("Save");
      saveButton.addActionListener(new ActionListener()
      {
        @Override
		public void actionPerformed(ActionEvent e)
        {
          save();
        }
      });
      cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(new ActionListener()
      {
        @Override
		public void actionPerformed(ActionEvent e)
        {
          close();
        }
      });

      // Layout style 1 gives the buttons a fixed 130x25 size with 5 px insets; every other style
      // stretches them to fill their cells.
      switch (ThemeManager.getInstance().getLayoutStyle())
      {
		case 1:
		  saveButton.setPreferredSize(new Dimension(130, 25));
		  cancelButton.setPreferredSize(new Dimension(130, 25));
		  buttonPanel.add(saveButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		  buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		  break;
		default:
		  buttonPanel.add(saveButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		  buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		  break;
	  }
	}
	else
	{
	  okButton = new JButton("OK");
	  okButton.addActionListener(new ActionListener()
	  {
		@Override
		public void actionPerformed(ActionEvent e)
		{
		  close();
		}
	  });
	  switch (ThemeManager.getInstance().getLayoutStyle())
	  {
		case 1:
		  okButton.setPreferredSize(new Dimension(130, 25));
		  buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		  break;
		default:
		  buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		  break;
	  }
	}

	double currentWidth = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
	double currentHeight = Toolkit.getDefaultToolkit().getScreenSize().getHeight();

	tabs = new ColoredTabbedPane();
	tabs.add("General Information", generalPanel);
	// device types 2, 18 and 12 have no transport stream selection
	if ((serviceType != 2) && (serviceType != 18) && (serviceType != 12))
	{
	  tabs.add("Transport Stream Information", transportStreamPanel);
	}

	// A PaintedPanel replaces the default content pane; tabs fill the centre and the buttons sit
	// along the bottom with 5 px gaps.
	this.setContentPane(new PaintedPanel());
	this.getContentPane().setLayout(new BorderLayout(5, 5));

	this.getContentPane().add(tabs, BorderLayout.CENTER);
	this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

	// The dialog's size is still 0x0 here because setSize and pack come later. The top-left corner
	// therefore lands at a fifth of the screen width and a seventh of its height, for example
	// (1920/5, 1080/7) = (384, 154).
	this.setLocation((int) (currentWidth - this.getSize().width) / 5, (int) (currentHeight - this.getSize().height) / 7);
	// pack below replaces this 300x300 size with the preferred size of the content.
	this.setSize(300, 300);
	pack();

  }

  /**
   * Closes without writing to the service, so any edits are discarded.
   */
  private void close()
  {
    dispose();
  }

  /**
   * Every check runs, even after an earlier one fails, so all bad fields are flagged at once. Each
   * check sets its label's error flag to true or false, which clears stale marks when the user
   * retries.
   */
  private boolean validateInput()
  {
    boolean valid = true;
    InetAddress inetAddr = null;
    byte[] bytes = null;

    // The name must have 1 to 64 characters: 64 passes, an empty name or 65 characters is flagged.
    if ((serviceNameField.getText().equals("")) || (serviceNameField.getText().length() > 64))
    {
      valid = false;
      serviceNameLabel.setError(true);
    }
    else
    {
      serviceNameLabel.setError(false);
    }
    // The address rules are tried in order, and the first one that fails flags the label. Any
    // exception from reading or comparing the address also counts as invalid.
    try
    {
      inetAddr = ipAddressField.getAddress();
      if (inetAddr == null)
      {
        valid = false;
        ipTargetLabel.setError(true);
      }
      else if ((multicastRadio.isSelected()) && (!inetAddr.isMulticastAddress()))
      {
        valid = false;
        ipTargetLabel.setError(true);
      }
      else if ((unicastRadio.isSelected()) && (inetAddr.isMulticastAddress()))
      {
        valid = false;
        ipTargetLabel.setError(true);
      }
      else if (inetAddr.equals(InetAddress.getByName("255.255.255.255")))
      {
        valid = false;
        ipTargetLabel.setError(true);
      }
      else
      {
        bytes = inetAddr.getAddress();
        if (bytes[0] == 0)
        {
          valid = false;
          ipTargetLabel.setError(true);
        }
        else if ((bytes[3] == 0) || (bytes[3] == -1))
        {
          valid = false;
          ipTargetLabel.setError(true);
        }
        else
        {
          ipTargetLabel.setError(false);
        }
      }
    }
    catch (Exception ex)
    {
      valid = false;
      ipTargetLabel.setError(true);
    }
    // The source port must be an integer from 1026 to 65534: 1025 and 65535 fail, and text that
    // does not parse falls into the catch.
    if (portSourceField.getText().equals(""))
    {
      valid = false;
      portSourceLabel.setError(true);
    }
    else
    {
      try
      {
        int value = Integer.parseInt(portSourceField.getText());
        if ((value > 1025) && (value < 65535))
        {
          portSourceLabel.setError(false);
        }
        else
        {
          valid = false;
          portSourceLabel.setError(true);
        }
      }
      catch (Exception ex)
      {
        valid = false;
        portSourceLabel.setError(true);
      }
    }
    // The target port uses the same 1026–65534 range and must also be even, so 5004 passes and
    // 5005 fails. Out-of-range and odd values also show a blocking error popup; a non-numeric
    // value only flags the label.
    long value = 0;
    if (portTargetField.getText().equals(""))
    {
      valid = false;
      portTargetLabel.setError(true);
    }
    else
    {
      try
      {
        value = Long.parseLong(portTargetField.getText());
        if ((value > 1025) && (value < 65535))
        {
          if (value % 2 != 0)
          {
            valid = false;
            portTargetLabel.setError(true);
            JOptionPane.showOptionDialog(this, "Port Target must be even (multiple of 2).", "Check Values", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
          }
          else
          {
            portTargetLabel.setError(false);
          }
        }
        else
        {
          valid = false;
          JOptionPane.showOptionDialog(this, "Port Target value must be between 1025 and 65535 both excluded.", "Check Values",
                  JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
          portTargetLabel.setError(true);
        }
      }
      catch (Exception ex)
      {
        valid = false;
        portTargetLabel.setError(true);
      }
    }
    // The combo checks run only while the transport panel is visible. populate hides it when no
    // matching stream was found or the device type has no transport selection. Disabled combos are
    // never flagged, even when empty.
    if (transportStreamPanel.isVisible())
    {
      if (satelliteCombo.isEnabled() && satelliteModel.getSelectedItem() == null)
      {
        satelliteLabel.setError(true);
        valid = false;
      }
      else
      {
        satelliteLabel.setError(false);
      }
      if (networkCombo.isEnabled() && networkModel.getSelectedItem() == null)
      {
        networkLabel.setError(true);
        valid = false;
      }
      else
      {
        networkLabel.setError(false);
      }
      if (frequencyCombo.isEnabled() && frequencyModel.getSelectedItem() == null)
      {
        frequencyLabel.setError(true);
        valid = false;
      }
      else
      {
        frequencyLabel.setError(false);
      }
    }
    return valid;
  }

  /**
   * Refills the network list from the selected broadcaster's transports and preselects the first
   * one, so a Save without touching the network combo still has a network. With no satellite
   * selected, the network list is emptied.
   */
  private void onSatelliteChanged()
  {
    Broadcaster currentBroadcaster = (Broadcaster) satelliteModel.getSelectedItem();
    if (currentBroadcaster != null)
    {
      networkModel.setItems(currentBroadcaster.getTransports());
      if (networkModel.getSize() > 0)
      {
        networkModel.setSelectedItem(networkModel.getElementAt(0));
      }
    }
    else
    {
      networkModel.removeAllElements();
    }
  }

  /**
   * Same pattern one level down: the frequency list comes from the selected network's transport
   * stream map, and its first entry is preselected.
   */
  private void onNetworkChanged()
  {
    Network currentNetwork = (Network) networkModel.getSelectedItem();
    if (currentNetwork != null)
    {
      frequencyModel.setItems(currentNetwork.getTransportStreamMap());
      if (frequencyModel.getSize() > 0)
      {
        frequencyModel.setSelectedItem(frequencyModel.getElementAt(0));
      }
    }
    else
    {
      frequencyModel.removeAllElements();
    }
  }

  /**
   * With no current device the dialog just closes. Invalid input keeps it open with the failing
   * labels flagged, and nothing is written to the service.
   */
  private void save()
  {
    DeviceManager deviceManager = DeviceManager.getInstance();
    AbstractDevice currentDevice = deviceManager.getCurrentDevice();
    if (currentDevice == null)
    {
      close();
      return;
    }
    if (!validateInput())
      return;

    // Only the name text changes; the service's existing name encoding is kept.
    service.setServiceName(serviceNameField.getText(), service.getNameEncoding());

    String address = null;

    // Validation has already accepted the address; the empty-string fallback covers only a failure
    // when reading it again.
    try
    {
      address = ipAddressField.getAddress().getHostAddress();
    }
    catch (Exception ex)
    {
      address = "";
    }
    service.setIpAddress(address);

    // address family: 2 for IPv6, 1 for IPv4
    if (ipv6CheckBox.isSelected())
    {
      service.setAddressFamily(2);
    }
    else
    {
      service.setAddressFamily(1);
    }
    // These parses follow validateInput, which already accepted both texts as numbers in
    // 1026–65534, so they fit in an int.
    service.setPort(Integer.parseInt(portTargetField.getText()));
    service.setControlPort(Integer.parseInt(portSourceField.getText()));

    // stream type: 3 for MPTS over UDP, 4 for MPTS over RTP
    if (mptsUdpRadio.isSelected())
    {
      // Both streaming modes reset the tuner index to 0.
      service.setStreamType((byte) 3);
      service.setTunerIndex(0);
    }
    else if (mptsRtpRadio.isSelected())
    {
      service.setStreamType((byte) 4);
      service.setTunerIndex(0);
    }
    // The broadcaster id is stored in the service's version; populate later reads the version back
    // to reselect the broadcaster.
    Broadcaster currentBroadcaster = (Broadcaster) satelliteModel.getSelectedItem();
    if (currentBroadcaster != null)
    {
      service.setVersion(currentBroadcaster.getBroadcasterId());
    }
    Network currentNetwork = (Network) networkModel.getSelectedItem();
    if (currentNetwork != null)
    {
      // The network id goes to the transport id, where populate looks the network up; the
      // version keeps the broadcaster id.
      service.setTransportId(currentNetwork.getNetworkId());
      service.setName(currentNetwork.getNetworkName(), currentNetwork.getNetworkNameCharset());
    }
    // The stream id goes into the service id and its range into the source; populate matches a
    // stream by exactly these two values.
    TStream currentTstream = (TStream) frequencyModel.getSelectedItem();
    if (currentTstream != null)
    {
      service.setServiceId(currentTstream.getStreamId());
      service.setSource(currentTstream.getRange());
    }
    // Records the chosen broadcaster id for the device's type through DeviceManager.
    if (currentBroadcaster != null)
    {
      DeviceManager.getInstance().setSlotValue(currentBroadcaster.getBroadcasterId(), currentDevice.getDeviceType());
    }
    // A service whose status is 1 is also marked enabled before it is handed on.
    if (service.getStatus() == 1)
    {
      service.setEnabled(true);
    }
    // Passes the edited service to the main window's service list, shows a status message and
    // closes the dialog.
    DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(service);
    DeviceManager.getInstance().getMainWindow().showStatus("Mpts Service Updated");
    LOGGER.debug("Mpts Service Updated");
    dispose();
  }

  /**
   * Runs in a fixed order. It stores the service and fills the text and radio fields, then finds
   * the matching network and stream. It hides the transport panel if nothing matched, relabels and
   * fills the combos, and finally repacks.
   */
  public final void populate(ServiceConfig service)
  {
    this.service = service;

    serviceNameField.setText(service.getServiceName());

    ipAddressField.setAddressText(service.getIpAddress());

    if (service.getAddressFamily() == 2)
    {
      ipv6CheckBox.setSelected(true);
    }
    else
    {
      ipv4CheckBox.setSelected(true);
    }

    // service.isIpAddressValid() decides the radio: true preselects Multicast, false preselects
    // Unicast.
    if (service.isIpAddressValid())
    {
      multicastRadio.setSelected(true);
    }
    else
    {
      unicastRadio.setSelected(true);
    }

    portTargetField.setText(Integer.toString(service.getPort()));
    portSourceField.setText(Integer.toString(service.getControlPort()));

    // Only type 4 selects RTP; every other value shows as UDP, so saving such a service writes
    // type 3.
    byte streamType = service.getStreamType();

    if (streamType == 4)
    {
      mptsRtpRadio.setSelected(true);
    }
    else
    {
      mptsUdpRadio.setSelected(true);
    }

    boolean found = false;
    Broadcaster broadcaster = null;
    Network network = null;
    TStream stream = null;

    DeviceManager deviceManager = DeviceManager.getInstance();
    AbstractDevice currentDevice = deviceManager.getCurrentDevice();
    SatelliteTuning satellite = null;

    // The tuning comes from the receiver of the three device classes handled here. For any other
    // device it stays null, and the lookup falls through to the scan over all networks.
    if (currentDevice instanceof DvbsDevice)
    {
      DvbsDevice dvbsDevice = (DvbsDevice)currentDevice;
      satellite = dvbsDevice.getReceiver().getTuning();
    }
    else if (currentDevice instanceof DvbtDevice)
    {
      DvbtDevice dvbtDevice = (DvbtDevice)currentDevice;
      satellite = dvbtDevice.getReceiver().getTuning();
    }
    else if (currentDevice instanceof DvbcDevice)
    {
      DvbcDevice dvbcDevice = (DvbcDevice)currentDevice;
      satellite = dvbcDevice.getReceiver().getTuning();
    }

    // When the current tuning names a broadcaster, the network is found under that broadcaster
    // using the service's transport id and name.
    if (satellite != null && satellite.getBroadcasterId() != 0)
    {
      broadcaster = DeviceManager.getInstance().getSystemData().getBroadcaster(serviceType, satellite.getBroadcasterId());

      if (service.getVersion() == 0)
      {
        // no version set yet: use the broadcaster of the current tuning
        this.service.setVersion(broadcaster.getBroadcasterId());
      }

      network = broadcaster.findTransportByKey(service.getTransportId(), service.getName());
    }
    // A stream matches when its id equals the service id and either the network type is 1 and the
    // frequencies are equal, or its range matches the service's source.
    if (network != null)
    {
      for (Enumeration streams = network.getTransportStreams(); streams.hasMoreElements();)
      {
        stream = (TStream) streams.nextElement();
        if (stream.getStreamId() == service.getServiceId())
        {
          if ((network.getNetworkType() == 1 && stream.getRange().getFrequency() == service.getSource().getFrequency()) || stream.getRange().matches(service.getSource()))
          {
            found = true;
            break;
          }
        }
      }
    }
    else
    {
      // Fallback scan over every network of this device type. The first network whose id equals
      // the transport id and holds a matching stream wins, and its name and, when no version is
      // set, its broadcaster id are copied into the service.
      for (Enumeration networks = DeviceManager.getInstance().getSystemData().getNetworksByType(serviceType); networks.hasMoreElements();)
      {
        network = (Network) networks.nextElement();
        // network id match
        if (network.getNetworkId() == service.getTransportId())
        {
          for (Enumeration streams = network.getTransportStreams(); streams.hasMoreElements();)
          {
            stream = (TStream) streams.nextElement();
            if (stream.getStreamId() == service.getServiceId())
            {
              if ((network.getNetworkType() == 1 && stream.getRange().getFrequency() == service.getSource().getFrequency()) || stream.getRange().matches(service.getSource()))
              {
                this.service.setName(network.getNetworkName(), network.getNetworkNameCharset());
                if (service.getVersion() == 0)
                {
                  this.service.setVersion(network.getBroadcasterId());
                }
                found = true;
                break;
              }
            }
          }
          // The break above leaves only the stream loop; this check also stops the network loop
          // once a match is found.
          if (found)
            break;
        }
      }
    }
    // Hiding the panel also makes validateInput skip the combo checks.
    if (!found || (serviceType == 2) || (serviceType == 18) || (serviceType == 12))
    {
      transportStreamPanel.setVisible(false);
    }

    boolean showCombos = true;

    // Device types not listed here keep the default labels from initComponents and still show the
    // combos.
    switch (serviceType)
    {
      case 0:
      case 16:
        satelliteLabel.setText("Satellite :");
        networkLabel.setText("Network :");
        break;
      case 3:
        satelliteLabel.setText("Cable Operator :");
        networkLabel.setText("Network :");
        break;
      case 1:
        satelliteLabel.setText("Zone :");
        networkLabel.setText("Subzone :");
        break;
      case 2:
      case 18:
      case 12:
        showCombos = false;
        break;
    }
    satelliteLabel.setVisible(showCombos);
    networkLabel.setVisible(showCombos);
    satelliteCombo.setVisible(showCombos);
    networkCombo.setVisible(showCombos);
    frequencyLabel.setVisible(showCombos);
    frequencyCombo.setVisible(showCombos);
    // The selections go top-down: broadcaster by the service's version, then network by transport
    // id and name, then stream by service id. This follows the order of the cascade handlers. Any
    // exception skips the remaining steps silently, leaving the selections made so far.
    if (showCombos)
    {
      try
      {
        satelliteModel.setItems(DeviceManager.getInstance().getSystemData().getSatellites(serviceType));
        broadcaster = DeviceManager.getInstance().getSystemData().getBroadcaster(serviceType, service.getVersion());
        satelliteModel.setSelectedItem(broadcaster);
        network = broadcaster.findTransportByKey(service.getTransportId(), service.getName());
        networkModel.setSelectedItem(network);
        stream = network.findTransportStreamById(service.getServiceId());
        frequencyModel.setSelectedItem(stream);
      }
      catch (Exception ex)
      {
      }
    }
    // Repacks because the visibility and label changes above alter the preferred size.
    pack();
  }

}
