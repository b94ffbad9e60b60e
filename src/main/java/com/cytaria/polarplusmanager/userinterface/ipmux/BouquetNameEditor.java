/*
 * Edits the text of a TextDescriptor through one labelled text field laid out in a single row. The
 * constructor stores the descriptor, builds the layout and copies the descriptor text into the
 * field, then makes the field read-only when mode is 102. commitValue writes the field text back
 * to the descriptor.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.TextDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

public final class BouquetNameEditor extends AbstractFieldPanel
{
	private ErrorLabel nameLabel  = new ErrorLabel();
	private JTextField nameField = new JTextField();
	
	private TextDescriptor descriptor;
	
	public BouquetNameEditor(TextDescriptor d, byte mode)
	{
		super(mode);
		
		try
		{
			descriptor = d;
			
			this.buildLayout();
			this.loadValue();
			this.applyEditableState();
		}
		catch(Exception exc) {}
	}
	
	private void buildLayout()
	{
		this.setOpaque(false);
		
		nameLabel.setPreferredSize(new Dimension(120, 20));
		nameField.setPreferredSize(new Dimension(120, 20));
		
		nameLabel.setText("Bouquet Name ");
		
		this.setLayout(new GridBagLayout());
				
		this.add
		(
			nameLabel, 
			new GridBagConstraints
			(
					0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0
			)
		);
		
		this.add
		(
			nameField, 
			new GridBagConstraints
			(
					1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0
			)
		);
	}
	
	private void applyEditableState()
	{
		if(mode == 102)
			nameField.setEditable(false);
	}
	
	/**
	 * The constructor assigns descriptor before this call because this method dereferences it.
	 */
	private void loadValue()
	{
		nameField.setText(descriptor.getText());
	}
	
	/**
	 * Any text is accepted, including an empty field.
	 */
	@Override
	public final boolean isInputValid()
	{
		return true;
	}
	
	@Override
	public final void commitValue()
	{
		String text = this.nameField.getText();
		
		// Edited text is stored with the charset name "UTF-8". Unchanged text is rewritten with
		// the descriptor's existing charset, so committing without edits keeps the original
		// charset.
		if(descriptor.getText().compareTo(text) != 0)
			descriptor.setTextAndCharset(text, "UTF-8");	
		else
			descriptor.setTextAndCharset(text, descriptor.getCharset());
	}
	
	@Override
	public final void setEnabled(boolean enabled)
	{
		if(mode == 101)
			nameField.setEnabled(enabled);
	}
}
