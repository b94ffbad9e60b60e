package com.cytaria.polarplusmanager.userinterface.groups;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.dao.ChannelSelection;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.dao.DvbcDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Displays the RoutingTable entry in the shape of a tabular representation for an AbstractDevice
 * object. The inputs/outputs selections are left editable for the user.
 */
public final class DeviceGroupPanel extends PaintedPanel {
	/**
	 * Integer access mode flag. The value 102 (0x0066) means read-only access.
	 */
	private int accessMode;

	/**
	 * Main information panel.
	 */
	private JPanel topPanel;
	/**
	 * Selected inputs and outputs control panel.
	 */
	private JPanel centerPanel;
	/**
	 * Selected inputs control panel.
	 */
	private JPanel inputsPanel;
	/**
	 * Selected outputs control panel.
	 */
	private JPanel outputsPanel;
	/**
	 * Informative text label.
	 */
	private ErrorLabel infoLabel;
	/**
	 * Node identifier label.
	 */
	private ErrorLabel nodeIdLabel;
	/**
	 * Node identifier text field.
	 */
	private JTextField nodeIdField;
	/**
	 * Inputs list available for selection.
	 */
	private JList availableInputsList;
	/**
	 * Available inputs list's data model.
	 */
	private DefaultListModel availableInputsModel;
	/**
	 * Available inputs list's scroll pane.
	 */
	private JScrollPane availableInputsScroll;
	/**
	 * Inputs currently selected.
	 */
	private JList selectedInputsList;
	/**
	 * Selected inputs list's data model.
	 */
	private DefaultListModel selectedInputsModel;
	/**
	 * Selected inputs list's scroll pane.
	 */
	private JScrollPane selectedInputsScroll;
	/**
	 * Outputs list available for selection.
	 */
	private JList availableOutputsList;
	/**
	 * Available outputs list's data model.
	 */
	private DefaultListModel availableOutputsModel;
	/**
	 * Available outputs list's scroll pane.
	 */
	private JScrollPane availableOutputsScroll;
	/**
	 * Outputs currently selected.
	 */
	private JList selectedOutputsList;
	/**
	 * Selected outputs list's data model.
	 */
	private DefaultListModel selectedOutputsModel;
	/**
	 * Selected outputs list's scroll pane.
	 */
	private JScrollPane selectedOutputsScroll;
	/**
	 * Available inputs informative label.
	 */
	private ErrorLabel availableInputsLabel;
	/**
	 * Selected inputs informative label.
	 */
	private ErrorLabel selectedInputsLabel;
	/**
	 * Adds selected available inputs to the inputs selected list.
	 */
	private JButton addInputButton;
	/**
	 * Removes selected inputs from the inputs selected list.
	 */
	private JButton removeInputButton;
	/**
	 * Available outputs informative label.
	 */
	private ErrorLabel availableOutputsLabel;
	/**
	 * Selected outputs informative label.
	 */
	private ErrorLabel selectedOutputsLabel;
	/**
	 * Adds selected available outputs to the outputs selected list.
	 */
	private JButton addOutputButton;
	/**
	 * Removes selected outputs from the outputs selected list.
	 */
	private JButton removeOutputButton;

	/**
	 * Creates the panel for the given device and routing table.
	 */
	public DeviceGroupPanel(RoutingTable inRoutingTable, AbstractDevice inDevice, int inAccessMode) {
		// buildUi must run first, because setButtonsEnabledByMode and populate use the components
		// it creates. An exception from any of the three is logged and ends construction, and
		// the panel keeps whatever was already built.
		super();

		accessMode = inAccessMode;

		try {
			buildUi();
			// Access mode 102 disables all four buttons here. updateButtons later leaves them
			// alone in that mode.
			setButtonsEnabledByMode();
			populate(inRoutingTable, inDevice);
		}
		catch(Exception excpt) {
			TraceLog.LOGGER.error("ERROR building the device group panel: " + excpt.toString(), excpt);
		}
	}

