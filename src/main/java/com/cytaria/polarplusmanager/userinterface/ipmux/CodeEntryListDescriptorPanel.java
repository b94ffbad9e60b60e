/*
 * Shows the body of a code entry list descriptor as one hex string and rebuilds the descriptor's
 * entries from the edited text. showData serialises the descriptor and drops the first two bytes.
 * isInputValid and commitValue put the descriptor's tag and a length byte back in front, then pass
 * the array to the CodeEntryListDescriptor constructor, which decides whether the bytes parse.
 * commitValue copies only the parsed entries into the held descriptor.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.CodeEntryListDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextArea;

public final class CodeEntryListDescriptorPanel extends AbstractFieldPanel
{
	private ErrorLabel label;
	private JTextArea dataArea;
	private CodeEntryListDescriptor descriptor;
	
	public CodeEntryListDescriptorPanel( CodeEntryListDescriptor descriptor, byte mode )
	{
		super( mode );
		label = new ErrorLabel();
		dataArea = new JTextArea();
		try
		{
			// The descriptor is stored before showData runs because showData serialises it. A null
			// descriptor throws there, and the catch leaves the area empty.
			this.descriptor = descriptor;
			layoutComponents();
			showData();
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
		dataArea.setPreferredSize( new Dimension( 150, 120 ) );
		dataArea.setLineWrap( true );
		
		label.setText( "Data " );
		
		setLayout( new GridBagLayout() );

		add( label, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
		add( dataArea,  new GridBagConstraints( 0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 0, 2, 0, 2 ), 0, 0 ) );
	}
	
	private void lockIfReadOnly()
	{
		if ( mode == 102 )
		{
			dataArea.setEditable( false );
		}
	}
	
	private void showData()
	{
		byte[] data = descriptor.serialize();
		String dataString = "";
		String tempStr = "";
		// Bytes are written as two uppercase hex digits each, so with the tag and length bytes
		// first, substring(4) removes exactly those two bytes.
		for ( int index = 0; index < data.length; index++ )
		{
			tempStr = Integer.toHexString( (int)data[index] & 0xFF );
			tempStr = tempStr.toUpperCase();
			if ( tempStr.length() == 1 )
				dataString += "0" + tempStr;
			else
				dataString += tempStr;
		}
		// skip the tag and length bytes
		dataArea.setText( dataString.substring( 4 ) );
	}
	
	@Override
	public final boolean isInputValid()
	{
		try
		{
			String disString = dataArea.getText().trim();
			// Trimming before the odd-length check keeps surrounding whitespace out of the digit
			// count. A single odd digit gets a leading zero, so "5" becomes byte 0x05.
			if ( disString.length() % 2 == 1 )
			{
				disString = "0" + disString;
			}
			// tag, length and data bytes; the descriptor constructor checks they parse
			byte[] dataBytes = new byte[disString.length()/2 + 2];
			int byteIndex = 0;
			dataBytes[byteIndex++] = descriptor.getTag();
			// The length byte counts body bytes only, so six hex digits give length 3 and an array
			// of five bytes.
			dataBytes[byteIndex++] = (byte)( disString.length()/2 );
			for( int index = 0; index < ( dataBytes.length - 2 ); index++ )
			{
				dataBytes[byteIndex++] = (byte)Integer.parseInt( disString.substring( 2*index, 2*index + 2 ), 16 );
			}
			// Only whether this constructor throws matters here; the parsed object is discarded.
			CodeEntryListDescriptor temp = new CodeEntryListDescriptor( dataBytes, 0 );
			label.setError( false );
			return true;
		}
		catch( Exception e )
		{
			label.setError( true );
		}
		return false;
	}
	
	@Override
	public final void commitValue()
	{
		try
		{
			String disString = dataArea.getText().trim();
			if ( disString.length() % 2 == 1 )
			{
				disString = "0" + disString;
			}
			byte[] dataBytes = new byte[disString.length()/2 + 2];
			int byteIndex = 0;
			dataBytes[byteIndex++] = descriptor.getTag();
			dataBytes[byteIndex++] = (byte)( disString.length()/2 );
			for( int index = 0; index < ( dataBytes.length - 2 ); index++ )
			{
				dataBytes[byteIndex++] = (byte)Integer.parseInt( disString.substring( 2*index, 2*index + 2 ), 16 );
			}
			CodeEntryListDescriptor temp = new CodeEntryListDescriptor( dataBytes, 0 );
			// Only the entries move into the held descriptor; its tag and other state stay as they
			// were.
			descriptor.setEntries( temp.getEntries() );
		}
		catch( Exception e )
		{
		}
	}
	
	@Override
	public final void setEnabled( boolean enable )
	{
		// Only mode 101 passes the enabled state to the data area; other modes ignore the call.
		if ( mode == 101 )
		{
			dataArea.setEnabled( enable );
		}
	}
}
