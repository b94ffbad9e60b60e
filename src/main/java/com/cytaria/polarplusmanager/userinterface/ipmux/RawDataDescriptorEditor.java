/*
 * Edits a byte-list descriptor as a hex string: the constructor serializes the descriptor and
 * shows its payload as two uppercase hex digits per byte. isInputValid rebuilds a tag, length and
 * payload buffer from the text and checks that a ByteListDescriptor can be constructed from it,
 * flagging the label on failure. commitValue builds the same buffer and copies its bytes and
 * length into the bound descriptor. Mode 102 makes the text read-only.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.ByteListDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;

public final class RawDataDescriptorEditor extends AbstractFieldPanel {
	private ErrorLabel dataLabel = new ErrorLabel();
	private JTextArea dataArea = new JTextArea();
	private ByteListDescriptor descriptor;

	public RawDataDescriptorEditor(ByteListDescriptor descriptor, byte mode) {
		super(mode);
		try {
			this.descriptor = descriptor;
			buildLayout();
			loadHexData();
			applyReadOnly();
		}
		catch (Exception e) {
		}
	}

	private void buildLayout() {
		setOpaque(false);
		dataLabel.setPreferredSize(new Dimension(120, 20));
		dataArea.setPreferredSize(new Dimension(150, 120));
		dataArea.setLineWrap(true);
		dataLabel.setText("Data ");
		setLayout(new GridBagLayout());
		add(dataLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
			new Insets(0, 2, 0, 2), 0, 0));
		add(dataArea, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
			new Insets(0, 2, 0, 2), 0, 0));
	}
	
	private void applyReadOnly() {
		if (mode == 102) {
			dataArea.setEditable(false);
		}
	}
	
	private void loadHexData() {
		byte[] buffer = descriptor.serialize();
		String text = "";
		for (int i = 0; i < buffer.length; i++) {
			// Masking with 0xff keeps negative bytes positive, so byte -1 becomes 255 and prints
			// FF. Single digits are padded, so 0x0A prints 0A and every byte takes exactly two
			// characters.
			String hex = Integer.toHexString(buffer[i] & 0xff).toUpperCase();
			if (hex.length() == 1) {
				text += "0" + hex;
			}
			else {
				text += hex;
			}
		}
		// skip the tag and length bytes
		dataArea.setText(text.substring(4));
	}

	@Override
	public final boolean isInputValid() {
		boolean result = true;
		try {
			String text = dataArea.getText().trim();
			// An odd digit count gets a leading zero, so ABC becomes 0ABC and parses as 0A BC with
			// length 2.
			if ((text.length() % 2) == 1) {
				text = "0" + text;
			}
			int length = text.length() / 2;
			// The two extra slots hold the descriptor's tag and the payload length ahead of the
			// parsed bytes.
			byte[] buffer = new byte[length + 2];
			int index = 0;
			buffer[index++] = descriptor.getTag();
			buffer[index++] = (byte) length;
			for (int i = 0; i < length; i++) {
				buffer[index++] =
					(byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
			}
			// The object is built only to see whether it throws; any failure, including a non-hex
			// character in parseInt, lands in the catch and marks the label.
			new ByteListDescriptor(buffer, 0);
			dataLabel.setError(false);
		}
		catch (Exception e) {
			dataLabel.setError(true);
			result = false;
		}
		return result;
	}

	@Override
	public final void commitValue() {
		try {
			String text = dataArea.getText().trim();
			if ((text.length() % 2) == 1) {
				text = "0" + text;
			}
			int length = text.length() / 2;
			byte[] buffer = new byte[length + 2];
			int index = 0;
			buffer[index++] = descriptor.getTag();
			buffer[index++] = (byte) length;
			for (int i = 0; i < length; i++) {
				buffer[index++] =
					(byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
			}
			ByteListDescriptor data = new ByteListDescriptor(buffer, 0);
			descriptor.setBytes(data.getBytes());
			descriptor.setLength((byte) data.getLength());
		}
		catch (Exception e) {
		}
	}

	@Override
	public final void setEnabled(boolean enabled) {
		if (mode == 101) {
			dataArea.setEnabled(enabled);
		}
	}
}
