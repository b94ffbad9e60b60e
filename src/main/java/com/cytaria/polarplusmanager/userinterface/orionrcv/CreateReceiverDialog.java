/*
 * A modal Swing dialog that collects a stream type, a PID and an IP address, checks them, and on
 * Save builds an OrionDescriptor that the caller reads through getResult. The constructor builds
 * the form and button panels, sizes and centres the window, then packs it. Save first runs
 * validateInput, which flags each bad field through its ErrorLabel. Only when all three fields
 * pass does save fill the descriptor and hide the dialog. The result field starts null and cancel
 * resets it to null, so a caller sees null unless Save succeeded.
 */
package com.cytaria.polarplusmanager.userinterface.orionrcv;

import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import zenraro.tables.descriptor.cytaria.OrionDescriptor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class defines a Dialog to create Orion Receiver Service from MPE
 * List Entries.
 * 
 */
public final class CreateReceiverDialog extends JDialog
{
  // Form Panel components
  private JPanel formPanel;
  /**
   * Each ErrorLabel sits beside the input it names, and validateInput switches its error state on
   * or off after every Save attempt.
   */
  private ErrorLabel streamTypeLabel;
  private JComboBox streamTypeCombo;
  private ErrorLabel pidLabel;
  private JTextField pidField;
  private ErrorLabel ipLabel;
  private IpAddressField ipField;

  // Button Panel components
  private JPanel buttonPanel;
  private JButton saveButton;
  private JButton cancelButton;

  // Descriptor
  private OrionDescriptor result;


