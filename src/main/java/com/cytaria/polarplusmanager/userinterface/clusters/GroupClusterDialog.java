/*
 * Modal dialog that shows one cluster device in a form, lets the user pick its name, two groups,
 * an ASI switch and a working mode, and writes the choices back into the same cluster object on
 * OK. Each constructor sets dialogMode (100 create, 101 modify, 102 view) and the cluster field,
 * then calls buildUi, which creates the widgets and fills the group and switch boxes from
 * DeviceManager, and then loadCluster, which selects the cluster's stored values. Selecting a
 * switch refills the mode box through onAsiChanged, and selecting a mode shows or hides the delay
 * input through onModeChanged. OK runs validateInput and, if it passes, copies the form into the
 * cluster and hides the dialog. Cancel or closing the window sets cluster to null, so getCluster
 * returns either the edited cluster or null.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarplusmanager.dao.Asw3000Device;
import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.DefaultGroup;
import com.cytaria.polarplusmanager.dao.MappingTable;
import com.cytaria.polarplusmanager.dao.NoneType;
import com.cytaria.polarplusmanager.dao.NumberedGroup;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.ServiceInfo;
import com.cytaria.polarplusmanager.dao.ThreeType;
import com.cytaria.polarplusmanager.log.TraceLog;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Dialog for creating, modifying and viewing {@link ClusterDevice} instances.
 */
public final class GroupClusterDialog extends JDialog {
	/**
	 * UI component
	 */
	private JPanel mainPanel;
	/**
	 * UI component
	 */
	private ErrorLabel clusterNameLabel;
	/**
	 * UI component
	 */
	private JTextField clusterNameField;
	/**
	 * UI component
	 */
	private ErrorLabel mainGroupLabel;
	/**
	 * UI component
	 */
	private JComboBox mainGroupBox;
	/**
	 * UI component
	 */
	private ErrorLabel reserveGroupLabel;
	/**
	 * UI component
	 */
	private JComboBox reserveGroupBox;
	/**
	 * UI component
	 */
	private ErrorLabel asiLabel;
	/**
	 * UI component
	 */
	private JComboBox asiBox;
	/**
	 * UI component
	 */
	private ErrorLabel modeLabel;
	/**
	 * UI component
	 */
	private JComboBox modeBox;
	/**
	 * UI component
	 */
	private ErrorLabel delayLabel;
	/**
	 * UI component
	 */
	private JTextField delayField;
	/**
	 * UI container
	 */
	private JPanel buttonPanel;
	/**
	 * UI component
	 */
	private JButton okButton;
	/**
	 * UI component
	 */
	private JButton cancelButton;

	/**
	 * dialog mode
	 */
	private int dialogMode;

	/**
	 * cluster device
	 */
	private ClusterDevice cluster;

