/*
 * Shows a multilingual name descriptor's body as one hex string and writes edits back. loadData
 * serializes the descriptor, hex-encodes it and drops the first two bytes. isInputValid and
 * commitValue both rebuild a tag, length and payload array from the text and parse it with the
 * MultilingualNameDescriptor constructor. On commit, the parsed entries and length are copied into
 * the held descriptor and its tag is kept.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.MultilingualNameDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;

public final class DataPanel extends AbstractFieldPanel
{
	private ErrorLabel dataLabel = new ErrorLabel();
	private JTextArea dataArea = new JTextArea();

	private MultilingualNameDescriptor descriptor = null;
	
	public DataPanel(MultilingualNameDescriptor descriptor, byte mode)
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
		final int PREF_W = 120; 
		final int PREF_W2 = 150; 
		final int PREF_H = 20;

		setOpaque(false);

		dataLabel.setPreferredSize(new Dimension(PREF_W, PREF_H));
		dataArea.setPreferredSize(new Dimension(PREF_W2, PREF_H * 6));
		dataArea.setLineWrap(true);
		dataLabel.setText("Data ");

		//Layout
		setLayout(new GridBagLayout());
		add(dataLabel, 
				new GridBagConstraints(	0, 0, 
										1, 1, 
										1.0d, 1.0d, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.HORIZONTAL, 
										new Insets(0, 2, 0, 2),	0, 0));

		add(dataArea, 
				new GridBagConstraints(	0, 1, 
										2, 1, 
										1.0d, 1.0d, 
										GridBagConstraints.NORTHWEST, 
										GridBagConstraints.BOTH, 
										new Insets(0, 2, 0, 2),	0, 0));
	}

	/**
	 * Mode 102 makes the area non-editable rather than disabled, so its text can still be
	 * selected.
	 */
	private void applyMode()
	{
		//Read-only mode
		if(mode == 102)
		{
			dataArea.setEditable(false);
		}
	}

	/**
	 * Each byte becomes two upper-case hex digits, and a leading zero is added where needed, so
	 * 0x0A becomes "0A". substring(4) hides the tag and length bytes, which are rebuilt from the
	 * text when checking and committing.
	 */
	private void loadData()
	{
		byte[] rawData = descriptor.serialize();
		String strData = "";

		for(int i = 0; i < rawData.length; i++)
		{
			// The mask maps the byte to 0 to 255, so (byte)-1 becomes "FF" rather than a
			// sign-extended string.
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
		dataArea.setText(strData.substring(0 + 4));
	}
	    
	/**
	 * Odd-length text gets a leading zero, so "ABC" becomes "0ABC", which gives bytes 0x0A and
	 * 0xBC. The input is valid only if the rebuilt array parses without an exception, and the
	 * parsed descriptor is thrown away.
	 */
	@Override
	public final boolean isInputValid()
	{
		boolean ok = true;

	    try
	    {
	    	String dataLine = dataArea.getText().trim();
			if(dataLine.length() % 2 == 1)
			{
				dataLine = "0" + dataLine;
			}
			
			int sz = dataLine.length();
			byte[] out = new byte[sz / 2 + 2];
			out[0] = descriptor.getTag(); 
			out[1] = (byte)(sz / 2);

			for(int i = 0, j = 2; i < sz / 2; i++, j++)
			{
				out[j] = (byte)Integer.parseInt(dataLine.substring(i * 2, i * 2 + 2), 16);
			}
			MultilingualNameDescriptor tmp = new MultilingualNameDescriptor(out, 0);
			dataLabel.setError(false);
	    }
	    catch(Exception ex)
	    {
	    	ok = false;
		    dataLabel.setError(true);
	    }
		return ok;
	}
	
	@Override
	public final void commitValue()
	{
		try
	    {
	    	// This builds the same array as isInputValid, using the held descriptor's tag and sz/2
	    	// as the length byte.
	    	String dataLine = dataArea.getText().trim();
	    	if(dataLine.length() % 2 == 1)
			{
				dataLine = "0" + dataLine;
			}

			int sz = dataLine.length();
			byte[] out = new byte[sz / 2 + 2];
			out[0] = descriptor.getTag(); 
			out[1] = (byte)(sz / 2);

			for(int i = 0, j = 2; i < sz / 2; i++, j++)
			{
				out[j] = (byte)Integer.parseInt(dataLine.substring(i * 2, i * 2 + 2), 16);
			}
			
			MultilingualNameDescriptor tmp = new MultilingualNameDescriptor(out, 0);
			// Only the entries and the length are taken from the parsed copy; the tag and the
			// object identity stay unchanged.
			descriptor.setEntries(tmp.getEntries());
			descriptor.setLength((byte)tmp.getLength());
	    }
	    catch(Exception ex)
	    {
	    }
	}

	/**
	 * Only in mode 101 is the area's enabled state changed.
	 */
	@Override
	public final void setEnabled(boolean value)
	{
		//Editable mode
		if(mode == 101)
		{
			dataArea.setEnabled(value);
		}	
	}
}
