/*
 * Shows a group's identifier and two device lists, available and in-group, with buttons that move
 * the selected devices between them. setGroup fills both models from the device manager's list and
 * the group's entries. addDevices and removeDevices move items and place each at the position
 * findInsertIndex computes from the device addresses, and getGroupDevices reads the in-group list
 * back out. Listeners added through addListDataListener watch only the in-group model, so they see
 * every insert or removal, whether it comes from a move or from setGroup. The models exist only
 * after buildLayout has run, so the constructor must finish before setGroup is called.
 */
package com.cytaria.polarplusmanager.userinterface.groups;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.DeviceManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import javax.swing.SwingConstants;
import javax.swing.event.ListDataListener;

/**
 * Wizard panel to choose which devices belong to a group.
 */
public final class GroupPanel extends JPanel {
	private ErrorLabel groupIdLabel;
	private JTextField groupIdField;
	private JPanel listsPanel;
	private ErrorLabel availableLabel;
	private ErrorLabel groupDevicesLabel;
	private JList availableList;
	private JList groupDevicesList;
	/**
	 * Holds AbstractDevice objects, inserted at positions from findInsertIndex; the in-group model
	 * below works the same way.
	 */
	private DefaultListModel availableModel;
	/**
	 * This is the only model whose changes reach listeners added through addListDataListener, and
	 * it is the source for getGroupDevices.
	 */
	private DefaultListModel groupDevicesModel;
	private JScrollPane availableScroll;
	private JScrollPane groupDevicesScroll;
	private JButton addButton;
	private JButton removeButton;
	/**
	 * When this is 102, the buttons are disabled once in updateButtons and never touched again.
	 * With any other value they follow the list sizes.
	 */
	private int mode;

	/**
	 * Constructor for {@link GroupPanel}.
	 * 
	 * @param mode
	 *            of the panel; in mode 102 the device lists cannot be
	 *            edited.
	 */
	public GroupPanel(int mode) {
		super();
		this.mode = mode;

		// buildLayout creates the buttons, so it must run before updateButtons enables or disables
		// them.
		try {
			buildLayout();
			updateButtons();
		} catch (Exception ex) {

		}
	}

	/**
	 * This method adds the selected devices from the 'available' list in the
	 * 'selected' devices list.
	 */
	private void addDevices() {
		int index = 0;

		// A result of -1 means nothing is selected; the warning is shown and nothing moves.
		index = availableList.getSelectedIndex();
		if (index == -1) {
			JOptionPane.showOptionDialog(this,
					"Please, select one item from the 'Available Devices' list.",
					"Devices Selection", JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null,
					UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		} else {
			Object[] values = availableList.getSelectedValues();
			// Each selected device is removed from the available model, and its position in the
			// group model is computed again, so earlier inserts in this loop shift later positions
			// correctly.
			for (int c = values.length - 1; c >= 0; c--) {
				availableModel.removeElement((AbstractDevice) values[c]);
				index = findInsertIndex((AbstractDevice) values[c],
						groupDevicesModel);
				groupDevicesModel.add(index, (AbstractDevice) values[c]);
			}
			// The add button turns off once nothing is left to add, and the remove button turns on
			// once the group has at least one device.
			if (mode != 102) {
				if (availableModel.getSize() == 0) {
					addButton.setEnabled(false);
				}
				if (groupDevicesModel.getSize() > 0) {
					removeButton.setEnabled(true);
				}
			}
			// Clear the selection
			groupDevicesList.clearSelection();
			availableList.clearSelection();
		}
	}

	/**
	 * Remove the selected devices from the group.
	 */
	private void removeDevices() {
		int index = 0;

		index = groupDevicesList.getSelectedIndex();
		if (index == -1) {
			JOptionPane.showOptionDialog(this,
					"Please, select one item from the 'Selected Devices' list.",
					"Devices Deselection", JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null,
					UiConstants.okOptions, UiConstants.okOptions[0]);
		} else {
			// This mirrors addDevices: each selected device goes back into the available model at
			// its computed position.
			Object[] values = groupDevicesList.getSelectedValues();
			for (int c = values.length - 1; c >= 0; c--) {
				groupDevicesModel.removeElement((AbstractDevice) values[c]);
				index = findInsertIndex((AbstractDevice) values[c],
						availableModel);
				availableModel.add(index, (AbstractDevice) values[c]);
			}
			// The remove button turns off when the group empties, and the add button turns on when
			// any device is available.
			if (mode != 102) {
				if (groupDevicesModel.getSize() == 0) {
					removeButton.setEnabled(false);
				}
				if (availableModel.getSize() > 0) {
					addButton.setEnabled(true);
				}
			}
			// Clear the selection
			groupDevicesList.clearSelection();
			availableList.clearSelection();
		}
	}

	/**
	 * This method is used to build the layout.
	 */
	private void buildLayout() {
		setOpaque(false);
		setLayout(new GridBagLayout());

		// The action is chosen by button text, so the " >> " and " << " strings, spaces included,
		// must stay identical to the labels set below; otherwise a click does nothing.
		ActionListener buttonsListener = new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent event) {
				JButton btSource = null;
				btSource = (JButton) event.getSource();
				if ((btSource.getText()).equals(" >> ")) {
					addDevices();
				} else if ((btSource.getText()).equals(" << ")) {
					removeDevices();
				}
			}
		};

