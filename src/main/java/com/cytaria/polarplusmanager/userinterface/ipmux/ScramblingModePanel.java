/*
 * Edits a ByteDescriptor's value as a number from 0 to 255 in a text field. The constructor stacks
 * the label above the field, shows the value in uppercase hex with a 0x prefix, then applies the
 * read-only mode. isInputValid and commitValue parse the text as hex when it contains an x and as
 * decimal otherwise; isInputValid adds the range check and commitValue casts the result to byte
 * and stores it.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.ByteDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

public final class ScramblingModePanel extends AbstractFieldPanel {
	private ErrorLabel label = new ErrorLabel();
	private JTextField valueField = new JTextField();
	private ByteDescriptor descriptor = null;
	
	public ScramblingModePanel(ByteDescriptor descriptor, byte mode) {
		super(mode);
		// Any exception is swallowed and leaves the later steps undone.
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
		this.label.setPreferredSize(new Dimension(120, 20));
		this.valueField.setPreferredSize(new Dimension(120, 20));
		this.label.setText("Scrambling Mode ");
		this.setLayout(new GridBagLayout());
		this.add(this.label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		this.add(this.valueField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
	}
	
	private void lockEditing() {
		// 102: read-only mode
		if (mode == 102) {
			this.valueField.setEditable(false);
		}
	}
	
	private void loadData() {
		// The 0xFF mask turns a negative byte into its unsigned value, so -1 shows as "0xFF";
		// there is no zero padding, so 5 shows as "0x5".
		this.valueField.setText("0x" + Integer.toHexString((short)this.descriptor.getValue() & 0xFF).toUpperCase());
	}
	
	@Override
	public final boolean isInputValid() {
		try {
			short temp = 0;
			String tmp = this.valueField.getText();
			if (tmp.indexOf("x") != -1 || tmp.indexOf("X") != -1) {
				// An x or X anywhere selects hex and drops the first two characters, so "0x1A"
				// parses to 26.
				temp = Short.parseShort(tmp.substring(2), 16);
			}
			else {
				temp = Short.parseShort(tmp);
			}
			// Parsing as short lets values above a byte, such as 300, parse and be rejected here;
			// text beyond the short range throws and returns false in the catch.
			if (temp < 0 || temp > 255) {
				return false;
			}
		}
		catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	@Override
	public final void commitValue() {
		try {
			byte temp = 0;
			String tmp = this.valueField.getText();
			if (tmp.indexOf("x") != -1 || tmp.indexOf("X") != -1) {
				temp = (byte)Short.parseShort(tmp.substring(2), 16);
			}
			else {
				// The byte cast wraps values above 127: entering 200 stores -56, which reloads as
				// "0xC8".
				temp = (byte)Short.parseShort(tmp);
			}
			this.descriptor.setValue(temp);
		}
		catch (Exception ex) {}
	}
	
	@Override
	public final void setEnabled(boolean state) {
		// 101: editable mode
		if (mode == 101) {
			// Only the field's enabled state follows the argument, and the panel's own flag is not
			// changed.
			this.valueField.setEnabled(state);
		}
	}
}
