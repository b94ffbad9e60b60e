/*
 * Shows and edits a RegistrationDescriptor: a combo box picks one of nine format identifiers, and
 * a text area holds the descriptor's data bytes as hex text. The constructor builds the widgets,
 * fills them from the descriptor and then applies the show-only mode, in that order, because
 * populateFields needs the box items to exist already. isInputValid parses the hex text and writes
 * nothing. commitValue repeats the same parse without catching errors and writes the format id and
 * bytes back into the descriptor. Any failure while building is rethrown as IllegalStateException.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JTextArea;

import zenraro.tables.descriptor.RegistrationDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

public final class RegistrationDescriptorPanel extends AbstractFieldPanel {
	private JComboBox formatIdentifierBox;
	private ErrorLabel formatIdentifierLabel;
	private JTextArea additionalInfoArea;
	private ErrorLabel additionalInfoLabel;
	private RegistrationDescriptor descriptor;

	public RegistrationDescriptorPanel(RegistrationDescriptor descriptor, byte mode) {
		super(mode);
		try {
			this.descriptor = descriptor;
			buildComponents();
			populateFields();
			makeReadOnly();
		} catch (Exception exc) {
			throw new IllegalStateException("Could not build registration descriptor panel", exc);
		}
	}

	private void buildComponents() {
		setOpaque(false);

		formatIdentifierBox = new JComboBox();
		// The item order here must match the case indexes in commitValue, which maps the selected
		// index back to the same numeric id, so adding or reordering an item means changing both
		// lists.
		formatIdentifierBox.addItem(RegistrationDescriptor.getTagName(1094921523));
		formatIdentifierBox.addItem(RegistrationDescriptor.getTagName(1096176470));
		formatIdentifierBox.addItem(RegistrationDescriptor.getTagName(1111769904));
		formatIdentifierBox.addItem(RegistrationDescriptor.getTagName(1112757060));
		formatIdentifierBox.addItem(RegistrationDescriptor.getTagName(1146377009));
		formatIdentifierBox.addItem(RegistrationDescriptor.getTagName(1146377010));
		formatIdentifierBox.addItem(RegistrationDescriptor.getTagName(1146377011));
		formatIdentifierBox.addItem(RegistrationDescriptor.getTagName(1414940465));
		formatIdentifierBox.addItem(RegistrationDescriptor.getTagName(1414940466));
		// Index 0 is shown until populateFields selects the descriptor's own format.
		formatIdentifierBox.setSelectedIndex(0);

		formatIdentifierLabel = new ErrorLabel();
		additionalInfoArea = new JTextArea();
		additionalInfoLabel = new ErrorLabel();

		formatIdentifierLabel.setPreferredSize(new Dimension(120, 20));
		formatIdentifierBox.setPreferredSize(new Dimension(150, 20));
		additionalInfoLabel.setPreferredSize(new Dimension(120, 20));
		additionalInfoArea.setPreferredSize(new Dimension(150, 120));
		
		additionalInfoArea.setLineWrap(true);

		formatIdentifierLabel.setText("Format identifier");
		additionalInfoLabel.setText("Aditional identification info");

		setLayout(new GridBagLayout());

		add(formatIdentifierLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
		add(formatIdentifierBox, new GridBagConstraints(1, 0, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
		add(additionalInfoLabel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
		add(additionalInfoArea, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
	}

	private void makeReadOnly() {
		// 102: show-only mode
		if (super.mode == 102) {
			formatIdentifierBox.setEnabled(false);
			additionalInfoArea.setEditable(false);
		}
	}

	private void populateFields() {
		// setSelectedItem matches on the tag name string, and on this non-editable box a name that
		// is not among the nine items leaves the selection at index 0.
		formatIdentifierBox.setSelectedItem(RegistrationDescriptor.getTagName(descriptor.getFormatId()));
		byte[] data = descriptor.getData();
		String dataStr = "";
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				// Masking with 0xFF turns the signed byte into 0 to 255, so a byte of -1 becomes
				// "FF". A single digit gets a leading zero so every byte is exactly two
				// characters, e.g. {0x0A, 0xFF} gives "0AFF".
				String temp = Integer.toHexString(data[i] & 0xFF).toUpperCase();
				if (temp.length() == 1) {
					dataStr += "0" + temp;
				} else
					dataStr += temp;
			}
		}
		additionalInfoArea.setText(dataStr);
	}

	@Override
	public final boolean isInputValid() {
		boolean retval = true;
		try {
			String temp = additionalInfoArea.getText();
			// Odd-length text gets a leading zero, so "ABC" is read as "0ABC", giving 0x0A and
			// 0xBC. Empty text gives a zero-length array and passes, while spaces, line breaks or
			// other non-hex characters make parseInt throw and mark the label.
			if (temp.length() % 2 == 1)
				temp = "0" + temp;
			// The array is filled only to prove the text parses; the bytes are thrown away here.
			byte[] outArray = new byte[temp.length() / 2];
			for (int i = 0; i < outArray.length; i++) {
				String byteText = temp.substring(i * 2, i * 2 + 2);
				outArray[i] = (byte) Integer.parseInt(byteText, 16);
			}

			additionalInfoLabel.setError(false);
		} catch (Exception exc) {
			retval = false;
			additionalInfoLabel.setError(true);
		}
		return retval;
	}

	@Override
	public final void commitValue() {
		int formatId = 0;
		// Indexes 0 to 8 map to the same ids, in the same order, that buildComponents added; any
		// other index, such as -1, leaves formatId at 0.
		switch (formatIdentifierBox.getSelectedIndex()) {
		case 0:
			formatId = 1094921523;
			break;
		case 1:
			formatId = 1096176470;
			break;
		case 2:
			formatId = 1111769904;
			break;
		case 3:
			formatId = 1112757060;
			break;
		case 4:
			formatId = 1146377009;
			break;
		case 5:
			formatId = 1146377010;
			break;
		case 6:
			formatId = 1146377011;
			break;
		case 7:
			formatId = 1414940465;
			break;
		case 8:
			formatId = 1414940466;
			break;
		}

		descriptor.setFormatId(formatId);
		// Same padding and parsing as isInputValid, but uncaught, so bad hex text throws
		// NumberFormatException after setFormatId has already run and before setData is reached.
		String temp = additionalInfoArea.getText();
		if (temp.length() % 2 == 1)
			temp = "0" + temp;
		byte[] outArray = new byte[temp.length() / 2];
		for (int i = 0; i < outArray.length; i++) {
			String byteText = temp.substring(i * 2, i * 2 + 2);
			outArray[i] = (byte) Integer.parseInt(byteText, 16);
		}
		descriptor.setData(outArray);
	}

	@Override
	public final void setEnabled(boolean val) {
		// 101: edit mode
		if (super.mode == 101) {
			formatIdentifierBox.setEnabled(val);
			additionalInfoArea.setEditable(val);
		}
	}
}
