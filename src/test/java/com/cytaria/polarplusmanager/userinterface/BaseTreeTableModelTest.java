/*
 * Checks two tree-table models. A one-column model whose rows show plain strings tests header
 * sorting: the first toggle sorts ascending (order 1), the second descending (order 2), and -1
 * clears the order to 0. The component tree model is checked to list a service's components once
 * after the service is refreshed.
 */
package com.cytaria.polarplusmanager.userinterface;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import zenraro.application.user.StreamAddress;
import zenraro.application.user.StreamInfo;

/**
 * Sorting of the tree-table views by a column header click (toggleSort).
 */
public class BaseTreeTableModelTest {

    /** One text column; each row shows its item. */
    private static final class NameModel extends BaseTreeTableModel {
        /**
         * There is a single column, so every row is read through column 0.
         */
        public int countColumns() {
            return 1;
        }

        public Object getColumnValue(Object node, int column) {
            return ((DeviceTreeNode) node).getItem();
        }

        void add(String name) {
            root.addChild(new DeviceTreeNode(name));
        }

        /**
         * Joins the column-0 value of each root child in the order the model presents them. Before
         * any sort this gives "bca", which is insertion order.
         */
        String rows() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < getChildCount(root); i++) {
                sb.append(getValueAt(getChild(root, i), 0));
            }
            return sb.toString();
        }
    }

    @Test
    public void toggleSortOrdersRowsAndKeepsNewRowsInOrder() {
        NameModel model = new NameModel();
        model.add("b");
        model.add("c");
        model.add("a");
        assertEquals("bca", model.rows());

        model.toggleSort(0);
        assertEquals("abc", model.rows());
        assertEquals(1, model.getSortOrder(0));

        model.toggleSort(0);
        assertEquals("cba", model.rows());
        assertEquals(2, model.getSortOrder(0));

        // A row added while sorted goes to its place.
        model.add("bb");
        // Descending string order puts "bb" between "c" and "b", because "b" is a prefix of "bb"
        // and so sorts lower: c > bb > b > a.
        assertEquals("cbbba", model.rows());

        // -1 stops sorting: rows stay where they are, new ones go last.
        model.toggleSort(-1);
        assertEquals(0, model.getSortOrder(0));
        model.add("z");
        assertEquals("cbbbaz", model.rows());
    }

    @Test
    public void refreshingAServiceListsEachComponentOnce() {
        ComponentTreeModel model = new ComponentTreeModel();
        StreamInfo service = new StreamInfo();
        service.getStreamAddresses().add(new StreamAddress(2, 0x100));
        service.getStreamAddresses().add(new StreamAddress(4, 0x101));
        service.getStreamAddresses().add(new StreamAddress(3, 0x102));
        model.addService(service);
        Object serviceNode = model.getChild(model.getRoot(), 0);
        // Three stream addresses give three component children under the one service node.
        assertEquals(3, model.getChildCount(serviceNode));

        model.refreshChildren(service);
        // The count must still be 3 after the refresh; a refresh that appended the components
        // again would give 6.
        assertEquals(3, model.getChildCount(serviceNode));
    }
}
