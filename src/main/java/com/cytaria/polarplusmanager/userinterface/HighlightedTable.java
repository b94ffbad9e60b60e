/*
 * Renders a cell by returning this component after storing the row index and switching its
 * background between the table's selection and normal colour; a DeviceTreeCellRenderer is
 * installed through setCellRenderer at construction.
 */
package com.cytaria.polarplusmanager.userinterface;

import java.awt.Component;

import javax.swing.JTable;

public final class HighlightedTable
    extends BroadcasterTableModel.StyledTableBase
{
    public HighlightedTable(TreeTableModel model, BroadcasterTableModel outer)
    {
        // StyledTableBase is an inner class of BroadcasterTableModel, so outer.super(model) calls
        // its constructor with outer as the enclosing instance.
        outer.super(model);
        
        setCellRenderer(new DeviceTreeCellRenderer());
    }

    @Override
    public final Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column)
    {
        this.rowIndex = row;
        
        table.getRowHeight(row);
        
        if (isSelected)
        {
            setBackground(table.getSelectionBackground());
        }
        else
        {
            setBackground(table.getBackground());
        }
        
        return this;
    }
}
