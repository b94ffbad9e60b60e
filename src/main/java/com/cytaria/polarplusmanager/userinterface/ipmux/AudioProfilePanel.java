/*
 * Shows a descriptor's one-byte profile-and-level value as editable text and writes it back. The
 * constructor builds the layout, fills the field in "0x" hex form and then applies the view/edit
 * mode from the superclass. isInputValid and commitValue parse the text the same way: as hex when
 * it contains an x, otherwise as decimal.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.Mpeg4AudioDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

public final class AudioProfilePanel extends AbstractFieldPanel
{
	private Mpeg4AudioDescriptor descriptor = null; 
	private ErrorLabel label = new ErrorLabel();
	private JTextField valueField = new JTextField();;

public AudioProfilePanel(Mpeg4AudioDescriptor descriptor, byte kind)
{
	super(kind);
	try
	{
		this.descriptor = descriptor;	
		initLayout();
		loadValue();
		applyEditState();
	}
	catch(Exception e)
	{
	}
}

/**
 * Label and field are stacked in one column, both anchored top-left with their preferred sizes.
 */
private void initLayout(){
	this.setOpaque(false);
	label.setPreferredSize(new Dimension(150, 20));
	valueField.setPreferredSize(new Dimension(120, 20));
	label.setText("Audio Profile & Level");
	this.setLayout(new GridBagLayout());
	this.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
	this.add(valueField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
}

private void applyEditState()
{
	// 102: view mode
	if (mode == 102)
		valueField.setEditable(false);
}

private void loadValue() {
	// The & 0xFF turns the signed byte into 0..255 before formatting, so byte -2 is shown as 0xFE
	// rather than as a negative number.
	valueField.setText("0x"+Integer.toHexString(descriptor.getProfileLevel() & 0xFF).toUpperCase());
}

@Override
public final boolean isInputValid()
{
	try
	{
		short number = 0;
		String temp = valueField.getText();
		if(temp.indexOf("x") != -1 || temp.indexOf("X") != -1)
			number= Short.parseShort(temp.substring(2), 16);
		else
			number= Short.parseShort(temp);
		// Accepts only values that fit one unsigned byte; parsing as short lets inputs like 300
		// get this far so they can be turned down here.
		if(number >= 0 && number <= 255 )
			return true;
		return false;
	}
	catch (Exception e)
	{
	}
	return(false);
}


@Override
public final void commitValue()
{
	try
	{
		short number = 0;
		String temp = valueField.getText();
		if(temp.indexOf("x") != -1 || temp.indexOf("X") != -1)
			number= Short.parseShort(temp.substring(2), 16);
		else
			number= Short.parseShort(temp);

		// This method does no range check of its own: 255 is stored as byte -1, which loadValue
		// shows as 0xFF again, while 300 would be stored as 44.
		descriptor.setProfileLevel((byte)number);
	}
	catch (Exception e)
	{
	}
}

/**
 * Outside mode 101 the call changes nothing, not even the panel's own enabled state.
 */
@Override
public final void setEnabled(boolean enabled)
{
	// 101: edit mode
	if(mode == 101)
		valueField.setEnabled(enabled);
}
}
