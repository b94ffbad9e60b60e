/*
 * Tree node holding a ServiceInfo, whose toString builds a fixed-column row for the cluster tree.
 * The row holds the name cut or padded to 17 characters, a type code chosen by the object's class,
 * a group label and the time in hex. Any exception while building the row yields an empty string.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarplusmanager.dao.AddressBook;
import com.cytaria.polarplusmanager.dao.ByteTag;
import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.dao.DeviceList;
import com.cytaria.polarplusmanager.dao.ServiceInfo;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node for service info
 */
final class ServiceInfoTreeNode extends DefaultMutableTreeNode {

    /**
     *  Constructor for the ServiceInfoTreeNode object
     *
     * @param object    object associated to tree node
     */
    public ServiceInfoTreeNode(ServiceInfo object) {
        super(object);
    }

    /**
     * Gets item
     *
     * @return   object associated to item
     */
    public final ServiceInfo getItem() {
        return (ServiceInfo)userObject;
    }
    
    /**
     * Gets the display string
     *
     * @return   display string
     */    
    @Override
    public final String toString() {
        String displayString;
        try {
            ServiceInfo serviceInfo = getItem(); 

            String spaces = new String("                                ");  

            String name;
            // A name over 17 characters keeps its first 17 and gains "..." (20 in all). A shorter
            // name is padded, so "Main" gets 13 spaces and the type code starts at column 17.
            if (serviceInfo.getName().length() > 17) {
                name = serviceInfo.getName().substring(0,17) + "...";
            } else {
                name = serviceInfo.getName();
            }               
            
            name = name + spaces.substring(0,Math.max(0, 17-name.length()));
            
            // ClusterDevice shows GC 1+1, AddressBook and DeviceList show DC N+M, and any other
            // class shows ???.
            if (serviceInfo instanceof ClusterDevice) {
                name = name + "GC 1+1";                    
            } else if (serviceInfo instanceof AddressBook || serviceInfo instanceof DeviceList) {
                name = name + "DC N+M";
            } else {
               name = name + "???";
            }
            
            name = name + spaces.substring(0,7);

            ByteTag tag;
            if ((tag = serviceInfo.getGroup()) != null) {
                // Each group label is padded to 9 characters, such as MANUAL plus 3 spaces or SEMI
                // plus 5. A null group or a value outside 0 to 3 adds nothing, which moves the
                // time column left.
                switch(tag.getValue()) {
                case 0:
                    name = name + "MANUAL" + spaces.substring(0,3);
                    break;
                case 1:
                    name = name + "SEMI" + spaces.substring(0,5);
                    break;
                case 2:
                    name = name + "AUTO" + spaces.substring(0,5);
                    break;
                case 3:
                    name = name + "DELEG" + spaces.substring(0,4);
                    break;
                }
            }

            // Long.toHexString prints the value unsigned and without leading zeros, so 255 becomes
            // 0xff.
            name = name + "0x" + Long.toHexString(serviceInfo.getTime() & ~0L);
           
            displayString = name;
        } catch (Exception e) {
            displayString = "";
        }
        return displayString;
    }
}
