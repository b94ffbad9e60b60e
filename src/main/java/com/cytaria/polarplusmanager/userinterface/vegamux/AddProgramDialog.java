/*
 * Lets the user pick, in a modal dialog, one input and one program carried by that input. Choosing
 * an input refills the program list from the services of the ServiceTableCache that owns it. OK
 * closes the dialog only when both combos have a selection; Cancel and closing the window clear
 * the program selection instead. Callers read getSelectedInput and getSelectedProgram after the
 * dialog is hidden.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.Priority;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public final class AddProgramDialog extends JDialog {

	private ErrorLabel inputLabel;
	private JComboBox inputCombo;
	
	private ErrorLabel programLabel;
	private JComboBox programCombo;
	
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * Consumed once by populateInputs; after that it has no elements left.
	 */
	private Enumeration inputs;
	
	/**
	 * buildUi must run before populateInputs, because the combos and the input listener that loads
	 * programs must already exist.
	 */
	public AddProgramDialog(JDialog parent, Enumeration inputs) {
		super(parent, "Add Program", true);
        try {
     		this.inputs = inputs;
     		buildUi();
     		populateInputs();
     		pack();
    		setLocation((int) (Toolkit.getDefaultToolkit().
    				getScreenSize().getWidth() - getSize().width) / 2,
    				(int) (Toolkit.getDefaultToolkit().
    						getScreenSize().getHeight() - getSize().height) / 2);
        }
        catch (Exception _ex)
        { }
	}
	
	private void buildUi() {
			
		// Closing from the window frame clears the program, just as Cancel does.
		addWindowListener(new WindowAdapter() {
			public final void windowClosing(WindowEvent _event)
			{
				onCancel();
			}
		});
		
		inputLabel = new ErrorLabel("Input");
		inputCombo = new JComboBox();
		inputCombo.setRenderer(new AddressCellRenderer());
		
		// Any change to the input selection reloads the program list, so programs always belong to
		// the shown input.
		inputCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent _event)
			{
				refreshPrograms();
			}
		});
		
		programLabel = new ErrorLabel("Program");
		programCombo = new JComboBox();
		programCombo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public final Component getListCellRendererComponent(
					JList list,
					Object value,
					int index,
					boolean isSelected,
					boolean cellHasFocus)
			{
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				if (value instanceof Multiplex) {
					Multiplex service = (Multiplex) value;
					// Masking keeps the low 16 bits, so an id of 500 shows as "0x1f4" and -1 shows
					// as "0xffff" rather than "0xffffffff".
					label.setText(service.getName() + "  (0x" +
							Integer.toHexString(0xffff & service.getServiceId()) + ")");
				}
				
				return label;
			}
		});
		
		// Buttons
		
		ActionListener listener = new ActionListener() {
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
		
    	PaintedPanel buttonPanel = new PaintedPanel(new GridBagLayout());
    	
        // Skin type 1 gets 130x25 buttons kept at their own size; any other skin gets 60x20
        // buttons that fill their cells.
        switch (ThemeManager.getInstance().getSkinType()) {       
	        case 1: {
	        	okButton.setPreferredSize(new Dimension(130, 25));
	            cancelButton.setPreferredSize(new Dimension(130, 25));
	            buttonPanel.add(okButton,
	            		new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D,
	            				GridBagConstraints.CENTER,
	            				GridBagConstraints.NONE,
	            				new Insets(5, 5, 5, 0), 0, 0));
	            buttonPanel.add(cancelButton,
	            		new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D,
	            				GridBagConstraints.CENTER,
	            				GridBagConstraints.NONE,
	            				new Insets(5, 5, 5, 5), 0, 0));
	        	break;
	        }
	        default: {
	        	okButton.setPreferredSize(new Dimension(60, 20));
	            cancelButton.setPreferredSize(new Dimension(60, 20));
	            buttonPanel.add(okButton,
	            		new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D,
	            				GridBagConstraints.CENTER,
	            				GridBagConstraints.BOTH,
	            				new Insets(5, 5, 5, 0), 0, 0));
	            buttonPanel.add(cancelButton,
	            		new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D,
	                            GridBagConstraints.CENTER,
	                            GridBagConstraints.BOTH,
	                            new Insets(5, 5, 5, 5), 0, 0));
	        	break;
	        }
        }
    	
        // The buttons sit in their own panel spanning both columns, so their layout is independent
        // of the label and combo columns.
        setContentPane(new PaintedPanel());
        final JPanel panel = (JPanel) getContentPane();
        panel.setLayout(new GridBagLayout());
		
        panel.add(inputLabel,
        		new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D,
        				GridBagConstraints.CENTER,
        				GridBagConstraints.HORIZONTAL,
        				new Insets(5, 5, 0, 0), 0, 0));
        panel.add(inputCombo,
        		new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D,
        				GridBagConstraints.CENTER,
        				GridBagConstraints.HORIZONTAL,
        				new Insets(5, 5, 0, 5), 0, 0));

		panel.add(programLabel,
				new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 0, 0), 0, 0));
		panel.add(programCombo,
				new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 0, 5), 0, 0));
				
		panel.add(buttonPanel,
        		new GridBagConstraints(0, 2, 2, 1, 1.0D, 1.0D,
        				GridBagConstraints.CENTER,
        				GridBagConstraints.HORIZONTAL,
        				new Insets(2, 2, 2, 2), 0, 0));
		
	}
	
	/**
	 * Selecting index 0 fires the input combo's action event, which runs refreshPrograms for the
	 * first input; with no inputs both combos stay empty.
	 */
	private void populateInputs() {
		
		while (inputs.hasMoreElements()) {
			
			final EntryList input = (EntryList) inputs.nextElement();
			inputCombo.addItem(input);
		}
		
		if (inputCombo.getItemCount() > 0) {
		
			inputCombo.setSelectedIndex(0);
			
		}

	}
	
	/**
	 * Inputs not owned by a ServiceTableCache leave the program list empty, so validateSelection
	 * then fails until another input is chosen.
	 */
	private void refreshPrograms() {
		
		programCombo.removeAllItems();
		
		final EntryList input = (EntryList) inputCombo.getSelectedItem();
		if (input != null) {
		
			final Priority label = input.getOwner();
			if (label instanceof ServiceTableCache) {
			
				final ServiceTableCache serviceTable = (ServiceTableCache) label;
				final Vector services = serviceTable.getServices();
				
				Multiplex service;
				Enumeration enumeration = services.elements();
				while (enumeration.hasMoreElements()) {
					
					service = (Multiplex) enumeration.nextElement();
					programCombo.addItem(service);
					
				}
				
			}
			
			// The first program is preselected so that OK works without an explicit choice.
			if (programCombo.getItemCount() > 0) {
			
				programCombo.setSelectedIndex(0);
				
			}
			
		}
		
	}
	
	/**
	 * Both labels are updated in one pass, so each empty combo is marked at the same time.
	 */
	private boolean validateSelection() {
		
		boolean isOkPressed = true;
		
		if (inputCombo.getSelectedItem() == null) {
			
			inputLabel.setError(true);
			isOkPressed = false;
			
		}
		else {
			
			inputLabel.setError(false);
		
		}

		if (programCombo.getSelectedItem() == null) {
			
			programLabel.setError(true);
			isOkPressed = false;
			
		}
		else {
			
			programLabel.setError(false);
		
		}

		return isOkPressed;
		
	}

	private void onOk() {
		
		if (validateSelection()) {
			
			// validation succeeded, close dialog
			
			setVisible(false);
		
		}
		
	}

	/**
	 * An index of -1 clears the selection, so getSelectedProgram returns null; the input selection
	 * is left as it was.
	 */
	private void onCancel() {
		
		programCombo.setSelectedIndex(-1);
		setVisible(false);
		
	}
	
	/**
	 * Reads the combo itself, so the value reflects the selection at the moment of the call.
	 */
	public final EntryList getSelectedInput() {
		return (EntryList) inputCombo.getSelectedItem();
	}
	
	public final Multiplex getSelectedProgram() {
		return (Multiplex) programCombo.getSelectedItem();
	}

}
