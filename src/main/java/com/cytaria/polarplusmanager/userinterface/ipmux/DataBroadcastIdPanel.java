/*
 * Edits a data broadcast id descriptor in a Swing form: a combo box chooses the encapsulation,
 * text fields hold the component tag and language code, a text area holds the description, and a
 * host panel holds an inner editor for the encapsulation bytes. The constructor builds the layout,
 * then fills the fields from the descriptor, then applies the read-only rule of the mode. Choosing
 * a combo item swaps the inner editor. isInputValid marks bad fields through their labels, and
 * commitValue writes every field and the inner editor's encoded bytes back into the same
 * descriptor object.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.DataBroadcastIdDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel for a DataBraodcastId descriptor.
 */
public final class DataBroadcastIdPanel extends AbstractFieldPanel {
    private ErrorLabel dataBroadcastIdLabel;
    private JComboBox encapsulationCombo;
    private ErrorLabel componentTagLabel;
    private JTextField componentTagField;
    private JPanel encapsulationPanel;
    private ErrorLabel languageCodeLabel;
    private JTextField languageCodeField;
    private ErrorLabel descriptionLabel;
    private JTextArea descriptionArea;

    /**
     * Edited in place: commitValue writes back into this object, and each inner encapsulation
     * editor is created from the encapsulation bytes it holds.
     */
    private DataBroadcastIdDescriptor descriptor;
    /**
     * Holds the item the inner editor was last built for. It stays null until the first selection
     * event, so that first event always builds an editor; commitValue reads it, so it must be set
     * before a commit.
     */
    private String selectedEncapsulation;


    /**
     * Creates a new panel for a DataBroadcastId descriptor.
     *
     * @param descriptor the DataBroadcastId descriptor to display
     * @param mode the panel mode.
     */
    public DataBroadcastIdPanel(DataBroadcastIdDescriptor descriptor, byte mode) {
        super(mode);
        try {
            dataBroadcastIdLabel = new ErrorLabel();
            encapsulationCombo = new JComboBox();
            componentTagLabel = new ErrorLabel();
            componentTagField = new JTextField();
            encapsulationPanel = new JPanel();
            languageCodeLabel = new ErrorLabel();
            languageCodeField = new JTextField();
            descriptionLabel = new ErrorLabel();
            descriptionArea = new JTextArea();
            selectedEncapsulation = null;

            this.descriptor = descriptor;

            // The order matters: buildUi registers the combo listener, and the setSelectedItem
            // call in loadFromDescriptor fires it, which builds the inner editor; the mode
            // restrictions come last, once the fields hold their values.
            buildUi();
            loadFromDescriptor();
            applyModeRestrictions();
        }
        catch (Exception ex) {
            throw new IllegalStateException("Could not build the DataBroadcastId panel", ex);
        }
    }


