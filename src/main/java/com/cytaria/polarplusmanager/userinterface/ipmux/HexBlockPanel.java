/*
 * Shows the body of an FmcDescriptor as hexadecimal text and turns edited text back into
 * descriptor data. On construction it serializes the block, writes each byte as two uppercase
 * digits and makes the area uneditable when mode is 102. isInputValid and commitValue each build a
 * byte array from the text, put the block's own tag and a count byte in front, and parse it as a
 * new FmcDescriptor. Validation keeps only the fact that parsing succeeded, while commit copies
 * the parsed entries and length into the block, so the text can never change the tag.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.FmcDescriptor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

/**
 * Edits an FmcDescriptor as hex text of its body. The tag and length bytes are not shown
 * and are rebuilt from the block when the text is read back.
 */
public final class HexBlockPanel extends AbstractFieldPanel
{
    private FmcDescriptor block;
    private ErrorLabel label = new ErrorLabel();
    private JTextArea dataArea = new JTextArea();

    public HexBlockPanel(FmcDescriptor block, byte mode)
    {
        super(mode);
        try
        {
            this.block = block;
            layoutComponents();
            loadHexData();
            applyReadOnly();
        } catch (Exception e)
        {
        }
    }

    private void layoutComponents()
    {
        setOpaque(false);
        label.setPreferredSize(new Dimension(120, 20));
        // The preferred size is fixed at 150 by 120, and line wrap keeps long hex strings inside
        // that width instead of widening the area.
        dataArea.setPreferredSize(new Dimension(150, 120));
        dataArea.setLineWrap(true);

        label.setText("Data ");

        setLayout(new GridBagLayout());
        add(label, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        add(dataArea, new GridBagConstraints(0, 1, 2, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    }

    private void applyReadOnly()
    {
        if (mode == (byte) 102)
        {
            dataArea.setEditable(false);
        }
    }

    private void loadHexData()
    {
        byte[] bytes = block.serialize();
        String data = "";
        for (int i = 0; i < bytes.length; i++)
        {
            String val;
            // Masking with 0xFF brings a negative byte into 0 to 255 first, and a single digit
            // gets a leading zero, so 0x0A shows as 0A and 0xF3 as F3, always two characters per
            // byte.
            if ((val = Integer.toHexString(bytes[i] & 0xFF).toUpperCase()).length() == 1)
            {
                data = new StringBuilder(String.valueOf(data)).append("0").append(val).toString();
            } else
            {
                data = new StringBuilder(String.valueOf(data)).append(val).toString();
            }
        }
        // skip the tag and length bytes
        dataArea.setText(data.substring(4));
    }

    @Override
    public final boolean isInputValid()
    {
        boolean valid = true;
        try
        {
            String text;
            // An odd digit count gets a leading zero, so ABC becomes 0ABC and parses as 0A BC;
            // only the ends are trimmed, so a space inside the text makes parseInt throw and the
            // input invalid.
            if ((text = dataArea.getText().trim()).length() % 2 == 1)
            {
                text = new StringBuilder("0").append(text).toString();
            }
            byte[] data;
            int pos;
            int count = text.length() / 2;
            data = new byte[count + 2];
            pos = 0;
            data[(pos++)] = block.getTag();
            // The count is cast to a byte, so a body of 256 bytes or more wraps: 256 bytes give a
            // length byte of 0, and 300 give 44.
            data[(pos++)] = (byte) count;
            for (int i = 0; i < count; i++)
            {
                data[(pos++)] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
            }
            // parsed only to check that the data is well formed
            new FmcDescriptor(data, 0);
            label.setError(false);
        } catch (Exception e)
        {
            valid = false;
            label.setError(true);
        }
        return valid;
    }

    @Override
    public final void commitValue()
    {
        try
        {
            String text;
            if ((text = dataArea.getText().trim()).length() % 2 == 1)
            {
                text = new StringBuilder("0").append(text).toString();
            }
            byte[] data;
            FmcDescriptor sub;
            int pos;
            int count = text.length() / 2;
            data = new byte[count + 2];
            pos = 0;
            data[(pos++)] = block.getTag();
            data[(pos++)] = (byte) count;
            for (int i = 0; i < count; i++)
            {
                data[(pos++)] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
            }
            sub = new FmcDescriptor(data, 0);
            // Only the entries and length come from the parsed descriptor; the block keeps its own
            // tag.
            block.setEntries(sub.getEntries());
            block.setLength((byte) sub.getLength());
        } catch (Exception e)
        {
        }
    }

    @Override
    public final void setEnabled(boolean enabled)
    {
        if (mode == (byte) 101)
        {
            // Only mode 101 lets this enable or disable the area.
            dataArea.setEnabled(enabled);
        }
    }
}
