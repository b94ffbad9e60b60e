/*
 * Edits a satellite-list descriptor as one hex string of its body bytes. loadHexData serializes
 * the descriptor and shows two uppercase hex digits per byte, without the tag and length.
 * isInputValid and commitValue rebuild the full bytes from the text with the descriptor's tag and
 * a computed length, then parse them with the SatelliteListDescriptor constructor. isInputValid
 * shows the result on the label. commitValue copies the parsed satellites and length into the
 * bound descriptor.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.SatelliteListDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;

public final class SatelliteListDescriptorPanel extends AbstractFieldPanel
{
	private SatelliteListDescriptor descriptor = null; 
	private ErrorLabel label = new ErrorLabel();
	private JTextArea dataArea= new JTextArea();

public SatelliteListDescriptorPanel(SatelliteListDescriptor descriptor, byte kind)
{
	super(kind);
	try
	{
		this.descriptor = descriptor;	
		initLayout();
		loadHexData();
		applyEditState();
	}
	catch(Exception e)
	{
	}
}

private void initLayout()
{
	this.setOpaque(false);
	label.setPreferredSize(new Dimension(120, 20));
	dataArea.setPreferredSize(new Dimension(150, 120));
	dataArea.setLineWrap(true);
	label.setText("Data ");
	this.setLayout(new GridBagLayout());
	this.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
	this.add(dataArea, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
	if(dataArea.getText().length()>10)
		dataArea.setText( dataArea.getText().substring(10,dataArea.getText().length()));

}

private void applyEditState()
{
	// 102: view mode
	if (mode == 102)
		dataArea.setEditable(false);
}

private void loadHexData() {
	byte[] data = descriptor.serialize();
	String s = "";
	for(int i=0; i<data.length; i++)
	{
		String temp = "";
		temp = Integer.toHexString(data[i] & 0xFF).toUpperCase();
		// Pads to two digits so each byte has a fixed width: byte 0x0A gives "A", which is written
		// as "0A".
		if(temp.length() == 1)
			s += "0" + temp;
		else
			s +=  temp;
	}
	// skip the tag and length bytes
	s = s.substring(4,s.length());
    dataArea.setText(s);
}

@Override
public final boolean isInputValid()
{
	try
	{
		String s = dataArea.getText().trim();
		int length =0;
		// An odd-length input gets a leading zero: "ABC" becomes "0ABC", giving body bytes 0x0A
		// and 0xBC and a length byte of 2.
		if(s.length()%2==1)
			s= "0"+s;
		length = (s.length())/2;
		// Two extra slots hold the tag and the length ahead of the body.
		byte[] temp = new byte[length+2];
		temp[0] = descriptor.getTag();
		temp[1] = (byte)length ;
		int offset = 2;
		for(int i=0; i< length; i++,offset++)
			temp[offset] = (byte)Integer.parseInt(s.substring(2*i, 2*i+2), 16);

		// building the descriptor checks the entered bytes
		SatelliteListDescriptor dataText = new SatelliteListDescriptor(temp,0);
		label.setError(false);
		return(true);
	}
	catch (Exception e)
	{
		// Flags the label so the bad entry is visible.
		label.setError(true);
	}
	return(false);
}


@Override
public final void commitValue()
{
	try
	{
		String s = dataArea.getText().trim();
		int length = 0;
		if(s.length()%2==1)
			s= "0"+s;
		length =s.length()/2;
		byte[] temp = new byte[length+2];
		temp[0] = descriptor.getTag();
		temp[1] = (byte)length ;
		int offset = 2;
		for(int i=0; i< length; i++,offset++)
			temp[offset] = (byte)Integer.parseInt(s.substring(2*i, 2*i+2), 16);

		// Parses the same way as isInputValid. The values are then copied into the bound
		// descriptor rather than replacing it, so every holder of that descriptor object sees the
		// change.
		SatelliteListDescriptor dataText = new SatelliteListDescriptor(temp,0);
		descriptor.setSatellites(dataText.getSatellites());
		descriptor.setLength((byte)dataText.getLength());

	}
	catch (Exception e)
	{
	}
}

/**
 * Outside mode 101 the call changes nothing, not even the panel's own enabled state.
 */
@Override
public final void setEnabled(boolean flag)
{
	// 101: edit mode
	if(mode == 101)
		dataArea.setEnabled(flag);
}
}
