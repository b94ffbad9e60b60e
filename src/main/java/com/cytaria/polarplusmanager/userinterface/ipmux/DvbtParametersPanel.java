/*
 * Shows the DVB-T delivery settings held in a ScheduleDescriptor as a column of labelled Swing
 * inputs, and writes them back on request. The constructor builds and lays out the widgets, copies
 * each descriptor value into the matching input, and then locks the inputs when the inherited mode
 * is 102. loadFromDescriptor maps each small byte code to a fixed display string, and commitValue
 * maps the selected string back to the same code. The item strings in initComponents, the switch
 * cases and the equals chains must therefore stay identical. isInputValid checks only the
 * frequency text, and setEnabled acts only in mode 101.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import zenraro.tables.descriptor.ScheduleDescriptor;
import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

/**
 * The mode value read in applyViewMode and setEnabled is inherited, since this class declares no
 * such field. The overridden isInputValid, commitValue and setEnabled are what a container calls
 * to validate, save and lock the panel.
 */
public final class DvbtParametersPanel extends AbstractFieldPanel {

    /**
     * Each ErrorLabel names the input declared after it. Only frequencyLabel ever has its error
     * state switched, by isInputValid, because the frequency is the only free-text input here.
     */
    private ErrorLabel frequencyLabel = new ErrorLabel();
    private JTextField frequencyField = new JTextField();
   
    private ErrorLabel bandwidthLabel = new ErrorLabel();
    private JComboBox bandwidthBox = new JComboBox();
     
    private ErrorLabel priorityLabel = new ErrorLabel();
    private JComboBox priorityBox = new JComboBox(); 
   
    /**
     * The three checkbox pairs (time slicing, MPE-FEC, other frequency) are laid out with the box
     * in column 0 and the label to its right. The other inputs sit on the row below their label.
     */
    private ErrorLabel timeSlicingLabel = new ErrorLabel();
    private JCheckBox timeSlicingBox = new JCheckBox();
    
    private ErrorLabel mpeFecLabel = new ErrorLabel();
    private JCheckBox mpeFecBox = new JCheckBox();
     
    private ErrorLabel constellationLabel = new ErrorLabel();
    private JComboBox constellationBox = new JComboBox(); 
    
    private ErrorLabel hierarchyLabel = new ErrorLabel();
    private JComboBox hierarchyBox = new JComboBox(); 
    
    private ErrorLabel codeRateHpLabel = new ErrorLabel();
    private JComboBox codeRateHpBox = new JComboBox(); 
   
    private ErrorLabel codeRateLpLabel = new ErrorLabel();
    private JComboBox codeRateLpBox = new JComboBox(); 
   
    private ErrorLabel guardIntervalLabel = new ErrorLabel();
    private JComboBox guardIntervalBox = new JComboBox(); 
   
    private ErrorLabel transmissionModeLabel = new ErrorLabel();
    private JComboBox transmissionModeBox = new JComboBox(); 
   
    private ErrorLabel otherFrequencyLabel = new ErrorLabel();
    private JCheckBox otherFrequencyBox = new JCheckBox();    
    
    /**
     * The same descriptor is both the source for loadFromDescriptor and the target of commitValue.
     * Edits in the widgets reach it only when commitValue runs.
     */
    private ScheduleDescriptor descriptor;
   
//===============================================================================
    
    public DvbtParametersPanel(ScheduleDescriptor descriptor, byte mode) {
        // The mode is handed to the superclass before anything else, because applyViewMode and
        // setEnabled read it back from there.
        super(mode);
        // The order matters: the combo boxes must hold their items before loadFromDescriptor
        // selects among them, and the read-only lock is applied after the values are loaded. If
        // any step throws, the remaining steps are skipped and the exception is swallowed.
        try {
            this.descriptor = descriptor;
            initComponents();
            loadFromDescriptor();
            applyViewMode();
        } catch (Exception exception) {
        }
    }
    
//===============================================================================
    
