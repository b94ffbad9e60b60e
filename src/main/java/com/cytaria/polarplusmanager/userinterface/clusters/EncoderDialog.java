/*
 * Modal form for entering an encoder's name, IP, input name, output IP and output port, in three
 * modes: 100 creates a new EncoderDevice, 101 edits the clone of a given one, and 102 shows it
 * read-only. The constructor stores the mode, builds the widgets, fills them from the device and
 * places the window. The caller then shows the dialog and, once onOk or onCancel hides it, reads
 * the result through getEncoder. OK validates every field before writing the values into the
 * device, while Cancel and closing the window make getEncoder return null. Construction and both
 * buttons first run a licence check that exits the application if it throws.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.Inet4Address;
import java.net.InetSocketAddress;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog to create, modify or show an encoder device
 */


public final class EncoderDialog extends JDialog {

    /**
     * form panel
     */
    private JPanel formPanel = null;
    
    /**
     * name label
     */
    private ErrorLabel nameLabel = null;
    
    /**
     * encoder name text field
     */
    private JTextField nameField = null;
    
    /**
     * IP label
     */
    private ErrorLabel ipLabel = null;
    
    /**
     * IP text field
     */
    private IpAddressField ipField = null;
    
    /**
     * input name label
     */
    private ErrorLabel inputNameLabel = null;
    
    /**
     * input name text field
     */
    private JTextField inputNameField = null;
    
    /**
     * output IP label
     */
    private ErrorLabel outputIpLabel = null;
    
    /**
     * output IP text field
     */
    private IpAddressField outputIpField = null;
    
    /**
     * output port label
     */
    private ErrorLabel outputPortLabel = null;
    
    /**
     * output port text field
     */
    private JTextField outputPortField = null;
    
    /**
     * buttons panel
     */
    private JPanel buttonPanel = null;
    
    /**
     * ok button
     */
    private JButton okButton = null;
    
    /**
     * cancel button
     */
    private JButton cancelButton = null;
    
    /**
     * associated device
     */
    private EncoderDevice encoder = null;

    /**
     * dialog mode: 100 create, 101 modify, 102 information
     */
    private int mode;

    /**
     *  Constructor for the EncoderDialog object
     *
     * @param frame  parent frame
     */
    public EncoderDialog(JFrame frame) {
        // The one-argument form opens in create mode with no device, so populateFields fills
        // defaults only.
        this(frame, null, 100);
    }

    /**
     * Constructor for the EncoderDialog object
     *
     * @param frame     parent frame
     * @param encoder   the encoder associated to the dialog for modification
     * @param mode      dialog mode
     */
    public EncoderDialog(JFrame frame, EncoderDevice encoder, int mode) {
        // Modal, so the caller's setVisible(true) blocks until onOk or onCancel hides the dialog,
        // after which getEncoder can be read.
        super(frame, true);
        
        if (encoder != null) {
            // The dialog keeps and edits the result of clone() rather than the device passed in.
            // Callers see the edited values only through getEncoder.
            this.encoder = encoder.clone();
        }

        // mode must be set before initComponents, which picks the title from it, and before
        // populateFields, which makes mode 102 read-only.
        this.mode = mode;
        
        try {
            byte[] truckLicence;
            // Reads the backup licence and, when one exists, writes it back. Any exception shows
            // its message over the main window and ends the application through exitAndSave.
            if ((truckLicence = LicenceManager.getInstance().readBackup()) != null) {
                LicenceManager.getInstance().writeBackup(truckLicence);
            }
        } catch (Exception e) {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Licence", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            PolarPlusManagerApplication.getInstance().exitAndSave();
        }
        
        try {
            // initComponents must run first because populateFields writes into the fields and the
            // button panel it creates.
            initComponents();
            populateFields();
            setSize(new Dimension(350,250));
            // Centres a 350 by 250 window; on a 1920 by 1080 screen the corner lands at (785,
            // 415). pack() then resizes the dialog to its preferred size while keeping that
            // corner.
            setLocation(((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width)) / 2, ((int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height)) / 2);
            pack();
        } catch (Exception e) {

        }
    }


