/*
 * Shows four fields of a StreamFlagsDescriptor as three check boxes and a three-entry layer combo,
 * and writes them back. The constructor builds the controls, then fills them from the descriptor,
 * then disables them when mode is 102; loadValues has to run after layoutComponents because it
 * sets the controls that method creates. commitValue copies the controls back into the descriptor,
 * and isInputValid always returns true, since a check box or a fixed combo cannot hold an
 * out-of-range value.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import zenraro.tables.descriptor.StreamFlagsDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

public final class AudioHeaderPanel extends AbstractFieldPanel
{
    private StreamFlagsDescriptor descriptor;
    private JCheckBox freeFormatBox;
    private JCheckBox idBox;
    private ErrorLabel layerLabel;
    /**
     * Entries 0, 1 and 2 stand for priority 3, 2 and 1 in both loadValues and commitValue.
     */
    private JComboBox layerCombo;
    private JCheckBox vbrBox;

    public AudioHeaderPanel(StreamFlagsDescriptor descriptor, byte mode)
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

    @SuppressWarnings("unchecked")
	private void layoutComponents()
    {
        setOpaque(false);
        freeFormatBox = new JCheckBox("Free format");
        freeFormatBox.setOpaque(false);
        idBox = new JCheckBox("ID");
        idBox.setOpaque(false);
        layerLabel = new ErrorLabel("Layer (0-3)");
        layerCombo = new JComboBox();
        layerCombo.addItem("Layer I");
        layerCombo.addItem("Layer II");
        layerCombo.addItem("Layer III");
        vbrBox = new JCheckBox("Varaible rate audio indicator");
        vbrBox.setOpaque(false);

        setLayout(new GridBagLayout());
        add(freeFormatBox, new GridBagConstraints(0, 0, 4, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
        add(idBox, new GridBagConstraints(0, 1, 4, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 0), 0, 0));
        add(layerLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 7, 0, 0), 0, 0));
        add(layerCombo, new GridBagConstraints(1, 2, 3, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 3, 0, 0), 0, 0));
        // Row 3 is left empty; GridBagLayout gives an empty row no height, so this box sits
        // directly below the layer row.
        add(vbrBox, new GridBagConstraints(0, 4, 4, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 4, 0, 0), 0, 0));
    }

    private void applyReadOnly()
    {
        if (mode == (byte) 102)
        {
            freeFormatBox.setEnabled(false);
            idBox.setEnabled(false);
            layerCombo.setEnabled(false);
            vbrBox.setEnabled(false);
        }
    }

    private void loadValues()
    {
        // Each box is ticked only when its flag byte is exactly 1, so a stored 2 shows unticked
        // and a later commitValue writes 0.
        freeFormatBox.setSelected(descriptor.getUrlFlag() == (byte) 1);
        idBox.setSelected(descriptor.getOcrFlag() == (byte) 1);
        // layer values are stored in reverse order of the combo entries
        switch (descriptor.getPriority())
        {
            // A priority of 0 or anything outside 1 to 3 matches no case and leaves the first
            // entry, which addItem selected, so a later commitValue writes priority 3.
            case 3:
                layerCombo.setSelectedIndex(0);
                break;
            case 2:
                layerCombo.setSelectedIndex(1);
                break;
            case 1:
                layerCombo.setSelectedIndex(2);
        }

        vbrBox.setSelected(descriptor.getSyncFlag() == (byte) 1);
    }

    @Override
    public final boolean isInputValid()
    {
        return true;
    }

    @Override
    public final void commitValue()
    {
        try
        {
            descriptor.setUrlFlag((byte) (freeFormatBox.isSelected() ? 1 : 0));
            descriptor.setOcrFlag((byte) (idBox.isSelected() ? 1 : 0));
            // When nothing is selected the index is -1, which matches no case and leaves the
            // stored priority as it was.
            switch (layerCombo.getSelectedIndex())
            {
                case 0:
                    descriptor.setPriority((byte) 3);
                    break;
                case 1:
                    descriptor.setPriority((byte) 2);
                    break;
                case 2:
                    descriptor.setPriority((byte) 1);
                    break;
            }

            descriptor.setSyncFlag((byte) (vbrBox.isSelected() ? 1 : 0));
            // The length is set to 1 on every commit, whatever value it held before.
            descriptor.setLength((byte) 1);
        } catch (Exception e)
        {
        }
    }

    @Override
    public final void setEnabled(boolean enabled)
    {
        // With mode 102 the controls were disabled in the constructor, and this guard stops a
        // later setEnabled(true) from turning them back on.
        if (mode == (byte) 101)
        {
            freeFormatBox.setEnabled(enabled);
            idBox.setEnabled(enabled);
            layerCombo.setEnabled(enabled);
            vbrBox.setEnabled(enabled);
        }
    }
}
