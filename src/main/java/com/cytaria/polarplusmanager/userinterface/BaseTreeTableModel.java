package com.cytaria.polarplusmanager.userinterface;

import java.util.Collections;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Base of the tree-table models: a tree of DeviceTreeNode under an empty root, listener
 * bookkeeping, and the sort state (column and order 1 = ascending, 2 = descending, 0 = none)
 * that the nodes use when they are compared. Subclasses supply the columns either through the
 * TreeTableModel methods or through the columnX hooks below.
 */
public abstract class BaseTreeTableModel implements TreeTableModel {

    protected DeviceTreeNode root;
    protected EventListenerList listenerList = new EventListenerList();
    protected int sortColumn = -1;
    protected int sortOrder = 0;

    public BaseTreeTableModel() {
        this.root = new DeviceTreeNode(null);
    }

    /**
     * A node of the tree. Its item is the row object. Children added with addChild keep the
     * model's sort order; compareTo orders two nodes by the value of the sort column.
     */
    public class DeviceTreeNode extends DefaultMutableTreeNode implements Comparable {

        public DeviceTreeNode(Object item) {
            super(item);
        }

        public Object getItem() {
            return userObject;
        }

        @Override
        public DeviceTreeNode getParent() {
            return (DeviceTreeNode) super.getParent();
        }

        /** Inserts the child before the first child that sorts after it, or at the end. */
        public void addChild(DeviceTreeNode child) {
            int index = getChildCount();
            if (sortOrder != 0 && sortColumn != -1) {
                for (int i = 0; i < getChildCount(); i++) {
                    if (child.compareTo(getChildAt(i)) < 0) {
                        index = i;
                        break;
                    }
                }
            }
            insert(child, index);
        }

        /** The removed node keeps its parent, whose path the removal event is fired with. */
        public void removeChildAt(int index) {
            MutableTreeNode child = (MutableTreeNode) getChildAt(index);
            remove(index);
            child.setParent(this);
        }

        public void removeChild(int index) {
            remove(index);
        }

        public void clearChildren() {
            removeAllChildren();
        }

        public Object[] getNodePath() {
            return getPath();
        }

        public Object[] getChildren() {
            return children == null ? new Object[0] : children.toArray();
        }

        /** Sorts the children, and theirs, by the model's sort column. */
        protected void sortChildren() {
            if (children == null) {
                return;
            }
            Vector sorted = new Vector(children);
            if (sortOrder != 0 && sortColumn != -1) {
                Collections.sort(sorted);
            }
            removeAllChildren();
            for (int i = 0; i < sorted.size(); i++) {
                DeviceTreeNode child = (DeviceTreeNode) sorted.get(i);
                add(child);
                child.sortChildren();
            }
        }

        /** Nulls come first; order 2 reverses the comparison. */
        public int compareTo(Object o) {
            if (sortColumn == -1 || sortOrder == 0) {
                return 0;
            }
            Object v1 = getValueAt(this, sortColumn);
            Object v2 = getValueAt(o, sortColumn);
            int comparison;
            if (v1 == null && v2 == null) {
                comparison = 0;
            } else if (v1 == null) {
                comparison = -1;
            } else if (v2 == null) {
                comparison = 1;
            } else if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
                comparison = ((Comparable) v1).compareTo(v2);
            } else {
                comparison = v1.toString().compareTo(v2.toString());
            }
            return sortOrder == 2 ? -comparison : comparison;
        }
    }

    public Object getRoot() {
        return root;
    }

    public Object getChild(Object parent, int index) {
        return ((DeviceTreeNode) parent).getChildAt(index);
    }

    public int getChildCount(Object parent) {
        return ((DeviceTreeNode) parent).getChildCount();
    }

    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i).equals(child)) {
                return i;
            }
        }
        return -1;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /** 1 = ascending, 2 = descending, 0 = the column is not sorted. */
    public int getSortOrder(int column) {
        return column == sortColumn ? sortOrder : 0;
    }

    /**
     * Sorting the same column again flips the order; a new column starts ascending; -1 stops
     * sorting. The rows are re-sorted at once.
     */
    public void toggleSort(int column) {
        if (column == -1) {
            sortOrder = 0;
        } else if (column == sortColumn) {
            sortOrder = sortOrder == 1 ? 2 : 1;
        } else {
            sortColumn = column;
            sortOrder = 1;
        }
        refreshSort();
    }

    public void refreshSort() {
        root.sortChildren();
        fireTreeStructureChanged(this, root.getPath(), null, null);
    }

    // The table asks through the TreeTableModel methods, subclasses answer through either these
    // or the hooks.
    public int getColumnCount() {
        return countColumns();
    }

    public String getColumnName(int column) {
        return columnTitle(column);
    }

    public Class getColumnClass(int column) {
        return columnClass(column);
    }

    public Object getValueAt(Object node, int column) {
        return getColumnValue(node, column);
    }

    public void setValueAt(Object value, Object node, int column) {
        setCellValue(value, node, column);
    }

    /** Only the tree column is editable by default, so that it receives the mouse clicks. */
    public boolean isCellEditable(Object node, int column) {
        return getColumnClass(column) == TreeTableModel.class;
    }

    public int countColumns() {
        return 0;
    }

    public String columnTitle(int column) {
        return "";
    }

    public Class columnClass(int column) {
        return Object.class;
    }

    public Object getColumnValue(Object node, int column) {
        return null;
    }

    public void setCellValue(Object value, Object node, int column) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(0, source, path, childIndices, children);
    }

    protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(1, source, path, childIndices, children);
    }

    protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(2, source, path, childIndices, children);
    }

    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(3, source, path, childIndices, children);
    }

    /** Listeners are told last-added first, as Swing's own models do. */
    private void fire(int kind, Object source, Object[] path, int[] childIndices, Object[] children) {
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                TreeModelListener l = (TreeModelListener) listeners[i + 1];
                switch (kind) {
                case 0:
                    l.treeNodesChanged(e);
                    break;
                case 1:
                    l.treeNodesInserted(e);
                    break;
                case 2:
                    l.treeNodesRemoved(e);
                    break;
                default:
                    l.treeStructureChanged(e);
                    break;
                }
            }
        }
    }
}
