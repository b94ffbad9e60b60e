/*
 * Shows the service id and type pairs of a ServiceListDescriptor in a read-only two-column table
 * with sorting turned on for the id column. populateTable copies each descriptor entry into a row
 * object through the model. commitValue clears the descriptor and writes the rows back in the
 * table's row order. The panel has no editing controls, so isInputValid always returns true and
 * setEnabled does nothing.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.application.user.SortableTableModel;
import zenraro.tables.descriptor.IdAndTypeEntry;
import zenraro.tables.descriptor.ServiceDescriptor;
import zenraro.tables.descriptor.ServiceListDescriptor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class ServiceListPanel extends AbstractFieldPanel 
{
	private  ServiceTableModel serviceTableModel;
	private  JTable 			serviceTable;
	private  JScrollPane 		scrollPane;
	private  ServiceListDescriptor descriptor;
	
	public ServiceListPanel(ServiceListDescriptor descriptor, byte mode)
	{
		super(mode);
		try
		{
			this.descriptor = descriptor;
			
			buildComponents();
			populateTable();
		}
		catch(Exception exc)
		{
		}
	}
	
	/**
	 * Table model whose rows are ServiceListEntry objects; no cell can be edited, so the table
	 * only displays.
	 */
	private final class ServiceTableModel extends SortableTableModel
	{
		private String[] columnNames = {"Service Id", "Service Type"};
		private Class[]  columnTypes = {String.class, String.class};
		{
			super.columnNames = columnNames;
			super.columnClasses = columnTypes;
		}
		@Override
		protected final Object getCellValue(int row, int col)
		{
			String retval = null;
			ServiceListEntry rowData = (ServiceListEntry)rows.get(row);
			switch(col)
			{
			case 0:
				// Masking with 0xFFFF shows the id as unsigned, so an id stored as -1 appears as
				// 65535.
				retval = Integer.toString(rowData.getServiceId() & 0xFFFF);
				break;
			case 1:
				// The type column shows the name from ServiceDescriptor, not the raw number.
				retval = ServiceDescriptor.getServiceTypeName(rowData.getServiceType());
				break;
			}
			return retval;
		}
		public final ServiceListEntry getEntry(int row)
		{
			return (ServiceListEntry)super.getRow(row);
		}
		public final void addEntry(ServiceListEntry newEntry)
		{
			rows.add(newEntry);
			invalidateSort();
			fireTableDataChanged();
		}
		@Override
		public final boolean isCellEditable(int row, int col)
		{
			return false;
		}
	}
	
	private void buildComponents()
	{
		serviceTableModel = new ServiceTableModel();
		
		serviceTable = new JTable(serviceTableModel);
		scrollPane = new JScrollPane(serviceTable);
		scrollPane.getViewport().setBackground(Color.white);
		scrollPane.setPreferredSize(new Dimension(100, 70));
		
		serviceTable.getTableHeader().setReorderingAllowed(false);
		serviceTableModel.toggleSort(0);
		
		setLayout(new GridBagLayout());
		setOpaque(false);
		
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
	}
	
	private void populateTable()
	{
		Vector entries = descriptor.getEntries();
		Iterator iterator = entries.iterator();
		while(iterator.hasNext())
		{
			IdAndTypeEntry entry = (IdAndTypeEntry)iterator.next();
			ServiceListEntry newRow = new ServiceListEntry(this, entry.getId(), entry.getType());
			serviceTableModel.addEntry(newRow);
		}
	}
	
	@Override
	public final boolean isInputValid()
	{
		return true;
	}
	
	@Override
	public final void commitValue() 
	{
		// With no descriptor, a new empty one is created so the rows have somewhere to go.
		if(descriptor == null)
			descriptor = new ServiceListDescriptor();
		// Clearing first means the descriptor ends up with exactly one entry per table row, so
		// committing twice does not duplicate entries.
		descriptor.clear();
		for(int i = 0; i < serviceTable.getRowCount(); i++)
		{
			ServiceListEntry entry = serviceTableModel.getEntry(i); 
			descriptor.addEntry(entry.getServiceId(), entry.getServiceType());
		}
	}
	
	@Override
	public final void setEnabled(boolean val)
	{
	}
}
