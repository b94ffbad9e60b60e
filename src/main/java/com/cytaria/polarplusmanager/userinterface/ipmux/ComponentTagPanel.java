/*
 * Edits the one-byte component tag of a ComponentTagDescriptor through one text field. The
 * constructor stores the descriptor, places a label above the field, shows the current tag as hex
 * and makes the field read-only in mode 102. isInputValid parses the text and flags the label on
 * failure, and commitValue parses it again and writes the low byte back to the descriptor.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.ComponentTagDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

public final class ComponentTagPanel extends AbstractFieldPanel {
   
   // model
   private ComponentTagDescriptor tagDescriptor;
   
   // view
   private ErrorLabel tagLabel = new ErrorLabel();
   private JTextField tagField = new JTextField();

   public ComponentTagPanel(ComponentTagDescriptor descr, byte mode) {
      super(mode);
      // Any exception is swallowed here, so a failing loadValues leaves the field empty and skips
      // applyEditMode.
      try {
         this.tagDescriptor = descr;
         this.buildLayout();
         this.loadValues();
         this.applyEditMode();
      } catch (Exception ex) {
      }
   }

   private void buildLayout() {
      this.setOpaque(false);
      
      //set components defaults
      this.tagLabel.setPreferredSize(new Dimension(120,20));
      this.tagField.setPreferredSize(new Dimension(120,20));
      this.tagLabel.setText("Component Tag ");

      this.setLayout(new GridBagLayout());
      this.add(tagLabel, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0),0,0));
      this.add(tagField, new GridBagConstraints(0,1,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0),0,0));
   }
   
   private void applyEditMode() {
      if (this.mode == 102) {
         this.tagField.setEditable(false);
      }
   }   

   private void loadValues() {
      // Masking with 0xFF reads the signed byte as 0..255, so a stored -56 shows as 0xC8 rather
      // than as a negative number.
      int val = (int)this.tagDescriptor.getComponentTag() & 0xFF;
      String valHex = Integer.toHexString(val).toUpperCase();
      tagField.setText("0x"+valHex);
   }
   
   @Override
   public final boolean isInputValid() {
      boolean ok = true;
      
      try {
         int vId;
         String val = this.tagField.getText();
         // Any x or X switches to hex and drops the first two characters, so "0x1F" parses as 31;
         // text without one is read as decimal.
         if ((val.indexOf("x") != -1) || (val.indexOf("X") != -1)) {
            vId = Short.parseShort(val.substring(2),16);
         } else {
            vId = Short.parseShort(val);
         }
         // Short.parseShort accepts up to 32767, so "300" parses but fails this 0..255 check,
         // while unparsable text lands in the catch.
         if (vId>=0x00 && vId<=0xFF) {
            this.tagLabel.setError(false);
         } else {
            ok = false;
            this.tagLabel.setError(true);
         }
      } catch (Exception ex) {
         ok = false;
         this.tagLabel.setError(true);
      } 
      
      return ok;
   }
   
   @Override
   public final void commitValue() {
      try {
         int vId;
         String val = tagField.getText();

         if ((val.indexOf("x") != -1) || (val.indexOf("X") != -1)) {
            vId = Short.parseShort(val.substring(2),16);
         } else {
            vId = Short.parseShort(val);
         }
         // Parsing matches isInputValid but has no range check; the byte cast keeps the low 8
         // bits, so 200 is stored as -56, and a parse failure leaves the tag unchanged.
         this.tagDescriptor.setComponentTag((byte)vId);         
      } catch (Exception ex) {
      }
   }
   
   @Override
   public final void setEnabled(boolean enabled) {
      // Only mode 101 reacts; in any other mode the field keeps its current state.
      if (this.mode == 101) {
         this.tagField.setEnabled(enabled);
      }
   }
}
