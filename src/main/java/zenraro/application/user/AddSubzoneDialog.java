/*
 * Shows a modal dialog that asks for a single subzone name. The constructor builds the components
 * through buildUi, and one shared listener sends the OK and Cancel buttons to onOk or close. onOk
 * checks the text field with validateName and a 25-character limit, stores the accepted text in
 * subzoneName and hides the dialog. A caller reads getSubzoneName after the blocking show returns;
 * it stays null unless OK accepted a name.
 */
package zenraro.application.user;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.actions.ButtonClickAction;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Add New Subzone dialog window.
 */
final class AddSubzoneDialog extends JDialog {

    /**
     * Subzone name.
     */
    private String subzoneName;

    /**
     * Panel containing user input.
     */
    private JPanel inputPanel;

    /**
     * Subzone name label.
     */
    private ErrorLabel nameLabel;

    /**
     * SubZone name text field.
     */
    private JTextField nameField;

    /**
     * Button panel.
     */
    private JPanel buttonPanel;

    /**
     * OK button.
     */
    private JButton okButton;

    /**
     * Cancel button.
     */
    private JButton cancelButton;

    /**
     * Creates a modal instance of AddSubZoneDialog.
     *
     * @param frame associated frame.
     */
    public AddSubzoneDialog(final JFrame frame) {
        // Passing true makes the dialog modal, so setVisible(true) blocks the caller until onOk or
        // close hides it, and the result can be read right afterwards.
        super(frame, "Add New Subzone", true);
        subzoneName = null;
        inputPanel = null;
        nameLabel = null;
        nameField = null;
        buttonPanel = null;
        okButton = null;
        cancelButton = null;
        // Any exception from buildUi is caught here, so construction always returns a dialog
        // object.
        try {
            buildUi();
        } catch (final Exception ex) {
            // UI left incomplete
        }
    }

    /**
     * @return subzone name.
     */
    public final String getSubzoneName() {
        return subzoneName;
    }

    /**
     * Closes the dialog.
     */
    public final void close() {
        setVisible(false);
        dispose();
    }

    /**
     * Process a click on OK button.
     */
    private void onOk() {
        // Emptiness is checked first and length second: an empty field marks the label and shows
        // the mandatory-field message, while a 26-character name passes validateName and then hits
        // the length message.
        if (validateName()) {
            if (nameField.getText().length() > 25) {
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                        "Subzone name can not be longer than 25 caracters",
                        "Add New Subzone",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE,
                        null,
                        UiConstants.okOptions,
                        UiConstants.okOptions[0]);
                return;
            }
            // This is the only place subzoneName is set, and the dialog is hidden but not
            // disposed, so the stored value stays readable.
            subzoneName = nameField.getText();
            setVisible(false);
        } else {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                    "Please, fill all the mandatory fields (in red).",
                    "Add New Subzone",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    UiConstants.okOptions,
                    UiConstants.okOptions[0]);
        }
    }

    /**
     * Validates the name filed.
     *
     * @return true if it has a valid value or false otherwise.
     */
    private boolean validateName() {
        boolean valid = true;
        // Only the exact empty string is rejected, so a name made only of spaces passes as valid.
        if (nameField.getText().equals("")) {
            nameLabel.setError(true);
            valid = false;
        } else {
            nameLabel.setError(false);
        }
        return valid;
    }

    /**
     * Builds the User Interface.
     */
    private void buildUi() {
        setContentPane(new PaintedPanel());
        getContentPane().setLayout(new GridBagLayout());

        //setting the input panel
        inputPanel = new JPanel(new GridLayout(2, 1));
        inputPanel.setOpaque(false);
        inputPanel.setPreferredSize(new Dimension(200, 60));

        nameLabel = new ErrorLabel("Subzone Name:", JLabel.LEFT);
        inputPanel.add(nameLabel);

        nameField = new JTextField(40);
        inputPanel.add(nameField);

        //setting the button panel
        ActionListener al = new ActionListener() {
            public final void actionPerformed(final ActionEvent event) {
                String action;
                // The action is chosen by the button's text, so renaming either button label would
                // make its clicks do nothing.
                action = ((JButton) event.getSource()).getText();
                if (action.equals("OK")) {
                    onOk();
                } else if (action.equals("Cancel")) {
                    close();
                }
            }
        };
        buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        okButton = new JButton("OK");
        okButton.addActionListener(al);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(al);

        //setting accelerators
        okButton.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "enter");
        okButton.getActionMap().put("enter", new ButtonClickAction());
        cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "esc");
        cancelButton.getActionMap().put("esc", new ButtonClickAction());

        //building the panel
        switch (ThemeManager.getInstance().getLayoutStyle()) {
            default:
                buttonPanel.setLayout(new GridLayout(1, 2));
                buttonPanel.add(okButton);
                buttonPanel.add(cancelButton);
                break;

            case 1:
                buttonPanel.setLayout(new GridBagLayout());
                okButton.setPreferredSize(new Dimension(130, 25));
                cancelButton.setPreferredSize(new Dimension(130, 25));
                buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
                buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
                break;
        }

        //integrating all components
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0);
        // GridBagLayout keeps its own copy of the constraints when a component is added, so the
        // later changes to gbc affect only the button panel. That panel sits at row 3 with weighty
        // 0.45, giving the input panel more of any extra height.
        getContentPane().add(inputPanel, gbc);
        gbc.gridy = 3;
        gbc.weighty = 0.45;
        gbc.insets = new Insets(2, 2, 2, 2);
        getContentPane().add(buttonPanel, gbc);

        //resizing and setting default position
        final double screenWidth = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        final double screenHeight = Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        this.setSize(new Dimension((int) (screenWidth / 4), (int) (screenHeight / 4)));
        this.setLocation((int) (screenWidth - this.getSize().width) / 2,
                (int) (screenHeight - this.getSize().height) / 2);
        pack();
    }
}