	/**
	 * Constructor.
	 * Opens the dialog in create mode.
	 * @param caller parent {@link JFrame}
	 */
	public GroupClusterDialog(final JFrame caller) {
		// The second argument makes the dialog modal, so setVisible(true) blocks until OK, Cancel
		// or the window frame hides it.
		super(caller, true);

		// Mode 100 selects the "Create" title in buildUi and is the only mode in which onOk
		// derives the cluster's mode from its time.
		this.dialogMode = 100;
		try {
			cluster = new ClusterDevice();
			buildUi();
			// loadCluster must run after buildUi: it writes into the widgets buildUi creates and
			// adds groups to the boxes buildUi has already filled.
			loadCluster();

			// The size is a third of the screen width and a quarter of its height, and the window
			// is centred from that size. On a 1920x1080 screen this gives 640x270 at position
			// (640, 405).
			this.setSize((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() * (1.0 / 3.0)),
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() * (1.0 / 4.0)));
			this.setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this.getSize().width) / 2,
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getSize().height) / 2);
			// pack then replaces the size with the content's preferred size, but the location
			// computed from the earlier size stays.
			this.pack();
		} catch (Exception e) {
			// Construction errors are only logged, so the dialog can still be shown with whatever
			// parts were built.
			TraceLog.LOGGER.error("Group Cluster Dialog:", e);
		}
	}

	/**
	 * Constructor.
	 * Opens the dialog in the given mode.
	 * @param caller parent {@link JFrame}
	 * @param initialValues initial settings of the dialog, must not be <tt>null</tt>
	 * @param mode dialog mode (100 create, 101 modify, 102 view)
	 */
	public GroupClusterDialog(final JFrame caller, final ClusterDevice initialValues, final int mode) {
		super(caller, true);

		this.dialogMode = mode;
		// This runs outside the try block, so a null initialValues makes the constructor throw
		// instead of logging.
		cluster = initialValues.clone();
		try {
			buildUi();
			loadCluster();

			this.setSize((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() * (1.0 / 3.0)),
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() * (1.0 / 4.0)));
			this.setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this.getSize().width) / 2,
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getSize().height) / 2);
			this.pack();
		} catch (Exception e) {
			TraceLog.LOGGER.error("Group Cluster Dialog:", e);
		}
	}

	/**
	 * Validates user input.
	 */
	private boolean validateInput() {
		// Every check runs even after an earlier one fails, so one press of OK marks all faulty
		// labels together.
		boolean retVal = true;

		// Only a fully empty name fails here. A name of spaces passes and is trimmed to an empty
		// string in onOk.
		if (clusterNameField.getText().equals("")) {
			retVal = false;
			clusterNameLabel.setError(true);
		} else {
			clusterNameLabel.setError(false);
		}
		// An index of -1 means nothing is selected, for example when no group was offered.
		if (mainGroupBox.getSelectedIndex() == -1) {
			retVal = false;
			mainGroupLabel.setError(true);
		} else {
			mainGroupLabel.setError(false);
		}
		if (reserveGroupBox.getSelectedIndex() == -1) {
			retVal = false;
			reserveGroupLabel.setError(true);
		} else {
			reserveGroupLabel.setError(false);
		}
		if ((mainGroupBox.getSelectedItem() != null) && (mainGroupBox.getSelectedItem().equals(reserveGroupBox.getSelectedItem()))) {
			retVal = false;
			mainGroupLabel.setError(true);
			reserveGroupLabel.setError(true);
			// The warning dialog is modal and appears each time OK is pressed while both boxes
			// hold the same group.
			JOptionPane.showOptionDialog(this, "In a cluster, 'Main Group' and 'Reserve Group' must be different.", "Check Values", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions,
					UiConstants.okOptions[0]);
		} else {
			mainGroupLabel.setError(false);
			reserveGroupLabel.setError(false);
		}
		if (asiBox.getSelectedIndex() == -1) {
			retVal = false;
			asiLabel.setError(true);
		} else {
			asiLabel.setError(false);
		}
		if (modeBox.getSelectedIndex() == -1) {
			retVal = false;
			modeLabel.setError(true);
		} else {
			modeLabel.setError(false);
		}
		// The delay is checked only while its field is visible, which onModeChanged allows only
		// for AUTOMATIC. The range is 0 to 180 inclusive: "180" passes, while "181", "-1" and
		// "abc" all fail.
		if (delayField.isVisible()) {
			try {
				int sensorDelay = Integer.parseInt(delayField.getText());
				if ((sensorDelay < 0) || (sensorDelay > 180)) {
					// Throwing here sends out-of-range values into the same catch block as
					// unparsable text.
					throw new Exception();
				} else {
					delayLabel.setError(false);
				}
			} catch (Exception ne) {
				retVal = false;
				delayLabel.setError(true);
			}
		} else {
			delayLabel.setError(false);
		}

		return retVal;
	}

	/**
	 * Invoked on click at "Ok".
	 */
	private void onOk() {
		// On failure the dialog stays open and the cluster is left unchanged.
		if (validateInput() == true) {
			// apply function mode, auto-detection
			if (this.dialogMode == 100) {
				DeviceManager.getInstance();
				// Only new clusters get their mode from DeviceManager, computed from the cluster's
				// time. Modify and view keep the stored mode.
				byte autoMode = DeviceManager.getCodeForTime(cluster.getTime());
				cluster.setMode(autoMode);
			}
			// apply user input
			cluster.setName(clusterNameField.getText().trim());
			// The group boxes contain only RoutingTable items, added in buildUi and loadCluster.
			RoutingTable newPrimaryGroup = (RoutingTable) mainGroupBox.getSelectedItem();
			cluster.setPrimary(newPrimaryGroup);
			RoutingTable newSecondaryGroup = (RoutingTable) reserveGroupBox.getSelectedItem();
			cluster.setSecondary(newSecondaryGroup);
			Asw3000Device asiSwitch = (Asw3000Device) asiBox.getSelectedItem();
			cluster.setSettings(asiSwitch);
			// selectedMode is not null here, because validateInput rejects an empty mode
			// selection.
			String selectedMode = (String) modeBox.getSelectedItem();
			if (selectedMode.equals("AUTOMATIC")) {
				// validateInput has already limited the text to 0..180, so it parses without error
				// and fits a short.
				short newAutoDelay = (short) Integer.parseInt(delayField.getText());
				// loadCluster reads this value back through getGroupId when the working mode code
				// is 0x2.
				NumberedGroup newAutoMode = new NumberedGroup(newAutoDelay);
				cluster.setWorkingMode(newAutoMode);
			} else if (selectedMode.equals("SEMI-AUTOMATIC")) {
				DefaultGroup newSemiAutoMode = new DefaultGroup();
				cluster.setWorkingMode(newSemiAutoMode);
			} else if (selectedMode.equals("MANUAL")) {
				NoneType newManualMode = new NoneType();
				cluster.setWorkingMode(newManualMode);
			} else if (selectedMode.equals("DELEGATION")) {
				ThreeType newDelegationMode = new ThreeType();
				cluster.setWorkingMode(newDelegationMode);
			}
			// close dialog
			this.setVisible(false);
		}
	}

	/**
	 * Invoked on click at "Cancel".
	 */
	private void onCancel() {
		// discard cluster
		cluster = null;
		// close dialog
		this.setVisible(false);
	}

	/**
	 * GUI initialisation.
	 */
	private void buildUi() {
		// dialog properties
		switch (dialogMode) {
		// A mode outside 100 to 102 leaves the title unset.
		case 100:
			this.setTitle("Create Group Cluster");
			break;
		case 101:
			this.setTitle("Modify Group Cluster");
			break;
		case 102:
			this.setTitle("View Group Cluster");
			break;
		}
		// Closing from the window frame discards the cluster, just as Cancel does.
		addWindowListener(new WindowAdapter() {
			// Only the cluster is cleared here. Hiding the window is left to the dialog's default
			// close operation.
			public final void windowClosing(final WindowEvent e) {
				cluster = null;
			}
		});

		// GUI
		mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setOpaque(false);
		Border outerBorder = BorderFactory.createLineBorder(Color.white, 2);
		mainPanel.setBorder(outerBorder);
		// The preferred size is a quarter of the screen width and a fifth of its height, for
		// example 480x216 on 1920x1080, and pack sizes the dialog from it.
		mainPanel.setPreferredSize(new Dimension((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() * (1.0 / 4.0)),
				(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() * (1.0 / 5.0))));

		clusterNameLabel = new ErrorLabel("Cluster Name :", SwingConstants.LEFT);
		clusterNameField = new JTextField();
		mainGroupLabel = new ErrorLabel("Main Group :", SwingConstants.LEFT);
		reserveGroupLabel = new ErrorLabel("Reserve Group :", SwingConstants.LEFT);
		mainGroupBox = new JComboBox();
		// The renderer flag is true only in view mode.
		mainGroupBox.setRenderer(new GroupCellRenderer((dialogMode == 102)));
		reserveGroupBox = new JComboBox();
		reserveGroupBox.setRenderer(new GroupCellRenderer((dialogMode == 102)));
		// offer active groups that are not yet part of a cluster
		DeviceManager.getInstance();
		// A service is offered only if it is active and no ClusterDevice among the adapters has it
		// as an endpoint. This also filters out the groups of the cluster being edited, which is
		// why loadCluster adds them back.
		for (final Enumeration e = DeviceManager.getServices().elements(); e.hasMoreElements();) {
			RoutingTable currentService = (RoutingTable) e.nextElement();
			boolean isGroup = false;
			DeviceManager.getInstance();
			for (final Enumeration f = DeviceManager.getAdapters().elements(); f.hasMoreElements();) {
				ServiceInfo currentDevice = (ServiceInfo) f.nextElement();
				if (currentDevice instanceof ClusterDevice) {
					ClusterDevice currentCluster = (ClusterDevice) currentDevice;
					if (currentCluster.hasEndpoint(currentService)) {
						// One owning cluster is enough, so the scan of adapters stops here.
						isGroup = true;
						break;
					}
				}
			}
			DeviceManager.getInstance();
			if ((DeviceManager.isServiceActive(currentService) == true) && (isGroup == false)) {
				mainGroupBox.addItem(currentService);
				reserveGroupBox.addItem(currentService);
			}
		}

		asiLabel = new ErrorLabel("ASI - Switch :", SwingConstants.LEFT);
		asiBox = new JComboBox();
		asiBox.setRenderer(new AsiSwitchRenderer((dialogMode == 102)));
		// The switches are loaded before any listener is attached, so adding them does not trigger
		// onAsiChanged yet.
		loadAsiSwitches();
		asiBox.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				onAsiChanged();
			}
		});
		modeLabel = new ErrorLabel("Working Mode :", SwingConstants.LEFT);
		modeBox = new JComboBox();
		modeBox.setRenderer(new ComboRenderer((dialogMode == 102)));
		modeBox.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				onModeChanged();
			}
		});

		delayLabel = new ErrorLabel("Delay (seconds):", SwingConstants.LEFT);
		delayField = new JTextField();

		mainPanel.add(clusterNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0));
		mainPanel.add(clusterNameField, new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0));

		mainPanel.add(mainGroupLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0));
		mainPanel.add(mainGroupBox, new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0));

		mainPanel.add(reserveGroupLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0));
		mainPanel.add(reserveGroupBox, new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0));

		mainPanel.add(asiLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0));
		mainPanel.add(asiBox, new GridBagConstraints(1, 3, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0));

		mainPanel.add(modeLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0));
		mainPanel.add(modeBox, new GridBagConstraints(1, 4, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0));

		mainPanel.add(delayLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0));
		mainPanel.add(delayField, new GridBagConstraints(1, 5, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0));

		// cluster buttons
		ActionListener buttonListener = new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				String actionCommand = ((JButton) e.getSource()).getText();
				if (actionCommand.equals("OK")) {
					onOk();
				} else if (actionCommand.equals("Cancel")) {
					onCancel();
				}
			}
		};

		okButton = new JButton("OK");
		okButton.addActionListener(buttonListener);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(buttonListener);

		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		// Layout style 1 centres two fixed 130x25 buttons; any other style puts them in an
		// equal-width two-column grid.
		switch (ThemeManager.getInstance().getLayoutStyle()) {
		case 1:
			buttonPanel.setLayout(new GridBagLayout());
			okButton.setPreferredSize(new Dimension(130, 25));
			cancelButton.setPreferredSize(new Dimension(130, 25));
			buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,
					5, 5, 0), 0, 0));
			buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0));
			break;
		default:
			buttonPanel.setLayout(new GridLayout(1, 2));
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
		}

		// Content Pane
		this.setContentPane(new PaintedPanel());
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Load the given {@link ClusterDevice} and display it
	 */
	private void loadCluster() {
		clusterNameField.setText(cluster.getName());
		RoutingTable newPrimaryGroup = cluster.getPrimary();
		if (newPrimaryGroup == null) {
			// A new cluster preselects the first offered group, if any, in both boxes. Main and
			// reserve then start out equal, which validateInput() rejects until one of them is
			// changed. An empty box is left without a selection.
			mainGroupBox.setSelectedIndex(mainGroupBox.getItemCount() > 0 ? 0 : -1);
		} else {
			// The stored group was excluded in buildUi because its own cluster already owns it.
			// Adding it to both boxes makes it selectable in either.
			mainGroupBox.addItem(newPrimaryGroup);
			reserveGroupBox.addItem(newPrimaryGroup);
			mainGroupBox.setSelectedItem(newPrimaryGroup);
		}
		RoutingTable newSecondaryGroup = cluster.getSecondary();
		if (newSecondaryGroup == null) {
			reserveGroupBox.setSelectedIndex(reserveGroupBox.getItemCount() > 0 ? 0 : -1);
		} else {
			// The same applies to the reserve group, so in modify mode the two stored groups can
			// be swapped.
			mainGroupBox.addItem(newSecondaryGroup);
			reserveGroupBox.addItem(newSecondaryGroup);
			reserveGroupBox.setSelectedItem(newSecondaryGroup);
		}
		if (cluster.getSettings() != null) {
			for (int j = 0; j < asiBox.getItemCount(); j++) {
				Asw3000Device currentAsw = (Asw3000Device) asiBox.getItemAt(j);
				// matches() finds the switch that corresponds to the stored settings. If no entry
				// matches, no selection call is made here.
				if (!cluster.getSettings().matches(currentAsw)) {
					continue;
				} else {
					asiBox.setSelectedIndex(j);
					break;
				}
			}
		} else {
			// Selecting an ASI entry fires the action listener, and onAsiChanged then refills
			// modeBox. The mode selection below therefore has to come after this step.
			asiBox.setSelectedIndex(asiBox.getItemCount() > 0 ? 0 : -1);
		}
		if (cluster.getWorkingMode() == null) {
			modeBox.setSelectedIndex(modeBox.getItemCount() > 0 ? 0 : -1);
		} else {
			// Codes map 0x0 to MANUAL, 0x1 to SEMI-AUTOMATIC, 0x2 to AUTOMATIC with a delay and
			// 0x3 to DELEGATION. Any other code clears the mode selection.
			switch (cluster.getWorkingMode().getCode()) {
			case 0x0:
				modeBox.setSelectedItem("MANUAL");
				delayField.setText("");
				break;
			case 0x1:
				modeBox.setSelectedItem("SEMI-AUTOMATIC");
				delayField.setText("");
				break;
			case 0x2:
				modeBox.setSelectedItem("AUTOMATIC");
				// Code 0x2 is the case onOk stores as a NumberedGroup, and getGroupId gives back
				// its delay.
				delayField.setText(Integer.toString(((NumberedGroup) cluster.getWorkingMode()).getGroupId()));
				break;
			case 0x3:
				modeBox.setSelectedItem("DELEGATION");
				delayField.setText("");
				break;
			default:
				modeBox.setSelectedIndex(-1);
				break;
			}
		}
		// View mode shows the loaded values but disables every input afterwards. Selecting values
		// still works before this point.
		if (dialogMode == 102) {
			clusterNameField.setEditable(false);
			mainGroupBox.setEnabled(false);
			reserveGroupBox.setEnabled(false);
			asiBox.setEnabled(false);
			modeBox.setEnabled(false);
			delayField.setEditable(false);
		}
	}

	/**
	 * Each entry is reset before it is listed. Its own try block means an entry that fails the
	 * cast or the reset is skipped while the remaining entries are still added.
	 */
	private void loadAsiSwitches() {
		DeviceManager.getInstance();
		for (final Enumeration e = DeviceManager.discoveryAsiSwitchInNetwork(); e.hasMoreElements();) {
			try {
				MappingTable currentAsi = (MappingTable) e.nextElement();
				currentAsi.reset();
				asiBox.addItem(currentAsi);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Refills the working modes offered for the selected ASI switch.
	 */
	private void onAsiChanged() {
		// This also runs on selections made by code, such as the ones in loadCluster.
		MappingTable currentSwitch = (MappingTable) asiBox.getSelectedItem();
		// A null selection or an entry that is not an Asw3000Device leaves modeBox unchanged.
		if (currentSwitch instanceof Asw3000Device) {
			Asw3000Device asw = (Asw3000Device) currentSwitch;
			modeBox.removeAllItems();
			// Levels 0 and 1 offer only DELEGATION. Level 2 offers three modes, plus DELEGATION in
			// view mode so that loadCluster can select code 0x3 there. Any other level leaves the
			// box empty.
			switch (asw.getSettings().getStatusRegister().getLevel()) {
			case 0:
				modeBox.addItem("DELEGATION");
				break;
			case 1:
				modeBox.addItem("DELEGATION");
				break;
			case 2:
				modeBox.addItem("AUTOMATIC");
				modeBox.addItem("SEMI-AUTOMATIC");
				modeBox.addItem("MANUAL");
				if (dialogMode == 102) {
					modeBox.addItem("DELEGATION");
				}
				break;
			}
			// Adding the first item auto-selects it, so this clears the selection and the user
			// must choose a mode. The change fires onModeChanged, which hides the delay input.
			modeBox.setSelectedIndex(-1);
		}
	}

	/**
	 * Shows the delay input only for the automatic working mode.
	 */
	private void onModeChanged() {
		// The selection is null after removeAllItems or setSelectedIndex(-1), and in that case the
		// delay input is hidden.
		String currentSelection = (String) modeBox.getSelectedItem();
		if (currentSelection != null) {
			if (currentSelection.equals("AUTOMATIC")) {
				delayLabel.setVisible(true);
				delayField.setVisible(true);
			} else {
				delayLabel.setVisible(false);
				delayField.setVisible(false);
			}
		} else {
			delayLabel.setVisible(false);
			delayField.setVisible(false);
		}
	}

	/**
	 * Returns the current group cluster, <tt>null</tt> if the dialog was cancelled.
	 */
	public final ClusterDevice getCluster() {
		// Cancel and closing the window by its frame set this to null.
		return cluster;
	}
}
