/*
 * Shows a clock descriptor's rate in bytes per second in a Swing panel, and writes edits back in
 * the descriptor's 50-byte units. The constructor lays out the components, loads the stored value
 * and then locks the field in read-only mode. isInputValid checks the text and marks both labels
 * on failure; commitValue writes it back.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.ClockDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

public final class MaximumBitratePanel extends AbstractFieldPanel {
	private ErrorLabel label = null, unitLabel = null;
	private JTextField valueField = null;
	private ClockDescriptor descriptor = null;
	
	/**
	 * Layout must run before loadData and lockEditing, which use valueField; an exception here is
	 * swallowed and leaves the panel partly built.
	 */
	public MaximumBitratePanel(ClockDescriptor descriptor, byte mode) {
		super(mode);
		try {
			this.descriptor = descriptor;
			layoutComponents();
			loadData();
			lockEditing();
		}
		catch (Exception ex) {}
	}
	
	private void layoutComponents() {
		this.label = new ErrorLabel("Maximum bitrate");
		this.label.setPreferredSize(new Dimension(140, 20));
		this.unitLabel = new ErrorLabel("(bytes/s)");
		this.unitLabel.setPreferredSize(new Dimension(140, 20));
		this.valueField = new JTextField();
		this.valueField.setPreferredSize(new Dimension(100, 20));
		this.setOpaque(false);
		this.setLayout(new GridBagLayout());
		// The label, unit label and field stack in rows 0, 1 and 2 of one column.
		this.add(this.label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		this.add(this.unitLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		this.add(this.valueField, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
	}
	
	private void lockEditing() {
		// 102: read-only mode
		if (mode == 102) {
			this.valueField.setEditable(false);
		}
	}
	
	private void loadData() {
		// the descriptor stores the rate in units of 50 bytes/s
		int clockRate = this.descriptor.getClockRate();
		// A stored rate of 20 is shown as 1000.
		this.valueField.setText(Integer.toString(clockRate * 50));
	}
	
	@Override
	public final boolean isInputValid() {
		try {
			int temp = Integer.parseInt(this.valueField.getText());
			// Integer division truncates, so 1049 becomes 20 and -49 becomes 0; the range check
			// applies to this quotient.
			temp = temp/50;
			if (temp < 0 || temp > 4194303) {
				throw new Exception();
			}
			this.label.setError(false);
			this.unitLabel.setError(false);
		}
		catch (Exception ex) {
			this.label.setError(true);
			this.unitLabel.setError(true);
			return false;
		}
		return true;
	}
	
	@Override
	public final void commitValue() {
		try {
			int value = Integer.parseInt(this.valueField.getText());
			// A text that is not a number is ignored and leaves the descriptor unchanged; the
			// range is checked only in isInputValid.
			this.descriptor.setClockRate(value/50);
		}
		catch (Exception ex) {}
	}
	
	@Override
	public final void setEnabled(boolean state) {
		// 101: editable mode
		if (mode == 101) {
			// In other modes the call changes nothing.
			this.valueField.setEnabled(state);
		}
	}
}
