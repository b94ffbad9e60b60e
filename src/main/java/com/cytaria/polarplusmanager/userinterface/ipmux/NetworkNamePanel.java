package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.NamedDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

/** Panel for a NetworkName descriptor. */
public final class NetworkNamePanel extends AbstractFieldPanel {
    private ErrorLabel networkNameLabel;
    private JTextField networkNameField;

    private NamedDescriptor descriptor;


    /**
     * Creates a new panel for a NetworkName descriptor.
     *
     * @param descriptor the NetworkName descriptor to display
     * @param mode the panel mode.
     */
    public NetworkNamePanel(NamedDescriptor descriptor, byte mode) {
        super(mode);
        try {
            networkNameLabel = new ErrorLabel();
            networkNameField = new JTextField();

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
        networkNameLabel.setPreferredSize(new Dimension(100, 20));

        networkNameField.setPreferredSize(new Dimension(180, 20));

        // Initialize properties
        networkNameLabel.setText("Network name");

        // Add subcomponents
        setLayout(new GridBagLayout());
        add(networkNameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        // The name field sits below its label in the same column. Its weights of 1 keep both
        // controls pinned to the top left.
        add(networkNameField, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
    }


    /** Applies the panel mode restrictions to the fields. */
    private void applyModeRestrictions() {
        // Mode 102 only makes the name read-only.
        if (mode == 102)
            networkNameField.setEditable(false);
    }


    /** Loads the user interface with the initial descriptor values. */
    private void loadFromDescriptor() {
        // Set the data
        networkNameField.setText(descriptor.getName());
    }


    @Override
    public final boolean isInputValid() {
        boolean valid = true;

        // Check for a valid network name
        if (networkNameField.getText().equals("")) {
            networkNameLabel.setError(true);
            valid = false;
        }
        else
            networkNameLabel.setError(false);

        return valid;
    }


    @Override
    public final void commitValue() {
        // The descriptor is rewritten only when it has no name or the text differs. The null check
        // must come first or compareTo would fail.
        if (descriptor.getName() == null || descriptor.getName().compareTo(networkNameField.getText()) != 0) {
            descriptor.setNameAndLabel(networkNameField.getText(), "UTF-8");
        }
    }


    @Override
    public final void setEnabled(boolean enabled) {
        // Only mode 101 responds to enabling or disabling.
        if (mode == 101)
            networkNameField.setEnabled(enabled);
    }
}
