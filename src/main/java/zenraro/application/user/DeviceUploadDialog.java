/*
 * Shows a modal dialog with one check box for each group of device type codes found in the list
 * passed to the constructor, so the user can pick which group to upload. The boxes share one
 * ButtonGroup, so at most one is selected at a time. OK turns the selected box into its type codes
 * and appends them to selectedTypes before hiding; Cancel hides and empties that list. The
 * constructor does not show the dialog: the caller must call setVisible(true), which blocks
 * because the dialog is modal, and then read getSelectedTypes, where an empty vector means the
 * user cancelled.
 */
package zenraro.application.user;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog to allow selecting the types of devices to be uploaded when
 * the upload ALL devices option is selected.
 */
public final class DeviceUploadDialog extends JDialog implements ActionListener
{
    //............................................................. Attributes

    /** Title Label. */
    private ErrorLabel titleLabel = null;

    /** Check Boxes Main panel. */
    private JPanel checkBoxPanel = null;

    /** DVB Series Check Box. */
    private JCheckBox dvbCheckBox = null;

    /** Bridge Series Check Box. */
    private JCheckBox bridgeCheckBox = null;

    /** Transcoder Series Check Box. */
    private JCheckBox transcoderCheckBox = null;

    /** DVB-CI Series Check Box. */
    private JCheckBox dvbCiCheckBox = null;

    /** IP-STB Series Check Box. */
    private JCheckBox ipStbCheckBox = null;

    /** Vega-MUX Series Check Box. */
    private JCheckBox vegaMuxCheckBox = null;
    
    /** CDN-E/CDN-D Series Check Box. */
    private JCheckBox cdneCheckBox = null;

    /** MUX-COFDM/MUX-ASI Series Check Box. */
    private JCheckBox muxCheckBox = null;    
    
    /**Vega BridgeCOFDM Check BOX*/
    private JCheckBox bridgeCofdmCheckBox=null;

    /** Buttons Main Panel. */
    private JPanel buttonPanel = null;

    /** OK button. */
    private JButton okButton = null;

    /** Cancel button. */
    private JButton cancelButton = null;

    /** Types of devices found. */
    private Vector deviceTypes = new Vector(0);

    /** Selected types. */
    private Vector selectedTypes = new Vector(0);

    //.............................................. Construction / Destruction

    /**
     * Unique public constructor.
     * @param aFrame the parent frame
     * @param theDeviceTypes types of devices found
     */
    public DeviceUploadDialog(JFrame aFrame, Vector theDeviceTypes)
    {
        // Modal, so a caller's setVisible(true) returns only after confirm or cancel hides the
        // dialog.
        super(aFrame, "Uploading ALL Devices", true);
        // The caller's vector is stored by reference. buildUi reads it once to decide which boxes
        // exist, so later changes to it do not alter the boxes on screen.
        deviceTypes = theDeviceTypes;

        try
        {
            buildUi();
            
            // Centering uses this 350 by 250 size; pack then resizes the dialog to its preferred
            // size without moving the top-left corner.
            setSize(new Dimension(350,250));

            // Centering
            setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()  - getSize().width)/2,
                (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height)/2);

