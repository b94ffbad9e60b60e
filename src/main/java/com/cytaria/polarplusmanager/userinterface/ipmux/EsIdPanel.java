/*
 * Edits the single 16-bit value of a ShortValueDescriptor, labelled ES ID, through one text field.
 * The field shows the value as 0x-prefixed uppercase hex. isInputValid accepts decimal, or hex
 * marked by an x, from 0 to 0x1FFF and flags the label otherwise. commitValue parses the same text
 * and stores it without a range check.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.ShortValueDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

public final class EsIdPanel extends AbstractFieldPanel
{
	private ErrorLabel label;
	private JTextField esIdField;
	private ShortValueDescriptor descriptor;
	
	public EsIdPanel( ShortValueDescriptor descriptor, byte mode )
	{
		super( mode );
	
		label = new ErrorLabel();
		esIdField = new JTextField();
		try
		{
			this.descriptor = descriptor;
			layoutComponents();
			showValue();
			lockIfReadOnly();
		}
		catch( Exception e )
		{
		}
	}
	
	private void layoutComponents()
	{
		setOpaque( false );
		label.setPreferredSize( new Dimension( 30, 20 ) );
		esIdField.setPreferredSize( new Dimension( 60, 20 ) );
		
		label.setText( "ES ID" );
		
		setLayout( new GridBagLayout() );

		add( label, new GridBagConstraints( 0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 0 ), 0, 0 ) );
		add( esIdField,  new GridBagConstraints( 1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
	}
	
	private void lockIfReadOnly()
	{
		if ( mode == 102 )
		{
			esIdField.setEditable( false );
		}
	}
	
	private void showValue()
	{
		// Masking with 0xffff shows a negative short as its unsigned hex, so -1 shows as 0xFFFF.
		esIdField.setText( "0x" + Integer.toHexString(descriptor.getValue() & 0xffff).toUpperCase() );
	}
	
	@Override
	public final boolean isInputValid()
	{
		boolean valid = true;
		try
		{
			int inValue;
			// Any x or X makes the text hex after its first two characters, so "0x10" is 16.
			// Otherwise the text is decimal, and empty text throws and flags the label.
			if( esIdField.getText().indexOf( "x" ) == -1 && esIdField.getText().indexOf( "X" ) == -1 )
			{
				inValue = Integer.parseInt( esIdField.getText() );
			}
			else
			{
				inValue = Integer.parseInt( esIdField.getText().substring( 2 ), 16 );
			}
			// Accepted range is 0 to 8191. For example, 0x2000 is flagged.
			if ( inValue < 0 || inValue > 0x1FFF )
			{
				label.setError( true );
				valid = false;
			}
			else
				label.setError( false );
		}
		catch( Exception e )
		{
			label.setError( true );
			valid = false;
		}
		return valid;
	}
	
	@Override
	public final void commitValue()
	{
		try
		{
			int inValue;
			// This is the same hex or decimal choice as isInputValid, tested the other way round.
			if ( esIdField.getText().indexOf( "x" ) != -1 || esIdField.getText().indexOf( "X" ) != -1 )
				inValue = Integer.parseInt( esIdField.getText().substring( 2 ), 16 );
			else
				inValue = Integer.parseInt( esIdField.getText() );

			// The cast keeps the low 16 bits. A parse exception is swallowed and leaves the
			// descriptor unchanged.
			descriptor.setValue( (short)inValue );
		}
		catch( Exception e )
		{
		}
	}
	
	@Override
	public final void setEnabled( boolean enable )
	{
		// Only mode 101 passes the enabled state to the field.
		if ( mode == 101 )
			esIdField.setEnabled( enable );
	}
}
