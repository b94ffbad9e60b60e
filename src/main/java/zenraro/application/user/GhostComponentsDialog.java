/*
 * Runs a modal dialog for editing a list of ghost components, which are elementary streams
 * identified by PID. addComponents fills the list, and after the dialog hides, isModified and
 * getElements read the result; close hides and disposes it. The ADD button parses the New PID text
 * and range-checks it against the current CA system. It then rejects duplicates and appends a
 * stream typed from the combo, while Remove deletes the selected rows. OK hides the dialog and
 * keeps the modified flag; Cancel hides it after clearing the flag, but the list keeps any edits.
 */
package zenraro.application.user;

import zenraro.satdata.ElementaryStream;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class GhostComponentsDialog extends JDialog {
    private JPanel panel = null;
    /**
     * Label beside the PID text field; isValidPid switches its error state on and off.
     */
    private ErrorLabel newPidInput = null;
    private JTextField newPidText = null;
    private ErrorLabel pidTypeInput = null;
    private JComboBox pidTypeCombo = null;
    private JScrollPane listScroll = null;
    private JList componentList = null;
    /**
     * Backing model of componentList; holds what addComponents and addPid append, and is what
     * getElements enumerates.
     */
    private DefaultListModel listModel = null;
    private JButton addButton = null;
    private JButton removeButton = null;
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    /**
     * Set by any add or remove, cleared only by cancel; confirm leaves it as it is.
     */
    private boolean modified = false;

    /**
     * Modal and owned by the given dialog. Any exception from buildUi is dropped, so fields built
     * after the failing step stay null.
     */
    public GhostComponentsDialog(JDialog owner) {
        super(owner, "Ghost Components", true);
        try {
            buildUi();
        } catch (Exception e) {
        }
    }

    public final void close() {
        setVisible(false);
        dispose();
    }

    /**
     * Enumerates the live list model in display order; the model exists only once buildUi has
     * reached its creation.
     */
    public final Enumeration getElements() {
        return listModel.elements();
    }

    public final boolean isModified() {
        return modified;
    }

    /**
     * Appends each element as given, with no duplicate or range checks, and does not set modified.
     * isPidUnique casts every list element to ElementaryStream, so only such objects should be
     * passed.
     */
    public final void addComponents(Vector components) {
        Object stream = null;
        Enumeration enumeration = components.elements();
        while (enumeration.hasMoreElements()) {
            stream = enumeration.nextElement();
            listModel.addElement(stream);
        }
    }

    /**
     * Validation runs before the uniqueness check because isPidUnique parses the text without
     * catching errors; text that fails to parse never reaches it.
     */
    private void addPid() {
        if (isValidPid()) {
            if (isPidUnique()) {
                String newPid = newPidText.getText();
                // Text containing x or X is read as hex after its first two characters, otherwise
                // as decimal: "0x1FF" and "511" both give 511. The short cast keeps every bit
                // because isValidPid capped the value at 0x1FFF.
                short newId = (newPid.indexOf('x') == -1 && newPid.indexOf('X') == -1 ? (short) Integer.parseInt(newPid) : (short) Integer.parseInt(newPid.substring(2, newPid.length()), 16));

                ElementaryStream stream = new ElementaryStream(newId);
                // The combo holds the names from getStreamTypeNames, so the selected name is fed
                // back to set the stream's type.
                stream.setTypeFromName((String) pidTypeCombo.getSelectedItem());
                listModel.addElement(stream);
                // Clearing the field readies it for the next PID; the type choice is kept.
                newPidText.setText("");
                modified = true;
            } else {
                JOptionPane.showOptionDialog(this, "There is another ghost component with the same value of PID.", "Add New PID", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            }
        } else {
            JOptionPane.showOptionDialog(this, "There is an invalid value in the New PID field.", "Add New PID", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
    }

    private void confirm() {
        setVisible(false);
    }

    /**
     * Only the flag is reset; rows already added or removed stay as they are in the list model.
     */
    private void cancel() {
        modified = false;
        setVisible(false);
    }

    private void removeSelected() {
        int[] selections = componentList.getSelectedIndices();
        if (selections.length == 0) {
            JOptionPane.showOptionDialog(this, "Please, select one item from the list.", "Remove Ghost Components", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        } else {
            // Indices go from highest to lowest because each removal shifts later rows up; with
            // selections 1 and 3, removing 1 first would make index 3 hit the row that was at 4.
            for (int i = selections.length - 1; i >= 0; i--) {
                listModel.removeElementAt(selections[i]);
                modified = true;
            }
        }
    }

    /**
     * Any parse failure, including empty text or a bare "0x", lands in the catch and marks the
     * label as in error.
     */
    private boolean isValidPid() {
        boolean valid = true;
        try {
            String temp = newPidText.getText();
            int value = (temp.indexOf('x') == -1 && temp.indexOf('X') == -1 ? Integer.parseInt(temp) : Integer.parseInt(temp.substring(2, temp.length()), 16));
            // The lower bound is 2 by default and 0 when the CA system name contains EMM; only
            // non-EMM systems also refuse 0x11. So "0x11" fails without EMM and passes with it,
            // "1" fails without EMM, and "0x2000" fails in both cases.
            int minValue = 2;
            if (currentCaSystemName().indexOf("EMM") != -1) {
                minValue = 0;
            } else {
                if (value == 0x11) {
                    throw new Exception();
                }
            }
            if ((value < minValue) || (value > 0x1FFF)) {
                throw new Exception();
            }
            newPidInput.setError(false);
        } catch (Exception ex) {
            newPidInput.setError(true);
            valid = false;
        }
        return valid;
    }

    /**
     * Compares by numeric value, so "0x20" and "32" count as duplicates. Assumes the text has
     * already passed isValidPid, since a parse error here is not caught.
     */
    private boolean isPidUnique() {
        boolean unique = true;

        String newPid = newPidText.getText();
        short newId = (newPid.indexOf("x") == -1 && newPid.indexOf("X") == -1 ? (short) Integer.parseInt(newPidText.getText()) : (short) Integer.parseInt(newPid.substring(2, newPid.length()), 16));

        ElementaryStream stream = null;

        Enumeration enumeration = listModel.elements();
        while (enumeration.hasMoreElements()) {
            stream = (ElementaryStream) enumeration.nextElement();
            if (stream.getId() == newId) {
                unique = false;
                break;
            }
        }
        return unique;
    }

    private void buildUi() throws Exception {
        setContentPane(new PaintedPanel());
        getContentPane().setLayout(new GridBagLayout());

        // Dispatches on the button's caption, so a renamed button must be matched here or its
        // click does nothing.
        ActionListener buttonListener = new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                String command = ((JButton) event.getSource()).getText();
                if (command.equals("ADD")) {
                    addPid();
                } else if (command.equals("Remove")) {
                    removeSelected();
                } else if (command.equals("OK")) {
                    confirm();
                } else if (command.equals("Cancel")) {
                    cancel();
                }
            }
        };

        //top
        panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new GridBagLayout());
        panel.setPreferredSize(new Dimension(500, 200));
        panel.setBorder(BorderFactory.createLineBorder(Color.white, 1));

        newPidInput = new ErrorLabel("New PID: ", SwingConstants.LEFT);
        newPidText = new JTextField();
        pidTypeInput = new ErrorLabel("PID Type: ", SwingConstants.LEFT);
        pidTypeCombo = new JComboBox();
        // An empty name array would make setSelectedIndex(0) throw, ending buildUi early.
        String[] streamTypeNames = ElementaryStream.getStreamTypeNames();
        for (int i = 0; i < streamTypeNames.length; i++) {
            pidTypeCombo.addItem(streamTypeNames[i]);
        }
        pidTypeCombo.setSelectedIndex(0);

        listModel = new DefaultListModel();
        componentList = new JList(listModel);
        listScroll = new JScrollPane(componentList);
        listScroll.setPreferredSize(new Dimension(200, 150));

        addButton = new JButton("ADD");
        addButton.addActionListener(buttonListener);
        removeButton = new JButton("Remove");
        removeButton.addActionListener(buttonListener);

        // Row 1 holds the label, field and ADD; row 2 holds the type label and the combo across
        // three columns; rows 3 to 5 hold the list in columns 0 to 2, with Remove in column 3, row
        // 4.
        panel.add(newPidInput, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 2), 0, 0));
        panel.add(newPidText, new GridBagConstraints(1, 1, 2, 1, 0.5, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));
        panel.add(addButton, new GridBagConstraints(3, 1, 1, 1, 0.2, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 10), 0, 0));
        panel.add(pidTypeInput, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 2), 0, 0));
        panel.add(pidTypeCombo, new GridBagConstraints(1, 2, 3, 1, 0.5, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 10), 0, 0));
        panel.add(listScroll, new GridBagConstraints(0, 3, 3, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 5, 2), 0, 0));
        // Layout mode 1 keeps Remove at its natural size in the top-left of its cell; other modes
        // stretch it, with 40-pixel top and bottom insets.
        switch (ThemeManager.getInstance().getLayoutMode()) {
            case 1:
                panel.add(removeButton, new GridBagConstraints(3, 4, 1, 1, 0.2, 0.2, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 10), 0, 0));
                break;
            default:
                panel.add(removeButton, new GridBagConstraints(3, 4, 1, 1, 0.2, 0.2, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(40, 2, 40, 10), 0, 0));
                break;
        }

        //bottom
        buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);

        okButton = new JButton("OK");
        okButton.addActionListener(buttonListener);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(buttonListener);

        // Mode 1 centres two 130 by 25 buttons; other modes split the panel into two equal cells.
        switch (ThemeManager.getInstance().getLayoutMode()) {
            case 1:
                buttonPanel.setLayout(new GridBagLayout());
                okButton.setPreferredSize(new Dimension(130, 25));
                cancelButton.setPreferredSize(new Dimension(130, 25));
                buttonPanel.add(okButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
                buttonPanel.add(cancelButton, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
                break;
            default:
                buttonPanel.setLayout(new GridLayout(1, 2));
                buttonPanel.add(okButton);
                buttonPanel.add(cancelButton);
                break;
        }

        // One constraints object serves both rows; GridBagLayout copies the constraints when a
        // component is added, so later changes do not affect the first panel.
        GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0);
        getContentPane().add(panel, constraints);
        constraints.gridy = 1;
        // The button row gets a smaller vertical weight, so most extra height goes to the top
        // panel.
        constraints.weighty = 0.45;
        constraints.insets = new Insets(2, 2, 2, 2);
        getContentPane().add(buttonPanel, constraints);

        // Offsets by half the gap between the screen size and the dialog's current size; pack()
        // below sets the final size without moving the window.
        setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2,
        		(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);

        pack();
    }

    /**
     * Name of the CA system in the current device's first CI slot (slot 0), "" when no device,
     * no controller or no readable slot.
     */
    private static String currentCaSystemName() {
        try {
            CamSlotInfo info = DeviceManager.getInstance().getCurrentDevice().getController().getSlotInfo(0);
            if ((info != null) && (info.getName() != null)) {
                return info.getName();
            }
        } catch (Exception e) {
            // no device or controller: no CA system
        }
        return "";
    }
}
