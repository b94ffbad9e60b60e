/*
 * Shows the fields of a PackedDescriptor as a Swing form and writes edits back to the same
 * descriptor object. The constructor builds the widgets, loads the descriptor's codes into them,
 * and then locks them when the mode is 102. That order matters, because populateFields and
 * disableIfLocked both need the widgets that buildLayout creates. Each coded field has a fixed
 * table of display strings, and the same strings appear in buildLayout, populateFields and
 * commitValue, which translate codes to strings and back. isInputValid checks the free-text fields
 * and marks their labels, and commitValue parses the form and stores its values into the
 * descriptor.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.PackedDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** Editor panel for audio descriptor fields. */
public final class AudioDescriptorPanel extends AbstractFieldPanel {
   /**
    * Each editor has an ErrorLabel placed to its left. isInputValid flags only the labels of the
    * nblks, frame size and additional info editors; the other labels only act as captions.
    */
   private ErrorLabel sampleRateLabel;
   private JComboBox sampleRateCombo;
   
   private ErrorLabel bitRateLabel;
   private JComboBox bitRateCombo;
   
   private ErrorLabel nblksLabel;
   private JTextField nblksField;
   
   private ErrorLabel frameSizeLabel;
   private JTextField frameSizeField;
   
   private ErrorLabel surroundModeLabel;
   private JComboBox surroundModeCombo;
   
   private JCheckBox lfeFlagCheckBox;
   
   private ErrorLabel extendedSurroundLabel;
   private JComboBox extendedSurroundCombo;
   
   private ErrorLabel additionalInfoLabel;
   private JTextArea additionalInfoArea;
   
   /** Wrapper for descriptor. */
   private PackedDescriptor descriptor;
   
   /** Constructor. */
   public AudioDescriptorPanel(PackedDescriptor descriptor, byte mode) {
      // The mode goes to the superclass first, and disableIfLocked and setEnabled later read it
      // back as super.mode.
      super(mode);
      // Any exception from building, loading or locking is caught and dropped. If a step throws,
      // the panel keeps only the work done by the steps that ran before it.
      try {
         this.descriptor = descriptor;
         buildLayout();
         populateFields();
         disableIfLocked();
      } catch(Exception e) {}
   }


