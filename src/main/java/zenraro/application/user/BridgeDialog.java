/*
 * Modal Swing dialog that edits one BridgeConfig in place, with a layout and a set of rules that
 * depend on the config's mode and slot. The constructor stores the config, builds the controls
 * with initComponents (which reads getMode and getSlot to pick a layout), and fills them with
 * populateFields, which needs those controls to exist. OK runs applySettings, which calls
 * validateInput. That flags the label of each bad field, and the values are written back into the
 * same BridgeConfig only when every check passes, otherwise the dialog stays open. Cancel runs
 * dismiss, which drops the reference, so a caller that shows the dialog and then reads getBridge
 * gets null after a cancel and the edited object after OK. Mode 2 offers automatic bit rate and
 * redundancy settings (slot values 0 to 3, with -1 meaning none), and other modes edit PCR
 * re-stamping, port and IP address.
 */
package zenraro.application.user;

import zenraro.NetAddressUtils;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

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
import java.net.Inet4Address;
import java.net.InetAddress;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The controls are grouped by nesting in the field list below: settings panel contents, the
 * redundancy panel contents and the button panel. When getSlot is -1 the redundancy group is never
 * created and its fields stay null.
 */
public final class BridgeDialog extends JDialog
{
   private ErrorLabel titleLabel = null;
   private JPanel settingsPanel = null;
      private ErrorLabel modeLabel = null;
      private ErrorLabel bitRateLabel = null;
      
      private ErrorLabel initialPortLabel = null;
      private ErrorLabel ipAddressLabel = null;
      
      /**
       * Read-only field that shows the bridge's mode name.
       */
      private JTextField bridgeAddressField = null;
      private JCheckBox pcrRestampCheckBox = null;
      private JTextField bitRateField = null;
      private JCheckBox automaticCalcCheckBox = null;
      
      private JTextField initialPortField = null;
      private IpAddressField ipAddressInput = null;
      private ErrorLabel multicastLabel = null;
      private ErrorLabel unicastLabel = null;
      private JRadioButton multicastRadio = null;
      private JRadioButton unicastRadio = null;
      private JCheckBox ipv4CheckBox = null;
      private JCheckBox ipv6CheckBox = null;
      
      /**
       * When checked, shows the reserve stream panel and makes applySettings save the reserve
       * settings. It is created only when the slot is not -1.
       */
      private JCheckBox redundancyCheckBox = null;
      private JPanel redundancyPanel = null;
      
      private ErrorLabel mainInputLabel = null;
      private ErrorLabel reserveInputLabel = null;
      private ErrorLabel reserveIpLabel = null;
      private ErrorLabel reservePortLabel = null;
      private ErrorLabel timeoutLabel = null;
      
      private ErrorLabel redundancyModeLabel = null;
      private ErrorLabel delayLabel = null;
      /**
       * Both MAIN and RESERVE combos hold the same two "ip:port" strings in the same order, so
       * validateInput can compare their selected indexes directly.
       */
      private JComboBox mainInputCombo = null;
      private JComboBox reserveInputCombo = null;
      private IpAddressField reserveIpInput = null;
      private JTextField reservePortField = null;
      private JTextField timeoutField = null;
      private JComboBox redundancyModeCombo = null;
      private JTextField delayField = null;
      
   private JPanel buttonPanel = null;
      private JButton okButton = null;
      private JButton cancelButton = null;
      
   /**
    * Config being edited. It is assigned before initComponents, which reads its slot and mode, and
    * it is set to null by dismiss to signal a cancel.
    */
   private BridgeConfig bridge = null;
      
   /**
    * Returns null after Cancel and the updated config after a successful OK.
    */
   public final BridgeConfig getBridge()
   {
      return bridge;
   }
   
