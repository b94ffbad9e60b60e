/*
 * Modal dialog that lets the user pick one ASI switch, a MappingTable, from a combo box filled
 * from the Enumeration given to the constructor. OK and Cancel share one listener that dispatches
 * on the button's action command. OK only closes once validateSelection finds an item selected,
 * and it stores that item in selectedSwitch. Because the dialog is modal, setVisible(true) blocks
 * the caller until the dialog is hidden; getSelectedSwitch then gives the choice, or null if OK
 * never succeeded.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.MappingTable;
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
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog window for ASI switch selection.
 */
public final class AsiSwitchSelectDialog 
    extends JDialog {
    
    // all components
    private ErrorLabel switchLabel = null;
    private JComboBox switchCombo = null;
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    
    /**
     * Set only by a successful OK; stays null after Cancel or when the window is closed any other
     * way.
     */
    private MappingTable selectedSwitch;
    
    /**
     * Constructor.
     *
     * @param parentWindow parent window for dialog.
     * @param availableSwitches switches to choose from
     */
    public AsiSwitchSelectDialog (JFrame parentWindow, Enumeration availableSwitches) {
        // The final argument makes the dialog modal.
        super (parentWindow, "Select ASI-Switch", true);
        
        // If any step throws, the remaining steps are skipped and the constructor still returns
        // normally. For example, a non-MappingTable element stops population with only the earlier
        // switches in the combo.
        try {
            initComponents ();
            populateSwitches (availableSwitches);
            
            setSize ((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 4,
                (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 4);
            setLocation ((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 4,
                (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 4);        
            // pack runs last, so the dialog ends up at its components' preferred size while
            // keeping the location set above.
            pack ();
        }
        catch (Exception e) {}
    }
    
    // initialize components
    private void initComponents () throws Exception {
        setContentPane (new PaintedPanel ());
        
        switchLabel = new ErrorLabel ("ASI-Switchs", JLabel.LEFT);
        switchLabel.setPreferredSize (new Dimension (100, 20));
        
        switchCombo = new JComboBox ();
        switchCombo.setPreferredSize (new Dimension (200, 20));
        // Without this renderer the combo would show each MappingTable through toString rather
        // than by name.
        switchCombo.setRenderer (new AsiSwitchRenderer ());
        
        ActionListener actionListener = new ActionListener () {
                public void actionPerformed (ActionEvent e) {
                    String command = e.getActionCommand ();
                    
                    // Commands match the strings set with setActionCommand below; any other
                    // command is ignored.
                    if (command.equals ("OK"))
                        onOk ();
                    else if (command.equals ("Cancel"))
                        onCancel ();
                }  
            };

        okButton = new JButton ("OK");
        okButton.setActionCommand ("OK");
        okButton.addActionListener (actionListener);
        cancelButton = new JButton ("Cancel");
        cancelButton.setActionCommand ("Cancel");
        cancelButton.addActionListener (actionListener);

        buttonPanel = new JPanel ();
        buttonPanel.setOpaque (false);
        
        // Layout mode 1 gives fixed 130x25 buttons centred in a GridBagLayout; every other mode
        // splits the row into two equal grid cells.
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

                buttonPanel.add (okButton, new GridBagConstraints (0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets (5, 5, 5, 0), 0, 0));
                buttonPanel.add (cancelButton, new GridBagConstraints (1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets (5, 5, 5, 5), 0, 0));
                break;
        }

        getContentPane ().setLayout (new GridBagLayout ());
        getContentPane ().add (switchLabel, new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets (10, 10, 0, 0), 0, 0));
        getContentPane ().add (switchCombo, new GridBagConstraints (1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
           GridBagConstraints.HORIZONTAL, new Insets (10, 10, 0, 10), 0, 0));
        // Row 0 holds the label and the combo, and only the combo takes extra width; the button
        // panel spans both columns in row 1 and takes the extra height.
        getContentPane ().add (buttonPanel, new GridBagConstraints (0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets (10, 10, 10, 10), 0, 0));
    }
    
    // fill switches combo
    private void populateSwitches (Enumeration availableSwitches) {
        while (availableSwitches.hasMoreElements ()) {
            // Each element is cast, so the Enumeration must yield only MappingTable objects.
            MappingTable asiSwitch = (MappingTable) availableSwitches.nextElement ();
            
            switchCombo.addItem (asiSwitch);
        }
    }
    
    // validate switch selection
    private boolean validateSelection () {
        boolean result = true;

        // A JComboBox selects its first item as soon as one is added to an empty list, so -1 here
        // is seen when the combo is empty, e.g. after an empty Enumeration.
        if (switchCombo.getSelectedIndex () == -1) {
            // The warning is parented to the application's main window, not to this dialog.
            JOptionPane.showOptionDialog (DeviceManager.getInstance().getMainWindow(), 
                "Please, select an ASI-Switch.", "Select ASI-Switch", JOptionPane.DEFAULT_OPTION, 
                JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            result = false;
        }

        return result;
    }
    
    // ok clicked
    private void onOk () {
        if (validateSelection ()) {
            // The selection is stored before hiding, so it is ready when the caller's blocked
            // setVisible(true) returns.
            selectedSwitch = (MappingTable) switchCombo.getSelectedItem ();
            setVisible (false);
        }
    }
    
    // cancel clicked
    private void onCancel () {
        // selectedSwitch is left as is, which is null unless an earlier OK succeeded.
        setVisible (false);
    }
    
    /**
     * Get selected ASI switch.
     *
     * @return selected ASI switch.
     */
    public final MappingTable getSelectedSwitch () {
        return selectedSwitch;
    }
}