  /**
   * CreateReceiverDialog Constructor
   * Implements the inicialization of the Dialog components.
   * 
   * @param parent the parent of this modal Dialog.
   */
  public CreateReceiverDialog(JFrame parent)
  {
    // The final true makes the dialog modal, so setVisible(true) blocks the caller until save or
    // cancel hides it, after which getResult can be read.
    super(parent, "Create Receiver Service from MPE", true);
    try
    {
      buildUi();

      // Reposition the Dialog
      setSize((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 3 / 4),
        (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 2 / 4));
      // Centres the chosen size on screen; on a 1920x1080 screen the size is 1440x540, giving a
      // location of (240, 270).
      setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2,
        (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);

      // pack recomputes the size from the components' preferred sizes, so the final size comes
      // from the layout while the location set above is kept.
      pack();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Builds the Dialog UI components.
   */
  private void buildUi()
  {
    // Instantiate the Stream Type Controls
    streamTypeLabel = new ErrorLabel("Stream into Mpe type");
    streamTypeCombo = new JComboBox();
    streamTypeCombo.setPreferredSize(new Dimension(140, 20));
    streamTypeCombo.addItem("SPTS over IP");
    streamTypeCombo.addItem("Raw RTP");
    // Index -1 leaves no item selected, so validateInput rejects the form until the user picks a
    // type.
    streamTypeCombo.setSelectedIndex(-1);

    // Instantiate the PID Controls
    pidLabel = new ErrorLabel("PID:");
    pidField = new JTextField();

    // Instantiate the IP Controls
    ipLabel = new ErrorLabel("IP Address: ", 2);
    ipField = new IpAddressField();

    // Create the Form Panel and add components
    formPanel = new JPanel(new GridBagLayout());
    formPanel.setBorder(BorderFactory.createLineBorder(Color.white, 2));
    formPanel.setOpaque(false);
    // Labels span grid columns 0-1 with weight 0.5, while the inputs in column 2 have weight 1, so
    // most extra width goes to the inputs.
    formPanel.add(streamTypeLabel, new GridBagConstraints(0, 0, 2, 1, 0.5, 1, GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    formPanel.add(streamTypeCombo, new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    formPanel.add(pidLabel, new GridBagConstraints(0, 1, 2, 1, 0.5, 1, GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    formPanel.add(pidField, new GridBagConstraints(2, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
      GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    formPanel.add(ipLabel, new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
      new Insets(2, 2, 2, 2), 0, 0));
    formPanel.add(ipField, new GridBagConstraints(2, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
      new Insets(2, 2, 2, 2), 0, 0));

    // Instantiate the buttons and their listeners
    buttonPanel = new JPanel(new GridBagLayout());
    buttonPanel.setOpaque(false);
    saveButton = new JButton("Save");
    saveButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        save();
      }
    });
    
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        cancel();
      }
    });

    // Place the buttons in the proper Theme Mode
    switch (ThemeManager.getInstance().getMode())
    {
      // Mode 1 gives both buttons a fixed 130x25 size with small gaps; any other mode stretches
      // them to fill their cells.
      case 1:
        saveButton.setPreferredSize(new Dimension(130, 25));
        cancelButton.setPreferredSize(new Dimension(130, 25));
        buttonPanel.add(saveButton, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
          GridBagConstraints.NONE, new Insets(0, 5, 8, 5), 0, 0));
        buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
          GridBagConstraints.NONE, new Insets(0, 5, 8, 5), 0, 0));
        break;
        
      default:
        buttonPanel.add(saveButton, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
          GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
          GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        break;
    }

    // Compose the Dialog by customizing a new PaintedPanel
    PaintedPanel pp = new PaintedPanel();
    setContentPane(pp);
    getContentPane().setLayout(new GridBagLayout());
    // The form spans grid rows 0-3 and the button panel sits in row 4 below it.
    getContentPane().add(formPanel, new GridBagConstraints(0, 0, 1, 4, 1, 1, GridBagConstraints.CENTER,
      GridBagConstraints.BOTH, new Insets(5, 10, 2, 10), 0, 0));
    getContentPane().add(buttonPanel, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.CENTER,
      GridBagConstraints.BOTH, new Insets(2, 10, 2, 10), 0, 0));
  }

  /**
   * Cancels the dialog.
   */
  private final void cancel()
  {
    // Clearing result here makes getResult return null even if an earlier save had set it.
    result = null;
    setVisible(false);
  }

  /**
   * Saves the dialog and creates the Orion Receiver descriptor.
   */
  private final void save()
  {
    // Validates
    if (validateInput())
    {
      // Configure the Orion Receiver descriptor
      result = new OrionDescriptor((byte) 2);
      // The PID text is parsed again here; validateInput has already accepted it as a number from
      // 32 to 8191, so the cast to short keeps its value. For example, "0x1FF" becomes substring
      // "1FF", which parses to 511.
      short udp = 0;
      try
      {
        String udpString = "";
        if (((udpString = pidField.getText()).indexOf("x") != -1) || (udpString.indexOf("X") != -1))
          udp = (short) Integer.parseInt(udpString.substring(2), 16);
        else
          udp = (short) Integer.parseInt(udpString);
      }
      catch (Exception ignr)
      {
      }
      // The entered PID is stored as the descriptor's port.
      result.setPort(udp);
      String type;
      // Validation guarantees a selected item, so the cast and equals cannot see null; "SPTS over
      // IP" maps to link type 1 and "Raw RTP" to 3.
      if ((type = (String) streamTypeCombo.getSelectedItem()).equals("SPTS over IP"))
        result.setLinkType((byte) 1);
      else
        if (type.equals("Raw RTP"))
          result.setLinkType((byte) 3);
      result.setAddress(ipField.getAddress());
      result.setSequenceNumber(0);
      result.setParamA((byte) 0x21);

      // Hide the Dialog
      setVisible(false);
    }
  }

  /**
   * Validates the Dialog entry data.
   * 
   * @return true when the Dialog entry data is correct or false otherwise.
   */
  private final boolean validateInput()
  {
    // valid starts true and each check can only clear it; all three checks always run, so every
    // bad field is flagged in one pass.
    boolean valid = true;

    // Check for a stream type selected.
    if (streamTypeCombo.getSelectedIndex() == -1)
    {
      valid = false;
      streamTypeLabel.setError(true);
    }
    else
      streamTypeLabel.setError(false);

    // Cheks the IP entered
    try
    {
      InetAddress address = null;

      // Get Address
      if ((address = ipField.getAddress()) == null)
      {
        valid = false;
        ipLabel.setError(true);
      }

      // Check for an invalid address or an invalid net
      else if (address.equals(InetAddress.getByName("255.255.255.255")))
      {
        valid = false;
        ipLabel.setError(true);
      }
      else
      {
        byte[] ip = address.getAddress();
        if (ip[0] == 0)
        {
          valid = false;
          ipLabel.setError(true);
        }
        else if ((ip[3] == 0) || (ip[3] == -1))
        {
          valid = false;
          ipLabel.setError(true);
        }
        else
          ipLabel.setError(false);
      }
    }
    catch (Exception e)
    {
      // Any exception during the address checks, for instance from getByName, marks the IP as
      // invalid.
      valid = false;
      ipLabel.setError(true);
    }
    
    // A text containing x or X anywhere is read as hex after its first two characters; any other
    // text is read as decimal. Empty or non-numeric text throws and is flagged below.
    String udpString = pidField.getText();
    try
    {
      int pidValue = 0;
      if ((udpString.indexOf("x") != -1) || (udpString.indexOf("X") != -1))
        pidValue = Integer.parseInt(udpString.substring(2), 16);
      else
        pidValue = Integer.parseInt(udpString);
      // The accepted range is 32 to 8191, where 8191 is the largest 13-bit value. For example,
      // "0x20" gives 32 and passes, while "20" fails.
      if ((pidValue < 32) || (pidValue > 8191))
        throw (new Exception());
      pidLabel.setError(false);
    }
    catch (Exception e)
    {
      valid = false;
      pidLabel.setError(true);
    }

    return valid;
  }

  /**
   * Returns the result of the Dialog usage.
   * 
   * @return the Orion Receiver descriptor, or null when the dialog was cancelled.
   */
  public final OrionDescriptor getResult()
  {
    // Returns null until a validated save, and again after cancel.
    return (result);
  }
}
