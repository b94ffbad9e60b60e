/*
 * Edits a descriptor's phone-number parts in a form: a checkbox for foreign availability, plus a
 * labelled text field each for connection type, country prefix, international area code, operator
 * code, national area code and core number. The constructor builds and lays out the widgets, then
 * copies the descriptor's values into them, then applies the mode. isInputValid checks the fields
 * and marks each failing label through its ErrorLabel. commitValue parses the same text again and
 * writes it through the descriptor's setters without checking validity itself, so callers are
 * expected to validate first. Mode 102 locks the inputs, and only mode 101 lets setEnabled change
 * them.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.ConstantPoolIndexDescriptor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

public final class PhoneNumberPanel extends AbstractFieldPanel {

	// Member Variables
	// --------------------------------------------------------------

	// labels
	private ErrorLabel connectionType;
	private ErrorLabel countryPrefix;
	private ErrorLabel internationalAreaCode;
	private ErrorLabel operatorCode;
	private ErrorLabel nationalAreaCode;
	private ErrorLabel coreNumber;
	
	//checkbox
	private JCheckBox foreignAvailable;
	
	//text fields
	private JTextField connectionTypeField;	
	private JTextField countryPrefixField;
	private JTextField internationalAreaCodeField;
	private JTextField operatorCodeField;
	private JTextField nationalAreaCodeField;
	private JTextField coreNumberField;

	// descriptor to view/edit
	private ConstantPoolIndexDescriptor descriptor;

	
	public PhoneNumberPanel(ConstantPoolIndexDescriptor des, byte mode) {

		super(mode);
		
		try {		
			// The descriptor must be set before loadValues reads it, and the widgets must exist
			// before loadValues and applyReadOnly touch them. Any exception during this setup is
			// caught and dropped.
			this.descriptor = des;
			initComponents();
			loadValues();
			applyReadOnly();
		} catch (Exception e) {
			
		}
	}
	
	
	private void initComponents() {
		
		setOpaque(false);
			
		// === create components ========================================
		this.connectionType = new ErrorLabel();
		this.countryPrefix = new ErrorLabel();
		this.internationalAreaCode = new ErrorLabel();
		this.operatorCode = new ErrorLabel();
		this.nationalAreaCode = new ErrorLabel();
		this.coreNumber = new ErrorLabel();
		
		this.foreignAvailable = new JCheckBox();
		
		this.connectionTypeField = new JTextField();
		this.countryPrefixField = new JTextField();
		this.internationalAreaCodeField = new JTextField();
		this.operatorCodeField = new JTextField();
		this.nationalAreaCodeField = new JTextField();
		this.coreNumberField = new JTextField();
		
		// === init components =========================================
		//checkbox
		this.foreignAvailable.setOpaque(false);
		
		//labels
		this.connectionType.setPreferredSize(new Dimension(120, 20));
		this.countryPrefix.setPreferredSize(new Dimension(120, 20));
		this.internationalAreaCode.setPreferredSize(new Dimension(150, 20));
		this.operatorCode.setPreferredSize(new Dimension(120, 20));
		this.nationalAreaCode.setPreferredSize(new Dimension(120, 20));
		this.coreNumber.setPreferredSize(new Dimension(120, 20));
		
		//Checkbox
		this.foreignAvailable.setPreferredSize(new Dimension(120, 20));
		
		//textfields
		this.connectionTypeField.setPreferredSize(new Dimension(120, 20));
		this.countryPrefixField.setPreferredSize(new Dimension(120, 20));
		this.internationalAreaCodeField.setPreferredSize(new Dimension(120, 20));
		this.operatorCodeField.setPreferredSize(new Dimension(120, 20));
		this.nationalAreaCodeField.setPreferredSize(new Dimension(120, 20));
		this.coreNumberField.setPreferredSize(new Dimension(120, 20));
		
		this.foreignAvailable.setText("Foreign availability ");	
		this.connectionType.setText("Connection type ");
		this.countryPrefix.setText("Country prefix ");
		this.internationalAreaCode.setText("Internetional area code ");
		this.operatorCode.setText("Operator code ");
		this.nationalAreaCode.setText("National area code ");
		this.coreNumber.setText("Core number ");
		
		
		// === layout components ========================================

		setLayout(new GridBagLayout());

		// The checkbox sits alone on row 0 and spans four columns, the full width used by the
		// label and field pairs below it.
		add(this.foreignAvailable, new GridBagConstraints(
				0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// Each label goes in column 0 and its field spans columns 1–3. With gridy RELATIVE, each
		// lands on the next free row in its columns, so a label and its field share one row per
		// pair under the checkbox.
		add(this.connectionType, new GridBagConstraints(
				0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// Fields have weight 1.0 and labels 0.0, so any spare width goes to the field column.
		add(this.connectionTypeField, new GridBagConstraints(
				1, GridBagConstraints.RELATIVE, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(this.countryPrefix, new GridBagConstraints(
				0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(this.countryPrefixField, new GridBagConstraints(
				1, GridBagConstraints.RELATIVE, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(this.internationalAreaCode, new GridBagConstraints(
				0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(this.internationalAreaCodeField, new GridBagConstraints(
				1, GridBagConstraints.RELATIVE, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(this.operatorCode, new GridBagConstraints(
				0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(this.operatorCodeField, new GridBagConstraints(
				1, GridBagConstraints.RELATIVE, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(this.nationalAreaCode, new GridBagConstraints(
			0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(this.nationalAreaCodeField, new GridBagConstraints(
				1, GridBagConstraints.RELATIVE, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(this.coreNumber, new GridBagConstraints(
				0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(this.coreNumberField, new GridBagConstraints(
				1, GridBagConstraints.RELATIVE, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		
	}
	
	private void applyReadOnly() {
		
		// 102: read-only mode
		if (mode == 102) {
			
			// The checkbox has no editable flag, so it is disabled instead. The text fields stay
			// enabled but refuse typing.
			this.foreignAvailable.setEnabled(false);
			this.connectionTypeField.setEditable(false);
			this.countryPrefixField.setEditable(false);
			this.internationalAreaCodeField.setEditable(false);
			this.operatorCodeField.setEditable(false);
			this.nationalAreaCodeField.setEditable(false);
			this.coreNumberField.setEditable(false);	
		}
	}
	
	
	private void loadValues()
    {
        // The box is ticked only when the stored value is exactly 1. Any other value shows
        // unticked, and a later commit writes it back as 0.
        this.foreignAvailable.setSelected(this.descriptor.getForeignAvailable() == 1);
        // The connection type is shown in decimal even if it was entered as hex.
        this.connectionTypeField.setText(String.valueOf(this.descriptor.getConnectionType()));
        this.countryPrefixField.setText(this.descriptor.getCountryPrefix());
        this.internationalAreaCodeField.setText(this.descriptor.getInternationalAreaCode());
        this.operatorCodeField.setText(this.descriptor.getOperatorCode());
        this.nationalAreaCodeField.setText(this.descriptor.getNationalAreaCode());
        this.coreNumberField.setText(this.descriptor.getCoreNumber());
    }
	
	
	@Override
	public final boolean isInputValid()
    {
        short value = 0;
        boolean valid = true;

        try
        {
        	// the connection type may be given in decimal or as 0x-prefixed hex
        	if(connectionTypeField.getText().indexOf("x") == -1&&connectionTypeField.getText().indexOf("X") == -1)
        	{
        		// Text with no 'x' or 'X' is read as decimal. A value outside the short range,
        		// such as "40000", throws and is caught below.
        		value = Short.parseShort(connectionTypeField.getText());
        	}
        	else
        	{
        		// This path drops the first two characters, expecting a "0x" or "0X" prefix, and
        		// parses the rest as hex. For example, "0x1F" gives 31 and passes, while "0x20"
        		// gives 32 and fails the range check.
        		value = Short.parseShort(connectionTypeField.getText().substring(2),16);
        	}	

            // Only 0 to 31 is accepted. Negative input such as "-1" parses cleanly but lands in
            // the error branch.
            if ((value >= 0) && (value <= 31))
            {
                this.connectionType.setError(false);
            }
            else
            {
                this.connectionType.setError(true);
                valid = false;
            }
        }
        catch (Exception e)
        {
            // A parse failure, including empty text or a lone "0x", marks the label the same way
            // as an out-of-range value.
            this.connectionType.setError(true);
            valid = false;
        }
      
        // The remaining checks only require non-empty text, so a single space passes. No check
        // returns early, so every label's error mark is refreshed on each call.
        if (this.countryPrefixField.getText().length() < 1)
        {
            this.countryPrefix.setError(true);
            valid = false;
        }
        else
        {
            this.countryPrefix.setError(false);
        }

        if (this.internationalAreaCodeField.getText().length() < 1)
        {
            this.internationalAreaCode.setError(true);
            valid = false;
        }
        else
        {
            this.internationalAreaCode.setError(false);
        }

        if (this.operatorCodeField.getText().length() < 1)
        {
            this.operatorCode.setError(true);
            valid = false;
        }
        else
        {
            this.operatorCode.setError(false);
        }

        if (this.nationalAreaCodeField.getText().length() < 1)
        {
            this.nationalAreaCode.setError(true);
            valid = false;
        }
        else
        {
            this.nationalAreaCode.setError(false);
        }

        if (this.coreNumberField.getText().length() < 1)
        {
            this.coreNumber.setError(true);
            valid = false;
        }
        else
        {
            this.coreNumber.setError(false);
        }
       
        return valid;
    }
	
	@Override
	public final void commitValue()
    {
    	try {

            // The checkbox is stored as 1 when ticked and 0 otherwise, the reverse of the mapping
            // in loadValues.
            this.descriptor.setForeignAvailable((byte)(this.foreignAvailable.isSelected() ? 1 : 0));
            // accept the same decimal or 0x-prefixed hex forms as the validation
            String connectionTypeText = this.connectionTypeField.getText();
            int connectionTypeValue;
            // This repeats the decimal-or-hex rule from isInputValid but parses as int. A value
            // that passed validation (0–31) fits the byte cast below unchanged.
            if (connectionTypeText.indexOf("x") == -1 && connectionTypeText.indexOf("X") == -1) {
            	connectionTypeValue = Integer.parseInt(connectionTypeText);
            } else {
            	connectionTypeValue = Integer.parseInt(connectionTypeText.substring(2), 16);
            }
            // The range is not re-checked here. A larger value, e.g. 300, keeps only its low eight
            // bits after the cast.
            this.descriptor.setConnectionType((byte)connectionTypeValue);
            // The setters run in order. If the connection-type parse throws, foreign availability
            // has already been written and the remaining fields keep their old values.
            this.descriptor.setCountryPrefix(this.countryPrefixField.getText());
            this.descriptor.setInternationalAreaCode(this.internationalAreaCodeField.getText());
            this.descriptor.setOperatorCode(this.operatorCodeField.getText());
            this.descriptor.setNationalAreaCode(this.nationalAreaCodeField.getText());
            this.descriptor.setCoreNumber(this.coreNumberField.getText());

        } catch (Exception e)
        {
           
        }
    }
	
	@Override
	public final void setEnabled(boolean enabled)
    {

        // 101: editable mode
        if (this.mode == 101) {
        	
        	// This mirrors applyReadOnly in reverse: enabled state for the checkbox and editable
        	// state for the text fields. It applies only in mode 101, so a read-only panel cannot
        	// be unlocked here.
        	this.foreignAvailable.setEnabled(enabled);
        	this.connectionTypeField.setEditable(enabled);
        	this.countryPrefixField.setEditable(enabled);
            this.internationalAreaCodeField.setEditable(enabled);
			this.operatorCodeField.setEditable(enabled);
			this.nationalAreaCodeField.setEditable(enabled);
			this.coreNumberField.setEditable(enabled);	
        }

    }

}
