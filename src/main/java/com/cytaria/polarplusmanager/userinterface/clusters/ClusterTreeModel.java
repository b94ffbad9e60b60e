/*
 * Keeps a Swing tree of clusters for display. The root holds one node per ServiceInfo, ordered by
 * mode, and each cluster node holds group, slot or device nodes below it. Every public method
 * first finds the cluster node by scanning the root's children with equals, then changes children
 * and notifies listeners through DefaultTreeModel events. setSlot, setSlotDevices and
 * setClusterContents use the found index without a check, so the cluster must be added first. The
 * slot and group methods also find their child by equality on the RoutingTable or MappingTable it
 * wraps.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressBook;
import com.cytaria.polarplusmanager.dao.DeviceProperties;
import com.cytaria.polarplusmanager.dao.MappingTable;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.ServiceInfo;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public final class ClusterTreeModel extends DefaultTreeModel {
	public ClusterTreeModel() {
		// The root starts as an EmptyTreeNode with no clusters, and every other method casts root
		// to that type.
		super(null);
		setRoot(new EmptyTreeNode());
	}

	/**
	 * Scans the root's children in order, comparing each cluster's item with equals. It returns
	 * that child's position, or -1 when none matches, including when the root is empty. Each child
	 * is cast to ServiceInfoTreeNode, so the root must hold only those.
	 */
	private int indexOfCluster(final ServiceInfo service) {
		int index;
		Enumeration clusters;
		ServiceInfoTreeNode node;

		for (index = -1, clusters = ((EmptyTreeNode) root).children(); clusters.hasMoreElements();) {
			ServiceInfo clusterService;

			if ((clusterService = (node = (ServiceInfoTreeNode) clusters.nextElement()).getItem()).equals(service)) {
				index = root.getIndex(node);
				break;
			}
		}

		return (index);
	}

	/**
	 * Returns the position of the first cluster whose mode is strictly greater than the new one,
	 * or the child count when there is none. Example: modes 1, 2, 2, 5 and a new mode 2 give index
	 * 3, so equal modes stay in order of arrival after the existing ones.
	 */
	private int insertionIndexFor(final ServiceInfo service) {
		int index;
		Enumeration clusters;
		ServiceInfoTreeNode node;

		for (index = 0, clusters = ((EmptyTreeNode) root).children(); clusters.hasMoreElements(); index++) {
			ServiceInfo clusterService;

			if (service.getMode() < (clusterService = (node = (ServiceInfoTreeNode) clusters.nextElement()).getItem()).getMode()) {
				break;
			}
		}

		return (index);
	}

	@SuppressWarnings("unused")
	private int indexOfSlot(final RoutingTable routing, final ServiceInfo service) {
		int index, cluster;

		// The outer for runs at most once and acts as an if. When the cluster is missing the
		// result stays -1; otherwise the inner scan runs and the trailing break ends the loop.
		for (index = -1, cluster = indexOfCluster(service); cluster != -1; ) {
			Enumeration slots;
			GroupTreeNode node;
			ServiceInfoTreeNode clusterNode;
			RoutingTable slotRouting;

			for (slots = (clusterNode = (ServiceInfoTreeNode) ((EmptyTreeNode) root).getChildAt(cluster)).children(); slots.hasMoreElements();) {
				DefaultMutableTreeNode slot;

				// Only GroupTreeNode children are compared, and the first whose group equals
				// routing gives its position within the cluster.
				if (((slot = (DefaultMutableTreeNode) slots.nextElement()) instanceof GroupTreeNode) && (slotRouting = (node = (GroupTreeNode) slot).getGroup()).equals(routing)) {
					index = clusterNode.getIndex(node);
					break;
				}
			}

			break;
		}

		return (index);
	}

	@SuppressWarnings("unused")
	private int indexOfGroup(final MappingTable mapping, final ServiceInfo service) {
		int index, cluster;

		for (index = -1, cluster = indexOfCluster(service); cluster != -1; ) {
			Enumeration groups;
			AsiSwitchTreeNode node;
			ServiceInfoTreeNode clusterNode;
			MappingTable groupMapping;

			for (groups = (clusterNode = (ServiceInfoTreeNode) ((EmptyTreeNode) root).getChildAt(cluster)).children(); groups.hasMoreElements();) {
				DefaultMutableTreeNode group;

				// The inner loop has no break, so when several AsiSwitchTreeNode children match,
				// the last one's position is returned.
				if (((group = (DefaultMutableTreeNode) groups.nextElement()) instanceof AsiSwitchTreeNode) && (groupMapping = (node = (AsiSwitchTreeNode) group).getAsiSwitch()).equals(mapping)) {
					index = clusterNode.getIndex(node);
				}
			}

			break;
		}

		return (index);
	}

	/**
	 * Works only for DefaultMutableTreeNode instances; any other node causes a ClassCastException.
	 */
	public static Object userObjectOf(final TreeNode node) {
		return (((DefaultMutableTreeNode) node).getUserObject());
	}

	public final void addCluster(final ServiceInfo service) {
		int index;
		EmptyTreeNode root;
		ServiceInfoTreeNode node;

		node = new ServiceInfoTreeNode(service);
		// The first cluster is reported as a structure change at index 0, taken from the
		// zero-filled array. Later clusters are inserted in mode order and reported as an
		// insertion at that index.
		if ((root = (EmptyTreeNode) this.root).getChildCount() == 0) {
			root.add(node);
			fireTreeStructureChanged(this, getPathToRoot(root), new int[1], new Object[] { node });
		} else {
			root.insert(node, index = insertionIndexFor(service));
			fireTreeNodesInserted(this, getPathToRoot(root), new int[] { index }, new Object[] { node });
		}
	}

	public final void removeCluster(final ServiceInfo service) {
		int index;
		EmptyTreeNode root;
		ServiceInfoTreeNode node;

		if ((index = indexOfCluster(service)) != -1) {
			// The node is fetched before removal because the removal event must carry the removed
			// child.
			node = (ServiceInfoTreeNode) (root = (EmptyTreeNode) this.root).getChildAt(index);
			root.remove(index);
			fireTreeNodesRemoved(this, getPathToRoot(root), new int[] { index }, new Object[] { node });
		}
	}

	public final void clusterChanged(final ServiceInfo service) {
		int index;
		EmptyTreeNode root;
		ServiceInfoTreeNode node;

		if ((index = indexOfCluster(service)) != -1) {
			node = (ServiceInfoTreeNode) (root = (EmptyTreeNode) this.root).getChildAt(index);
			fireTreeNodesChanged(this, getPathToRoot(root), new int[] { index }, new Object[] { node });
		}
	}

	public final void setSlot(final RoutingTable routing, final ServiceInfo service, final int slot) {
		// Calls with a null argument, or with a slot outside 1 to 2, do nothing.
		if ((routing != null) && (service != null) && (slot >= 1) && (slot <= 2)) {
			EmptyTreeNode root;
			GroupTreeNode node;
			ServiceInfoTreeNode cluster;

			root = (EmptyTreeNode) this.root;
			cluster = (ServiceInfoTreeNode) root.getChildAt(indexOfCluster(service));
			node = new GroupTreeNode(routing);
			// Until the cluster has three children, the new group is appended whatever slot says.
			// From then on it replaces the child at position slot, so position 0 is never replaced
			// here. Example: with three children and slot 2, the third child is swapped.
			if (cluster.getChildCount() < 3) {
				cluster.add(node);
			} else {
				cluster.remove(slot);
				cluster.insert(node, slot);
			}

			nodeStructureChanged(cluster);
		}
	}

	public final void slotChanged(final RoutingTable routing, final ServiceInfo service) {
		int slot;
		EmptyTreeNode root;
		GroupTreeNode node;
		ServiceInfoTreeNode cluster;

		if ((slot = indexOfSlot(routing, service)) != -1) {
			root = (EmptyTreeNode) this.root;
			cluster = (ServiceInfoTreeNode) root.getChildAt(indexOfCluster(service));
			node = (GroupTreeNode) cluster.getChildAt(indexOfSlot(routing, service));
			fireTreeNodesChanged(this, getPathToRoot(cluster), new int[] { slot }, new Object[] { node });
		}
	}

	public final void setSlotDevices(final Enumeration items, final RoutingTable routing, final ServiceInfo service) {
		EmptyTreeNode root;
		GroupTreeNode node;
		ServiceInfoTreeNode cluster;

		root = (EmptyTreeNode) this.root;
		cluster = (ServiceInfoTreeNode) root.getChildAt(indexOfCluster(service));
		node = (GroupTreeNode) cluster.getChildAt(indexOfSlot(routing, service));
		// The group's old devices are dropped and rebuilt in enumeration order. Neither index is
		// checked, so both the cluster and a matching group must exist.
		node.removeAllChildren();
		while (items.hasMoreElements()) {
			node.insert(new SlotDeviceTreeNode((AbstractDevice) items.nextElement()), node.getChildCount());
		}

		nodeStructureChanged(node);
	}

	public final void setClusterContents(final AddressBook digits) {
	    EmptyTreeNode root;
	    ServiceInfoTreeNode cluster;
	    Enumeration items;

	    root = (EmptyTreeNode) this.root;
	    // The address book is itself the cluster's item and is found by equals like any
	    // ServiceInfo.
	    cluster = (ServiceInfoTreeNode) root.getChildAt(indexOfCluster(digits));
	    // Clears every child, including any group or slot nodes. It then adds the getItems
	    // devices as main nodes, followed by the getMappedItems devices.
	    cluster.removeAllChildren();
	    for (items = digits.getItems(); items.hasMoreElements();) {
	    	cluster.insert(new MainDeviceNode((AbstractDevice) items.nextElement(), digits), cluster.getChildCount());
	    }

	    for (items = digits.getMappedItems(); items.hasMoreElements();) {
	    	cluster.insert(new DeviceTreeNode((AbstractDevice) items.nextElement(), digits), cluster.getChildCount());
	    }

	    nodeStructureChanged(cluster);
	}

	public final void addGroup(final MappingTable mapping, final ServiceInfo service) {
		int index;
		EmptyTreeNode root;
		ServiceInfoTreeNode cluster;
		AsiSwitchTreeNode node;

		// Only the first lookup's result is checked, so a call for a missing cluster is ignored.
		if ((index = indexOfCluster(service)) != -1) {
			root = (EmptyTreeNode) this.root;
			cluster = (ServiceInfoTreeNode) root.getChildAt(indexOfCluster(service));
			node = new AsiSwitchTreeNode(mapping);
			// Each mapping key becomes a ClusterTreeNode child, and the whole group goes in front
			// of the cluster's other children at position 0.
			for (Enumeration items = mapping.keys(); items.hasMoreElements();) {
				node.add(new ClusterTreeNode((DeviceProperties) items.nextElement()));
			}
			cluster.insert(node, 0);
			nodeStructureChanged(cluster);
		}
	}

	public final void updateGroup(final MappingTable mapping, final ServiceInfo service) {
		int index;
		EmptyTreeNode root;
		AsiSwitchTreeNode node;
		ServiceInfoTreeNode cluster;

		// Only a group already present is rebuilt. Its children are replaced by one node per
		// current mapping key, and only that group's subtree is reported as changed.
		if ((index = indexOfGroup(mapping, service)) != -1) {
			root = (EmptyTreeNode) this.root;
			node = (AsiSwitchTreeNode) (cluster = (ServiceInfoTreeNode) root.getChildAt(indexOfCluster(service))).getChildAt(index);
			node.removeAllChildren();
			for (Enumeration items = mapping.keys(); items.hasMoreElements();) {
				node.add(new ClusterTreeNode((DeviceProperties) items.nextElement()));
			}
			nodeStructureChanged(node);
		}
	}
}
