package com.cytaria.polarplusmanager.userinterface;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Shows a tree-table model as a table: one row per visible row of the tree. Rows change when the
 * tree expands or collapses, or when the model reports a change.
 */
public class EntryTableModel extends AbstractTableModel {

    public final TreeTableModel tableModel;
    private final JTree tree;

    public EntryTableModel(TreeTableModel treeTableModel, JTree tree) {
        this.tableModel = treeTableModel;
        this.tree = tree;

        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                fireTableDataChanged();
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                fireTableDataChanged();
            }
        });

        // The tree updates its rows on the same events, so the table is told afterwards.
        treeTableModel.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            public void treeNodesInserted(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            public void treeStructureChanged(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }
        });
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    public int getRowCount() {
        return tree.getRowCount();
    }

    /** The tree node shown in the row, or null past the last row. */
    public Object getRow(int row) {
        TreePath treePath = tree.getPathForRow(row);
        return treePath == null ? null : treePath.getLastPathComponent();
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(getRow(row), column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(getRow(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, getRow(row), column);
    }

    private void delayedFireTableDataChanged() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fireTableDataChanged();
            }
        });
    }
}
