/*
 * Edits the two-byte multi protocol encapsulation field of a data broadcast id descriptor. The
 * constructor lays out the inputs, decodes the given bytes into them, then applies the mode. Mode
 * 102 hides the two combos behind read-only text fields showing the same choices, and any other
 * mode shows the combos. checkInput checks only the max sections value, and encode packs the combo
 * and checkbox state plus that value back into two bytes. The owning DataBroadcastIdPanel creates
 * an instance whenever multi protocol encapsulation is newly selected, calls checkInput and encode
 * on it, and forwards setEnabled.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import com.cytaria.polarcommons.ByteUtils;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/** Panel for the Multi protocol encapsulation. */
final class MultiProtocolEncapsulationPanel extends EncapsulationPanelBase {
    private ErrorLabel validMacBytesLabel;
    private JComboBox macBytesCombo;
    /**
     * A read-only text copy of the macBytesCombo selection, shown instead of the combo in mode
     * 102.
     */
    private JTextField macBytesField;
    private ErrorLabel macIpMappingLabel;
    /**
     * Sits in the MAC IP mapping row; encode stores its state as the mapping bit, bit 4 of byte 0.
     */
    private JCheckBox alignmentCheck;
    private ErrorLabel alignmentLabel;
    private JComboBox alignmentBitsCombo;
    private JTextField alignmentBitsField;
    private ErrorLabel maxSectionsLabel;
    private JTextField maxSectionsField;


    /**
     * Creates a new panel for the Multi protocol encapsulation.
     *
     * @param parent the parent panel
     * @param bytes the encapsulation bytes
     * @param mode the data bradcast id panel mode
     */
    public MultiProtocolEncapsulationPanel(DataBroadcastIdPanel parent, byte[] bytes, byte mode) {
        super(parent);
        // Any exception here is swallowed, and applyMode runs only if loadFromBytes finished.
        try {
            validMacBytesLabel = new ErrorLabel();
            macBytesCombo = new JComboBox();
            macBytesField = new JTextField();
            macIpMappingLabel = new ErrorLabel();
            alignmentCheck = new JCheckBox();
            alignmentLabel = new ErrorLabel();
            alignmentBitsCombo = new JComboBox();
            alignmentBitsField = new JTextField();
            maxSectionsLabel = new ErrorLabel();
            maxSectionsField = new JTextField();

            // loadFromBytes needs the combo items added by buildUi. applyMode comes after it, so
            // the read-only text fields already hold the loaded selections when they are shown.
            buildUi();
            loadFromBytes(bytes);
            applyMode(mode);
        }
        catch (Exception ex) {
        }
    }


