/*
 * Renders list entries for combo boxes: a RoutingTable shows as "Group <kind> (0x<version in
 * hex>)", any other value as blanks only, always in Tahoma plain with white on blue when selected
 * and black on white otherwise.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarcommons.ComboRenderer;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;

public final class GroupCellRenderer extends ComboRenderer
{
    public GroupCellRenderer()
    {
        this(false);
    }

    public GroupCellRenderer(boolean schemeSelected)
    {
        super(schemeSelected);
        setOpaque(true);
    }

    public final Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
    {
    	// Every entry starts with a two-space indent, so a value that is not a RoutingTable shows
    	// just those two blanks.
    	String coded = "  ";
        
        try
        {
        	if (value instanceof RoutingTable)
        	{
        		RoutingTable endpoint = (RoutingTable)value;
        		coded += "Group " + endpoint.getKind();
        		// The version is shown in lowercase hex, so a version of 255 gives "(0xff)".
        		coded += " (0x" + Long.toHexString(endpoint.getVersion()) + ")";
        	}
            
    		setText(coded);
    		setFont(UiConstants.tahomaPlainFont);
    		if (isSelected)
    		{
    			setBackground(UiConstants.blueColor);
    			setForeground(Color.white);
    		}
    		else
    		{
    			setBackground(Color.white);
    			setForeground(Color.black);
    		}
        }
        catch (Exception e)
        {
        }
        
        // The one renderer instance is reconfigured and returned for every cell.
        return this;
    }
}