            // Pack
            pack();
        }
        catch (Exception e)
        {
        }
    }

    //.............................................................. Listeners

    /**
     * Action Performed Listener.
     * @param aEvent the event object
     */
    public void actionPerformed(ActionEvent aEvent)
    {
        // Both buttons share this listener and are told apart by caption; a source with any other
        // text is ignored. The cast expects every source to be a JButton.
        String source = ((JButton)aEvent.getSource()).getText();

        if (source.equals("OK"))
        {
            confirm();
        }
        else if (source.equals("Cancel"))
        {
            cancel();
        }
    }

    //............................................................ Operations

    /**
     * Build the user interface.
     */
    private void buildUi() throws Exception
    {
        // Content Pane
        setContentPane(new PaintedPanel());
        getContentPane().setLayout(new BorderLayout());

        // Title Label
        titleLabel = new ErrorLabel("Devices To Upload:", 0);

        // Check Box Panel
        checkBoxPanel = new JPanel(new GridLayout(9,1,5,5));
        // The grid has nine fixed rows, one for each possible box. When fewer groups are found,
        // the unused rows stay as blank space below the boxes.
        checkBoxPanel.setBorder(BorderFactory.createLineBorder(Color.white,1));
        checkBoxPanel.setOpaque(false);

        // Group
        ButtonGroup group = new ButtonGroup();

        // Check Boxes
        if (deviceTypes.contains(new Integer(0)) || deviceTypes.contains(new Integer(16)) ||
            deviceTypes.contains(new Integer(1)) || deviceTypes.contains(new Integer(3)) ||
            deviceTypes.contains(new Integer(2)) || deviceTypes.contains(new Integer(18)) )
        {
            // Adding every box to one ButtonGroup makes them exclusive: checking one unchecks the
            // rest, so confirm sees at most one selected box. Each box is created only when at
            // least one of its codes appears in deviceTypes, and otherwise stays null. contains
            // compares by equals, so new Integer objects match stored Integers of the same value.
            // This box appears for any of the codes 0, 16, 1, 3, 2 or 18.
            dvbCheckBox = new JCheckBox("DVBS, DVBS2, DVBT, DVBC, DVBA, BRG-IN");
            dvbCheckBox.setOpaque(false);
            dvbCheckBox.setForeground(Color.white);
            dvbCheckBox.setFont(UiConstants.tahomaBoldFont);
            checkBoxPanel.add(dvbCheckBox);
            group.add(dvbCheckBox);
        }

        if (deviceTypes.contains(new Integer(6)))
        {
            bridgeCheckBox = new JCheckBox("BRIDGE");
            bridgeCheckBox.setOpaque(false);
            bridgeCheckBox.setForeground(Color.white);
            bridgeCheckBox.setFont(UiConstants.tahomaBoldFont);
            checkBoxPanel.add(bridgeCheckBox);
            group.add(bridgeCheckBox);
        }

        if (deviceTypes.contains(new Integer(5)))
        {
            transcoderCheckBox = new JCheckBox("Transcoder");
            transcoderCheckBox.setOpaque(false);
            transcoderCheckBox.setForeground(Color.white);
            transcoderCheckBox.setFont(UiConstants.tahomaBoldFont);
            checkBoxPanel.add(transcoderCheckBox);
            group.add(transcoderCheckBox);
        }

        if (deviceTypes.contains(new Integer(11)))
        {
            // Only code 11 makes this box appear, yet confirm adds codes 0, 16, 1 and 3 along with
            // 11.
            dvbCiCheckBox = new JCheckBox("DVBS-CI, DVBS2-CI, DVBT-CI, DVBC-CI");
            dvbCiCheckBox.setOpaque(false);
            dvbCiCheckBox.setForeground(Color.white);
            dvbCiCheckBox.setFont(UiConstants.tahomaBoldFont);
            checkBoxPanel.add(dvbCiCheckBox);
            group.add(dvbCiCheckBox);
        }

        if (deviceTypes.contains(new Integer(12)))
        {
            ipStbCheckBox = new JCheckBox("IP-STB");
            ipStbCheckBox.setOpaque(false);
            ipStbCheckBox.setForeground(Color.white);
            ipStbCheckBox.setFont(UiConstants.tahomaBoldFont);
            checkBoxPanel.add(ipStbCheckBox);
            group.add(ipStbCheckBox);
        }

        if (deviceTypes.contains(new Integer(7)))
        {
            vegaMuxCheckBox = new JCheckBox("VegaMUX");
            vegaMuxCheckBox.setOpaque(false);
            vegaMuxCheckBox.setForeground(Color.white);
            vegaMuxCheckBox.setFont(UiConstants.tahomaBoldFont);
            checkBoxPanel.add(vegaMuxCheckBox);
            group.add(vegaMuxCheckBox);
        }

        // Either code 8 or code 9 shows this single box, and confirm then adds both codes. The MUX
        // box below works the same way for codes 20 and 19.
        if (deviceTypes.contains(new Integer(8)) || deviceTypes.contains(new Integer(9)))
        {
            cdneCheckBox = new JCheckBox("CDNE, CDND");
            cdneCheckBox.setOpaque(false);
            cdneCheckBox.setForeground(Color.white);
            cdneCheckBox.setFont(UiConstants.tahomaBoldFont);
            checkBoxPanel.add(cdneCheckBox);
            group.add(cdneCheckBox);
        }
        
        if (deviceTypes.contains(new Integer(20)) || (deviceTypes.contains(new Integer(19))))
        {
            muxCheckBox = new JCheckBox("MUX-COFDM, MUX-ASI");
            muxCheckBox.setOpaque(false);
            muxCheckBox.setForeground(Color.white);
            muxCheckBox.setFont(UiConstants.tahomaBoldFont);
            checkBoxPanel.add(muxCheckBox);
            group.add(muxCheckBox);
        }
        
        if (deviceTypes.contains(new Integer(21)))
        {
            bridgeCofdmCheckBox = new JCheckBox("BRIDGE-COFDM");
            bridgeCofdmCheckBox.setOpaque(false);
            bridgeCofdmCheckBox.setForeground(Color.white);
            bridgeCofdmCheckBox.setFont(UiConstants.tahomaBoldFont);
            checkBoxPanel.add(bridgeCofdmCheckBox);
            group.add(bridgeCofdmCheckBox);
        }
        
        // Buttons
        okButton = new JButton("OK");
        okButton.setPreferredSize(new Dimension(100, 20));
        okButton.addActionListener(this);

        cancelButton = new JButton("Cancel");
        cancelButton.setPreferredSize(new Dimension(100, 20));
        cancelButton.addActionListener(this);
        
        // Mode 1 replaces the 100 by 20 sizes set just above with 130 by 25 and places the buttons
        // in two equally weighted GridBag cells. Other modes keep the smaller size in a plain
        // panel.
        switch(ThemeManager.getInstance().getLayoutMode())
        {
            case 1:

                buttonPanel = new JPanel(new GridBagLayout());
                okButton.setPreferredSize(new Dimension(130, 25));
                cancelButton.setPreferredSize(new Dimension(130, 25));
                buttonPanel.setOpaque(false);

                buttonPanel.add(okButton,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
                buttonPanel.add(cancelButton,new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));

            break;

            default:

                // Buttons Main panel
                buttonPanel = new JPanel();
                buttonPanel.setOpaque(false);
                buttonPanel.add(okButton);
                buttonPanel.add(cancelButton);
        }

        getContentPane().add(titleLabel,BorderLayout.NORTH);
        getContentPane().add(checkBoxPanel,BorderLayout.CENTER);
        getContentPane().add(buttonPanel,BorderLayout.SOUTH);
    }

    /**
     * Cancel choosing types of devices.
     */
    private void cancel()
    {
        // Hide dialog
        setVisible(false);

        // Clear selected types vector
        selectedTypes.clear();
    }

    /**
     * Confirm the types of devices to upload.
     */
    private void confirm()
    {
        // Check that at least one type is selected
        if (hasSelection())
        {
            // DVB check
            if (dvbCheckBox != null)
            {
                // Each box that exists and is selected appends its codes in a fixed order.
                // selectedTypes is not cleared here, so confirming again after a later showing
                // appends to what is already there; only cancel empties it.
                if (dvbCheckBox.isSelected())
                {
                    // The DVB group yields six codes, 0, 16, 1, 2, 18 and 3, the same codes that
                    // made the box appear.
                    selectedTypes.add(new Integer(0));
                    selectedTypes.add(new Integer(16));
                    selectedTypes.add(new Integer(1));
                    selectedTypes.add(new Integer(2));
                    selectedTypes.add(new Integer(18));
                    selectedTypes.add(new Integer(3));
                }
            }

            // Bridge check
            if (bridgeCheckBox != null)
            {
                if (bridgeCheckBox.isSelected())
                {
                    selectedTypes.add(new Integer(6));
                }
            }

            // Transcoder check
            if (transcoderCheckBox != null)
            {
                if (transcoderCheckBox.isSelected())
                {
                    selectedTypes.add(new Integer(5));
                }
            }

            // DVB-CI check
            if (dvbCiCheckBox != null)
            {
                if (dvbCiCheckBox.isSelected())
                {
                    // Codes 0, 16, 1 and 3 also belong to the DVB group. Because the ButtonGroup
                    // lets only one of the two boxes be selected, a single confirm adds them once.
                    selectedTypes.add(new Integer(0));
                    selectedTypes.add(new Integer(16));
                    selectedTypes.add(new Integer(1));
                    selectedTypes.add(new Integer(3));
                    selectedTypes.add(new Integer(11));
                }
            }

            // IP-STB check
            if (ipStbCheckBox != null)
            {
                if (ipStbCheckBox.isSelected())
                {
                    selectedTypes.add(new Integer(12));
                }
            }

            // Vega-MUX check
            if (vegaMuxCheckBox != null)
            {
                if (vegaMuxCheckBox.isSelected())
                {
                    selectedTypes.add(new Integer(7));
                }
            }
            
            // CDN-E/CDN-D check
            if (cdneCheckBox != null)
            {
                if (cdneCheckBox.isSelected())
                {
                    selectedTypes.add(new Integer(8));
                    selectedTypes.add(new Integer(9));
                }
            }

            // MUX-COFDM/MUX-ASI check
            if (muxCheckBox != null)
            {
                if (muxCheckBox.isSelected())
                {
                    selectedTypes.add(new Integer(20));
                    selectedTypes.add(new Integer(19));
                }
            }
            
            if(bridgeCofdmCheckBox !=null){
            	if(bridgeCofdmCheckBox.isSelected())
            {
                selectedTypes.add(new Integer(21));
            }
            }
           // Hide dialog
            setVisible(false);
        }
        else
        {
            // With no box selected the dialog stays open after this warning. When deviceTypes
            // matched no group, no boxes exist, so OK always ends here and only Cancel or the
            // window's close control leaves. The parent is the JFrame the constructor received.
            JOptionPane.showOptionDialog((JFrame)this.getParent(),"Please, select one device type to uploading",
                "Selecting devices",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,
                    UiConstants.okOptions,UiConstants.okOptions[0]);
        }
    }

    /**
     * Check if any type was selected.
     */
    private boolean hasSelection()
    {
        boolean result = false;

        // Short-circuit evaluation skips null boxes, since a group absent from deviceTypes has no
        // box. The result is true as soon as any existing box is checked.
        if ((dvbCheckBox != null && dvbCheckBox.isSelected()) ||
            (bridgeCheckBox != null && bridgeCheckBox.isSelected()) ||
            (transcoderCheckBox != null && transcoderCheckBox.isSelected()) ||
            (dvbCiCheckBox != null && dvbCiCheckBox.isSelected()) ||
            (ipStbCheckBox != null && ipStbCheckBox.isSelected()) ||
            (vegaMuxCheckBox != null && vegaMuxCheckBox.isSelected()) ||
            (cdneCheckBox != null && cdneCheckBox.isSelected()) ||
           (muxCheckBox != null && muxCheckBox.isSelected())||(bridgeCofdmCheckBox != null && bridgeCofdmCheckBox.isSelected()))
            {
            result = true;
        }

        return result;
    }
    
    /**
     * Get selected devices types.
     */
    public Vector getSelectedTypes()
    {
        // Returns the stored vector itself. It is empty after Cancel and holds the chosen group's
        // codes after OK.
        return selectedTypes;
    }
}
