/*
 * Edits the conditional-access descriptors of a descriptor table. bind loads every tag-9
 * descriptor into a one-column table and selects the first row. Each selection change shows that
 * descriptor in the detail panel below, first committing the previous descriptor's edits, or
 * refusing to move while they are invalid. The add and remove buttons change only the rows. build
 * later writes the rows back into the bound table, and reset reloads them from it.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.DescriptorTable;
import zenraro.tables.Table;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class CaDescriptorListPanel extends AbstractDescriptorPanel
{
	private static final String[] columnNames = {"Ca Descriptor "};
	private static final Class[] columnClasses = {String.class};
	private DescriptorTableModel model = new DescriptorTableModel(columnNames, columnClasses);
	private JTable table = new JTable(model);
	private JScrollPane scrollPane = new JScrollPane(table);
	/**
	 * Created in initComponents because it needs the kind passed to the superclass constructor.
	 */
	private CaDescriptorPanel detailPanel = null;
	private JButton addButton = new JButton();
	private JButton removeButton = new JButton();
	/**
	 * The descriptor currently shown in detailPanel, or null when none is. commitDetail and
	 * isDataValid act only when it is set.
	 */
	private ConditionalAccessDescriptor selected = null;

public CaDescriptorListPanel(byte kind)
{
	super(kind);
	try
	{
		initComponents();
		applyReadOnly();
	}
	catch(Exception e)
	{
	}
	
}

private void initComponents()
{
	table.getTableHeader().setReorderingAllowed(false);
	ListSelectionModel selectionModel = null;
	selectionModel = table.getSelectionModel();
	selectionModel.addListSelectionListener(
		new ListSelectionListener()
		{
			public final void valueChanged(ListSelectionEvent event)
			{
				onSelectionChanged(event);
			}
		}
	);
	
	scrollPane.getViewport().setBackground(Color.white);
	scrollPane.setPreferredSize(new Dimension(300, 100));
	detailPanel = new CaDescriptorPanel(kind);
	detailPanel.setBorder(new TitledBorder("Ca Descriptor Information"));
	addButton.setText("Add Ca Descriptor");
	addButton.addActionListener(
		new ActionListener()
		{
			public final void actionPerformed(ActionEvent event)
			{
				addEntry();
			}
		}
	);
	removeButton.setText("Remove Ca Descriptor");
	removeButton.addActionListener(
		new ActionListener()
		{
			public final void actionPerformed(ActionEvent event)
			{
				 removeSelected();
			}
		}
	);
	this.setLayout(new GridBagLayout());

	// The table spans two grid rows beside the stacked buttons, and the detail panel takes the
	// full width below them.
	this.add(scrollPane, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 0, 0), 0, 0));
	this.add(addButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.5, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(2, 2, 0, 0), 0, 0));
	this.add(removeButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.5, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(2, 2, 0, 0), 0, 0));
	this.add(detailPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
}

private void applyReadOnly()
{
	// 102: view mode
	if (kind == 102)
	{
		addButton.setVisible(false);
		removeButton.setVisible(false);
	}
}

private void commitDetail()
{
	if (selected != null)
		detailPanel.commitValue();
}

/**
 * The new row is appended and then selected. That selection goes through onSelectionChanged, so if
 * the previous descriptor's input is invalid the selection is pushed back, but the new row stays.
 */
private void addEntry()
{
	ConditionalAccessDescriptor d = new ConditionalAccessDescriptor();
	model.addDescriptor(d);
	int row = model.indexOf(d);
	table.setRowSelectionInterval(row, row);
	Rectangle rect = table.getCellRect(row, 0, true);
	table.scrollRectToVisible(rect);
}

private void removeSelected()
{
	int[] rows = table.getSelectedRows();
	// Rows are removed from the highest index down so the indices still to be removed do not
	// shift. For rows {1, 3}, 3 goes first and then 1; going forward, old row 3 would have become
	// row 2.
	for (int i = rows.length-1; i >= 0; i--)
		model.removeRowAt(rows[i]);
	if (table.getRowCount() > 0)
	{
		// If the shown descriptor was removed, model.indexOf(selected) returns -1 in
		// onSelectionChanged, so nothing is committed into the removed descriptor.
		table.setRowSelectionInterval(0, 0);
		Rectangle rect = table.getCellRect(0, 0, true);
		table.scrollRectToVisible(rect);
	}
	else
	{
		// With no rows left, the detail panel is cleared so it no longer edits a removed
		// descriptor.
		selected = null;
		detailPanel.setDescriptor(null);
	}
}

