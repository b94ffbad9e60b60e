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
 * Tree-table model with services under the root. Under each service sit its stream addresses and
 * any groups, and under each group sit its PIDs. Every node is a DeviceTreeNode.
 */
public final class ComponentTreeModel extends BaseTreeTableModel
{

    public ComponentTreeModel()
    {
    }

    /**
     * Throws ClassCastException if the node holds anything other than a StreamInfo.
     */
    private static StreamInfo getService(Object obj)
    {
        return (StreamInfo)((DeviceTreeNode)obj).getUserObject();
    }

    /**
     * Throws ClassCastException if the node holds anything other than a StreamInfo2.
     */
    private static StreamInfo2 getGroup(Object obj)
    {
        return (StreamInfo2)((DeviceTreeNode)obj).getUserObject();
    }

    /**
     * Types 1 to 5, 96 and 97 have their own text. Any other value is shown as "Component".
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

    public final Object getChild(Object obj, int i)
    {
        return ((DeviceTreeNode)obj).getChildAt(i);
    }

    public final int getChildCount(Object obj)
    {
        return ((DeviceTreeNode)obj).getChildCount();
    }

    /**
     * Indices run 0 to 7; anything else throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public final Class columnClass(int i)
    {
        return columnClasses[i];
    }

    public final int countColumns()
    {
        return columnNames.length;
    }

    public final String columnTitle(int i)
    {
        return columnNames[i];
    }

    /**
     * Indices follow the order of columnNames. Index 0 (Name/Type) and index 7 (Device) are the
     * widest, and any index outside 0 to 7 gets 50.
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

    public final synchronized void addService(StreamInfo streaminfo)
    {
        try
        {
            DeviceTreeNode devicetreenode = (DeviceTreeNode)getRoot();
            DeviceTreeNode devicetreenode1 = new DeviceTreeNode(streaminfo) {

                // The label follows the user object's type: null gives "root", services and groups
                // give their name, and stream addresses give their component type text.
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

                // Only column 7 of a service yields an AbstractDevice, so only there are nodes
                // ordered by device address. sortOrder 2 reverses that order. Every other column,
                // or a pair where either side is not a device, falls back to the inherited
                // comparison. sortColumn and sortOrder are read from the model on each call.
                @Override
                public final int compareTo(Object obj)
                {
                    Object obj2 = getColumnValue(this, sortColumn);
                    Object obj3 = getColumnValue((DeviceTreeNode)obj, sortColumn);
                    if(obj2 instanceof AbstractDevice && obj3 instanceof AbstractDevice)
                    {
                        int i = ByteUtils.compareAddresses(((AbstractDevice)obj2).getAddress(), ((AbstractDevice)obj3).getAddress());
                        if(i == 0)
                            return 0;
                        if(sortOrder == 2)
                            return -i;
                        return i;
                    }
                    return super.compareTo(obj);
                }

            };
            // All component nodes are attached before the service node reaches the root, so
            // listeners see the finished subtree in one event. If anything here throws, the
            // service is never added and the error is only printed.
            Enumeration enumeration = streaminfo.getStreamAddresses().elements();
            while(enumeration.hasMoreElements())
            {
                StreamAddress streamaddress = (StreamAddress)enumeration.nextElement();
                // The same label and sort rules as the service node above apply to each component
                // node.
                devicetreenode1.addChild(new DeviceTreeNode(streamaddress) {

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
                    public final int compareTo(Object obj)
                    {
                        Object obj2 = getColumnValue(this, sortColumn);
                        Object obj3 = getColumnValue((DeviceTreeNode)obj, sortColumn);
                        if(obj2 instanceof AbstractDevice && obj3 instanceof AbstractDevice)
                        {
                            int i = ByteUtils.compareAddresses(((AbstractDevice)obj2).getAddress(), ((AbstractDevice)obj3).getAddress());
                            if(i == 0)
                                return 0;
                            if(sortOrder == 2)
                                return -i;
                            return i;
                        }
                        return super.compareTo(obj);
                    }

                });
            }
            devicetreenode.addChild(devicetreenode1);
            // The first child of the root is announced as a structure change of the whole root.
            // Later services are announced as single insertions at whatever index addChild gave
            // them, which is why the index is read back after adding.
            if(devicetreenode.getChildCount() == 1)
                fireTreeStructureChanged(this, devicetreenode.getPath(), null, null);
            else
                fireTreeNodesInserted(this, devicetreenode.getPath(), new int[] {
                    devicetreenode.getIndex(devicetreenode1)
                }, new Object[] {
                    devicetreenode1
                });
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
        }
    }

    public final synchronized void addGroup(StreamInfo2 streaminfo2)
    {
        DeviceTreeNode devicetreenode = (DeviceTreeNode)getRoot();
        Enumeration enumeration = devicetreenode.children();
        DeviceTreeNode devicetreenode3;
        StreamInfo streaminfo;
        // The group goes under the first service with the same address, port and number
        do
        {
            if(!enumeration.hasMoreElements())
                return;
            devicetreenode3 = (DeviceTreeNode)enumeration.nextElement();
            streaminfo = getService(devicetreenode3);
        } while(!streaminfo.getAddress().equals(streaminfo2.getAddress()) || streaminfo.getPort() != streaminfo2.getPort() || streaminfo.getNumber() != streaminfo2.getNumber());
        // The same label and sort rules apply to the group node.
        DeviceTreeNode devicetreenode1 = new DeviceTreeNode(streaminfo2) {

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
            public final int compareTo(Object obj)
            {
                Object obj2 = getColumnValue(this, sortColumn);
                Object obj3 = getColumnValue((DeviceTreeNode)obj, sortColumn);
                if(obj2 instanceof AbstractDevice && obj3 instanceof AbstractDevice)
                {
                    int i = ByteUtils.compareAddresses(((AbstractDevice)obj2).getAddress(), ((AbstractDevice)obj3).getAddress());
                    if(i == 0)
                        return 0;
                    if(sortOrder == 2)
                        return -i;
                    return i;
                }
                return super.compareTo(obj);
            }

        };
        // The group's PIDs are attached in the loop's update step, before the group itself is
        // attached to its service.
        for(Enumeration enumeration1 = streaminfo2.getPids().elements(); enumeration1.hasMoreElements(); devicetreenode1.addChild(new DeviceTreeNode((StreamAddress)enumeration1.nextElement()) {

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
            public final int compareTo(Object obj)
            {
                Object obj2 = getColumnValue(this, sortColumn);
                Object obj3 = getColumnValue((DeviceTreeNode)obj, sortColumn);
                if(obj2 instanceof AbstractDevice && obj3 instanceof AbstractDevice)
                {
                    int i = ByteUtils.compareAddresses(((AbstractDevice)obj2).getAddress(), ((AbstractDevice)obj3).getAddress());
                    if(i == 0)
                        return 0;
                    if(sortOrder == 2)
                        return -i;
                    return i;
                }
                return super.compareTo(obj);
            }

        }));
        // Only the first matching service receives the group, even if several have the same
        // address, port and number.
        devicetreenode3.addChild(devicetreenode1);
        // Always sent as an insertion, even when the group is the service's first child.
        fireTreeNodesInserted(this, devicetreenode3.getPath(), new int[] {
            devicetreenode3.getIndex(devicetreenode1)
        }, new Object[] {
            devicetreenode1
        });
    }

    public final synchronized void removeService(StreamInfo streaminfo)
    {
        try
        {
            DeviceTreeNode devicetreenode = (DeviceTreeNode)getRoot();
            Enumeration enumeration = devicetreenode.children();
            DeviceTreeNode devicetreenode1;
            StreamInfo streaminfo1;
            do
            {
                if(!enumeration.hasMoreElements())
                    return;
                devicetreenode1 = (DeviceTreeNode)enumeration.nextElement();
                streaminfo1 = getService(devicetreenode1);
            } while(!streaminfo1.equals(streaminfo));
            int i = devicetreenode.getIndex(devicetreenode1);
            // The node is detached here, but listeners get a nodes-changed event for the old index
            // rather than a removed one. Any exception, including one thrown by a listener, is
            // swallowed with no trace.
            devicetreenode.removeChild(i);
            fireTreeNodesChanged(this, devicetreenode.getPath(), new int[] {
                i
            }, new Object[] {
                devicetreenode1
            });
        }
        catch(Exception exception)
        {
        }
    }

    /**
     * Only raises the removed event; the node stays attached. The search runs over the live
     * children, so this must be called while the service node is still in the tree, that is,
     * before removeService detaches it. With no equal service it returns quietly.
     */
    public final void fireServiceRemoved(StreamInfo streaminfo)
    {
        DeviceTreeNode devicetreenode = (DeviceTreeNode)getRoot();
        Enumeration enumeration = devicetreenode.children();
        DeviceTreeNode devicetreenode1;
        StreamInfo streaminfo1;
        do
        {
            if(!enumeration.hasMoreElements())
                return;
            devicetreenode1 = (DeviceTreeNode)enumeration.nextElement();
            streaminfo1 = getService(devicetreenode1);
        } while(!streaminfo1.equals(streaminfo));
        int i = devicetreenode.getIndex(devicetreenode1);
        fireTreeNodesRemoved(this, devicetreenode.getPath(), new int[] {
            i
        }, new Object[] {
            devicetreenode1
        });
    }

