/*
 * Modal picker dialog that, depending on mode, shows a combo of supplied components, a PID text
 * field, or both, and blocks inside its own constructor until the user confirms or cancels. The
 * constructor lays out the dialog from mode, fills the combo and calls setVisible(true), so the
 * user has already answered when the object is returned. The caller then reads isConfirmed and the
 * getters that fit its mode, and calls close to dispose the window. validateInput checks only the
 * parts shown in the current mode, and getRemappedPid repeats its decimal or hex parsing.
 */
package zenraro.application.user;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class ComponentPicker extends JDialog {
  private ErrorLabel originalLabel;
  private JComboBox pidCombo;
  private ErrorLabel remappedLabel;
  private JTextField pidField;
  private JButton okButton, cancelButton;

  private boolean confirmed = false;

  // 100: PID remapping, 200: add component, 300: add new component
  private int mode;

  /**
   * Creates the PID dialog and shows it.
   */
  public ComponentPicker(JDialog owner, Object[] components, int mode) {
    super(owner, true);
    // Stored before buildLayout, which reads mode to hide the combo row (mode 300) or the field
    // row (mode 200).
    this.mode = mode;
    try {
      buildLayout();
      populateCombo(components);

      // Tune the dialog
      if (mode == 100)
        this.setTitle(ThemeManager.getInstance().getMessages().getString("PIDRemapping"));
      else if (mode == 200)
        this.setTitle(ThemeManager.getInstance().getMessages().getString("AddComponent"));
      else
        this.setTitle(ThemeManager.getInstance().getMessages().getString("AddNewComponent"));
      // Any mode other than 100 or 200 gets the add-new-component title above.
      this.setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2, 
                       (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);
      this.pack();
      // The combo is filled before this modal call, which blocks until confirm or cancel hides the
      // dialog.
      this.setVisible(true);
    }
    catch (Exception ex) {
      return;
    }
  }

  /**
   * User: cancel
   */
  private void cancel() {
    this.confirmed = false;
    this.setVisible(false);
  }

  /**
   * User: confirm
   */
  private void confirm() {
    if (this.validateInput()) {
      this.confirmed = true;
      this.setVisible(false);
    }
  }

  /*
   * Validate user input
   */
  private boolean validateInput() {
    String str;
    int pid;
    boolean result = true;

    // Combo
    if (mode != 300) {
      // An index of -1 means nothing is selected, as happens with an empty components array. Both
      // checks below run even after one fails, so both labels can be flagged at once, and a
      // passing check clears its earlier error mark.
      if (pidCombo.getSelectedIndex() == -1) {
        originalLabel.setError(true);
        result = false;
      }
      else
        originalLabel.setError(false);
    }
    // Field
    if (mode != 200) {
      try {
        str = pidField.getText();
        // Any 'x' or 'X' switches to hex and drops the first two characters whatever they are:
        // "0x1FF" parses "1FF" as 511, while "100" is read as decimal 100.
        if (str.indexOf('x') != -1 || str.indexOf('X') != -1)
          pid = Integer.parseInt(str.substring(2, str.length()), 16);
        else
          pid = Integer.parseInt(str);
        // The accepted range is 32 to 8190 inclusive; out-of-range values and parse errors both
        // mark remappedLabel.
        if (pid < 32 || pid >= 8191)
          throw new Exception();
        remappedLabel.setError(false);
      }
      catch (Exception exc) {
        remappedLabel.setError(true);
        result = false;
      }
    }
    return result;
  }

  /*
   * Build the dialog ui.
   */
  private void buildLayout() {
    boolean visible;

    this.setContentPane(new PaintedPanel());
    this.getContentPane().setLayout(new GridBagLayout());

    // creation section
    visible = (mode != 300);
    String str = ThemeManager.getInstance().getMessages().getString("OriginalPID");
    // Mode 200 replaces the localized OriginalPID caption with a fixed one; mode 300 hides this
    // row altogether.
    if (mode == 200)
      str = "Available Components:";
    originalLabel = new ErrorLabel(str, SwingConstants.LEFT);
    originalLabel.setVisible(visible);
    pidCombo = new JComboBox();
    pidCombo.setVisible(visible);

    // reassignment section
    visible = (mode != 200);
    str = "Remapped PID:";
    if (mode == 300)
      str = "PID to ADD :";
    remappedLabel = new ErrorLabel(str, SwingConstants.LEFT);
    remappedLabel.setVisible(visible);
    pidField = new JTextField();
    pidField.setVisible(visible);

    // Action listener
    ActionListener listener = new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        // Only the two buttons get this listener, so the cast holds, and they are told apart by
        // their text.
        JButton aux = (JButton) e.getSource();
        String text = aux.getText();
        if (text.equals("OK"))
          confirm();
        else if (text.equals("Cancel"))
          cancel();
      }
    };

    // buttons
    okButton = new JButton("OK");
    okButton.addActionListener(listener);
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(listener);

    // pack
    this.getContentPane().add(originalLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 2, 2), 0, 0));
    this.getContentPane().add(pidCombo, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 5), 0, 0));
    this.getContentPane().add(remappedLabel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 2, 2), 0, 0));
    this.getContentPane().add(pidField, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 5), 0, 0));
    // Layout mode 1 gives larger buttons that keep their preferred size; other modes let smaller
    // buttons fill their cells.
    switch (ThemeManager.getInstance().getLayoutMode()) {
      case 1:
        okButton.setPreferredSize(new Dimension(130, 25));
        cancelButton.setPreferredSize(new Dimension(130, 25));
        this.getContentPane().add(okButton, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 2), 0, 0));
        this.getContentPane().add(cancelButton, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        break;
      default:
        okButton.setPreferredSize(new Dimension(100, 20));
        cancelButton.setPreferredSize(new Dimension(100, 20));
        this.getContentPane().add(okButton, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 2, 2), 0, 0));
        this.getContentPane().add(cancelButton, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 5), 0, 0));
        break;
    }
  }

  /*
   * Populate the combo.
   */
  private void populateCombo(Object[] components)
  {
    // Components
    for(int i=0 ; i<components.length ; i++)
      pidCombo.addItem(components[i]);
  }

  /**
   * Close.
   */
  public final void close() {
    // Unlike cancel, also disposes the dialog, so the caller uses it once the results have been
    // read.
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Gets the component selected in the combo.
   */
  public final Object getSelectedComponent() {
    // Only mode 200 returns the combo item; in mode 100 the item is read as a PID through
    // getSelectedPid instead.
    if (mode == 200)
      return pidCombo.getSelectedItem();
    else
      return null;
  }

  /**
   * Gets the pid selected in the combo.
   */
  public final short getSelectedPid() {
    // Only mode 100 has a PID combo; the cast requires its items to be Short, and with no
    // selection the unboxing throws.
    if (mode == 100)
      return ((Short) pidCombo.getSelectedItem()).shortValue();
    else
      return -1;
  }

  /**
   * Gets the new pid inserted in the textfield.
   */
  public final short getRemappedPid() {
    String str;
    short pid;
    // Same parsing as validateInput but without checks, so it relies on a confirmed dialog:
    // invalid text throws NumberFormatException, and accepted values 32 to 8190 fit a short
    // unchanged.
    str = pidField.getText();
    if (str.indexOf('x') != -1 || str.indexOf('X') != -1)
      pid = (short) Integer.parseInt(str.substring(2, str.length()), 16);
    else
      pid = (short) Integer.parseInt(str);
    return pid;
  }

  /**
   * Returns true if the dialog was confirmed by the user.
   */
  public final boolean isConfirmed() {
    return this.confirmed;
  }
}
