/*
 * Shows a modal dialog of radio buttons: one to create a new output, one for each VegaMuxService
 * passed in, plus Ok and Cancel buttons. buildLayout fills outputsByButton, mapping each button to
 * its service, or to null for the create option. onOk reads the selected button back through that
 * map, and for null it builds a new service with PAT and SDT tables and a multicast address. The
 * caller shows the dialog, which blocks because it is modal, and then reads getSelectedOutput once
 * the dialog is hidden.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import zenraro.application.user.UserApplication;
import zenraro.tables.PatTable;
import zenraro.tables.SdtTable;

import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class OutputSelectionDialog extends JDialog {
    private JPanel panel = new JPanel (new GridBagLayout());
    
    /**
     * Keys are the radio buttons and values are the services they stand for; the create option
     * maps to null, which is how onOk tells it apart.
     */
    private HashMap outputsByButton = new HashMap(0);
    private JButton okButton = new JButton("Ok");
    private JButton cancelButton = new JButton("Cancel");

    /**
     * Stays null on Cancel, or when no button is selected, or when constructing the new service
     * itself throws.
     */
    private VegaMuxService selectedOutput = null;
    
    public OutputSelectionDialog (JFrame parent, Vector Outputs) {
        // Modal, so showing the dialog blocks the caller until onOk or onCancel hides it.
        super(parent, "Select Output", true);
        
        try {
            // Build dialog's GUI
            buildLayout(Outputs);
        } catch (Exception e) {
            // Ignore, empty frame
        }
    }
    
    private void buildLayout(Vector Outputs) {
        panel.setOpaque(false);
        
        ButtonGroup buttonGroup = new ButtonGroup();
        
        JRadioButton newButton;
        newButton = new JRadioButton("Create new output");
        newButton.setOpaque(false);
        newButton.setForeground(Color.white);
        newButton.setFont(UiConstants.tahomaBoldFont);
        panel.add(newButton, new GridBagConstraints(0, 0, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 30, 0, 5), 0, 0));
        buttonGroup.add(newButton);
        outputsByButton.put(newButton, null);
        
        int row = 1;
        // Rows start at 1, below the create option, so after the loop row is the number of outputs
        // plus one; for example, three outputs fill rows 1 to 3 and leave row 4 for the buttons.
        for (Enumeration moduleEnumeration = Outputs.elements(); moduleEnumeration.hasMoreElements(); row++) {
            VegaMuxService currentOutput = (VegaMuxService) moduleEnumeration.nextElement();
            
            // Only the first output (row 1) starts selected; with an empty vector no button is
            // selected and onOk leaves selectedOutput null.
            JRadioButton outputButton = new JRadioButton(currentOutput.getDescription(), (row < 2));
            outputButton.setOpaque(false);
            outputButton.setForeground(Color.white);
            outputButton.setFont(UiConstants.tahomaBoldFont);
            panel.add(outputButton, new GridBagConstraints(0, row, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 30, 0, 5), 0, 0));
            buttonGroup.add(outputButton);
            outputsByButton.put(outputButton, currentOutput);
        }
        
        okButton.setPreferredSize(new Dimension(80, 20));
        cancelButton.setPreferredSize(new Dimension(80, 20));

        okButton.addActionListener (new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                onOk();
            }
        });

        cancelButton.addActionListener (new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                onCancel();
            }
        });
        
        // Style 1 enlarges both buttons from 80x20 to 130x25; their grid placement is the same in
        // both branches.
        switch (ThemeManager.getInstance().getStyle()) {
	        case 1: {
	    		okButton.setPreferredSize(new Dimension(130,25));
	    		cancelButton.setPreferredSize(new Dimension(130,25));
	    		panel.add(okButton, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
	    		panel.add(cancelButton, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
	        	break;
	        }
	        default: {
	        	panel.add(okButton, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
	    		panel.add(cancelButton, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
	        	break;    	
	        }
        }
        
        setContentPane(new PaintedPanel());
        getContentPane().add(panel);
        pack();
        // Centers on screen as (screen size minus dialog size) / 2, e.g. (1920 - 300) / 2 = 810;
        // pack must run first so getSize has the final size.
        setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2, (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);
    }
    
    private void onOk() {
        // HashMap order is arbitrary, but the ButtonGroup lets only one button be selected, so the
        // first selected key found is the only one.
        Iterator buttonIterator = outputsByButton.keySet().iterator();
        while (buttonIterator.hasNext()) {
            JRadioButton radioButton = (JRadioButton) buttonIterator.next();
            
            if (radioButton.isSelected()) {
                selectedOutput = (VegaMuxService) outputsByButton.get(radioButton);
                
                if (selectedOutput == null) {
                    try {
                        // A null mapping means the create option: the new service gets index 0, a
                        // PAT with transport stream id 50, an SDT with table id extension 50, the
                        // label Output and a multicast address on port 50000. If a later step
                        // throws, selectedOutput keeps the service as built so far.
                        selectedOutput = new VegaMuxService();
                        EntryList outputEntryList = selectedOutput.getTableHolder();
                        outputEntryList.getOwner().setIndex(0);
                        PatTable pat = new PatTable((short) 1);
                        pat.setTransportStreamId((short) 50);
                        selectedOutput.addTable(pat);
                        SdtTable sdt = new SdtTable((short) 1);
                        sdt.setSectionFlags((short) 1);
                        sdt.setTableIdExtension((short) 50);
                        selectedOutput.addTable(sdt);
                        selectedOutput.setLabelAndEncoding ("Output", "ISO-8859-1");
                        String multicastIp = UserApplication.getInstance().getStreamingListView().getAddress(50000);
                        AddressRange vegaNode = new AddressRange(InetAddress.getByName(multicastIp), 50000);
                        outputEntryList.addEntry(vegaNode);
                    } catch (Exception e) {
                        // Ignore, new module not created
                    }
                }
                break;
            }
        }
        // Hiding the modal dialog returns control to the code that showed it, on both paths
        // through the loop.
        setVisible (false);
    }
    
    private void onCancel () {
        setVisible(false);
    }
    
    /**
     * Meaningful only after the dialog has been shown and closed.
     */
    public final VegaMuxService getSelectedOutput() {
        return selectedOutput;
    }
}
