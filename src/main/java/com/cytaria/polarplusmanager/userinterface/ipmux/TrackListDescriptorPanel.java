/*
 * Shows a track list descriptor as an editable hex string of its body and rebuilds the descriptor
 * from the edited hex. isInputValid and commitValue repeat the same steps: pad the text to an even
 * length, prefix the descriptor's own tag and the byte count, then let the TrackListDescriptor
 * constructor parse the result. Commit copies the parsed fields into the existing descriptor
 * instead of replacing the object.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.TrackListDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;

public final class TrackListDescriptorPanel extends AbstractFieldPanel 
{
	
	//GUI Components
	private ErrorLabel dataLabel = new ErrorLabel();
	private JTextArea dataArea = new JTextArea();
	
	private TrackListDescriptor descriptor;
	
	public TrackListDescriptorPanel(TrackListDescriptor descriptor, byte mode)
	{
		super(mode);
		try
		{
			this.descriptor = descriptor;
			initComponents();
			loadValues();
			disableControls();
		}
		catch(Exception e)
		{}
	}
	
	private void initComponents()
	{
		this.setOpaque(false);
		
		dataLabel.setPreferredSize(new Dimension(120,20));
		dataArea.setPreferredSize(new Dimension(150,120));
		dataArea.setLineWrap(true);
		
		dataLabel.setText("Data ");
		
		this.setLayout(new GridBagLayout());
		this.add(dataLabel,new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,2,0,2),0,0));
		this.add(dataArea,new GridBagConstraints(0,1,2,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(0,2,0,2),0,0));
	}
	
	private void disableControls() 
	{
		// 102: read-only mode
		if (mode==102)
		{
			dataArea.setEditable(false);
		}
	}

	private void loadValues()
	{
		byte v[] = descriptor.serialize();
		String s = "";
		String tmp;
		for(int i=0;i<v.length;i++)
		{
			// Each byte becomes two uppercase hex digits: -1 masks to 255 and gives "FF", while 5
			// gives "5", which is padded to "05".
			tmp = Integer.toHexString(v[i]&0xff).toUpperCase();
			if (tmp.length()==1)
				s += "0"+tmp;
			else
				s += tmp;
		}
		// skip tag and length bytes
		dataArea.setText(s.substring(4));
	}
	
	@Override
	public final boolean isInputValid()
	{
		boolean status = false;
		try
		{
			String tmp = dataArea.getText().trim();
			// An odd count gets a leading zero, so "ABC" is read as the bytes 0A and BC.
			if (tmp.length() %2 ==1)
				tmp = "0"+tmp;
			int len = tmp.length()/2;
			byte v[] = new byte[len+2];
			v[0] = descriptor.getTag();
			// The cast keeps only the low 8 bits, so 300 data bytes would be stored as a length of
			// 44.
			v[1] = (byte)(len);
			int pos = 2;
			for(int i=0;i<len;i++)
			{
				// A pair that is not hex throws NumberFormatException, caught below to flag the
				// label; inner whitespace is not removed, so "AB CD" fails on the pair "B ".
				v[pos] = (byte)Integer.parseInt(tmp.substring(i*2,i*2+2),16);
				pos++;
			}
			// parsing fails on malformed data
			new TrackListDescriptor(v,0);
			dataLabel.setError(false);
			status = true;
		}
		catch(Exception e)
		{
			dataLabel.setError(true);
		} 
		return status;
	}
	
	@Override
	public final void commitValue()
	{
		try
		{
			String tmp = dataArea.getText().trim();
			if (tmp.length() %2 ==1)
				tmp = "0"+tmp;
			int len = tmp.length()/2;
			byte v[] = new byte[len+2];
			v[0] = descriptor.getTag();
			v[1] = (byte)(len);
			int pos = 2;
			for(int i=0;i<len;i++)
			{
				v[pos] = (byte)Integer.parseInt(tmp.substring(i*2,i*2+2),16);
				pos++;
			}
			// Only lead flag, profile, level, entries and length are copied across; the tag stays
			// the descriptor's own.
			TrackListDescriptor dpt = new TrackListDescriptor(v,0);
			descriptor.setLeadFlag(dpt.getLeadFlag());
			descriptor.setProfile(dpt.getProfile());
			descriptor.setLevel(dpt.getLevel());
			descriptor.setEntries(dpt.getEntries());
			descriptor.setLength((byte)dpt.getLength());
		}
		catch(Exception e)
		{}
	}
	
	@Override
	public final void setEnabled(boolean b)
	{
		// 101: editable mode
		if (mode==101)
		{
			dataArea.setEnabled(b);
		}
	}
}
