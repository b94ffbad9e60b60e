package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressBook;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog to select the active devices of the cluster and reserve devices
 */
public final class SelectDeviceDialog extends JDialog {

    // Layout
    private JPanel deviceListPanel;
    private ErrorLabel mainDevicesHeader;
    private ErrorLabel reserveDevicesHeader;
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;

    // Data
    /**
     * List of all candidates
     */
    private AddressBook deviceManager;
    /**
     * List of all selected active device
     */
    private Vector selectedDevices;
    /**
     * Mapping of reserve devices
     */
    private Hashtable reserveMapping;

    /**
     * Creates a new instance of "SelectDeviceDialog"
     * @param parent The parent to subscribe to
     * @param items The device manager to select the devices out of
     */
    public SelectDeviceDialog(JFrame parent, AddressBook items) {
        // Modal: a caller's setVisible(true) blocks until onOk or onCancel hides the dialog, after
        // which the getters hold the result.
        super(parent, "Select active devices", true);
        deviceManager = items;
        // Any exception while building is discarded, leaving the dialog as far as it got.
        try {
            initComponents();
            populateDevices();

            // The size is only used to center the window: on a 1920x1080 screen it is 480x108 at
            // (720, 486). pack() then replaces the size with the preferred one but keeps that
            // top-left corner.
            setSize((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 1/4f), (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 1/10f));
            setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2, (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);
            pack();
        }
        catch (Exception ex) {}
    }

