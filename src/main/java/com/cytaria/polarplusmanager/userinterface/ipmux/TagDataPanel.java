/*
 * Shows an OrionDescriptor's tag and hex payload for viewing only. loadData serializes the
 * descriptor and splits the hex string the same way as ShortTagDataPanel: the first byte goes to
 * the tag field, and the bytes after the first two go to the text area. Both fields are made
 * non-editable whatever the mode, isInputValid always returns true, and commitValue writes nothing
 * back.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.cytaria.OrionDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class TagDataPanel extends AbstractFieldPanel
{
	private ErrorLabel tagLabel = new ErrorLabel();
	private JTextField tagField = new JTextField();
	
	private ErrorLabel dataLabel = new ErrorLabel();
	private JTextArea dataArea = new JTextArea();
	
	/**
	 * Read only in loadData.
	 */
	private OrionDescriptor descriptor = null;
	
	public TagDataPanel(OrionDescriptor descriptor, byte mode)
	{
		super(mode);
		try
		{
			this.descriptor = descriptor;
			this.initLayout();
			this.loadData();
			this.applyMode();
		}
		catch(Exception ex)
		{
		}
	}
	
	private void initLayout()
	{
		final int PREF_W = 100; 
		final int PREF_W2 = 150; 
		final int PREF_W3 = 120; 
		final int PREF_H = 20;
		
		setOpaque(false);
		//Preferred sizes
		tagLabel.setPreferredSize(new Dimension(PREF_W, PREF_H));
		tagField.setPreferredSize(new Dimension(PREF_W2, PREF_H));
		
		//Content
		tagLabel.setText("Descriptor Tag ");
		
		dataLabel.setPreferredSize(new Dimension(PREF_W, PREF_H));
		dataArea.setPreferredSize(new Dimension(PREF_W2, PREF_W3));
		dataArea.setLineWrap(true);
		
		dataLabel.setText("Data ");
		
		//Layout
		setLayout(new GridBagLayout());
		// The tag and label rows have zero vertical weight, so any extra height goes to the data
		// area, which spans two columns and two rows.
		add(tagLabel, 
				new GridBagConstraints(	0, 0, 
										1, 1, 
										1.0d, 0.0d, 
										GridBagConstraints.CENTER, 
										GridBagConstraints.HORIZONTAL, 
										new Insets(0, 2, 0, 0), 0, 0));

		add(tagField, 
				new GridBagConstraints(	1, 0, 
										1, 1, 
										1.0d, 0.0d, 
										GridBagConstraints.CENTER, 
										GridBagConstraints.HORIZONTAL, 
										new Insets(0, 2, 0, 2),	0, 0));
		
		add(dataLabel, 
				new GridBagConstraints(	0, 1, 
										1, 1, 
										1.0d, 0.0d, 
										GridBagConstraints.CENTER, 
										GridBagConstraints.HORIZONTAL, 
										new Insets(0, 2, 0, 2),	0, 0));
		
		add(dataArea, 
				new GridBagConstraints(	0, 2, 
										2, 2, 
										1.0d, 1.0d, 
										GridBagConstraints.CENTER, 
										GridBagConstraints.BOTH, 
										new Insets(0, 2, 0, 2),	0, 0));
	}
	
	/**
	 * This ignores the mode, so the fields are never editable, even in mode 101.
	 */
	private void applyMode()
	{
		tagField.setEditable(false);
		dataArea.setEditable(false);
	}
	
	private void loadData()
	{
		byte[] rawData = descriptor.serialize();
		String strData = "";
		
		for(int i = 0; i < rawData.length; i++)
		{
			String target = Integer.toHexString(rawData[i] & 0xff).toUpperCase();
			
			if(target.length() == 1)
			{
				strData += "0" + target;
			}
			else
			{
				strData += target;
			}
		}
		// The first byte is the tag. The length byte (digits 2 and 3) is not shown.
		tagField.setText("0x" + strData.substring(0, 0 + 2));
		dataArea.setText(strData.substring(0 + 4));
	}
	    
	@Override
	public final boolean isInputValid()
	{
		return true;
	}
	
	/**
	 * Nothing is written, so the descriptor keeps the contents it had when it was loaded.
	 */
	@Override
	public final void commitValue()
	{
	}
	
	/**
	 * In mode 101 this changes whether the fields are enabled, but they stay non-editable.
	 */
	@Override
	public final void setEnabled(boolean value)
	{
		//Editable mode
		if(mode == 101)
		{
			tagField.setEnabled(value);
			dataArea.setEnabled(value);
		}	
	}
}
