/*
 * Shows a modal dialog that edits the device connection's module information, obtained with
 * clone(), in a single network-settings tab. The constructor clones the module, builds the
 * components and then loads the clone into the panel, so initComponents must run before
 * loadConfiguration. OK validates the panel and, only when that passes, stores the panel's
 * configuration and hides the dialog, while Cancel stores null. Callers read getResult once the
 * modal dialog has been hidden.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarcommons.albala.ModuleInfo;
import com.cytaria.polarplusmanager.dao.DeviceConnection;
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
 * Dialog window for TLE3100 configuration.
 */
public final class ConfigDialog extends JDialog {
    
    private ColoredTabbedPane tabbedPane;
    
    private NetworkSettingsPanel networkPanel;
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;
    
    /**
     * Holds the clone while editing, the panel's configuration after OK and null after Cancel;
     * closing the window any other way leaves the clone in place.
     */
    private ModuleInfo result;

    /**
     * Constructor. Creates a dialog box to edit a copy of the module information of the given connection.
     *
     * @param parentWindow parent window for dialog.
     * @param currentConnection connection of the configurable device
     */
    public ConfigDialog(JFrame parentWindow, DeviceConnection currentConnection) {
        // The true flag makes the dialog modal, so setVisible(true) blocks the caller until OK or
        // Cancel hides it.
        super(parentWindow, true);
        
        try {
            // A null connection, inner connection or module fails here, and that failure is
            // rethrown below as IllegalStateException.
            result = currentConnection.getConnection().getModule().clone();
            initComponents ();
            loadConfiguration ();
            
            // The first size is a quarter of the screen width and a fifth of its height, so 1920
            // by 1080 gives 480 by 216, and the dialog is centred from that size.
            setSize ((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 1.0 / 4.),
                (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 1.0 / 5.));        
            setLocation ((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2,
                (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);
            // pack then resizes the dialog to its preferred size, while the location stays as
            // computed from the earlier size.
            pack ();
        }
        catch (Exception e) {
            throw new IllegalStateException ("Cannot create configuration dialog", e);
        }
    }
    
    // load available configuration
    private void loadConfiguration () {
        networkPanel.setConfiguration (result);
    }
    
    // initialize components
    private void initComponents () {
        // network panel
        networkPanel = new NetworkSettingsPanel();
        tabbedPane = new ColoredTabbedPane ();
        tabbedPane.add (networkPanel, 0);
        tabbedPane.setTitleAt (0, "TLE3100 configuration");
        
        okButton = new JButton ("OK");
        okButton.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                onOk ();
            }});
        cancelButton = new JButton ("Cancel");
        cancelButton.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                onCancel ();
            }});
        buttonPanel = new JPanel ();
        buttonPanel.setOpaque (false);
        
        // Layout mode 1 uses a GridBagLayout with fixed 130 by 25 buttons; every other mode splits
        // the row into two equal GridLayout cells.
        switch (ThemeManager.getInstance().getLayoutMode ()) {
            default:
                buttonPanel.setLayout (new GridLayout (1, 2));
                buttonPanel.add (okButton);
                buttonPanel.add (cancelButton);
                break;
            case 1:
                buttonPanel.setLayout (new GridBagLayout ());

                okButton.setPreferredSize (new Dimension (130, 25));
                cancelButton.setPreferredSize (new Dimension (130, 25));

                // A weightx of 1.0 on both cells shares spare width equally, and NONE with CENTER
                // keeps each button at its preferred size, centred in its half.
                buttonPanel.add (okButton, new GridBagConstraints (0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets (5, 5, 5, 0), 0, 0));
                buttonPanel.add (cancelButton, new GridBagConstraints (1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets (5, 5, 5, 5), 0, 0));
                break;
        }

        setContentPane (new PaintedPanel ());
        setTitle ("SDI-Switch configuration");
        getContentPane ().setLayout (new BorderLayout ());
        getContentPane ().add (tabbedPane, BorderLayout.CENTER);
        getContentPane ().add (buttonPanel, BorderLayout.SOUTH);
    }

    
    /**
     * Tab 0 is flagged when the panel rejects its input and unflagged otherwise, so an old alert
     * clears once the input is corrected.
     */
    private boolean validateInput () {
        boolean result = true;
        
        if (!networkPanel.validateInput()) {
            result = false;
            tabbedPane.setTabAlert (0, true);
        }
        else
            tabbedPane.setTabAlert (0, false);
                
        return result;
    }
    
    // ok clicked
    private void onOk () {
        // Invalid input keeps the dialog open and leaves result unchanged, so the user can correct
        // it.
        if (validateInput ()) {
            result = networkPanel.getConfiguration();
            setVisible (false);
        }
    }
    
    // cancel clicked
    private void onCancel () {
        // Null is how getResult tells callers that the dialog was cancelled.
        result = null;
        setVisible (false);
    }
    
    /**
     * Get the edited TLE3100 configuration.
     *
     * @return edited configuration, or <code>null</code> if the dialog was cancelled.
     */
    public final ModuleInfo getResult (){
        return result;
    }
}
