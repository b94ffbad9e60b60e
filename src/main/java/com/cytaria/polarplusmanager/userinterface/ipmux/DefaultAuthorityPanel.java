/*
 * Edits the text of a name descriptor in one text field. showValue copies the descriptor's text in
 * at construction, and commitValue writes the field's text back. Any text, empty included, is
 * accepted, so isInputValid always reports true. Mode 102 makes the field read-only, and only mode
 * 101 lets setEnabled reach it.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.NameDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

public final class DefaultAuthorityPanel extends AbstractFieldPanel
{
	private ErrorLabel label;
	private JTextField defaultAuthorityField;
	private NameDescriptor descriptor;
	
	/**
	 * With a null descriptor, showValue throws, the exception is swallowed, and the read-only lock
	 * is skipped.
	 */
	public DefaultAuthorityPanel( NameDescriptor descriptor, byte mode )
	{
		super( mode );
		label = new ErrorLabel();
		defaultAuthorityField = new JTextField();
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
		defaultAuthorityField.setPreferredSize( new Dimension( 120, 20 ) );
		
		label.setText( "Default Authority : " );
		
		setLayout( new GridBagLayout() );

		add( label, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 0 ), 0, 0 ) );
		add( defaultAuthorityField,  new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 0 ), 0, 0 ) );
	}
	
	private void lockIfReadOnly()
	{
		if ( mode == 102 )
		{
			defaultAuthorityField.setEditable( false );
		}
	}
	
	private void showValue()
	{
		defaultAuthorityField.setText( descriptor.getText() );
	}
	
	@Override
	public final boolean isInputValid()
	{
		 return true;
	}
	
	@Override
	public final void commitValue()
	{
		String defaultAuthority = defaultAuthorityField.getText();
		// The text is stored unchecked and untrimmed, so leading and trailing spaces are kept.
		descriptor.setText( defaultAuthority );
	}
	
	@Override
	public final void setEnabled( boolean enable )
	{
		if ( mode == 101 )
		{
			defaultAuthorityField.setEnabled( enable );
		}
	}
}
