/*
 * Modal dialog that edits a querier on/off flag and, when the constructor's flag allows it, a TTL
 * value set through five scope radio buttons and a free text field. The caller loads values with
 * setTtl and setQuerierEnabled, shows the dialog, and after it closes reads isConfirmed, getTtl
 * and isQuerierEnabled. OK, Cancel and every radio report to the one actionPerformed method. A
 * radio fills the field with a starting value for its range, OK runs validateInput and stores the
 * parsed TTL before hiding, and Cancel only hides. The TTL is held as a signed byte and read back
 * unsigned, so values 128 to 255 survive the round trip.
 */
package zenraro.application.user;

import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public final class AdvancedSettingsDialog extends JDialog implements ActionListener
{
  private JPanel generalPanel = null;
  private JCheckBox querierCheck = null;

  private JPanel ttlPanel = null;
  private ErrorLabel ttlLabel = null;
  private JTextField ttlField = null;
  private ErrorLabel subnetLabel = null;
  private ErrorLabel organizationLabel = null;
  private ErrorLabel regionLabel = null;
  private ErrorLabel continentLabel = null;
  private ErrorLabel globalLabel = null;
  private JRadioButton subnetRadio = null;
  private JRadioButton organizationRadio = null;
  private JRadioButton regionRadio = null;
  private JRadioButton continentRadio = null;
  private JRadioButton globalRadio = null;
  
  private JPanel buttonPanel = null;
  private JButton okButton = null;
  private JButton cancelButton = null;
  
  /**
   * Raw TTL byte; it keeps the default -1 until setTtl or a confirmed OK stores a value, and -1
   * reads as 255 once masked with 0xff.
   */
  private byte ttl = -1;
  /**
   * Copied from the constructor; when false the TTL panel, label, field and radios are never
   * created and stay null, so every TTL access below is guarded by this flag.
   */
  private boolean ttlEnabled = true;
  /**
   * Set only by confirm after validation passes; Cancel leaves it false.
   */
  private boolean confirmed = false;
  
  /**
   * Constructor
   */
  public AdvancedSettingsDialog(JDialog owner, boolean ttl) {
    // Modal, so the caller's later setVisible(true) blocks until confirm or cancel hides the
    // dialog.
    super(owner, "Advanced Settings", true);
    // Must be stored before buildUi, which reads it to decide whether to create the TTL components
    // at all.
    this.ttlEnabled = ttl;
    try { 
      buildUi(); 
      this.setSize(new Dimension(350, 250));
      this.setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2, 
                       (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);
      // pack replaces the 350x250 size with the preferred size of the laid-out content; the
      // location was computed from the earlier size.
      this.pack();
    }
    catch (Exception ex) {
      return;
    }
  }
  
  /*
   * Build the ui
   */
  private void buildUi() 
  {
    TitledBorder border;

    // The child panels below call setOpaque(false) so this painted content pane shows through
    // them.
    this.setContentPane(new PaintedPanel());
    
    /* General panel */
    // Panel
    this.getContentPane().setLayout(new BorderLayout());
    border = new TitledBorder(
               BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
               "General Configuration");
    generalPanel = new JPanel();
    generalPanel.setLayout(new BorderLayout());
    generalPanel.setBorder(border);
    generalPanel.setOpaque(false);
    // Querier
    querierCheck = new JCheckBox("Enable Querier");
    querierCheck.setFont(UiConstants.tahomaBoldFont);
    querierCheck.setForeground(Color.white);
    querierCheck.setOpaque(false);
    querierCheck.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent event) {
        JCheckBox querierCheck = (JCheckBox)event.getSource();
        // Only switching the box on asks for confirmation; unchecking it passes without a prompt.
        if (querierCheck.isSelected()) {
          int result;

          // Display warning message
          String text = null;
          // A non-null result from findActiveDevice picks the stronger warning about an existing
          // querier; the common question is appended in the dialog call below.
          if (DeviceManager.getInstance().findActiveDevice() != null)
            text = "There is another Querier device in the system.\n"+
                   "If you also configure this device like a Querier device, you could have network problems.\n";
          else
            text = "If you have more than one Querier device in your system, you could have network problems.\n";
          // showOptionDialog returns the index of the chosen option, so picking the second entry
          // of yesNoOptions equals NO_OPTION (1) and unchecks the box, while the first entry or
          // closing the window (CLOSED_OPTION, -1) keeps it checked.
          result = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), text+"Do you want to continue?", 
                                                "Advanced Configuration", JOptionPane.DEFAULT_OPTION, 
                                                JOptionPane.WARNING_MESSAGE, null, UiConstants.yesNoOptions, 
                                                UiConstants.yesNoOptions[0]);
          // Uncheck querier
          if (result == JOptionPane.NO_OPTION)
            querierCheck.setSelected(false);
        }
      }
    });
    // Pack
    generalPanel.add(querierCheck, BorderLayout.CENTER);

    if (ttlEnabled)
    {
      /* TTL Panel */
      // Panel
      border = new TitledBorder(
                 BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
                 "TTL Configuration");
      ttlPanel = new JPanel();
      ttlPanel.setLayout(new GridBagLayout());
      ttlPanel.setBorder(border);
      ttlPanel.setOpaque(false);
      // ttl
      ttlLabel = new ErrorLabel("TTL Value: ", SwingConstants.LEFT);
      ttlField = new JTextField();
      // ttl panel labels
      MouseListener mouseListener = new MouseListener() {
        // Makes the descriptive labels clickable: the label text picks the matching radio, and
        // doClick fires that radio's action so actionPerformed also writes the range's starting
        // value into the TTL field. The literals must equal the label texts exactly, or a click
        // does nothing.
        public void mouseClicked(MouseEvent event) {
          ErrorLabel errorLabel = (ErrorLabel)event.getSource();
          String str = errorLabel.getText();
          if (str.equals("Restricted to the same subnet (1)"))
            subnetRadio.doClick();
          else if (str.equals("Restricted to the same organization (1 - 31)"))
            organizationRadio.doClick();
          else if (str.equals("Restricted to the same region (32 - 63)"))
            regionRadio.doClick();
          else if (str.equals("Restricted to the same continent (64 - 127)"))
            continentRadio.doClick();
          else if (str.equals("Global Scope (128 - 255)"))
            globalRadio.doClick();
        }
        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}
        public void mousePressed(MouseEvent e) {}
        public void mouseReleased(MouseEvent e) {}
      };
      subnetLabel = new ErrorLabel("Restricted to the same subnet (1)");
      subnetLabel.addMouseListener(mouseListener);
      subnetRadio = new JRadioButton(); 
      subnetRadio.setOpaque(false);
      // The label text doubles as the action command, and actionPerformed and the mouse listener
      // compare against the same literals, so changing a label text means changing both
      // comparisons.
      subnetRadio.setActionCommand(subnetLabel.getText());
      subnetRadio.addActionListener(this);
      organizationLabel = new ErrorLabel("Restricted to the same organization (1 - 31)");
      organizationLabel.addMouseListener(mouseListener);
      organizationRadio = new JRadioButton(); 
      organizationRadio.setOpaque(false);
      organizationRadio.setActionCommand(organizationLabel.getText());
      organizationRadio.addActionListener(this);
      regionLabel = new ErrorLabel("Restricted to the same region (32 - 63)");
      regionLabel.addMouseListener(mouseListener);
      regionRadio = new JRadioButton(); 
      regionRadio.setOpaque(false);
      regionRadio.setActionCommand(regionLabel.getText());
      regionRadio.addActionListener(this);
      continentLabel = new ErrorLabel("Restricted to the same continent (64 - 127)");
      continentLabel.addMouseListener(mouseListener);
      continentRadio = new JRadioButton(); 
      continentRadio.setOpaque(false);
      continentRadio.setActionCommand(continentLabel.getText());
      continentRadio.addActionListener(this);
      globalLabel = new ErrorLabel("Global Scope (128 - 255)");
      globalLabel.addMouseListener(mouseListener);
      globalRadio = new JRadioButton(); 
      globalRadio.setOpaque(false);
      globalRadio.setActionCommand(globalLabel.getText());
      globalRadio.addActionListener(this);
      // ttl panel radios
      ButtonGroup buttongroup = new ButtonGroup();
      buttongroup.add(subnetRadio);
      buttongroup.add(organizationRadio);
      buttongroup.add(regionRadio);
      buttongroup.add(continentRadio);
      buttongroup.add(globalRadio);
    }
    
    /* OK & Cancel buttons */
    // Panel
    buttonPanel = new JPanel();
    buttonPanel.setOpaque(false);
    // Buttons
    okButton = new JButton("OK");
    okButton.addActionListener(this);
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    // Layout mode 1 uses larger buttons in a GridBagLayout; any other mode keeps JPanel's default
    // FlowLayout with smaller buttons.
    switch (ThemeManager.getInstance().getLayoutMode()) {
      case 1:
        okButton.setPreferredSize(new Dimension(130,25));
        cancelButton.setPreferredSize(new Dimension(130,25));
        buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.add(okButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, 
                        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        buttonPanel.add(cancelButton, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, 
                        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        break;
      default:
       okButton.setPreferredSize(new Dimension(100,20));
       cancelButton.setPreferredSize(new Dimension(100,20));
       buttonPanel.add(okButton, null);
       buttonPanel.add(cancelButton, null);
     }
    
    if (ttlEnabled)
    {
      /* Pack with TTL panel */
      ttlPanel.add(ttlLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, 
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      ttlPanel.add(ttlField, new GridBagConstraints(2, 0, 2, 1, 1.0, 1.0, 
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      ttlPanel.add(subnetRadio, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
      ttlPanel.add(subnetLabel, new GridBagConstraints(1, 1, 3, 1, 1.0, 1.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
      ttlPanel.add(organizationRadio, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
      ttlPanel.add(organizationLabel, new GridBagConstraints(1, 2, 3, 1, 1.0, 1.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
      ttlPanel.add(regionRadio, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
      ttlPanel.add(regionLabel, new GridBagConstraints(1, 3, 3, 1, 1.0, 1.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
      ttlPanel.add(continentRadio, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
      ttlPanel.add(continentLabel, new GridBagConstraints(1, 4, 3, 1, 1.0, 1.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
      ttlPanel.add(globalRadio,new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
      ttlPanel.add(globalLabel, new GridBagConstraints(1, 5, 3, 1, 1.0, 1.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));

    }
    
    // General
    this.getContentPane().add(generalPanel, BorderLayout.NORTH);
    if (ttlEnabled) 
      this.getContentPane().add(ttlPanel, BorderLayout.CENTER);
    this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    // Hide the OK button if the current service belongs to a cluster
    if (DeviceManager.getInstance().getCurrentDevice().getGroupKey() != null)
    {
      RoutingTable route = DeviceManager.getInstance().findServiceByKey(DeviceManager.getInstance().getCurrentDevice().getGroupKey());
      if (DeviceManager.getInstance().isServiceInCluster(route))
        this.okButton.setVisible(false);
    }
  }
  
  /*
   * Confirm
   */
  private void confirm() {
    // Nothing is stored unless the TTL rules pass; on failure validateInput has already shown its
    // warning and the dialog stays open for another try.
    if (validateInput())
    {
      if (ttlEnabled)
        this.ttl = new Short(this.ttlField.getText()).byteValue();
      confirmed = true;
      setVisible(false);
    }
  }
  
  /*
   * Cancel
   */
  private void cancel() {
    // Leaves ttl and confirmed untouched, so getTtl still returns the value the caller set.
    setVisible(false);
  }
  
  /*
   * Validate the user input.
   */
  private boolean validateInput() {
    short value;
    boolean result = true;
    String error = null;

    // With TTL disabled no check runs and the result is always true; otherwise the field is
    // checked against the range of the selected radio.
    if (ttlEnabled)
    {
      // Non-numeric text, or text outside the short range, throws inside the same try as an
      // out-of-range number, so for example with the region radio "70" and "abc" both give the 32
      // to 63 message while "40" passes.
      if (subnetRadio.isSelected()) {
        try {
          value = new Short(this.ttlField.getText()).shortValue();
          if (value != 1) 
            throw new Exception();
        }
        catch (Exception ex) {
          result = false;
          error = "The value of the TTL has to be 1.";
        }
      }
      else if (organizationRadio.isSelected()) {
        try {
          value = new Short(this.ttlField.getText()).shortValue();
          if (value < 1 || value > 31) 
            throw new Exception();
        }
        catch (Exception ex) {
          result = false;
          error = "The value of the TTL has to be between 1 and 31.";
        }
      }
      else if (regionRadio.isSelected()) {
        try {
          value = new Short(this.ttlField.getText()).shortValue();
          if (value < 32 || value > 63) 
            throw new Exception();
        }
        catch (Exception ex) {
          result = false;
          error = "The value of the TTL has to be between 32 and 63.";
        }
      }
      else if (continentRadio.isSelected()) {
        try {
          value = new Short(this.ttlField.getText()).shortValue();
          if (value < 64 || value > 127) 
            throw new Exception();
        }
        catch (Exception ex) {
          result = false;
          error = "The value of the TTL has to be between 64 and 127.";
        }
      }
      else if (globalRadio.isSelected()) {
        try {
          value = new Short(this.ttlField.getText()).shortValue();
          if (value < 128 || value > 255) 
            throw new Exception();
        }
        catch (Exception ex) {
          result = false;
          error = "The value of the TTL has to be between 128 and 255.";
        }
      }
      else {
        // Reached when no radio is selected, for instance after setTtl with 0, which matches none
        // of its ranges.
        result = false;
        error = "Please, select one option.";
      }
      // One warning is shown, holding the message of the branch that failed.
      if (!result) 
        JOptionPane.showOptionDialog(this, error, "Advanced Configuration", JOptionPane.DEFAULT_OPTION, 
                                   JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
    }
    return result;
  }
  
  /**
   * Returns the TTL value.
   */
  public final byte getTtl() {
    // Signed byte: mask with 0xff for the 0 to 255 value. The default -1 is returned if neither
    // setTtl nor a confirmed OK stored one.
    return this.ttl;
  }
  
  /**
   * Sets the ttl value in the dialog.
   */
  public final void setTtl(byte ttl) {
    int auxTtl;
    
    this.ttl = ttl;
    if (this.ttlEnabled)
    {
      // The mask maps the signed byte to 0 to 255, e.g. -56 becomes 200, which then selects the
      // global radio.
      auxTtl = (this.ttl & 0xff);
      this.ttlField.setText(Integer.toString(auxTtl));
      // Testing 1 first sends TTL 1 to the subnet radio although the organization range also
      // contains it, and 0 leaves every radio unselected. setSelected fires no action event, so
      // the field keeps this exact value instead of the default a radio click would write.
      if (auxTtl == 1)
        this.subnetRadio.setSelected(true);
      else if (auxTtl >= 1 && auxTtl < 32)
       this.organizationRadio.setSelected(true);
      else if (auxTtl >= 32 && auxTtl < 64)
        this.regionRadio.setSelected(true);
      else if (auxTtl >= 64 && auxTtl < 128)
        this.continentRadio.setSelected(true);
      else if (auxTtl >= 128 && auxTtl <= 255)
        this.globalRadio.setSelected(true);
    }
  }
  
  /**
   * Returns true if the querier has to be enabled.
   */
  public final boolean isQuerierEnabled() {
    // querierCheck is built whether or not TTL is enabled; it reflects the box as the user left it
    // even after Cancel, so callers check isConfirmed first.
    return this.querierCheck.isSelected();
  }
  
  /**
   * Sets the querier value in the dialog.
   */
  public final void setQuerierEnabled(boolean querier) {
    this.querierCheck.setSelected(querier);
  }
  
  /**
   * Returns true if the dialog was confirmed by the user.
   * Returns false if the dialog was canceled by the user.
   */
  public final boolean isConfirmed() {
    return confirmed;
  }
  
  //
  // Interface ActionListener
  //
  
  /*
   * Action listener
   */
  public final void actionPerformed(ActionEvent event) {
    String command;
    Object source;
    
    source = event.getSource();
    // Buttons are told apart by their text, so renaming OK or Cancel means changing these
    // comparisons.
    if (source instanceof JButton) {
      JButton button = (JButton)(event.getSource());
      command = button.getText();
      if (command.equals("OK"))
        confirm();
      else if (command.equals("Cancel"))
        cancel();
    }
    else if (source instanceof JRadioButton) {
      // Each radio writes a starting value inside its range, e.g. organization writes 2 and region
      // writes 32, which the user may then edit before pressing OK.
      command = event.getActionCommand();
      if (command.equals("Restricted to the same subnet (1)")) {
        this.ttlField.setText("1");
      }
      else if (command.equals("Restricted to the same organization (1 - 31)")) {
        this.ttlField.setText("2");
      }
      else if (command.equals("Restricted to the same region (32 - 63)")) {
        this.ttlField.setText("32");
      }
      else if (command.equals("Restricted to the same continent (64 - 127)")) {
        this.ttlField.setText("64");
      }
      else if (command.equals("Global Scope (128 - 255)")) {
        this.ttlField.setText("128");
      }
    }
  }
}
