package com.cytaria.polarplusmanager.userinterface;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a device cell as the host address of the device; empty for no device.
 */
public class HostCellRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		String text = "";
		if (value instanceof AbstractDevice && ((AbstractDevice) value).getAddress() != null) {
			text = ((AbstractDevice) value).getAddress().getHostAddress();
		}
		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}
}
