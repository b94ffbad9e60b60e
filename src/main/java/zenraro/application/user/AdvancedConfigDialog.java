/*
 * A modal Swing dialog that shows and edits the connection timeout of DeviceManager's current
 * device. The constructor builds the widgets, reads the timeout from the device driver into both
 * the text field and the saved timeout field, then sizes, centers, packs and shows itself. The
 * Configure button checks that the field holds a non-negative integer and writes it to the driver
 * only when it differs from the saved value. It closes on success and keeps the dialog open with
 * an error box on failure. Cancel only hides and disposes.
 */
package zenraro.application.user;

import com.cytaria.polarplusmanager.dao.TransDevice;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.NetException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Dialog box to allow configuring the device advanced settings.
 */
public final class AdvancedConfigDialog extends JDialog
{
    //............................................................. Attributes

    /** Settings main panel. */
    private JPanel settingsPanel = null;

    /** Title label */
    private ErrorLabel titleLabel = null;
    
    /** Timeout label. */
    private ErrorLabel timeoutLabel = null;
    
    /** Current device timeout value. */    
    private JTextField timeoutField = null;

    /** Configure/Cancel buttons panel. */
    private JPanel buttonPanel = null;

    /** Configure button. */
    private JButton configureButton = null;

    /** Cancel button. */
    private JButton cancelButton = null;
    
    /** Saved connection timeout. */
    private int timeout = -1;

    //.............................................. Construction / Destruction

    /**
     * Default and unique public constructor.
     * @param parent the parent dialog
     */
    public AdvancedConfigDialog(JDialog parent)
    {
        // The true flag makes the dialog modal, so setVisible(true) below blocks this constructor
        // until close() hides the dialog.
        super(parent, "Device Advanced Configuration", true);

        // Any exception from building or loading, including the IllegalStateException thrown when
        // there is no current device, ends the constructor here without a message and before the
        // dialog is shown.
        try
        {
            buildUi();
            
            // Get the saved timeout
            loadTimeout();

            // Centering uses this 350x350 size, not the packed size. On a 1920x1080 screen that
            // places the top-left corner at (785, 365), and pack() then resizes from that corner.
            setSize(new Dimension(350,350));

            // Centering
            setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()  - getSize().width)/2,
                        (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height)/2);

            // Pack
            pack();
            
