/*
 * Renders address entries in a Swing list. For an EntryList, the default text is replaced with the
 * first range's host address plus either one port or a port span, chosen by the type of the
 * entry's owner. Selection only switches the foreground between white and black. The darkText flag
 * makes getForeground report black whatever was set.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.CopyableValue;
import com.cytaria.polarplusmanager.dao.Priority;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows an EntryList as "host:port" when its owner is a ServiceTableCache, or as "host:[low -
 * high]" when it is a CopyableValue; any other value keeps the default text.
 */
public final class AddressCellRenderer extends DefaultListCellRenderer {
	//	attributes
	private boolean darkText = false;

	//	construction
	public AddressCellRenderer() {
		super();
	}
	public AddressCellRenderer(boolean darkText) {
		super();
		this.darkText = darkText;
	}

	//	members
	@Override
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The default renderer runs first, so the label already has the list's selection
		// background and the value's plain text; that text stays when the value is not an
		// EntryList.
		JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof EntryList) {
			EntryList entry = (EntryList)value;
			Priority owner = entry.getOwner();
			// The first entry must be an AddressRange; any other type fails this cast.
			AddressRange range = (AddressRange)entry.getFirstEntry();
			String text = range.getAddress().getHostAddress() + ":";
			if (owner instanceof ServiceTableCache) {
				// Masking keeps the low 16 bits, so a port stored as -1 prints as 65535.
				text += Integer.toString(range.getMinPort() & 0xFFFF);
			} else if (owner instanceof CopyableValue) {
				text += "[" + Integer.toString(range.getLowestPort() & 0xFFFF);
				text += " - " + Integer.toString(range.getMaxPort() & 0xFFFF) + "]";
			}
			// An owner of any other type leaves just "host:" with no port part.
			label.setText(text);
		}
		if (isSelected) {
			label.setForeground(Color.white);
		} else {
			label.setForeground(Color.black);
		}
		return label;
	}
	@Override
	public final Color getForeground() {
		if (darkText) {
			return Color.black;
		} else {
			return super.getForeground();
		}
	}
}
