/*
 * Edits the single byte held by a SingleByteDescriptor through one text field under a label. The
 * constructor shows the byte as uppercase hex with a 0x prefix. isInputValid and commitValue each
 * parse the field the same way, as decimal or hex: the first flags the label on bad input, and the
 * second writes the byte back.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.SingleByteDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

public final class AlignmentTypePanel extends AbstractFieldPanel {

	private ErrorLabel alignmentLabel = new ErrorLabel();
	private JTextField alignmentField = new JTextField();

	private SingleByteDescriptor descriptor;

	public AlignmentTypePanel(SingleByteDescriptor descriptor, byte mode) {
		super(mode);
		try {
			this.descriptor = descriptor;
			layoutComponents();
			loadAlignment();
			applyReadOnlyMode();
		}
		catch (Exception _ex) {
		}
	}

	private void layoutComponents(){
		setOpaque(false);

		alignmentLabel.setPreferredSize(new Dimension(120, 20));
		alignmentField.setPreferredSize(new Dimension(60, 20));

		alignmentLabel.setText("Alignment Type");

		setLayout(new GridBagLayout());
		add(alignmentLabel,  new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, 
													GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
		add(alignmentField,  new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, 
													GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
	}

	private void applyReadOnlyMode() {
		// read-only mode
		if (mode == 102)
			alignmentField.setEditable(false);
	}

	private void loadAlignment() {
		// Masking with 0xff shows the byte as unsigned, so a stored byte of -1 appears as 0xFF
		// rather than as a negative value.
		alignmentField.setText("0x" + Integer.toHexString(descriptor.getValue() & 0xff).toUpperCase());
	}

	@Override
	public final boolean isInputValid() {
		boolean _ok = true;
		try {
			short _alignment = 0;
			String _temp = alignmentField.getText();
			// Any x or X switches parsing to hex, and the first two characters are dropped as the
			// prefix, so "0xC8" parses as 200. A hex value above 7FFF overflows Short and lands in
			// the catch.
			if (_temp.indexOf("x") == -1 && _temp.indexOf("X") == -1)
				_alignment = Short.parseShort(_temp);
			else
				_alignment = Short.parseShort(_temp.substring(2), 16);
			
			if (_alignment < 0 || _alignment > 255) {
				_ok = false;
				alignmentLabel.setError(true);
			}
			else
				alignmentLabel.setError(false);
		}
		catch (Exception _ex) {
			alignmentLabel.setError(true);
			_ok = false;
		}
		return _ok;
	}

	@Override
	public final void commitValue() {
		try {
			short _alignment = 0;
			String _temp = alignmentField.getText();
			if (_temp.indexOf("x") == -1 && _temp.indexOf("X") == -1)
				_alignment = Short.parseShort(alignmentField.getText());
			else
				_alignment = Short.parseShort(_temp.substring(2), 16);
			
			// The cast keeps only the low 8 bits, so 200 is stored as -56 and shown again as 0xC8.
			// The 0 to 255 check in isInputValid is the only range check.
			descriptor.setValue((byte)_alignment);
		}
		catch (Exception _ex) {
		}
	}

	@Override
	public final void setEnabled(boolean enabled) {
		// update mode
		if (mode == 101)
			alignmentField.setEnabled(enabled);
	}
}
