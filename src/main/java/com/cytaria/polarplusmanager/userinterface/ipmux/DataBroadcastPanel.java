/*
 * Edits a DataDescriptor's data broadcast code and its list of selector bytes. loadValues maps the
 * code to a position in a fixed combo box of nine entries and lists each stored byte as an
 * unsigned decimal string. The Add button parses decimal or x-prefixed hex text, checks that it
 * lies in 0 to 255 and appends it, while Remove deletes the selected entry. commitValue writes the
 * combo position plus one back as the code, then packs the list strings into a byte array, setting
 * the descriptor length before the bytes.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.application.user.DeviceManager;

import zenraro.tables.descriptor.DataDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public final class DataBroadcastPanel
	extends    AbstractFieldPanel {

	private ErrorLabel         broadcastIdLabel;
	private JComboBox          pipeTypeBox;
	private ErrorLabel         selectorLabel;
	private JTextField         selectorField;
	private ErrorLabel         selectorListLabel;
	private DefaultListModel   selectorListModel;
	private JList              selectorList;
	private JScrollPane        listScroll;
	private JPanel             buttonPanel;
	private JButton            addButton;
	private JButton            removeButton;

	/**
	 * Read once by loadValues and changed only by commitValue.
	 */
	private DataDescriptor     descriptor;

	public DataBroadcastPanel(final DataDescriptor descriptor,
			                  final byte           mode) {
		super(mode);

		// initialize must create the components before loadValues fills them, and applyReadOnly
		// runs last so read-only mode wins over those settings.
		try {
			this.descriptor  = descriptor;

			initialize();
			loadValues();
			applyReadOnly();
		}
		catch (Exception ex) {
			// Errors during setup are ignored
		}
	}

	private void initialize() {
		setOpaque(false);

		broadcastIdLabel = new ErrorLabel("Data broadcast ID");
		pipeTypeBox      = new JComboBox();

		pipeTypeBox.setPreferredSize(new Dimension(150,20));

		pipeTypeBox.addItem("Data pipe");
		pipeTypeBox.addItem("Asynchronous data stream");
		pipeTypeBox.addItem("Synchronous data stream");
		pipeTypeBox.addItem("Synchronised data stream");
		pipeTypeBox.addItem("Multi protocol encapsulation");
		pipeTypeBox.addItem("Data Carousel");
		pipeTypeBox.addItem("Object Carousel");
		pipeTypeBox.addItem("DVB ATM streams");
		// Entry order matters: loadValues and commitValue map a code to index code minus one, so
		// inserting or reordering entries changes which code is written.
		pipeTypeBox.addItem("Higher Protocols based on asynchronous data streams");

		// Default selection, kept when the descriptor's code falls outside 1 to the item count.
		pipeTypeBox.setSelectedIndex(0);

		selectorLabel     = new ErrorLabel("ID selector byte");
		selectorField     = new JTextField();

		selectorListLabel = new ErrorLabel("List of ID selector bytes");
		selectorListModel = new DefaultListModel();
		selectorList      = new JList(selectorListModel);
		listScroll        = new JScrollPane(selectorList);

		addButton    = new JButton();
		addButton.setText("Add");

		addButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				addSelector();
			}
		});

		removeButton = new JButton();
		removeButton.setText("Remove");

		removeButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				removeSelected();
			}
		});

		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new GridBagLayout());

		addButton.setPreferredSize(new Dimension(80,20));
		removeButton.setPreferredSize(new Dimension(80,20));

		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);

		setLayout(new GridBagLayout());

		add(broadcastIdLabel,
			new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.SOUTHWEST,
			                                       GridBagConstraints.HORIZONTAL,
			                                       new Insets(0,2,0,2),0,0));
		
		add(pipeTypeBox,
			new GridBagConstraints(1,0,3,1,1.0,1.0,GridBagConstraints.SOUTHWEST,
			                                       GridBagConstraints.HORIZONTAL,
			                                       new Insets(0,2,0,2),0,0));
	
		add(selectorLabel,
			new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.SOUTHWEST,
			                                       GridBagConstraints.HORIZONTAL,
			                                       new Insets(0,2,0,2),0,0));

		// The field and the Add and Remove buttons share grid row 2, and the list label and list
		// span four columns beneath them; only the combo box and the list take extra space.
		add(selectorField,
			new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.SOUTHWEST,
				                                   GridBagConstraints.HORIZONTAL,
				                                   new Insets(0,2,0,2),0,0));

		add(addButton,
			new GridBagConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.SOUTHWEST,
		                                           GridBagConstraints.HORIZONTAL,
		                                           new Insets(0,2,0,2),0,0));

		add(removeButton,
			new GridBagConstraints(2,2,1,1,0.0,0.0,GridBagConstraints.SOUTHWEST,
		                                           GridBagConstraints.HORIZONTAL,
		                                           new Insets(0,2,0,2),0,0));

		add(selectorListLabel,
			new GridBagConstraints(0,3,4,1,0.0,0.0,GridBagConstraints.SOUTHWEST,
			                                       GridBagConstraints.HORIZONTAL,
			                                       new Insets(0,2,0,2),0,0));

		add(listScroll,
			new GridBagConstraints(0,4,4,1,1.0,1.0,GridBagConstraints.SOUTHWEST,
		                                           GridBagConstraints.BOTH,
		                                           new Insets(0,2,0,2),0,0));

	}

	private void applyReadOnly() {
		// Disable everything in read-only mode
		if (mode == 102) {
			pipeTypeBox.setEnabled(false);
			selectorField.setEditable(false);
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
			selectorList.setEnabled(false);
		}
	}

	private void loadValues() {
		short broadcastId;
		short selectorByte;

		broadcastId = descriptor.getCode();

		// A code of 0 is treated as 1 so the first entry is shown; code 5, for example, selects
		// index 4, Multi protocol encapsulation.
		if (broadcastId == 0) {
			broadcastId = 1;
		}

		if (broadcastId >= 1 && broadcastId <= pipeTypeBox.getItemCount()) {
			pipeTypeBox.setSelectedIndex(broadcastId-1);
		}

		for(int i=0;i<descriptor.getSelectorBytes().length;i++){
			selectorByte = descriptor.getSelectorBytes()[i];
			// Negative stored values are shifted by 256 to show the unsigned byte: -56 is listed
			// as 200.
			if(selectorByte < 0 )
				selectorListModel.addElement(String.valueOf(256+selectorByte));
			else
				selectorListModel.addElement(String.valueOf(selectorByte));
		}

		selectorField.setText("");
	}

	private void addSelector() {
		short selectorByte;

		try {
			// Hex input is detected by any x or X and parsed after skipping two characters, so
			// "0xFF" gives 255; other text is parsed as decimal.
			if((selectorField.getText().indexOf("x")==-1) &&(selectorField.getText().indexOf("X")==-1))	
				selectorByte = Short.parseShort(selectorField.getText());
			else
				selectorByte = Short.parseShort(selectorField.getText().substring(2),16);	
	
			// A value outside one unsigned byte marks the label, shows an error dialog and adds
			// nothing; a parse failure only marks the label.
			if (selectorByte < 0 ||					
				selectorByte > 255) {
				selectorLabel.setError(true);
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
										     "The value has to be betwen 0 and 0xFF",
										     "Error in value",
						       				 JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
						    		   		 null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}

			selectorLabel.setError(false);
			// The list stores the value in decimal, whatever form was typed, and commitValue
			// parses it back as decimal.
			selectorListModel.addElement(String.valueOf(selectorByte));
		}
		catch (Exception ex) {
			selectorLabel.setError(true);
		}
	}

	private void removeSelected() {
		int selected;

		selected = selectorList.getSelectedIndex();

		if (selected > -1) {
			selectorListModel.removeElementAt(selected);
		}
	}

	@Override
	public final boolean isInputValid() {
		// Every list entry added here has passed the range check in addSelector, and the combo box
		// can only hold one of its fixed entries.
		return true;
	}

	@Override
	public final void commitValue() {
		short selectorByte;
		byte []selectorData=null;
		String selectorString;
		int j=0;
		
		try{
		// Index plus one inverts the mapping in loadValues: the fourth entry, index 3, is written
		// as code 4.
		descriptor.setCode((short)(pipeTypeBox.getSelectedIndex()+1));	
		selectorData = new byte[selectorListModel.getSize()];
		for(int i=0;i<selectorListModel.getSize();i++){
			selectorString = (String)selectorListModel.getElementAt(i);
			selectorByte = Short.parseShort(selectorString);
			// Masking and casting fold 128 to 255 into negative bytes, e.g. 200 becomes -56, the
			// reverse of the +256 shift in loadValues.
			selectorData[j++] = (byte)(selectorByte & 0xFF);
		}
		// setSelectorBytes takes the old bytes' count off the length, so it must still include them.
		descriptor.setLength((byte)(2 + descriptor.getSelectorBytes().length));
		descriptor.setSelectorBytes(selectorData);	
		}
		catch(Exception ex){}
	}

	@Override
	public final void setEnabled(boolean enable) {
		// If input is allowed, enable everything
		if (mode == 101) {
			// Mode 102 is skipped, so a panel made read-only by applyReadOnly stays disabled.
			pipeTypeBox.setEnabled(enable);
			selectorField.setEditable(enable);
			addButton.setEnabled(enable);
			removeButton.setEnabled(enable);
			selectorList.setEnabled(enable);
		}
	}
	
}
