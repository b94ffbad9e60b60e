package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarcommons.albala.ConfigRecord;
import com.cytaria.polarcommons.albala.ModuleInfo;
import com.cytaria.polarplusmanager.dao.Asw3000Device;
import com.cytaria.polarplusmanager.userinterface.ColoredTabbedPane;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog for the configuration of the TLE3100 and ASW3000 modules
 */
public final class SwitchConfigDialog extends JDialog {

    // Layout
    private ColoredTabbedPane configTabs;
    private NetworkSettingsPanel tle3100Panel;
    private ClusterAlarmPanel asw3000Panel;
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;

    // Data
    /**
     * Configuration of TLE3100 module
     */
    private ModuleInfo tleSettings;
    /**
     * Configuration of ASW3000 module
     */
    private ConfigRecord aswSettings;

    /**
     * Creates a new instance of "SwitchConfigDialog"
     * @param parent The parent frame
     * @param device The device to configure (ASW3000)
     */
    public SwitchConfigDialog(JFrame parent, Asw3000Device device) {
        // Modal: a caller's setVisible(true) blocks until onOk or onCancel hides the dialog.
        super(parent, true);

        try {
            // The panels edit what clone() returns, not the objects held by the device. Any
            // exception here is discarded and leaves the dialog as far as it got.
            tleSettings = device.getController().getModule().clone();
            aswSettings = device.getSettings().getControlRegister().clone();

            initComponents();
            loadSettings();

            // Used only to center the window: on a 1920x1080 screen it is 480x216 at (720, 432).
            // pack() then sets the preferred size and keeps that corner.
            setSize((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 1/4f), (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 1/5f));
            setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2, (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);
            pack();
        }
        catch (Exception ex) {}
    }

    /**
     * Loads the data fields into their components
     */
    private void loadSettings() {
        tle3100Panel.setConfiguration(tleSettings);
        asw3000Panel.loadConfig(aswSettings);
    }

    /**
     * Initializes all components
     */
    private void initComponents() {
        tle3100Panel = new NetworkSettingsPanel();
        asw3000Panel = new ClusterAlarmPanel();

        configTabs = new ColoredTabbedPane();
        // validateInputs addresses these tabs by index 0 and 1, so the order here must stay in
        // step.
        configTabs.add(tle3100Panel, 0);
        configTabs.setTitleAt(0, "TLE3100 configuration");
        configTabs.add(asw3000Panel, 1);
        configTabs.setTitleAt(1, "ASW3000 configuration");

        okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOk();
            }
        });

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });

        buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);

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

        setContentPane(new PaintedPanel());
        setTitle("ASI-Switch configuration");
        getContentPane().setLayout(new BorderLayout());

        getContentPane().add(configTabs, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Validates all inputs and marks the tab header appropriately if applicable
     * @return Indication if the inputs are valid or not
     */
    private boolean validateInputs() {
        boolean success = true;

        // Check inputs
        if (!tle3100Panel.validateInput()) {
            success = false;
            configTabs.setTabAlert(0, true);
        }
        else
            configTabs.setTabAlert(0, false);

        if (!asw3000Panel.validateFields()) {
            success = false;
            configTabs.setTabAlert(1, true);
        }
        else
            configTabs.setTabAlert(1, false);

        return success;
    }

    /**
     * Verifies all input and fills member variables accordingly (closes the dialog)
     */
    private void onOk() {
        if (validateInputs()) {
            // Values are stored only when both panels are valid. On failure the earlier values
            // stay and the dialog stays open.
            tleSettings = tle3100Panel.getConfiguration();
            aswSettings = asw3000Panel.getConfig();

            setVisible(false);
        }
    }

    /**
     * Resets the configurations and closes the dialog
     */
    private void onCancel() {
        // Reset configurations
        tleSettings = null;
        // Null tells the caller the dialog was cancelled. Closing the window hides the dialog
        // without coming here, so the getters then return the values loaded in the constructor.
        aswSettings = null;

        setVisible(false);
    }

    /**
     * Gets the configuration of the TLE3100 module
     * @return The configuration of the TLE3100 module
     */
    public ModuleInfo getTleSettings() {
        return tleSettings;
    }

    /**
     * Gets the configuration of the ASW3000 module
     * @return The configuration of the ASW3000 module
     */
    public ConfigRecord getAswSettings() {
        return aswSettings;
    }
}