    /**
     * Inits the components
     */
    private void initComponents() {
        
        // Closing from the title bar clears the device so getEncoder returns null, as after
        // Cancel, but without the licence check that Cancel runs.
        addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent e) {
                encoder = null;
            }
        });
        
        setContentPane(new PaintedPanel());
        this.getContentPane().setLayout(new GridBagLayout());
        
        // Any mode other than 100, 101 or 102 leaves the dialog without a title.
        switch(mode) {
            case 100:
                setTitle("Create Encoder");
                break;
            case 101:
                setTitle("Modify Encoder");
                break;
            case 102:
                setTitle("Encoder information");
                break;
        }
        
        formPanel = new JPanel(new GridBagLayout());
        formPanel.setOpaque(false);
        
        // Each row pairs an ErrorLabel, which validateFields flags on bad input, with the field it
        // describes.
        nameLabel = new ErrorLabel("Name", 2);
        nameField = new JTextField();
        ipLabel = new ErrorLabel("IP", 2); 
        ipField = new IpAddressField();
        inputNameLabel = new ErrorLabel("Input name", 2);
        inputNameField = new JTextField();
        outputIpLabel = new ErrorLabel("Output IP", 2);
        outputIpField = new IpAddressField();
        outputPortLabel = new ErrorLabel("Output port", 2);
        outputPortField = new JTextField();
        
        ActionListener actionListener = new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                String action;
                // Dispatches on the button's text, so the labels "OK" and "Cancel" given to the
                // buttons below must match these strings exactly.
                if ((action = ((JButton) event.getSource()).getText()).equals("OK")) {
                    onOk();
                } else if (action.equals("Cancel")) {
                    onCancel();
                } 
            }
        };
        
        buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);

        okButton = new JButton("OK");
        okButton.addActionListener(actionListener);
        
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(actionListener);

        // Layout mode 1 puts fixed 130 by 25 buttons in a GridBagLayout. Any other mode splits the
        // panel into two equal GridLayout cells.
        switch(ThemeManager.getInstance().getLayoutMode()) {
            case 1:
                buttonPanel.setLayout(new GridBagLayout());
                
                okButton.setPreferredSize(new Dimension(130,25));
                cancelButton.setPreferredSize(new Dimension(130,25));
                buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
                buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
                break;
            default:
                buttonPanel.setLayout(new GridLayout(1,2));
                buttonPanel.add(okButton);
                buttonPanel.add(cancelButton);
        }

        // Labels sit in column 0 and fields in column 1, with one row for each value from 0 to 4.
        formPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        formPanel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        formPanel.add(ipLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        formPanel.add(ipField, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        formPanel.add(inputNameLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        formPanel.add(inputNameField, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        formPanel.add(outputIpLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        formPanel.add(outputIpField, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        formPanel.add(outputPortLabel, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        formPanel.add(outputPortField, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        
        // The form sits at gridy 1 spanning three columns and rows, and the buttons sit at gridy
        // 4. Their weighty of 0.1, against the form's 1.0, gives nearly all extra height to the
        // form.
        this.getContentPane().add(formPanel, new GridBagConstraints(0, 1, 3, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
        this.getContentPane().add(buttonPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Populates used fields
     */
    private void populateFields() {
        if (encoder == null) {
            // Create mode starts with only the input name filled, defaulting to SDI.
            inputNameField.setText("SDI");
        } else {
            nameField.setText(encoder.getName());
            // Both the device's address and the socket address's address must be Inet4Address
            // instances for these casts to succeed.
            ipField.setAddress((Inet4Address)encoder.getAddress());
            inputNameField.setText(encoder.getDeviceName());
            outputIpField.setAddress((Inet4Address)(encoder.getSocketAddress().getAddress()));
            outputPortField.setText(Integer.toString(encoder.getSocketAddress().getPort()));
        }
        
        // Information mode makes every field read-only and removes Cancel. The only ways out are
        // OK, which changes nothing in this mode, and closing the window.
        if (mode == 102) {
            nameField.setEditable(false);
            ipField.setFieldsEditable(false);
            inputNameField.setEditable(false);
            outputIpField.setFieldsEditable(false);
            outputPortField.setEditable(false);
            buttonPanel.remove(cancelButton);
        }
    }    
    
    

    /**
     * Cancels current dialog
     */
    private void onCancel() {
        try {
            byte[] truckLicence;
            // Same licence check as onOk, run before the dialog is hidden. A failure ends the
            // application instead of returning.
            if ((truckLicence = LicenceManager.getInstance().readLicence()) != null) {
                LicenceManager.getInstance().validateLicence(truckLicence);
            }
        } catch (Exception e) {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Licence", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            PolarPlusManagerApplication.getInstance().exitAndSave();
        }
        // A null device is what tells the caller the dialog was cancelled.
        encoder = null;
        setVisible(false);
    }

    /**
     * Called when user clicked ok
     */
    private void onOk() {
        try {
            byte[] truckLicence;
            // Reads and validates the licence on every OK. If either call throws, its message is
            // shown over the main window and the application exits and saves.
            if ((truckLicence = LicenceManager.getInstance().readLicence()) != null) {
                LicenceManager.getInstance().validateLicence(truckLicence);
            }
        } catch (Exception e) {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Licence", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            PolarPlusManagerApplication.getInstance().exitAndSave();
        }
        switch(mode) {
            case 100:
            case 101:
                // Invalid input returns with the dialog still open and the failing labels flagged,
                // so the user can correct the fields and press OK again.
                if (!validateFields()) {
                    return;
                } else {
                    // Only create mode builds a new device. Modify mode writes into the clone kept
                    // by the constructor, so it needs a non-null encoder.
                    if (mode == 100) {
                        encoder = new EncoderDevice();
                    }
                    encoder.setName(nameField.getText());
                    encoder.setAddress(ipField.getAddress());
                    encoder.setDeviceName(inputNameField.getText());
                    Inet4Address ia = outputIpField.getAddress();
                    // validateFields has already checked that the port parses and lies within
                    // 0 to 65535, as InetSocketAddress requires.
                    int port = Integer.parseInt(outputPortField.getText());
                    // For example, port text "5000" becomes port 5000 on the chosen output
                    // address.
                    InetSocketAddress sockAddr = new InetSocketAddress(ia, port);
                    encoder.setSocketAddress(sockAddr);
                }
                break;
            // Information mode accepts OK without reading the fields, so getEncoder returns the
            // unchanged clone.
            case 102:
                break;
            default:
                // An unknown mode leaves the dialog open.
                return;
        }

        setVisible(false);
    }
    
    /**
     * validates fields
     * @return true is validated
     */
    private boolean validateFields() {
        // Every check runs even after a failure, so all bad fields are flagged in one pass rather
        // than one at a time.
        boolean ok = true;
        
        // Only an empty string fails here; a name made of spaces passes.
        if (nameField.getText().equals("")) {
            ok = false;
            nameLabel.setError(true);
        } else {
            nameLabel.setError(false);
        }

        // Whether the device IP is usable is decided by ByteUtils.isUsableAddress. The output IP
        // below only has to be present.
        if (ByteUtils.isUsableAddress(ipField.getAddress())) {
            ipLabel.setError(false);
        } else {
            ok = false;
            ipLabel.setError(true);
        }

        if (inputNameField.getText().equals("")) {
            ok = false;
            inputNameLabel.setError(true);
        } else {
            inputNameLabel.setError(false);
        }
        
        if (outputIpField.getAddress() == null) {
            ok = false;
            outputIpLabel.setError(true);
        } else {
            outputIpLabel.setError(false);
        }
        
        try {
            // The port must parse and lie within 0 to 65535.
            int port = Integer.parseInt(outputPortField.getText());
            // A value that parses but is out of range, such as 70000, raises the same exception as
            // text like "abc", so both flag the label.
            if (port < 0 || port > 65535) {
                throw new NumberFormatException();
            }
            outputPortLabel.setError(false);
        } catch (Exception e) {
            ok = false;
            outputPortLabel.setError(true);
        }

       
        return ok;
    }

    
    /**
     * Gets the encoder property
     *
     * @return    The encoder value
     */
    public final EncoderDevice getEncoder() {
        // Returns null after Cancel or a window close. After OK it returns the new device in
        // create mode and the clone otherwise.
        return encoder;
    }    
}
