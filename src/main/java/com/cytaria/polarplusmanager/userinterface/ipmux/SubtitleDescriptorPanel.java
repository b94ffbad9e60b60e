/*
 * Shows the body of a SubtitleDescriptor as hexadecimal text and turns edited text back into
 * descriptor data. On construction it serializes the descriptor, writes each byte as two uppercase
 * digits after dropping the first two bytes, and makes the area uneditable when mode is 102.
 * isInputValid and commitValue both put the descriptor's tag and a count byte in front of the
 * parsed digits and parse the result as a new SubtitleDescriptor. Validation throws the result
 * away, while commit copies its entries and length into the held descriptor, leaving the tag
 * untouched.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;

import zenraro.tables.descriptor.SubtitleDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

public final class SubtitleDescriptorPanel extends AbstractFieldPanel
{
    private SubtitleDescriptor descriptor;
    private ErrorLabel label = new ErrorLabel();
    private JTextArea dataArea = new JTextArea();

    public SubtitleDescriptorPanel(SubtitleDescriptor descriptor, byte mode)
    {
        super(mode);
        try
        {
            this.descriptor = descriptor;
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
        // The fixed 150 by 120 preferred size together with line wrap keeps a long hex string
        // inside the area's width.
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
        byte[] bytes = descriptor.serialize();
        String data = "";
        for (int i = 0; i < bytes.length; i++)
        {
            String val;
            // The 0xFF mask and zero padding give exactly two digits per byte, so 5 shows as 05
            // and -1 as FF, and the text stays aligned for the two-digit parse.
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
        boolean flag = true;
        try
        {
            String text;
            // Odd-length text is padded at the front, so F becomes 0F; text with inner spaces or
            // letters past F makes parseInt throw, which marks the label in error.
            if ((text = dataArea.getText().trim()).length() % 2 == 1)
            {
                text = new StringBuilder("0").append(text).toString();
            }
            byte[] data;
            int pos;
            int count = text.length() / 2;
            data = new byte[count + 2];
            pos = 0;
            data[(pos++)] = descriptor.getTag();
            // The count byte is narrowed with a cast, so 256 parsed bytes give a count of 0 and
            // 257 give 1.
            data[(pos++)] = (byte) count;
            for (int i = 0; i < count; i++)
            {
                data[(pos++)] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
            }
            // parsed only to check that the data is well formed
            new SubtitleDescriptor(data, 0);
            label.setError(false);
        } catch (Exception e)
        {
            flag = false;
            label.setError(true);
        }
        return flag;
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
            SubtitleDescriptor sub;
            int pos;
            int count = text.length() / 2;
            data = new byte[count + 2];
            pos = 0;
            data[(pos++)] = descriptor.getTag();
            data[(pos++)] = (byte) count;
            for (int i = 0; i < count; i++)
            {
                data[(pos++)] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
            }
            sub = new SubtitleDescriptor(data, 0);
            // The entries and length are copied from the freshly parsed descriptor; if parsing
            // throws, nothing is copied and the descriptor stays as it was.
            descriptor.setEntries(sub.getEntries());
            descriptor.setLength((byte) sub.getLength());
        } catch (Exception e)
        {
        }
    }

    @Override
    public final void setEnabled(boolean flag)
    {
        if (mode == (byte) 101)
        {
            // The area only follows this call when mode is 101; with mode 102 it stays uneditable.
            dataArea.setEnabled(flag);
        }
    }
}
