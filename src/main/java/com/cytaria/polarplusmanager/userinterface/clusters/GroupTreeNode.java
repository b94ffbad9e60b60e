package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;

import javax.swing.tree.DefaultMutableTreeNode;

final class GroupTreeNode extends DefaultMutableTreeNode
{
	public GroupTreeNode(RoutingTable group)
	{
		super(group);
	}
	
	public RoutingTable getGroup()
	{
		return (RoutingTable)userObject;
	}
	
	public final String toString()
	{
		RoutingTable group = getGroup();
		String str = null;
		String tab = new String("                                   ");
		
		// Kind 2 with version 255 gives "Group 2 (0xff)", then ten spaces.
		str = new String("Group " + Integer.toString(group.getKind()));
		str = str.concat(" (0x" + Long.toHexString(group.getVersion()) + ")");
		str = str.concat(tab.substring(0, 10));
		
		// Expects a ServiceInfoTreeNode parent holding a ClusterDevice. Any failure, such as no parent
		// or a wrong type, appends " --- " instead of a role. A group that is neither primary nor
		// secondary gets no role.
		try
		{
			ServiceInfoTreeNode node = (ServiceInfoTreeNode)this.getParent();
			ClusterDevice cluster = (ClusterDevice)node.getItem();
			
			if (group.equals(cluster.getPrimary()))
				str = str.concat("  MAIN ");
			else if (group.equals(cluster.getSecondary()))
				str = str.concat(" RESERVE ");				
		}
		catch (Exception ex) {str = str.concat(" --- ");}
		
		return str;	
	}
}
