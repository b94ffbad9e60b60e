/*
 * Shows and edits a RangeDescriptor's start and end values as two integer text fields, labelled
 * "SB Leak Rate" and "SB Size". The constructor lays out the fields, fills them from the
 * descriptor and makes them non-editable in mode 102. isInputValid checks that both texts parse as
 * int and flags each label separately. commitValue writes the parsed values back. setEnabled acts
 * only in mode 101.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.RangeDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

public final class SbParamsPanel extends AbstractFieldPanel
{
	private ErrorLabel leakRateLabel = new ErrorLabel();
	private JTextField leakRateField = new JTextField();
	
	private ErrorLabel sizeLabel = new ErrorLabel();
	private JTextField sizeField = new JTextField();
	
	/**
	 * Range start is shown as the leak rate and range end as the size, both on load and on commit.
	 */
	private RangeDescriptor descriptor = null;
	
	public SbParamsPanel(RangeDescriptor descriptor, byte mode)
	{
		// The steps run in order, and an exception ends setup with its stack trace printed. A step
		// that throws skips the steps after it, but the mode is always applied.
		super(mode);
		try
		{
			this.descriptor = descriptor;
			this.initLayout();
			this.loadValues();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			this.applyMode();
		}
	}
	
	private void initLayout()
	{
		final int PREF_W = 120; 
		final int PREF_W2 = 100; 
		final int PREF_W3 = 60; 
		final int PREF_H = 20;
		
		setOpaque(false);
		//Preferred sizes
		leakRateLabel.setPreferredSize(new Dimension(PREF_W, PREF_H));
		leakRateField.setPreferredSize(new Dimension(PREF_W3, PREF_H));
		sizeLabel.setPreferredSize(new Dimension(PREF_W2, PREF_H));
		sizeField.setPreferredSize(new Dimension(PREF_W3, PREF_H));		
		
		//Content
		leakRateLabel.setText("SB Leak Rate");
		sizeLabel.setText("SB Size");
		
		//Layout
		setLayout(new GridBagLayout());
		// Label, field, label, field, stacked in a single column in rows 0 to 3.
		add(leakRateLabel, 
				new GridBagConstraints(	0, 0, 
										1, 1, 
										0.0d, 0.0d, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.NONE, 
										new Insets(0, 2, 0, 0),	0, 0));
		
		add(leakRateField, 
				new GridBagConstraints(	0, 1, 
										1, 1, 
										1.0d, 0.0d, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.NONE, 
										new Insets(0, 2, 0, 0), 0, 0));
		
		add(sizeLabel, 
				new GridBagConstraints(	0, 2, 
										1, 1, 
										0.0d, 0.0d, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.NONE, 
										new Insets(0, 2, 0, 0),	0, 0));
	
		add(sizeField, 
				new GridBagConstraints(	0, 3, 
										1, 1, 
										1.0d, 0.0d, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.NONE, 
										new Insets(0, 2, 0, 0), 0, 0));	
	}
	
	private void applyMode()
	{
		//Read-only mode
		if(mode == 102)
		{
			leakRateField.setEditable(false);
			sizeField.setEditable(false);
		}
	}
	
	private void loadValues()
	{
		// Values are shown as signed decimal, which is the form isInputValid and commitValue parse
		// back.
		leakRateField.setText(Integer.toString(descriptor.getRangeStart()));
		sizeField.setText(Integer.toString(descriptor.getRangeEnd()));
	}
	    
	@Override
	public final boolean isInputValid()
	{
		// Both fields are checked even after the first fails, so each label's error state is
		// refreshed on every call.
		boolean ok = true;
		
		try
		{
			Integer.parseInt(leakRateField.getText());
			leakRateLabel.setError(false);
		}
		catch(Exception ex)
		{
			leakRateLabel.setError(true);
			ok = false;
		}
		
		try
		{
			Integer.parseInt(sizeField.getText());
			sizeLabel.setError(false);
		}
		catch(Exception ex)
		{
			sizeLabel.setError(true);
			ok = false;
		}
		return ok;
	}
	
	@Override
	public final void commitValue()
	{
		try
		{
			// If the leak rate fails to parse, nothing is written; if only the size fails, the
			// range start has already been set. With unchanged text, a true result from
			// isInputValid means neither parse here throws.
			int tmp = 0x00;
			tmp = Integer.parseInt(leakRateField.getText());
			descriptor.setRangeStart(tmp);
			tmp = 0x00;
			tmp = Integer.parseInt(sizeField.getText());
			descriptor.setRangeEnd(tmp);
		}
		catch(Exception ex)
		{	
		}
	}
	
	/**
	 * Only the text fields are affected, and only in mode 101; in mode 102 the call is ignored and
	 * the fields stay non-editable.
	 */
	@Override
	public final void setEnabled(boolean value)
	{
		//Editable mode
		if(mode == 101)
		{
			leakRateField.setEnabled(value);
			sizeField.setEnabled(value);
		}	
	}
}