private void onSelectionChanged(ListSelectionEvent event)
{
	// Only the final event of a selection gesture is handled.
	if (event.getValueIsAdjusting())
		return;
	int row = table.getSelectedRow();
	// -1 means no row is selected, for example right after rows are cleared.
	if (row == -1)
		return;
	ConditionalAccessDescriptor tmp = (ConditionalAccessDescriptor) model.getDescriptor(row);
	// Nothing is done when the row holds the descriptor already shown.
	if (!tmp.equals(selected))
	{
		int index = model.indexOf(selected);
		// -1 means there was no earlier descriptor, or it is no longer in the model, so there is
		// nothing to commit.
		if (index != -1)
		{
			// keep the previous row selected while its data is invalid
			if (this.isDataValid())
				commitDetail();
			else
			{
				// Re-selecting the old row fires this handler again. That event finds the old
				// descriptor still selected and so does nothing, which keeps it shown.
				table.setRowSelectionInterval(index, index);
				return;
			}
		}
		selected = tmp;
		detailPanel.setDescriptor(selected);
	}
}

@Override
public final void bind(Table descriptor, ServiceTableCache tableCache)
{
	// Stored for reset and build, which read them later; the Table must be a DescriptorTable.
	this.descriptor = descriptor;
	this.cache = tableCache;
	DescriptorTable descriptorTable = (DescriptorTable) descriptor;
	DescriptorList list = descriptorTable.getDescriptors();
	// 9: CA descriptor tag
	Vector descriptors = list.findAll((byte) 9);
	ListIterator iter = descriptors.listIterator();
	while (iter.hasNext())
	{
		BaseDescriptor descData = (BaseDescriptor) iter.next();
		ConditionalAccessDescriptor driver = (ConditionalAccessDescriptor) descData;
		model.addDescriptor(driver);
	}
	// Selecting the first row loads it into the detail panel through the selection listener.
	if (table.getRowCount() > 0)
		table.setRowSelectionInterval(0, 0);
}

@Override
public final void reset()
{
	// Needs an earlier bind. Edits not yet committed from the detail panel are dropped, since
	// commitDetail is not called.
	DescriptorTable descriptor = (DescriptorTable) this.descriptor;
	model.clearRows();
	// Cleared before any row is selected again, so that selection commits nothing.
	selected = null;
	detailPanel.setDescriptor(null);
	DescriptorList list = descriptor.getDescriptors();
	// 9: CA descriptor tag
	Vector descriptors = list.findAll((byte) 9);
	ListIterator iter = descriptors.listIterator();
	while (iter.hasNext())
	{
		BaseDescriptor descData = (BaseDescriptor) iter.next();
		ConditionalAccessDescriptor driver = (ConditionalAccessDescriptor) descData;
		model.addDescriptor(driver);
	}
	if (table.getRowCount() > 0)
		table.setRowSelectionInterval(0, 0);
}

@Override
public final boolean isDataValid()
{
	boolean result = true;
	// With nothing selected there is no input to check, so the data counts as valid.
	if (selected != null)
		result = detailPanel.isInputValid();
	return result;
}

@Override
public final void build()
{
	// Commits pending detail edits first so they are included. The table's descriptor list is then
	// replaced by one holding its other descriptors followed by the rows, in row order.
	commitDetail();
	DescriptorTable descriptorTable = (DescriptorTable) descriptor;
	DescriptorList list = descriptorTable.getDescriptors().clone();
	// 9: CA descriptor tag
	list.removeByTag((byte) 9);
	for (int i = 0; i < table.getRowCount(); i++)
		list.add((ConditionalAccessDescriptor) model.getDescriptor(i));
	// The table itself is changed only here; until then only its descriptor objects are edited.
	descriptorTable.setDescriptors(list);
}
}
