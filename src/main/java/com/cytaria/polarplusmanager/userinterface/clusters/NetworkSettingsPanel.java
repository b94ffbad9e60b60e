/*
 * Form panel showing a ModuleInfo's network settings: serial number, description and MAC address
 * are read-only, and three IpAddressField inputs hold the editable addresses. setConfiguration
 * keeps a reference to the ModuleInfo and fills every field from it. validateInput marks the label
 * of each input whose getAddress returns null, and getConfiguration writes the inputs back into
 * that same ModuleInfo and returns it. So setConfiguration must come first, and validateInput
 * should run before getConfiguration so that no null address is written.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarcommons.albala.ModuleInfo;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;

import zenraro.ByteCodec;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.Inet4Address;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Editor pane for network settings.
 */
public final class NetworkSettingsPanel 
    extends PaintedPanel {
    
    // Network settings components
    private ErrorLabel serialNumberLabel;
    private JTextField serialNumberField;
    private ErrorLabel descriptionLabel;
    private JTextField descriptionField;
    private ErrorLabel ipAddressLabel;
    private IpAddressField ipAddressInput;
    private ErrorLabel ipMaskLabel;
    private IpAddressField ipMaskInput;
    private ErrorLabel gatewayLabel;
    private IpAddressField gatewayInput;
    private ErrorLabel macAddressLabel;
    private JTextField macAddressField;
    
    /**
     * Set by setConfiguration and changed in place by getConfiguration; null until
     * setConfiguration is called.
     */
    private ModuleInfo configuration;
    
    /**
     * Constructs a new NetworkSettingsPanel.
     */
    public NetworkSettingsPanel () {
        // An exception here leaves the panel with only the components created so far.
        try {
            initComponents();
        }
        catch (Exception e) {}
    }
    
    private void initComponents () {
        // Serial Number
        serialNumberLabel = new ErrorLabel ("Serial Number :", JLabel.LEFT);
        serialNumberField = new JTextField ();
        // Serial number, description and MAC address are shown for information only and are never
        // read back into the configuration.
        serialNumberField.setEditable (false);
        // Description
        descriptionLabel = new ErrorLabel ("Description :", JLabel.LEFT);
        descriptionField = new JTextField ();
        descriptionField.setEditable (false);
        // IP address
        ipAddressLabel = new ErrorLabel ("IP Address :", JLabel.LEFT);
        ipAddressInput = new IpAddressField ();
        // IP mask
        ipMaskLabel = new ErrorLabel ("IP Mask :", JLabel.LEFT);
        ipMaskInput = new IpAddressField(0, 254);
        // Gateway
        gatewayLabel = new ErrorLabel ("Gateway :", JLabel.LEFT);
        gatewayInput = new IpAddressField ();
        // MAC address
        macAddressLabel = new ErrorLabel ("MAC Address: ", JLabel.LEFT);
        macAddressField = new JTextField();
        macAddressField.setEditable(false);
        // pack it all
        setLayout (new GridBagLayout ());
        // Each row puts a label in column 0 with no extra width and its field in column 1, which
        // takes all extra width.
        add (serialNumberLabel, 
            new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets (5, 5, 0, 5), 0, 0));
        add (serialNumberField, 
            new GridBagConstraints (1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets (5, 0, 0, 5), 0, 0));
        add (descriptionLabel, 
            new GridBagConstraints (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets (5, 5, 0, 5), 0, 0));
        add (descriptionField, 
            new GridBagConstraints (1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets (5, 0, 0, 5), 0, 0));
        add (ipAddressLabel, 
            new GridBagConstraints (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets (5, 5, 0, 5), 0, 0));
        add (ipAddressInput, 
            new GridBagConstraints (1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets (5, 0, 0, 5), 0, 0));
        add (ipMaskLabel, 
            new GridBagConstraints (0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets (5, 5, 0, 5), 0, 0));
        add (ipMaskInput, 
            new GridBagConstraints (1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets (5, 0, 0, 5), 0, 0));
        add (gatewayLabel, 
            new GridBagConstraints (0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets (5, 5, 0, 5), 0, 0));
        add (gatewayInput, 
            new GridBagConstraints (1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets (5, 0, 0, 5), 0, 0));
        // Only the last row has vertical weight, so extra height collects there and, with the
        // NORTHWEST anchor, the rows stay packed at the top.
        add (macAddressLabel,
            new GridBagConstraints (0, 5, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets (5, 5, 5, 5), 0, 0));
        add (macAddressField, 
            new GridBagConstraints (1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets (5, 0, 5, 5), 0, 0));
    }
    
    /**
     * Set the configuration for this panel.
     *
     * @param configuration Information about the current configuration of the TLE3100 board.
     */
    public final void setConfiguration (ModuleInfo configuration) {
        // The reference itself is kept, so getConfiguration later updates the caller's object.
        this.configuration = configuration;
        
        // A null configuration throws here, after the field has already been assigned.
        serialNumberField.setText(configuration.getName());
        descriptionField.setText(configuration.getModel());
        
        // configure input fields
        ipAddressInput.setAddress ((Inet4Address) configuration.getAddress());
        ipMaskInput.setAddress ((Inet4Address) configuration.getGateway());
        gatewayInput.setAddress ((Inet4Address) configuration.getNetmask());
        
        macAddressField.setText(ByteCodec.bytesToHexColon(configuration.getMacAddress()));
    }
    
    /**
     * Perform input validation.
     *
     * @return <code>true</code> if data contains no errors.
     */
    public final boolean validateInput () {
        // All three inputs are checked without stopping at the first failure, so every faulty
        // label is marked in one pass. For example, a valid IP address with mask and gateway
        // returning null gives false and flags two labels.
        boolean result = true;
        
        if (ipAddressInput.getAddress() == null) {
            result = false;
            ipAddressLabel.setError (true);
        }
        else
            ipAddressLabel.setError (false);
            
        // As with the IP address, the label is cleared when the input yields an address, so a
        // fixed input loses its error mark.
        if (ipMaskInput.getAddress() == null) {
            result = false;
            ipMaskLabel.setError (true);
        }
        else
            ipMaskLabel.setError (false);
            
        if (gatewayInput.getAddress() == null) {
            result = false;
            gatewayLabel.setError (true);
        }
        else
            gatewayLabel.setError (false);
        
        return result;
    }
    
    /**
     * Get the configuration of the TLE3100 board. Retrieves the configuration from the input fields, i.e. should be called after {@link
     * NetworkSettingsPanel#validateInput() validateInput}
     */
    public final ModuleInfo getConfiguration () {
        // Requires setConfiguration first, since configuration is null before it. The inputs are
        // written into that stored object, which is also the return value, and a null from an
        // unvalidated input is written as is.
        configuration.setAddress(ipAddressInput.getAddress());
        configuration.setGateway(ipMaskInput.getAddress());
        configuration.setNetmask(gatewayInput.getAddress());
        
        return configuration;
    }
}
