/*
 * Shows a boolean flag descriptor as a check box with a clickable caption. showValue sets the box
 * from the descriptor at construction, and commitValue writes the box's state back. isInputValid
 * always reports true, since a check box has no invalid state. Mode 102 disables the box, and
 * setEnabled changes it only in mode 101.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.FlagDescriptor;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;

public final class LeakValidPanel extends AbstractFieldPanel
{
	private ErrorLabel label;
	private JCheckBox checkBox;
	private FlagDescriptor descriptor;
	
	public LeakValidPanel( FlagDescriptor descriptor, byte mode )
	{
		super( mode );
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
		label = new ErrorLabel( "Leak Valid" );
		label.setPreferredSize( new Dimension( 120, 20 ) );
		// clicking the label toggles the check box
		label.addMouseListener(
				new MouseListener()
				{
					public void mouseClicked(MouseEvent e) {
						// checkBox is read only when a click arrives, after layoutComponents has
						// assigned it below.
						checkBox.doClick();
					}
					public void mouseEntered(MouseEvent e) {}
					public void mouseExited(MouseEvent e) {}
					public void mousePressed(MouseEvent e) {}
					public void mouseReleased(MouseEvent e) {}
				});
		
		checkBox = new JCheckBox();
		checkBox.setOpaque( false );
		
		setLayout( new GridBagLayout() );

		add( checkBox,  new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 2, 0, 0 ), 0, 0 ) );
		add( label, new GridBagConstraints( 1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 2 ), 0, 0 ) );
	}
	
	private void lockIfReadOnly()
	{
		if ( mode == 102 )
		{
			// A check box has no editable flag, so read-only mode disables it instead.
			checkBox.setEnabled( false );
		}
	}
	
	private void showValue()
	{
		checkBox.setSelected( descriptor.isFlag() );
	}
	
	@Override
	public final boolean isInputValid()
	{
		return true;
	}
	
	@Override
	public final void commitValue()
	{
			descriptor.setFlag( checkBox.isSelected() );
	}
	
	@Override
	public final void setEnabled( boolean enable )
	{
		if ( mode == 101 )
			checkBox.setEnabled( enable );
	}
}
