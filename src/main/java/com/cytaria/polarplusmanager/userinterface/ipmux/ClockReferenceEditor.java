/*
 * Edits three byte values of a ListDescriptor (external clock reference, clock accuracy integer
 * and exponent) through three labelled text fields stacked in one column. The constructor loads
 * each value as decimal text and, when mode is 102, makes all three fields read-only. isInputValid
 * parses and range-checks every field and flags the label of each failing one. commitValue parses
 * the text back into bytes and passes them to the descriptor's setters.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.ListDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

public final class ClockReferenceEditor extends AbstractFieldPanel
{
	private ErrorLabel externalClockLabel = new ErrorLabel();
	private ErrorLabel accuracyLabel      = new ErrorLabel();
	private ErrorLabel exponentLabel      = new ErrorLabel();
	
	private JTextField externalClockField = new JTextField();
	private JTextField accuracyField      = new JTextField();
	private JTextField exponentField      = new JTextField();
	
	private ListDescriptor descriptor;
	
	public ClockReferenceEditor(ListDescriptor d, byte mode)
	{
		super(mode);
	
		try
		{
			this.descriptor = d;
			
			this.buildLayout();
			this.loadValues();
			this.applyEditableState();
		}
		catch(Exception exc) {}
	}
	
	private void buildLayout()
	{
		this.setOpaque(false);
		
		externalClockLabel.setPreferredSize(new Dimension(160, 20));
		externalClockField.setPreferredSize(new Dimension(60, 20));
		
		accuracyLabel.setPreferredSize(new Dimension(160, 20));
		accuracyField.setPreferredSize(new Dimension(60, 20));
		
		exponentLabel.setPreferredSize(new Dimension(160, 20));
		exponentField.setPreferredSize(new Dimension(60, 20));
		
		externalClockLabel.setText("External Clock Reference");
		accuracyLabel.setText("Clock Accuracy Integer");
		exponentLabel.setText("Exponent");
		
		// Each label sits on an even row with its field on the row below, all in column 0. Fields
		// get horizontal weight 1.0 but fill NONE, so they keep their 60-pixel preferred width.
		this.setLayout(new GridBagLayout());
		
		this.add
		(
			externalClockLabel, 
			new GridBagConstraints
			(
					0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0
			)
		);
		
		this.add
		(
			externalClockField, 
			new GridBagConstraints
			(
					0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0
			)
		);
		
		this.add
		(
			accuracyLabel, 
			new GridBagConstraints
			(
					0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0
			)
		);
		
		this.add
		(
			accuracyField, 
			new GridBagConstraints
			(
					0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0
			)
		);
		
		this.add
		(
			exponentLabel, 
			new GridBagConstraints
			(
					0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0
			)
		);
		
		this.add
		(
			exponentField, 
			new GridBagConstraints
			(
					0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0
			)
		);
	}
	
	private void applyEditableState()
	{
		if(mode == 102)
		{
			externalClockField.setEditable(false);
			accuracyField.setEditable(false);
			exponentField.setEditable(false);
		}
	}
	
	private void loadValues()
	{
		// Byte.toString gives signed decimal text, so a stored byte of 5 shows as "5".
		externalClockField.setText(Byte.toString(descriptor.getExternalClockReference()));
		accuracyField.setText(Byte.toString(descriptor.getClockAccuracyInteger()));
		exponentField.setText(Byte.toString(descriptor.getClockAccuracyExponent()));
	}
	
	@Override
	public final boolean isInputValid()
	{
		// All three checks run even after one fails, so every field's label is updated in a single
		// pass. The result is false if any one check fails.
		boolean inputValid = true;
		
		try
		{
			// Only 0 or 1 passes. Text that is not an integer, such as an empty field or "1.5",
			// throws and is flagged the same way as an out-of-range value.
			int value = Integer.parseInt(this.externalClockField.getText());
			
			if(value != 0 && value != 1)
			{
				inputValid = false;
				
				externalClockLabel.setError(true);
			}
			else
				externalClockLabel.setError(false);
		}
		catch(Exception exc)
		{
			externalClockLabel.setError(true);
			
			inputValid = false;
		}
		
		try
		{
			int value = Integer.parseInt(this.accuracyField.getText());
			
			// The accepted range is 0 to 63 inclusive, so 63 passes and 64 is flagged.
			if(value < 0 || value > 63)
			{
				inputValid = false;
				
				accuracyLabel.setError(true);
			}
			else
				accuracyLabel.setError(false);
		}
		catch(Exception exc)
		{
			accuracyLabel.setError(true);
			
			inputValid = false;
		}
		
		try
		{
			int value = Integer.parseInt(this.exponentField.getText());
			
			// The accepted range is 0 to 7 inclusive; "8" parses but is flagged.
			if(value < 0 || value > 7)
			{
				exponentLabel.setError(true);
				
				inputValid = false;
			}
			else
				exponentLabel.setError(false);
		}
		catch(Exception exc)
		{
			exponentLabel.setError(true);
			
			inputValid = false;
		}
		
		return inputValid;
	}
	
	@Override
	public final void commitValue()
	{
		// The setters run in field order. If one field fails to parse, the setters before it have
		// already been applied and the remaining ones are skipped.
		try
		{
			descriptor.setExternalClockReference(Byte.parseByte(this.externalClockField.getText()));
			descriptor.setClockAccuracyInteger(Byte.parseByte(this.accuracyField.getText()));
			descriptor.setClockAccuracyExponent(Byte.parseByte(this.exponentField.getText()));
		}
		catch(Exception exc) {}
	}
	
	@Override
	public final void setEnabled(boolean enabled)
	{
		// Fields are toggled only when mode is 101; in any other mode the call changes nothing.
		if(mode == 101)
		{
			externalClockField.setEnabled(enabled);
			accuracyField.setEnabled(enabled);
			exponentField.setEnabled(enabled);
		}
	}
}