    private void buildUi() {
        validMacBytesLabel.setPreferredSize(new Dimension(140, 20));

        macBytesCombo.setPreferredSize(new Dimension(100, 20));

        macBytesField.setPreferredSize(new Dimension(80, 20));

        macIpMappingLabel.setPreferredSize(new Dimension(120, 20));

        alignmentLabel.setPreferredSize(new Dimension(120, 20));

        alignmentBitsCombo.setPreferredSize(new Dimension(60, 20));

        alignmentBitsField.setPreferredSize(new Dimension(40, 20));

        maxSectionsLabel.setPreferredSize(new Dimension(160, 20));

        maxSectionsField.setPreferredSize(new Dimension(60, 20));

        validMacBytesLabel.setText("Valid MAC addres bytes");

        macIpMappingLabel.setText("MAC IP mapping");

        alignmentLabel.setText("Alignment in bits");

        maxSectionsLabel.setText("Max. sections per datagram");

        // Item k (1 to 6) stands for field value k, matched by literal text in loadFromBytes and
        // encode. Adding the first item to an empty combo selects it, so 6 stays selected when the
        // loaded field matches no case.
        macBytesCombo.addItem("6");
        macBytesCombo.addItem("6, 5");
        macBytesCombo.addItem("6, 5, 4");
        macBytesCombo.addItem("6, 5, 4, 3");
        macBytesCombo.addItem("6, 5, 4, 3, 2");
        macBytesCombo.addItem("6, 5, 4, 3, 2, 1");

        alignmentBitsCombo.addItem("8");
        alignmentBitsCombo.addItem("32");

        alignmentCheck.setOpaque(false);

        setLayout(new GridBagLayout());
        add(validMacBytesLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        add(macBytesCombo, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        // The combo and its text field share grid cell (1, 0), and the alignment pair shares cell
        // (1, 2). applyMode makes exactly one of each pair visible.
        add(macBytesField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        add(macIpMappingLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        add(alignmentCheck, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        add(alignmentLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        add(alignmentBitsCombo, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        add(alignmentBitsField, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        // Row 3 carries the vertical weight, which keeps the rows above packed at the top when the
        // panel is taller than needed.
        add(maxSectionsLabel, new GridBagConstraints(0, 3, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        add(maxSectionsField, new GridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
    }


    private void applyMode(byte mode) {
        // Mode 102 swaps in the read-only text fields and locks the checkbox and max sections
        // field. Other modes only choose which widgets are visible.
        if (mode == 102) {
            macBytesCombo.setVisible(false);
            macBytesField.setVisible(true);

            macBytesField.setEditable(false);
            alignmentCheck.setEnabled(false);

            alignmentBitsCombo.setVisible(false);
            alignmentBitsField.setVisible(true);

            alignmentBitsField.setEditable(false);
            maxSectionsField.setEditable(false);
        }
        else {
            macBytesCombo.setVisible(true);
            macBytesField.setVisible(false);

            alignmentBitsCombo.setVisible(true);
            alignmentBitsField.setVisible(false);
        }
    }


    /** Loads the user interface from the input bytes. */
    private void loadFromBytes(byte[] bytes) {
        // Set the data
        int i;

        // The offset and width pairs used here (0/3, 3/1, 4/1) mirror the positions encode writes
        // in byte 0, counted from its most significant bit.
        i = ByteUtils.readBits(bytes, 0, 0, 3);

        // Values 0 and 7 match no case, leaving the default first item selected.
        switch (i) {
            case 1:
                macBytesCombo.setSelectedItem("6");
                break;

            case 2:
                macBytesCombo.setSelectedItem("6, 5");
                break;

            case 3:
                macBytesCombo.setSelectedItem("6, 5, 4");
                break;

            case 4:
                macBytesCombo.setSelectedItem("6, 5, 4, 3");
                break;

            case 5:
                macBytesCombo.setSelectedItem("6, 5, 4, 3, 2");
                break;

            case 6:
                macBytesCombo.setSelectedItem("6, 5, 4, 3, 2, 1");
                break;
        }

        // The text copy is taken after the selection, so mode 102 shows the decoded value.
        macBytesField.setText((String) macBytesCombo.getSelectedItem());

        i = ByteUtils.readBits(bytes, 0, 3, 1);

        // A clear bit leaves the checkbox unchecked, which is its default state.
        if (i == 1)
            alignmentCheck.setSelected(true);

        i = ByteUtils.readBits(bytes, 0, 4, 1);

        switch (i) {
            case 0:
                alignmentBitsCombo.setSelectedItem("8");
                break;

            case 1:
                alignmentBitsCombo.setSelectedItem("32");
                break;
        }

        alignmentBitsField.setText((String) alignmentBitsCombo.getSelectedItem());

        // Expects at least two bytes. The count is read unsigned, so a stored -1 shows as 255.
        i = bytes[1] & 0xFF;

        maxSectionsField.setText(Integer.toString(i));
    }


    @Override
    public final boolean checkInput() {
        boolean valid = true;

        // Validate the max sections field
        try {
            short val;

            val = Short.parseShort(maxSectionsField.getText());

            // Zero and negative counts are rejected along with values above 255, so any accepted
            // value fits byte 1 of encode.
            if ((val > 0) && (val <= 255))
                maxSectionsLabel.setError(false);
            else {
                maxSectionsLabel.setError(true);
                valid = false;
            }
        }
        catch (Exception ex) {
            maxSectionsLabel.setError(true);
            valid = false;
        }

        return valid;
    }


    @Override
    public final byte[] encode() {
        // Byte 0 packs the MAC byte count in bits 7 to 5, mapping in bit 4, alignment in bit 3 and
        // three set low bits; byte 1 is max sections. For example, 6, 5 with mapping checked,
        // alignment 32 and 10 sections gives (2<<5)+(1<<4)+(1<<3)+7 = 95, so the bytes are 0x5F,
        // 0x0A.
        byte[] bytes = new byte[2];
        int i;
        short val;

        // MAC addresses
        i = 0;

        if (macBytesCombo.getSelectedItem().equals("6"))
            i = 1;
        else if (macBytesCombo.getSelectedItem().equals("6, 5"))
            i = 2;
        else if (macBytesCombo.getSelectedItem().equals("6, 5, 4"))
            i = 3;
        else if (macBytesCombo.getSelectedItem().equals("6, 5, 4, 3"))
            i = 4;
        else if (macBytesCombo.getSelectedItem().equals("6, 5, 4, 3, 2"))
            i = 5;
        else if (macBytesCombo.getSelectedItem().equals("6, 5, 4, 3, 2, 1"))
            i = 6;

        // Mapping
        int mapping;

        mapping = 0;

        if (alignmentCheck.isSelected())
            mapping = 1;

        // Alignment
        int alignment;

        alignment = 0;

        if (alignmentBitsCombo.getSelectedItem().equals("32"))
            alignment = 1;

        // Max sections
        val = Short.parseShort(maxSectionsField.getText());

        bytes[0] = (byte) ((i << 5) + (mapping << 4) + (alignment << 3) + 0x07);
        // Relies on checkInput having passed. A value up to 255 is narrowed to a byte, e.g. 255
        // becomes -1, and loadFromBytes reads it back as 255.
        bytes[1] = (byte) val;

        return bytes;
    }


    @Override
    public final void setEnabled(boolean enabled) {
        // Unlike the outer panel, this applies to every input regardless of mode, including hidden
        // ones; DataBroadcastIdPanel calls it only in mode 101.
        macBytesCombo.setEnabled(enabled);
        macBytesField.setEnabled(enabled);
        alignmentCheck.setEnabled(enabled);
        alignmentBitsCombo.setEnabled(enabled);
        alignmentBitsField.setEnabled(enabled);
        maxSectionsField.setEnabled(enabled);
    }
}
