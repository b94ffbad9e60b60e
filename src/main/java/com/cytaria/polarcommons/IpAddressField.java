/*
 * Edits an IPv4 address as four DecimalField segments separated by dot labels, all in one
 * GridBagLayout row. setAddress and getAddress convert between an Inet4Address and the segment
 * texts by index. The panel listens to each segment's keys so that arrow keys at a caret edge move
 * focus to the next or previous segment. Segment access goes through the fields list, while
 * moveFocus and the colour methods walk getComponents, which also contains the labels.
 */
package com.cytaria.polarcommons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

//============================================================================
//
//	IpAddressField
//
//============================================================================
public final class IpAddressField extends JPanel implements KeyListener
{
	/**
	 * Holds the four segments in address order, so index 0 is the first octet; setSegment and
	 * getSegment rely on this order.
	 */
	private List fields;

	// --------------------------------------------------------------------

	public IpAddressField()
	{
		// By default the first three segments accept 0 to 255 and the last accepts 1 to 254.
		this(1, 254);
	}

	/**
	 * low and high bound only the last segment; the other three always use 0 to 255.
	 */
	public IpAddressField(int low, int high)
	{
		setLayout(new GridBagLayout());
		// Taking the text-field border and background from UIManager makes the whole panel look
		// like a single text field.
		setBorder(UIManager.getBorder("TextField.border"));
		setBackground(UIManager.getColor("TextField.background"));

		// field

		DecimalField f1 = new DecimalField(new RangeVerifier(0, 255));
		DecimalField f2 = new DecimalField(new RangeVerifier(0, 255));
		DecimalField f3 = new DecimalField(new RangeVerifier(0, 255));
		DecimalField f4 = new DecimalField(new RangeVerifier(low, high));

		f1.setPreferredSize(new Dimension(24, 20));
		f2.setPreferredSize(new Dimension(24, 20));
		f3.setPreferredSize(new Dimension(24, 20));
		f4.setPreferredSize(new Dimension(24, 20));

		// With the panel registered on every segment, keyPressed sees arrow keys from whichever
		// segment has focus.
		f1.addKeyListener(this);
		f2.addKeyListener(this);
		f3.addKeyListener(this);
		f4.addKeyListener(this);

		fields = new ArrayList();
		fields.add(f1);
		fields.add(f2);
		fields.add(f3);
		fields.add(f4);

		// separators

		JLabel p1 = new JLabel(".", JLabel.CENTER);
		JLabel p2 = new JLabel(".", JLabel.CENTER);
		JLabel p3 = new JLabel(".", JLabel.CENTER);

		p1.setPreferredSize(new Dimension(5, 20));
		p2.setPreferredSize(new Dimension(5, 20));
		p3.setPreferredSize(new Dimension(5, 20));

		// The add order f1, p1, f2, p2, f3, p3, f4 puts the segments at component indices 0, 2, 4
		// and 6, which is the order moveFocus steps through. Segments get weight 1 and labels
		// weight 0, so only the segments take extra width.
		super.add
		(	f1, new GridBagConstraints
			(	0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0,0,0,0), 0, 0
			)
		);

		super.add
		(	p1, new GridBagConstraints
			(	1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0, 0
			)
		);

