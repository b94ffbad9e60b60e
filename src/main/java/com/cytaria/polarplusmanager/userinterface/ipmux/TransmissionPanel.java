/*
 * Edits the transmission settings held in a CableDeliveryDescriptor through a one-column Swing
 * form. The constructor lays out labelled text fields and combo boxes, fills them from the
 * descriptor, then applies the read-only setting. Frequency and symbol rate pass between the
 * descriptor and the form as BCD numbers: they lose their last digit on the way into the form and
 * gain a zero digit on the way back. The three coding fields are numeric codes matched to combo
 * item strings. isInputValid marks out-of-range text on the labels, and commitValue parses the
 * text again, with no range checks of its own, and writes every field back into the same
 * descriptor object the panel was given.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.ByteCodec;
import zenraro.tables.descriptor.CableDeliveryDescriptor;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public final class TransmissionPanel extends AbstractFieldPanel {
      
   private ErrorLabel frequencyLabel = new ErrorLabel();
   private JTextField frequencyField = new JTextField();
   
   private ErrorLabel fecOuterLabel = new ErrorLabel();
   private JComboBox fecOuterCombo = new JComboBox();
   
   private ErrorLabel modulationLabel = new ErrorLabel();
   private JComboBox modulationCombo = new JComboBox();

   private ErrorLabel symbolRateLabel = new ErrorLabel();
   private JTextField symbolRateField = new JTextField();

   private ErrorLabel fecInnerLabel = new ErrorLabel();
   private JComboBox fecInnerCombo = new JComboBox();
   
   /**
    * The panel keeps this reference, not a copy, so commitValue changes the very object passed to
    * the constructor.
    */
   private CableDeliveryDescriptor cableDescr;
   
   /**
    * buildLayout must run before loadValues, because setSelectedItem can only pick strings already
    * added to the combos, and applyEditMode runs last. An exception in any step is caught here and
    * leaves the later steps unrun.
    */
   public TransmissionPanel(CableDeliveryDescriptor descriptor, byte mode) {
      super(mode);
      try {
         this.cableDescr = descriptor;
         this.buildLayout();
         this.loadValues();
         this.applyEditMode();

      } catch (Exception ex) {
      }
   }
   
   private void buildLayout() {
      //set defaults
      frequencyLabel.setPreferredSize(new Dimension(120,20));
      frequencyField.setPreferredSize(new Dimension(120,20));
      fecOuterLabel.setPreferredSize(new Dimension(120,20));
      fecOuterCombo.setPreferredSize(new Dimension(140,20));
      modulationLabel.setPreferredSize(new Dimension(120,20));
      modulationCombo.setPreferredSize(new Dimension(100,20));
      symbolRateLabel.setPreferredSize(new Dimension(160,20));
      symbolRateField.setPreferredSize(new Dimension(120,20));
      fecInnerLabel.setPreferredSize(new Dimension(120,20));
      fecInnerCombo.setPreferredSize(new Dimension(140,20));

      frequencyLabel.setText("Frequency (KHz)");
      fecOuterLabel.setText("FEC outer");
      modulationLabel.setText("Modulation");
      symbolRateLabel.setText("Symbol rate (KSymbols/sec)");
      fecInnerLabel.setText("FEC inner");
      
      // The combos hold display strings only, and loadValues and commitValue translate descriptor
      // codes to and from these exact literals, so renaming an item means changing it in all three
      // places. The trailing numbers are the descriptor codes.
      fecOuterCombo.addItem("not defined");               //0
      fecOuterCombo.addItem("no outer FEC coding");       //1
      fecOuterCombo.addItem("RS(204/188)");               //2
      modulationCombo.addItem("not defined");             //0
      modulationCombo.addItem("16-QAM");                  //1
      modulationCombo.addItem("32-QAM");                  //2
      modulationCombo.addItem("64-QAM");                  //3
      modulationCombo.addItem("128-QAM");                 //4
      modulationCombo.addItem("256-QAM");                 //5
      fecInnerCombo.addItem("not defined");               //0
      fecInnerCombo.addItem("1/2 conv. code rate");       //1
      fecInnerCombo.addItem("2/3 conv. code rate");       //2
      fecInnerCombo.addItem("3/4 conv. code rate");       //3
      fecInnerCombo.addItem("5/6 conv. code rate");       //4
      fecInnerCombo.addItem("7/8 conv. code rate");       //5
      fecInnerCombo.addItem("8/9 conv. code rate");       //6
      fecInnerCombo.addItem("3/5 conv. code rate");       //7
      fecInnerCombo.addItem("4/5 conv. code rate");       //8
      fecInnerCombo.addItem("9/10 conv. code rate");      //9
      // Code 15 sits at position 10, so item positions and codes differ here, which is why both
      // directions map through the strings rather than selected indexes.
      fecInnerCombo.addItem("no conv. Coding");           //15
      
      //create main workspace
      this.setOpaque(false);
      // Each label sits in the row above its control, in rows 0 through 9 of column 0. All cells
      // anchor north-west with no fill, so components keep the preferred sizes set above.
      this.setLayout(new GridBagLayout());
      this.add(frequencyLabel, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0),0,0));
      this.add(frequencyField, new GridBagConstraints(0,1,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0),0,0));
      this.add(fecOuterLabel, new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0),0,0));
      this.add(fecOuterCombo, new GridBagConstraints(0,3,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0),0,0));
      this.add(modulationLabel, new GridBagConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0),0,0));
      this.add(modulationCombo, new GridBagConstraints(0,5,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0),0,0));
      this.add(symbolRateLabel, new GridBagConstraints(0,6,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0),0,0));
      this.add(symbolRateField, new GridBagConstraints(0,7,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0),0,0));
      // Only the last two rows carry vertical weight, so spare height collects at the bottom and
      // the form stays packed against the top.
      this.add(fecInnerLabel, new GridBagConstraints(0,8,1,1,0.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0),0,0));
      this.add(fecInnerCombo, new GridBagConstraints(0,9,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0),0,0));
   }   
   
   private void applyEditMode() {
      // In mode 102 the text fields stay enabled but become non-editable, while the three combos
      // are disabled and share one ComboRenderer built with true.
      if (this.mode == 102) {
         ComboRenderer renderer = new ComboRenderer(true);

         this.frequencyField.setEditable(false);
         this.fecOuterCombo.setRenderer(renderer);
         this.fecOuterCombo.setEnabled(false);
         this.modulationCombo.setRenderer(renderer);
         this.modulationCombo.setEnabled(false);
         this.symbolRateField.setEditable(false);
         this.fecInnerCombo.setRenderer(renderer);
         this.fecInnerCombo.setEnabled(false);
      }
   }

   private void loadValues() {
      long valueBcd;

      //load frequency
      byte[] freqsBytes = ByteUtils.intToBytes(this.cableDescr.getFrequency());
      // decodeBcd reads eight BCD digits from offset 0 of the int's bytes, and dividing by 10
      // drops the last digit: digits 03460000 give 3460000, shown as 346000. commitValue
      // multiplies by 10 to put a zero digit back.
      valueBcd = ByteCodec.decodeBcd(freqsBytes,0,8) / 10;
      frequencyField.setText(String.valueOf(valueBcd));
      
      //load fec outer
      switch (this.cableDescr.getFecOuter()) {
         case 0:
            fecOuterCombo.setSelectedItem("not defined");
            break;
         case 1:
            fecOuterCombo.setSelectedItem("no outer FEC coding");
            break;
         case 2:
            fecOuterCombo.setSelectedItem("RS(204/188)");
            break;
      }

      //load modulation
      switch (this.cableDescr.getModulation()) {
         case 0:
            modulationCombo.setSelectedItem("not defined");
            break;
         case 1:
            modulationCombo.setSelectedItem("16-QAM");
            break;
         case 2:
            modulationCombo.setSelectedItem("32-QAM");
            break;
         case 3:
            modulationCombo.setSelectedItem("64-QAM");
            break;
         case 4:
            modulationCombo.setSelectedItem("128-QAM");
            break;
         case 5:
            modulationCombo.setSelectedItem("256-QAM");
            break;
      }          
      
      //load symbol rate
      byte[] symRatesBytes = ByteUtils.intToBytes(this.cableDescr.getSymbolRate());
      valueBcd = ByteCodec.decodeBcd(symRatesBytes,0,8) / 10;
      // This is the same one-digit shift as frequency. The cast to int keeps the value, since
      // eight digits divided by 10 stay below 10000000.
      symbolRateField.setText(Integer.toString((int)valueBcd));
      
      //load fec inner
      switch (this.cableDescr.getFecInner()) {
         case 0:
            fecInnerCombo.setSelectedItem("not defined");
            break;
         case 1:
            fecInnerCombo.setSelectedItem("1/2 conv. code rate");
            break;
         case 2:
            fecInnerCombo.setSelectedItem("2/3 conv. code rate");
            break;
         case 3:
            fecInnerCombo.setSelectedItem("3/4 conv. code rate");
            break;
         case 4:
            fecInnerCombo.setSelectedItem("5/6 conv. code rate");
            break;
         case 5:
            fecInnerCombo.setSelectedItem("7/8 conv. code rate");
            break;
         case 6:
            fecInnerCombo.setSelectedItem("8/9 conv. code rate");
            break;
         case 7:
            fecInnerCombo.setSelectedItem("3/5 conv. code rate");
            break;
         case 8:
            fecInnerCombo.setSelectedItem("4/5 conv. code rate");
            break;
         case 9:
            fecInnerCombo.setSelectedItem("9/10 conv. code rate");
            break;
         // 15 is the only code past the contiguous run 0 to 9, and codes 10 to 14 have no case.
         case 15:
            fecInnerCombo.setSelectedItem("no conv. Coding");
            break;
      }
   }

   @Override
   public final boolean isInputValid() {
      // Both checks always run, even after the first fails, so each label's error flag is
      // refreshed on every call.
      boolean ok = true;
      
      //check frequency
      try {
         // Empty or non-numeric text throws NumberFormatException, which the catch below treats
         // the same as an out-of-range value.
         long freq = Long.parseLong(this.frequencyField.getText());
         // The largest accepted entry, 9999999, becomes 99999990 in commitValue, still eight
         // digits.
         if (freq<0 || freq>9999999) {
            this.frequencyLabel.setError(true);
            ok = false;
         } else {
            this.frequencyLabel.setError(false);
         }
      } catch (Exception ex) {
         this.frequencyLabel.setError(true);
         ok = false;
      } 
      
      //check symbol rate
      try {
         // Same bounds as frequency, so symRate * 10 fits the 8 BCD digits loadValues reads back.
         int symRate = Integer.parseInt(this.symbolRateField.getText());
         if (symRate<0 || symRate>9999999) {
            this.symbolRateLabel.setError(true);
            ok = false;
         } else {
            this.symbolRateLabel.setError(false);
         }
      } catch (Exception ex) {
         this.symbolRateLabel.setError(true);
         ok = false;
      } 

      return ok;
   }

   @Override
   public final void commitValue() {
      // The steps run in field order and share one catch. A bad frequency text therefore skips
      // every write, while a bad symbol rate text leaves frequency, fec outer and modulation
      // written and fec inner unchanged.
      try {
         int vFreq;
         String val;

         //update frequency
         vFreq = (int)Long.parseLong(this.frequencyField.getText());
         byte[] vFreqBytes = ByteCodec.encodeBcd(vFreq * 10);
         // readBits reads every bit of the encoded array, from bit 0 of byte 0, into one int,
         // which is the form loadValues later decodes through getFrequency.
         int freq = ByteUtils.readBits(vFreqBytes, 0, 0, vFreqBytes.length*8);
         this.cableDescr.setFrequency(freq);
         
         //update fec outer
         val = (String)this.fecOuterCombo.getSelectedItem();
         if (val.equals("not defined")) {
            this.cableDescr.setFecOuter((byte)0);
         } else if (val.equals("no outer FEC coding")) {
            this.cableDescr.setFecOuter((byte)1);
         } else if (val.equals("RS(204/188)")) {
            this.cableDescr.setFecOuter((byte)2);
         } 
         
         //update modulation
         val = (String)this.modulationCombo.getSelectedItem();
         if (val.equals("not defined")) {
            this.cableDescr.setModulation((byte)0);
         } else if (val.equals("16-QAM")) {
            this.cableDescr.setModulation((byte)1);
         } else if (val.equals("32-QAM")) {
            this.cableDescr.setModulation((byte)2);
         } else if (val.equals("64-QAM")) {
            this.cableDescr.setModulation((byte)3);
         } else if (val.equals("128-QAM")) {
            this.cableDescr.setModulation((byte)4);
         } else if (val.equals("256-QAM")) {
            this.cableDescr.setModulation((byte)5);
         } 
         
         //update symbol rate
         vFreq = Integer.parseInt(this.symbolRateField.getText());
         byte[] vSymRateBytes = ByteCodec.encodeBcd(vFreq * 10);
         int symbolRate = ByteUtils.readBits(vSymRateBytes, 0, 0, vSymRateBytes.length*8);
         this.cableDescr.setSymbolRate(symbolRate);          

         //update fec inner
         val = (String)this.fecInnerCombo.getSelectedItem();
         // The last branch writes code 15, not the item's position 10, mirroring loadValues.
         if (val.equals("not defined")) {
            this.cableDescr.setFecInner((byte)0);
         } else if (val.equals("1/2 conv. code rate")) {
            this.cableDescr.setFecInner((byte)1);
         } else if (val.equals("2/3 conv. code rate")) {
            this.cableDescr.setFecInner((byte)2);
         } else if (val.equals("3/4 conv. code rate")) {
            this.cableDescr.setFecInner((byte)3);
         } else if (val.equals("5/6 conv. code rate")) {
            this.cableDescr.setFecInner((byte)4);
         } else if (val.equals("7/8 conv. code rate")) {
            this.cableDescr.setFecInner((byte)5);
         } else if (val.equals("8/9 conv. code rate")) {
            this.cableDescr.setFecInner((byte)6);
         } else if (val.equals("3/5 conv. code rate")) {
            this.cableDescr.setFecInner((byte)7);
         } else if (val.equals("4/5 conv. code rate")) {
            this.cableDescr.setFecInner((byte)8);
         } else if (val.equals("9/10 conv. code rate")) {
            this.cableDescr.setFecInner((byte)9);
         } else if (val.equals("no conv. Coding")) {
            this.cableDescr.setFecInner((byte)15);
         } 
      } catch (Exception ex) {
      }
   }
   
   @Override
   public final void setEnabled(boolean enabled) {
      // Only in mode 101 does the flag reach the five controls; in any other mode the call does
      // nothing. The panel's own enabled state is never changed, because the superclass method is
      // not called.
      if (this.mode == 101) {
         this.frequencyField.setEnabled(enabled);
         this.fecOuterCombo.setEnabled(enabled);
         this.modulationCombo.setEnabled(enabled);
         this.symbolRateField.setEnabled(enabled);
         this.fecInnerCombo.setEnabled(enabled);
      }
   }
}
