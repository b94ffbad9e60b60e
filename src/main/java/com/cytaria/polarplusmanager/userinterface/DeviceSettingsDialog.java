/*
 * Shows a modal dialog for editing a network device's settings. It covers the device's name, one
 * IP address per address in its AddressConfig, a shared mask and a gateway. It also shows a
 * read-only product ID from the DeviceId and, for device type 32, offers advanced options. All
 * edits go into a clone of the given config. OK runs validateFields, which marks each bad field's
 * ErrorLabel and explains duplicate or off-subnet addresses in message boxes; it then writes the
 * fields back into the clone and hides the dialog. Cancel, Close or closing the window sets the
 * clone to null instead, and the caller reads the outcome through getDevice once the dialog is
 * hidden.
 */
package com.cytaria.polarplusmanager.userinterface;

import zenraro.application.user.AddressConfig;
import zenraro.application.user.AdvancedSettingsDialog;

import com.cytaria.polarcommons.ControlWordField;
import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.dao.DeviceId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class DeviceSettingsDialog extends JDialog
{
    private ErrorLabel titleLabel;
    private JPanel formPanel;
    private ErrorLabel nameLabel;
    private JTextField nameField;
    /**
     * These two lists run in parallel: label i and field i belong to address i of the device.
     * Index 0 is the base address, the only one editable until manual editing is switched on.
     */
    private Vector ipLabels = new Vector(0);
    private Vector ipFields = new Vector(0);
    private JCheckBox manualEditCheckBox;
    private ErrorLabel maskLabel;
    private IpAddressField maskField;
    private ErrorLabel productIdLabel;
    private ControlWordField productIdField;
    private ErrorLabel gatewayLabel;
    private IpAddressField gatewayField;
    private JButton advancedButton;
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Mode 101 shows OK and Cancel. Any other value shows only a Close button, so the settings
     * cannot be saved.
     */
    private int dialogMode;
    /**
     * Holds the working copy of the config. It is null after Cancel, Close or closing the window,
     * which is how getDevice reports that nothing was saved.
     */
    private AddressConfig device = null;

    public DeviceSettingsDialog(JFrame frame, AddressConfig device, DeviceId id, int dialogMode)
    {
        super(frame, "Device Settings", true);
        // Edits go into this clone, not into the object the caller passed in.
        this.device = device.clone();
        this.dialogMode = dialogMode;
        try
        {
            // buildLayout must run first because it creates one field per address, and loadValues
            // fills those fields by the same index.
            buildLayout();
            loadValues(id);
            // The position is centred on the screen for a 450 by 250 dialog. pack then resizes the
            // dialog to its preferred size without moving it, so the centring is only approximate.
            this.setSize(new Dimension(450, 250));
            this.setLocation(
                (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this.getSize().width) / 2,
                (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getSize().height) / 2);
            pack();
        }
        catch(Exception ex) {}
    }

    private void buildLayout()
    {
        titleLabel = new ErrorLabel("Device Settings", 0);
        // Closing from the window frame discards the edits, just as Cancel or Close does.
        addWindowListener(new WindowAdapter()
        {
            public final void windowClosing(WindowEvent ev)
            {
                closeDialog();
            }
        });
        // One listener serves all three buttons and chooses the action by the button's text, so
        // changing a button label also changes what the button does. Cancel and Close both discard
        // the edits.
        ActionListener listener = new ActionListener()
        {
            public final void actionPerformed(ActionEvent ev)
            {
                String command;
                if((command = ((JButton)ev.getSource()).getText()).equals("Advanced Options"))
                {
                    showAdvancedOptions();
                }
                else if(command.equals("OK")) saveSettings();
                    else if(command.equals("Cancel") ||
                            command.equals("Close")) closeDialog();
            }
        };
        formPanel = new JPanel(new GridBagLayout());
        formPanel.setOpaque(false);
        formPanel.setBorder(BorderFactory.createLineBorder(Color.white, 2));
        nameLabel = new ErrorLabel("Name: ", 2);
        nameField = new JTextField();
        // Builds one label and field pair per address in the config. Only the base address field
        // starts out editable.
        for(int i = 0; i < device.getAddressCount(); i++)
        {
            ErrorLabel ipLabel = new ErrorLabel();
            if(i == 0) ipLabel.setText("Base IP Address:");
            else ipLabel.setText("IP Address " + Integer.toString(i) + ": ");
            ipLabel.setAlignmentX(2.0F);
            ipLabels.add(ipLabel);
            IpAddressField ipField = new IpAddressField();
            if(i == 0) ipField.setFieldsEditable(true);
            else ipField.setFieldsEditable(false);
            ipFields.add(ipField);
        }
        manualEditCheckBox = new JCheckBox("Edit IP Addresses Manually");
        manualEditCheckBox.setForeground(Color.white);
        manualEditCheckBox.setOpaque(false);
        manualEditCheckBox.setFont(UiConstants.tahomaBoldFont);
        manualEditCheckBox.addActionListener(
        new ActionListener()
        {
            public final void actionPerformed(ActionEvent ev)
            {
                toggleManualEdit(ev);
            }
        }
        );
        maskLabel = new ErrorLabel("Mask: ", 2);
        maskField = new IpAddressField(0, 254);
        productIdLabel = new ErrorLabel("Product ID: ", 2);
        productIdField = new ControlWordField();
        // The product ID is shown but cannot be edited.
        productIdField.setFieldsEditable(false);
        gatewayLabel = new ErrorLabel("Gateway", 2);
        gatewayField = new IpAddressField();
        advancedButton = new JButton("Advanced Options");
        advancedButton.addActionListener(listener);
        // Row counter for the GridBag layout: the name uses row 0 and each address gets its own
        // row, followed by the checkbox, mask, product ID, gateway and Advanced Options rows. With
        // three addresses, the addresses use rows 1 to 3, the checkbox row 4, the mask row 5, the
        // product ID row 6, the gateway row 7 and the button row 8.
        int i = 0;
        formPanel.add(nameLabel,
                      new GridBagConstraints(0, 0,
                                             1, 1,
                                             0.5, 0.5,
                                             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                             new java.awt.Insets(2, 2, 0, 0), 0, 0));
        formPanel.add(nameField,
                      new GridBagConstraints(1, 0,
                                             1, 1,
                                             1.0, 1.0,
                                             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                             new java.awt.Insets(2, 0, 0, 2), 0, 0));
        i++;
        for(int j = 0; j < ipLabels.size(); j++)
        {
            formPanel.add((Component)ipLabels.get(j),
                          new GridBagConstraints(0, i,
                                                 1, 1,
                                                 0.5, 0.5,
                                                 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                 new java.awt.Insets(2, 2, 0, 0), 0, 0));
            formPanel.add((Component)ipFields.get(j),
                          new GridBagConstraints(1, i,
                                                 1, 1,
                                                 1.0, 1.0,
                                                 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                 new java.awt.Insets(2, 0, 0, 2), 0, 0));
            i++;
        }
        formPanel.add(manualEditCheckBox,
                      new GridBagConstraints(0, i,
                                             2, 1,
                                             1.0, 1.0,
                                             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                             new java.awt.Insets(2, 2, 0, 2), 0, 0));
        i++;
        formPanel.add(maskLabel,
                      new GridBagConstraints(0, i,
                                             1, 1,
                                             0.5, 0.5,
                                             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                             new java.awt.Insets(2, 2, 0, 0), 0, 0));
        formPanel.add(maskField,
                      new GridBagConstraints(1, i,
                                             1, 1,
                                             1.0, 1.0,
                                             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                             new java.awt.Insets(2, 0, 0, 2), 0, 0));
        i++;
        formPanel.add(productIdLabel,
                      new GridBagConstraints(0, i,
                                             1, 1,
                                             0.5, 0.5,
                                             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                             new java.awt.Insets(2, 2, 0, 0), 0, 0));
        formPanel.add(productIdField,
                      new GridBagConstraints(1, i,
                                             1, 1,
                                             1.0, 1.0,
                                             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                             new java.awt.Insets(2, 0, 0, 2), 0, 0));
        i++;
        formPanel.add(gatewayLabel,
                      new GridBagConstraints(0, i,
                                             1, 1,
                                             0.5, 0.5,
                                             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                             new java.awt.Insets(2, 2, 0, 0), 0, 0));
        formPanel.add(gatewayField,
                      new GridBagConstraints(1, i,
                                             1, 1,
                                             1.0, 1.0,
                                             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                             new java.awt.Insets(2, 0, 0, 2), 0, 0));
        i++;
        // Style 1 keeps the button at its natural size against the left edge of the field column.
        // Other styles stretch it across the column.
        switch(ThemeManager.getInstance().getStyle())
        {
            case 1:
                formPanel.add(advancedButton, 
                              new GridBagConstraints(1, i,
                                                     1, 1,
                                                     0.7, 1.0,
                                                     GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                     new java.awt.Insets(2, 0, 0, 2), 0, 0));
                break;
            default:
                formPanel.add(advancedButton,
                              new GridBagConstraints(1, i,
                                                     1, 1,
                                                     0.7, 1.0,
                                                     GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                     new java.awt.Insets(2, 0, 0, 2), 0, 0));
                break;
        }
        buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        okButton = new JButton("OK");
        okButton.addActionListener(listener);
        cancelButton = new JButton();
        cancelButton.addActionListener(listener);
        // In mode 101 the second button reads Cancel, otherwise Close. The listener treats both
        // labels the same way.
        if(dialogMode == 101) cancelButton.setText("Cancel");
        else cancelButton.setText("Close");
        // Style 1 lays the buttons out in a GridBag with 130 by 25 buttons. Other styles keep the
        // default FlowLayout of JPanel with 120 by 25 buttons. Outside mode 101 the OK button is
        // never added.
        switch(ThemeManager.getInstance().getStyle())
        {
            case 1:
                buttonPanel.setLayout(new GridBagLayout());
                okButton.setPreferredSize(new Dimension(130, 25));
                cancelButton.setPreferredSize(new Dimension(130, 25));
                if(dialogMode == 101)
                {
                    buttonPanel.add(okButton,
                                    new GridBagConstraints(0, 0,
                                                           1, 1,
                                                           1.0, 0.0,
                                                           GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                           new java.awt.Insets(5, 5, 5, 0), 0, 0));
                    buttonPanel.add(cancelButton,
                                    new GridBagConstraints(1, 0,
                                                           1, 1,
                                                           1.0, 0.0,
                                                           GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                           new java.awt.Insets(5, 5, 5, 5), 0, 0));
                }
                else
                {
                    buttonPanel.add(cancelButton,
                                    new GridBagConstraints(0, 0,
                                                           1, 1,
                                                           1.0, 0.0,
                                                           GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                           new java.awt.Insets(5, 5, 5, 0), 0, 0));
                }
                break;
            default:
                okButton.setPreferredSize(new Dimension(120, 25));
                cancelButton.setPreferredSize(new Dimension(120, 25));
                if(dialogMode == 101)
                {
                    buttonPanel.add(okButton);
                    buttonPanel.add(cancelButton);
                }
                else buttonPanel.add(cancelButton);
                break;
        }
        // formPanel and buttonPanel are not opaque, so the content pane's painting shows through
        // them.
        setContentPane(new PaintedPanel());
        getContentPane().setLayout(new BorderLayout(2, 0));
        getContentPane().add(titleLabel, BorderLayout.NORTH);
        getContentPane().add(formPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    private void loadValues(DeviceId id)
    {
        // The mask is read from the config's first remote host address, and the gateway from its
        // server host address.
        nameField.setText(device.getName());
        for(int i = 0; i < device.getAddressCount(); i++)
        {
            IpAddressField ipField = (IpAddressField)ipFields.get(i);
            ipField.setAddress((Inet4Address)device.getLocalAddress(i));
        }
        // Manual editing starts off, which matches the editable state buildLayout gave the address
        // fields.
        manualEditCheckBox.setSelected(false);
        maskField.setAddressText(device.getRemoteHostAddress(0));
        productIdField.setValue(id.toBytes());
        gatewayField.setAddressText(device.getServerHostAddress());
        // Advanced Options is offered only for device type 32.
        if(id.getDeviceType() == 32)
            advancedButton.setVisible(true);
        else advancedButton.setVisible(false);
    }

    private boolean validateFields()
    {
        // Every field is checked instead of stopping at the first error, so all bad fields are
        // marked at once. A check that passes clears its label's mark, and the result is false if
        // any check failed.
        boolean valid = true;
        // A name must be non-empty and at most 39 characters long.
        if(!nameField.getText().equals("") && nameField.getText().length() <= 39)
             nameLabel.setError(false);
        else
        {
            valid = false;
            nameLabel.setError(true);
        }
        // This flag is set when any address repeats an earlier one. A single message box covering
        // all duplicates is shown after the loop.
        boolean hasDuplicates = false;
        Vector seenAddresses = new Vector(0);
        for(int i = 0; i < ipFields.size(); i++)
        {
            IpAddressField ipField = (IpAddressField)ipFields.get(i);
            InetAddress ipAddress = ipField.getAddress();
            try
            {
                if(ipAddress == null)
                {
                    valid = false;
                    ((ErrorLabel)ipLabels.get(i)).setError(true);
                }
                else if(ipAddress.isMulticastAddress())
                {
                    valid = false;
                    ((ErrorLabel)ipLabels.get(i)).setError(true);
                }
                else if(ipAddress.equals(InetAddress.getByName("255.255.255.255")))
                    {
                        valid = false;
                        ((ErrorLabel)ipLabels.get(i)).setError(true);
                    } else
                    {
                        byte[] octets;
                        if((octets = ipAddress.getAddress())[0] == 0)
                        {
                            valid = false;
                            ((ErrorLabel)ipLabels.get(i)).setError(true);
                        } else if(octets[3] != 0 &&
                                  octets[3] != -1) ((ErrorLabel)ipLabels.get(i)).setError(false);
                            else
                            {
                                valid = false;
                                ((ErrorLabel)ipLabels.get(i)).setError(true);
                            }
                    }
                // This check runs after the single-address checks, so a repeat is marked even when
                // it is otherwise valid, while the first occurrence stays unmarked.
                // Vector.contains also matches null, so two empty fields count as duplicates.
                if(seenAddresses.contains(ipAddress))
                {
                    hasDuplicates = true;
                    valid = false;
                    ((ErrorLabel)ipLabels.get(i)).setError(true);
                }
                seenAddresses.add(ipAddress);
            }
            catch(Exception ex)
            {
                // Any exception from the checks marks this address as invalid.
                valid = false;
                ((ErrorLabel)ipLabels.get(i)).setError(true);
            }
        }
        InetAddress maskAddress;
        // The mask only has to be present here. Whether it fits the addresses is tested in the
        // subnet check below.
        if((maskAddress = maskField.getAddress()) == null)
        {
            valid = false;
            maskLabel.setError(true);
        }
        else maskLabel.setError(false);
        InetAddress gatewayAddress = gatewayField.getAddress();
        try
        {
            // The gateway must pass the same checks as each address.
            if(gatewayAddress == null)
            {
                valid = false;
                gatewayLabel.setError(true);
            }
            else if(gatewayAddress.isMulticastAddress())
                {
                    valid = false;
                    gatewayLabel.setError(true);
                }
                else if(gatewayAddress.equals(InetAddress.getByName("255.255.255.255")))
                    {
                        valid = false;
                        gatewayLabel.setError(true);
                    } else
                    {
                        byte[] gatewayOctets;
                        if((gatewayOctets = gatewayAddress.getAddress())[0] == 0)
                        {
                            valid = false;
                            gatewayLabel.setError(true);
                        } else if(gatewayOctets[3] != 0 &&
                                  gatewayOctets[3] != -1) gatewayLabel.setError(false);
                            else
                            {
                                valid = false;
                                gatewayLabel.setError(true);
                            }
                    }
        }
        catch(Exception ex1)
        {
            valid = false;
            gatewayLabel.setError(true);
        }
        if(hasDuplicates)
        {
            JOptionPane.showOptionDialog(this,
                                         "There are IP Addresses duplicated in this device.",
                                         "Check Values",
                                         JOptionPane.DEFAULT_OPTION,
                                         JOptionPane.ERROR_MESSAGE,
                                         null,
                                         UiConstants.okOptions,
                                         UiConstants.okOptions[0]);
        }
        // Every address must lie in the gateway's subnet under the given mask
        if(gatewayAddress != null && maskAddress != null)
        {
            byte[] gatewayBytes = gatewayAddress.getAddress();
            byte[] maskBytes = maskAddress.getAddress();
            for(int i = 0; i < ipFields.size(); i++)
            {
                IpAddressField ipField = (IpAddressField)ipFields.get(i);
                InetAddress ipAddress = ipField.getAddress();
                // Empty address fields were already marked above and are skipped here.
                if(ipAddress == null) continue;
                byte[] ipBytes = ipAddress.getAddress();
                for(int j = 0; j < ipBytes.length; j++)
                        if((ipBytes[j] & maskBytes[j]) != (gatewayBytes[j] & maskBytes[j]))
                        {
                            valid = false;
                            ((ErrorLabel)ipLabels.get(i)).setError(true);
                            maskLabel.setError(true);
                            gatewayLabel.setError(true);
                            JOptionPane.showOptionDialog(this,
                                                         "IP Address " +
                                                         ipAddress.getHostAddress() +
                                                         " and Gateway don't belong to the same subnetwork.",
                                                         "Check Values",
                                                         JOptionPane.DEFAULT_OPTION,
                                                         JOptionPane.ERROR_MESSAGE,
                                                         null,
                                                         UiConstants.okOptions,
                                                         UiConstants.okOptions[0]);
                        }
            }
        }
        return valid;
    }

    private void showAdvancedOptions()
    {
        // The advanced dialog starts from the clone's active flag as the querier setting and the
        // clone's type as the TTL. The values are copied back into the clone only when the dialog
        // reports confirmation.
        AdvancedSettingsDialog widget = new AdvancedSettingsDialog(this, true);
        widget.setQuerierEnabled(device.isActive());
        widget.setTtl(device.getType());
        widget.setVisible(true);
        if(widget.isConfirmed())
        {
            device.setType(widget.getTtl());
            device.setActive(widget.isQuerierEnabled());
        }
        widget.setVisible(false);
    }

    private void saveSettings()
    {
        // If validation fails, the dialog stays open with the bad fields marked.
        if(validateFields())
        {
            device.setName(nameField.getText());
            // Addresses are rebuilt from the fields in order, each paired with the one mask taken
            // from maskField.
            device.clearAddresses();
            Inet4Address maskAddress = maskField.getAddress();
            for(int i = 0; i < ipFields.size(); i++)
            {
                try
                {
                    IpAddressField ipField = (IpAddressField)ipFields.get(i);
                    device.addAddressPair(ipField.getAddress(),
                                          maskAddress);
                }
                catch(Exception ex1) {}
            }
            try
            {
                device.setServerAddress(gatewayField.getAddress());
            }
            catch(Exception ex2) {}
            // Hiding the modal dialog returns control to the code that showed it, which can then
            // read the saved clone through getDevice.
            setVisible(false);
        }
    }

    private void closeDialog()
    {
        // Dropping the clone tells the caller of getDevice that the edits were discarded.
        device = null;
        setVisible(false);
    }

    private void toggleManualEdit(ActionEvent ev)
    {
        boolean flag;
        // The warning appears only when manual editing is switched on. Fields from index 1 onward
        // then follow the checkbox, while the base address field at index 0 stays editable either
        // way.
        if(flag = ((JCheckBox)ev.getSource()).isSelected())
            JOptionPane.showOptionDialog(this,
                                         "If you modify manually the IP Addresses, 'Manual Connection' may not work.",
                                         "Warning",
                                         JOptionPane.DEFAULT_OPTION,
                                         JOptionPane.WARNING_MESSAGE,
                                         null,
                                         UiConstants.okOptions,
                                         UiConstants.okOptions[0]);
        for(int i = 1; i < ipFields.size(); i++)
        {
            IpAddressField ipField = (IpAddressField)ipFields.get(i);
            ipField.setFieldsEditable(flag);
        }
    }

    /**
     * Returns the edited clone after OK, or null after Cancel, Close or closing the window. Before
     * either happens it returns the clone, including any advanced options already confirmed.
     */
    public final AddressConfig getDevice()
    {
        return device;
    }
}