   public BridgeDialog(JFrame frame, BridgeConfig bridgeIn)
   {
      // The true argument makes the dialog modal, so a caller's setVisible(true) blocks until OK
      // or Cancel hides it.
      super(frame, "Bridge Configuration", true);
      
      // Any exception while building or filling the dialog is printed and swallowed, so the
      // constructor still returns a dialog, which may have fields left unfilled.
      try
      {
         bridge = bridgeIn;
      
         // Must run before populateFields, which writes into the components created here.
         initComponents();
         populateFields();
         // Centres using the 350x250 size set at the end of initComponents, because pack runs
         // afterwards. On a 1920x1080 screen this gives (785, 415).
         setLocation( (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width)/2, (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height)/2 );
         
         pack();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }
   
   /**
    * Copies the config into the controls. Several steps use doClick or setSelectedItem, which fire
    * the listeners registered in initComponents, and the code then overwrites what those listeners
    * set. Moving a value assignment before its click changes what is shown.
    */
   private void populateFields()
   {
      bridgeAddressField.setText(bridge.getModeName());
      
      // Mode 2 hides the PCR box and the network-type controls. The remaining controls depend on
      // the slot.
      if(bridge.getMode() == 2)
      {
         pcrRestampCheckBox.setVisible(false);
         
         multicastLabel.setVisible(false);
         unicastLabel.setVisible(false);
         
         multicastRadio.setVisible(false);
         unicastRadio.setVisible(false);
         
         ipv4CheckBox.setVisible(false);
         ipv6CheckBox.setVisible(false);
         
         // getProgramNumber holds the bit rate in bits per second.
         int asiBitRate = bridge.getProgramNumber();
         
         // Inside this branch the mode is 2, so the cap used is 50,000,000. For example, a stored
         // 80,000,000 is shown as 50000000.
         if(bridge.getMode() == 2)
         {
            if(asiBitRate > 50000000)
               asiBitRate = 50000000;
         }
         else
         {
            if(asiBitRate > 25000000)
               asiBitRate = 25000000;
         }
         
         // The mask shows the int as unsigned, so a stored -1 is shown as 4294967295, because the
         // cap above only limits large positive values.
         bitRateField.setText(Long.toString(asiBitRate & 0xFFFFFFFFL));
         
         // A stored rate of 0 means automatic calculation. The box starts unchecked, so one click
         // checks it, and its listener then makes the field read-only and replaces the text set
         // just above with "".
         if(asiBitRate == 0)
            automaticCalcCheckBox.doClick();
         
         // Slots 1 to 3 are redundancy modes that are already configured, so the MAIN and RESERVE
         // choices are built from the stored main and source endpoints.
         if(bridge.getSlot() != -1 && bridge.getSlot() != 0)
         {
            String mainIp = bridge.getAddress().getHostAddress();
            String mainStr = mainIp.concat(new StringBuilder(":").append( Integer.toString(bridge.getPort() & 0xFFFF) ).toString());
            
            String reserveIp = bridge.getSourceAddress().getHostAddress();
            String reserveStr = reserveIp.concat(new StringBuilder(":").append( Integer.toString(bridge.getSourcePort()) ).toString());

            // The main endpoint is preselected in MAIN and the source endpoint in RESERVE, which
            // matches how applySettings reads them back.
            mainInputCombo.addItem(mainStr);
            mainInputCombo.addItem(reserveStr);
            mainInputCombo.setSelectedItem(mainStr); //DEFAULT
            
            reserveInputCombo.addItem(mainStr);
            reserveInputCombo.addItem(reserveStr);
            reserveInputCombo.setSelectedItem(reserveStr); //DEFAULT

            // The timeout is stored in the buffer value as unsigned milliseconds. A value of 0 is
            // shown as 500, the lowest value validateInput accepts.
            long timeoutValue = bridge.getBuffer() & 0xFFFFFFFFL;
            if(timeoutValue == 0)
               timeoutValue = 500;
            
            timeoutField.setText(Long.toString(timeoutValue));

            // Slot numbers map to the mode names as 1 to AUTOMATIC, 2 to SEMI-AUTOMATIC and 3 to
            // MANUAL, the same mapping applySettings writes.
            switch(bridge.getSlot())
            {
               case 1:
                  // The delay text is written after the selection, so the combo's listener cannot
                  // reset it to "0" afterwards.
                  redundancyModeCombo.setSelectedItem("AUTOMATIC");
                  
                  // As with the timeout, an unsigned delay of 0 is shown as 500.
                  long delayValue = bridge.getDelay() & 0xFFFFFFFFL;
                  if(delayValue == 0)
                     delayValue = 500;
                     
                  delayField.setText(Long.toString(delayValue));
                  break;
                  
               case 2:
                  redundancyModeCombo.setSelectedItem("SEMI-AUTOMATIC");
                  break;
                  
               case 3:
                  redundancyModeCombo.setSelectedItem("MANUAL");
                  break;
            }
               
         }
         else
         {
            // Slot 0 or -1 in mode 2: the port and IP address are shown read-only and the network
            // type is derived from the stored address.
            initialPortField.setEditable(false);
            initialPortField.setText(Integer.toString(bridge.getPort() & 0xFFFF));
            
            InetAddress ipNumber = bridge.getAddress();
            // Checks the IPv4 box for IPv4 text and the IPv6 box otherwise, then clicks the
            // Multicast or Unicast radio depending on the kind of address. The radio click runs
            // ipListener.
            if(NetAddressUtils.isIpv4Address(ipNumber.getHostAddress()))
            {
               ipv4CheckBox.doClick();
               if(NetAddressUtils.isValidMulticast(ipNumber.getHostAddress()))
                  multicastRadio.doClick();
               else
                  unicastRadio.doClick();
            }
            else
            {
               ipv6CheckBox.doClick();
               if(NetAddressUtils.isIpv6Multicast(ipNumber.getHostAddress()))
                  multicastRadio.doClick();
               else
                  unicastRadio.doClick();
            }

            // Runs after the radio click, whose listener may load the current device's address.
            // This makes the field read-only again and shows the bridge's own address.
            ipAddressInput.setFieldsEditable(false);
            ipAddressInput.setAddress( (Inet4Address)ipNumber );
            
            // With slot 0 the panel starts hidden until the redundancy box is checked. With slot
            // -1 the panel was never created, hence the null guard.
            if(bridge.getSlot() == 0)
               redundancyPanel.setVisible(false);
            else if(redundancyPanel != null)
               redundancyPanel.setVisible(true);
         }
      }
      else
      {
         // Modes other than 2: the PCR box is checked for any nonzero mode, and applySettings
         // writes back 1 or 0.
         pcrRestampCheckBox.setVisible(true);
         pcrRestampCheckBox.setSelected(bridge.getMode() != 0);
         
         int asiBitRate = bridge.getProgramNumber();
         
         // The mode is not 2 here, so the 25,000,000 cap applies. For example, a stored 30,000,000
         // is shown as 25000000.
         if(bridge.getMode() == 2)
         {
            if(asiBitRate > 50000000)
               asiBitRate = 50000000;
         }
         else
         {
            if(asiBitRate > 25000000)
               asiBitRate = 25000000;
         }
         
         bitRateField.setText(Long.toString(asiBitRate & 0xFFFFFFFFL));
         
         // Unlike mode 2, the port can be edited here. The 16-bit mask turns a stored 70000 into
         // 4464.
         initialPortField.setText(Integer.toString(bridge.getPort() & 0xFFFF));
         initialPortField.setEditable(true);
         
         if(bridge.getAddressString().equals("0.0.0.0"))
            bridge.setAddress(DeviceManager.getInstance().getCurrentDevice().getIpAddress());
         
         // The same classification as in the mode 2 branch. Here a Multicast click leaves the
         // field editable, and a Unicast click makes it read-only.
         InetAddress ipNumber = bridge.getAddress();
         if(NetAddressUtils.isIpv4Address(ipNumber.getHostAddress()))
         {
            ipv4CheckBox.doClick();
            if(NetAddressUtils.isValidMulticast(ipNumber.getHostAddress()))
               multicastRadio.doClick();
            else
               unicastRadio.doClick();
         }
         else
         {
            ipv6CheckBox.doClick();
            if(NetAddressUtils.isIpv6Multicast(ipNumber.getHostAddress()))
               multicastRadio.doClick();
            else
               unicastRadio.doClick();
         }

         // Shows the bridge's address even after a Unicast click, whose listener had loaded the
         // device address into the field.
         ipAddressInput.setAddress( (Inet4Address)ipNumber );

         multicastLabel.setVisible(true);
         unicastLabel.setVisible(true);
         
         multicastRadio.setVisible(true);
         unicastRadio.setVisible(true);
         
         ipv4CheckBox.setVisible(true);
         ipv6CheckBox.setVisible(true);
      }
   }
   
  /**
   * Cancel path. Clearing the reference makes getBridge return null, and nothing typed into the
   * fields is written back.
   */
  private void dismiss()
  {
     bridge = null;
     setVisible(false);
  }

  /**
   * Runs whenever the redundancy box is clicked. Each time it is checked, the timeout and delay
   * fields are reloaded from the bridge, with 0 shown as 500, so text typed before unchecking is
   * not kept.
   */
  private void updateRedundancyVisibility()
  {
     if(redundancyCheckBox.isSelected())
     {
        redundancyPanel.setVisible(true);
        
        long timeoutValue = bridge.getBuffer() & 0xFFFFFFFFL;
        if(timeoutValue == 0)
           timeoutValue = 500;
           
        timeoutField.setText(Long.toString(timeoutValue));
           
        long delayValue = bridge.getDelay() & 0xFFFFFFFFL;
        if(delayValue == 0)
           delayValue = 500;
           
        delayField.setText(Long.toString(delayValue));
        
        // Grows the window to fit the extra panel. Unchecking returns it to the 350x250 size from
        // initComponents.
        setSize(new Dimension(400, 350));
     }
     else
     {
        redundancyPanel.setVisible(false);
        setSize(new Dimension(350, 250));
     }
     
     // Needed to re-lay out the content after the panel's visibility and the window size change.
     validate();
     repaint();
  }
  
  /**
   * OK path. Nothing is written unless every check passes, and failed labels stay flagged while
   * the dialog remains open.
   */
  private void applySettings()
  {
     if(!validateInput())
        return;
     
     // Mode 2 writes the bit rate and then redundancy data, whose layout depends on the slot. With
     // slot -1, only the bit rate is written.
     if(bridge.getMode() == 2)
     {
        int bitRate = 0;
        
        // A rate of 0 stands for automatic calculation, which populateFields turns back into a
        // checked box.
        if(automaticCalcCheckBox.isSelected())
           bitRate = 0;
        else
        {
           // Text with a comma, such as "1,500,000", is parsed by ByteUtils.parseLongWithCommas
           // and cast to int. Plain digits go through Integer.parseInt.
           if(bitRateField.getText().indexOf(",") != -1)
           {
              bitRate = (int)ByteUtils.parseLongWithCommas(bitRateField.getText());
           }
           else
           {
              bitRate = Integer.parseInt(bitRateField.getText());
           }
        }
        
        bridge.setProgramNumber(bitRate);
        
        // Slot 0 with redundancy enabled saves the reserve endpoint and sets a mode slot of 1 to
        // 3. A later dialog on this config then gets the MAIN/RESERVE combo layout instead of this
        // one.
        if(bridge.getSlot() == 0)
        {
           if(redundancyCheckBox.isSelected())
           {
              //Save Reserve Stream
              bridge.setSourceAddress(reserveIpInput.getAddress());
              // Port text was checked by validateInput, so in practice only even values from 1026
              // to 65534 reach this point.
              bridge.setSourcePort(Integer.parseInt(reservePortField.getText()));
              
              //Save Timeout Error Detection
              bridge.setBuffer( (int)Long.parseLong(timeoutField.getText()) );
              
              //Save Redundancy Mode
              String modeStr = (String) redundancyModeCombo.getSelectedItem();
              // Only AUTOMATIC stores the typed delay. The other two modes clear it to 0.
              if(modeStr.equals("AUTOMATIC"))
              {
                 bridge.setSlot( (byte)1 );
                 bridge.setDelay((int)Long.parseLong(delayField.getText()));
              }
              else if(modeStr.equals("SEMI-AUTOMATIC"))
              {
                 bridge.setSlot( (byte)2 );
                 bridge.setDelay(0);
              }
              else if(modeStr.equals("MANUAL"))
              {
                 bridge.setSlot( (byte)3 );
                 bridge.setDelay(0);
              }
           }
           else
           {
              // Redundancy off: the reserve endpoint is cleared and the slot stays 0.
              bridge.setSourceAddress( (InetAddress)null );
              bridge.setSourcePort(0);
           }
        }
        else if(bridge.getSlot() != -1)
        {
           //Save Main Address
           String mainAddress = (String) mainInputCombo.getSelectedItem();
           String mainIp = mainAddress.substring(0, mainAddress.indexOf(":"));
           String mainPort = mainAddress.substring(mainAddress.indexOf(":") + 1);
           
           try
           {
              // Any parse or lookup failure is ignored. Anything set before the failing call
              // stays, and the rest keeps its previous value.
              bridge.setAddress(InetAddress.getByName(mainIp));
              bridge.setPort(Integer.parseInt(mainPort));
           }
           catch(Exception ex)
           {
           }
           
           //Save Reserve Stream
           String reserveAddress = (String) reserveInputCombo.getSelectedItem();
           String reserveIp = reserveAddress.substring(0, reserveAddress.indexOf(":"));
           String reservePort = reserveAddress.substring(reserveAddress.indexOf(":") + 1);
           
           try
           {
              // Same split and ignore-on-failure handling as the MAIN entry, stored as the source
              // endpoint.
              bridge.setSourceAddress( InetAddress.getByName(reserveIp) );
              bridge.setSourcePort(Integer.parseInt(reservePort));
           }
           catch(Exception ex)
           {
           }
           
           //Save Timeout Error Detection
           bridge.setBuffer( (int)Long.parseLong(timeoutField.getText()) );
           
           //Save Redundancy Mode
           String modeStr = (String) redundancyModeCombo.getSelectedItem();
           if(modeStr.equals("AUTOMATIC"))
           {
              bridge.setSlot( (byte)1 );
              bridge.setDelay((int)Long.parseLong(delayField.getText()));
           }
           else if(modeStr.equals("SEMI-AUTOMATIC"))
           {
              bridge.setSlot( (byte)2 );
              bridge.setDelay(0);
           }
           else if(modeStr.equals("MANUAL"))
           {
              bridge.setSlot( (byte)3 );
              bridge.setDelay(0);
           }
        }
     }
     else
     {
        // Non-mode-2 path: the PCR box decides the mode byte, and the address, port and bit rate
        // are written directly. The automatic bit rate box does not apply here.
        if(pcrRestampCheckBox.isSelected())
           bridge.setMode( (byte)1 );
        else
           bridge.setMode( (byte)0 );
        
        bridge.setAddress( ipAddressInput.getAddress());
        bridge.setPort( Integer.parseInt(initialPortField.getText()));
        
        int bitRate = 0;
        
        if(bitRateField.getText().indexOf(",") != -1)
        {
           bitRate = (int)ByteUtils.parseLongWithCommas(bitRateField.getText());
        }
        else
        {
           bitRate = Integer.parseInt(bitRateField.getText());
        }
        
        bridge.setProgramNumber(bitRate);
     }
        
     // The dialog is hidden with the bridge still set, so getBridge returns the updated object.
     setVisible(false);
  }

  /**
   * Checks every relevant field rather than stopping at the first error, so all bad labels are
   * flagged together. Each passing check clears its label's flag.
   */
  private boolean validateInput()
  {
     // Starts true and is only ever set to false, so the result is true only if every check on
     // this path passed.
     boolean isValid = true;
     
     //Validate Slot
     if(bridge.getMode() == 2)
     { 
        // The default label placed before case 0 still handles only slots other than -1 and 0,
        // meaning 1 to 3. Slot -1 skips straight to the bit rate check.
        switch(bridge.getSlot())
        {
           case -1:
              break;
              
           default:
              //Validate MAIN Input
              if(mainInputCombo.getSelectedIndex() == -1)
              {
                 mainInputLabel.setError(true);
                 isValid = false;
              }
              else
                 mainInputLabel.setError(false);
                 
              //Validate RESERVE Input
              if(reserveInputCombo.getSelectedIndex() == -1)
              {
                 reserveInputLabel.setError(true);
                 isValid = false;
              }
              else
                 reserveInputLabel.setError(false);
              
              //Both should not be the same.
              if(isValid)
              {
                 // Runs only when both combos have a selection. With two shared entries, picking
                 // the same one in both flags both labels.
                 if(mainInputCombo.getSelectedIndex() == reserveInputCombo.getSelectedIndex())
                 {
                    isValid = false;
                    mainInputLabel.setError(true);
                    reserveInputLabel.setError(true);
                 }
                 else
                 {
                    mainInputLabel.setError(false);
                    reserveInputLabel.setError(false);
                 }
              }
              
              //Validate Timeout
              try
              {
                 // Timeout must be 500 to 60000 ms. Text that does not parse also lands in the
                 // catch, so "abc" and "400" are both flagged.
                 int timeoutValue = (int)Long.parseLong(timeoutField.getText());
                 if(timeoutValue < 500 || timeoutValue > 60000)
                   throw new Exception();
                   
                 timeoutLabel.setError(false);
              }
              catch(Exception ex1)
              {
                 isValid = false;
                 timeoutLabel.setError(true);
              }
              
              //Validate Redundancy Mode
              if(redundancyModeCombo.getSelectedIndex() == -1)
              {
                 isValid = false;
                 redundancyModeLabel.setError(true);
              }
              else
              {
                 redundancyModeLabel.setError(false);
                 
                 if(redundancyModeCombo.getSelectedItem().equals("AUTOMATIC"))
                 {
                    try
                    {
                       int delayValue = (int)Long.parseLong(delayField.getText());
                       // Checked only when AUTOMATIC is selected. The delay must be 0 to 60000 ms.
                       if(delayValue < 0 || delayValue > 60000)
                         throw new Exception();
                         
                       delayLabel.setError(false);
                    }
                    catch(Exception ex1)
                    {
                       isValid = false;
                       delayLabel.setError(true);
                    }
                 }
              }
              
              break;
              
           // Slot 0: the reserve fields matter only when redundancy is enabled. Otherwise nothing
           // is checked here.
           case 0:
              if(redundancyCheckBox.isSelected())
              {
                 //Validate Reserve IP Address
                 InetAddress address = null;
           
                 try
                 {
                    address = reserveIpInput.getAddress();
                    if(address == null)
                    {
                       isValid = false;
                       reserveIpLabel.setError(true);
                    }
                    else if (!address.isMulticastAddress())
                    {
                       isValid = false;
                       reserveIpLabel.setError(true);
                    }
                    else if (address.equals(InetAddress.getByName("255.255.255.255")))
                    {
                       isValid = false;
                       reserveIpLabel.setError(true);
                    }
                    else
                    {
                       //first octet (MSB)
                       byte[] octets = address.getAddress();
                       if (octets[0] == 0)
                       {
                          isValid = false;
                          reserveIpLabel.setError(true);
                       }
                       //fourth octet (LSB)
                       else if (octets[3] == 0 || octets[3] == (byte) 255)
                       {
                          isValid = false;
                          reserveIpLabel.setError(true);
                       }
                       else
                          reserveIpLabel.setError(false);
                    }
                 }
                 catch (Exception ex)
                 {
                    isValid = false;
                    reserveIpLabel.setError(true);
                 }
                 
                 // The port must be even and strictly between 1025 and 65535. So 5000 passes, 5001
                 // fails as odd, and 1025 and 65535 fail on range.
                 int port = 0;
                 if(reservePortField.getText().equals(""))
                 {
                    isValid = false;
                    reservePortLabel.setError(true);
                 }
                 else
                 {
                    try
                    {
                       port = Integer.parseInt(reservePortField.getText());
                       if(port > 1025 && port < 65535)
                       {
                          if(port % 2 != 0)
                          {
                             isValid = false;
                             reservePortLabel.setError(true);
                          }
                          else
                             reservePortLabel.setError(false);
                       }
                       else
                       {
                          isValid = false;
                          reservePortLabel.setError(true);
                       }
                    }
                    catch(Exception ex2)
                    {
                       isValid = false;
                       reservePortLabel.setError(true);
                    }
                 }
                 
                 //Both MAIN and RESERVE must not be the same.
                 if(isValid && address.getHostAddress().equals(bridge.getAddress().getHostAddress()) && port == bridge.getPort())
                 {
                    // Runs only when every earlier check passed, which means the reserve address
                    // was read and is not null. A reserve endpoint identical to the main address
                    // and port flags all four related labels.
                    isValid = false;
                    reserveIpLabel.setError(true);
                    reservePortLabel.setError(true);
                    ipAddressLabel.setError(true);
                    initialPortLabel.setError(true);
                 }
                 else
                 {
                    // Clears the main IP and port flags that this slot-0 check may have set on an
                    // earlier OK.
                    ipAddressLabel.setError(false);
                    initialPortLabel.setError(false);
                 }
                 
                 //Validate Timeout
                 try
                 {
                    int timeoutValue = (int)Long.parseLong(timeoutField.getText());
                    if(timeoutValue < 500 || timeoutValue > 60000)
                      throw new Exception();
                      
                    timeoutLabel.setError(false);
                 }
                 catch(Exception ex1)
                 {
                    isValid = false;
                    timeoutLabel.setError(true);
                 }
                 
                 //Validate Redundancy Mode
                 if(redundancyModeCombo.getSelectedIndex() == -1)
                 {
                    isValid = false;
                    redundancyModeLabel.setError(true);
                 }
                 else
                 {
                    redundancyModeLabel.setError(false);
                    
                    if(redundancyModeCombo.getSelectedItem().equals("AUTOMATIC"))
                    {
                       try
                       {
                          int delayValue = (int)Long.parseLong(delayField.getText());
                          if(delayValue < 0 || delayValue > 60000)
                            throw new Exception();
                            
                          delayLabel.setError(false);
                       }
                       catch(Exception ex1)
                       {
                          isValid = false;
                          delayLabel.setError(true);
                       }
                    }
                 }
              }
           
              break;
        }
     }
     else
     {
        //Validate IP Address
        try
        {
           // Non-mode-2 address check. Besides being non-null, the address must match the selected
           // radio (multicast only with Multicast, non-multicast only with Unicast). It must also
           // not be the broadcast address, and its first and last bytes follow the same rules as
           // the reserve address.
           InetAddress address = ipAddressInput.getAddress();
           
           //What happens for IPV6?
           if(address == null)
           {
              isValid = false;
              ipAddressLabel.setError(true);
           }
           else if (multicastRadio.isSelected() && !address.isMulticastAddress())
           {
              isValid = false;
              ipAddressLabel.setError(true);
           }
           else if (unicastRadio.isSelected() && address.isMulticastAddress())
           {
              isValid = false;
              ipAddressLabel.setError(true);
           }
           else if (address.equals(InetAddress.getByName("255.255.255.255")))
           {
              isValid = false;
              ipAddressLabel.setError(true);
           }
           else
           {
              //first octet (MSB)
              byte[] octets = address.getAddress();
              // First byte 0 is rejected, for example 0.1.2.3.
              if (octets[0] == 0)
              {
                 isValid = false;
                 ipAddressLabel.setError(true);
              }
              //fourth octet (LSB)
              else if (octets[3] == 0 || octets[3] == (byte) 255)
              {
                 isValid = false;
                 ipAddressLabel.setError(true);
              }
              else
                 ipAddressLabel.setError(false);
           }
        }
        catch(Exception e2)
        {
           isValid = false;
           ipAddressLabel.setError(true);
        }
        
        //Validate Port
        if(initialPortField.getText().equals(""))
        {
           isValid = false;
           initialPortLabel.setError(true);
        }
        else
        {
           try
           {
              // Same even-port rule as the reserve port. For example, 1026 and 65534 pass, while
              // 1027 and 65535 fail.
              int initialPort = Integer.parseInt(initialPortField.getText());
              
              if(initialPort > 1025 && initialPort < 65535)
              {
                 if(initialPort % 2 == 0)
                 {
                    initialPortLabel.setError(false);
                 }
                 else
                 {
                    isValid = false;
                    initialPortLabel.setError(true);
                 }
              }
              else
              {
                 isValid = false;
                 initialPortLabel.setError(true);
              }
           }
           catch(Exception e2)
           {
              isValid = false;
              initialPortLabel.setError(true);
           }
        }
     }
     
     //Validate Bit Rate
     if(!automaticCalcCheckBox.isSelected())
     {
        // Only mode 2 can check the automatic box. For other modes it is never added to the layout
        // or clicked, so this check runs.
        int bitRate = 0;
        
        try
        {
           if(bitRateField.getText().indexOf(",") != -1)
           {
              bitRate = (int)ByteUtils.parseLongWithCommas(bitRateField.getText());
           }
           else
           {
              bitRate = Integer.parseInt(bitRateField.getText());
           }
           
           // Range is 1,000,000 to 50,000,000 bits per second in mode 2 and 1,000,000 to
           // 25,000,000 otherwise. For example, 40,000,000 passes only in mode 2, and 500,000
           // fails in both.
           if(bridge.getMode() == 2)
           {
              if(bitRate < 1000000 || bitRate > 50000000)
                 throw new Exception();
           }
           else
           {
              if(bitRate < 1000000 || bitRate > 25000000)
                 throw new Exception();
           }
           
           bitRateLabel.setError(false);
        }
        catch(Exception ex)
        {
           isValid = false;
           bitRateLabel.setError(true);
        }
     }
     
     return isValid;
  }
  
  /**
   * Creates every control, wires the listeners and picks one of three layouts from getSlot and
   * getMode. It therefore needs bridge set before it runs.
   */
  private void initComponents()
  {
     setContentPane(new PaintedPanel());    
     getContentPane().setLayout(new GridBagLayout());

     titleLabel = new ErrorLabel("Bridge Configuration", 0);


    // Dispatches on the button's label text, so the strings "OK" and "Cancel" must match the
    // button captions created below.
    ActionListener buttonListener = new ActionListener()
    {
      public final void actionPerformed(ActionEvent ae)
      {
         Object src = ae.getSource();

         if(src instanceof JButton)
         {
            String text = ((JButton)src).getText();
         
            if(text.equals("OK"))
               applySettings();
            else if(text.equals("Cancel"))
               dismiss();
         }
      }
    };
    
    settingsPanel = new JPanel(new GridBagLayout());
    settingsPanel.setOpaque(false);
    settingsPanel.setBorder(BorderFactory.createLineBorder(Color.white, 2));
        
       modeLabel = new ErrorLabel("Bridge Mode : ", 2);
       bridgeAddressField = new JTextField();
       bridgeAddressField.setEditable(false);
       
       pcrRestampCheckBox = new JCheckBox("PCR Re-Stamping");
       pcrRestampCheckBox.setOpaque(false);
       pcrRestampCheckBox.setFont(UiConstants.tahomaBoldFont);
       pcrRestampCheckBox.setForeground(Color.white);
       
       bitRateLabel = new ErrorLabel("Bit Rate (bits / second) :", 2);
       bitRateField = new JTextField();
       
       automaticCalcCheckBox = new JCheckBox("Automatic Calculation");
       automaticCalcCheckBox.setOpaque(false);
       automaticCalcCheckBox.setFont(UiConstants.tahomaBoldFont);
       automaticCalcCheckBox.setForeground(Color.white);
       automaticCalcCheckBox.addActionListener(new ActionListener()
      {
         public final void actionPerformed(ActionEvent ae)
         {
            // Checked: the field is locked and emptied, which applySettings turns into a rate of
            // 0. Unchecked: the stored rate is reloaded with the same 50,000,000 or 25,000,000 cap
            // used by populateFields.
            if(automaticCalcCheckBox.isSelected())
            {
               bitRateField.setEditable(false);
               bitRateField.setText("");
            }
            else
            {
               bitRateField.setEditable(true);
               
               int asiBitRate = bridge.getProgramNumber();
         
               if(bridge.getMode() == 2)
               {
                  if(asiBitRate > 50000000)
                     asiBitRate = 50000000;
               }
               else
               {
                  if(asiBitRate > 25000000)
                     asiBitRate = 25000000;
               }
               
               bitRateField.setText(Long.toString(asiBitRate & 0xFFFFFFFFL));
            }
         }
      });
      
    initialPortLabel = new ErrorLabel("Initial Port :", 2);
    initialPortField = new JTextField();
    
    ipAddressLabel = new ErrorLabel("IP Address :", 2);
    ipAddressInput = new IpAddressField();
    
    ipv4CheckBox = new JCheckBox("IPv4");
    ipv4CheckBox.setOpaque(false);
    ipv4CheckBox.setForeground(Color.white);
    ipv4CheckBox.setFont(UiConstants.tahomaBoldFont);
    
    ipv6CheckBox = new JCheckBox("IPv6");
    ipv6CheckBox.setOpaque(false);
    ipv6CheckBox.setForeground(Color.white);
    ipv6CheckBox.setFont(UiConstants.tahomaBoldFont);
    // IPv6 cannot be chosen here. The two boxes share a ButtonGroup, so they behave as an
    // exclusive pair.
    ipv6CheckBox.setEnabled(false);
    
    ButtonGroup ipRadioButtons = new ButtonGroup();
    ipRadioButtons.add(ipv4CheckBox);
    ipRadioButtons.add(ipv6CheckBox);

    // Clicking the Multicast or Unicast text clicks the matching radio, so the label behaves like
    // part of the radio. The other mouse events are ignored.
    MouseListener labelListener = new MouseListener()
    {
       public final void mouseClicked(MouseEvent me)
       {
          ErrorLabel label = (ErrorLabel)me.getSource();
          
          String text = label.getText();
          if(text.equals("Multicast"))
             multicastRadio.doClick();
          else if(text.equals("Unicast"))
             unicastRadio.doClick();
       }
       
       public final void mouseEntered(MouseEvent me)
       {
       }
       
       public final void mouseExited(MouseEvent me)
       {
       }
       
       public final void mousePressed(MouseEvent me)
       {
       }
       
       public final void mouseReleased(MouseEvent me)
       {
       }
    };
    
    // Identifies the radio by its name, which is set below to the matching label's text, so the
    // names and label texts must stay equal. Multicast loads the bridge's address, editable only
    // outside mode 2. Unicast loads the current device's address read-only.
    ActionListener ipListener = new ActionListener()
    {
       public final void actionPerformed(ActionEvent ae)
       {
          JRadioButton radio = (JRadioButton) ae.getSource();
          String name = radio.getName();
          
          if(name.equals( multicastLabel.getText() ))
          {
             ipAddressInput.setFieldsEditable(!(bridge.getMode() == 2));
             ipAddressInput.setAddress( (Inet4Address)bridge.getAddress() );
          }
          else if(name.equals( unicastLabel.getText() ))
          {
             ipAddressInput.setFieldsEditable(false);
             ipAddressInput.setAddress((Inet4Address)DeviceManager.getInstance().getCurrentDevice().getIpAddress());
          }
       }
    };

    multicastLabel = new ErrorLabel("Multicast");
    multicastLabel.addMouseListener(labelListener);
    multicastRadio = new JRadioButton();
    multicastRadio.setName(multicastLabel.getText());
    multicastRadio.setOpaque(false);
    multicastRadio.addActionListener(ipListener);
    
    unicastLabel = new ErrorLabel("Unicast");
    unicastLabel.addMouseListener(labelListener);
    unicastRadio = new JRadioButton();
    unicastRadio.setName(unicastLabel.getText());
    unicastRadio.setOpaque(false);
    unicastRadio.addActionListener(ipListener);
    
    // Makes Multicast and Unicast mutually exclusive.
    ButtonGroup unicastMulticastGroup = new ButtonGroup();
    
    unicastMulticastGroup.add(multicastRadio);
    unicastMulticastGroup.add(unicastRadio);

    // Redundancy controls exist only when the slot is not -1. Code that touches them is guarded by
    // slot checks, because they are null otherwise.
    if(bridge.getSlot() != -1)
    {
       redundancyCheckBox = new JCheckBox("Enable Redundancy");
       redundancyCheckBox.setOpaque(false);
       redundancyCheckBox.setFont(UiConstants.tahomaBoldFont);
       redundancyCheckBox.setForeground(Color.white);
       redundancyCheckBox.addActionListener(new ActionListener()
       {
         public final void actionPerformed(ActionEvent ae)
         {
            updateRedundancyVisibility();
         }
       });

      redundancyPanel = new JPanel(new GridBagLayout());
      redundancyPanel.setOpaque(false);
      redundancyPanel.setBorder(BorderFactory.createLineBorder(Color.white));
         mainInputLabel = new ErrorLabel("MAIN Input :", 2);
         mainInputCombo = new JComboBox();
         reserveInputLabel = new ErrorLabel("RESERVE Input :", 2);
         reserveInputCombo = new JComboBox();
         reserveIpLabel = new ErrorLabel("Reserve IP Address: ", 2);
         reserveIpInput = new IpAddressField();
         reservePortLabel = new ErrorLabel("Reserve Port :", 2);
         reservePortField = new JTextField();
         timeoutLabel = new ErrorLabel("Timeout Error Detection (ms):", 2);
         timeoutField = new JTextField();
         
         redundancyModeLabel = new ErrorLabel("Redundancy Mode :", 2);
         // The items are added before the listener is registered, so the automatic selection of
         // the first item does not run it. The listener uses delayLabel and delayField, which are
         // created just after it.
         redundancyModeCombo = new JComboBox();
         redundancyModeCombo.addItem("AUTOMATIC");
         redundancyModeCombo.addItem("SEMI-AUTOMATIC");
         redundancyModeCombo.addItem("MANUAL");
         redundancyModeCombo.addActionListener(new ActionListener()
         {
            public final void actionPerformed(ActionEvent ae)
            {
               // The delay row is shown only for AUTOMATIC, and choosing it resets the delay text
               // to "0". A null selection hides the row.
               String modeName = (String) redundancyModeCombo.getSelectedItem();
               if(modeName != null)
               {
                  if(modeName.equals("AUTOMATIC"))
                  {
                     delayLabel.setVisible(true);
                     delayField.setVisible(true);
                     delayField.setText("0");
                  }
                  else
                  {
                     delayLabel.setVisible(false);
                     delayField.setVisible(false);
                  }
               }
               else
               {
                  delayLabel.setVisible(false);
                  delayField.setVisible(false);
               }
            }
         });
         delayLabel = new ErrorLabel("Delay (ms) :", 2);
         delayField = new JTextField();
    }

    // Three layouts follow. Mode 2 with slot 1 to 3 gets a compact two-column grid with the
    // MAIN/RESERVE combos. Mode 2 with slot 0 gets the full network controls plus the redundancy
    // box and panel. Any other case gets the network controls without redundancy.
    if(bridge.getSlot() != -1 && bridge.getMode() == 2)
    {
       if(bridge.getSlot() != 0)
       {
          // Column 0 holds labels and column 1 holds inputs. The 0.2 weight on labels gives most
          // extra width to the inputs.
          settingsPanel.add(modeLabel,               new GridBagConstraints(0, 0, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
          settingsPanel.add(bridgeAddressField,      new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
          
          settingsPanel.add(bitRateLabel,            new GridBagConstraints(0, 1, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
          settingsPanel.add(bitRateField,            new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
          
          settingsPanel.add(automaticCalcCheckBox,   new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
          
          settingsPanel.add(mainInputLabel,          new GridBagConstraints(0, 3, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
          settingsPanel.add(mainInputCombo,          new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
                                                                                                                                           
          settingsPanel.add(reserveInputLabel,       new GridBagConstraints(0, 4, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
          settingsPanel.add(reserveInputCombo,       new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
          
          settingsPanel.add(timeoutLabel,            new GridBagConstraints(0, 5, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
          settingsPanel.add(timeoutField,            new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
          
          settingsPanel.add(redundancyModeLabel,     new GridBagConstraints(0, 6, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
          settingsPanel.add(redundancyModeCombo,     new GridBagConstraints(1, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));

          settingsPanel.add(delayLabel,              new GridBagConstraints(0, 7, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
          settingsPanel.add(delayField,              new GridBagConstraints(1, 7, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 5), 0, 0));
       }
       else
       {
             // Six-column grid starting at row 1. Labels span columns 0 to 1 and inputs span
             // columns 2 to 5.
             settingsPanel.add(modeLabel,               new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
             settingsPanel.add(bridgeAddressField,      new GridBagConstraints(2, 1, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
             
             settingsPanel.add(pcrRestampCheckBox,      new GridBagConstraints(0, 2, 6, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0,  5), 0, 0));
             
             settingsPanel.add(bitRateLabel,            new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
             settingsPanel.add(bitRateField,            new GridBagConstraints(2, 3, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
             
             settingsPanel.add(automaticCalcCheckBox,   new GridBagConstraints(2, 4, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
             
             //Initial Port Setting
             settingsPanel.add(initialPortLabel,        new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
             settingsPanel.add(initialPortField,        new GridBagConstraints(2, 5, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
             
             //IpAddressField
             settingsPanel.add(ipAddressLabel,          new GridBagConstraints(0, 6, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
             settingsPanel.add(ipAddressInput,          new GridBagConstraints(2, 6, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
             
             //Network Select
             settingsPanel.add(ipv4CheckBox,            new GridBagConstraints(0, 7, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
             // IPv4 sits on the Multicast row (7) and IPv6 on the Unicast row (8), each with its
             // own radio and clickable label.
             settingsPanel.add(ipv6CheckBox,            new GridBagConstraints(0, 8, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
             
             //Multicast with Unicast
             settingsPanel.add(multicastRadio,          new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
             settingsPanel.add(multicastLabel,          new GridBagConstraints(3, 7, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 10), 0, 0));
             
             settingsPanel.add(unicastRadio,            new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
             settingsPanel.add(unicastLabel,            new GridBagConstraints(3, 8, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 10), 0, 0));
             
             settingsPanel.add(redundancyCheckBox,      new GridBagConstraints(0, 9, 6, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0,  5), 0, 0));
             
             // The panel fills row 10 in both directions. Its visibility is toggled by
             // updateRedundancyVisibility and starts hidden from populateFields.
             settingsPanel.add(redundancyPanel,         new GridBagConstraints(0, 10, 6, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 2,  5), 0, 0));
             
                redundancyPanel.add(reserveIpLabel,        new GridBagConstraints(0, 0, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
                redundancyPanel.add(reserveIpInput,        new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
                                                                                                                                           
                redundancyPanel.add(reservePortLabel,      new GridBagConstraints(0, 1, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
                redundancyPanel.add(reservePortField,      new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
                                                                                                                                         
                redundancyPanel.add(timeoutLabel,          new GridBagConstraints(0, 2, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
                redundancyPanel.add(timeoutField,          new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
                                                                                                                                          
                redundancyPanel.add(redundancyModeLabel,   new GridBagConstraints(0, 3, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 10), 0, 0));
                redundancyPanel.add(redundancyModeCombo,   new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 5), 0, 0));
                                                                                                                                           
                redundancyPanel.add(delayLabel,            new GridBagConstraints(0, 4, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 10), 0, 0));
                redundancyPanel.add(delayField,            new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 5), 0, 0));
       
       }
    }
    else
    {
       // A running row counter lets the automatic bit rate row be added only in mode 2 without
       // leaving a gap in the other rows.
       int row = 1;
        
       settingsPanel.add(modeLabel,               new GridBagConstraints(0, row, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
       settingsPanel.add(bridgeAddressField,      new GridBagConstraints(2, row, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
       
       row++;
       settingsPanel.add(pcrRestampCheckBox,      new GridBagConstraints(0, row, 6, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0,  5), 0, 0));
       
       row++;
       settingsPanel.add(bitRateLabel,            new GridBagConstraints(0, row, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
       settingsPanel.add(bitRateField,            new GridBagConstraints(2, row, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
       
       row++;
       if(bridge.getMode() == 2)
       {
          settingsPanel.add(automaticCalcCheckBox,   new GridBagConstraints(2, row, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
          row++;
       }
       
       //Initial Port Setting
       settingsPanel.add(initialPortLabel,        new GridBagConstraints(0, row, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
       settingsPanel.add(initialPortField,        new GridBagConstraints(2, row, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
       
       row++;
       //IpAddressField
       settingsPanel.add(ipAddressLabel,          new GridBagConstraints(0, row, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
       settingsPanel.add(ipAddressInput,          new GridBagConstraints(2, row, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
       
       row++;
       //Network Select
       settingsPanel.add(ipv4CheckBox,            new GridBagConstraints(0, row, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
       
       //Multicast with Unicast
       settingsPanel.add(multicastRadio,          new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
       // The multicast radio and label share the IPv4 row, and the next row pairs IPv6 with
       // unicast.
       settingsPanel.add(multicastLabel,          new GridBagConstraints(3, row, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 10), 0, 0));
       
       row++;
       settingsPanel.add(ipv6CheckBox,            new GridBagConstraints(0, row, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 10), 0, 0));
       settingsPanel.add(unicastRadio,            new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 5), 0, 0));
       settingsPanel.add(unicastLabel,            new GridBagConstraints(3, row, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 10), 0, 0));
    }
       
  okButton = new JButton("OK");
  okButton.addActionListener(buttonListener);
  cancelButton = new JButton("Cancel");
  cancelButton.addActionListener(buttonListener);
  
  buttonPanel = new JPanel();
  buttonPanel.setOpaque(false);
  
  // Layout style 1 uses a grid with fixed 130x25 buttons. Any other style falls back to the
  // panel's default layout, with the buttons added in order.
  switch(ThemeManager.getInstance().getLayoutStyle())
  {
     default:
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        break;
        
     case 1:
        okButton.setPreferredSize( new Dimension(130, 25));
        cancelButton.setPreferredSize( new Dimension(130, 25));
      
        buttonPanel.setLayout(new GridBagLayout());
        
        buttonPanel.add(okButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        buttonPanel.add(cancelButton, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        break;
  }
    
  // The title is in row 0, settings in row 1 and buttons in row 3. Row 2 is empty, so
  // GridBagLayout gives it no height.
  getContentPane().add(titleLabel,   new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0 ,0));
  getContentPane().add(settingsPanel,  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0 ,0));
  getContentPane().add(buttonPanel,  new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0 ,0));
     
  // Initial size matches the collapsed-redundancy size used by updateRedundancyVisibility. The
  // constructor centres the window from this size before pack changes it.
  setSize(new Dimension(350, 250));
}
}
