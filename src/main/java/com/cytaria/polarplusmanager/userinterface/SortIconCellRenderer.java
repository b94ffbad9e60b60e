/*
 * Wraps another header renderer and adds a sort-direction icon to the right of the text. The icon
 * is chosen only when the table model is an EntryTableModel whose tableModel is a
 * BaseTreeTableModel; its sort order for the column picks ascending (1) or descending (2). Other
 * orders and other models clear the icon, and non-label components are returned unchanged.
 */
package com.cytaria.polarplusmanager.userinterface;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public final class SortIconCellRenderer
    implements TableCellRenderer
{
    private TableCellRenderer delegate;

    private ImageIcon ascendingIcon;
    private ImageIcon descendingIcon;

    public SortIconCellRenderer(
        TableCellRenderer delegate)
    {
        this.delegate = delegate;

        // Paths are resolved relative to MainFrame2's package, and both icons are loaded once per
        // renderer.
        ascendingIcon = new ImageIcon(MainFrame2.class.getResource("images/Ascending.gif"));
        descendingIcon = new ImageIcon(MainFrame2.class.getResource("images/Descending.gif"));
    }
    
    public final Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column)
    {
        Component component = delegate.getTableCellRendererComponent(
            table,
            value,
            isSelected,
            hasFocus,
            row,
            column);

        if (component instanceof JLabel)
        {
            try
            {
                JLabel label = (JLabel)component;
                label.setHorizontalTextPosition(SwingConstants.LEFT);

                // The view column is converted to the model column so that a column dragged to a
                // new position still shows its own sort state.
                int modelColumn = table.convertColumnIndexToModel(column);

                ImageIcon icon = null;

                if (table.getModel() instanceof EntryTableModel)
                {
                    EntryTableModel model = (EntryTableModel)table.getModel();

                    if (model.tableModel instanceof BaseTreeTableModel)
                    {
                        BaseTreeTableModel baseModel = (BaseTreeTableModel)model.tableModel;

                        // 1 = ascending, 2 = descending.
                        switch (baseModel.getSortOrder(modelColumn))
                        {
                        case 1:
                            icon = ascendingIcon;
                            break;
                        case 2:
                            icon = descendingIcon;
                            break;
                        default:
                            break;
                        }
                    }
                }
                // A null icon clears one left from an earlier call, because the delegate may
                // return the same label for every header cell. Any exception leaves the label as
                // configured so far.
                label.setIcon(icon);
            }
            catch (Exception e)
            {}
        }

        return component;
    }
}