            setVisible(true);
        }
        catch (Exception e)
        {
        }
    }

    //.............................................................. Listeners

    /**
     * Cancel the Advanced Configuration and close the dialog box.
     */
    private void cancel()
    {
        close();
    }

    /**
     * Hide and dispose the dialog box.
     */
    private void close()
    {
        // Hiding ends the modal wait in the constructor, and dispose releases the window's native
        // resources.
        setVisible(false);
        dispose();
    }
    
    /**
     * Makes sure the timeout field holds a valid value.
     */
    private boolean validateTimeout()
    {
        // "0" gives true, while "-5" and "abc" both give false and flag the label in red. An empty
        // field fails the parse the same way.
        boolean result = true;
        try
        {
            int value = Integer.parseInt(timeoutField.getText());
            
            if (value >= 0)
            {
                timeoutLabel.setError(false);
            }
            else
            {
                // A negative value is thrown so that it takes the same catch path as a parse
                // failure.
                throw new Exception();
            }
        }
        catch (Exception e)
        {
            timeoutLabel.setError(true);
            result = false;
        }
        
        return result;
    }
    
    //............................................................ Operations

    /**
     * Build the user interface.
     */
    private void buildUi()
    {
        // Content Pane
        setContentPane(new PaintedPanel());
        // The gaps are 10 px horizontal and 5 px vertical. The title, settings and buttons go into
        // the north, center and south areas at the end of this method.
        getContentPane().setLayout(new BorderLayout(10, 5));

        // Title Label
        titleLabel = new ErrorLabel("Device Advanced Configuration", 0);

        // The line border
        LineBorder lineBorder = (LineBorder)BorderFactory.createLineBorder(Color.white,1);

        // Settings Panel
        settingsPanel = new JPanel();
        // One row with two columns puts the label in the left cell and the field in the right
        // cell.
        settingsPanel.setLayout(new GridLayout(1,2,2,2));
        settingsPanel.setBorder(lineBorder);
        settingsPanel.setOpaque(false);

        // Timeout Label
        timeoutLabel = new ErrorLabel("Connection Timeout (ms):", 2);
        settingsPanel.add(timeoutLabel);

        // Timeout Text Field
        timeoutField = new JTextField();
        timeoutField.setPreferredSize(timeoutLabel.getPreferredSize());
        settingsPanel.add(timeoutField);

        ActionListener buttonsListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The choice depends on the button text. Any source other than the "Configure"
                // button cancels, so changing that button's label would send it to cancel().
                String source = ((JButton)evt.getSource()).getText();

                if (source.equals("Configure"))
                {
                    configure();
                }
                else
                {
                    cancel();
                }
            }
        };
        
        // Buttons
        buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        
        configureButton = new JButton("Configure");
        configureButton.addActionListener(buttonsListener);

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(buttonsListener);
        
        // buttonPanel keeps JPanel's default FlowLayout, so in both branches the buttons sit side
        // by side. The branches differ only in preferred size, 130x25 against 100x20.
        switch(ThemeManager.getInstance().getLayoutMode())
        {
            case 1:
                configureButton.setPreferredSize(new Dimension(130, 25));
                cancelButton.setPreferredSize(new Dimension(130, 25));

                buttonPanel.add(configureButton,new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
                buttonPanel.add(cancelButton,new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            break;

            default:
                configureButton.setPreferredSize(new Dimension(100, 20));
                cancelButton.setPreferredSize(new Dimension(100, 20));
                
                buttonPanel.add(configureButton,null);
                buttonPanel.add(cancelButton,null);
            break;
        }

        getContentPane().add(titleLabel,BorderLayout.NORTH);
        getContentPane().add(settingsPanel,BorderLayout.CENTER);
        getContentPane().add(buttonPanel,BorderLayout.SOUTH);
    }

    /**
     * Get the device current timeout.
     */
    private void loadTimeout()
    {
        String errMsg = "";
        DeviceManager deviceManager = DeviceManager.getInstance();
        // A null device closes the dialog and throws, and the constructor catches that throw.
        TransDevice device = (TransDevice)deviceManager.getCurrentDevice();
        
        if (device != null)
        {
            // Get the current timeout
            try
            {
                // The read value is kept for the comparison in configure(). If the read fails,
                // timeout stays -1 and the field stays empty.
                timeout = device.getDriver().getTimeoutValue();

                timeoutField.setText(Integer.toString(timeout));
            }
            catch (NetException e)
            {
                // NetException is caught before Exception so that its message reaches the user,
                // while any other failure gets the generic text.
                errMsg = errMsg.concat("Error getting the Connection Timeout: " + e.getMessage() + "\n");
            }
            catch (Exception e)
            {
                errMsg = errMsg.concat("Error getting the Connection Timeout.\n");
            }

            if (!errMsg.equals(""))
            {
                // This error box opens while the dialog itself is not yet visible, because loading
                // runs before setVisible in the constructor.
                JOptionPane.showOptionDialog(this, errMsg, "Device Advanced Configuration",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                    UiConstants.okOptions, UiConstants.okOptions[0]);
            }
        }
        else
        {
            close();
            throw new IllegalStateException("No current device");
        }
    }
    
    /**
     * Save config and close dialog.
     */
    public void configure()
    {
        // The wait cursor is reset at the end of this method on every path that has a current
        // device. The no-device branch resets it itself, then closes the dialog and returns.
        DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));

        String errMsg = "";
        int newTimeout;
        DeviceManager deviceManager = DeviceManager.getInstance();
        TransDevice device = (TransDevice)deviceManager.getCurrentDevice();
        
        if (device != null)
        {
            // Invalid input only flags the label, with no message box. The dialog stays open and
            // the cursor is reset at the end of the method.
            if (validateTimeout())
            {
                // Get the new timeout
                try
                {
                    // The text already passed validateTimeout, so this parse succeeds. The try
                    // mainly covers the driver call.
                    newTimeout = Integer.parseInt(timeoutField.getText());

                    // With a saved value of 5000 and 5000 typed, the driver is not called and the
                    // dialog closes. After a failed load the saved value is -1, so any valid entry
                    // is written.
                    if (newTimeout != timeout)
                    {
                        // The saved value is updated only after setTimeout returns normally. After
                        // a failed write the old value is kept, and the next click tries the write
                        // again.
                        device.getDriver().setTimeout(newTimeout);

                        // Update the current value
                        timeout = newTimeout;
                    }
                }
                catch (NetException e)
                {
                    errMsg= errMsg.concat("Error setting the Connection Timeout: " + e.getMessage() + "\n");
                }
                catch (Exception e)
                {
                    errMsg = errMsg.concat("Error setting the Connection Timeout.\n");
                }
                
                // The dialog closes only when no error was collected. Otherwise it stays open so
                // the user can correct the value or retry.
                if (!errMsg.equals(""))
                {
                    JOptionPane.showOptionDialog(this,errMsg, "Device Advanced Configuration",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                        UiConstants.okOptions, UiConstants.okOptions[0]);
                }
                else
                {
                    close();
                }
            }
        }
        else
        {
            // The cursor is reset here because the return skips the reset at the end of the
            // method.
            deviceManager.getMainWindow().setCursor(Cursor.getDefaultCursor());
            close();
            return;
        }
        
        // Both valid and invalid input with a current device end here, so the main window leaves
        // the wait cursor in either case.
        deviceManager.getMainWindow().setCursor(Cursor.getDefaultCursor());
    }
}
