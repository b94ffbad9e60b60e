/*
 * Edits the first entry of a language descriptor through two text fields: the language code and
 * the audio type. The constructor lays out the fields, fills them from the descriptor, then locks
 * them in mode 102. isInputValid checks both fields and flags each label on its own, so both
 * errors can show at once. commitValue then writes a new first entry built from the text.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.LanguageDescriptor;
import zenraro.tables.descriptor.LanguageEntry2;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JTextField;

/**
 * Editor for the first entry of an ISO 639 language descriptor: the 3-letter language code and
 * the audio type (0 to 255).
 */
public final class LanguageDescriptorPanel extends AbstractFieldPanel
{
	private ErrorLabel languageLabel;
	private JTextField languageField;
	private ErrorLabel typeLabel;
	private JTextField typeField;
	private LanguageDescriptor descriptor;

	public LanguageDescriptorPanel( LanguageDescriptor descriptor, byte mode )
	{
		super( mode );

		languageLabel = new ErrorLabel();
		languageField = new JTextField();
		typeLabel = new ErrorLabel();
		typeField = new JTextField();
		// An exception in any step stops the remaining steps and is discarded, so the panel may be
		// left partly built.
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
		languageLabel.setPreferredSize( new Dimension( 60, 20 ) );
		languageField.setPreferredSize( new Dimension( 60, 20 ) );
		typeLabel.setPreferredSize( new Dimension( 60, 20 ) );
		typeField.setPreferredSize( new Dimension( 60, 20 ) );

		languageLabel.setText( "Language" );
		typeLabel.setText( "Audio type" );

		setLayout( new GridBagLayout() );

		add( languageLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 0 ), 0, 0 ) );
		add( languageField, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
		add( typeLabel, new GridBagConstraints( 0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 2, 2, 0, 0 ), 0, 0 ) );
		add( typeField, new GridBagConstraints( 1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 2, 0, 0, 2 ), 0, 0 ) );
	}

	private void lockIfReadOnly()
	{
		if ( mode == 102 )
		{
			languageField.setEditable( false );
			typeField.setEditable( false );
		}
	}

	private void showValue()
	{
		Vector entries = descriptor.getEntries();
		// With no entries, both fields stay empty, and isInputValid rejects them until the user
		// fills them in.
		if ( entries.size() > 0 )
		{
			LanguageEntry2 entry = (LanguageEntry2)entries.get( 0 );
			languageField.setText( entry.getLanguage() );
			// Masking turns the signed byte into 0 to 255, so a stored byte of -56 shows as 200.
			typeField.setText( Integer.toString( entry.getCode() & 0xff ) );
		}
	}

	@Override
	public final boolean isInputValid()
	{
		boolean valid = true;
		// The code must be exactly 3 characters.
		if ( languageField.getText().length() != 3 )
		{
			languageLabel.setError( true );
			valid = false;
		}
		else
			languageLabel.setError( false );
		try
		{
			// Empty text, spaces or non-digits such as "3a" make parseInt throw, which the catch
			// treats as invalid.
			int type = Integer.parseInt( typeField.getText() );
			if ( type < 0 || type > 0xff )
			{
				typeLabel.setError( true );
				valid = false;
			}
			else
				typeLabel.setError( false );
		}
		catch( Exception e )
		{
			typeLabel.setError( true );
			valid = false;
		}
		return valid;
	}

	/** Replaces the first entry, or adds one when the descriptor has none. */
	@Override
	public final void commitValue()
	{
		try
		{
			Vector entries = descriptor.getEntries();
			// The cast keeps only the low eight bits, so 200 is stored as byte -56 and shows again
			// as 200. A non-number throws here, before the entries are touched.
			LanguageEntry2 entry = new LanguageEntry2( languageField.getText(), (byte)Integer.parseInt( typeField.getText() ) );
			if ( entries.size() > 0 )
				entries.set( 0, entry );
			else
				entries.add( entry );
			descriptor.setEntries( entries );
		}
		catch( Exception e )
		{
		}
	}

	@Override
	public final void setEnabled( boolean enable )
	{
		// In any mode but 101, the request is ignored and the fields keep their state.
		if ( mode == 101 )
		{
			languageField.setEnabled( enable );
			typeField.setEnabled( enable );
		}
	}
}
