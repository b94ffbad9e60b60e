package com.cytaria.polarcommons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

//============================================================================
//
//	ControlWordField
//
//============================================================================

/**
 * Six bytes shown as hexadecimal pairs separated by ':' (a control word or a product id), built
 * like IpAddressField. HexField moves the focus on through moveFocus.
 */
public final class ControlWordField extends JPanel
{
	private static final int BYTE_COUNT = 6;

	private List fields;

	// --------------------------------------------------------------------

	public ControlWordField()
	{
		setLayout(new GridBagLayout());
		setBorder(UIManager.getBorder("TextField.border"));
		setBackground(UIManager.getColor("TextField.background"));

		fields = new ArrayList();
		int x = 0;
		for (int i = 0; i < BYTE_COUNT; i++)
		{
			if (i > 0)
			{
				JLabel separator = new JLabel(":", JLabel.CENTER);
				separator.setPreferredSize(new Dimension(5, 20));
				super.add
				(	separator, new GridBagConstraints
					(	x++, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(0,0,0,0), 0, 0
					)
				);
			}

			HexField field = new HexField(new HexRangeValidator(0, 255));
			fields.add(field);
			super.add
			(	field, new GridBagConstraints
				(	x++, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
					new Insets(0,0,0,0), 0, 0
				)
			);
		}
	}

	// --------------------------------------------------------------------

	/**
	 * Shows the bytes as two hexadecimal digits each; null clears the fields.
	 */
	public final void setValue(byte[] value)
	{
		for (int i = 0; i < fields.size(); i++)
		{
			HexField f = (HexField) fields.get(i);
			if (value != null && i < value.length)
			{
				String text = Integer.toHexString(value[i] & 0xff).toUpperCase();
				f.setText(text.length() < 2 ? "0" + text : text);
			}
			else
			{
				f.setText("");
			}
		}
	}

	/**
	 * The bytes of the fields; an empty field counts as 0, as HexRangeValidator accepts it.
	 */
	public final byte[] getValue()
	{
		byte[] value = new byte[fields.size()];

		for (int i = 0; i < value.length; i++)
		{
			String text = ((HexField) fields.get(i)).getText().trim();
			value[i] = (text.length() == 0) ? 0 : (byte) Integer.parseInt(text, 16);
		}

		return value;
	}

	/**
	 * Enables or disables the fields together.
	 */
	public final void setActive(boolean onOff)
	{
		Component[] comp = this.getComponents();

		for (int i = 0; i < comp.length; i++)
			comp[i].setEnabled(onOff);

		this.setBackground(((HexField) this.fields.get(0)).getBackground());
	}

	public final void setFieldsEditable(boolean onOff)
	{
		// enable the text fields

		for (Iterator i = this.fields.iterator(); i.hasNext(); )
			((HexField) i.next()).setEditable(onOff);

		// change the colors

		Color bg = ((HexField) this.fields.get(0)).getBackground();
		Component[] comp = this.getComponents();

		for (int i = 0; i < comp.length; i++)
		{
			if (!(comp[i] instanceof HexField))
				comp[i].setBackground(bg);
		}

		this.setBackground(bg);
	}

	// --------------------------------------------------------------------

	/**
	 * Gives the focus to the next (1) or previous (-1) hex field, caret at its start or end.
	 */
	final void moveFocus(HexField field, int direction)
	{
		int index = fields.indexOf(field) + direction;

		if (index >= 0 && index < fields.size())
		{
			HexField next = (HexField) fields.get(index);
			next.requestFocus();
			next.setCaretPosition(direction < 0 ? next.getDocument().getLength() : 0);
		}
	}
}
