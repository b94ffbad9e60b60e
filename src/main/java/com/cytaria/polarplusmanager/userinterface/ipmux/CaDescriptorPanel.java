/*
 * Edits a conditional access descriptor through three inputs: a system id, a PID and a block of
 * private data as hex text. setDescriptor copies the descriptor into the inputs as uppercase hex.
 * isInputValid parses each input, range-checks it and sets that input's ErrorLabel. commitValue
 * parses the same text again and writes it into the held descriptor with no range checks. Its try
 * block covers all three setters, so a parse failure stops it after any earlier setters have
 * already run. The mode given to the superclass decides whether the inputs are locked against
 * editing and whether setEnabled has any effect.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class CaDescriptorPanel extends AbstractFieldPanel
{
	private ErrorLabel caSystemIdLabel;
	private JTextField caSystemIdField;
	private ErrorLabel caPidLabel;
	private JTextField caPidField;
	private ErrorLabel privateDataLabel;
	private JTextArea privateDataArea;
	/**
	 * Held descriptor that commitValue writes into; it is null when the panel is built through the
	 * single-argument constructor.
	 */
	private ConditionalAccessDescriptor descriptor;
	
	public CaDescriptorPanel( byte mode )
	{
		this( null, mode );
	}
	
	public CaDescriptorPanel( ConditionalAccessDescriptor descriptor, byte mode )
	{
		super( mode );
		caSystemIdLabel = new ErrorLabel();
		caSystemIdField = new JTextField();
		caPidLabel = new ErrorLabel();
		caPidField = new JTextField();
		privateDataLabel = new ErrorLabel();
		privateDataArea = new JTextArea();
		// Any exception from layout, population or locking is swallowed, so the panel is still
		// constructed, possibly with blank inputs.
		try
		{
			layoutComponents();
			setDescriptor( descriptor );
			lockIfReadOnly();
		}
		catch( Exception e )
		{
		}
	}
	
	private void layoutComponents()
	{
		setOpaque( false );
		caSystemIdLabel.setPreferredSize( new Dimension( 100, 20 ) );
		caSystemIdField.setPreferredSize( new Dimension( 60, 20 ) );
		caPidLabel.setPreferredSize( new Dimension( 100, 20 ) );
		caPidField.setPreferredSize( new Dimension( 60, 20 ) );
		privateDataLabel.setPreferredSize( new Dimension( 120, 20 ) );
		privateDataArea.setPreferredSize( new Dimension( 150, 80 ) );
		
		caSystemIdLabel.setText( "CA System Id" );
		caPidLabel.setText( "CA PID" );
		privateDataLabel.setText( "Private data" );
		
		setLayout( new GridBagLayout() );

		// Labels sit in column 0 and do not stretch, while the fields in column 1 take all spare
		// width. The private data label and area span both columns, and only the area takes spare
		// height.
		add( caSystemIdLabel,  	new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,			new Insets( 0, 2, 0, 0 ), 0, 0 ) );
		add( caSystemIdField, 	new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,	new Insets( 0, 0, 0, 2 ), 0, 0 ) );
		add( caPidLabel,  		new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,			new Insets( 0, 2, 0, 0 ), 0, 0 ) );
		add( caPidField, 		new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 	new Insets( 0, 0, 0, 2 ), 0, 0 ) );
		add( privateDataLabel, 	new GridBagConstraints( 0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 		new Insets( 0, 2, 0, 0 ), 0, 0 ) );
		add( privateDataArea,   new GridBagConstraints( 0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 		new Insets( 0, 0, 0, 2 ), 0, 0 ) );
	}
	
	private void lockIfReadOnly()
	{
		// Mode 102 keeps the inputs visible but makes them non-editable.
		if ( mode == 102 )
		{
			caSystemIdField.setEditable( false );
			caPidField.setEditable( false );
			privateDataArea.setEditable( false );
		}
	}

	@Override
	public final boolean isInputValid()
	{
		boolean valid = true;
		try
		{
			int inValue;
			// Text with an x or X anywhere is read as hex after dropping its first two characters,
			// so "0x1F" parses as 31. Other text is read as decimal. Empty text throws, which
			// flags the label.
			if( caSystemIdField.getText().indexOf( "x" ) == -1 && caSystemIdField.getText().indexOf( "X" ) == -1 )
			{
				inValue = Integer.parseInt( caSystemIdField.getText() );
			}
			else
			{
				inValue = Integer.parseInt( caSystemIdField.getText().substring( 2 ), 16 );
			}

			// The system id must fit in 16 bits, 0 to 0xFFFF. For example, 0x10000 (65536) is
			// flagged.
			if ( inValue >= 0 && inValue <= 0xFFFF )
				caSystemIdLabel.setError( false );
			else
			{
				caSystemIdLabel.setError( true );
				valid = false;
			}
		}
		catch( Exception e )
		{
			caSystemIdLabel.setError( true );
			valid = false;
		}
		
		try
		{
			int inValue;
			if( caPidField.getText().indexOf( "x" ) == -1 && caPidField.getText().indexOf( "X" ) == -1 )
			{
				inValue = Integer.parseInt( caPidField.getText() );
			}
			else
			{
				inValue = Integer.parseInt( caPidField.getText().substring( 2 ), 16 );
			}

			// The PID must fit in 13 bits, 0 to 0x1FFF (8191). For example, 0x2000 is flagged.
			if ( inValue >= 0 && inValue <= 0x1FFF )
				caPidLabel.setError( false );
			else
			{
				caPidLabel.setError( true );
				valid = false;
			}
		}
		catch( Exception e )
		{
			caPidLabel.setError( true );
			valid = false;
		}
		
		try
		{
			String disString = privateDataArea.getText();
			// An odd number of digits gets a leading zero so the pairs line up: "ABC" becomes
			// "0ABC", giving bytes 0x0A and 0xBC. Empty text gives a zero-length array and passes.
			if ( disString.length() % 2 == 1 )
			{
				disString = "0" + disString;
			}
			byte[] privateData = new byte[ disString.length() / 2 ];
			for( int index = 0; index < privateData.length; index++ )
			{
				privateData[index] = (byte)Integer.parseInt( disString.substring( 2*index, 2*index + 2 ), 16 );
			}

			privateDataLabel.setError( false );
		}
		catch( Exception e )
		{
			privateDataLabel.setError( true );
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
			if( caSystemIdField.getText().indexOf( "x" ) == -1 && caSystemIdField.getText().indexOf( "X" ) == -1 )
			{
				inValue = Integer.parseInt( caSystemIdField.getText() );
			}
			else
			{
				inValue = Integer.parseInt( caSystemIdField.getText().substring( 2 ), 16 );
			}

			// The cast keeps the low 16 bits, so 0xFFFF is stored as short -1. setDescriptor masks
			// it back to 0xFFFF for display.
			descriptor.setSystemId( (short)inValue );

			if( caPidField.getText().indexOf( "x" ) == -1 && caPidField.getText().indexOf( "X" ) == -1 )
			{
				inValue = Integer.parseInt( caPidField.getText() );
			}
			else
			{
				inValue = Integer.parseInt( caPidField.getText().substring( 2 ), 16 );
			}
			
			descriptor.setPid( (short)inValue );
			
			String disString = privateDataArea.getText();
			if ( disString.length() % 2 == 1 )
			{
				disString = "0" + disString;
			}
			byte[] privateData = new byte[ disString.length() / 2 ];
			for( int index = 0; index < privateData.length; index++ )
			{
				privateData[index] = (byte)Integer.parseInt( disString.substring( 2*index, 2*index + 2 ), 16 );
			}
			descriptor.setPrivateData( privateData );
		}
		catch( Exception e )
		{
		}
	}

	public final void setDescriptor( ConditionalAccessDescriptor descriptor )
	{
		this.descriptor = descriptor;
		// A null descriptor blanks all three inputs and leaves this.descriptor null.
		if ( descriptor == null )
		{
			caSystemIdField.setText( "" );
			caPidField.setText( "" );
			privateDataArea.setText( "" );
			return;
		}

		// Masking with 0xffff stops sign extension, so a stored -1 shows as 0xFFFF rather than
		// 0xFFFFFFFF.
		caSystemIdField.setText( "0x" + Integer.toHexString(descriptor.getSystemId() & 0xffff).toUpperCase() );
		caPidField.setText( "0x" + Integer.toHexString(descriptor.getPid() & 0xffff).toUpperCase() );
		byte[] data = descriptor.getPrivateData();
		String dataString = "";
		String tempStr = "";
		// Each byte becomes exactly two uppercase hex digits, with a zero added in front where
		// needed (0x05 gives "05", 0x00 gives "00"). This keeps the text readable by the pair
		// parsing in isInputValid.
		for ( int index = 0; index < data.length; index++ )
		{
			tempStr = Integer.toHexString((int)data[index] & 0xFF);
			tempStr = tempStr.toUpperCase();
			if ( tempStr.length() == 1 )
				dataString += "0" + tempStr;
			else
				dataString += tempStr;
		}
		privateDataArea.setText( dataString );
	}
	
	@Override
	public final void setEnabled( boolean enable )
	{
		// Only mode 101 passes the enabled state to the inputs. In any other mode the call does
		// nothing, and the superclass's own enabled state is not changed in either case.
		if ( mode == 101 )
		{
			caSystemIdField.setEnabled( enable );
			caPidField.setEnabled( enable );
			privateDataArea.setEnabled( enable );
		}
	}
}
