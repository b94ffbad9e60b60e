/*
 * Shows a switch cluster's working mode, switch delays and alarm settings as Swing controls, fills
 * them from a ConfigRecord and writes edits back into that same record. The constructor builds the
 * controls once. loadConfig then copies a record into them, validateFields checks the text entries
 * and marks the labels of bad ones, and getConfig stores the values into the record kept by
 * loadConfig and returns it. Listeners on the mode combo and on three alarm checks unlock or lock
 * the dependent fields, and loadConfig drives those listeners through setSelectedIndex and
 * doClick. Byte and short values are shown unsigned, and null ratios are converted between a 0 to
 * 255 byte and a percentage.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarcommons.albala.ConfigRecord;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Panel that shows the working mode and alarm settings of a switch cluster.
 * Allows to modify the settings.
 */
public final class ClusterAlarmPanel extends PaintedPanel
{
	private ErrorLabel workingModeLabel;
	private JComboBox workingModeCombo;
	private ErrorLabel activationDelayLabel;
	private JTextField activationDelayField;
	private ErrorLabel restorageDelayLabel;
	private JTextField restorageDelayField;
	private JCheckBox swapPriorityCheck;
	private ErrorLabel swapPriorityLabel;
	
	private JPanel alarmsPanel;
	private JCheckBox nullPacketsCheck;
	private ErrorLabel nullPacketsLabel;
	private ErrorLabel minNullRatioLabel;
	private JTextField minNullRatioField;
	private ErrorLabel maxNullRatioLabel;
	private JTextField maxNullRatioField;
	private JCheckBox trafficCheck;
	private ErrorLabel trafficLabel;
	private ErrorLabel minTrafficLabel;
	private JTextField minTrafficField;
	private ErrorLabel maxTrafficLabel;
	private JTextField maxTrafficField;
	private JCheckBox patContinuityCheck;
	private ErrorLabel patContinuityLabel;
	private JCheckBox patPresenceCheck;
	private ErrorLabel patPresenceLabel;
	private ErrorLabel patTimeoutLabel;
	private JTextField patTimeoutField;
	private JCheckBox syncWordCheck;
	private ErrorLabel syncWordLabel;
	private JCheckBox packetSyncCheck;
	private ErrorLabel packetSyncLabel;
	private JCheckBox signalPresenceCheck;
	private ErrorLabel signalPresenceLabel;
	
	/**
	 * Record passed to loadConfig. getConfig writes into this same object and returns it, so it
	 * stays null until loadConfig has run.
	 */
	private ConfigRecord config;
		
	public ClusterAlarmPanel()
	{
		// The layout is built inside a try block, so an exception thrown while building it does
		// not reach the code that creates the panel.
		try
		{
			this.buildLayout();
		}
		catch (Exception ex)
		{}
	}
	
	private void buildLayout()
	{
		//
		// Configuration
		//
		
		this.workingModeLabel = new ErrorLabel("Working mode", 2);
		// The item positions 0, 1 and 2 are the indices that loadConfig and getConfig map one to
		// one onto config subtypes 0, 1 and 2, so the insertion order must match those subtypes.
		this.workingModeCombo = new JComboBox();
		this.workingModeCombo.insertItemAt("AUTOMATIC", 0);
		this.workingModeCombo.insertItemAt("SEMI-AUTOMATIC", 1);
		this.workingModeCombo.insertItemAt("MANUAL", 2);
		// With no selection (index -1), validateFields reports an error through its default branch
		// until a mode is chosen. The listener is added after this call, so onModeChanged does not
		// run here.
		this.workingModeCombo.setSelectedIndex(-1);
		this.workingModeCombo.addActionListener
		(
			new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{ ClusterAlarmPanel.this.onModeChanged(); }
			}
		);
		
		this.activationDelayLabel = new ErrorLabel("Switch activation delay (50 ms units)", 2);
		this.activationDelayField = new JTextField();
		// GridBagLayout uses fill NONE for this field, so the preferred size fixes it at 80 by 20
		// pixels instead of shrinking it to an empty text's width.
		this.activationDelayField.setPreferredSize(new Dimension(80, 20));
		
