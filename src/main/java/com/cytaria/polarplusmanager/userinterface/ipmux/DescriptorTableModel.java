/*
 * Table model that lists BaseDescriptor objects, one per row, and shows each through its toString
 * in every column. Rows live in the inherited rows list. Adding one invalidates the sort and fires
 * a full data change so that views refresh.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.application.user.SortableTableModel;
import zenraro.tables.descriptor.BaseDescriptor;

public final class DescriptorTableModel extends SortableTableModel {

	public DescriptorTableModel() {
		String[] _columns = new String[] {"Descriptor"};
		Class[] _classes = new Class[] {String.class};
		columnNames = _columns;
		columnClasses = _classes;
	}

	public DescriptorTableModel(String[] columns, Class[] classes) {
		columnNames = columns;
		columnClasses = classes;
	}

	@Override
	protected final Object getCellValue(int row, int column) {
		BaseDescriptor _descriptor = (BaseDescriptor)rows.get(row);
		return _descriptor.toString();
	}

	public final void addDescriptor(BaseDescriptor descriptor){
		rows.add(descriptor);
		invalidateSort();
		fireTableDataChanged();
	}

	public final BaseDescriptor getDescriptor(int row){
		return (BaseDescriptor)super.getRow(row);
	}

	/**
	 * Linear scan that compares each row from getDescriptor with equals. It returns the first
	 * matching index, or -1 when no row matches.
	 */
	public final int indexOf(BaseDescriptor descriptor) {
		for (int i = 0; i < getRowCount(); i++){
			BaseDescriptor _other = getDescriptor(i);
			if (_other.equals(descriptor))
				return i;
		}
		return -1;
	}
}