   /**
    * Build GUI layout.
    */
   private void buildLayout() {
      // The panel is non-opaque so the parent's background shows behind the form, and the check
      // box is made non-opaque below for the same look.
      setOpaque(false);
      
      sampleRateLabel = new ErrorLabel("Sample rate code");
      sampleRateCombo = new JComboBox();
      sampleRateCombo.setPreferredSize(new Dimension(100, 20));
      // Items are added in code order, so index n holds the string for sample rate code n, from
      // 0x00 to 0x0f. The strings must match populateFields and commitValue character for
      // character, because both look up items by equal string rather than by index.
      sampleRateCombo.addItem("Invalid");
      sampleRateCombo.addItem("8 kHz");
      sampleRateCombo.addItem("16 kHz");
      sampleRateCombo.addItem("32 kHz");
      sampleRateCombo.addItem("64 kHz");
      sampleRateCombo.addItem("128 kHz");
      sampleRateCombo.addItem("11,025 kHz");
      sampleRateCombo.addItem("22,05 kHz");
      sampleRateCombo.addItem("44,1 kHz");
      sampleRateCombo.addItem("88.02 kHz");
      sampleRateCombo.addItem("176,4 kHz");
      sampleRateCombo.addItem("12,kHz");
      sampleRateCombo.addItem("24 kHz");
      sampleRateCombo.addItem("48 kHz");
      sampleRateCombo.addItem("96 kHz");
      sampleRateCombo.addItem("192 kHz");

      bitRateLabel = new ErrorLabel("Bit rate code");
      bitRateCombo = new JComboBox();
      bitRateCombo.setPreferredSize(new Dimension(100, 20));
      // Index n here holds bit rate code n + 5, so the first item stands for 0x05 and the last
      // one, Lossless, stands for 0x1f. Codes 0x00 to 0x04 have no entry in this list.
      bitRateCombo.addItem("128 Kbps");
      bitRateCombo.addItem("192 Kbps");
      bitRateCombo.addItem("224 Kbps");
      bitRateCombo.addItem("256 Kbps");
      bitRateCombo.addItem("320 Kbps");
      bitRateCombo.addItem("384 Kbps");
      bitRateCombo.addItem("448 Kbps");
      bitRateCombo.addItem("512 Kbps");
      bitRateCombo.addItem("576 Kbps");
      bitRateCombo.addItem("640 Kbps");
      bitRateCombo.addItem("768 Kbps");
      bitRateCombo.addItem("960 Kbps");
      bitRateCombo.addItem("1024 Kbps");
      bitRateCombo.addItem("1152 Kbps");
      bitRateCombo.addItem("1280 Kbps");
      bitRateCombo.addItem("1344 Kbps");
      bitRateCombo.addItem("1408 Kbps");
      bitRateCombo.addItem("1411,2 Kbps");
      bitRateCombo.addItem("1472 Kbps");
      bitRateCombo.addItem("1536 Kbps");
      bitRateCombo.addItem("1920 Kbps");
      bitRateCombo.addItem("2048 Kbps");
      bitRateCombo.addItem("3072 Kbps");
      bitRateCombo.addItem("3840 Kbps");
      bitRateCombo.addItem("Open");
      bitRateCombo.addItem("Variable");
      bitRateCombo.addItem("Lossless");

      nblksLabel = new ErrorLabel("Nblks");
      // Nblks and Fsize are free text. populateFields writes them as 0x-prefixed hex, and
      // isInputValid and commitValue parse them as either hex or decimal.
      nblksField = new JTextField();

      frameSizeLabel = new ErrorLabel("Fsize");
      frameSizeField = new JTextField();

      surroundModeLabel = new ErrorLabel("Surround mode");
      surroundModeCombo = new JComboBox();
      surroundModeCombo.setPreferredSize(new Dimension(100, 20));
      // The entries stand for surround codes 0x00 and 0x02 to 0x09. Code 0x01 is skipped, so the
      // positions in this list do not equal the codes.
      surroundModeCombo.addItem("1 / mono");
      surroundModeCombo.addItem("2 / L + R (stereo)");
      surroundModeCombo.addItem("2 / (L+R) + (L-R) (sum-difference)");
      surroundModeCombo.addItem("2 / LT +RT (left and right total)");
      surroundModeCombo.addItem("3 / C + L + R");
      surroundModeCombo.addItem("3 / L + R+ S");
      surroundModeCombo.addItem("4 / C + L + R+ S");
      surroundModeCombo.addItem("4 / L + R+ SL+SR");
      surroundModeCombo.addItem("5 / C + L + R+ SL+SR");
      
      lfeFlagCheckBox = new JCheckBox("Lfe flag");
      lfeFlagCheckBox.setOpaque(false);
      
      extendedSurroundLabel = new ErrorLabel("Extended surround flag");
      extendedSurroundCombo = new JComboBox();
      extendedSurroundCombo.setPreferredSize(new Dimension(100, 20));
      // Index n holds extended surround code n, from 0x00 to 0x03.
      extendedSurroundCombo.addItem("No Extended Surround");
      extendedSurroundCombo.addItem("Matrixed Extended Surround");
      extendedSurroundCombo.addItem("Discrete Extended Surround");
      extendedSurroundCombo.addItem("undefined");

      additionalInfoLabel = new ErrorLabel("Aditional Info");
      additionalInfoArea = new JTextArea();
      // A fixed preferred size combined with line wrapping keeps long info text from widening the
      // grid.
      additionalInfoArea.setPreferredSize(new Dimension(150, 120));
      additionalInfoArea.setLineWrap(true);

      // The grid has rows 0 to 8. Each label sits in column 0 with no weight, and its editor spans
      // columns 1 to 3 with weight 1, so extra width goes to the editors. The check box, the info
      // label and the info area span all four columns, with the area on its own row under its
      // label.
      setLayout(new GridBagLayout());
      add(sampleRateLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
      add(sampleRateCombo, new GridBagConstraints(1, 0, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
      add(bitRateLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
      add(bitRateCombo, new GridBagConstraints(1, 1, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
      add(nblksLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
      add(nblksField, new GridBagConstraints(1, 2, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
      add(frameSizeLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
      add(frameSizeField, new GridBagConstraints(1, 3, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
      add(surroundModeLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
      add(surroundModeCombo, new GridBagConstraints(1, 4, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
      add(lfeFlagCheckBox, new GridBagConstraints(0, 5, 4, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
      add(extendedSurroundLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
      add(extendedSurroundCombo, new GridBagConstraints(1, 6, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
      add(additionalInfoLabel, new GridBagConstraints(0, 7, 4, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
      add(additionalInfoArea, new GridBagConstraints(0, 8, 4, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
   }
   

   /**
    * Called only from the constructor, after populateFields, so the widgets already show the
    * descriptor's values when they are locked.
    */
   private void disableIfLocked() {
   	// mode 102: fields are read-only
   	if (super.mode == 102) {
   	   // Combos and the check box are disabled, while the text fields are only made non-editable,
   	   // which keeps their text selectable.
   	   sampleRateCombo.setEnabled(false);
   	   bitRateCombo.setEnabled(false);
   	   nblksField.setEditable(false);
   	   frameSizeField.setEditable(false);
   	   surroundModeCombo.setEnabled(false);
   	   lfeFlagCheckBox.setEnabled(false);
   	   extendedSurroundCombo.setEnabled(false);
   	}
   }
   
   /**
    * Populate text fields.
    */
   private void populateFields() {
      // Each switch selects an item by its string. A code with no case, such as a negative byte or
      // surround code 0x01, leaves the combo on its first item, because a JComboBox selects the
      // first item added. A later commitValue then writes that item's code back; for example, bit
      // rate code 0x03 shows as 128 Kbps and is committed as 0x05.
      byte sampleRateCode = descriptor.getSampleRateCode();
      switch (sampleRateCode) {
         case 0x00: sampleRateCombo.setSelectedItem("Invalid"); break;
         case 0x01: sampleRateCombo.setSelectedItem("8 kHz"); break;
         case 0x02: sampleRateCombo.setSelectedItem("16 kHz"); break;
         case 0x03: sampleRateCombo.setSelectedItem("32 kHz"); break;
         case 0x04: sampleRateCombo.setSelectedItem("64 kHz"); break;
         case 0x05: sampleRateCombo.setSelectedItem("128 kHz"); break;
         case 0x06: sampleRateCombo.setSelectedItem("11,025 kHz"); break;
         case 0x07: sampleRateCombo.setSelectedItem("22,05 kHz"); break;
         case 0x08: sampleRateCombo.setSelectedItem("44,1 kHz"); break;
         case 0x09: sampleRateCombo.setSelectedItem("88.02 kHz"); break;
         case 0x0a: sampleRateCombo.setSelectedItem("176,4 kHz"); break;
         case 0x0b: sampleRateCombo.setSelectedItem("12,kHz"); break;
         case 0x0c: sampleRateCombo.setSelectedItem("24 kHz"); break;
         case 0x0d: sampleRateCombo.setSelectedItem("48 kHz"); break;
         case 0x0e: sampleRateCombo.setSelectedItem("96 kHz"); break;
         case 0x0f: sampleRateCombo.setSelectedItem("192 kHz"); break; 		 		
      }
      
      byte bitRateCode = descriptor.getBitRateCode();
      switch (bitRateCode) {
         case 0x05: bitRateCombo.setSelectedItem("128 Kbps"); break;
         case 0x06: bitRateCombo.setSelectedItem("192 Kbps"); break;
         case 0x07: bitRateCombo.setSelectedItem("224 Kbps"); break;
         case 0x08: bitRateCombo.setSelectedItem("256 Kbps"); break;
         case 0x09: bitRateCombo.setSelectedItem("320 Kbps"); break;
         case 0x0a: bitRateCombo.setSelectedItem("384 Kbps"); break;
         case 0x0b: bitRateCombo.setSelectedItem("448 Kbps"); break;
         case 0x0c: bitRateCombo.setSelectedItem("512 Kbps"); break;
         case 0x0d: bitRateCombo.setSelectedItem("576 Kbps"); break;
         case 0x0e: bitRateCombo.setSelectedItem("640 Kbps"); break;
         case 0x0f: bitRateCombo.setSelectedItem("768 Kbps"); break;
         case 0x10: bitRateCombo.setSelectedItem("960 Kbps"); break;
         case 0x11: bitRateCombo.setSelectedItem("1024 Kbps"); break;
         case 0x12: bitRateCombo.setSelectedItem("1152 Kbps"); break;
         case 0x13: bitRateCombo.setSelectedItem("1280 Kbps"); break;
         case 0x14: bitRateCombo.setSelectedItem("1344 Kbps"); break;
         case 0x15: bitRateCombo.setSelectedItem("1408 Kbps"); break;
         case 0x16: bitRateCombo.setSelectedItem("1411,2 Kbps"); break;
         case 0x17: bitRateCombo.setSelectedItem("1472 Kbps"); break;
         case 0x18: bitRateCombo.setSelectedItem("1536 Kbps"); break;
         case 0x19: bitRateCombo.setSelectedItem("1920 Kbps"); break;
         case 0x1a: bitRateCombo.setSelectedItem("2048 Kbps"); break;
         case 0x1b: bitRateCombo.setSelectedItem("3072 Kbps"); break;
         case 0x1c: bitRateCombo.setSelectedItem("3840 Kbps"); break;
         case 0x1d: bitRateCombo.setSelectedItem("Open"); break;
         case 0x1e: bitRateCombo.setSelectedItem("Variable"); break;
         case 0x1f: bitRateCombo.setSelectedItem("Lossless"); break;		 		
      }
      
      byte surroundMode = descriptor.getSurroundMode();
      switch (surroundMode) {
         case 0x00: surroundModeCombo.setSelectedItem("1 / mono"); break;
         case 0x02: surroundModeCombo.setSelectedItem("2 / L + R (stereo)"); break;
         case 0x03: surroundModeCombo.setSelectedItem("2 / (L+R) + (L-R) (sum-difference)"); break;
         case 0x04: surroundModeCombo.setSelectedItem("2 / LT +RT (left and right total)"); break;
         case 0x05: surroundModeCombo.setSelectedItem("3 / C + L + R"); break;
         case 0x06: surroundModeCombo.setSelectedItem("3 / L + R+ S"); break;
         case 0x07: surroundModeCombo.setSelectedItem("4 / C + L + R+ S"); break;
         case 0x08: surroundModeCombo.setSelectedItem("4 / L + R+ SL+SR"); break;
         case 0x09: surroundModeCombo.setSelectedItem("5 / C + L + R+ SL+SR"); break;		 		
      }
      
      byte extendedSurroundFlags = descriptor.getExtendedSurroundFlags();
      switch (extendedSurroundFlags) {
         case 0x00: extendedSurroundCombo.setSelectedItem("No Extended Surround"); break;
         case 0x01: extendedSurroundCombo.setSelectedItem("Matrixed Extended Surround"); break;
         case 0x02: extendedSurroundCombo.setSelectedItem("Discrete Extended Surround"); break;
         case 0x03: extendedSurroundCombo.setSelectedItem("undefined"); break;
      }
      
      int tempField = 0;
      // Only the low seven bits are shown. A negative value is first brought back into the range 0
      // to 255: -123 gives 256 - 123 = 133 = 0x85, and 0x85 & 0x7F = 0x05, which displays as 0x5.
      // Integer.toHexString adds no leading zeros, and the digits are upper-cased.
      tempField = descriptor.getBlockCount();
      if (tempField < 0) {
         this.nblksField.setText("0x" + Integer.toHexString((256 + (short)tempField) & 0x7F).toUpperCase());
      } else {
         this.nblksField.setText("0x" + Integer.toHexString(tempField & 0x7f).toUpperCase());
      }
      
      tempField = descriptor.getFrameSize();
      // Only the low 14 bits are shown; for example, 0x405F & 0x3FFF = 0x5F. Values shown here can
      // go up to 0x3FFF, above the 0xC0 that isInputValid accepts, so a loaded value left
      // unchanged can still fail validation.
      this.frameSizeField.setText("0x" + Integer.toHexString(tempField & 0x3fff).toUpperCase());

      // The bytes are decoded with the platform default charset, and commitValue encodes with
      // getBytes, so the text round-trips when both run under the same default charset.
      this.additionalInfoArea.setText(new String(this.descriptor.getAdditionalInfo()));
		
      // Only a value of exactly 1 ticks the box. commitValue writes back 1 or 0, so any other
      // stored value becomes 0 after a commit.
      this.lfeFlagCheckBox.setSelected(this.descriptor.getLfeFlag() == 1);
   }
   
   
   /**
    * @see AbstractFieldPanel#isInputValid()
    */
   @Override
   public final boolean isInputValid() {
      // Each check runs even after an earlier one fails, so every checked label is set or cleared
      // in one pass. The result is true only if all three checks pass.
      boolean valid = true;
   
      //
      // check nblks field
      //
      try {
         int shortVal;
         // Text that contains x or X anywhere is read as hex, with its first two characters
         // dropped as the 0x prefix; for example, 0x7F parses as 127. Any other text is read as
         // decimal. Short.parseShort throws on empty text, bad digits, or values outside -32768 to
         // 32767, and the catch turns that into an error mark.
         if ((nblksField.getText().indexOf("x") != -1) || (nblksField.getText().indexOf("X") != -1)) {
            shortVal = Short.parseShort(nblksField.getText().substring(2), 0x10);
         } else {
            shortVal = Short.parseShort(nblksField.getText());		
         }
         // The accepted range is 0x05 to 0x7F, that is 5 to 127. This fits within the seven bits
         // populateFields shows and the byte that commitValue stores.
         if ((shortVal >= 0x05)&&(shortVal <= 0x7f)) {
            nblksLabel.setError(false);
         } else {
            nblksLabel.setError(true);
            valid = false;
         }
      }
      catch(Exception e) {
         nblksLabel.setError(true);
         valid = false;
      }
      
      //
      // check fsize field
      //
      try {
         int shortVal;
         if ((frameSizeField.getText().indexOf("x") != -1) || (frameSizeField.getText().indexOf("X") != -1)) {
            shortVal = Short.parseShort(frameSizeField.getText().substring(2), 0x10);
         } else {
            shortVal = Short.parseShort(frameSizeField.getText());
         }
         // The accepted range is 0x5F to 0xC0, that is 95 to 192. For example, 0x60 passes and 200
         // fails.
         if ((shortVal >= 0x5f)&&(shortVal <= 0xc0)) {
            frameSizeLabel.setError(false);
         } else {
            frameSizeLabel.setError(true);
            valid = false;
         }
      }
      catch(Exception e) {
         frameSizeLabel.setError(true);
         valid = false;
      }
      
      //
      // check additional info field
      //
      if (additionalInfoArea.getText().length() > 0) {
         additionalInfoLabel.setError(false);
      } else {
         additionalInfoLabel.setError(true);
         valid = false;
      }
      
      return valid;
   }


   /** 
    * @see AbstractFieldPanel#commitValue()
    */
   @Override
   public final void commitValue() {
      // The steps run in a fixed order inside one try block. If nblks fails to parse, only the
      // sample rate and bit rate codes have been written. If frame size fails, the block count has
      // been written as well. Every later field stays as it was. Text that isInputValid accepts
      // always parses here, because both methods parse the same way.
      try {
         //
         // sample rate code
         //
         String tempMode = (String) sampleRateCombo.getSelectedItem();
         // Each string maps back to the code that populateFields maps to it, so loading and then
         // committing keeps any listed code unchanged.
         if (tempMode.equals("Invalid")) {
            this.descriptor.setSampleRateCode((byte) 0x00);
         } else if (tempMode.equals("8 kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x01);
         } else if (tempMode.equals("16 kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x02);
         } else if (tempMode.equals("32 kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x03);
         } else if (tempMode.equals("64 kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x04);
         } else if (tempMode.equals("128 kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x05);
         } else if (tempMode.equals("11,025 kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x06);
         } else if (tempMode.equals("22,05 kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x07);
         } else if (tempMode.equals("44,1 kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x08);
         } else if (tempMode.equals("88.02 kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x09);
         } else if (tempMode.equals("176,4 kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x0a);
         } else if (tempMode.equals("12,kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x0b);
         } else if (tempMode.equals("24 kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x0c);
         } else if (tempMode.equals("48 kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x0d);
         } else if (tempMode.equals("96 kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x0e);
         } else if (tempMode.equals("192 kHz")) {
            this.descriptor.setSampleRateCode((byte) 0x0f);
         }
         
         //
         // bit rate code
         //
         tempMode = (String) bitRateCombo.getSelectedItem();
         if (tempMode.equals("128 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x05);
         } else if (tempMode.equals("192 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x06);
         } else if (tempMode.equals("224 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x07);
         } else if (tempMode.equals("256 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x08);
         } else if (tempMode.equals("320 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x09);
         } else if (tempMode.equals("384 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x0a);
         } else if (tempMode.equals("448 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x0b);
         } else if (tempMode.equals("512 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x0c);
         } else if (tempMode.equals("576 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x0d);
         } else if (tempMode.equals("640 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x0e);
         } else if (tempMode.equals("768 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x0f);
         } else if (tempMode.equals("960 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x10);
         } else if (tempMode.equals("1024 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x11);
         } else if (tempMode.equals("1152 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x12);
         } else if (tempMode.equals("1280 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x13);
         } else if (tempMode.equals("1344 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x14);
         } else if (tempMode.equals("1408 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x15);
         } else if (tempMode.equals("1411,2 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x16);
         } else if (tempMode.equals("1472 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x17);
         } else if (tempMode.equals("1536 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x18);
         } else if (tempMode.equals("1920 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x19);
         } else if (tempMode.equals("2048 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x1a);
         } else if (tempMode.equals("3072 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x1b);
         } else if (tempMode.equals("3840 Kbps")) {
            this.descriptor.setBitRateCode((byte) 0x1c);
         } else if (tempMode.equals("Open")) {
            this.descriptor.setBitRateCode((byte) 0x1d);
         } else if (tempMode.equals("Variable")) {
            this.descriptor.setBitRateCode((byte) 0x1e);
         } else if (tempMode.equals("Lossless")) {
            this.descriptor.setBitRateCode((byte) 0x1f);
         }
      	
         int tempNo;
         
         //
         // nblks
         //
         if ((this.nblksField.getText().indexOf("x") != -1) || (this.nblksField.getText().indexOf("X") != -1)) {
            // The text is parsed the same way as in isInputValid. The cast to byte keeps the low
            // eight bits: 127 stays 0x7F, but an unchecked value of 200 would be stored as -56.
            tempNo = Short.parseShort(this.nblksField.getText().substring(2), 0x10);
         } else {
            tempNo = Short.parseShort(this.nblksField.getText());
         }
         this.descriptor.setBlockCount((byte) tempNo);
         
         //
         // frame size
         //
         if ((this.frameSizeField.getText().indexOf("x") != -1) || (this.frameSizeField.getText().indexOf("X") != -1)) {
            tempNo = Short.parseShort(this.frameSizeField.getText().substring(2), 0x10);
         } else {
            tempNo = Short.parseShort(this.frameSizeField.getText());
         }
         // The cast to short is exact, since Short.parseShort already limits the value to the
         // short range.
         this.descriptor.setFrameSize((short) tempNo);
         
         //
         // audio mode
         //
         tempMode = (String) surroundModeCombo.getSelectedItem();
         // Surround strings map back to 0x00 and 0x02 to 0x09, matching the gap at code 0x01 in
         // the list.
         if (tempMode.equals("1 / mono")) {
            this.descriptor.setSurroundMode((byte) 0x00);
         } else if (tempMode.equals("2 / L + R (stereo)")) {
            this.descriptor.setSurroundMode((byte) 0x02);
         } else if (tempMode.equals("2 / (L+R) + (L-R) (sum-difference)")) {
            this.descriptor.setSurroundMode((byte) 0x03);
         } else if (tempMode.equals("2 / LT +RT (left and right total)")) {
            this.descriptor.setSurroundMode((byte) 0x04);
         } else if (tempMode.equals("3 / C + L + R")) {
            this.descriptor.setSurroundMode((byte) 0x05);
         } else if (tempMode.equals("3 / L + R+ S")) {
            this.descriptor.setSurroundMode((byte) 0x06);
         } else if (tempMode.equals("4 / C + L + R+ S")) {
            this.descriptor.setSurroundMode((byte) 0x07);
         } else if (tempMode.equals("4 / L + R+ SL+SR")) {
            this.descriptor.setSurroundMode((byte) 0x08);
         } else if (tempMode.equals("5 / C + L + R+ SL+SR")) {
            this.descriptor.setSurroundMode((byte) 0x09);
         }
         
         //
         // extended surround flag
         //
         tempMode = (String)this.extendedSurroundCombo.getSelectedItem();
         if (tempMode.equals("No Extended Surround")){
            this.descriptor.setExtendedSurroundFlags((byte) 0x00);
         } else if (tempMode.equals("Matrixed Extended Surround")) {
            this.descriptor.setExtendedSurroundFlags((byte) 0x01);
         } else if (tempMode.equals("Discrete Extended Surround")) {
            this.descriptor.setExtendedSurroundFlags((byte) 0x02);
         } else if (tempMode.equals("undefined")) {
            this.descriptor.setExtendedSurroundFlags((byte) 0x03);
         }

         //
         // lfe flag
         //
         if (lfeFlagCheckBox.isSelected()) {
            // The check box maps to exactly 1 or 0, whatever value was loaded.
            descriptor.setLfeFlag((byte)0x01);
         } else {
            descriptor.setLfeFlag((byte)0x00);
         }
         	
         //
         // aditional info
         //
         this.descriptor.setAdditionalInfo(this.additionalInfoArea.getText().getBytes());
      } catch(Exception e) {}
   }
   
   /** Enable/disable panel. */
	@Override
	public final void setEnabled(boolean bln) {
		
		// mode 101: fields follow the enabled state
		if (super.mode == 101) {
		   // Only mode 101 reacts here; in any other mode the call changes nothing.
		   // super.setEnabled is never called, so the panel's own enabled flag stays as it was. As
		   // in disableIfLocked, the text fields switch editability rather than enabled state, and
		   // the info area is left untouched.
		   sampleRateCombo.setEnabled(bln);
		   bitRateCombo.setEnabled(bln);
		   nblksField.setEditable(bln);
		   frameSizeField.setEditable(bln);
		   surroundModeCombo.setEnabled(bln);
			lfeFlagCheckBox.setEnabled(bln);
		   extendedSurroundCombo.setEnabled(bln);			
		}
	}
   	
}
