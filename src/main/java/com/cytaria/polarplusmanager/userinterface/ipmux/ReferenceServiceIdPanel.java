/*
 * Edits a ShortDescriptor's value as a number from 0 to 255 in a single text field. The
 * constructor puts the label and field on one row, shows the stored value as unsigned, then
 * applies the read-only mode. isInputValid and commitValue parse the text the same way, as hex
 * when it contains an x and as decimal otherwise; only isInputValid checks the range and marks the
 * label.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.ShortDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

public final class ReferenceServiceIdPanel extends AbstractFieldPanel {
	private ErrorLabel label = null;
	private JTextField valueField = null;
	private ShortDescriptor descriptor = null;
	
	public ReferenceServiceIdPanel(ShortDescriptor descriptor, byte mode) {
		super(mode);
		// Exceptions are swallowed here, and any step after a failing one is skipped.
		try {
			this.descriptor = descriptor;
			layoutComponents();
			loadData();
			lockEditing();
		}
		catch (Exception ex) {}
	}
	
	private void layoutComponents() {
		this.setOpaque(false);
		this.label = new ErrorLabel();
		this.valueField = new JTextField();
		this.label.setPreferredSize(new Dimension(120, 20));
		this.valueField.setPreferredSize(new Dimension(150, 20));
		this.label.setText("Reference service Id ");
		this.setLayout(new GridBagLayout());
		this.add(this.label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// The field starts in column 1 and spans three columns, taking the horizontal weight so it
		// stretches while the label keeps its size.
		this.add(this.valueField, new GridBagConstraints(1, 0, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	}
	
	private void lockEditing() {
		// 102: read-only mode
		if (mode == 102) {
			this.valueField.setEditable(false);
		}
	}
	
	private void loadData() {
		int value = 0;
		// show the stored byte as unsigned
		if ((value = (int)this.descriptor.getValue()) < 0) {
			// A negative stored value is shifted up by 256, so -56 is shown as 200.
			value = 256 + value;
		}
		this.valueField.setText(String.valueOf(value));
	}
	
	@Override
	public final boolean isInputValid() {
		try {
			int value = 0;
			if (this.valueField.getText().indexOf("x") != -1 || this.valueField.getText().indexOf("X") != -1) {
				// An x or X anywhere selects hex and drops the first two characters, so "0x1F"
				// parses to 31.
				value = Integer.parseInt(this.valueField.getText().substring(2), 16);
			}
			else {
				value = Integer.parseInt(this.valueField.getText());
			}
			// Values parse as int, so anything outside 0 to 255, such as 256 or -1, is rejected
			// here rather than by the parser.
			if (value >= 0 && value <= 255) {
				this.label.setError(false);
				return true;
			}
			this.label.setError(true);
			return false;
		}
		catch (Exception ex) {
			this.label.setError(true);
		}
		return false;
	}
	
	@Override
	public final void commitValue() {
		try {
			int value = 0;
			if (this.valueField.getText().indexOf("x") != -1 || this.valueField.getText().indexOf("X") != -1) {
				value = Integer.parseInt(this.valueField.getText().substring(2), 16);
			}
			else {
				value = Integer.parseInt(this.valueField.getText());
			}
			// No range check happens here; the parsed int is cast to short as it stands, and
			// unparsable text leaves the value unchanged.
			this.descriptor.setValue((short)value);
		}
		catch (Exception ex) {}
	}
	
	@Override
	public final void setEnabled(boolean state) {
		// 101: editable mode
		if (mode == 101) {
			// Only the field's enabled state changes; the panel's own flag is not passed to
			// JPanel.
			this.valueField.setEnabled(state);
		}
	}
}