    /** Builds the user interface. */
    private void buildUi() {
        setOpaque(false);

        // Initialize components
        dataBroadcastIdLabel.setPreferredSize(new Dimension(160, 20));

        encapsulationCombo.setPreferredSize(new Dimension(160, 20));

        componentTagLabel.setPreferredSize(new Dimension(100, 20));

        componentTagField.setPreferredSize(new Dimension(60, 20));

        languageCodeLabel.setPreferredSize(new Dimension(100, 20));

        languageCodeField.setPreferredSize(new Dimension(60, 20));

        descriptionLabel.setPreferredSize(new Dimension(80, 20));

        descriptionArea.setPreferredSize(new Dimension(150, 80));

        // Initialize properties
        dataBroadcastIdLabel.setText("Data broadcast id");

        componentTagLabel.setText("Component tag");

        languageCodeLabel.setText("Language code");

        descriptionLabel.setText("Description");

        encapsulationCombo.addItem("Multi protocol encapsulation");
        encapsulationCombo.addItem("Unknown");
        // The listener is registered after both items are added, so adding them runs nothing here;
        // every later selection, including the one made in loadFromDescriptor, runs
        // onEncapsulationChanged.
        encapsulationCombo.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                onEncapsulationChanged();
            }
        });

        encapsulationPanel.setOpaque(false);
        encapsulationPanel.setLayout(new GridBagLayout());

        // Add subcomponents
        setLayout(new GridBagLayout());
        // The grid has two columns: labels go in column 0 and inputs in column 1, which takes the
        // horizontal weight. The encapsulation host (row 2) and the description area (row 5) span
        // both columns, and only the description area takes vertical weight, so it absorbs extra
        // height.
        add(dataBroadcastIdLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        add(encapsulationCombo, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
        add(componentTagLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        add(componentTagField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
        add(encapsulationPanel, new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(languageCodeLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        add(languageCodeField, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
        add(descriptionLabel, new GridBagConstraints(0, 4, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        add(descriptionArea, new GridBagConstraints(0, 5, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
    }


    /** Applies the panel mode restrictions to the fields. */
    private void applyModeRestrictions() {
        // Mode 102 makes every input read-only; the inner encapsulation editor gets the mode
        // separately when it is created.
        if (mode == 102) {
            encapsulationCombo.setEnabled(false);
            componentTagField.setEditable(false);
            languageCodeField.setEditable(false);
            descriptionArea.setEditable(false);
        }
    }


    /** Loads the user interface with the initial descriptor values. */
    private void loadFromDescriptor() {
        // Set the data
        switch (descriptor.getEncapsulation()) {
            // Only the value 5 maps to a named item. Any other value shows as Unknown, and
            // commitValue then writes 0, so such a value is not kept after a commit.
            case 5:
                encapsulationCombo.setSelectedItem("Multi protocol encapsulation");
                break;

            default:
                encapsulationCombo.setSelectedItem("Unknown");
                break;
        }

        // Masking with 0xFF shows the byte as unsigned, so a stored tag of (byte) -56 appears as
        // 0xC8 rather than as a negative number.
        componentTagField.setText("0x" + Integer.toHexString(descriptor.getComponentTag() & 0xFF).toUpperCase());
        languageCodeField.setText(descriptor.getLanguageCode());
        descriptionArea.setText(descriptor.getDescription());
    }


    /**
     * Called when the encapsulation has changed.
     *
     * This method sets the new encapsulation editor.
     */
    private void onEncapsulationChanged() {
        String item = (String) encapsulationCombo.getSelectedItem();

        // Repeated events for the same item are ignored, so re-selecting the current item keeps
        // the inner editor and its uncommitted edits.
        if (!item.equals(selectedEncapsulation)) {
            selectedEncapsulation = item;
            // Every switch discards the old inner editor. Switching away and back builds a new one
            // from the descriptor's stored bytes, which drops edits not yet committed; for Unknown
            // the host stays empty.
            encapsulationPanel.removeAll();

            if (item.equals("Multi protocol encapsulation")) {
                MultiProtocolEncapsulationPanel innerPanel;

                innerPanel = new MultiProtocolEncapsulationPanel(this, descriptor.getEncapsulationBytes(), mode);
                encapsulationPanel.add(innerPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            }

            // Re-lays out the parent so the swapped editor gets sized; during construction the
            // panel has no parent yet, so this step is skipped.
            if (getParent() != null)
                getParent().validate();
        }
    }


    @Override
    public final boolean isInputValid() {
        // Every check runs even after one fails, so each label's error marker is refreshed on
        // every call; the description is never checked.
        boolean valid = true;

        // Validate the component tag
        try {
            short val;

            // Text containing x or X is read as hex after dropping its first two characters, e.g.
            // 0x1F gives 31; other text is read as decimal, and text that is not a number lands in
            // the catch below.
            if ((componentTagField.getText().indexOf("x") != -1) || (componentTagField.getText().indexOf("X") != -1))
                val = Short.parseShort(componentTagField.getText().substring(2), 16);
            else
                val = Short.parseShort(componentTagField.getText());

            // Accepts 0 to 255, the range of one unsigned byte; e.g. 256 or -1 sets the error
            // marker.
            if ((val < 0) || (val > 255)) {
                componentTagLabel.setError(true);
                valid = false;
            }
            else
                componentTagLabel.setError(false);
        }
        catch (Exception ex) {
            componentTagLabel.setError(true);
            valid = false;
        }

        // Validate the language code
        if (languageCodeField.getText().length() == 3)
            languageCodeLabel.setError(false);
        else {
            // Only the length is checked, so any text of exactly three characters passes.
            languageCodeLabel.setError(true);
            valid = false;
        }

        // Validate the encapsulation panel
        if (encapsulationPanel.getComponentCount() > 0) {
            // Assumes the host's only child is the editor added by onEncapsulationChanged; that
            // editor's own checkInput decides whether the encapsulation bytes are valid.
            EncapsulationPanelBase panel = (EncapsulationPanelBase) encapsulationPanel.getComponent(0);

            if (!panel.checkInput())
                valid = false;
        }

        return valid;
    }


    @Override
    public final void commitValue() {
        // Expects isInputValid to have passed. A tag that cannot be parsed below throws
        // NumberFormatException out of this method after the encapsulation type has already been
        // written.
        if (selectedEncapsulation.equals("Multi protocol encapsulation"))
            descriptor.setEncapsulation((short) 5);
        else
            descriptor.setEncapsulation((short) 0);

        // Parse the component tag field
        short val;

        if ((componentTagField.getText().indexOf("x") != -1) || (componentTagField.getText().indexOf("X") != -1))
            val = Short.parseShort(componentTagField.getText().substring(2), 16);
        else
            val = Short.parseShort(componentTagField.getText());

        // Values 128 to 255 wrap to negative bytes, e.g. 200 is stored as -56; the 0xFF mask in
        // loadFromDescriptor turns it back into 0xC8.
        descriptor.setComponentTag((byte) val);

        // With Unknown selected the host is empty, so the encapsulation bytes are cleared to an
        // empty array.
        if (encapsulationPanel.getComponentCount() > 0) {
            EncapsulationPanelBase panel = (EncapsulationPanelBase) encapsulationPanel.getComponent(0);

            descriptor.setEncapsulationBytes(panel.encode());
        }
        else
            descriptor.setEncapsulationBytes(new byte[] {});

        descriptor.setLanguageCode(languageCodeField.getText());
        descriptor.setDescription(descriptionArea.getText());
    }


    @Override
    public final void setEnabled(boolean enabled) {
        // The enabled state is forwarded to the inputs and the inner editor only in mode 101. In
        // any other mode the call changes nothing, and the panel's own enabled flag is never set
        // here.
        if (mode == 101) {
            encapsulationCombo.setEnabled(enabled);
            componentTagField.setEnabled(enabled);
            languageCodeField.setEnabled(enabled);
            descriptionArea.setEnabled(enabled);

            // Configure the inner encapsulation panel
            if (encapsulationPanel.getComponentCount() > 0) {
                EncapsulationPanelBase panel = (EncapsulationPanelBase) encapsulationPanel.getComponent(0);

                panel.setEnabled(enabled);
            }
        }
    }
}