    /**
     * Like fireServiceRemoved, this only notifies and detaches nothing. Every service with the
     * same address, port and number is searched, and only the first equal group under each one is
     * reported. Children that are not groups are skipped.
     */
    public final void removeGroup(StreamInfo2 streaminfo2)
    {
        Enumeration enumeration1 = ((DeviceTreeNode)getRoot()).children();
        while(enumeration1.hasMoreElements())
        {
            DeviceTreeNode devicetreenode1 = (DeviceTreeNode)enumeration1.nextElement();
            StreamInfo streaminfo = getService(devicetreenode1);
            if(streaminfo.getAddress().equals(streaminfo2.getAddress()) && streaminfo.getPort() == streaminfo2.getPort() && streaminfo.getNumber() == streaminfo2.getNumber())
            {
                Enumeration enumeration = devicetreenode1.children();
                while(enumeration.hasMoreElements())
                {
                    DeviceTreeNode devicetreenode2 = (DeviceTreeNode)enumeration.nextElement();
                    if(devicetreenode2.getUserObject() instanceof StreamInfo2 && getGroup(devicetreenode2).equals(streaminfo2))
                    {
                        int i = devicetreenode1.getIndex(devicetreenode2);
                        fireTreeNodesRemoved(this, devicetreenode1.getPath(), new int[] {
                            i
                        }, new Object[] {
                            devicetreenode2
                        });
                        break;
                    }
                }
            }
        }
    }

