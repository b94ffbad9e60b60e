/*
 * Edits three numeric fields of a ValueDescriptor through text fields: a flag limited to 0 or 1,
 * and two offsets limited to 0 to 32767 and 0 to 16383. The constructor places each label above
 * its field, loads the stored values as decimal text and, when mode is 102, makes the fields
 * uneditable. isInputValid parses every field on its own and marks the matching label in error,
 * and commitValue parses the same text again and stores it through narrowing casts; the ranges
 * that isInputValid checks are what keep those casts from changing a value.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

import zenraro.tables.descriptor.ValueDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

public final class BoundsPanel extends AbstractFieldPanel
{
    private ValueDescriptor descriptor;
    private ErrorLabel boundValidLabel = new ErrorLabel();
    private JTextField boundValidField = new JTextField();
    private ErrorLabel ltwLowerLabel = new ErrorLabel();
    private JTextField ltwLowerField = new JTextField();
    private ErrorLabel ltwUpperLabel = new ErrorLabel();
    private JTextField ltwUpperField = new JTextField();

    public BoundsPanel(ValueDescriptor descriptor, byte mode)
    {
        super(mode);
        try
        {
            this.descriptor = descriptor;
            layoutComponents();
            loadValues();
            applyReadOnly();
        } catch (Exception e)
        {
        }
    }

    private void layoutComponents()
    {
        setOpaque(false);
        // With fill NONE, GridBagLayout uses these preferred sizes as they are, so each label
        // stays 120 by 20 and each field 60 by 20 pixels however wide the panel grows.
        boundValidLabel.setPreferredSize(new Dimension(120, 20));
        boundValidField.setPreferredSize(new Dimension(60, 20));
        ltwLowerLabel.setPreferredSize(new Dimension(120, 20));
        ltwLowerField.setPreferredSize(new Dimension(60, 20));
        ltwUpperLabel.setPreferredSize(new Dimension(120, 20));
        ltwUpperField.setPreferredSize(new Dimension(60, 20));

        boundValidLabel.setText("Bound Valid Flag");
        ltwLowerLabel.setText("LTW Offset Lower");
        ltwUpperLabel.setText("LTW Offset Upper");

        setLayout(new GridBagLayout());
        add(boundValidLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        add(boundValidField, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        add(ltwLowerLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        add(ltwLowerField, new GridBagConstraints(0, 3, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        add(ltwUpperLabel, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        add(ltwUpperField, new GridBagConstraints(0, 5, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
    }

    private void applyReadOnly()
    {
        if (mode == (byte) 102)
        {
            boundValidField.setEditable(false);
            ltwLowerField.setEditable(false);
            ltwUpperField.setEditable(false);
        }
    }

    private void loadValues()
    {
        boundValidField.setText(Byte.toString(descriptor.getFlag()));
        // The mask reads the stored value as unsigned 16 bits, so -1 shows as 65535; any shown
        // value above 32767 then fails isInputValid until it is edited.
        ltwLowerField.setText(Integer.toString(descriptor.getValue() & 0xFFFF));
        ltwUpperField.setText(Integer.toString(descriptor.getOtherValue() & 0xFFFF));
    }

    @Override
    public final boolean isInputValid()
    {
        // res starts true and can only turn false, and every field is checked even after an
        // earlier one fails, so all bad fields get marked in one pass.
        boolean res = true;
        try
        {
            // Text such as 300 parses as a short and is then rejected by the 0-or-1 test; empty or
            // non-numeric text throws instead, and both paths mark the label the same way.
            short val = Short.parseShort(boundValidField.getText());
            if ((val != 0) && (val != 1))
            {
                res = false;
                boundValidLabel.setError(true);
            } else
            {
                boundValidLabel.setError(false);
            }
        } catch (Exception e)
        {
            boundValidLabel.setError(true);
            res = false;
        }

        try
        {
            int val = Integer.parseInt(ltwLowerField.getText());
            if ((val < 0) || (val > 32767))
            {
                res = false;
                ltwLowerLabel.setError(true);
            } else
            {
                ltwLowerLabel.setError(false);
            }
        } catch (Exception e)
        {
            ltwLowerLabel.setError(true);
            res = false;
        }

        try
        {
            int val = Integer.parseInt(ltwUpperField.getText());
            // For example 16383 passes and 16384 fails; surrounding spaces make parseInt throw,
            // which also counts as invalid.
            if ((val < 0) || (val > 16383))
            {
                res = false;
                ltwUpperLabel.setError(true);
            } else
            {
                ltwUpperLabel.setError(false);
            }
        } catch (Exception e)
        {
            ltwUpperLabel.setError(true);
            res = false;
        }
        return res;
    }

    @Override
    public final void commitValue()
    {
        try
        {
            // Byte.parseByte accepts -128 to 127, so text such as 5 is stored if commitValue runs
            // without isInputValid first; a parse failure skips the setters after it, while those
            // before it have already been applied.
            descriptor.setFlag(Byte.parseByte(boundValidField.getText()));
            // The cast keeps the low 16 bits: values in the checked 0 to 32767 range pass
            // unchanged, while 40000 would become -25536.
            descriptor.setValue((short) Integer.parseInt(ltwLowerField.getText()));
            descriptor.setOtherValue((short) Integer.parseInt(ltwUpperField.getText()));
        } catch (Exception e)
        {
        }
    }

    @Override
    public final void setEnabled(boolean enabled)
    {
        // Only mode 101 lets this change the fields; with mode 102 they stay uneditable from the
        // constructor on.
        if (mode == (byte) 101)
        {
            boundValidField.setEnabled(enabled);
            ltwLowerField.setEnabled(enabled);
            ltwUpperField.setEnabled(enabled);
        }
    }
}
