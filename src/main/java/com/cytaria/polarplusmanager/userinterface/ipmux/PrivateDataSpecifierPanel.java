/*
 * Edits a 32-bit private data specifier held by an IntValueDescriptor through one text field. The
 * value is shown as unsigned uppercase hex. Input is parsed as a long so the full unsigned range
 * fits, checked against 0 to 0xFFFFFFFF, and then narrowed to an int when committed.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.IntValueDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

public final class PrivateDataSpecifierPanel extends AbstractFieldPanel
{
	private ErrorLabel label;
	private JTextField specifierField;
	private IntValueDescriptor descriptor;
	
	public PrivateDataSpecifierPanel( IntValueDescriptor descriptor, byte mode )
	{
		super( mode );
		label = new ErrorLabel();
		specifierField = new JTextField();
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
		label.setPreferredSize( new Dimension( 120, 20 ) );
		specifierField.setPreferredSize( new Dimension( 80, 20 ) );
		
		label.setText( "Private data specifier" );
		
		setLayout( new GridBagLayout() );

		add( label, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 0 ), 0, 0 ) );
		// The label and the field are stacked in one column, with the field below the label.
		add( specifierField,  new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 0 ), 0, 0 ) );
	}
	
	private void lockIfReadOnly()
	{
		if ( mode == 102 )
		{
			specifierField.setEditable( false );
		}
	}
	
	private void showValue()
	{
		// Integer.toHexString prints an int as unsigned 32-bit hex, so a stored -1 shows as
		// 0xFFFFFFFF.
		specifierField.setText( "0x" + Integer.toHexString(descriptor.getValue() & 0xffffffff ).toUpperCase() );
	}
	
	@Override
	public final boolean isInputValid()
	{
		boolean valid = true;
		try
		{
			// A long is needed because values above 0x7FFFFFFF, such as 0xFFFFFFFF, would make
			// Integer.parseInt throw.
			long inValue;
			if( specifierField.getText().indexOf( "x" ) == -1 && specifierField.getText().indexOf( "X" ) == -1 )
			{
				inValue = Long.parseLong( specifierField.getText() );
			}
			else
			{
				inValue = Long.parseLong( specifierField.getText().substring( 2 ), 16 );
			}
			
			// The range 0 to 0xFFFFFFFF is exactly the values that fit in 32 unsigned bits.
			// Negative decimal input such as "-1" parses but is flagged here.
			if ( inValue >= 0 && inValue <= 0xffffffffL )
				label.setError( false );
			else
			{
				label.setError( true );
				valid = false;
			}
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
			long inValue;
			if( specifierField.getText().indexOf( "x" ) == -1 && specifierField.getText().indexOf( "X" ) == -1 )
			{
				inValue = Long.parseLong( specifierField.getText() );
			}
			else
			{
				inValue = Long.parseLong( specifierField.getText().substring( 2 ), 16 );
			}
			
			// Narrowing keeps the low 32 bits, so 4294967295 is stored as int -1, which showValue
			// displays again as 0xFFFFFFFF.
			descriptor.setValue( (int)(inValue) );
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
		{
			specifierField.setEnabled( enable );
		}
	}
}