    public final void refreshChildren(Object obj)
    {
        DeviceTreeNode devicetreenode = (DeviceTreeNode)getRoot();
        if(obj instanceof StreamInfo)
        {
            StreamInfo streaminfo = (StreamInfo)obj;
            Enumeration enumeration = devicetreenode.children();
            DeviceTreeNode devicetreenode2;
            StreamInfo streaminfo1;
            do
            {
                if(!enumeration.hasMoreElements())
                    return;
                devicetreenode2 = (DeviceTreeNode)enumeration.nextElement();
                streaminfo1 = getService(devicetreenode2);
            } while(!streaminfo1.equals(streaminfo));
            // Every child of the service is dropped here, group nodes included. Only the stream
            // addresses are rebuilt below, so groups must be added again through addGroup.
            while(devicetreenode2.getChildCount() > 0)
            {
                DeviceTreeNode devicetreenode4 = (DeviceTreeNode)devicetreenode2.getChildAt(0);
                int j = devicetreenode2.getIndex(devicetreenode4);
                devicetreenode2.removeChild(j);
                fireTreeNodesRemoved(this, devicetreenode2.getPath(), new int[] {
                    j
                }, new Object[] {
                    devicetreenode4
                });
            }
            Vector vector = streaminfo.getStreamAddresses();
            for(int k = 0; k < vector.size(); k++)
            {
                StreamAddress streamaddress = (StreamAddress)vector.get(k);
                // A fresh node is built for each current stream address, with the same label and
                // sort rules as those built in addService.
                DeviceTreeNode devicetreenode5 = new DeviceTreeNode(streamaddress) {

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
                    public final int compareTo(Object obj2)
                    {
                        Object obj3 = getColumnValue(this, sortColumn);
                        Object obj4 = getColumnValue((DeviceTreeNode)obj2, sortColumn);
                        if(obj3 instanceof AbstractDevice && obj4 instanceof AbstractDevice)
                        {
                            int i = ByteUtils.compareAddresses(((AbstractDevice)obj3).getAddress(), ((AbstractDevice)obj4).getAddress());
                            if(i == 0)
                                return 0;
                            if(sortOrder == 2)
                                return -i;
                            return i;
                        }
                        return super.compareTo(obj2);
                    }

                };
                devicetreenode2.addChild(devicetreenode5);
                // The index is read after adding, so the event matches where addChild actually
                // placed the node.
                int i = devicetreenode2.getIndex(devicetreenode5);
                fireTreeNodesInserted(this, devicetreenode2.getPath(), new int[] {
                    i
                }, new Object[] {
                    devicetreenode5
                });
            }
            // Returns so that a StreamInfo never reaches the group branch. Any other argument type
            // changes nothing.
            return;
        }
        if(obj instanceof StreamInfo2)
        {
            StreamInfo2 streaminfo2 = (StreamInfo2)obj;
            // All services with the same address, port and number are visited, and every equal
            // group under each is rebuilt with its current PIDs.
            for(Enumeration enumeration1 = devicetreenode.children(); enumeration1.hasMoreElements();)
            {
                DeviceTreeNode devicetreenode1 = (DeviceTreeNode)enumeration1.nextElement();
                StreamInfo streaminfo3 = getService(devicetreenode1);
                if(streaminfo3.getAddress().equals(streaminfo2.getAddress()) && streaminfo3.getPort() == streaminfo2.getPort() && streaminfo3.getNumber() == streaminfo2.getNumber())
                {
                    Enumeration enumeration3 = devicetreenode1.children();
                    while(enumeration3.hasMoreElements()) 
                    {
                        DeviceTreeNode devicetreenode3 = (DeviceTreeNode)enumeration3.nextElement();
                        if(!(devicetreenode3.getUserObject() instanceof StreamInfo2))
                            continue;
                        StreamInfo2 streaminfo4 = getGroup(devicetreenode3);
                        if(streaminfo4.equals(streaminfo2))
                        {
                            while(devicetreenode3.getChildCount() > 0)
                            {
                                DeviceTreeNode devicetreenode7 = (DeviceTreeNode)devicetreenode3.getChildAt(0);
                                int l = devicetreenode3.getIndex(devicetreenode7);
                                devicetreenode3.removeChild(l);
                                fireTreeNodesChanged(this, devicetreenode3.getPath(), new int[] {
                                    l
                                }, new Object[] {
                                    devicetreenode7
                                });
                            }
                            Vector vector1 = streaminfo2.getPids();
                            for(int i1 = 0; i1 < vector1.size(); i1++)
                            {
                                StreamAddress streamaddress1 = (StreamAddress)vector1.get(i1);
                                DeviceTreeNode devicetreenode6 = new DeviceTreeNode(streamaddress1) {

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
                                    public final int compareTo(Object obj2)
                                    {
                                        Object obj3 = getColumnValue(this, sortColumn);
                                        Object obj4 = getColumnValue((DeviceTreeNode)obj2, sortColumn);
                                        if(obj3 instanceof AbstractDevice && obj4 instanceof AbstractDevice)
                                        {
                                            int i = ByteUtils.compareAddresses(((AbstractDevice)obj3).getAddress(), ((AbstractDevice)obj4).getAddress());
                                            if(i == 0)
                                                return 0;
                                            if(sortOrder == 2)
                                                return -i;
                                            return i;
                                        }
                                        return super.compareTo(obj2);
                                    }

                                };
                                devicetreenode3.addChild(devicetreenode6);
                                int j1 = devicetreenode3.getIndex(devicetreenode6);
                                fireTreeNodesInserted(this, devicetreenode3.getPath(), new int[] {
                                    j1
                                }, new Object[] {
                                    devicetreenode6
                                });
                            }

                        }
                    }
                }
            }

        }
    }