		groupIdLabel = new ErrorLabel("Group Identifier: ", SwingConstants.LEFT);
		groupIdField = new JTextField();
		groupIdField.setEditable(false);

		listsPanel = new JPanel(new GridBagLayout());
		listsPanel.setOpaque(false);

		// Preferred sizes in pixels for the list labels, scroll panes and buttons.
		Dimension labSize = new Dimension(120, 20);
		Dimension lisSize = new Dimension(180, 150);
		Dimension butSize = new Dimension(60, 20);

		availableLabel = new ErrorLabel("Available Devices",
				SwingConstants.CENTER);
		availableLabel.setPreferredSize(labSize);
		groupDevicesLabel = new ErrorLabel("Devices in Group",
				SwingConstants.CENTER);
		groupDevicesLabel.setPreferredSize(labSize);

		availableModel = new DefaultListModel();
		groupDevicesModel = new DefaultListModel();

		// Sharing one renderer is possible because it resets every property on each call.
		DeviceCellRenderer cellRenderer = new DeviceCellRenderer();
		availableList = new JList(availableModel);
		availableList.setCellRenderer(cellRenderer);
		groupDevicesList = new JList(groupDevicesModel);
		groupDevicesList.setCellRenderer(cellRenderer);

		addButton = new JButton(" >> ");
		addButton.addActionListener(buttonsListener);
		addButton.setPreferredSize(butSize);
		addButton.setMaximumSize(butSize);
		addButton.setMinimumSize(butSize);

		removeButton = new JButton(" << ");
		removeButton.addActionListener(buttonsListener);
		removeButton.setPreferredSize(butSize);
		removeButton.setMaximumSize(butSize);
		removeButton.setMinimumSize(butSize);

		availableScroll = new JScrollPane(availableList);
		availableScroll.setPreferredSize(lisSize);
		groupDevicesScroll = new JScrollPane(groupDevicesList);
		groupDevicesScroll.setPreferredSize(lisSize);

