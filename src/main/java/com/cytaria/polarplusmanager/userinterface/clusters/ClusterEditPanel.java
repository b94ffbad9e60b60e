/*
 * Swing form for creating, viewing or editing a cluster: a name, a device type, two picked device
 * sets (main and reserve), a working mode and, for the automatic mode, a delay. Choosing a type
 * fills two shared pools of candidate devices. The >> and << buttons move devices between a pool
 * and its picked list, and a device picked for either role leaves both pools. loadConfig must run
 * after construction to seed the form, and it triggers the device refresh through the type combo.
 * validateInput should pass before buildConfig, which parses the delay without checking it.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressBook;
import com.cytaria.polarplusmanager.dao.DefaultGroup;
import com.cytaria.polarplusmanager.dao.DeviceList;
import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.dao.NoneType;
import com.cytaria.polarplusmanager.dao.NumberedGroup;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class ClusterEditPanel extends PaintedPanel {
	/**
	 * Mode code fixed at construction: 100 makes buildConfig create a new book, 101 makes it
	 * refill the book given to loadConfig, and 102 disables every input in updateEditability.
	 */
	private int panelMode;
	/**
	 * Book last passed to loadConfig, or the one created by buildConfig in mode 100; buildConfig
	 * fills and returns this same object.
	 */
	private AddressBook config;

	private ErrorLabel nameError;
	private JTextField nameField;

	private ErrorLabel typeError;
	private JComboBox typeCombo;

	private ErrorLabel mainError;
	private DefaultListModel mainModel;
	private JList mainList;
	private JScrollPane mainScroll;
	private JButton addMainButton, removeMainButton;
	private DefaultListModel mainSelectedModel;
	private JList mainSelectedList;
	private JScrollPane mainSelectedScroll;

	private ErrorLabel reserveError;
	private DefaultListModel reserveModel;
	private JList reserveList;
	private JScrollPane reserveScroll;
	private JButton addReserveButton, removeReserveButton;
	private DefaultListModel reserveSelectedModel;
	private JList reserveSelectedList;
	private JScrollPane reserveSelectedScroll;

	private ErrorLabel modeError;
	private JComboBox modeCombo;

	private ErrorLabel delayError;
	private JTextField delayField;

	/**
	 * Only builds the widgets and sets editability; no device refresh runs here, so the pools stay
	 * empty until loadConfig selects a type.
	 */
	public ClusterEditPanel(final ActionListener listener, final int mode) {
		super();

		panelMode = mode;

		try {
			buildLayout(listener);
			updateEditability();
		} catch (Exception e) {
			// Do nothing
		}
	}

	private void buildLayout(final ActionListener listener) {
		// Fields layout
		nameError = new ErrorLabel("Cluster Name", SwingConstants.LEFT);
		nameField = new JTextField();

		typeError = new ErrorLabel("Device Type", SwingConstants.LEFT);
		typeCombo = new JComboBox();
		typeCombo.setRenderer(new EncoderTypeRenderer(panelMode == 102));
		// Only one type is offered. Adding it to the empty combo selects it before the listeners
		// below are attached, so construction does not call refreshDevices while the list models
		// are still null.
		typeCombo.addItem((byte) 48);
		// Any type selection, including the programmatic one in loadConfig, rebuilds all four
		// device lists, because JComboBox fires action events on setSelectedIndex even when the
		// index does not change.
		typeCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				refreshDevices();
			}
		});
		// Type changes are also forwarded to the caller's listener.
		typeCombo.addActionListener(listener);

		// List layout
		HostRenderer renderer = new HostRenderer();

		mainError = new ErrorLabel("List Main Devices", SwingConstants.LEFT);
		// mainModel and reserveModel are the pools of available devices. After a refresh both hold
		// the same devices, so one device shows in each pool at once.
		mainModel = new DefaultListModel();
		mainList = new JList(mainModel);
		mainList.setCellRenderer(renderer);
		mainScroll = new JScrollPane(mainList);
		addMainButton = new JButton(">>");
		addMainButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				moveToMain();
			}
		});
		removeMainButton = new JButton("<<");
		removeMainButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				returnFromMain();
			}
		});

		mainSelectedModel = new DefaultListModel();
		mainSelectedList = new JList(mainSelectedModel);
		mainSelectedList.setCellRenderer(renderer);
		mainSelectedScroll = new JScrollPane(mainSelectedList);

		reserveError = new ErrorLabel("List Reserve Devices", SwingConstants.LEFT);
		reserveModel = new DefaultListModel();
		reserveList = new JList(reserveModel);
		reserveList.setCellRenderer(renderer);
		reserveScroll = new JScrollPane(reserveList);
		addReserveButton = new JButton(">>");
		addReserveButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				moveToReserve();
			}
		});
		removeReserveButton = new JButton("<<");
		removeReserveButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				returnFromReserve();
			}
		});

		reserveSelectedModel = new DefaultListModel();
		reserveSelectedList = new JList(reserveSelectedModel);
		reserveSelectedList.setCellRenderer(renderer);
		reserveSelectedScroll = new JScrollPane(reserveSelectedList);

		// Mode Layout
		modeError = new ErrorLabel("Working Mode", SwingConstants.LEFT);
		modeCombo = new JComboBox();
		modeCombo.setRenderer(new ComboRenderer(panelMode == 102));
		// The order matters: validateInput, buildConfig and loadConfig identify modes by index 0,
		// 1 and 2, not by their text.
		modeCombo.insertItemAt("AUTOMATIC", 0);
		modeCombo.insertItemAt("SEMI-AUTOMATIC", 1);
		modeCombo.insertItemAt("MANUAL", 2);
		// Only index 0 shows the delay row.
		modeCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				updateDelayVisibility();
			}
		});

		// Delay Layout
		delayError = new ErrorLabel("Delay (seconds):", SwingConstants.LEFT);
		delayField = new JTextField();

		// Panel layout
		setLayout(new GridBagLayout());

		// Name
		add(nameError, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		add(nameField, new GridBagConstraints(1, 0, 4, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

		// Type
		add(typeError, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		add(typeCombo, new GridBagConstraints(1, 1, 4, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

		// Main Devices
		add(mainError, new GridBagConstraints(0, 2, 5, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		add(mainScroll, new GridBagConstraints(0, 3, 2, 2, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		// Both buttons have weighty 1.0 and are anchored SOUTH then NORTH, so their two rows share
		// the extra height and the buttons meet in the middle of the lists' height.
		add(addMainButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
		add(removeMainButton, new GridBagConstraints(2, 4, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
		add(mainSelectedScroll, new GridBagConstraints(3, 3, 2, 2, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));

		// Reserve Devices
		add(reserveError, new GridBagConstraints(0, 5, 5, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		add(reserveScroll, new GridBagConstraints(0, 6, 2, 2, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		add(addReserveButton, new GridBagConstraints(2, 6, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
		add(removeReserveButton, new GridBagConstraints(2, 7, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
		add(reserveSelectedScroll, new GridBagConstraints(3, 6, 2, 2, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

		// Mode
		add(modeError, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(modeCombo, new GridBagConstraints(1, 8, 4, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		// Delay
		add(delayError, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(delayField, new GridBagConstraints(1, 9, 4, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
	}

	/**
	 * enable is true only in mode 102, and every control receives its negation, so that mode locks
	 * all inputs.
	 */
	private void updateEditability() {
		boolean enable;

		enable = panelMode == 102;

		nameField.setEditable(!enable);
		typeCombo.setEnabled(!enable);
		addMainButton.setEnabled(!enable);
		removeMainButton.setEnabled(!enable);
		addReserveButton.setEnabled(!enable);
		removeReserveButton.setEnabled(!enable);
		modeCombo.setEnabled(!enable);
		delayField.setEditable(!enable);
	}

	/**
	 * Empties all four lists, including the picked ones. It then refills both pools from
	 * DeviceManager with the devices of the selected type. For type 48 a device is skipped unless
	 * DeviceManager reports it linked. Any earlier picks are lost, which is why loadConfig picks
	 * devices only after selecting the type.
	 */
	private void refreshDevices() {
		Byte type;
		DeviceManager manager;
		AbstractDevice device;

		mainModel.clear();
		mainSelectedModel.clear();
		reserveModel.clear();
		reserveSelectedModel.clear();

		// Requires a selected item; it is the Byte added in buildLayout.
		type = (Byte) typeCombo.getSelectedItem();
		for (Enumeration e = ((manager = DeviceManager.getInstance()).getDevicesByType(type.byteValue())).elements(); e.hasMoreElements();) {
			device = (AbstractDevice) e.nextElement();
			if (type.byteValue() == 48) {
				if (!DeviceManager.getInstance().isDeviceLinked((EncoderDevice) device)) {
					continue;
				}
			}

			mainModel.addElement(device);
			reserveModel.addElement(device);
		}
	}

	/**
	 * Moves the devices selected in the main pool to the main picked list and removes them from
	 * both pools, so a device cannot be picked for both main and reserve.
	 */
	private void moveToMain() {
		Object objs[];
		AbstractDevice device;

		objs = mainList.getSelectedValues();
		for (int i = 0;i < objs.length;i++) {
			device = (AbstractDevice) objs[i];
			mainModel.removeElement(device);
			reserveModel.removeElement(device);
			mainSelectedModel.addElement(device);
		}
	}

	/**
	 * Returned devices are appended to the end of both pools; their earlier position is not
	 * restored.
	 */
	private void returnFromMain() {
		Object objs[];
		AbstractDevice device;

		objs = mainSelectedList.getSelectedValues();
		for (int i = 0;i < objs.length;i++) {
			device = (AbstractDevice) objs[i];
			mainSelectedModel.removeElement(device);
			mainModel.addElement(device);
			reserveModel.addElement(device);
		}
	}

	/**
	 * Same as moveToMain, but reads the reserve pool's selection and fills the reserve picked
	 * list.
	 */
	private void moveToReserve() {
		Object objs[];
		AbstractDevice device;

		objs = reserveList.getSelectedValues();
		for (int i = 0;i < objs.length;i++) {
			device = (AbstractDevice) objs[i];
			mainModel.removeElement(device);
			reserveModel.removeElement(device);
			reserveSelectedModel.addElement(device);
		}
	}

	private void returnFromReserve() {
		Object objs[];
		AbstractDevice device;

		objs = reserveSelectedList.getSelectedValues();
		for (int i = 0;i < objs.length;i++) {
			device = (AbstractDevice) objs[i];
			reserveSelectedModel.removeElement(device);
			mainModel.addElement(device);
			reserveModel.addElement(device);
		}
	}

	/**
	 * Index 0 shows the delay label and field; indexes 1 and 2, or no selection (-1), hide them.
	 */
	private void updateDelayVisibility() {
		switch (modeCombo.getSelectedIndex()) {
		case 0:
			delayError.setVisible(true);
			delayField.setVisible(true);
			break;

		default:
			delayError.setVisible(false);
			delayField.setVisible(false);
			break;
		}
	}

	/**
	 * Checks every rule without stopping at the first failure, so each ErrorLabel shows its own
	 * state. Returns true only when all pass: a non-empty name, at least one main and one reserve
	 * device, a selected mode and, for index 0, a whole-number delay from 0 to 180.
	 */
	public final boolean validateInput() {
		boolean state;
		int index;
		int value;

		state = true;
		if (nameField.getText().equals("")) {
			state = false;
			nameError.setError(true);
		} else {
			nameError.setError(false);
		}

		if (mainSelectedModel.size() == 0) {
			state = false;
			mainError.setError(true);
		} else {
			mainError.setError(false);
		}

		if (reserveSelectedModel.size() == 0) {
			state = false;
			reserveError.setError(true);
		} else {
			reserveError.setError(false);
		}

		if ((index = modeCombo.getSelectedIndex()) == -1) {
			state = false;
			modeError.setError(true);
		} else {
			modeError.setError(false);

			if (index == 0) {
				try {
					// Example: "45" passes, while "200", "-1", "4.5" or an empty field reach the
					// catch and mark the delay as wrong.
					value = Integer.parseInt(delayField.getText());
					if ((value < 0) || (value > 180)) {
						throw new Exception();
					}

					delayError.setError(false);
				} catch (Exception e) {
					state = false;
					delayError.setError(true);
				}
			} else {
				delayError.setError(false);
			}
		}

		return (state);
	}

	/**
	 * Copies the main picked list, in display order, into a new Vector.
	 */
	public final Vector getMainDevices() {
		Vector devices;
		Enumeration elements;

		devices = new Vector(0);
		for (elements = mainSelectedModel.elements();elements.hasMoreElements();) {
			devices.add((AbstractDevice) elements.nextElement());
		}

		return (devices);
	}

	public final Vector getReserveDevices() {
		Vector devices;
		Enumeration elements;

		devices = new Vector(0);
		for (elements = reserveSelectedModel.elements();elements.hasMoreElements();) {
			devices.add((AbstractDevice) elements.nextElement());
		}

		return (devices);
	}

	/**
	 * Mode 100 creates a new book: a DeviceList for type 48, an AddressBook otherwise. Mode 101
	 * writes into the book from loadConfig, and any other mode returns config untouched. In modes
	 * 100 and 101 the book gets the name, the main devices as items, the reserve devices as mapped
	 * items, and a group object chosen by mode index.
	 */
	public final AddressBook buildConfig() {
		short delay;
		NumberedGroup numberedGroup;
		DefaultGroup defaultGroup;
		NoneType noneType;

		switch (panelMode) {
		case 100:
		case 101:
			if (panelMode == 100) {
			    switch (((Byte) typeCombo.getSelectedItem()).byteValue()) {
			    case 48:
			        config = new DeviceList();
			        break;

			    default:
			        config = new AddressBook();
			        break;
			    }
			}

			config.setName(nameField.getText());
			config.setItems(getMainDevices());
			config.setMappedItems(getReserveDevices());

			// Index 0 builds a NumberedGroup from the delay, 1 a DefaultGroup and 2 a NoneType.
			// With no selection the existing group is kept. The delay is parsed unchecked, so
			// validateInput must have passed; values from 0 to 180 fit the short cast unchanged.
			switch (modeCombo.getSelectedIndex()) {
			case 0:
				delay = (short) Integer.parseInt(delayField.getText());
				numberedGroup = new NumberedGroup(delay);
				config.setGroup(numberedGroup);
				break;

			case 1:
				defaultGroup = new DefaultGroup();
				config.setGroup(defaultGroup);
				break;

			case 2:
				noneType = new NoneType();
				config.setGroup(noneType);
				break;
            }

			return (config);
		}

		return (config);
	}

	/**
	 * Stores the book for buildConfig and copies it into the controls. With null it only selects
	 * the first type, which refreshes the pools, and SEMI-AUTOMATIC, which hides the delay row.
	 */
	public final void loadConfig(final AddressBook config) {
		int value;
		Enumeration devices;
		AbstractDevice device;
		NumberedGroup numberedGroup;

		this.config = config;
		if (config == null) {
			typeCombo.setSelectedIndex(0);
			modeCombo.setSelectedIndex(1);
			return;
		}

		nameField.setText(config.getName());
		// The type is taken from the first item, so the book needs at least one item. If no combo
		// entry matches, the selection and the pools stay as they were.
		value = ((AbstractDevice) config.getItems().nextElement()).getDeviceType();
		for (int i = 0;i < typeCombo.getItemCount();i++) {
			if (((Byte) typeCombo.getItemAt(i)).byteValue() == value) {
				// Selecting the type runs refreshDevices. This must happen before the loops below,
				// since it clears the picked lists.
				typeCombo.setSelectedIndex(i);
				break;
			}
		}

		// Picked devices are removed from both pools by equals. A device missing from the pools is
		// still added to the picked list.
		for (devices = config.getItems();devices.hasMoreElements();) {
			device = (AbstractDevice) devices.nextElement();
			mainModel.removeElement(device);
			reserveModel.removeElement(device);
			mainSelectedModel.addElement(device);
		}

		for (devices = config.getMappedItems();devices.hasMoreElements();) {
			device = (AbstractDevice) devices.nextElement();
			mainModel.removeElement(device);
			reserveModel.removeElement(device);
			reserveSelectedModel.addElement(device);
		}

		// Reverses buildConfig's mapping: group value 0 selects MANUAL (index 2), 1 selects
		// SEMI-AUTOMATIC, and 2 selects AUTOMATIC, with the delay taken from the NumberedGroup's
		// getGroupId. Any other value leaves the mode as it was.
		switch (config.getGroup().getValue()) {
		case 0:
			modeCombo.setSelectedIndex(2);
			break;

		case 1:
			modeCombo.setSelectedIndex(1);
			break;

		case 2:
			modeCombo.setSelectedIndex(0);
			numberedGroup = (NumberedGroup) config.getGroup();
			delayField.setText(Integer.toString(numberedGroup.getGroupId()));
			break;
        }
	}
}
