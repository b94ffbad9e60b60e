/*
 * Edits the payload of a TableDescriptor as a hex string in a wrapping text area under a label.
 * loadData serializes the descriptor and shows every byte after the first two as uppercase hex
 * pairs. isInputValid and commitValue rebuild a byte buffer from the text, prefixed with the
 * descriptor's own tag and a computed length, and parse it as a new TableDescriptor. Validation
 * only checks that this parse succeeds, and commit copies the parsed entries and length into the
 * existing descriptor.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.TableDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;

public final class DataDescriptorPanel extends AbstractFieldPanel {

	private ErrorLabel dataLabel = new ErrorLabel();
	private JTextArea dataArea = new JTextArea();

	private TableDescriptor descriptor;

	public DataDescriptorPanel(TableDescriptor descriptor, byte mode) {
		super(mode);
		try {
			this.descriptor = descriptor;
			layoutComponents();
			loadData();
			applyReadOnlyMode();
		}
		catch (Exception _ex) {
		}
	}

	private void layoutComponents(){
		setOpaque(false);

		dataLabel.setPreferredSize(new Dimension(120, 20));
		dataArea.setPreferredSize(new Dimension(150, 120));
		dataArea.setLineWrap(true);

		dataLabel.setText("Data ");

		setLayout(new GridBagLayout());
		add(dataLabel,  new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
													GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
		add(dataArea,  new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
											 GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
	}

	private void applyReadOnlyMode() {
		// read-only mode
		if (mode == 102)
			dataArea.setEditable(false);
	}

	private void loadData() {
		byte[] _raw = descriptor.serialize();
		String _data = "";
		for (int i = 0; i < _raw.length; i++) {
			String _temp = Integer.toHexString(_raw[i] & 0xff).toUpperCase();
			// Single-digit results get a leading zero so each byte stays two characters wide. The
			// substring(4) below and the pairwise parse in isInputValid depend on that width.
			if (_temp.length() == 1)
				_data += "0" + _temp;
			else
				_data += _temp;
		}
		// skip the tag and length bytes
		dataArea.setText(_data.substring(4));
	}


	@Override
	public final boolean isInputValid() {
		boolean _ok = true;
		try {
			String _data = dataArea.getText().trim();
			// An odd digit count is padded at the front, so "1F2" becomes "01F2" and yields bytes
			// 0x01 and 0xF2 with length 2.
			if (_data.length() % 2 == 1)
				_data = "0" + _data;

			int _length = _data.length() / 2;
			byte[] _store = new byte[_length + 2];

			int _position = 0;
			_store[_position++] = descriptor.getTag();
			// The length is stored in one byte, so more than 255 data bytes wrap around in this
			// field.
			_store[_position++] = (byte)_length;

			for (int i = 0; i < _length; i++)
				_store[_position++] = (byte)Integer.parseInt(_data.substring(i * 2, i * 2 + 2), 16);

			// This object is built only so the TableDescriptor parse can throw on text it rejects.
			// Non-hex characters already throw in the loop above.
			TableDescriptor _temp = new TableDescriptor(_store, 0);
			dataLabel.setError(false);
		}
		catch (Exception _ex) {
			dataLabel.setError(true);
			_ok = false;
		}
		return _ok;
	}

	@Override
	public final void commitValue() {
		try {
			String _data = dataArea.getText().trim();
			if (_data.length() % 2 == 1)
				_data = "0" + _data;

			int _length = _data.length() / 2;
			byte[] _store = new byte[_length + 2];

			int _position = 0;
			_store[_position++] = descriptor.getTag();
			_store[_position++] = (byte)_length;

			for (int i = 0; i < _length; i++)
				_store[_position++] = (byte)Integer.parseInt(_data.substring(i * 2, i * 2 + 2), 16);

			TableDescriptor _temp = new TableDescriptor(_store, 0);
			// The original descriptor keeps its tag and stays the same object; only its entries
			// and length are replaced.
			descriptor.setEntries(_temp.getEntries());
			descriptor.setLength((byte)_temp.getLength());
		}
		catch (Exception _ex) {
		}
	}

	@Override
	public final void setEnabled(boolean enabled) {
		// update mode
		if (mode == 101)
			dataArea.setEnabled(enabled);
	}
}
