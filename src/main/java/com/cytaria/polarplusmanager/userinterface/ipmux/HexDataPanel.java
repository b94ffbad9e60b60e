/*
 * Shows a VbiDataDescriptor's body as hex text in a text area and turns edited text back into
 * descriptor entries. The constructor lays out the label and area, fills the area from the
 * descriptor's serialized bytes, then applies the read-only mode. isInputValid and commitValue
 * build the same byte array from the text: the descriptor's tag, a length byte, then the parsed
 * hex pairs. isInputValid only reports whether that array parses and marks the label on failure;
 * commitValue copies the parsed entries into the held descriptor.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.VbiDataDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;

public final class HexDataPanel extends AbstractFieldPanel {
	private ErrorLabel label = new ErrorLabel();
	private JTextArea valueArea = new JTextArea();
	private VbiDataDescriptor descriptor = null;
	
	public HexDataPanel(VbiDataDescriptor descriptor, byte mode) {
		super(mode);
		// Any exception in these steps is swallowed, and the steps after it are skipped.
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
		this.valueArea.setPreferredSize(new Dimension(150, 120));
		this.valueArea.setLineWrap(true);
		this.label.setText("Data ");
		this.setLayout(new GridBagLayout());
		this.add(this.label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
		this.add(this.valueArea, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
	}
	
	private void lockEditing() {
		// 102: read-only mode
		if (mode == 102) {
			this.valueArea.setEditable(false);
		}
	}
	
	private void loadData() {
		String value = "";
		String tmp = null;
		byte[] data = this.descriptor.serialize();
		for (int i = 0; i < data.length; i++) {
			// Masking with 0xFF gives the unsigned value, so byte -1 becomes "FF"; a one-digit
			// result such as "5" is padded to "05", so every byte takes exactly two characters.
			tmp = Integer.toHexString((short)data[i] & 0xFF).toUpperCase();
			if (tmp.length() == 1) {
				value += "0" + tmp;
			}
			else {
				value += tmp;
			}
		}
		// skip the tag and length bytes
		this.valueArea.setText(value.substring(4));
	}
	
	@Override
	public final boolean isInputValid() {
		String text = null;
		byte[] data = null;
		try {
			text = this.valueArea.getText().trim();
			// An odd digit count gets a leading zero, so "ABC" becomes "0ABC" and parses to 0x0A,
			// 0xBC.
			if (text.length() %2 == 1) {
				text = "0" + text;
			}
			// Two extra slots hold the tag and the body length; for "0ABC" the array is tag, 2,
			// 0x0A, 0xBC, and empty text gives just tag and 0.
			data = new byte[text.length()/2 + 2];
			data[0] = this.descriptor.getTag();
			data[1] = (byte)(text.length()/2);
			for (int i = 0; i < text.length()/2; i++) {
				// A pair that is not hex throws NumberFormatException, which the catch turns into
				// an error mark on the label.
				data[i + 2] = (byte)Integer.parseInt(text.substring(i*2, i*2 + 2), 16);
			}
			// parsing throws if the data is not a valid descriptor
			new VbiDataDescriptor(data, 0);
			this.label.setError(false);
			return true;
		}
		catch (Exception ex) {
			this.label.setError(true);
		}
		return false;
	}
	
	@Override
	public final void commitValue() {
		String text = null;
		byte[] data = null;
		try {
			text = this.valueArea.getText().trim();
			if (text.length() %2 == 1) {
				text = "0" + text;
			}
			data = new byte[text.length()/2 + 2];
			data[0] = this.descriptor.getTag();
			data[1] = (byte)(text.length()/2);
			for (int i = 0; i < text.length()/2; i++) {
				data[i + 2] = (byte)Integer.parseInt(text.substring(i*2, i*2 + 2), 16);
			}
			VbiDataDescriptor temp = new VbiDataDescriptor(data, 0);
			// The entries are copied into the existing descriptor rather than replacing it, so any
			// holder of that object sees the change; a parse failure leaves it untouched and shows
			// no error.
			this.descriptor.setEntries(temp.getEntries());
		}
		catch (Exception ex) {}
	}
	
	@Override
	public final void setEnabled(boolean state) {
		// 101: editable mode
		if (mode == 101) {
			// JPanel.setEnabled is not called, so only the text area's enabled state changes.
			this.valueArea.setEnabled(state);
		}
	}
}
