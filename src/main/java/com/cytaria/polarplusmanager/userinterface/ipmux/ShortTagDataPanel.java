/*
 * Edits an UnknownDescriptor as a tag byte plus a hex payload. loadData serializes the descriptor,
 * shows the first byte as "0x" plus two digits, and shows everything after the first two bytes in
 * the text area. isInputValid checks that the tag is between 0 and 255, then builds a tag, length
 * and payload array and parses it with the UnknownDescriptor constructor. commitValue repeats the
 * parse and copies tag, data, payload and length into the held descriptor.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.UnknownDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class ShortTagDataPanel extends AbstractFieldPanel
{
	private ErrorLabel tagLabel = new ErrorLabel();
	private JTextField tagField = new JTextField();
	
	private ErrorLabel dataLabel = new ErrorLabel();
	private JTextArea dataArea = new JTextArea();
	
	private UnknownDescriptor descriptor = null;
	
	public ShortTagDataPanel(UnknownDescriptor descriptor, byte mode)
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
		add(tagLabel, 
				new GridBagConstraints(	0, 0, 
										1, 1, 
										1.0d, 1.0d, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.HORIZONTAL, 
										new Insets(0, 2, 0, 0), 0, 0));

		add(tagField, 
				new GridBagConstraints(	1, 0, 
										1, 1, 
										1.0d, 1.0d, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.HORIZONTAL, 
										new Insets(0, 2, 0, 2),	0, 0));
		
		add(dataLabel, 
				new GridBagConstraints(	0, 1, 
										1, 1, 
										1.0d, 1.0d, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.HORIZONTAL, 
										new Insets(0, 2, 0, 2),	0, 0));
		
		add(dataArea, 
				new GridBagConstraints(	0, 2, 
										2, 1, 
										1.0d, 1.0d, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.BOTH, 
										new Insets(0, 2, 0, 2),	0, 0));
	}
	
	/**
	 * Mode 102 makes both the tag and the data non-editable.
	 */
	private void applyMode()
	{
		//Read-only mode
		if(mode == 102)
		{
			tagField.setEditable(false);
			dataArea.setEditable(false);
		}
	}
	
	/**
	 * This uses the same hex encoding as DataPanel: each byte becomes two upper-case digits, with
	 * a zero added where needed.
	 */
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
		
		// Digits 0 and 1 are the tag. Digits 2 and 3 are the length byte, which appears in neither
		// field and is recomputed from the data when checking and committing.
		tagField.setText("0x" + strData.substring(0, 0 + 2));
		dataArea.setText(strData.substring(0 + 4));
	}
	    
	@Override
	public final boolean isInputValid()
	{
		boolean ok = true;
		
	    //Validate the tag field
		short value = 0;
		
		try
		{
			String strValue = tagField.getText();
			
			// Text with an x takes the hex branch and drops two characters, so "0xC8" gives 200.
			// Text without one is read as decimal.
			if(strValue.indexOf("x") != -1 || strValue.indexOf("X") != -1)
			{
				value = Short.parseShort(strValue.substring(2), 16);
			}
			else
			{
				value = Short.parseShort(strValue);
			}
			
			// The tag must fit one unsigned byte. For example, "256" is flagged, and 200 passes
			// and later casts to -56, which is still written as the byte 0xC8.
			if(value >= 0 && value <= 0xFF)
			{
				tagLabel.setError(false);	
			}
			else
			{
				ok = false;
				tagLabel.setError(true);
			}	
		}
		catch(Exception ex)
		{
			ok = false;
			tagLabel.setError(true);	
			// After a tag parse failure, 0xFF stands in for the tag so that the data can still be
			// checked and flagged on its own.
			value = 0xFF;
		}
		
		//Now verify the data textarea
		try
		{
			String dataLine = dataArea.getText().trim();
			if(dataLine.length() % 2 == 1)
			{
				dataLine = "0" + dataLine;
			}
			
			int sz = dataLine.length();
			// The array layout is tag, length, then payload. For example, "0A0B" gives sz = 4 and
			// out = {tag, 2, 0x0A, 0x0B}.
			byte[] out = new byte[sz / 2 + 2];
			out[0] = (byte)value; 
			out[1] = (byte)(sz / 2);
			
			for(int i = 0, j = 2; i < sz / 2; i++, j++)
			{
				out[j] = (byte)Integer.parseInt(dataLine.substring(i * 2, i * 2 + 2), 16);
			}
			
			// Built only to see whether parsing throws; the object is thrown away.
			UnknownDescriptor tmp = new UnknownDescriptor(out, 0);
			dataLabel.setError(false);
		}
		catch(Exception ex)
		{
			dataLabel.setError(true);
			ok = false;
		}
		return ok;
	}
	
	@Override
	public final void commitValue()
	{
		try
		{
			// The 0 to 255 check is not repeated here. The (byte) cast keeps the low 8 bits, so
			// 300 would become 44.
			short value = 0;
			String strValue = tagField.getText();
			
			if(strValue.indexOf("x") != -1 || strValue.indexOf("X") != -1)
			{
				value = Short.parseShort(strValue.substring(2), 16);
			}
			else
			{
				value = Short.parseShort(strValue);
			}
			
			String dataLine = dataArea.getText().trim();
			if(dataLine.length() % 2 == 1)
			{
				dataLine = "0" + dataLine;
			}
			
			int sz = dataLine.length();
			byte[] out = new byte[sz / 2 + 2];
			out[0] = (byte)value; 
			out[1] = (byte)(sz / 2);
			
			for(int i = 0, j = 2; i < sz / 2; i++, j++)
			{
				out[j] = (byte)Integer.parseInt(dataLine.substring(i * 2, i * 2 + 2), 16);
			}
			
			// Tag, data, payload and length are copied one by one into the held descriptor, so the
			// same object is updated in place.
			UnknownDescriptor tmp = new UnknownDescriptor(out, 0);
			descriptor.setTag(tmp.getTag());
			descriptor.setData(tmp.getData());
			descriptor.setPayload(tmp.getPayload());
			descriptor.setLength((byte)tmp.getLength());
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Only in mode 101 are the fields enabled or disabled.
	 */
	@Override
	public final void setEnabled(boolean value)
	{
		//Editable mode
		if(mode == 101)
		{
			dataArea.setEnabled(value);
			tagField.setEnabled(value);
		}	
	}
}
