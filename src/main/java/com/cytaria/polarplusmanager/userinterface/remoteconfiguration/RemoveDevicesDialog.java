package com.cytaria.polarplusmanager.userinterface.remoteconfiguration;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeInDevice;
import com.cytaria.polarplusmanager.dao.DvbaDevice;
import com.cytaria.polarplusmanager.dao.DvbcDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/**
 * This class defines a Dialog class for Removing Devices.
 * 
 */
public final class RemoveDevicesDialog extends JDialog
{
  // Devices list components
  private ErrorLabel listHeader = null;
  private JList deviceList = null;
  private DefaultListModel deviceListModel = null;
  private JScrollPane listScroll = null;

  // Button Panel components
  private JPanel buttonPanel = null;
  private JButton removeButton = null;
  private JButton cancelButton = null;

  // Flag that indicates if the user accepted the dialog
  private boolean removed = false;

  /**
   * RemoveDevicesDialog Constructor
   * Implements the initialization of the Components.
   * 
   * @param parent the JFrame parent of this modal Dialog.
   * @param devices the current list of remote devices to configure.
   */
  public RemoveDevicesDialog(JFrame parent, Vector devices)
  {
    // Modal, so the caller's setVisible(true) returns only after Remove or Cancel hides the
    // dialog.
    super(parent, "Remove Remote Devices", true);
    try
    {
      // Build the UI
      buildUi();

      // Populate the List
      populate(devices);

      // Size and position the Dialog
      setSize((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 4,
        (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 4);
      setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 4,
        (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 4);

      // Pack the Dialog
      pack();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Builds the Dialog UI components.
   * 
   * @throws Exception if some error occurs.
   */
  private void buildUi() throws Exception
  {
    // The PaintedPanel is set first so that every later getContentPane() call returns it.
    setContentPane(new PaintedPanel());

    // Instantiate the devices List components
    listHeader = new ErrorLabel("  Select Remote Devices:", 2);
    listHeader.setPreferredSize(new Dimension(300, 30));
    deviceListModel = new DefaultListModel();
    deviceList = new JList(deviceListModel);
    deviceList.setCellRenderer(new DeviceCellRenderer());
    Border emptyBorder = BorderFactory.createLineBorder(Color.darkGray, 2);
    listScroll = new JScrollPane(deviceList);
    listScroll.setBorder(emptyBorder);
    // The dialog size is still 0x0 here, so the list prefers a quarter of the screen. pack() uses
    // this, and it mostly fixes the dialog's final size.
    listScroll.setPreferredSize(new Dimension((int) (
      Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 4, (int) (Toolkit.getDefaultToolkit()
      .getScreenSize().getHeight() - getSize().height) / 4));

    // Shared listener for the Remove and Cancel buttons
    ActionListener l = new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        // Dispatches on the command strings set by setActionCommand() below, so the two must match
        // exactly.
        String var = e.getActionCommand();
        if (var.equals("Remove"))
          removeSelected();
        else
          if (var.equals("Cancel"))
            cancel();
      }
    };

    // Instantiate the Remove Button
    removeButton = new JButton("Remove");
    removeButton.setActionCommand("Remove");
    removeButton.addActionListener(l);
    
    // Instantiate the Cancel Button
    cancelButton = new JButton("Cancel");
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(l);

    // Instantiate the Button Panel
    buttonPanel = new JPanel();
    buttonPanel.setOpaque(false);

    // Add the step buttons in the proper Theme Mode
    switch (ThemeManager.getInstance().getMode())
    {
      // Mode 1 keeps fixed 130x25 buttons with insets; every other mode splits the panel into two
      // equal cells.
      case 1:
        buttonPanel.setLayout(new GridBagLayout());
        removeButton.setPreferredSize(new Dimension(130, 25));
        cancelButton.setPreferredSize(new Dimension(130, 25));
        buttonPanel.add(removeButton, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
          GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
          GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        break;
        
      default:
        buttonPanel.setLayout(new GridLayout(1, 2));
        buttonPanel.add(removeButton);
        buttonPanel.add(cancelButton);
        break;
    }

    // Add the components to the dialog
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(listHeader, BorderLayout.NORTH);
    getContentPane().add(listScroll, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Populates the device list.
   * 
   * @param devices the current list of remote devices.
   */
  private void populate(Vector devices)
  {
    // Elements are added in vector order, and each is cast to AbstractDevice, so any other element
    // type throws ClassCastException.
    Enumeration vEnum = devices.elements();
    while (vEnum.hasMoreElements())
    {
      AbstractDevice ad = (AbstractDevice) vEnum.nextElement();
      deviceListModel.addElement(ad);
    }
  }

  /**
   * Validates if one device at least is selected.
   * 
   * @return true when success or false otherwise.
   */
  private boolean validateSelection()
  {
    boolean valid = true;
    // With nothing selected, a warning is shown over the main window and the dialog stays open.
    int[] indices = deviceList.getSelectedIndices();
    if (indices.length == 0)
    {
      // Show dialog message
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
        "Please, select one Remote Device at least to remove.", "Remove Remote Device", JOptionPane.DEFAULT_OPTION,
        JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      valid = false;
    }
    return (valid);
  }

  /**
   * Removes currently selected devices.
   */
  private void removeSelected()
  {
    if (validateSelection())
    {
      // Set only after a non-empty selection. Cancel never changes it.
      removed = true;

      // Hide Dialog
      setVisible(false);
    }
  }

  /**
   * Cancels the dialog.
   */
  private void cancel()
  {
    // Close the dialog
    setVisible(false);
  }

  /**
   * Returns the devices currently selected in the list.
   * 
   * @return a Vector with the selected devices.
   */
  public final Vector getSelectedDevices()
  {
    // Reads the live list selection in ascending index order. The selection survives Cancel, so
    // callers should check isRemoved() first.
    Object[] selectionContainer = deviceList.getSelectedValues();
    Vector msos = new Vector(selectionContainer.length);
    for (int i = 0; i < selectionContainer.length; i++)
    {
      msos.add((AbstractDevice) selectionContainer[i]);
    }
    return (msos);
  }

  /**
   * Checks if the user accepted the dialog.
   * 
   * @return true when the user accepted the dialog or false otherwise.
   */
  public final boolean isRemoved()
  {
    return (removed);
  }

  /**
   * The DeviceCellRenderer class implements the model to render the devices
   * lists.
   * 
   */
  final class DeviceCellRenderer extends ErrorLabel implements ListCellRenderer
  {
    public DeviceCellRenderer()
    {
      // Opaque, so the background colour set for each cell is actually painted.
      setOpaque(true);
    }

    /**
     * One instance renders every cell, so text, font and both colours are set on every call to
     * avoid carrying over the previous cell's look.
     */
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
      boolean hasFocus)
    {
      try
      {
        // Retrieve the string representation
        String ad = "  ";

        // Get the proper label for the device
        if (value instanceof AbstractDevice)
        {
          AbstractDevice av = (AbstractDevice) value;
          ad = av.getDisplayName() + "  (" + av.getAddress().getHostAddress() + ")  ";
          ad += describeDevice(av);
        }

        // Set the UI
        setText(ad);
        setFont(UiConstants.tahomaPlainFont);

        // Set the proper selection colors
        if (isSelected)
        {
          setBackground(UiConstants.blueColor);
          setForeground(Color.white);
        }
        else
        {
          setBackground(Color.white);
          setForeground(Color.black);
        }
      }
      catch (Exception e)
      {
      }
      return this;
    }
  }

  /**
   * Creates a description for the device passed as parameter.
   * 
   * @param device the device to describe.
   * 
   * @return the device description.
   */
  private static String describeDevice(AbstractDevice device)
  {
    // Type codes 0, 16, 1, 3, 2, 18 and 32 are cast to their matching subclass. An object of
    // another class under one of these codes throws ClassCastException.
    String description = null;
    switch (device.getDeviceType())
    {
      case 0:
        {
          DvbsDevice dvbs = (DvbsDevice) device;
          description = new String("DVBS");
          if (dvbs.hasFirmware())
            description = description.concat("-CI");
          // " M" is appended when getAddress3() is null, and " S" otherwise.
          if (dvbs.getAddress3() == null)
            description = description.concat(" M");
          else
            description = description.concat(" S");
        }
        break;
      case 16:
        {
          DvbsDevice dvbs = (DvbsDevice) device;
          description = new String("DVBS2");
          if (dvbs.hasFirmware())
            description = description.concat("-CI");
          if (dvbs.getAddress3() == null)
            description = description.concat(" M");
          else
            description = description.concat(" S");
        }
        break;
      case 1:
        {
          DvbtDevice dvbt = (DvbtDevice) device;
          description = new String("DVBT");
          if (dvbt.hasFirmware())
            description = description.concat("-CI");
        }
        break;
      case 3:
        {
          DvbcDevice dvbc = (DvbcDevice) device;
          description = new String("DVBC");
          if (dvbc.hasFirmware())
            description = description.concat("-CI");
        }
        break;
      case 4:
        description = new String("DVBH");
        break;
      case 2:
        {
          DvbaDevice dvba = (DvbaDevice) device;
          description = new String("DVBA");
          if (dvba.hasFirmware())
            description = description.concat("-CI");
        }
        break;
      case 18:
        {
          BridgeInDevice bridgeIn = (BridgeInDevice) device;
          description = new String("BRIDGE-IN");
          if (bridgeIn.hasFirmware())
            description = description.concat("-CI");
        }
        break;
      case 21:
        description = new String("BRIDGE-COFDM");
        break;
      case 19:
        description = new String("MUX-ASI");
        break;
      case 20:
        description = new String("MUX-COFDM");
        break;
      case 5:
        description = new String("TRANS");
        break;
      case 7:
        description = new String("IPMUX");
        break;
      case 9:
        description = new String("CDND");
        break;
      case 8:
        description = new String("CDNE");
        break;
      case 6:
        description = new String("BRIDGE");
        break;
      case 12:
        description = new String("IPSTB");
        break;
      case 32:
        {
          OrionReceiver r = (OrionReceiver) device;
          description = new String("ORION-RCV");
          // Mode 0 appends "-GWAY". Mode 1 appends "-S" or "-S2" for first device type 0 or 16.
          // Any other value appends nothing.
          switch (r.getMode())
          {
            case 0:
              description = description.concat("-GWAY");
              break;
            case 1:
              switch (r.getFirstDeviceType())
              {
                case 0:
                  description = description.concat("-S");
                  break;
                case 16:
                  description = description.concat("-S2");
                  break;
              }
              break;
          }
        }
        break;
      case 33:
        description = new String("ORION-ENC");
        break;
      default:
        // Any unlisted type code is shown as "DVBU".
        description = "DVBU";
        break;
    }
    // " Q" is appended last for every active device type, e.g. "DVBS2-CI S Q".
    if (device.isActive())
      description = description.concat(" Q");
    return (description);
  }
}
