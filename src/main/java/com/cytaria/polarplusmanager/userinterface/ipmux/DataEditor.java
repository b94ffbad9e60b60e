/*
 * Shows a LanguageNameDescriptor as uppercase hex text in a wrapping text area and lets it be
 * edited as raw bytes. loadHex serializes the descriptor and displays its payload without the two
 * header bytes. isInputValid and commitValue both rebuild a full descriptor buffer from the text,
 * using the current tag and the byte count as the length, and let the LanguageNameDescriptor
 * constructor parse it. Validation only flags the label, while commit copies the parsed fields
 * into the existing descriptor.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.LanguageNameDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;

public final class DataEditor extends AbstractFieldPanel
{
	private ErrorLabel dataLabel   = new ErrorLabel();	
	private JTextArea dataArea     = new JTextArea();
	
	private LanguageNameDescriptor descriptor;
	
	public DataEditor(LanguageNameDescriptor d, byte mode)
	{
		super(mode);
		
		try
		{
			this.descriptor = d;
			
			this.buildLayout();
			this.loadHex();
			this.applyEditableState();
		}
		catch(Exception exc) {}
	}
	
	private void buildLayout()
	{
		this.setOpaque(false);
		
		dataLabel.setPreferredSize(new Dimension(120, 20));
		dataArea.setPreferredSize(new Dimension(150, 120));
		
		dataArea.setLineWrap(true);
		
		dataLabel.setText("Data ");
		
		this.setLayout(new GridBagLayout());
		
		this.add
		(
			dataLabel, 
			new GridBagConstraints
			(
					0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0
			)
		);
		
		this.add
		(
			dataArea, 
			new GridBagConstraints
			(
					0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0
			)
		);
	}
	
	private void applyEditableState()
	{
		if(mode == 102)
			dataArea.setEditable(false);
	}
	
	private void loadHex()
	{
		byte[] data = descriptor.serialize();
		String hex  = "";
		
		for(int i = 0; i < data.length; i++)
		{
			// Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes "FF" rather than
			// a sign-extended value. Single digits are zero-padded, so 5 becomes "05".
			String intVal = Integer.toHexString(data[i] & 0x000000FF).toUpperCase();
			
			if(intVal.length() == 1)
				hex += "0" + intVal;
			else
				hex += intVal;
		}
		
		// skip the two header bytes (tag and length)
		dataArea.setText(hex.substring(4));
	}
	
	@Override
	public final boolean isInputValid()
	{
		try
		{
			String hex = dataArea.getText().trim();
			
			// An odd digit count gets a leading zero, so "ABC" becomes "0ABC" and yields the bytes
			// 0x0A and 0xBC.
			if((hex.length() % 2) == 1)
				hex = "0" + hex;
			
			int dataLength = hex.length() / 2;
			
			byte[] data = new byte[2 + dataLength];

			int bufIdx = 0;
			
			data[bufIdx++] = descriptor.getTag();
			data[bufIdx++] = (byte)dataLength;
			
			for(int i = 0; i < dataLength; i++)
				data[bufIdx++] = (byte)Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			
			// The parsed result is discarded; validity depends only on whether the constructor
			// throws on this buffer.
			new LanguageNameDescriptor(data, 0);
			
			dataLabel.setError(false);
			
			return true;
		}
		catch(Exception exc) 
		{
			dataLabel.setError(true);
			
			return false;
		}
	}
	
	@Override
	public final void commitValue()
	{
		try
		{
			String hex = dataArea.getText().trim();
			
			if((hex.length() % 2) == 1)
				hex = "0" + hex;
			
			int dataLength = hex.length() / 2;
			
			byte[] data = new byte[2 + dataLength];

			int bufIdx = 0;
			
			data[bufIdx++] = descriptor.getTag();
			data[bufIdx++] = (byte)dataLength;
			
			for(int i = 0; i < dataLength; i++)
				data[bufIdx++] = (byte)Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			
			LanguageNameDescriptor n = new LanguageNameDescriptor(data, 0);
			
			// The existing descriptor object is updated field by field rather than replaced, and
			// its length is taken from the parsed copy.
			descriptor.setGroupFlags(n.getGroupFlags());
			descriptor.setGroupCode(n.getGroupCode());
			descriptor.setGroupLevel(n.getGroupLevel());
			descriptor.setLanguageCode(n.getLanguageCode());
			descriptor.setLanguageName(n.getLanguageName());
			descriptor.setLength((byte)n.getLength());
		}
		catch(Exception exc) {}
	}
	
	@Override
	public final void setEnabled(boolean enabled)
	{
		// The text area is enabled or disabled here only when mode is 101.
		if(mode == 101)
			dataArea.setEnabled(enabled);
	}
}
