/*
 * Edits the three 16-bit values of a ThreeValueDescriptor, labeled original network id, transport
 * stream id and service id, through three text fields stacked in one column. The constructor
 * builds the fields, fills them with hex text such as "0x1A2B" and then locks them in show-only
 * mode. Each field takes either decimal text or hex after a two-character prefix, and isInputValid
 * and commitValue parse each one the same way. isInputValid only reports and flags each bad
 * field's label. commitValue parses all three before writing any, so if one fails to parse, none
 * of the three is written.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.ThreeValueDescriptor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

public final class ServiceIdPanel extends AbstractFieldPanel 
{
	private  ErrorLabel originalNetworkIdLabel = 			new ErrorLabel();
	private  JTextField originalNetworkIdField =			new JTextField();
	private  ErrorLabel transportStreamIdLabel = 			new ErrorLabel();
	private  JTextField transportStreamIdField =			new JTextField();
	private  ErrorLabel serviceIdLabel = 					new ErrorLabel();
	private  JTextField serviceIdField =					new JTextField();
	
	private  ThreeValueDescriptor descriptor;
	
	public ServiceIdPanel(ThreeValueDescriptor descriptor, byte mode)
	{
		super(mode);
		try
		{
			this.descriptor = descriptor;
			
			buildComponents();
			populateFields();
			makeReadOnly();
		}
		catch(Exception exc)
		{
		}
	}
	
	private void buildComponents()
	{
		setOpaque(false);
		
		originalNetworkIdLabel.setPreferredSize(new Dimension(120, 20));
		originalNetworkIdField.setPreferredSize(new Dimension(120, 20));
		originalNetworkIdLabel.setText("New Original Network Id ");
		
		transportStreamIdLabel.setPreferredSize(new Dimension(120, 20));
		transportStreamIdField.setPreferredSize(new Dimension(120, 20));
		transportStreamIdLabel.setText("New Transport Stream Id ");
		
		serviceIdLabel.setPreferredSize(new Dimension(120, 20));
		serviceIdField.setPreferredSize(new Dimension(120, 20));
		serviceIdLabel.setText("New Service Id ");
		
		setLayout(new GridBagLayout());
		
		add(originalNetworkIdLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(originalNetworkIdField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		add(transportStreamIdLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(transportStreamIdField, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		add(serviceIdLabel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		add(serviceIdField, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
	}
	
	private void makeReadOnly()
	{
		// 102: show-only mode
		if (super.mode == 102)
		{
			originalNetworkIdField.setEditable(false);
			transportStreamIdField.setEditable(false);
			serviceIdField.setEditable(false);
		}
	}
	
	private void populateFields()
	{
		// The mask keeps the low 16 bits, so the value shows as unsigned 0 to 0xFFFF, e.g. a
		// stored -1 appears as "0xFFFF". Digits are upper-cased with no zero padding, so 26 shows
		// as "0x1A".
		originalNetworkIdField.setText("0x" + (Integer.toHexString((int)descriptor.getFirst() & 0xFFFF).toUpperCase()));
		transportStreamIdField.setText("0x" + (Integer.toHexString((int)descriptor.getSecond() & 0xFFFF).toUpperCase()));
		serviceIdField.setText("0x" + (Integer.toHexString((int)descriptor.getThird() & 0xFFFF).toUpperCase()));
	}
	
	@Override
	public final boolean isInputValid()
	{
		boolean retval = true;
		try
		{
			int value;
			String temp;
			// Text with no 'x' or 'X' is read as decimal. Otherwise the first two characters are
			// dropped and the rest is read as hex, so "0x1A" and "0X1A" both give 26, while "1A"
			// throws and flags the label.
			if((temp = originalNetworkIdField.getText()).indexOf("x") == -1 && temp.indexOf("X") == -1)
				value = Integer.parseInt(temp);
			else
				value = Integer.parseInt(temp.substring(2), 16);
			// The accepted range is 0 to 0xFFFF (0 to 65535).
			if(value < 0x0000 || value > 0xFFFF)
			{
				retval = false;
				originalNetworkIdLabel.setError(true);;
			}
			else 
				originalNetworkIdLabel.setError(false);
		}
		catch(Exception exc)
		{
			retval = false;
			originalNetworkIdLabel.setError(true);
		}
		try
		{
			int value;
			String temp;
			// Same parse and range check as above. Each field has its own try, so one bad field
			// does not stop the others from being checked and their labels updated.
			if((temp = transportStreamIdField.getText()).indexOf("x") == -1 && temp.indexOf("X") == -1)
				value = Integer.parseInt(temp);
			else
				value = Integer.parseInt(temp.substring(2), 16);
			
			if(value < 0x0000 || value > 0xFFFF)
			{
				retval = false;
				transportStreamIdLabel.setError(true);
			}
			else
				transportStreamIdLabel.setError(false);
		}
		catch(Exception exc)
		{
			retval = false;
			transportStreamIdLabel.setError(true);
		}
		try
		{
			int value;
			String temp;
			if((temp = serviceIdField.getText()).indexOf("x") == -1 && temp.indexOf("X") == -1)
				value = Integer.parseInt(temp);
			else
				value = Integer.parseInt(temp.substring(2), 16);
			
			if(value < 0x0000 || value > 0xFFFF)
			{
				retval = false;
				serviceIdLabel.setError(true);
			}
			else
				serviceIdLabel.setError(false);
		}
		catch(Exception exc)
		{
			retval = false;
			serviceIdLabel.setError(true);
		}
		return retval;
	}
	
	@Override
	public final void commitValue() 
	{
		try
		{
			int originalNetworkId, transportStreamId, serviceId;
			String original = originalNetworkIdField.getText();
			if(original.indexOf("x") == -1 && original.indexOf("X") == -1)
				originalNetworkId = Integer.parseInt(original);
			else
				originalNetworkId = Integer.parseInt(original.substring(2), 16);
			
			String transport = transportStreamIdField.getText();
			if(transport.indexOf("x") == -1 && transport.indexOf("X") == -1)
				transportStreamId = Integer.parseInt(transport);
			else
				transportStreamId = Integer.parseInt(transport.substring(2), 16);
			
			String service = serviceIdField.getText();
			if(service.indexOf("x") == -1 && service.indexOf("X") == -1)
				serviceId = Integer.parseInt(service);
			else
				serviceId = Integer.parseInt(service.substring(2), 16);
			
			// The casts keep the low 16 bits and there is no range check here, so 65535 is stored
			// as the short -1, which populateFields shows again as 0xFFFF. A value of 65536 that
			// skipped isInputValid would be stored as 0.
			descriptor.setFirst((short)originalNetworkId);
			descriptor.setSecond((short)transportStreamId);
			descriptor.setThird((short)serviceId);
		}
		catch(Exception exc)
		{
		}
	}
	
	@Override
	public final void setEnabled(boolean val)
	{
		// 101: edit mode
		if(super.mode == 101)
		{
			// Here the fields are enabled or disabled, while makeReadOnly uses setEditable, so
			// show-only fields stay enabled but cannot be edited.
			originalNetworkIdField.setEnabled(val);
			transportStreamIdField.setEnabled(val);
			serviceIdField.setEnabled(val);
		}
	}
}
