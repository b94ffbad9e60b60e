/*
 * Extends the Swing tree model with column count, names and classes, plus cell values read and
 * written per node and column.
 */
package com.cytaria.polarplusmanager.userinterface;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {
    int getColumnCount();

    String getColumnName(int column);

    Class getColumnClass(int column);

    Object getValueAt(Object treeNode, int column);

    boolean isCellEditable(Object treeNode, int column);

    void setValueAt(Object aValue, Object treeNode, int column);
}