    private void initComponents() {
        // Non-opaque panels and checkboxes let the parent's background show through.
        setOpaque(false);
        // Every cell below uses fill NONE, so each component keeps exactly this preferred size.
        // The hierarchy box is 220 wide because its item strings are the longest.
        frequencyLabel.setPreferredSize(new Dimension(140,20));
        frequencyField.setPreferredSize(new Dimension(120,20));
        bandwidthLabel.setPreferredSize(new Dimension(120,20));
        bandwidthBox.setPreferredSize(new Dimension(60,20));
        priorityLabel.setPreferredSize(new Dimension(120,20)); 
        priorityBox.setPreferredSize(new Dimension(100,20));
        timeSlicingLabel.setPreferredSize(new Dimension(120,20)); 
        mpeFecLabel.setPreferredSize(new Dimension(120,20));
        constellationLabel.setPreferredSize(new Dimension(120,20)); 
        constellationBox.setPreferredSize(new Dimension(80,20));
        hierarchyLabel.setPreferredSize(new Dimension(120,20)); 
        hierarchyBox.setPreferredSize(new Dimension(220,20));
        codeRateHpLabel.setPreferredSize(new Dimension(120,20)); 
        codeRateHpBox.setPreferredSize(new Dimension(60,20));
        codeRateLpLabel.setPreferredSize(new Dimension(120,20)); 
        codeRateLpBox.setPreferredSize(new Dimension(60,20));
        guardIntervalLabel.setPreferredSize(new Dimension(120,20)); 
        guardIntervalBox.setPreferredSize(new Dimension(60,20));
        transmissionModeLabel.setPreferredSize(new Dimension(120,20)); 
        transmissionModeBox.setPreferredSize(new Dimension(60,20));
        otherFrequencyLabel.setPreferredSize(new Dimension(120,20));
   
        frequencyLabel.setText("Centre frequency (KHz)");
        bandwidthLabel.setText("Bandwidth");
        priorityLabel.setText("Priority");
        timeSlicingLabel.setText("TimeSlicing");
        timeSlicingBox.setOpaque(false);
        mpeFecLabel.setText("MPE-FEC");
        mpeFecBox.setOpaque(false);
        constellationLabel.setText("Constellation");
        hierarchyLabel.setText("Hierarchy information");
        codeRateHpLabel.setText("Code rate HP stream");
        codeRateLpLabel.setText("Code rate LP stream");
        guardIntervalLabel.setText("Guard interval");
        transmissionModeLabel.setText("Transmission mode");
        otherFrequencyLabel.setText("Other frequency");
        otherFrequencyBox.setOpaque(false);
       
        // In a non-editable JComboBox the first added item becomes the selected one. That first
        // item is what remains shown when loadFromDescriptor meets a code outside its switch
        // cases.
        bandwidthBox.addItem("8 MHz");
        bandwidthBox.addItem("7 MHz");
        bandwidthBox.addItem("6 MHz");
        bandwidthBox.addItem("5 MHz");
        priorityBox.addItem("Low priority");
        priorityBox.addItem("High priority");
        constellationBox.addItem("QPSK");
        constellationBox.addItem("16-QAM");
        constellationBox.addItem("64-QAM");
        // The item index equals the stored code, 0x00 to 0x07: the first four items use the native
        // interleaver and the last four the in-depth one.
        hierarchyBox.addItem("non-hierarchical, native interleaver");
        hierarchyBox.addItem("alpha = 1, native interleaver");
        hierarchyBox.addItem("alpha = 2, native interleaver");
        hierarchyBox.addItem("alpha = 4, native interleaver");
        hierarchyBox.addItem("non-hierarchical, in-depth interleaver");
        hierarchyBox.addItem("alpha = 1, in-depth interleaver");
        hierarchyBox.addItem("alpha = 2, in-depth interleaver");
        hierarchyBox.addItem("alpha = 4, in-depth interleaver");
        codeRateHpBox.addItem("1/2");
        codeRateHpBox.addItem("2/3");
        codeRateHpBox.addItem("3/4");
        codeRateHpBox.addItem("5/6");
        codeRateHpBox.addItem("7/8");
        codeRateLpBox.addItem("1/2");
        codeRateLpBox.addItem("2/3");
        codeRateLpBox.addItem("3/4");
        codeRateLpBox.addItem("5/6");
        codeRateLpBox.addItem("7/8");
        guardIntervalBox.addItem("1/32");
        guardIntervalBox.addItem("1/16");
        guardIntervalBox.addItem("1/8");
        guardIntervalBox.addItem("1/4");
        // The order is 2k, 8k, 4k rather than ascending, so that each item's index equals its
        // code: 2k is 0x00, 8k is 0x01 and 4k is 0x02.
        transmissionModeBox.addItem("2k");
        transmissionModeBox.addItem("8k");
        transmissionModeBox.addItem("4k");

        // Rows run from gridy 0 to 20, with a label on one row and its input on the next. Only the
        // inputs get weightx 1, so spare width goes to their cells, while fill NONE keeps the
        // widgets themselves at their preferred size.
        setLayout(new GridBagLayout());
        add(frequencyLabel, new GridBagConstraints(0,0,2,1,0.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(frequencyField, new GridBagConstraints(0,1,2,1,1.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(bandwidthLabel, new GridBagConstraints(0,2,2,1,0.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(bandwidthBox, new GridBagConstraints(0,3,2,1,1.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(priorityLabel, new GridBagConstraints(0,4,2,1,0.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(priorityBox, new GridBagConstraints(0,5,2,1,1.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        // For checkbox rows the label takes column 1 with weight 1. The box sits alone in column 0
        // with a 2-pixel top inset, which lines it up with the label text.
        add(timeSlicingLabel, new GridBagConstraints(1,6,1,1,1.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(timeSlicingBox, new GridBagConstraints(0,6,1,1,0.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(2,0,0,0), 0, 0));
        add(mpeFecLabel, new GridBagConstraints(1,7,1,1,1.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(mpeFecBox, new GridBagConstraints(0,7,1,1,0.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(2,0,0,0), 0, 0));
        add(constellationLabel, new GridBagConstraints(0,8,2,1,0.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(constellationBox, new GridBagConstraints(0,9,2,1,1.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(hierarchyLabel, new GridBagConstraints(0,10,2,1,0.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        // The hierarchy box spans three columns, not two, giving its wide preferred size room
        // beyond the two columns the other inputs share.
        add(hierarchyBox, new GridBagConstraints(0,11,3,1,1.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(codeRateHpLabel, new GridBagConstraints(0,12,2,1,0.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(codeRateHpBox, new GridBagConstraints(0,13,2,1,1.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(codeRateLpLabel, new GridBagConstraints(0,14,2,1,0.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(codeRateLpBox, new GridBagConstraints(0,15,2,1,1.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(guardIntervalLabel, new GridBagConstraints(0,16,2,1,0.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(guardIntervalBox, new GridBagConstraints(0,17,2,1,1.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(transmissionModeLabel, new GridBagConstraints(0,18,2,1,0.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(transmissionModeBox, new GridBagConstraints(0,19,2,1,1.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        add(otherFrequencyLabel, new GridBagConstraints(1,20,1,1,1.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,0), 0, 0));
        // Unlike the other two checkboxes, this box has no top inset, so it sits 2 pixels higher
        // relative to its label.
        add(otherFrequencyBox, new GridBagConstraints(0,20,1,1,0.D,0.D,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,0,0,0), 0, 0));
    }
    
//===============================================================================
    
    private void applyViewMode() {
        // 102: read-only mode
        if (mode == 102) {
            // A single renderer instance is shared by every combo box. Each box is also disabled,
            // so no selection can change in read-only mode.
            ComboRenderer comboRenderer = new ComboRenderer(true);
            // The frequency field is made non-editable rather than disabled, so its text can still
            // be selected and copied.
            frequencyField.setEditable(false);
            bandwidthBox.setRenderer(comboRenderer);
            bandwidthBox.setEnabled(false);
            priorityBox.setRenderer(comboRenderer);
            priorityBox.setEnabled(false);
            timeSlicingBox.setEnabled(false);
            mpeFecBox.setEnabled(false);
            constellationBox.setRenderer(comboRenderer);
            constellationBox.setEnabled(false);
            hierarchyBox.setRenderer(comboRenderer);
            hierarchyBox.setEnabled(false);
            codeRateHpBox.setRenderer(comboRenderer);
            codeRateHpBox.setEnabled(false);
            codeRateLpBox.setRenderer(comboRenderer);
            codeRateLpBox.setEnabled(false);
            guardIntervalBox.setRenderer(comboRenderer);
            guardIntervalBox.setEnabled(false);
            transmissionModeBox.setRenderer(comboRenderer);
            transmissionModeBox.setEnabled(false);
            otherFrequencyBox.setEnabled(false);
        }
    }

//===============================================================================
    
    private void loadFromDescriptor() {
        // The stored frequency is 100 times the figure shown in the field, in both directions:
        // this method divides by 100 and commitValue multiplies by 100.
        long value;
        
        // the stored frequency is an unsigned 32-bit value
        if ((value = descriptor.getTimestamp()) < 0L) {
            // The two MAX_VALUE terms plus 2 add up to 2^32 (4294967296), which turns the signed
            // int back into its unsigned reading. For example, -96 becomes 4294967200, which then
            // displays as 42949672.
            value += ((long)Integer.MAX_VALUE) + ((long)Integer.MAX_VALUE + (long)2);
        }
        
        // Integer division drops the last two digits: a stored 47400050 shows as 474000, and
        // committing it writes back 47400000.
        frequencyField.setText(Long.toString(value / 100L));
        
        // A code with no case, such as 0x07, leaves the default first item (8 MHz) selected. A
        // later commitValue would then overwrite that code with 0x00.
        switch (descriptor.getMode()) {
            case 0x00:
                bandwidthBox.setSelectedItem("8 MHz");
                break;
            case 0x01:
                bandwidthBox.setSelectedItem("7 MHz");
                break;    
            case 0x02:
                bandwidthBox.setSelectedItem("6 MHz");
                break;    
            case 0x03:
                bandwidthBox.setSelectedItem("5 MHz");
                break;  
            default:
                break;
        }
        
        switch (descriptor.getSubMode()) {
            case 0x00:
                priorityBox.setSelectedItem("Low priority");
                break;
            case 0x01:
                priorityBox.setSelectedItem("High priority");
                break;   
            default:
                break;
        }
        
        // The checkbox only ever gets turned on here. A fresh JCheckBox starts unselected, so a
        // false flag needs no call.
        if (descriptor.isEnabled()) {
            timeSlicingBox.setSelected(true);
        }
        
        if (descriptor.isActive()) {
            mpeFecBox.setSelected(true);
        }
        
        // The lettered levels A to F carry constellation, hierarchy, HP code rate, LP code rate,
        // guard interval and transmission mode, in that order. Each case value equals the item's
        // index in its box.
        switch (descriptor.getLevelA()) {
            case 0x00:
                constellationBox.setSelectedItem("QPSK");
                break;
            case 0x01:
                constellationBox.setSelectedItem("16-QAM");
                break;   
            case 0x02:
                constellationBox.setSelectedItem("64-QAM");
                break;    
            default:
                break;
        }
        
        switch (descriptor.getLevelB()) {
            case 0x00:
                hierarchyBox.setSelectedItem("non-hierarchical, native interleaver");
                break;
            case 0x01:
                hierarchyBox.setSelectedItem("alpha = 1, native interleaver");
                break;   
            case 0x02:
                hierarchyBox.setSelectedItem("alpha = 2, native interleaver");
                break;    
            case 0x03:
                hierarchyBox.setSelectedItem("alpha = 4, native interleaver");
                break;    
            case 0x04:
                hierarchyBox.setSelectedItem("non-hierarchical, in-depth interleaver");
                break;
            case 0x05:
                hierarchyBox.setSelectedItem("alpha = 1, in-depth interleaver");
                break;   
            case 0x06:
                hierarchyBox.setSelectedItem("alpha = 2, in-depth interleaver");
                break;  
            case 0x07:
                hierarchyBox.setSelectedItem("alpha = 4, in-depth interleaver");
                break;       
            default:
                break;
        }
        
        // The HP and LP code rate boxes share the same five strings and codes 0x00 to 0x04, so a
        // change to one mapping must be mirrored in the other and in commitValue.
        switch (descriptor.getLevelC()) {
            case 0x00:
                codeRateHpBox.setSelectedItem("1/2");
                break;
            case 0x01:
                codeRateHpBox.setSelectedItem("2/3");
                break;   
            case 0x02:
                codeRateHpBox.setSelectedItem("3/4");
                break;    
            case 0x03:
                codeRateHpBox.setSelectedItem("5/6");
                break;    
            case 0x04:
                codeRateHpBox.setSelectedItem("7/8");
                break;   
            default:
                break;
        }
        
        switch (descriptor.getLevelD()) {
            case 0x00:
                codeRateLpBox.setSelectedItem("1/2");
                break;
            case 0x01:
                codeRateLpBox.setSelectedItem("2/3");
                break;   
            case 0x02:
                codeRateLpBox.setSelectedItem("3/4");
                break;    
            case 0x03:
                codeRateLpBox.setSelectedItem("5/6");
                break;    
            case 0x04:
                codeRateLpBox.setSelectedItem("7/8");
                break;   
            default:
                break;
        }
        
        switch (descriptor.getLevelE()) {
            case 0x00:
                guardIntervalBox.setSelectedItem("1/32");
                break;
            case 0x01:
                guardIntervalBox.setSelectedItem("1/16");
                break;   
            case 0x02:
                guardIntervalBox.setSelectedItem("1/8");
                break;    
            case 0x03:
                guardIntervalBox.setSelectedItem("1/4");
                break; 
            default:
                break;
        }
        
        // The cases follow the box's item order of 2k, 8k, 4k, so 0x01 is 8k, not 4k.
        switch (descriptor.getLevelF()) {
            case 0x00:
                transmissionModeBox.setSelectedItem("2k");
                break;
            case 0x01:
                transmissionModeBox.setSelectedItem("8k");
                break;    
            case 0x02:
                transmissionModeBox.setSelectedItem("4k");
                break;   
            default:
                break;
        }
        
        if (descriptor.isRepeating()) {
            otherFrequencyBox.setSelected(true);
        }
   }
  
//===============================================================================
    
    @Override
    public final boolean isInputValid() {
        // Only the frequency is checked, because every other input is a fixed-choice combo box or
        // a checkbox that cannot hold an invalid value.
        boolean inputValid = true;
        long frequency;
        
        try {
            // The upper bound is the largest value whose times-100 form still fits in 32 unsigned
            // bits: 42949672 * 100 = 4294967200, below 2^32 = 4294967296. The next value,
            // 42949673, gives 4294967300 and would wrap.
            if ((frequency = Long.parseLong(frequencyField.getText())) >= 0 && frequency <= 42949672) {
                frequencyLabel.setError(false);
            } else {
                frequencyLabel.setError(true);
                inputValid = false;
            }
        } catch (Exception exception) {
            // Empty or non-numeric text throws NumberFormatException from parseLong. That counts
            // as invalid and marks the label, just as an out-of-range number does.
            frequencyLabel.setError(true);
            inputValid = false;
        }
        
        // A valid result also clears any error mark left on the label by an earlier failed check.
        return inputValid;
    }
    
//===============================================================================
    
    @Override
    public final void commitValue() {
        long frequency; 
        String parameter;
        
        try {
            // If the text does not parse, the exception is thrown before any setter runs, so the
            // descriptor keeps all of its old values. If a later step throws instead, the writes
            // made before it stay in place.
            frequency = Long.parseLong(frequencyField.getText());
            // The int cast keeps the low 32 bits. For example, 42949672 * 100 = 4294967200 is
            // stored as -96, which loadFromDescriptor turns back into 4294967200. Values above the
            // isInputValid bound wrap and come back as a different frequency.
            descriptor.setTimestamp((int)(frequency * 100));
          
            // The selected item is cast to String because every box holds only String items. A
            // string matching no branch leaves the descriptor's current code unchanged.
            if ((parameter = (String)bandwidthBox.getSelectedItem()).equals("8 MHz")) {
                descriptor.setMode((byte)0x00);
            } else if (parameter.equals("7 MHz")) {
                descriptor.setMode((byte)0x01);
            } else if (parameter.equals("6 MHz")) {
                descriptor.setMode((byte)0x02);
            } else if (parameter.equals("5 MHz")) {
                descriptor.setMode((byte)0x03);
            }
            
            // High priority is tested first here, but the codes match loadFromDescriptor: 0x01 for
            // high and 0x00 for low.
            if ((parameter = (String)priorityBox.getSelectedItem()).equals("High priority")) {
                descriptor.setSubMode((byte)0x01);
            } else if (parameter.equals("Low priority")) {
                descriptor.setSubMode((byte)0x00);
            }
            
            // Unlike loadFromDescriptor, both states are written, so clearing a checkbox also
            // clears the stored flag.
            if (timeSlicingBox.isSelected()) {
                descriptor.setEnabled(true);
            } else {
                descriptor.setEnabled(false);
            }
            
            if (mpeFecBox.isSelected()) {
                descriptor.setActive(true);
            } else {
                descriptor.setActive(false);
            }

            if ((parameter = (String)constellationBox.getSelectedItem()).equals("QPSK")) {
                descriptor.setLevelA((byte)0x00);
            } else if (parameter.equals("16-QAM")) {
                descriptor.setLevelA((byte)0x01);
            } else if (parameter.equals("64-QAM")) {
                descriptor.setLevelA((byte)0x02);
            }

            if ((parameter = (String)hierarchyBox.getSelectedItem()).equals("non-hierarchical, native interleaver")) {
                descriptor.setLevelB((byte)0x00);
            } else if (parameter.equals("alpha = 1, native interleaver")) {
                descriptor.setLevelB((byte)0x01);
            } else if (parameter.equals("alpha = 2, native interleaver")) {
                descriptor.setLevelB((byte)0x02);
            } else if (parameter.equals("alpha = 4, native interleaver")) {
                descriptor.setLevelB((byte)0x03);
            } else if (parameter.equals("non-hierarchical, in-depth interleaver")) {
                descriptor.setLevelB((byte)0x04);
            } else if (parameter.equals("alpha = 1, in-depth interleaver")) {
                descriptor.setLevelB((byte)0x05);
            } else if (parameter.equals("alpha = 2, in-depth interleaver")) {
                descriptor.setLevelB((byte)0x06);
            } else if (parameter.equals("alpha = 4, in-depth interleaver")) {
                descriptor.setLevelB((byte)0x07);
            }
     
            if ((parameter = (String)codeRateHpBox.getSelectedItem()).equals("1/2")) {
                descriptor.setLevelC((byte)0x00);
            } else if (parameter.equals("2/3")) {
                descriptor.setLevelC((byte)0x01);
            } else if (parameter.equals("3/4")) {
                descriptor.setLevelC((byte)0x02);
            } else if (parameter.equals("5/6")) {
                descriptor.setLevelC((byte)0x03);
            } else if (parameter.equals("7/8")) {
                descriptor.setLevelC((byte)0x04);
            }
            
            if ((parameter = (String)codeRateLpBox.getSelectedItem()).equals("1/2")) {
                descriptor.setLevelD((byte)0x00);
            } else if (parameter.equals("2/3")) {
                descriptor.setLevelD((byte)0x01);
            } else if (parameter.equals("3/4")) {
                descriptor.setLevelD((byte)0x02);
            } else if (parameter.equals("5/6")) {
                descriptor.setLevelD((byte)0x03);
            } else if (parameter.equals("7/8")) {
                descriptor.setLevelD((byte)0x04);
            }

            if ((parameter = (String)guardIntervalBox.getSelectedItem()).equals("1/32")) {
                descriptor.setLevelE((byte)0x00);
            } else if (parameter.equals("1/16")) {
                descriptor.setLevelE((byte)0x01);
            } else if (parameter.equals("1/8")) {
                descriptor.setLevelE((byte)0x02);
            } else if (parameter.equals("1/4")) {
                descriptor.setLevelE((byte)0x03);
            }

            // The branch order differs from the box order, but the codes match
            // loadFromDescriptor's switch: 4k is 0x02 and 8k is 0x01.
            if ((parameter = (String)transmissionModeBox.getSelectedItem()).equals("2k")) {
                descriptor.setLevelF((byte)0x00);
            } else if (parameter.equals("4k")) {
                descriptor.setLevelF((byte)0x02);
            } else if (parameter.equals("8k")) {
                descriptor.setLevelF((byte)0x01);
            }
            
            // The other-frequency box drives the descriptor's repeating flag, just as the load
            // side reads isRepeating into it.
            if (otherFrequencyBox.isSelected()) {
                descriptor.setRepeating(true);
            } else {
                descriptor.setRepeating(false);
            }
        } catch (Exception exception) {
        }
    }
    
//===============================================================================
    
    @Override
    public final void setEnabled(boolean enabled) {
        // 101: editable mode
        if (mode == 101) {
            // In any mode other than 101, this whole method does nothing. A panel locked by
            // applyViewMode in mode 102 therefore cannot be re-enabled through it.
            frequencyField.setEnabled(enabled);
            bandwidthBox.setEnabled(enabled);
            priorityBox.setEnabled(enabled);
            timeSlicingBox.setEnabled(enabled);
            mpeFecBox.setEnabled(enabled);
            constellationBox.setEnabled(enabled);
            hierarchyBox.setEnabled(enabled);
            codeRateHpBox.setEnabled(enabled);
            codeRateLpBox.setEnabled(enabled);
            guardIntervalBox.setEnabled(enabled);
            transmissionModeBox.setEnabled(enabled);
            otherFrequencyBox.setEnabled(enabled);
        }
    }
    
}