		// Inner grid: columns 0-1 hold the available list and columns 3-4 the group list, with
		// their labels in row 1 and the lists spanning rows 2-6; column 2 holds the add button in
		// row 3 and the remove button in row 5.
		listsPanel.add(availableLabel, new GridBagConstraints(0, 1, 2, 1, 1.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(2, 0, 0, 10), 0, 0));
		listsPanel.add(groupDevicesLabel, new GridBagConstraints(3, 1, 2, 1,
				1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(2, 0, 0, 0), 0, 0));
		listsPanel.add(availableScroll, new GridBagConstraints(0, 2, 2, 5, 1.0,
				1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(2, 0, 0, 10), 0, 0));
		listsPanel.add(addButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(10, 2, 5, 2), 0, 0));
		listsPanel.add(removeButton, new GridBagConstraints(2, 5, 1, 1, 0.0,
				1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 2, 10, 2), 0, 0));
		listsPanel.add(groupDevicesScroll, new GridBagConstraints(3, 2, 2, 5,
				1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(2, 10, 0, 10), 0, 0));

		// Outer grid: row 0 holds the read-only identifier label and field, and the lists panel
		// fills the rows below.
		add(groupIdLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 10, 2, 0), 0, 0));
		add(groupIdField, new GridBagConstraints(2, 0, 3, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 2, 2, 10), 0, 0));
		add(listsPanel, new GridBagConstraints(0, 1, 5, 5, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(2, 10, 2, 10), 0, 0));
	}

	/**
	 * Finds sorted index location.
	 * 
	 * @param device
	 *            is the {@link AbstractDevice}.
	 * @param list
	 *            is the {@link DefaultListModel}.
	 * @return the index.
	 */
	private static int findInsertIndex(AbstractDevice device,
			DefaultListModel list) {
		// Returns the index of the first entry that equals the device or for which
		// compareAddresses(device, entry) is negative, or the list size if there is none. An empty
		// list gives 0. With entries whose comparisons give 1, 1, -1, the result is 2. An entry
		// that is already present returns its own index, and a different device whose comparison
		// gives 0 goes after it.
		AbstractDevice currentDevice = null;

		int index = 0;
		for (int i = 0; i < list.getSize(); i++) {
			currentDevice = (AbstractDevice) list.getElementAt(i);
			if (currentDevice.equals(device)) {
				return index;
			}
			if (ByteUtils.compareAddresses(device.getAddress(),
					currentDevice.getAddress()) < 0) {
				return index;
			}
			index += 1;
		}
		return index;
	}

	/**
	 * Sets the group into the group panel.
	 * 
	 * @param group
	 *            is the group ({@link RoutingTable})
	 */
	public final void setGroup(RoutingTable group) {
		AbstractDevice currentDevice = null;

		// A null group leaves the field and both lists as they were.
		if (group == null) {
			return;
		} else {
			groupIdField.setText(Integer.toString(group.getKind()));
		}

		// Updating the ListModels.
		DeviceManager deviceManager = DeviceManager.getInstance();
		Vector devices = deviceManager.getDevices();

		// Only the available model is cleared here; the group model keeps its earlier items, and
		// the contains checks below stop them being added twice.
		availableModel.clear();
		if (devices.size() > 0) {
			// Devices of types 48 and 64 are never listed; the others go to
			// the group list when the group has an entry for them, else to
			// the available list when they have no network settings.
			for (Enumeration enumAllDevices = devices.elements(); enumAllDevices
					.hasMoreElements();) {
				currentDevice = (AbstractDevice) enumAllDevices.nextElement();
				// Types 48 and 64 are skipped.
				switch (currentDevice.getDeviceType()) {
				case 48:
					// Fall through.
				case 64:
					// Nothing here.
					break;
				default:
					// A device with no group entry but with network settings ends up in neither
					// list.
					if (group.getEntry(currentDevice) == null
							&& currentDevice.getNetworkSettings() == null) {
						int index = findInsertIndex(currentDevice, availableModel);
						availableModel.add(index, currentDevice);
					} else if (group.getEntry(currentDevice) != null
							&& !groupDevicesModel.contains(currentDevice)) {
						int index = findInsertIndex(currentDevice,
								groupDevicesModel);
						groupDevicesModel.add(index, currentDevice);
					}
					break;
				}
			}
			// A second pass appends the group's own devices of type -1 to the end of the list,
			// without sorting, unless they are already listed.
			for (Enumeration enumGroupDevices = group.getDevices(); enumGroupDevices
					.hasMoreElements();) {
				currentDevice = (AbstractDevice) enumGroupDevices
						.nextElement();
				if (currentDevice.getDeviceType() == -1
						&& !groupDevicesModel.contains(currentDevice)) {
					groupDevicesModel.addElement(currentDevice);
				}
			}
		} else {
			// An empty device list from the manager empties both lists.
			groupDevicesModel.clear();
			availableModel.clear();
		}

		// Outside mode 102, each button is enabled exactly when its source list is not empty.
		if (mode != 102) {
			addButton.setEnabled((availableModel.getSize() == 0) ? false : true);
			removeButton.setEnabled((groupDevicesModel.getSize() == 0) ? false
					: true);
		}
	}

	/**
	 * This method updates the buttons; in mode 102 they stay disabled.
	 */
	private void updateButtons() {
		addButton.setEnabled((mode == 102) ? false : true);
		removeButton.setEnabled((mode == 102) ? false : true);
	}

	/**
	 * Retrieves this devices into this group.
	 * 
	 * @return all the devices.
	 */
	public final Vector<Object> getGroupDevices() {
		// Builds a new Vector in list display order, so later changes to the model do not affect
		// the result.
		Vector<Object> devices = new Vector<Object>(0);

		for (int i = 0; i < groupDevicesModel.getSize(); i++) {
			devices.add((AbstractDevice) groupDevicesModel.getElementAt(i));
		}
		return devices;
	}

	/**
	 * Adds a {@link ListDataListener} into the panel.
	 * 
	 * @param listener
	 *            is the {@link ListDataListener}.
	 */
	public final void addListDataListener(ListDataListener listener) {
		// Only the group model is observed; changes to the available list send no events.
		groupDevicesModel.addListDataListener(listener);
	}
}
