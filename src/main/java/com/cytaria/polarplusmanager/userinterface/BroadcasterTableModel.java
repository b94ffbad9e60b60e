package com.cytaria.polarplusmanager.userinterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

/**
 * A table whose tree column is drawn by a JTree (a HighlightedTable), so the rows of a
 * tree-table model can be expanded and collapsed in place. Rows are the visible rows of the tree.
 */
public class BroadcasterTableModel extends JTable {

    protected StyledTableBase tree;

    public BroadcasterTableModel(TreeTableModel treeTableModel) {
        super();
        tree = new HighlightedTable(treeTableModel, this);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        super.setModel(new EntryTableModel(treeTableModel, tree));
        setDefaultRenderer(TreeTableModel.class, tree);
        setDefaultEditor(TreeTableModel.class, new TreeClickEditor());
        setShowGrid(false);
        setRowHeight(tree.getRowHeight() > 0 ? tree.getRowHeight() : 18);
    }

    /** Shows another tree-table model in the same table. */
    public void setSourceModel(TreeTableModel treeTableModel) {
        tree.setModel(treeTableModel);
        super.setModel(new EntryTableModel(treeTableModel, tree));
    }

    public JTree getTree() {
        return tree;
    }

    /** The item (the node's user object) shown in the row, or null. */
    public Object getItemAt(int row) {
        Object node = ((EntryTableModel) getModel()).getRow(row);
        if (node instanceof DefaultMutableTreeNode) {
            return ((DefaultMutableTreeNode) node).getUserObject();
        }
        return node;
    }

    /** The row that shows the item, or -1. */
    public int indexOfItem(Object item) {
        for (int row = 0; row < getRowCount(); row++) {
            Object o = getItemAt(row);
            if (o != null && o.equals(item)) {
                return row;
            }
        }
        return -1;
    }

    @Override
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if (tree != null && tree.getRowHeight() != rowHeight) {
            tree.setRowHeight(rowHeight);
        }
    }

    /**
     * The tree that draws the tree column. It is as tall as the table and is shifted so the row
     * being drawn shows in the cell.
     */
    public class StyledTableBase extends JTree implements TableCellRenderer {

        protected int rowIndex;

        public StyledTableBase(TreeModel model) {
            super(model);
        }

        @Override
        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, BroadcasterTableModel.this.getHeight());
        }

        @Override
        public void paint(Graphics g) {
            g.translate(0, -rowIndex * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Color background = isSelected ? table.getSelectionBackground() : table.getBackground();
            setBackground(background);
            rowIndex = row;
            return this;
        }
    }

    /**
     * Never edits; passes mouse presses on the tree column to the tree, so clicks on the handles
     * expand and collapse rows.
     */
    private class TreeClickEditor extends AbstractCellEditor implements TableCellEditor {

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {
            return tree;
        }

        public Object getCellEditorValue() {
            return null;
        }

        @Override
        public boolean isCellEditable(EventObject e) {
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) e;
                for (int column = getColumnCount() - 1; column >= 0; column--) {
                    if (getColumnClass(column) == TreeTableModel.class) {
                        MouseEvent newEvent = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(),
                                me.getX() - getCellRect(0, column, true).x, me.getY(), me.getClickCount(),
                                me.isPopupTrigger());
                        tree.dispatchEvent(newEvent);
                        break;
                    }
                }
            }
            return false;
        }
    }
}
