/*
 * Edits the one-byte profile and level value of an MPEG-4 video descriptor through one text field.
 * showValue prints the byte as unsigned hex. isInputValid parses the text as a short and accepts 0
 * to 255. commitValue parses the text the same way and stores the low eight bits.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.Mpeg4VideoDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

public final class VisualProfilePanel extends AbstractFieldPanel
{
	private ErrorLabel label;
	private JTextField valueField;
	private Mpeg4VideoDescriptor descriptor;
	
	public VisualProfilePanel( Mpeg4VideoDescriptor descriptor, byte mode )
	{
		super( mode );
		label = new ErrorLabel();
		valueField = new JTextField();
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
		label.setPreferredSize( new Dimension( 150, 20 ) );
		valueField.setPreferredSize( new Dimension( 120, 20 ) );
		
		label.setText( "Visual Profile & Level" );
		
		setLayout( new GridBagLayout() );

		add( label, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 0 ), 0, 0 ) );
		add( valueField,  new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 0 ), 0, 0 ) );
	}
	
	private void lockIfReadOnly()
	{
		if ( mode == 102 )
		{
			valueField.setEditable( false );
		}
	}
	
	private void showValue()
	{
		// Masking with 0xff shows a negative byte as its unsigned value, so -1 shows as 0xFF.
		valueField.setText( "0x" + Integer.toHexString(descriptor.getProfileLevel() & 0xff ).toUpperCase() );
	}
	
	@Override
	public final boolean isInputValid()
	{
		boolean valid = true;
		try {
			String inData = valueField.getText();
			// Text with an x or X is hex after its first two characters, and other text is
			// decimal. Short.parseShort throws above 32767, so "0x8000" is invalid through the
			// catch rather than the range check.
			if( inData.indexOf( "x" ) == -1 && inData.indexOf( "X" ) == -1 )
			{
				valid = isProfileInRange( Short.parseShort( inData ) );
			}
			else
			{
				valid = isProfileInRange( Short.parseShort( inData.substring( 2 ), 16 ) );
			}
		} catch( Exception e ) {
			valid = false;
		}
		return valid;
	}
	
	private static boolean isProfileInRange( short value )
	{
		// For example, 0x100 (256) parses as a short but falls outside the range and is rejected.
		return value >= 0 && value <= 0xff;
	}
	
	@Override
	public final void commitValue()
	{
		try
		{
			String inData = valueField.getText();
			short inValue;
			// The parsing matches isInputValid, and any exception is swallowed, leaving the
			// descriptor unchanged.
			if( inData.indexOf( "x" ) == -1 && inData.indexOf( "X" ) == -1 )
			{
				inValue = Short.parseShort( inData );
			}
			else
			{
				inValue = Short.parseShort( inData.substring( 2 ), 16 );
			}
			// Validation accepts only 0 to 255, which fits in the eight bits kept here.
			descriptor.setProfileLevel( (byte)inValue );
		}
		catch( Exception e )
		{
		}
	}
	
	@Override
	public final void setEnabled( boolean enable )
	{
		// Only mode 101 passes the enabled state to the field; other modes ignore the call.
		if ( mode == 101 )
		{
			valueField.setEnabled( enable );
		}
	}
}