		this.restorageDelayLabel = new ErrorLabel("Switch restorage delay (seconds)", 2);
		this.restorageDelayField = new JTextField();
		this.restorageDelayField.setPreferredSize(new Dimension(80, 20));

		this.swapPriorityCheck = new JCheckBox();
		this.swapPriorityCheck.setOpaque(false);
		this.swapPriorityLabel = new ErrorLabel("Swap inputs priority", 2);
		
		//
		// Alarms
		//
		
		this.nullPacketsCheck = new JCheckBox();
		this.nullPacketsCheck.setOpaque(false);
		this.nullPacketsCheck.addActionListener
		(
			new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{ ClusterAlarmPanel.this.onNullPacketsChanged(); }
			}
		);
		this.nullPacketsLabel = new ErrorLabel("Presence of null packets", 2);
		this.minNullRatioLabel = new ErrorLabel("Minimum ratio of null packets (%)", 2);
		this.minNullRatioField = new JTextField();
		this.minNullRatioField.setPreferredSize(new Dimension(80, 20));
		// The threshold fields start disabled to match their unchecked alarm check.
		// onNullPacketsChanged, onTrafficChanged and onPatPresenceChanged enable them only while
		// the check is selected.
		this.minNullRatioField.setEnabled(false);
		this.maxNullRatioLabel = new ErrorLabel("Maximum ratio of null packets (%)", 2);
		this.maxNullRatioField = new JTextField();
		this.maxNullRatioField.setPreferredSize(new Dimension(80, 20));
		this.maxNullRatioField.setEnabled(false);
		
		this.trafficCheck = new JCheckBox();
		this.trafficCheck.setOpaque(false);
		this.trafficCheck.addActionListener
		(
			new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{ ClusterAlarmPanel.this.onTrafficChanged(); }
			}
		);
		this.trafficLabel = new ErrorLabel("Presence of traffic", 2);
		this.minTrafficLabel = new ErrorLabel("Minimum traffic (2 Kbps units)", 2);
		this.minTrafficField = new JTextField();
		this.minTrafficField.setPreferredSize(new Dimension(80, 20));
		this.minTrafficField.setEnabled(false);
		this.maxTrafficLabel = new ErrorLabel("Maximun traffic (2 Kbps units)", 2);
		this.maxTrafficField = new JTextField();
		this.maxTrafficField.setPreferredSize(new Dimension(80, 20));
		this.maxTrafficField.setEnabled(false);
		
		this.patContinuityCheck = new JCheckBox();
		this.patContinuityCheck.setOpaque(false);
		this.patContinuityLabel = new ErrorLabel("PAT continuity counter", 2);
		this.patPresenceCheck = new JCheckBox();
		this.patPresenceCheck.setOpaque(false);
		this.patPresenceCheck.addActionListener
		(
			new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{ ClusterAlarmPanel.this.onPatPresenceChanged(); }
			}
		);
		this.patPresenceLabel = new ErrorLabel("Presence of the PAT", 2);
		this.patTimeoutLabel = new ErrorLabel("PAT timeout (40 ms. units)", 2);
		this.patTimeoutField = new JTextField();
		this.patTimeoutField.setPreferredSize(new Dimension(80, 20));
		this.patTimeoutField.setEnabled(false);
		
		this.syncWordCheck = new JCheckBox();
		this.syncWordCheck.setOpaque(false);
		this.syncWordLabel = new ErrorLabel("Transport stream synchronization word", 2);
		
		this.packetSyncCheck = new JCheckBox();
		this.packetSyncCheck.setOpaque(false);
		this.packetSyncLabel = new ErrorLabel("Transport stream packet synchronization", 2);
		this.signalPresenceCheck = new JCheckBox();
		
		this.signalPresenceCheck.setOpaque(false);
		this.signalPresenceLabel = new ErrorLabel("Presence of the signal", 2);
		
		//
		// Alarms panel
		//

		this.alarmsPanel = new JPanel();
		this.alarmsPanel.setOpaque(false);
		this.alarmsPanel.setBorder(new TitledBorder("Alarms"));
		this.alarmsPanel.setLayout(new GridBagLayout());
		
		// In the alarms grid, each check sits in column 0 and its label spans columns 1 and 2.
		// Threshold label and field pairs use columns 1 and 2, so they appear indented under the
		// check they depend on.
		this.alarmsPanel.add(this.nullPacketsCheck, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		this.alarmsPanel.add(this.nullPacketsLabel, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));

		this.alarmsPanel.add(this.minNullRatioLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		// weightx 1.0 on the null ratio fields gives column 2 all spare width, which keeps the
		// labels in column 1 packed against the checks.
		this.alarmsPanel.add(this.minNullRatioField, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));

		this.alarmsPanel.add(this.maxNullRatioLabel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		this.alarmsPanel.add(this.maxNullRatioField, new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		
		this.alarmsPanel.add(this.trafficCheck, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		this.alarmsPanel.add(this.trafficLabel, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		
		this.alarmsPanel.add(this.minTrafficLabel, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		this.alarmsPanel.add(this.minTrafficField, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		
		this.alarmsPanel.add(this.maxTrafficLabel, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		this.alarmsPanel.add(this.maxTrafficField, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));

		this.alarmsPanel.add(this.patContinuityCheck, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		this.alarmsPanel.add(this.patContinuityLabel, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		
		this.alarmsPanel.add(this.patPresenceCheck, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		this.alarmsPanel.add(this.patPresenceLabel, new GridBagConstraints(1, 8, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		
		this.alarmsPanel.add(this.patTimeoutLabel, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		this.alarmsPanel.add(this.patTimeoutField, new GridBagConstraints(2, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		
		this.alarmsPanel.add(this.syncWordCheck, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		this.alarmsPanel.add(this.syncWordLabel, new GridBagConstraints(1, 10, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		
		this.alarmsPanel.add(this.packetSyncCheck, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		this.alarmsPanel.add(this.packetSyncLabel, new GridBagConstraints(1, 11, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		
		// weighty 1.0 on the last row takes all spare height, so the rows above stay packed at the
		// top of the titled border.
		this.alarmsPanel.add(this.signalPresenceCheck, new GridBagConstraints(0, 12, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.alarmsPanel.add(this.signalPresenceLabel, new GridBagConstraints(1, 12, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		
		//
		// Main panel
		//

		this.setLayout(new GridBagLayout());		
		// The main grid has four columns. The mode label and combo share row 0. The delay labels
		// start at column 1 to sit under the mode label, and the swap priority check takes column
		// 0 like the alarm checks.
		this.add(this.workingModeLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		this.add(this.workingModeCombo, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		this.add(this.activationDelayLabel, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		this.add(this.activationDelayField, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		this.add(this.restorageDelayLabel, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		this.add(this.restorageDelayField, new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		this.add(this.swapPriorityCheck, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		this.add(this.swapPriorityLabel, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		// The alarms panel spans all four columns. With fill BOTH and weighty 1.0, it takes
		// whatever size the main panel has left below row 3.
		this.add(this.alarmsPanel, new GridBagConstraints(0, 4, 4, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Reaction to mode change.
	 */
	private void onModeChanged()
	{
		// Index 0 leaves all three controls usable, index 1 locks only the two delay fields, and
		// index 2 also disables swap priority. For index -1 no case matches, so the controls keep
		// their previous state.
		switch (this.workingModeCombo.getSelectedIndex())
		{
			case 0:
				// The delay fields use setEditable, which keeps their loaded text visible and
				// selectable while preventing edits. The swap check has no editable flag, so it
				// uses setEnabled.
				this.activationDelayField.setEditable(true);
				this.restorageDelayField.setEditable(true);
				this.swapPriorityCheck.setEnabled(true);
				break;
			
			case 1:
				this.activationDelayField.setEditable(false);
				this.restorageDelayField.setEditable(false);
				this.swapPriorityCheck.setEnabled(true);
				break;
				
			case 2:
				this.activationDelayField.setEditable(false);
				this.restorageDelayField.setEditable(false);
				this.swapPriorityCheck.setEnabled(false);
				break;
		}
	}

	/**
	 * Reaction to null packets presence selection change.
	 */
	private void onNullPacketsChanged()
	{
		// Both branches clear the ratio texts, so any value must be written after the check is
		// toggled. loadConfig does this by calling doClick before setText.
		if (this.nullPacketsCheck.isSelected())
		{
			this.minNullRatioField.setText("");
			this.maxNullRatioField.setText("");
			
			this.minNullRatioField.setEnabled(true);
			this.maxNullRatioField.setEnabled(true);
		}
		else
		{
			this.minNullRatioField.setText("");
			this.maxNullRatioField.setText("");
			
			this.minNullRatioField.setEnabled(false);
			this.maxNullRatioField.setEnabled(false);
		}
	}

	
	/**
	 * Reaction to traffic selection change.
	 */
	private void onTrafficChanged()
	{
		// Unlike the null packets handler, selecting the check keeps any text already in the
		// traffic fields. Only unselecting clears them.
		if (this.trafficCheck.isSelected())
		{
			this.minTrafficField.setEnabled(true);
			this.maxTrafficField.setEnabled(true);
		}
		else
		{
			this.minTrafficField.setText("");
			this.maxTrafficField.setText("");
			
			this.minTrafficField.setEnabled(false);
			this.maxTrafficField.setEnabled(false);
		}
	}
	
	/**
	 * Reaction to PAT presence selection change.
	 */
	private void onPatPresenceChanged()
	{
		// Selecting keeps the timeout text. Unselecting clears and disables it, so a stale value
		// is not shown for a disabled alarm.
		if (this.patPresenceCheck.isSelected())
		{
			this.patTimeoutField.setEnabled(true);
		}
		else
		{
			this.patTimeoutField.setText("");
			this.patTimeoutField.setEnabled(false);
		}
	}
	
	/**
	 * Converts the ratio stored in the byte received as parameter in a float
	 * representing percentages.
	 */
	private static float byteToPercent(byte value)
	{
		// Masking with 0xFF reads the byte as unsigned. For example, a stored -128 becomes 128
		// rather than a negative ratio.
		float percent = (float)((int)value & 0xFF);
		// The value 0 to 255 is scaled to 0 to 100 percent. For example, 128 gives 12800 / 255 =
		// 50.196.
		percent = percent * 100 / 255;
		
		// The percent is rounded to two decimals by scaling by 100, rounding and dividing back.
		// For example, 50.196 becomes round(5019.6) = 5020, which is 50.2, and 255 gives exactly
		// 100.0.
		return Math.round(percent * 100) / 100f;
	}
	
	/**
	 * Converts the percentage value received as parameter in a byte that stores
	 * a ratio.
	 */
	private static byte percentToByte(float value)
	{
		// The value is rounded to the nearest step, so the round trip with byteToPercent keeps
		// the stored byte. Example: 50 gives 127.5, stored as 128, which reads back as 50.2.
		// Values up to 100 fit the unsigned byte range (100 gives 255).
		return (byte)Math.round(value * 255 / 100);
	}
	
	/**
	 * Loads the configuration received as parameter.
	 */
	public final void loadConfig(ConfigRecord config)
	{
		// The record is kept so that getConfig later writes into this same object rather than a
		// new one.
		this.config = config;
		byte tempByte;
		float tempFloat;
		short tempShort;
		
		// A subtype outside 0 to 2 leaves the combo as it was. setSelectedIndex fires the combo's
		// action listener, so onModeChanged also sets the delay and swap controls for the loaded
		// mode.
		switch (config.getSubtype())
		{
			case 0:
				this.workingModeCombo.setSelectedIndex(0);
				tempByte = config.getActivationDelay();
				// Delays are unsigned bytes. A stored byte of -56 is shown as 200, and
				// validateFields accepts 0 to 255 for these fields.
				this.activationDelayField.setText(Integer.toString((int)tempByte & 0xFF));
				tempByte = config.getRestoreDelay();
				this.restorageDelayField.setText(Integer.toString((int)tempByte & 0xFF));
				break;
				
			case 1:
				this.workingModeCombo.setSelectedIndex(1);
				break;
				
			case 2:
				this.workingModeCombo.setSelectedIndex(2);
				break;
		}
		
		// doClick toggles the check and runs its listener, which enables the threshold fields and
		// clears them. The values are set after the click for that reason. Because doClick
		// toggles, the check must be unselected beforehand, as it is after construction. An alarm
		// that is off in the record leaves its check untouched.
		if (config.isNullPacketsAlarm())
		{
			// These are in percentage
			this.nullPacketsCheck.doClick();
			tempFloat = ClusterAlarmPanel.byteToPercent(config.getMinNullRatio());
			this.minNullRatioField.setText(Float.toString(tempFloat));
			tempFloat = ClusterAlarmPanel.byteToPercent(config.getMaxNullRatio());
			this.maxNullRatioField.setText(Float.toString(tempFloat));
		}
		if (config.isTrafficAlarm())
		{
			// These are in 2Kbps units
			this.trafficCheck.doClick();
			tempShort = config.getMinTraffic();
			// Traffic is an unsigned short. Masking with 0xFFFF turns a stored -25536 into 40000.
			this.minTrafficField.setText(Integer.toString(((int)tempShort) & 0xFFFF));
			tempShort = config.getMaxTraffic();
			this.maxTrafficField.setText(Integer.toString(((int)tempShort) & 0xFFFF));
		}
		if (config.isPatContinuityAlarm()) this.patContinuityCheck.doClick();
		if (config.isPatPresenceAlarm())
		{
			// This is in 40ms units.
			this.patPresenceCheck.doClick();
			// The timeout is set after the click so the listener does not clear it.
			tempByte = config.getPatTimeout();
			this.patTimeoutField.setText(Integer.toString((int)tempByte & 0xFF));
		}
		if (config.isSyncWordAlarm()) this.syncWordCheck.doClick();
		if (config.isPacketSyncAlarm()) this.packetSyncCheck.doClick();
		if (config.isSignalAlarm()) this.signalPresenceCheck.doClick();
		// Only a stored value of exactly 1 selects swap priority. Any other value leaves the check
		// as it was.
		if (config.getSwapPriority() == 1) this.swapPriorityCheck.doClick();
	}
	
	/**
	 * Validates the fields, marking the labels of the wrong ones.
	 */
	public final boolean validateFields()
	{
		// Starts as true and is set to false by each failed check. The later checks still run, so
		// every bad field gets its label marked in one pass, not just the first.
		boolean valid = true;
		int tempInt;
		float tempFloat;
		
		// Validate configuration
		switch (this.workingModeCombo.getSelectedIndex())
		{
			case 0:
				this.workingModeLabel.setError(false);
				try
				{
					// The range 0 to 255 matches the unsigned byte that getConfig stores.
					// Non-numeric or empty text makes parseInt throw, and the catch marks the
					// label instead.
					tempInt = Integer.parseInt(this.activationDelayField.getText());
					if (tempInt < 0 || tempInt > 255)
					{
						valid = false;
						this.activationDelayLabel.setError(true);
					}
					else
					{
						this.activationDelayLabel.setError(false);
					}
				}
				catch (Exception ex)
				{
					valid = false;
					this.activationDelayLabel.setError(true);
				}
				try
				{
					tempInt = Integer.parseInt(this.restorageDelayField.getText());
					if (tempInt < 0 || tempInt > 255)
					{
						valid = false;
						this.restorageDelayLabel.setError(true);
					}
					else
					{
						this.restorageDelayLabel.setError(false);
					}
				}
				catch (Exception ex)
				{
					valid = false;
					this.restorageDelayLabel.setError(true);
				}
				break;
				
			// In modes 1 and 2 the delay fields are not checked and their labels keep their last
			// error state, because getConfig does not write the delays for these modes.
			case 1:
				this.workingModeLabel.setError(false);
				break;
				
			case 2:
				this.workingModeLabel.setError(false);
				break;
				
			// Index -1 means no mode has been chosen, which is always invalid.
			default:
				valid = false;
				this.workingModeLabel.setError(true);
				break;
		}
		
		// Validate alarms
		if (this.nullPacketsCheck.isSelected())
		{
			boolean min = false;
			boolean max = false;
			try
			{
				tempFloat = Float.parseFloat(this.minNullRatioField.getText());
				// Ratios are percentages from 0 to 100 inclusive. Decimals such as 50.2 are
				// accepted, as byteToPercent shows them.
				if (tempFloat < 0 || tempFloat > 100)
				{
					valid = false;
					this.minNullRatioLabel.setError(true);
				}
				else
				{
					min = true;
					this.minNullRatioLabel.setError(false);
				}
			}
			catch (Exception ex)
			{
				valid = false;
				this.minNullRatioLabel.setError(true);
			}
			try
			{
				tempFloat = Float.parseFloat(this.maxNullRatioField.getText());
				if (tempFloat < 0 || tempFloat > 100)
				{
					valid = false;
					this.maxNullRatioLabel.setError(true);
				}
				else
				{
					max = true;
					this.maxNullRatioLabel.setError(false);
				}
			}
			catch (Exception ex)
			{
				valid = false;
				this.maxNullRatioLabel.setError(true);
			}
			// The order check runs only when both values parsed and are in range, so parsing them
			// again here cannot throw. Equal values pass, while min 60 and max 40 marks both
			// labels.
			if (min && max)
			{
				if (Float.parseFloat(this.minNullRatioField.getText()) > Float.parseFloat(this.maxNullRatioField.getText()))
				{
					valid = false;
					this.minNullRatioLabel.setError(true);
					this.maxNullRatioLabel.setError(true);
				}
			}
		}
		if (this.trafficCheck.isSelected())
		{
			boolean min = false;
			boolean max = false;
			int min_traffic = 0;
			int max_traffic = 0;
			try
			{
				min_traffic = Integer.parseInt(this.minTrafficField.getText());
				// The limit 65535 is the largest unsigned short, which is what getConfig casts
				// these values to.
				if (min_traffic < 0 || min_traffic > 65535)
				{
					valid = false;
					this.minTrafficLabel.setError(true);
				}
				else
				{
					min = true;
					this.minTrafficLabel.setError(false);
				}
			}
			catch (Exception ex)
			{
				valid = false;
				this.minTrafficLabel.setError(true);
			}
			try
			{
				max_traffic = Integer.parseInt(this.maxTrafficField.getText());
				if (max_traffic < 0 || max_traffic > 65535)
				{
					valid = false;
					this.maxTrafficLabel.setError(true);
				}
				else
				{
					max = true;
					this.maxTrafficLabel.setError(false);
				}
			}
			catch (Exception ex)
			{
				valid = false;
				this.maxTrafficLabel.setError(true);
			}
			if (min && max)
			{
				// Both values are kept from the parses above, so no second parse is needed. Equal
				// minimum and maximum traffic is allowed.
				if (min_traffic > max_traffic)
				{
					valid = false;
					this.minTrafficLabel.setError(true);
					this.maxTrafficLabel.setError(true);
				}
			}
		}
		if (this.patPresenceCheck.isSelected())
		{
			try
			{
				tempInt = Integer.parseInt(this.patTimeoutField.getText());
				// Unlike the delays, zero is rejected here, so the PAT timeout must be from 1 to
				// 255.
				if (tempInt <= 0 || tempInt > 255)
				{
					valid = false;
					this.patTimeoutLabel.setError(true);
				}
				else
				{
					this.patTimeoutLabel.setError(false);
				}
			}
			catch (Exception ex)
			{
				valid = false;
				this.patTimeoutLabel.setError(true);
			}
		}
		
		// Return state
		return valid;
	}
	
	/**
	 * Stores the field values in the loaded configuration and returns it.
	 */
	public final ConfigRecord getConfig()
	{
		// Callers should run validateFields first. A parse error throws inside this block, keeps
		// the setters already applied and skips all later fields. If loadConfig was never called,
		// the first setter fails and null is returned.
		try
		{
			byte tempByte;
			float tempFloat;
			int tempInt;
			
			switch (this.workingModeCombo.getSelectedIndex())
			{
				case 0:
					// The combo index is written straight back as the subtype, mirroring the
					// mapping in loadConfig.
					this.config.setSubtype((byte)0);
					tempInt = Integer.parseInt(this.activationDelayField.getText());
					// The cast keeps the low 8 bits. For example, 200 is stored as -56, which
					// loadConfig masks back to 200.
					this.config.setActivationDelay((byte)tempInt);
					tempInt = Integer.parseInt(this.restorageDelayField.getText());
					this.config.setRestoreDelay((byte)tempInt);
					break;
		
				case 1:
					// In modes 1 and 2 the delays are not written, so the record keeps the delay
					// values it was loaded with.
					this.config.setSubtype((byte)1);
					break;
		
				case 2:
					this.config.setSubtype((byte)2);
					break;
			}
			if (this.nullPacketsCheck.isSelected())
			{
				this.config.setNullPacketsAlarm(true);
				tempFloat = Float.parseFloat(this.minNullRatioField.getText());
				// For example, 25 percent gives 25 * 255 / 100 = 63.75, which is stored as 64 and
				// reads back as 25.1.
				tempByte = ClusterAlarmPanel.percentToByte(tempFloat);
				this.config.setMinNullRatio(tempByte);
				tempFloat = Float.parseFloat(this.maxNullRatioField.getText());
				tempByte = ClusterAlarmPanel.percentToByte(tempFloat);
				this.config.setMaxNullRatio(tempByte);
			}
			else this.config.setNullPacketsAlarm(false);
			if (this.trafficCheck.isSelected())
			{
				this.config.setTrafficAlarm(true);
				tempInt = Integer.parseInt(this.minTrafficField.getText());
				// The cast keeps the low 16 bits. For example, 40000 is stored as -25536, which
				// loadConfig masks back to 40000.
				this.config.setMinTraffic((short)tempInt);
				tempInt = Integer.parseInt(this.maxTrafficField.getText());
				this.config.setMaxTraffic((short)tempInt);
			}
			else this.config.setTrafficAlarm(false);
			if (this.patContinuityCheck.isSelected()) this.config.setPatContinuityAlarm(true);
			else this.config.setPatContinuityAlarm(false);
			if (this.patPresenceCheck.isSelected())
			{
				this.config.setPatPresenceAlarm(true);
				tempInt = Integer.parseInt(this.patTimeoutField.getText());
				this.config.setPatTimeout((byte)tempInt);
			}
			else this.config.setPatPresenceAlarm(false);
			if (this.syncWordCheck.isSelected()) this.config.setSyncWordAlarm(true);
			else this.config.setSyncWordAlarm(false);
			if (this.packetSyncCheck.isSelected()) this.config.setPacketSyncAlarm(true);
			else this.config.setPacketSyncAlarm(false);
			if (this.signalPresenceCheck.isSelected()) this.config.setSignalAlarm(true);
			else this.config.setSignalAlarm(false);
			// In manual mode the swap check is disabled by onModeChanged, so swap priority is
			// written as 0 whatever the check shows.
			if (this.workingModeCombo.getSelectedIndex() == 2) this.config.setSwapPriority((byte)0);
			else
			{
				if (this.swapPriorityCheck.isSelected()) this.config.setSwapPriority((byte)1);
				else this.config.setSwapPriority((byte)0);
			}
		}
		catch (Exception ex)
		{}
		
		// The same object given to loadConfig is returned, so the caller sees these changes in its
		// own reference too.
		return this.config;
	}
}
