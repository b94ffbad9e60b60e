/*
 * Backs a tree table of stream services. The root's children are services (StreamInfo). Each
 * service holds component nodes (StreamAddress) and group nodes (StreamInfo2), and each group
 * holds its own component nodes. Callers build the tree with addService and addGroup, then rebuild
 * or drop parts of it with refreshChildren, removeService, fireServiceRemoved, removeGroup and
 * reload. Each such change to the node tree is paired with a tree-model event from the inherited
 * fire methods. Services are matched by equals and groups by address, port and number, and
 * getColumnValue turns any node into the eight cells named in columnNames, which the node
 * subclasses also use for sorting.
 */
package com.cytaria.polarplusmanager.userinterface;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.StreamAddress;
import zenraro.application.user.StreamInfo;
import zenraro.application.user.StreamInfo2;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.dao.AbstractDevice;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps no instance state of its own: the node tree hangs off the root returned by the inherited
 * getRoot, and the only other data are the two static column tables at the end.
 */
public final class ComponentTreeModel extends BaseTreeTableModel
{

    public ComponentTreeModel()
    {
    }

    /**
     * Casts without checking, so a node that is not a DeviceTreeNode, or whose user object is not
     * a StreamInfo, throws ClassCastException. Callers pass only children of root, and in this
     * class only addService adds nodes to root.
     */
    private static StreamInfo getService(Object node)
    {
        return (StreamInfo)((DeviceTreeNode)node).getUserObject();
    }

    /**
     * The same unchecked cast for group nodes. Callers test the user object with instanceof first,
     * because a service's children also include StreamAddress components.
     */
    private static StreamInfo2 getGroup(Object node)
    {
        return (StreamInfo2)((DeviceTreeNode)node).getUserObject();
    }

    /**
     * Maps a stream type code to the label shown in the name column. The codes 1 to 5, 96 and 97
     * have their own labels, and any other value, including 0 or a negative, falls to the generic
     * "Component". Example: 97 gives "Audio MPEG4".
     */
    private static String componentTypeName(int i)
    {
        String s;
        switch(i)
        {
        case 1:
            s = "Audio PID";
            break;

        case 2:
            s = "Video PID";
            break;

        case 3:
            s = "PCR PID";
            break;

        case 4:
            s = "Data PID";
            break;

        case 96:
            s = "Video  H264";
            break;

        case 97:
            s = "Audio MPEG4";
            break;

        case 5:
            s = "DVB-H Carrier";
            break;

        default:
            s = "Component";
            break;
        }
        return s;
    }

    /**
     * Child lookup and count go straight to the node, so the view sees children in whatever order
     * DeviceTreeNode keeps them.
     */
    public final Object getChild(Object parent, int i)
    {
        return ((DeviceTreeNode)parent).getChildAt(i);
    }

    public final int getChildCount(Object parent)
    {
        return ((DeviceTreeNode)parent).getChildCount();
    }

    @Override
    public final Class columnClass(int i)
    {
        // Indexes the static columnClasses table directly, so an index outside 0..7 throws
        // ArrayIndexOutOfBoundsException.
        return columnClasses[i];
    }

    public final int countColumns()
    {
        // Always 8; columnClasses has the same length, so the two tables stay aligned by index.
        return columnNames.length;
    }

    public final String columnTitle(int i)
    {
        return columnNames[i];
    }

    /**
     * Width per column index: the name and device columns get 120, mode and BPS 15, slot 40,
     * scrambling 30, and target and components 60. Any other index gets 50. It is static, so it
     * can be read without a model instance.
     */
    public static int columnWidth(int i)
    {
        int j;
        switch(i)
        {
        case 0:
            j = 120;
            break;

        case 7:
            j = 120;
            break;

        case 3:
            j = 15;
            break;

        case 4:
            j = 15;
            break;

        case 5:
            j = 40;
            break;

        case 6:
            j = 30;
            break;

        case 1:
            j = 60;
            break;

        case 2:
            j = 60;
            break;

        default:
            j = 50;
            break;
        }
        return j;
    }

