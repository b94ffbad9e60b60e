/*
 * Tree node holding a MappingTable as its user object and labelled "ASI-Switch " plus the table's
 * name; getAsiSwitch casts the object back.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarplusmanager.dao.MappingTable;

import javax.swing.tree.DefaultMutableTreeNode;

final class AsiSwitchTreeNode extends DefaultMutableTreeNode
{
	public AsiSwitchTreeNode(MappingTable swTable)
	{
		super(swTable);
	}
	
	public MappingTable getAsiSwitch()
	{
		return (MappingTable)userObject;
	}
	
	public final String toString()
	{
		MappingTable sw = getAsiSwitch();
		return new String("ASI-Switch " + sw.getName());
	}
}