    /**
     * Drops every service and announces one structure change for the whole root.
     */
    public final void reload()
    {
        DeviceTreeNode devicetreenode = (DeviceTreeNode)getRoot();
        devicetreenode.clearChildren();
        fireTreeStructureChanged(this, devicetreenode.getPath(), null, null);
    }

    /**
     * Empty body, so no edits made in the table ever reach the services, groups or addresses.
     */
    @Override
    public final void setValueAt(Object obj, Object obj1, int i)
    {
    }

    /**
     * Each node's user object type picks its own set of column values. Groups show only their
     * name, and stream addresses show their type plus either the PID or the endpoint.
     */
    public final Object getColumnValue(Object obj, int i)
    {
        DeviceTreeNode devicetreenode = (DeviceTreeNode)obj;
        Object obj1 = devicetreenode.getUserObject();
        if(obj1 instanceof StreamInfo)
        {
            StreamInfo streaminfo = (StreamInfo)obj1;
            switch(i)
            {
            case 0:
                return streaminfo.getName();

            case 1:
                // A service of type 8 shows "---" instead of its target.
                if(streaminfo.getType() == 8)
                    return "---";
                return streaminfo.getTarget();

            case 2:
                return "";

            case 3:
                return streaminfo.getTypeName();

            case 4:
                return streaminfo.getBitRateText();

            case 5:
                return streaminfo.getSlotName();

            case 6:
                return streaminfo.getScramblingName();

            // The device object itself is returned, matching AbstractDevice in columnClasses, so
            // that the node comparison can order by its address. It may be whatever findDevice
            // gives for an unknown address and port.
            case 7:
                DeviceManager.getInstance();
                return DeviceManager.findDevice(streaminfo.getAddress(), streaminfo.getPortNumber());

            default:
                break;
            }
        } else
        if(obj1 instanceof StreamInfo2)
        {
            StreamInfo2 streaminfo2 = (StreamInfo2)obj1;
            switch(i)
            {
            case 0:
                return streaminfo2.getName();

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
        if(obj1 instanceof StreamAddress)
        {
            StreamAddress streamaddress = (StreamAddress)obj1;
            switch(i)
            {
            case 0:
                return componentTypeName(streamaddress.getStreamType());

            case 1:
                return "";

            // A PID of 256 shows as "0x100 (256)". The hex part is masked to 16 bits but the
            // decimal part is not, so -1 shows as "0xFFFF (-1)".
            case 2:
                // Without an address the PID is shown in hex and decimal
                if(streamaddress.getAddress() == null)
                    return ("0x" + Integer.toHexString(streamaddress.getPid() & 0xffff).toUpperCase()).concat(" (" + streamaddress.getPid() + ")");
                // With an address set, the endpoint text is shown in place of the PID.
                return streamaddress.getEndpoint();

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
        // Reached for an index outside 0 to 7 or for a node holding any other type of object.
        return null;
    }

    /**
     * This order fixes the column indices used by columnWidth and getColumnValue. columnClasses
     * must keep the same length and order.
     */
    private static String columnNames[] = {
        "Name/Type", "Target Information", "Components", "Mode", "BPS", "Slot Association", "Free/Scrambled", "Device"
    };
    private static Class columnClasses[] = {
        TreeTableModel.class, String.class, String.class, String.class, String.class, String.class, String.class, AbstractDevice.class
    };

}