    /**
     * Synchronized on the model, like addGroup and removeService, so these three never interleave
     * with each other; the other mutators here are not synchronized.
     */
    public final synchronized void addService(StreamInfo service)
    {
        try
        {
            DeviceTreeNode root = (DeviceTreeNode)getRoot();
            // The service node's label is the service name, and its compareTo orders nodes by the
            // current sort column.
            DeviceTreeNode serviceNode = new DeviceTreeNode(service) {

                @Override
                public final String toString()
                {
                    String s;
                    // The label depends on the user object's type: null gives "root", services and
                    // groups give their name, components give their stream type label, and
                    // anything else gives the base class text. This chain is copied into every
                    // node subclass below, so a change to labels must be made in each copy.
                    if(userObject == null)
                        s = "root";
                    else
                    if(userObject instanceof StreamInfo)
                        s = ((StreamInfo)userObject).getName();
                    else
                    if(userObject instanceof StreamInfo2)
                        s = ((StreamInfo2)userObject).getName();
                    else
                    if(userObject instanceof StreamAddress)
                        s = componentTypeName(((StreamAddress)userObject).getStreamType());
                    else
                        s = super.toString();
                    return s;
                }

                @Override
                public final int compareTo(Object other)
                {
                    // Both values come from getColumnValue for the current sortColumn. Only column
                    // 7 of a service can return something other than a String or null, so the
                    // address branch applies only when sorting by device; every other case falls
                    // to the base comparison.
                    Object thisValue = getColumnValue(this, sortColumn);
                    Object otherValue = getColumnValue((DeviceTreeNode)other, sortColumn);
                    if(thisValue instanceof AbstractDevice && otherValue instanceof AbstractDevice)
                    {
                        int i = ByteUtils.compareAddresses(((AbstractDevice)thisValue).getAddress(), ((AbstractDevice)otherValue).getAddress());
                        if(i == 0)
                            return 0;
                        // When sortOrder is 2 the address order is flipped. Example: if
                        // compareAddresses gives 3, this node reports -3.
                        if(sortOrder == 2)
                            return -i;
                        return i;
                    }
                    return super.compareTo(other);
                }

            };
            // Builds one component child per stream address, in the Vector's order, before the
            // service node is attached to root. Listeners are therefore only told about a node
            // whose children are already filled.
            Enumeration enumeration = service.getStreamAddresses().elements();
            while(enumeration.hasMoreElements())
            {
                StreamAddress streamAddress = (StreamAddress)enumeration.nextElement();
                // Component nodes get the same label and sort logic as the service node, so their
                // label is the stream type name.
                serviceNode.addChild(new DeviceTreeNode(streamAddress) {

                    @Override
                    public final String toString()
                    {
                        String s;
                        if(userObject == null)
                            s = "root";
                        else
                        if(userObject instanceof StreamInfo)
                            s = ((StreamInfo)userObject).getName();
                        else
                        if(userObject instanceof StreamInfo2)
                            s = ((StreamInfo2)userObject).getName();
                        else
                        if(userObject instanceof StreamAddress)
                            s = componentTypeName(((StreamAddress)userObject).getStreamType());
                        else
                            s = super.toString();
                        return s;
                    }

                    @Override
                    public final int compareTo(Object other)
                    {
                        Object thisValue = getColumnValue(this, sortColumn);
                        Object otherValue = getColumnValue((DeviceTreeNode)other, sortColumn);
                        if(thisValue instanceof AbstractDevice && otherValue instanceof AbstractDevice)
                        {
                            int i = ByteUtils.compareAddresses(((AbstractDevice)thisValue).getAddress(), ((AbstractDevice)otherValue).getAddress());
                            if(i == 0)
                                return 0;
                            if(sortOrder == 2)
                                return -i;
                            return i;
                        }
                        return super.compareTo(other);
                    }

                });
            }
            // Only this line changes the tree, so an exception thrown earlier leaves the root
            // untouched.
            root.addChild(serviceNode);
            // When this is the root's first child, a whole structure change is fired from root.
            // Otherwise only the new node's index is reported; for example, adding a third service
            // fires nodes-inserted at whatever index root gives it.
            if(root.getChildCount() == 1)
                fireTreeStructureChanged(this, root.getPath(), null, null);
            else
                fireTreeNodesInserted(this, root.getPath(), new int[] {
                    root.getIndex(serviceNode)
                }, new Object[] {
                    serviceNode
                });
        }
        catch(Exception e)
        {
            // Any failure, such as a null service or a null address vector, is printed and
            // swallowed, so the caller never learns that the service was not added.
            e.printStackTrace();
        }
    }

