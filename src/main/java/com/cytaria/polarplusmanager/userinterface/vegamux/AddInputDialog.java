/*
 * Collects the settings for a new input as a modal dialog: an output to attach it to, plus an IPv4
 * address and a port. OK first validates both fields, then picks the output and searches the
 * existing inputs for one whose ServiceTableCache-owned list starts with an AddressRange of the
 * same address and minimum port, reusing it if found or building a new one otherwise. Callers read
 * getSelectedOutput and getResult once the dialog is hidden; Cancel sets the result to null. Each
 * constructor must assign the outputs before populateOutputs reads them.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.DataItem;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.Priority;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public final class AddInputDialog extends JDialog {
	
	private JPanel outputsPanel;
	private ErrorLabel outputLabel;
	private JComboBox outputCombo;
	
	private JPanel inputPanel;
	private ErrorLabel ipLabel;
	private IpAddressField ipAddressField;
	private ErrorLabel portLabel;
	private JTextField portField;
	
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * VegaMuxService elements; with exactly one element, no choice is shown and onOk uses that
	 * element directly.
	 */
	private Vector outputs;
	/**
	 * EntryList elements that onOk scans for an input with the same address and port before
	 * creating a new one.
	 */
	private Vector existingInputs;
	
	private VegaMuxService selectedOutput;
	/**
	 * Either an existing element of existingInputs or a newly built list; null after Cancel.
	 */
	private EntryList result;

    /**
     * Components are created before buildUi because buildUi only sizes and places them; the
     * vectors are assigned before populateOutputs, which reads outputs.
     */
    public AddInputDialog(JDialog parent, Vector inputs, Vector outputs) {

    	super(parent, "Add Input", true);
        try
        {
            outputsPanel = new JPanel();
            
            outputLabel = new ErrorLabel();
            outputCombo = new JComboBox();

            inputPanel = new JPanel();
            
            ipLabel = new ErrorLabel();
            ipAddressField = new IpAddressField();
            
            portLabel = new ErrorLabel();
            portField = new JTextField();

        	buildUi();
        	
    		this.existingInputs = inputs;
    		this.outputs = outputs;
    		
    		populateOutputs();
    		pack();
    		
    		// Centres the dialog on screen, e.g. a 1920-pixel-wide screen and a 400-pixel-wide
    		// dialog give x = (1920 - 400) / 2 = 760; pack must run first so getSize is real.
    		setLocation((int) (Toolkit.getDefaultToolkit().
    				getScreenSize().getWidth() - getSize().width) / 2,
    				(int) (Toolkit.getDefaultToolkit().
    						getScreenSize().getHeight() - getSize().height) / 2);
    		
    		pack();
        }
        catch (Exception _ex)
        { }
        
    }

    /**
     * Same build order as the JDialog-parent constructor, for a frame parent.
     */
    public AddInputDialog(JFrame parent, Vector inputs, Vector outputs) {

    	super(parent, "Add Input", true);
        try
        { 
            outputsPanel = new JPanel();
            
            outputLabel = new ErrorLabel();
            outputCombo = new JComboBox();

            inputPanel = new JPanel();
            
            ipLabel = new ErrorLabel();
            ipAddressField = new IpAddressField();
            
            portLabel = new ErrorLabel();
            portField = new JTextField();

        	buildUi();
        	
    		this.existingInputs = inputs;
    		this.outputs = outputs;
    		
    		populateOutputs();
    		pack();
    		
    		setLocation((int) (Toolkit.getDefaultToolkit().
    				getScreenSize().getWidth() - getSize().width) / 2,
    				(int) (Toolkit.getDefaultToolkit().
    						getScreenSize().getHeight() - getSize().height) / 2);
    		
    		pack();
        }
        catch (Exception _ex)
        { }
        
    }
    
    /**
     * Lays out an outputs panel (label and combo in one row), an input panel (IP row and port row)
     * and a button row on a PaintedPanel content pane.
     */
    private void buildUi() {
    	
    	outputLabel.setPreferredSize(new Dimension(80, 20));
    	outputCombo.setPreferredSize(new Dimension(200, 20));
    	
    	outputLabel.setText("Select Output");
    	
    	outputsPanel.setBorder(new TitledBorder("Outputs"));
    	// Non-opaque panels let the content pane's painting show behind them.
    	outputsPanel.setOpaque(false);
    	
    	outputsPanel.setLayout(new GridBagLayout());
        outputsPanel.add(outputLabel,
        		new GridBagConstraints(0, 0, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST,
        				GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
        outputsPanel.add(outputCombo,
        		new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST,
        				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 10), 0, 0));

    	ipLabel.setPreferredSize(new Dimension(80, 20));
        portLabel.setPreferredSize(new Dimension(80, 20));
        
        portField.setPreferredSize(new Dimension(45, 20));
        
    	ipLabel.setText("IP address");
    	portLabel.setText("Port");
    	
    	inputPanel.setBorder(new TitledBorder("Input"));
    	inputPanel.setOpaque(false);
    	
    	inputPanel.setLayout(new GridBagLayout());
        inputPanel.add(ipLabel,
        		new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST,
        				GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
        inputPanel.add(ipAddressField,
        		new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST,
        				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 10), 0, 0));
        inputPanel.add(portLabel,
        		new GridBagConstraints(0, 1, 1, 1, 0.0D, 1.0D, GridBagConstraints.NORTHWEST,
        				GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
        inputPanel.add(portField,
        		new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST,
        				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 10, 10), 0, 0));

		// Buttons
		
		ActionListener listener = new ActionListener() {
			// Dispatches on the button caption, so the "OK" and "Cancel" texts must stay in step
			// with the strings tested here.
			public final void actionPerformed(ActionEvent _event)
			{
				String caption = ((JButton) _event.getSource()).getText();
				if (caption.equals("OK"))
				{
					onOk();
				}
				else if (caption.equals("Cancel"))
				{
					onCancel();
				}
			}
		};   
		
		okButton = new JButton("OK");
		cancelButton = new JButton("Cancel");
		
		okButton.addActionListener(listener);
		cancelButton.addActionListener(listener);

		setContentPane(new PaintedPanel());
        final JPanel panel = (JPanel) getContentPane();
        panel.setLayout(new GridBagLayout());
		
        panel.add(outputsPanel,
        		new GridBagConstraints(0, 0, 2, 1, 1.0D, 0.5D, GridBagConstraints.CENTER,
        				GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

        panel.add(inputPanel,
        		new GridBagConstraints(0, 1, 2, 1, 1.0D, 0.5D, GridBagConstraints.CENTER,
        				GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        
        // Skin type 1 gets larger 130x25 buttons at their own size; any other skin gets 60x20
        // buttons that fill their cells.
        switch (ThemeManager.getInstance().getSkinType()) {
	        
	        case 1: {
	        	
	        	okButton.setPreferredSize(new Dimension(130, 25));
	            cancelButton.setPreferredSize(new Dimension(130, 25));
	            panel.add(okButton,
	        		new GridBagConstraints(0, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER,
	        				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
	            panel.add(cancelButton,
	        		new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER,
	        				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	        
	        	break;
	        	
	        }
	        
	        default: {
	        	
	        	okButton.setPreferredSize(new Dimension(60, 20));
	            cancelButton.setPreferredSize(new Dimension(60, 20));
	            panel.add(okButton,
	        		new GridBagConstraints(0, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER,
	        				GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
	            panel.add(cancelButton,
	        		new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER,
	        				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	        	
	        	break;
	        	
	        }
	        
        }
        
    }
    
    /**
     * With exactly one output the panel is hidden and the combo left empty; with zero outputs the
     * panel stays visible with an empty combo, and onOk then gets null from getSelectedItem.
     */
    private void populateOutputs() {
    	
    	if (outputs.size() == 1) {
    		
    		// only one output, hide output panel
    		
    		outputsPanel.setVisible(false);
    		
    	}
    	else {
        	
    		Enumeration enumeration = outputs.elements();
    		while (enumeration.hasMoreElements()) {
    			
    			final VegaMuxService output = (VegaMuxService) enumeration.nextElement();
    			outputCombo.addItem(output);
    			
    		}
    		
    	}
    	
    }
    
    /**
     * Clearing the result is what tells the caller the dialog was cancelled.
     */
    private void onCancel() {
    	
    	result = null;
    	setVisible(false);
    	
    }
    
    /**
     * On failed validation nothing else happens: the dialog stays open with the error labels set.
     */
    private void onOk() {
    	
    	if (validateInput()) {
    		
    		// Mirrors populateOutputs: a single output was never added to the combo, so it is
    		// taken from the vector.
    		if (outputs.size() == 1) {
    	    		
    			selectedOutput = (VegaMuxService) outputs.firstElement();
    			
    		}
    		else {
    	        	
    			selectedOutput = (VegaMuxService) outputCombo.getSelectedItem();
    			
    		}
    		
    		final Inet4Address address = ipAddressField.getAddress();
    		// Cannot fail here because validateInput has already parsed the same text.
    		final int port = Integer.parseInt(portField.getText());
    		
    		// check if an input with specified IP address and port already exists
    		
    		Enumeration enumeration = existingInputs.elements();
    		// The scan stops at the first match, because assigning result ends the loop.
    		while (enumeration.hasMoreElements() && result == null) {
    			
    			final EntryList input = (EntryList) enumeration.nextElement();
    			final Priority label = input.getOwner();
    			if (label instanceof ServiceTableCache) {
    				
    				final DataItem entry = input.getFirstEntry();
    				if (entry instanceof AddressRange) {
    				
        				final AddressRange source = (AddressRange) entry;
        				if (source.getAddress().equals(address) && source.getMinPort() == port) {
        					
        					result = input;
        					
        				}
        				
    				}
    				
    			}
    			
    		}
    		
    		if (result == null) {
    			
    			// source doesn't exist, create new source and multiplex
    			
    			final AddressRange source = new AddressRange(address, port);
    			
    			// Built in the same shape the scan looks for: an owner of type ServiceTableCache
    			// whose first entry is the AddressRange.
    			result = new EntryList(new ServiceTableCache());
    			result.addEntry(source);
    			
    		}
    		
    		// validation successful, close dialog
    		
    		setVisible(false);
    		
    	}
    	
    }
    
    /**
     * Checks both fields even if the first fails, so both error labels are updated in a single
     * pass; the result is false if either fails.
     */
    private boolean validateInput() {
    	
    	boolean isOkPressed = true;
    	
		try {
			
			final InetAddress address = ipAddressField.getAddress();
			if (address == null) {
	                	
				ipLabel.setError(true);
				isOkPressed = false;
	        	
			}
			else {
				
				// check for broadcast and zero address
				
	            if (address.equals(InetAddress.getByName("255.255.255.255"))) {
	                	
	            	ipLabel.setError(true);
	            	isOkPressed = false;
	            	
	            }
	            else {
	                	
	                // The four bytes of an IPv4 address, most significant first.
	                final byte[] addr = address.getAddress();
	                
	                // A first octet of zero is rejected, e.g. 0.1.2.3.
	                if (addr[0] == 0) {
	                	
	                	ipLabel.setError(true);
	                	isOkPressed = false;
	                	
	                }
	                else {
	                	
	                    if (addr[3] == 0 || addr[3] == -1) {
	                    	
	                    	ipLabel.setError(true);
	                    	isOkPressed = false;
	                    	
	                    }
	                    else {
	                    	
	                    	// The error mark is cleared only when every address check has passed.
	                    	ipLabel.setError(false);
	                    	
	                    }
	                    
	                }
	                
	            }
	            
			}
        }
        catch (Exception _ex) {
        	
        	// Any exception while reading or comparing the address counts as an invalid address.
        	ipLabel.setError(true);
        	isOkPressed = false;
        	
        }
		
		try {
			
			// A non-numeric value throws NumberFormatException and lands in the same catch block.
			final int port = Integer.parseInt(portField.getText());
			// Ports 1023 to 65535 are accepted, e.g. 1022 fails and 1023 passes.
			if (port < 1023 || port > 65535) {
				
				// Thrown so that an out-of-range value shares the error path of unparsable text.
				throw new Exception();
				
			}
			
			portLabel.setError(false);
			
		}
		catch (Exception _ex) {
			
			isOkPressed = false;
			portLabel.setError(true);
			
		}

		return isOkPressed;
		
    }
    
    public final VegaMuxService getSelectedOutput() {
    	return selectedOutput;
    }
    
    public final EntryList getResult() {
    	return result;
    }

}
