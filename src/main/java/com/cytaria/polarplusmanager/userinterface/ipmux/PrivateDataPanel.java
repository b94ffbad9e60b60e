/*
 * Edits a private data descriptor as one block of hexadecimal text. Loading serializes the
 * descriptor and shows each byte after the tag and length bytes as two uppercase hex digits.
 * Validation and commit both turn the text back into tag, length and data bytes and parse them
 * with a new EntryListDescriptor; commit then copies that result's entries and length into the
 * original descriptor. The mode either makes the text read-only or lets setEnabled toggle it.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.EntryListDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;

/** Panel for a PrivateData descriptor. */
public final class PrivateDataPanel extends AbstractFieldPanel {
    private ErrorLabel dataLabel;
    private JTextArea dataArea;

    private EntryListDescriptor descriptor;


    /**
     * Creates a new panel for a PrivateData descriptor.
     *
     * @param descriptor the PrivateData descriptor to display
     * @param mode the panel mode.
     */
    public PrivateDataPanel(EntryListDescriptor descriptor, byte mode) {
        super(mode);
        try {
            dataLabel = new ErrorLabel();
            dataArea = new JTextArea();

            this.descriptor = descriptor;

            buildUi();
            loadFromDescriptor();
            applyModeRestrictions();
        }
        catch (Exception ex) {
        }
    }


    /** Builds the user interface. */
    private void buildUi() {
        setOpaque(false);

        // Initialize components
        dataLabel.setPreferredSize(new Dimension(120, 20));

        dataArea.setPreferredSize(new Dimension(150, 120));
        // Wrapping lets a long unbroken hex string fit the fixed width.
        dataArea.setLineWrap(true);

        // Initialize properties
        dataLabel.setText("Data ");

        // Add subcomponents
        setLayout(new GridBagLayout());
        add(dataLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        add(dataArea, new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    }


    /** Applies the panel mode restrictions to the fields. */
    private void applyModeRestrictions() {
        if (mode == 102)
            dataArea.setEditable(false);
    }


    /** Loads the user interface with the initial descriptor values. */
    private void loadFromDescriptor() {
        // Set the data
        byte[] payload;
        String str;

        // The serialized form starts with the tag and length bytes, which are dropped below as the
        // first four hex characters, so it must be at least two bytes long.
        payload = descriptor.serialize();
        str = "";

        for (int i = 0; i < payload.length; i++) {
            String b;

            // Masking with 0xFF and left-padding single digits gives two characters per byte, e.g.
            // 10 becomes 0A and -1 becomes FF.
            b = Integer.toHexString(payload[i] & 0xFF).toUpperCase();

            if (b.length() == 1)
                str += "0" + b;
            else
                str += b;
        }

        // Skip the tag and length bytes
        dataArea.setText(str.substring(4));
    }


    @Override
    public final boolean isInputValid() {
        boolean valid = true;

        // Validate the input...
        try {
            String data;

            data = dataArea.getText().trim();

            // An odd digit count is padded on the left, so ABC is read as 0A BC rather than AB C.
            if (data.length() % 2 == 1)
                data = "0" + data;

            byte[] payload;

            // More than 255 data bytes would not fit the single length byte, so such input is
            // rejected.
            if (data.length() / 2 > 255)
                throw new IllegalArgumentException();
            // Rebuilds the full descriptor bytes (tag, then length, then data) in the layout that
            // loadFromDescriptor strips.
            payload = new byte[2 + data.length() / 2];

            int pos;

            pos = 0;
            payload[pos++] = descriptor.getTag();
            payload[pos++] = (byte) (data.length() / 2);

            for (int i = 0; i < data.length() / 2; i++) {
                String str;

                str = data.substring(i * 2, 2 + i * 2);
                // Each pair of characters is parsed as one hex byte; a pair that is not hex throws
                // and is caught as invalid.
                payload[pos++] = (byte) Integer.parseInt(str, 16);
            }

            // Built only to test that the bytes parse as an entry list; the object is discarded,
            // and any exception marks the label.
            new EntryListDescriptor(payload, 0);

            dataLabel.setError(false);
        }
        catch (Exception ex) {
            dataLabel.setError(true);
            valid = false;
        }

        return valid;
    }


    @Override
    public final void commitValue() {
        try {
            String data;
            EntryListDescriptor list;

            data = dataArea.getText().trim();

            if (data.length() % 2 == 1)
                data = "0" + data;

            byte[] payload;

            // Same conversion as isInputValid but without the 255-byte limit, so this relies on
            // validation having passed first.
            payload = new byte[2 + data.length() / 2];

            int pos;

            pos = 0;
            payload[pos++] = descriptor.getTag();
            payload[pos++] = (byte) (data.length() / 2);

            for (int i = 0; i < data.length() / 2; i++) {
                String str;

                str = data.substring(i * 2, 2 + i * 2);
                payload[pos++] = (byte) Integer.parseInt(str, 16);
            }

            // Only a successful parse reaches the copy below. On any exception the catch discards
            // it, and the descriptor keeps its previous entries and length.
            list = new EntryListDescriptor(payload, 0);

            descriptor.setEntries(list.getEntries());
            descriptor.setLength((byte) list.getLength());
        }
        catch (Exception ex) {
        }
    }


    @Override
    public final void setEnabled(boolean enabled) {
        // Only in mode 101 is the enabled state forwarded to the text area; in any other mode the
        // call does nothing.
        if (mode == 101)
            dataArea.setEnabled(enabled);
    }
}
