/*
 * Adapts a tree of DeviceTreeNode objects to a tree-table model whose column names and classes are
 * fixed at construction. Each direct child of the root wraps one RowItem. setDevices replaces all
 * children and addDevice appends one; removeDevice and updateDevice find the first child whose
 * item equals the argument and fire the matching event with the root path and that child's index.
 */
package com.cytaria.polarplusmanager.userinterface;

import zenraro.application.user.RowItem;

import java.util.Enumeration;
import java.util.Vector;

public abstract class AbstractDeviceTreeModel extends BaseTreeTableModel {

    /**
     * The length of columnNames sets the column count, and columnClasses is indexed in parallel,
     * so it needs an entry for every column index.
     */
    protected String[] columnNames = null;
    protected Class[] columnClasses = null;
    protected boolean dirty = false;

    public AbstractDeviceTreeModel(String[] columnNames, Class[] columnTypes) {
        super();
        this.columnNames = columnNames;
        this.columnClasses = columnTypes;
    }

    /**
     * A status of 2, 3 or 5 makes the row unselectable; any other status, including values not
     * listed, is selectable.
     */
    public final boolean isSelectable(Object node) {
        RowItem item = AbstractDeviceTreeModel.deviceOf(node);

        switch (item.getStatus()) {
        case 2:
        case 3:
        case 5:
            return false;
        }

        return true;
    }

    public Object getChild(Object parent, int index) {
        DeviceTreeNode parentNode = (DeviceTreeNode) parent;
        return parentNode.getChildAt(index);
    }

    public int getChildCount(Object parent) {
        DeviceTreeNode parentNode = (DeviceTreeNode) parent;
        return parentNode.getChildCount();
    }

    @Override
    public final Class getColumnClass(int column) {
        return this.columnClasses[column];
    }

    public final int getColumnCount() {
        return this.columnNames.length;
    }

    public final String getColumnName(int column) {
        return this.columnNames[column];
    }

    /**
     * Returns null for a null argument; any other object is cast straight to DeviceTreeNode and
     * its item to RowItem, unlike getRowItem, which checks both types first.
     */
    protected static RowItem deviceOf(Object o) {
        RowItem item = null;
        if (o != null) {
            DeviceTreeNode node = (DeviceTreeNode) o;
            item = (RowItem) node.getItem();
        }
        return item;
    }

    /**
     * The RowItem a node holds, or null when the node is not a tree node or holds anything else.
     */
    protected static RowItem getRowItem(Object o) {
        if (o instanceof DeviceTreeNode && ((DeviceTreeNode) o).getItem() instanceof RowItem) {
            return (RowItem) ((DeviceTreeNode) o).getItem();
        }
        return null;
    }

    /**
     * The root is cleared before rebuilding, and one structure-changed event for the root follows,
     * so views reload the whole list rather than getting per-node inserts; an empty vector leaves
     * the root childless.
     */
    public void setDevices(Vector devices) {
        RowItem item;
        DeviceTreeNode root = (DeviceTreeNode) this.getRoot();
        root.clearChildren();

        for (int i = 0; i < devices.size(); ++i) {
            item = (RowItem) devices.get(i);
            root.addChild(new DeviceTreeNode(item));
        }

        super.fireTreeStructureChanged(this, root.getPath(), null, null);
    }

    public void addDevice(RowItem device) {
        DeviceTreeNode root = (DeviceTreeNode) this.getRoot();

        root.addChild(new DeviceTreeNode(device));

        super.fireTreeStructureChanged(this, root.getPath(), null, null);
    }

    public void removeDevice(RowItem toRemove) {
        final int[] indices = new int[1];
        DeviceTreeNode root = (DeviceTreeNode) this.getRoot();
        Enumeration children = root.children();

        while (children.hasMoreElements()) {
            DeviceTreeNode node = (DeviceTreeNode) children.nextElement();
            RowItem item = AbstractDeviceTreeModel.deviceOf(node);

            if (item.equals(toRemove)) {
                // The index is read before removeChildAt shifts later children down; the break
                // means only the first match is removed.
                indices[0] = root.getIndex(node);
                root.removeChildAt(indices[0]);
                super.fireTreeNodesRemoved(this, root.getPath(), indices,
                        new Object[] { node });
                break;
            }
        }
    }

    public void updateDevice(RowItem toUpdate) {
        final int[] indices = new int[1];
        DeviceTreeNode root = (DeviceTreeNode) this.getRoot();

        Enumeration children = root.children();

        while (children.hasMoreElements()) {
            DeviceTreeNode node = (DeviceTreeNode) children.nextElement();
            RowItem item = AbstractDeviceTreeModel.deviceOf(node);

            // The node stays in place and only a changed event fires, so views repaint that row
            // from the item's current state.
            if (item.equals(toUpdate)) {
                indices[0] = root.getIndex(node);
                super.fireTreeNodesChanged(this, root.getPath(), indices,
                        new Object[] { node });
                break;
            }
        }
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    public final void clearDirty() {
        this.dirty = false;
    }
}
