/*
 * Draws each node of the cluster tree as a label whose font and icon depend on the node's class
 * and on fields of its user object. Each call first lets DefaultTreeCellRenderer set the text,
 * colours and default icon. Then only the first instanceof branch that matches overrides the font
 * and icon and sets the label's preferred height from the chosen icon. The superclass hands back
 * the same label for every row, so each branch sets its own font and nothing carries over from the
 * previous cell. Any exception inside the branches is printed, and the label is returned in
 * whatever state it reached.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.DeviceProperties;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.ServiceInfo;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Cluster tree cell renderer
 */
public final class ClusterTreeCellRenderer extends DefaultTreeCellRenderer {
    
    
    /**
     * Gets the tree cell renderer component
     *
     * @param tree          tree
     * @param value         cell object
     * @param sel           is cell selected
     * @param expanded      is cell expanded
     * @param leaf          is cell leaf
     * @param row           cell row in tree
     * @param hasFocus      does tree has focus
     * @return              the component
     */
    @Override
    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The text comes from the node's toString here. Branches below that set no icon keep the
        // leaf, open or closed icon chosen by this call.
        JLabel component = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        
        // The value must be a DefaultMutableTreeNode. This cast sits outside the try, so any other
        // value throws out of the renderer instead of being printed.
        Object object = ((DefaultMutableTreeNode) value).getUserObject();

		try {
            if (value instanceof ServiceInfoTreeNode) {
                component.setFont(ThemeManager.serviceFont);
                ServiceInfo serviceInfo = (ServiceInfo)object;
				try {
					// Index 0 shows idle, 1 shows running and 2 shows warning. Any other index,
					// such as 7, falls to the unknown icon, so a service node always gets a themed
					// icon.
					switch(serviceInfo.getIndex()) {
						case 0:
							component.setIcon(ThemeManager.serviceIdleIcon);
							break;
						case 1:
							component.setIcon(ThemeManager.serviceRunningIcon);
							break;
						case 2:
							component.setIcon(ThemeManager.serviceWarningIcon);
							break;
						default:
							component.setIcon(ThemeManager.serviceUnknownIcon);
							break;
					}
					if (component.getIcon() != null) {
        	            component.getPreferredSize().height = component.getIcon().getIconHeight();
                    }
                } catch (Exception e) {
    				// A failure in this block is printed with this marker and its stack trace. The
    				// label keeps the service font already set.
    				System.out.println("************  1");
			        e.printStackTrace();
                }            
			} else if (value instanceof AsiSwitchTreeNode) {
                component.setFont(ThemeManager.treeFont);
                component.setIcon(ThemeManager.switchIcon);
                component.getPreferredSize().height = component.getIcon().getIconHeight();
                
            } else if (value instanceof ClusterTreeNode) {
                DeviceProperties deviceProperties = (DeviceProperties)object;
                component.setFont(ThemeManager.treeFont);
                // A disabled device shows the disable icon whatever its visibility. Only an
                // enabled device chooses between on (visible) and off (hidden).
                if (!deviceProperties.isEnabled()) {
                    component.setIcon(UiConstants.alarmDisableIcon);
                } else {
                    if (deviceProperties.isVisible()) {
                        component.setIcon(UiConstants.alarmOnIcon);
                    } else {
                        component.setIcon(UiConstants.alarmOffIcon);
                    }
                }
                component.getPreferredSize().height = component.getIcon().getIconHeight();
            } else if (value instanceof GroupTreeNode) {
                component.setFont(ThemeManager.treeFont);
                RoutingTable routingTable = (RoutingTable)object;
                
                // bold when the parent cluster's state matches this node's kind
                DefaultMutableTreeNode parentTreeNode;
                // A group node with no parent keeps the plain tree font. The parent's user object
                // is cast to ServiceInfo; if it is not one, the ClassCastException goes to the
                // outer catch and the mode icon below is not set.
                if ((parentTreeNode = (DefaultMutableTreeNode)((DefaultMutableTreeNode)value).getParent()) != null) {
                    ServiceInfo parentObject;
                    if ((parentObject = (ServiceInfo)parentTreeNode.getUserObject()) instanceof ClusterDevice) {
                        byte state;
                        if ((state = ((ClusterDevice)parentObject).getState()) == routingTable.getKind()) {
                            component.setFont(UiConstants.courierBoldFont);
                        }
                    }
                }

                // Mode 1 shows active, and modes 2 and 3 show inactive. Any other mode keeps the
                // default icon from the superclass call, and the height below is then taken from
                // that icon.
                switch(routingTable.getMode()) {
                    case 1:
                        component.setIcon(ThemeManager.activeIcon);
                        break;
                    case 2:
                    case 3:
                        component.setIcon(ThemeManager.inactiveIcon);
                        break;
                    default:
                        break;
                }
                if (component.getIcon() != null) {
                    component.getPreferredSize().height = component.getIcon().getIconHeight();
                }
            } else if (value instanceof SlotDeviceTreeNode) {
                component.setFont(ThemeManager.treeFont);
                // Slot nodes render as text only, dropping the default icon the superclass set.
                component.setIcon(null);
                
            } else if (value instanceof MainDeviceNode) {
                component.setFont(ThemeManager.treeFont);
                AbstractDevice device = (AbstractDevice)object;
                // Status 0 is inactive and 1 is active. Other values keep the superclass default
                // icon.
                switch(device.getStatus()) {
                    case 0:
                        component.setIcon(ThemeManager.inactiveIcon);
                        break;
                    case 1:
                        component.setIcon(ThemeManager.activeIcon);
                        break;
                }
                if (component.getIcon() != null) {
                    component.getPreferredSize().height = component.getIcon().getIconHeight();
                }
            } else if (value instanceof DeviceTreeNode) {
                component.setFont(ThemeManager.treeFont);
                AbstractDevice device = (AbstractDevice)object;
                // Unlike the main device branch, status 5 also maps to the inactive icon here.
                switch(device.getStatus()) {
                    case 0:
                        component.setIcon(ThemeManager.inactiveIcon);
                        break;
                    case 1:
                        component.setIcon(ThemeManager.activeIcon);
                        break;
                    case 5:
                        component.setIcon(ThemeManager.inactiveIcon);
                        break;
                }
                if (component.getIcon() != null) {
                    component.getPreferredSize().height = component.getIcon().getIconHeight();
                }
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
            
        return component;
    }    
}