    /**
     * Unlike addService, there is no try/catch here, so a failure reaches the caller. A group with
     * no matching service returns silently, with no node added and no event fired.
     */
    public final synchronized void addGroup(StreamInfo2 group)
    {
        DeviceTreeNode root = (DeviceTreeNode)getRoot();
        Enumeration enumeration = root.children();
        DeviceTreeNode serviceNode;
        StreamInfo service;
        // The group goes under the first service with the same address, port and number
        do
        {
            if(!enumeration.hasMoreElements())
                return;
            serviceNode = (DeviceTreeNode)enumeration.nextElement();
            // Every child of root is read as a service. A service whose address is null makes the
            // equals test below throw NullPointerException.
            service = getService(serviceNode);
        } while(!service.getAddress().equals(group.getAddress()) || service.getPort() != group.getPort() || service.getNumber() != group.getNumber());
        // The group node's label is the group name, and it sorts like every other node.
        DeviceTreeNode groupNode = new DeviceTreeNode(group) {

            @Override
            public final String toString()
            {
                String s;
                if(userObject == null)
                    s = "root";
                else
                if(userObject instanceof StreamInfo)
                    s = ((StreamInfo)userObject).getName();
                else
                if(userObject instanceof StreamInfo2)
                    s = ((StreamInfo2)userObject).getName();
                else
                if(userObject instanceof StreamAddress)
                    s = componentTypeName(((StreamAddress)userObject).getStreamType());
                else
                    s = super.toString();
                return s;
            }

            @Override
            public final int compareTo(Object other)
            {
                Object thisValue = getColumnValue(this, sortColumn);
                Object otherValue = getColumnValue((DeviceTreeNode)other, sortColumn);
                if(thisValue instanceof AbstractDevice && otherValue instanceof AbstractDevice)
                {
                    int i = ByteUtils.compareAddresses(((AbstractDevice)thisValue).getAddress(), ((AbstractDevice)otherValue).getAddress());
                    if(i == 0)
                        return 0;
                    if(sortOrder == 2)
                        return -i;
                    return i;
                }
                return super.compareTo(other);
            }

        };
        // The loop body is empty. The update clause builds one component node per PID and adds it
        // to the group, so the group's children follow the PID vector's order.
        for(Enumeration pids = group.getPids().elements(); pids.hasMoreElements(); groupNode.addChild(new DeviceTreeNode((StreamAddress)pids.nextElement()) {

            @Override
            public final String toString()
            {
                String s;
                if(userObject == null)
                    s = "root";
                else
                if(userObject instanceof StreamInfo)
                    s = ((StreamInfo)userObject).getName();
                else
                if(userObject instanceof StreamInfo2)
                    s = ((StreamInfo2)userObject).getName();
                else
                if(userObject instanceof StreamAddress)
                    s = componentTypeName(((StreamAddress)userObject).getStreamType());
                else
                    s = super.toString();
                return s;
            }

            @Override
            public final int compareTo(Object other)
            {
                Object thisValue = getColumnValue(this, sortColumn);
                Object otherValue = getColumnValue((DeviceTreeNode)other, sortColumn);
                if(thisValue instanceof AbstractDevice && otherValue instanceof AbstractDevice)
                {
                    int i = ByteUtils.compareAddresses(((AbstractDevice)thisValue).getAddress(), ((AbstractDevice)otherValue).getAddress());
                    if(i == 0)
                        return 0;
                    if(sortOrder == 2)
                        return -i;
                    return i;
                }
                return super.compareTo(other);
            }

        }));
        // The group is attached only after all its PIDs are in place, so a single insert event
        // carries it together with its children.
        serviceNode.addChild(groupNode);
        fireTreeNodesInserted(this, serviceNode.getPath(), new int[] {
            serviceNode.getIndex(groupNode)
        }, new Object[] {
            groupNode
        });
    }