    /**
     * Initializes all components
     */
    private void initComponents() {
        deviceListPanel = new JPanel(new GridBagLayout());
        deviceListPanel.setOpaque(false);

        mainDevicesHeader = new ErrorLabel("Main devices", 2);
        reserveDevicesHeader = new ErrorLabel("Reserve devices", 2);

        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Dispatches on the button text, so renaming either button also means changing
                // these strings.
                String command = ((JButton)e.getSource()).getText();

                if (command.equals("OK"))
                    onOk();
                else if (command.equals("Cancel"))
                    onCancel();
            }
        };

        okButton = new JButton("OK");
        okButton.addActionListener(listener);

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(listener);
        
        buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);

        // Style 1 gets fixed 130x25 buttons in a GridBagLayout; every other style uses a plain
        // two-cell grid.
        switch (ThemeManager.getInstance().getStyle()) {
            case 1: {
                buttonPanel.setLayout(new GridBagLayout());
                okButton.setPreferredSize(new Dimension(130, 25));
                cancelButton.setPreferredSize(new Dimension(130, 25));
                buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
                buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
                break;
            }
            default: {
                buttonPanel.setLayout(new GridLayout(1, 2));
                buttonPanel.add(okButton);
                buttonPanel.add(cancelButton);
            }
        }

        PaintedPanel rootPanel = new PaintedPanel(new GridBagLayout());
        rootPanel.add(deviceListPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        rootPanel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        setContentPane(rootPanel);
    }

    /**
     * Fills the dialogs list with the elements transmitted per constructor
     */
    private void populateDevices() {
        // Add mains header
        int i = 0;
        // Every header and row goes into column 0 at the next free gridy, in the order main
        // header, main devices, reserve header, reserve devices; validateSelection relies on that
        // component order.
        deviceListPanel.add(mainDevicesHeader, new GridBagConstraints(0, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        i++;
        
        // Add main devices
        AbstractDevice device;
        DeviceRow deviceRow;
        // Each element must be an AbstractDevice, otherwise the cast throws and the remaining rows
        // are not added.
        for (Enumeration e = deviceManager.getItems(); e.hasMoreElements();) {
            device = (AbstractDevice)e.nextElement();
            deviceRow = new DeviceRow(device);
            deviceListPanel.add(deviceRow, new GridBagConstraints(0, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
            i++;
        }

        // Add reserve header
        deviceListPanel.add(reserveDevicesHeader, new GridBagConstraints(0, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        i++;

        // Add reserve devices
        ComboDeviceRow comboRow;
        for (Enumeration e = deviceManager.getMappedItems(); e.hasMoreElements();) {
            device = (AbstractDevice)e.nextElement();
            comboRow = new ComboDeviceRow(device);
            deviceListPanel.add(comboRow, new GridBagConstraints(0, i, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
            i++;
        }
    }

    /**
     * Indicates if the selection range is valid (every device maps to an other different device)
     * @return Indication if the selection range is valid
     */
    private boolean validateSelection() {
        boolean success = true;
        Vector devices = new Vector(0);

        // Check all available devices
        Component component;
        DeviceRow deviceRow;
        ComboDeviceRow comboRow;
        AbstractDevice target;
        // Walks rows in the order they were added, so all checked main devices are collected
        // before any reserve target is compared against them.
        for (int i = 0; i < deviceListPanel.getComponentCount(); i++) {
            component = deviceListPanel.getComponent(i);

            // Check: Main device
            if (component instanceof DeviceRow) {
                deviceRow = (DeviceRow)component;

                if (deviceRow.isChecked())
                    devices.add(deviceRow.getDevice());
            }
            else if (component instanceof ComboDeviceRow) {
                comboRow = (ComboDeviceRow)component;

                if (comboRow.isChecked()) {
                    target = comboRow.getSelectedTarget();

                    // A checked reserve fails when it has no target, or when its target is already
                    // a checked main device or another reserve's target.
                    if (target != null && !devices.contains(target))
                        devices.add(target);
                    else
                        success = false;
                }
            }
        }

        // Every candidate must be covered exactly once. With a size of 3, two checked mains plus
        // one reserve pointing at the third give 3 and pass; leaving the third uncovered gives 2
        // and fails.
        if (devices.size() != deviceManager.size())
            success = false;

        // Both headers are flagged together because the conflict can lie in either section.
        if (success) {
            mainDevicesHeader.setError(false);
            reserveDevicesHeader.setError(false);
        }
        else {
            mainDevicesHeader.setError(true);
            reserveDevicesHeader.setError(true);
        }

        return success;
    }

    /**
     * Extracts the required information from the GUI into the local data fields 
     */
    private void onOk() {
        // On a failed check nothing is stored and the dialog stays open.
        if (validateSelection()) {
            // Initialization
            selectedDevices = new Vector(0);
            reserveMapping = new Hashtable();

            // Search through all components
            Component component;
            DeviceRow deviceRow;
            ComboDeviceRow comboRow;
            AbstractDevice device;
            AbstractDevice target;
            for (int i = 0; i < deviceListPanel.getComponentCount(); i++) {
                component = deviceListPanel.getComponent(i);

                // Check: Main device
                if (component instanceof DeviceRow) {
                    deviceRow = (DeviceRow)component;

                    if (deviceRow.isChecked()) {
                        device = deviceRow.getDevice();
                        selectedDevices.add(device);
                    }
                }
                else if (component instanceof ComboDeviceRow) {
                    comboRow = (ComboDeviceRow)component;

                    if (comboRow.isChecked()) {
                        device = comboRow.getDevice();
                        target = comboRow.getSelectedTarget();
                        // Key is the reserve device, value its target; validation has already made
                        // the targets non-null and distinct.
                        reserveMapping.put(device, target);
                    }
                }
            }

            setVisible(false);
        }
    }

    /**
     * Closes the dialog
     */
    private void onCancel() {
        setVisible(false);
    }

    /**
     * Gets a list of all selected main devices
     * @return List of all selected main devices
     */
    public Vector getSelectedDevices() {
        return selectedDevices;
    }

    /**
     * Gets a list of all reserve devices (mapped)
     * @return List of all reserve devices (mapped)
     */
    public Hashtable getReserveMapping() {
        return reserveMapping;
    }

    /**
     * Represents a checkbox and a label for a main device
     */
    private final class DeviceRow extends JPanel {

        // Layout
        private JCheckBox checkBox;
        private ErrorLabel label;

        // Data
        /**
         * The device to display
         */
        private AbstractDevice device;

        /**
         * Creates a new instance of "DeviceRow"
         * @param device The device to display
         */
        public DeviceRow(AbstractDevice device) {
            try {
                this.device = device;

                buildLayout();
                updateSelection();
            }
            catch (Exception ex) {}
        }

        /**
         * Initializes all components
         */
        private void buildLayout() {
            checkBox = new JCheckBox();
            checkBox.setOpaque(false);

            label = new ErrorLabel();
            label.setText(device.getDisplayName() + " (" + device.getAddress().getHostAddress() + ")");
            
            setLayout(new GridBagLayout());
            setOpaque(false);

            add(checkBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            add(label, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        }

        /**
         * Determines if the device is selected or not and updates the layout accordingly
         */
        private void updateSelection() {
            // A main device starts checked only when findKeyByMapping finds nothing for it; this
            // initial state is not validated until OK.
            AbstractDevice target;

            // Try to find the element mapped as key
            target = deviceManager.findKeyByMapping(device);

            // Check if present, if yes => Uncheck, check otherwise
            if (target == null)
                checkBox.setSelected(true);
            else
                checkBox.setSelected(false);
        }

        /**
         * Gets the main device
         * @return The main device
         */
        public AbstractDevice getDevice() {
            return device;
        }

        /**
         * Determines if the element is checked or not
         * @return Indicator if the element is checked or not
         */
        public boolean isChecked() {
            return checkBox.isSelected();
        }
    }

    /**
     * Represents a checkbox, a label and a combo box for a mapped device  
     */
    private final class ComboDeviceRow extends JPanel {

        // Layout
        private JCheckBox checkBox;
        private ErrorLabel label;
        private JComboBox comboBox;

        // Data
        /**
         * The main device
         */
        private AbstractDevice device;

        /**
         * Creates a new instance of "SelectDeviceDialog.ComboDeviceRow"
         * @param device The device to display
         */
        public ComboDeviceRow(AbstractDevice device) {
            try {
                this.device = device;

                buildLayout();
                updateSelection();
            }
            catch (Exception ex) {}
        }

        /**
         * Initializes all components
         */
        private void buildLayout() {
            // Initialization
            checkBox = new JCheckBox();
            checkBox.setOpaque(false);
            // The listener is attached before updateSelection, so checking the box there already
            // runs toggleCombo and enables the combo.
            checkBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    toggleCombo();
                }
            });

            label = new ErrorLabel();
            label.setText(device.getDisplayName() + " (" + device.getAddress().getHostAddress() + ")");

            comboBox = new JComboBox();
            comboBox.setRenderer(new HostRenderer());

            // Fill the combo box
            for (Enumeration e = deviceManager.getItems(); e.hasMoreElements();)
                comboBox.addItem(e.nextElement());

            // Build the layout
            setLayout(new GridBagLayout());
            setOpaque(false);

            add(checkBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            add(label, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
            add(comboBox, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        }

        /**
         * Determines if the element is checked or not and updates the mapping indices accordingly
         */
        private void updateSelection() {
            AbstractDevice target;

            // Try to get the mapping target
            target = deviceManager.getMapping(device);

            // Check if present, if yes => Check and select, otherwise uncheck and disable
            if (target != null) {
                checkBox.setSelected(true);
                // A non-editable JComboBox ignores an item that is not in its list and keeps no
                // selection, so a stored target that is not a candidate shows as checked with
                // nothing chosen.
                comboBox.setSelectedItem(target);
            }
            else {
                // The box starts unchecked, so this fires no item event and toggleCombo does not
                // run; the combo must be cleared and disabled here.
                checkBox.setSelected(false);
                comboBox.setSelectedIndex(-1);
                comboBox.setEnabled(false);
            }
        }

        /**
         * Toggles the combo box according to the check box's state
         */
        private void toggleCombo() {
            if (checkBox.isSelected())
                comboBox.setEnabled(true);
            else {
                // Clearing makes getSelectedTarget return null. Re-checking the box enables the
                // combo with no target, which fails validation until one is chosen.
                comboBox.setSelectedIndex(-1);
                comboBox.setEnabled(false);
            }
        }

        /**
         * Gets the main device
         * @return The main device
         */
        public AbstractDevice getDevice() {
            return device;
        }

        /**
         * Gets the selected target
         * @return The selected target
         */
        public AbstractDevice getSelectedTarget() {
            // Null while nothing is selected, for example after unchecking or when the stored
            // target was not in the list.
            return (AbstractDevice)comboBox.getSelectedItem();
        }

        /**
         * Determines if the element is checked or not
         * @return Indicator if the element is checked or not
         */
        public boolean isChecked() {
            return checkBox.isSelected();
        }
    }
}