	/**
	 * Enables/disables inputs/outputs buttons.
	 */
	private void updateButtons() {
		// With access mode 102 the buttons keep the disabled state from setButtonsEnabledByMode.
		// Otherwise each button is enabled only when the list it takes items from is non-empty.
		if(accessMode != 102) {
			addInputButton.setEnabled(availableInputsModel.getSize() > 0);
			removeInputButton.setEnabled(selectedInputsModel.getSize() > 0);
			addOutputButton.setEnabled(availableOutputsModel.getSize() > 0);
			removeOutputButton.setEnabled(selectedOutputsModel.getSize() > 0);
		}
	}

	/**
	 * Moves inputs selected from the available inputs list to the selected inputs one.
	 */
	private void moveInputsToSelected() {
		int lastIndex = 0;
		Object []inputs = null;
		AbstractDevice tempDevice = null;

		// The index is only tested for -1, meaning nothing is selected. The loop below uses every
		// selected value, not just this one.
		if((lastIndex = availableInputsList.getSelectedIndex()) == -1) {
			JOptionPane.showOptionDialog(this, "Please, select one item from the 'Available Inputs' list.", "Device Inputs", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		else {
			inputs = availableInputsList.getSelectedValues();
			// Each device goes to its address-ordered position, so the direction of this loop does
			// not change the final order.
			for(int i = inputs.length - 1; i >= 0; i--) {
				tempDevice = (AbstractDevice)inputs[i];

				// A device chosen as an input leaves both available lists, so it cannot also be
				// chosen as an output. Each device is in one selected list or in both available
				// lists, never in both selected lists.
				availableInputsModel.removeElement(tempDevice);
				availableOutputsModel.removeElement(tempDevice);

				lastIndex = findInsertIndex((AbstractDevice)inputs[i], selectedInputsModel);
				selectedInputsModel.add(lastIndex, (AbstractDevice)inputs[i]);
			}
			updateButtons();
			selectedInputsList.clearSelection();
			availableInputsList.clearSelection();
		}
	}

	/**
	 * Moves selected outputs from the available outputs list to the selected outputs one.
	 */
	private void moveOutputsToSelected() {
		int lastIndex = 0;
		Object []outputs = null;
		AbstractDevice tempDevice = null;

		if((lastIndex = availableOutputsList.getSelectedIndex()) == -1) {
			JOptionPane.showOptionDialog(this, "Please, select one item from the 'Available Outputs' list.", "Device Outputs", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		else {
			outputs = availableOutputsList.getSelectedValues();
			for(int i = outputs.length - 1; i >= 0; i--) {
				tempDevice = (AbstractDevice)outputs[i];

				// Mirrors the input case: a chosen output is no longer offered as an input.
				availableOutputsModel.removeElement(tempDevice);
				availableInputsModel.removeElement(tempDevice);

				lastIndex = findInsertIndex((AbstractDevice)outputs[i], selectedOutputsModel);
				selectedOutputsModel.add(lastIndex, (AbstractDevice)outputs[i]);
			}
			updateButtons();
			selectedOutputsList.clearSelection();
			availableOutputsList.clearSelection();
		}
	}

	/**
	 * Moves inputs selected from the selected inputs list back to both available lists.
	 */
	private void moveSelectedInputsBack() {
		int lastIndex = 0;
		Object []inputs = null;

		if((lastIndex = selectedInputsList.getSelectedIndex()) == -1) {
			JOptionPane.showOptionDialog(this, "Please, select one item from the 'Selected Inputs' list.", "Device Inputs", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		else {
			inputs = selectedInputsList.getSelectedValues();
			for(int i = inputs.length - 1; i >= 0; i--) {
				selectedInputsModel.removeElement((AbstractDevice)inputs[i]);

				// Putting the device back into both available lists restores the rule that an
				// unassigned device is offered both as input and as output.
				lastIndex = findInsertIndex((AbstractDevice)inputs[i], availableInputsModel);
				availableInputsModel.add(lastIndex, (AbstractDevice)inputs[i]);

				lastIndex = findInsertIndex((AbstractDevice)inputs[i], availableOutputsModel);
				availableOutputsModel.add(lastIndex, (AbstractDevice)inputs[i]);
			}
			updateButtons();
			selectedInputsList.clearSelection();
			availableInputsList.clearSelection();
		}
	}

	/**
	 * Moves outputs selected from the selected outputs list back to both available lists.
	 */
	private void moveSelectedOutputsBack() {
		int lastIndex = 0;
		Object []outputs = null;

		if((lastIndex = selectedOutputsList.getSelectedIndex()) == -1) {
			JOptionPane.showOptionDialog(this, "Please, select one item from the 'Selected Outputs' list.", "Device Outputs", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		else {
			outputs = selectedOutputsList.getSelectedValues();
			for(int i = outputs.length - 1; i >= 0; i--) {
				selectedOutputsModel.removeElement((AbstractDevice)outputs[i]);

				// Same rule as for inputs: the device returns to both available lists.
				lastIndex = findInsertIndex((AbstractDevice)outputs[i], availableOutputsModel);
				availableOutputsModel.add(lastIndex, (AbstractDevice)outputs[i]);

				lastIndex = findInsertIndex((AbstractDevice)outputs[i], availableInputsModel);
				availableInputsModel.add(lastIndex, (AbstractDevice)outputs[i]);
			}
			updateButtons();
			selectedOutputsList.clearSelection();
			availableOutputsList.clearSelection();
		}
	}

	/**
	 * Returns the device type name.
	 */
	private static String getDeviceTypeName(AbstractDevice inDevice) {
		String name = null;

		// The casts below require the object's class to match its type code. A code of 0x00 or
		// 0x10 on an object that is not a DvbsDevice raises ClassCastException. Codes not listed
		// fall through to "DVBU".
		switch(inDevice.getDeviceType()) {
		case 0x00:
			name = new String("DVBS");
			// For 0x00 and 0x10 the address3 test is a separate statement, so " M" or " S" is
			// always appended after the optional "-CI". A device with firmware and a non-null
			// getAddress3 gives "DVBS-CI S", or "DVBS-CI S Q" when active.
			if(((DvbsDevice)inDevice).hasFirmware()) {
				name = name.concat("-CI");
			} if (((DvbsDevice)inDevice).getAddress3()==null)
			{
				name = name.concat(" M");
			}else {
				name = name.concat(" S");}
			
			break;
		case 0x10:
			name = new String("DVBS2");
			if(((DvbsDevice)inDevice).hasFirmware()) {
				name = name.concat("-CI");
			} if (((DvbsDevice)inDevice).getAddress3()==null)
			{
				name = name.concat(" M");
			}else {
				name = name.concat(" S");}
			break;
		case 0x05:
			name = new String("TRANS");
			break;
		case 0x01:
			name = new String("DVBT");
			if(((DvbtDevice)inDevice).hasFirmware()) {
				name = name.concat("-CI");
			}
			break;
		case 0x02:
			name = new String("DVBA");
			break;
		case 0x03:
			name = new String("DVBC");
			if(((DvbcDevice)inDevice).hasFirmware()) {
				name = name.concat("-CI");
			}
			break;
		case 0x04:
			name = new String("DVBH");
			break;
		case 0x06:
			name = new String("BRIDGE");
			break;
		case 0x07:
			name = new String("IPMUX");
			break;
		case 0x08:
			name = new String("CDNE");
			break;
		case 0x09:
			name = new String("CDND");
			break;
		case 0x0C:
			name = new String("IPSTB");
			break;
		case 0x12:
			name = new String("BRIDGE-IN");
			break;
		case 0x13:
			name = new String("MUX-ASI");
			break;
		case 0x14:
			name = new String("MUX-COFDM");
			break;
		case 0x15:
			name = new String("BRIDGE-COFDM");
			break;
		case 0x21:
			name = new String("ORION-ENC");
			break;
		default:
			name = "DVBU";
			break;
		}

		// " Q" always comes last, after any suffix added in the switch.
		if(inDevice.isActive()) {
			name = name.concat(" Q");
		}
		return name;
	}

	/**
	 * Builds the user interface.
	 */
	private void buildUi() {
		ActionListener inListener = null;
		ActionListener outListener = null;
		DeviceCellRenderer tempDeviceRenderer = null;
		Dimension buttonSizer = new Dimension(60, 20);
		Dimension labelSizer = new Dimension(120, 20);
		Dimension listSizer = new Dimension(180, 120);

		this.setLayout(new BorderLayout());
		inListener = new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				String text = ((JButton)evt.getSource()).getText();

				// Dispatch is by button text, so the labels " >> " and " << " given below must
				// match exactly, spaces included. The same listener serves both input buttons.
				if(text.equals(" >> ")) {
					moveInputsToSelected();
				} else if(text.equals(" << ")) {
					moveSelectedInputsBack();
				}
			}
		};
		outListener = new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				String text = ((JButton)evt.getSource()).getText();

				if(text.equals(" >> ")) {
					moveOutputsToSelected();
				} else if(text.equals(" << ")) {
					moveSelectedOutputsBack();
				}
			}
		};
		// Constructs figures necessary for the layout of the user interface.
		infoLabel = new ErrorLabel("", 0);
		nodeIdLabel = new ErrorLabel("Node Identifier: ");
		nodeIdField = new JTextField();
		nodeIdField.setEditable(false);
		inputsPanel = new JPanel(new GridBagLayout());
		inputsPanel.setOpaque(false);
		inputsPanel.setBorder(new TitledBorder("Device Inputs"));
		availableInputsLabel = new ErrorLabel("Available Inputs", 0);
		availableInputsLabel.setPreferredSize(labelSizer);
		selectedInputsLabel = new ErrorLabel("Selected Inputs", 0);
		selectedInputsLabel.setPreferredSize(labelSizer);
		availableInputsModel = new DefaultListModel();
		selectedInputsModel = new DefaultListModel();
		// One renderer instance is shared by all four lists.
		tempDeviceRenderer = new DeviceCellRenderer();
		availableInputsList = new JList(availableInputsModel);
		availableInputsList.setCellRenderer(tempDeviceRenderer);
		selectedInputsList = new JList(selectedInputsModel);
		selectedInputsList.setCellRenderer(tempDeviceRenderer);
		availableInputsScroll = new JScrollPane(availableInputsList);
		availableInputsScroll.setPreferredSize(listSizer);
		selectedInputsScroll = new JScrollPane(selectedInputsList);
		selectedInputsScroll.setPreferredSize(listSizer);
		addInputButton = new JButton(" >> ");
		addInputButton.addActionListener(inListener);
		addInputButton.setPreferredSize(buttonSizer);
		addInputButton.setMaximumSize(buttonSizer);
		addInputButton.setMinimumSize(buttonSizer);
		removeInputButton = new JButton(" << ");
		removeInputButton.addActionListener(inListener);
		removeInputButton.setPreferredSize(buttonSizer);
		removeInputButton.setMaximumSize(buttonSizer);
		removeInputButton.setMinimumSize(buttonSizer);
		inputsPanel.add(availableInputsLabel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 10), 0, 0));
		inputsPanel.add(selectedInputsLabel, new GridBagConstraints(3, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		inputsPanel.add(availableInputsScroll, new GridBagConstraints(0, 2, 2, 5, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 0, 0, 10), 0, 0));
		// The buttons sit in column 2, between the available list in columns 0–1 and the selected
		// list in columns 3–4. Both lists span rows 2 to 6.
		inputsPanel.add(addInputButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 2, 5, 2), 0, 0));
		inputsPanel.add(removeInputButton, new GridBagConstraints(2, 5, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 2, 10, 2), 0, 0));
		inputsPanel.add(selectedInputsScroll, new GridBagConstraints(3, 2, 2, 5, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 0, 10), 0, 0));
		outputsPanel = new JPanel(new GridBagLayout());
		outputsPanel.setOpaque(false);
		outputsPanel.setBorder(new TitledBorder("Device Outputs"));
		availableOutputsLabel = new ErrorLabel("Available Outputs", 0);
		availableOutputsLabel.setPreferredSize(labelSizer);
		selectedOutputsLabel = new ErrorLabel("Selected Outputs", 0);
		selectedOutputsLabel.setPreferredSize(labelSizer);
		availableOutputsModel = new DefaultListModel();
		selectedOutputsModel = new DefaultListModel();
		availableOutputsList = new JList(availableOutputsModel);
		availableOutputsList.setCellRenderer(tempDeviceRenderer);
		selectedOutputsList = new JList(selectedOutputsModel);
		selectedOutputsList.setCellRenderer(tempDeviceRenderer);
		availableOutputsScroll = new JScrollPane(availableOutputsList);
		availableOutputsScroll.setPreferredSize(listSizer);
		selectedOutputsScroll = new JScrollPane(selectedOutputsList);
		selectedOutputsScroll.setPreferredSize(listSizer);
		addOutputButton = new JButton(" >> ");
		addOutputButton.addActionListener(outListener);
		addOutputButton.setPreferredSize(buttonSizer);
		addOutputButton.setMaximumSize(buttonSizer);
		addOutputButton.setMinimumSize(buttonSizer);
		removeOutputButton = new JButton(" << ");
		removeOutputButton.addActionListener(outListener);
		removeOutputButton.setPreferredSize(buttonSizer);
		removeOutputButton.setMaximumSize(buttonSizer);
		removeOutputButton.setMinimumSize(buttonSizer);
		outputsPanel.add(availableOutputsLabel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 10), 0, 0));
		outputsPanel.add(selectedOutputsLabel, new GridBagConstraints(3, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		outputsPanel.add(availableOutputsScroll, new GridBagConstraints(0, 2, 2, 5, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 0, 0, 10), 0, 0));
		outputsPanel.add(addOutputButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 2, 5, 2), 0, 0));
		outputsPanel.add(removeOutputButton, new GridBagConstraints(2, 5, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 2, 10, 2), 0, 0));
		outputsPanel.add(selectedOutputsScroll, new GridBagConstraints(3, 2, 2, 5, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 0, 10), 0, 0));
		// Finalizes the layout of the main user interface components.
		centerPanel = new JPanel(new GridLayout(2, 1, 5, 5));
		centerPanel.setOpaque(false);
		centerPanel.add(inputsPanel);
		centerPanel.add(outputsPanel);
		topPanel = new JPanel(new GridBagLayout());
		topPanel.setOpaque(false);
		topPanel.add(infoLabel, new GridBagConstraints(0, 0, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		topPanel.add(nodeIdLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		topPanel.add(nodeIdField, new GridBagConstraints(1, 1, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(topPanel, BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);
	}

	/**
	 * Finds the respective insertion index in the given list model for the given device object.
	 */
	private static int findInsertIndex(AbstractDevice inDevice, DefaultListModel inModel) {
		// Returns the index of the first element that equals inDevice, or for which
		// ByteUtils.compareAddresses(inDevice, element) is negative. With no such element it
		// returns the model size; k always equals i. An empty model gives 0, and a three-device
		// model with no match gives 3. Inserting at that index keeps a model ordered by that
		// comparison, provided it already was.
		AbstractDevice tempDevice = null;
		int k = 0;

		for(int i = 0; i < inModel.getSize(); i++, k++) {
			tempDevice = (AbstractDevice)inModel.getElementAt(i);

			// An equal device is not skipped. The new one is placed in front of it, so the same
			// device can be listed twice.
			if(tempDevice.equals(inDevice)) {
				return k;
			} else if(ByteUtils.compareAddresses(inDevice.getAddress(), tempDevice.getAddress()) < 0) {
				return k;
			}
		}
		// No greater address found: append at the end.
		return k;
	}

	/**
	 * Always returns true.
	 */
	public static boolean isSupported() {
		return true;
	}

	/**
	 * Returns a vector of selected inputs.
	 */
	public final Vector getSelectedInputs() {
		// The vector is a new one holding the model's elements in list order. Adding to or
		// removing from it does not change the list.
		Vector selectedInputs = new Vector(0);

		for(int i = 0; i < selectedInputsModel.getSize(); i++) {
			selectedInputs.add((AbstractDevice)selectedInputsModel.getElementAt(i));
		}
		return selectedInputs;
	}

	/**
	 * Returns a vector of selected outputs.
	 */
	public final Vector getSelectedOutputs() {
		Vector selectedOutputs = new Vector(0);

		for(int i = 0; i < selectedOutputsModel.getSize(); i++) {
			selectedOutputs.add((AbstractDevice)selectedOutputsModel.getElementAt(i));
		}
		return selectedOutputs;
	}

	/**
	 * Returns the selected node identifier, or -1 if it cannot be parsed.
	 */
	public final short getNodeId() {
		short nodeId = -1;

		try {
			// The cast keeps only the low 16 bits, so "65535" reads back as -1 and "70000" as
			// 4464. Empty or non-numeric text also yields -1, which cannot be told apart from id
			// 0xFFFF.
			nodeId = (short)Integer.parseInt(nodeIdField.getText());
		} catch(Exception ex) {
		}
		return nodeId;
	}

	/**
	 * Populates the Group Tab Panel's components.
	 */
	private void populate(RoutingTable inRoutingTable, AbstractDevice inDevice) {
		int insertIndex = 0;
		Vector incId = null;
		Vector excId = null;
		Enumeration devices = null;
		ChannelSelection routSel = null;
		ChannelSelection richSel = null;
		AbstractDevice tempDevice = null;
		String devicesCfg = inDevice.getDisplayName();

		// Gets the list of devices in the routing table and initializes the lists of inputs/outputs.
		devicesCfg = devicesCfg.concat(" -- ".concat(inDevice.getAddress().getHostAddress()));
		// The label reads "<display name> -- <host address> -- <type name>".
		devicesCfg = devicesCfg.concat(" -- ".concat(getDeviceTypeName(inDevice)));
		infoLabel.setText(devicesCfg);
		routSel = inRoutingTable.getEntry(inDevice);
		incId = routSel.getIncludedIds();
		excId = routSel.getExcludedIds();
		devices = inRoutingTable.getDevices();
		while(devices.hasMoreElements()) {
			tempDevice = (AbstractDevice)devices.nextElement();
			richSel = inRoutingTable.getEntry(tempDevice);
			// The edited device is not listed itself; it only supplies the node id.
			if(tempDevice.equals(inDevice)) {
				// The default id is shown unsigned, from 0 to 65535, with sign extension masked
				// off. getNodeId turns the text back into the same short, for example "65535" into
				// -1.
				nodeIdField.setText(Integer.toString(((int)routSel.getDefaultId() & 0xFFFF)));
			} else {
				// An id found in both the included and excluded lists goes only to the selected
				// inputs, because included is tested first. The Short wrapper matters:
				// Vector.contains uses equals, and a Short never equals an Integer of the same
				// value. A device in neither list is offered in both available lists.
				if(incId.contains(new Short(richSel.getDefaultId()))) {
					// Searches the respective insert index in the selected inputs list.
					insertIndex = findInsertIndex(tempDevice, selectedInputsModel);
					// Inserts the current item from the routing table.
					selectedInputsModel.add(insertIndex, tempDevice);
				} else if(excId.contains(new Short(richSel.getDefaultId()))) {
					// Searches the respective insert index in the selected outputs list.
					insertIndex = findInsertIndex(tempDevice, selectedOutputsModel);
					// Inserts the current item from the routing table.
					selectedOutputsModel.add(insertIndex, tempDevice);
				} else {
					// Searches the respective insert index in the available inputs list.
					insertIndex = findInsertIndex(tempDevice, availableInputsModel);
					// Inserts the current item from the routing table.
					availableInputsModel.add(insertIndex, tempDevice);
					// Searches the respective insert index in the available outputs list.
					insertIndex = findInsertIndex(tempDevice, availableOutputsModel);
					// Inserts the current item from the routing table.
					availableOutputsModel.add(insertIndex, tempDevice);
				}
			}
		}
		updateButtons();
	}

	/**
	 * Refreshes the Group Tab Panel's components.
	 */
	public final void refresh(RoutingTable inRoutingTable) {
		int insertIndex = 0;
		Vector incId = null;
		Vector excId = null;
		short nodeId = 0;
		Enumeration devices = null;
		AbstractDevice tempDevice = null;
		ChannelSelection routSel = null;

		// The device's own entry is found again through the node id in the text field, so this
		// relies on populate having filled it. An unparsable field gives -1.
		nodeId = getNodeId();
		// Gets the list of devices in the routing table and initializes the lists of inputs/outputs.
		routSel = inRoutingTable.findEntryById(nodeId);
		incId = routSel.getIncludedIds();
		excId = routSel.getExcludedIds();
		// Clearing all four models drops any moves not yet read through getSelectedInputs or
		// getSelectedOutputs.
		selectedInputsModel.clear();
		availableInputsModel.clear();
		selectedOutputsModel.clear();
		availableOutputsModel.clear();
		devices = inRoutingTable.getDevices();
		while(devices.hasMoreElements()) {
			tempDevice = (AbstractDevice)devices.nextElement();
			routSel = inRoutingTable.getEntry(tempDevice);
			// Unlike populate, the device itself is skipped by matching its default id, not by
			// equals.
			if(nodeId != routSel.getDefaultId()) {
				if(incId.contains(new Short(routSel.getDefaultId()))) {
					// Searches the respective insert index in the selected inputs list.
					insertIndex = findInsertIndex(tempDevice, selectedInputsModel);
					// Inserts the current item from the routing table.
					selectedInputsModel.add(insertIndex, tempDevice);
				} else if(excId.contains(new Short(routSel.getDefaultId()))) {
					// Searches the respective insert index in the selected outputs list.
					insertIndex = findInsertIndex(tempDevice, selectedOutputsModel);
					// Inserts the current item from the routing table.
					selectedOutputsModel.add(insertIndex, tempDevice);
				} else {
					// Searches the respective insert index in the available inputs list.
					insertIndex = findInsertIndex(tempDevice, availableInputsModel);
					// Inserts the current item from the routing table.
					availableInputsModel.add(insertIndex, tempDevice);
					// Searches the respective insert index in the available outputs list.
					insertIndex = findInsertIndex(tempDevice, availableOutputsModel);
					// Inserts the current item from the routing table.
					availableOutputsModel.add(insertIndex, tempDevice);
				}
			}
		}
		updateButtons();
	}

	/**
	 * Sets the buttons' enable flag according to the access mode of the database.
	 */
	private void setButtonsEnabledByMode() {
		addInputButton.setEnabled(accessMode != 102);
		removeInputButton.setEnabled(accessMode != 102);
		addOutputButton.setEnabled(accessMode != 102);
		removeOutputButton.setEnabled(accessMode != 102);
	}
}