		super.add
		(	f2, new GridBagConstraints
			(	2, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0,0,0,0), 0, 0
			)
		);

		super.add
		(	p2, new GridBagConstraints
			(	3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0, 0
			)
		);

		super.add
		(	f3, new GridBagConstraints
			(	4, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0,0,0,0), 0, 0
			)
		);

		super.add
		(	p3, new GridBagConstraints
			(	5, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0, 0
			)
		);

		super.add
		(	f4, new GridBagConstraints
			(	6, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0,0,0,0), 0, 0
			)
		);
	}

	// --------------------------------------------------------------------

	private void setSegment(int i, String s)
	{
		// Indices beyond the list are ignored, so a longer byte array cannot write past the fourth
		// segment.
		if (i < fields.size())
		{
			DecimalField f = (DecimalField) fields.get(i);
			f.setText(s);
		}
	}

	private String getSegment(int i)
	{
		if (i < fields.size())
		{
			DecimalField f = (DecimalField) fields.get(i);
			return f.getText();
		}
		else
		{
			// An out-of-range index yields empty text, which makes Integer.parseInt fail in
			// getAddress.
			return "";
		}
	}

	private void clearSegments()
	{
		for (Iterator i = fields.iterator(); i.hasNext(); )
			((DecimalField) i.next()).setText("");
	}

	// --------------------------------------------------------------------

	public final void setAddress(Inet4Address addr)
	{
		if (addr != null)
		{
			// Java bytes are signed, so each byte is masked before it is shown; for example, byte
			// -64 becomes "192".
			byte[] raw = addr.getAddress();

			for (int i = 0; i < raw.length; i++)
			{
				setSegment(i, Integer.toString(((int)raw[i]) & 0xff));
			}
		}
		else
		{
			clearSegments();
		}
	}

	public final void setAddressText(String str)
	{
		try
		{
			// getByName also accepts host names and may perform a lookup. If it returns an IPv6
			// address, the cast throws, and any failure clears all four segments.
			Inet4Address addr = (Inet4Address) Inet4Address.getByName(str);
			setAddress(addr);
		}
		catch (Exception e)
		{
			setAddress((Inet4Address) null);
		}
	}

	public final Inet4Address getAddress()
	{
		Inet4Address addr = null;

		try
		{
			byte[] raw = new byte[4];

			for (int i = 0; i < raw.length; i++)
				raw[i] = (byte) Integer.parseInt(getSegment(i));

			addr = (Inet4Address) Inet4Address.getByAddress(raw);
		}
		catch (Exception e)
		{
			// do nothing: null will be returned
		}

		return addr;
	}

	// --------------------------------------------------------------------

	public final void moveFocus(DecimalField field, int direction)
	{
		// field must be one of this panel's components; otherwise the scan runs past the array and
		// throws ArrayIndexOutOfBoundsException.
		Component[] comp = this.getComponents();
		DecimalField test = null;
		int index = 0;

		for (; comp[index] != field; index++);

		// The loop steps by direction and skips labels. For example, from f2 at index 2 with -1 it
		// passes label index 1 and stops at f1 at index 0. At either end nothing is found, so
		// focus stays where it is.
		for (index += direction; index >= 0 && index < comp.length; index += direction)
		{
			if (comp[index] instanceof DecimalField)
				test = (DecimalField) comp[index];

			if (test != null)
			{
				break;
			}
		}

		if (test != null)
		{
			test.requestFocus();

			switch (direction)
			{
				// set the caret to the end position of the new field
				case -1:
				{
					test.setCaretPosition(test.getDocument().getLength());
				}	break;

				// set the caret to the start position of the new field
				case 1:
				{
					test.setCaretPosition(0);
				}	break;

				default:
				{
					// keep caret position as is
				}	break;
			}
		}
	}

	/**
	 * After the edit state changes, the first segment's background is copied to the labels and the
	 * panel, so the dots match whatever colour the segments now show.
	 */
	public final void setFieldsEditable(boolean onOff)
	{
		// enable the text fields

		for (Iterator i = this.fields.iterator(); i.hasNext(); )
			((DecimalField) i.next()).setEditable(onOff);

		// change the colors

		Color bg = ((DecimalField) this.fields.get(0)).getBackground();
		Component[] comp = this.getComponents();

		for (int i = 0; i < comp.length; i++)
		{
			if (!(comp[i] instanceof DecimalField))
				comp[i].setBackground(bg);
		}

		this.setBackground(bg);
	}

	@Override
	public final void setEnabled(boolean onOff)
	{
		Component[] comp = this.getComponents();

		for (int i = 0; i < comp.length; i++)
			comp[i].setEnabled(onOff);

		// The panel background follows the first segment's, which may have changed with its
		// enabled state.
		this.setBackground(((DecimalField) this.fields.get(0)).getBackground());
	}

	// --------------------------------------------------------------------
	// implements KeyListener
	// --------------------------------------------------------------------

	public final void keyPressed(KeyEvent e)
	{
		DecimalField field = (DecimalField) e.getSource();

		switch (e.getKeyCode())
		{
			case KeyEvent.VK_LEFT:
			{
				// Leaving only happens when the caret is already at the start, so inside a segment
				// the left key still moves the caret normally; consume keeps the field from also
				// acting on the key.
				if (field.getCaretPosition() == 0)
				{
					moveFocus(field, -1);
					e.consume();
				}
			}	break;

			// up is handled like left
			case KeyEvent.VK_UP:
			{
				// The event's key code is rewritten and the method re-entered, so up follows
				// exactly the same caret-at-start rule as left.
				e.setKeyCode(KeyEvent.VK_LEFT);
				keyPressed(e);
			}	break;

			case KeyEvent.VK_RIGHT:
			{
				// Right leaves only from the end of the text, and the next segment gets its caret
				// at position 0.
				if (field.getCaretPosition() == field.getDocument().getLength())
				{
					moveFocus(field, 1);
					e.consume();
				}
			}	break;

			// down is handled like right
			case KeyEvent.VK_DOWN:
			{
				e.setKeyCode(KeyEvent.VK_RIGHT);
				keyPressed(e);
			}	break;
		}
	}

	/**
	 * Implementation of interface method keyTyped().<br/>
	 * Empty method body.
	 * 
	 * @param e Information about the keyboard event.
	 */
	public final void keyTyped(KeyEvent e)
	{
	}

	/**
	 * Implementation of interface method keyReleased().<br/>
	 * Empty method body.
	 * 
	 * @param e Information about the keyboard event.
	 */
	public final void keyReleased(KeyEvent e)
	{
	}
}