    /**
     * Matches the service by equals, not by address, port and number as groups are matched. It
     * detaches the first equal node from root and reports it as a nodes-changed event at its old
     * index. Any exception is swallowed without being printed, and no match means no change.
     */
    public final synchronized void removeService(StreamInfo service)
    {
        try
        {
            DeviceTreeNode root = (DeviceTreeNode)getRoot();
            Enumeration enumeration = root.children();
            DeviceTreeNode serviceNode;
            StreamInfo nodeService;
            do
            {
                if(!enumeration.hasMoreElements())
                    return;
                serviceNode = (DeviceTreeNode)enumeration.nextElement();
                nodeService = getService(serviceNode);
            } while(!nodeService.equals(service));
            // The index has to be read before removeChild, because once the node is detached root
            // no longer holds it.
            int i = root.getIndex(serviceNode);
            root.removeChild(i);
            fireTreeNodesChanged(this, root.getPath(), new int[] {
                i
            }, new Object[] {
                serviceNode
            });
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Fires nodes-removed for the first service node equal to service without detaching it, and is
     * not synchronized. The node must still be under root when this runs, because its index is
     * read from root; once it is gone the search ends and nothing is fired.
     */
    public final void fireServiceRemoved(StreamInfo service)
    {
        DeviceTreeNode root = (DeviceTreeNode)getRoot();
        Enumeration enumeration = root.children();
        DeviceTreeNode serviceNode;
        StreamInfo nodeService;
        do
        {
            if(!enumeration.hasMoreElements())
                return;
            serviceNode = (DeviceTreeNode)enumeration.nextElement();
            nodeService = getService(serviceNode);
        } while(!nodeService.equals(service));
        int i = root.getIndex(serviceNode);
        fireTreeNodesRemoved(this, root.getPath(), new int[] {
            i
        }, new Object[] {
            serviceNode
        });
    }

    /**
     * Like fireServiceRemoved, this only notifies and detaches nothing. Every service with the
     * same address, port and number is searched, and only the first equal group under each one is
     * reported. Children that are not groups are skipped.
     */
    public final void removeGroup(StreamInfo2 group)
    {
        // The outer loop never breaks, so every service with the group's address, port and number
        // is visited, not only the first.
        Enumeration services = ((DeviceTreeNode)getRoot()).children();
        while(services.hasMoreElements())
        {
            DeviceTreeNode serviceNode = (DeviceTreeNode)services.nextElement();
            StreamInfo service = getService(serviceNode);
            if(service.getAddress().equals(group.getAddress()) && service.getPort() == group.getPort() && service.getNumber() == group.getNumber())
            {
                Enumeration enumeration = serviceNode.children();
                while(enumeration.hasMoreElements())
                {
                    DeviceTreeNode groupNode = (DeviceTreeNode)enumeration.nextElement();
                    // The instanceof test skips component children, which hold a StreamAddress and
                    // would make getGroup throw.
                    if(groupNode.getUserObject() instanceof StreamInfo2 && getGroup(groupNode).equals(group))
                    {
                        int i = serviceNode.getIndex(groupNode);
                        fireTreeNodesRemoved(this, serviceNode.getPath(), new int[] {
                            i
                        }, new Object[] {
                            groupNode
                        });
                        // Leaves only the inner loop, so later matching services are still
                        // searched.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the children of a service or group from its current data, firing one event for each
     * node removed and each node added. The item must equal a StreamInfo or StreamInfo2 held in
     * the tree; any other type, or no match, does nothing. Not synchronized, unlike addService and
     * addGroup.
     */
    public final void refreshChildren(Object item)
    {
        DeviceTreeNode root = (DeviceTreeNode)getRoot();
        if(item instanceof StreamInfo)
        {
            StreamInfo service = (StreamInfo)item;
            Enumeration enumeration = root.children();
            DeviceTreeNode serviceNode;
            StreamInfo nodeService;
            do
            {
                if(!enumeration.hasMoreElements())
                    return;
                serviceNode = (DeviceTreeNode)enumeration.nextElement();
                nodeService = getService(serviceNode);
            } while(!nodeService.equals(service));
            // Removes children from the front until none are left, so j is always 0; three
            // components give three removals, each reported at index 0. Group children of the
            // service are removed too, and only stream addresses are added back below, so groups
            // must be re-added with addGroup.
            while(serviceNode.getChildCount() > 0)
            {
                DeviceTreeNode child = (DeviceTreeNode)serviceNode.getChildAt(0);
                int j = serviceNode.getIndex(child);
                serviceNode.removeChild(j);
                fireTreeNodesRemoved(this, serviceNode.getPath(), new int[] {
                    j
                }, new Object[] {
                    child
                });
            }
            // The new components come from the service's current address vector, in order.
            Vector vector = service.getStreamAddresses();
            for(int k = 0; k < vector.size(); k++)
            {
                StreamAddress streamAddress = (StreamAddress)vector.get(k);
                // Same label and sort logic as the component nodes built in addService.
                DeviceTreeNode componentNode = new DeviceTreeNode(streamAddress) {

                    @Override
                    public final String toString()
                    {
                        String s;
                        if(userObject == null)
                            s = "root";
                        else
                        if(userObject instanceof StreamInfo)
                            s = ((StreamInfo)userObject).getName();
                        else
                        if(userObject instanceof StreamInfo2)
                            s = ((StreamInfo2)userObject).getName();
                        else
                        if(userObject instanceof StreamAddress)
                            s = componentTypeName(((StreamAddress)userObject).getStreamType());
                        else
                            s = super.toString();
                        return s;
                    }

                    @Override
                    public final int compareTo(Object other)
                    {
                        Object thisValue = getColumnValue(this, sortColumn);
                        Object otherValue = getColumnValue((DeviceTreeNode)other, sortColumn);
                        if(thisValue instanceof AbstractDevice && otherValue instanceof AbstractDevice)
                        {
                            int i = ByteUtils.compareAddresses(((AbstractDevice)thisValue).getAddress(), ((AbstractDevice)otherValue).getAddress());
                            if(i == 0)
                                return 0;
                            if(sortOrder == 2)
                                return -i;
                            return i;
                        }
                        return super.compareTo(other);
                    }

                };
                serviceNode.addChild(componentNode);
                // The index is read back after addChild rather than assumed, so each insert event
                // reports the position the node actually got.
                int i = serviceNode.getIndex(componentNode);
                fireTreeNodesInserted(this, serviceNode.getPath(), new int[] {
                    i
                }, new Object[] {
                    componentNode
                });
            }
            return;
        }
        if(item instanceof StreamInfo2)
        {
            StreamInfo2 group = (StreamInfo2)item;
            // Unlike removeGroup, this branch rebuilds every equal group under every matching
            // service, not only the first one found.
            for(Enumeration services = root.children(); services.hasMoreElements();)
            {
                DeviceTreeNode serviceNode = (DeviceTreeNode)services.nextElement();
                StreamInfo service = getService(serviceNode);
                if(service.getAddress().equals(group.getAddress()) && service.getPort() == group.getPort() && service.getNumber() == group.getNumber())
                {
                    Enumeration children = serviceNode.children();
                    while(children.hasMoreElements()) 
                    {
                        DeviceTreeNode groupNode = (DeviceTreeNode)children.nextElement();
                        if(!(groupNode.getUserObject() instanceof StreamInfo2))
                            continue;
                        StreamInfo2 nodeGroup = getGroup(groupNode);
                        if(nodeGroup.equals(group))
                        {
                            // Clearing the group's own children does not disturb the enumeration
                            // over the service's children. Each removal is reported as a
                            // nodes-changed event at index 0.
                            while(groupNode.getChildCount() > 0)
                            {
                                DeviceTreeNode child = (DeviceTreeNode)groupNode.getChildAt(0);
                                int l = groupNode.getIndex(child);
                                groupNode.removeChild(l);
                                fireTreeNodesChanged(this, groupNode.getPath(), new int[] {
                                    l
                                }, new Object[] {
                                    child
                                });
                            }
                            // The group's children are rebuilt from its current PID vector, one
                            // insert event per PID.
                            Vector pids = group.getPids();
                            for(int k = 0; k < pids.size(); k++)
                            {
                                StreamAddress streamAddress = (StreamAddress)pids.get(k);
                                // Same label and sort logic as the PID nodes built in addGroup.
                                DeviceTreeNode componentNode = new DeviceTreeNode(streamAddress) {

                                    @Override
                                    public final String toString()
                                    {
                                        String s;
                                        if(userObject == null)
                                            s = "root";
                                        else
                                        if(userObject instanceof StreamInfo)
                                            s = ((StreamInfo)userObject).getName();
                                        else
                                        if(userObject instanceof StreamInfo2)
                                            s = ((StreamInfo2)userObject).getName();
                                        else
                                        if(userObject instanceof StreamAddress)
                                            s = componentTypeName(((StreamAddress)userObject).getStreamType());
                                        else
                                            s = super.toString();
                                        return s;
                                    }

                                    @Override
                                    public final int compareTo(Object other)
                                    {
                                        Object thisValue = getColumnValue(this, sortColumn);
                                        Object otherValue = getColumnValue((DeviceTreeNode)other, sortColumn);
                                        if(thisValue instanceof AbstractDevice && otherValue instanceof AbstractDevice)
                                        {
                                            int i = ByteUtils.compareAddresses(((AbstractDevice)thisValue).getAddress(), ((AbstractDevice)otherValue).getAddress());
                                            if(i == 0)
                                                return 0;
                                            if(sortOrder == 2)
                                                return -i;
                                            return i;
                                        }
                                        return super.compareTo(other);
                                    }

                                };
                                groupNode.addChild(componentNode);
                                int i = groupNode.getIndex(componentNode);
                                fireTreeNodesInserted(this, groupNode.getPath(), new int[] {
                                    i
                                }, new Object[] {
                                    componentNode
                                });
                            }

                        }
                    }
                }
            }

        }
    }

    /**
     * Drops every service with its subtree and announces a full structure change from root. The
     * null index and child arrays mean no individual nodes are listed in the event.
     */
    public final void reload()
    {
        DeviceTreeNode root = (DeviceTreeNode)getRoot();
        root.clearChildren();
        fireTreeStructureChanged(this, root.getPath(), null, null);
    }

    /**
     * Left empty, so edits made through the table never change a node.
     */
    @Override
    public final void setValueAt(Object value, Object node, int column)
    {
    }

    /**
     * Returns the cell for column i based on the node's user-object type. A node of any other
     * type, such as a root without a user object, or a column outside 0..7, yields null. Groups
     * and components fill few columns and return empty strings for the rest.
     */
    public final Object getColumnValue(Object node, int i)
    {
        DeviceTreeNode treeNode = (DeviceTreeNode)node;
        Object userObject = treeNode.getUserObject();
        if(userObject instanceof StreamInfo)
        {
            StreamInfo service = (StreamInfo)userObject;
            switch(i)
            {
            case 0:
                return service.getName();

            case 1:
                // Services whose type is 8 show "---" in place of a target.
                if(service.getType() == 8)
                    return "---";
                return service.getTarget();

            case 2:
                return "";

            case 3:
                return service.getTypeName();

            case 4:
                return service.getBitRateText();

            case 5:
                return service.getSlotName();

            case 6:
                return service.getScramblingName();

            case 7:
                // Column 7 looks the device up by the service's address and port number. This is
                // the only cell that may not be a String, and compareTo sorts it by device
                // address.
                DeviceManager.getInstance();
                return DeviceManager.findDevice(service.getAddress(), service.getPortNumber());

            default:
                break;
            }
        } else
        if(userObject instanceof StreamInfo2)
        {
            StreamInfo2 group = (StreamInfo2)userObject;
            switch(i)
            {
            case 0:
                return group.getName();

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return "";

            default:
                break;
            }
        } else
        if(userObject instanceof StreamAddress)
        {
            StreamAddress streamAddress = (StreamAddress)userObject;
            switch(i)
            {
            case 0:
                return componentTypeName(streamAddress.getStreamType());

            case 1:
                return "";

            // Example: a PID of 256 with no address shows "0x100 (256)". The 0xffff mask keeps the
            // hex part to 16 bits, while the decimal part is unmasked, so a PID of -1 shows
            // "0xFFFF (-1)".
            case 2:
                // Without an address the PID is shown in hex and decimal
                if(streamAddress.getAddress() == null)
                    return ("0x" + Integer.toHexString(streamAddress.getPid() & 0xffff).toUpperCase()).concat(" (" + streamAddress.getPid() + ")");
                return streamAddress.getEndpoint();

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return "";

            default:
                break;
            }
        }
        return null;
    }

    /**
     * Column titles, indexed by column number. countColumns reports this table's length, so
     * columnClasses must keep the same order and count.
     */
    private static String columnNames[] = {
        "Name/Type", "Target Information", "Components", "Mode", "BPS", "Slot Association", "Free/Scrambled", "Device"
    };
    /**
     * Column 0's class is TreeTableModel, the device column's is AbstractDevice, matching what
     * getColumnValue returns there, and every other column's is String.
     */
    private static Class columnClasses[] = {
        TreeTableModel.class, String.class, String.class, String.class, String.class, String.class, String.class, AbstractDevice.class
    };

}
