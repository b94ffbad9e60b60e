/*
 * Draws list and combo-box cells. For a ServiceDescriptor value it keeps the label built by the
 * inherited ComboRenderer but replaces its text with the id in hex followed by the name; any other
 * value keeps the superclass text.
 */
package com.cytaria.polarplusmanager.userinterface.simulcrypt;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;

public final class SimulcryptCellRenderer extends ComboRenderer {
	
	public SimulcryptCellRenderer() {
		super(false);
	}

	public SimulcryptCellRenderer(boolean blackText) {
		super(blackText);
	}
	
	@Override
	public final Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
	{
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		
		if (value instanceof ServiceDescriptor) {
			ServiceDescriptor service = (ServiceDescriptor) value;
			// Integer.toHexString writes lowercase digits with no leading zeros, so an id of 26
			// named N shows as "0x1a (N)".
			label.setText("0x" + Integer.toHexString(service.getId()) + " (" + service.getName() + ")");
		}
		
		return label;
	}

}
