package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarplusmanager.dao.DeviceProperties;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Cluster service {@link DefaultMutableTreeNode} implementation.
 */
final class ClusterTreeNode extends DefaultMutableTreeNode {
	/**
	 * Default constructor.
	 * @param data data of the node
	 */
	public ClusterTreeNode(final DeviceProperties data) {
		super(data);
	}

	/**
	 * Returns the node's data.
	 */
	private DeviceProperties getData() {
		// The user object must be a DeviceProperties, or this cast throws.
		return (DeviceProperties) userObject;
	}

	/**
	 * Return a string representation of this node.
	 */
	@Override
	public final String toString() {
		DeviceProperties data = getData();
		String retVal = data.getName();
		// With tag 1, owner 2 and label "dB", this appends "   (1 dB - 2 dB)" to the name.
		if ((data.getTag() != null) && (data.getOwner() != null)) {
			retVal += "   (" + data.getTag().toString() + " " + data.getLabel() + " - " + data.getOwner().toString() + " " + data.getLabel() + ")";
		}
		if (data.getPayload() != null) {
			retVal += "   " + data.getPayload().toString() + " " + data.getLabel();
		}

		return retVal;
	}
}
