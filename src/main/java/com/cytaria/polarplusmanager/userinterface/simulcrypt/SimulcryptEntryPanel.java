/*
 * A form panel that adds or edits one ConnectionConfig tied to a service from SimulcryptConfig.
 * Each constructor sets the mode first, then buildUi creates the widgets (it reads the mode) and
 * populateFields fills them. The caller runs validate with the existing EMM PIDs and entries, then
 * commit copies the fields into the entry, and getEntry hands it back. In the entry, the data id
 * goes into the service id, the EMM PID into the audio PID, the max bitrate into the video PID and
 * Visible into the enabled flag.
 */
package com.cytaria.polarplusmanager.userinterface.simulcrypt;

import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class SimulcryptEntryPanel extends JPanel {

	private ErrorLabel superCasIdLabel;
	private JComboBox superCasIdCombo;

	private ErrorLabel dataIdLabel;
	private JTextField dataIdField;

	private ErrorLabel emmPidLabel;
	private JTextField emmPidField;

	private ErrorLabel maxBitrateLabel;
	private JTextField maxBitrateField;
	
	private ErrorLabel visibleLabel;
	private JCheckBox visibleCheckBox;
	
	/**
	 * Supplies the service list for the combo and the EMM alt port that commit writes as the
	 * scramble mode.
	 */
	private SimulcryptConfig provider;
	/**
	 * Working entry. In edit mode it holds what entry.clone() returned; in add mode it is null
	 * until commit creates one. validate treats a null entry as add mode.
	 */
	private ConnectionConfig entry;
	/**
	 * ADD or EDIT; buildUi reads it, so it must be set before buildUi runs.
	 */
	private byte mode;

	// static constants
	public static final byte ADD = 0x64;
	/**
	 * The two mode values are only compared for equality in this class.
	 */
	public static final byte EDIT = 0x65;

	/**
	 * Edit Simulcrypt entry.
	 * 
	 * @param provider Reference to the Simulcrypt services providing access to
	 * 		configuration and services database.
	 * @param entry Reference to the Simulcrypt entry.
	 */
	public SimulcryptEntryPanel(SimulcryptConfig provider, ConnectionConfig entry) {
		this.entry = null;
		this.provider = provider;
		// The entry argument must not be null, because it is dereferenced here.
		this.entry = entry.clone();
		mode = EDIT;
		// buildUi must follow the mode assignment, and populateFields must follow buildUi because
		// it fills the widgets that buildUi creates.
		buildUi();
		populateFields();
	}

	/**
	 * Add Simulcrypt entry.
	 * 
	 * @param provider Reference to the Simulcrypt services providing access to
	 * 		configuration and services database.
	 */
	public SimulcryptEntryPanel(SimulcryptConfig provider) {
		this.entry = null;
		this.provider = provider;
		// With entry left null, populateFields only fills the service combo.
		mode = ADD;
		buildUi();
		populateFields();
	}
	
	/** Build the entry panel.
	 * 
	 */
	private void buildUi() {
		
		setLayout(new GridBagLayout());
		setOpaque(false);
		
		superCasIdLabel = new ErrorLabel("SuperCAS Id");
		superCasIdCombo = new JComboBox();
		superCasIdCombo.setPreferredSize(new Dimension(200, 20));
		// In edit mode the SuperCAS combo is disabled and the data id is read-only, so those two
		// keys stay fixed while EMM PID, bitrate and Visible can change.
		superCasIdCombo.setRenderer(new SimulcryptCellRenderer(mode == EDIT));
		superCasIdCombo.setEnabled(mode == ADD);

		dataIdLabel = new ErrorLabel("Data Id");
		dataIdField = new JTextField();
		dataIdField.setPreferredSize(new Dimension(80, 20));
		dataIdField.setEditable(mode == ADD);

		emmPidLabel = new ErrorLabel("EMM PID");
		emmPidField = new JTextField();
		emmPidField.setPreferredSize(new Dimension(80, 20));

		maxBitrateLabel = new ErrorLabel("Max. bitrate (kbps.)");
		maxBitrateField = new JTextField();
		maxBitrateField.setPreferredSize(new Dimension(80, 20));

		visibleLabel = new ErrorLabel("Visible");
		visibleCheckBox = new JCheckBox();
		visibleCheckBox.setOpaque(false);

		// display all fields

		int index = 0;

		// Each label sits in column 0 and its control in column 1; index++ on the control moves to
		// the next row only after both are placed.
		add(superCasIdLabel, new GridBagConstraints(0, index, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						5, 0, 0), 0, 0));
		add(superCasIdCombo, new GridBagConstraints(1, index++, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 5), 0, 0));

		add(dataIdLabel, new GridBagConstraints(0, index, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						5, 0, 0), 0, 0));
		add(dataIdField, new GridBagConstraints(1, index++, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						5, 0, 5), 0, 0));

		add(emmPidLabel, new GridBagConstraints(0, index, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						5, 0, 0), 0, 0));
		add(emmPidField, new GridBagConstraints(1, index++, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						5, 0, 5), 0, 0));

		add(maxBitrateLabel, new GridBagConstraints(0, index, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						5, 0, 0), 0, 0));
		add(maxBitrateField, new GridBagConstraints(1, index++, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						5, 0, 5), 0, 0));

		// The last row takes weighty 1, so the extra height collects below it and the rows stay at
		// the top.
		add(visibleLabel, new GridBagConstraints(0, index, 1, 1, 0, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						5, 0, 0), 0, 0));
		add(visibleCheckBox, new GridBagConstraints(1, index++, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						5, 0, 5), 0, 0));
	}

	/** Populate fields with data.
	 *  
	 */
	private void populateFields() {

		// Services are added in the vector's order. Adding the first item to an empty combo makes
		// DefaultComboBoxModel select it.
		Vector services = provider.getServices();

		ServiceDescriptor service;
		Enumeration enumeration = services.elements();
		while (enumeration.hasMoreElements()) {

			service = (ServiceDescriptor) enumeration.nextElement();
			superCasIdCombo.addItem(service);
		}

		if (entry != null) {

			// populate fields

			for (int i = 0; i < superCasIdCombo.getItemCount(); i++) {
				service = (ServiceDescriptor) superCasIdCombo.getItemAt(i);
				if (service.getId() == entry.getId()) {
					superCasIdCombo.setSelectedIndex(i);
					break;
				}
			}

			// Masking with 0xffff shows a negative short as an unsigned 16-bit value. A stored
			// (short) 0x8000, which is -32768, becomes 32768 and displays as "0x8000".
			dataIdField.setText("0x" + Integer.toHexString(0xffff & entry.getServiceId()));
			emmPidField.setText("0x" + Integer.toHexString(0xffff & entry.getAudioPid()));
			// The bitrate is shown in decimal after the same masking, so a stored -1 shows as
			// 65535.
			maxBitrateField.setText(Integer.toString(0xffff & entry.getVideoPid()));
			visibleCheckBox.setSelected(entry.isEnabled());

		}

	}

	/** Read config parameters from UI fields.
	 * 
	 * @return Data id.
	 */
	private int readDataId() {
		
		String text = ""; int id = -1;
		try {
			text = dataIdField.getText();
			if (text.indexOf("x") != -1 || text.indexOf("X") != -1) {
				id = Integer.parseInt(text.substring(2), 16);
			}
			else {
				id = Integer.parseInt(text);
			}
		}
		catch (Exception _ex) { }
		return id;
	}

	/** Read config parameters from UI fields.
	 * 
	 * @return EMM PID.
	 */
	private int readEmmPid() {

		String text = ""; int pid = -1;
		try {
			text = emmPidField.getText();
			if (text.indexOf("x") != -1 || text.indexOf("X") != -1) {
				pid = Integer.parseInt(text.substring(2), 16);
			}
			else {
				pid = Integer.parseInt(text);
			}
		}
		catch (Exception _ex) { }
		return pid;
	}
	
	/** Validate the values of the input fields.
	 * 
	 * @param pids Vector containing EMM PIDs of all Simulcrypt entries.
	 * @return True, if validation succeeds.
	 */
	public final boolean validate(Vector pids, Vector entries) {

		boolean isOk = true;
		
		ServiceDescriptor service = (ServiceDescriptor) superCasIdCombo.getSelectedItem();
		if (service == null) {
			superCasIdLabel.setError(true);
			isOk = false;
		}
		else {
			superCasIdLabel.setError(false);
		}

		// validate data id
		int dataId = readDataId();
		// The accepted data id range is 1..65535, so "0x0" and "65536" are both flagged.
		if (dataId < 1 || dataId > 0xffff) {
			dataIdLabel.setError(true);
			isOk = false;
		}
		else {
			if (service != null) {
				dataIdLabel.setError(false);
				// we also need to check for duplicates
				boolean duplicate = false;
				Enumeration enumeration = entries.elements();
				ConnectionConfig entry;
				while (enumeration.hasMoreElements() && !duplicate) {
					entry = (ConnectionConfig) enumeration.nextElement();
					// A duplicate is another entry with the same SuperCAS id and data id. In edit
					// mode, an entry whose audio PID equals this entry's stored one counts as this
					// entry itself, so saving unchanged values passes.
					if (entry.getId() == service.getId() &&
							entry.getServiceId() == dataId) {
						if (this.entry == null ||
								this.entry.getAudioPid() != entry.getAudioPid()) {
							// NOT the same entry
							duplicate = true;
						}
					}
				}
				if (duplicate) {
					// The dialog is modal; validation continues once it is dismissed.
					JOptionPane.showOptionDialog(null,
							"The value of the Data Id already exits for the same SuperCAS Id",
							"Error", JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions,
							UiConstants.okOptions[0]);
					dataIdLabel.setError(true);
					isOk = false;
				}
				else {
					dataIdLabel.setError(false);
				}
			}
			else {
				dataIdLabel.setError(false);
			}
		}

		// validate EMM PID
		int pid = readEmmPid();
		// The EMM PID must lie in 32..8191 inclusive.
		if (pid < 32 || pid > 8191) {
			emmPidLabel.setError(true);
			isOk = false;
		}
		else {
			if (this.entry != null) {
				// remove this entry to allow for unchanged original value
				pids.remove(new Short(this.entry.getAudioPid()));
			}
			// The cast makes the int autobox to Short, which is needed because an Integer never
			// equals the Short elements stored in the vector.
			if (pids.contains((short) pid)) {
				JOptionPane.showOptionDialog(null,
						"The value of the EMM PID already exits",
						"Error", JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);
				emmPidLabel.setError(true);
				isOk = false;
			}
			else {
				emmPidLabel.setError(false);
			}
		}

		// validate maximum bitrate
		try {
			// Only decimal is accepted for the bitrate, so "0x10" fails to parse; the range is
			// 1..65535.
			int bitrate = Integer.parseInt(maxBitrateField.getText());
			if (bitrate <= 0 || bitrate > 0xffff) throw new Exception();
			maxBitrateLabel.setError(false);
		}
		catch (Exception _ex) {
			maxBitrateLabel.setError(true);
			isOk = false;
		}

		return isOk;

	}

	/**
	 * Run only after validate returns true. A null selection throws NullPointerException and bad
	 * bitrate text throws NumberFormatException. Values above 32767 wrap when cast to short (65535
	 * becomes -1); populateFields masks them back for display.
	 */
	public final void commit() {

		if (entry == null) {
			entry = new ConnectionConfig();
		}

		ServiceDescriptor service = (ServiceDescriptor) superCasIdCombo.getSelectedItem();
		entry.setId(service.getId());
		entry.setServiceId((short) readDataId());
		entry.setAudioPid((short) readEmmPid());
		entry.setVideoPid((short) Integer.parseInt(maxBitrateField.getText()));
		entry.setEnabled(visibleCheckBox.isSelected());
		entry.setScrambleMode((byte) provider.getEmmAltPort());
	}

	/** Clear temporary storage.
	 * 
	 */
	public final void clearEntry() {
		// Afterwards getEntry returns null, validate treats the panel as add mode, and the next
		// commit creates a new ConnectionConfig.
		entry = null;
	}

	/** Returns the contents of temporary storage.
	 * 
	 * @return Entry in internal storage.
	 */
	public final ConnectionConfig getEntry() {
		// Returns the working object itself; in add mode it is null until commit runs.
		return entry;
	}
}
