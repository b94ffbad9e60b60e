/*
 * A six-column tree-table model for mux outputs and their programs. getColumnValue renders the
 * status code, the bit rate of a MultiInputMux, the source address with its ports, and the
 * component PIDs. isCellEditable always allows the name column and allows the bit-rate column only
 * for a MultiInputMux that is not in status 2, 3 or 5. setCellValue checks the input and, on bad
 * values, shows an error dialog and sets dirty instead of applying them. A node-changed event
 * fires only after a successful edit. The last methods give the base model's device operations
 * service-oriented names.
 */
package com.cytaria.polarplusmanager.muxmod;

import zenraro.application.user.AppContext;
import zenraro.application.user.RowItem;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.ChannelKey;
import com.cytaria.polarplusmanager.dao.DataItem;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.userinterface.BaseTreeTableModel;
import com.cytaria.polarplusmanager.userinterface.ConfigNode;
import com.cytaria.polarplusmanager.userinterface.OutputTreeTableModel;
import com.cytaria.polarplusmanager.userinterface.TreeTableModel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class MuxServiceTableModel extends OutputTreeTableModel {

    /**
     * Each array index is the columnId used in the switch statements below, so reordering one
     * array means changing all three methods.
     */
    private static String[] COLUMN_NAMES = new String[]{" ", "Name", "Status", "Bit Rate", "Source", "Components"};
    private static Class[] COLUMN_CLASSES = {String.class, TreeTableModel.class, String.class, String.class, String.class, String.class};

    public MuxServiceTableModel() {
        super(COLUMN_NAMES, COLUMN_CLASSES);
    }


    @Override
    public final Object getColumnValue(Object node, int columnId) {
        RowItem item = deviceOf(node);
        switch (columnId) {
            case 0:
                return "";
            case 1:
                return item.getDescription();
            case 2:
                // Statuses 2 and 3 both display as Running. Any code not listed here, 4 included,
                // gives a null cell.
                switch (item.getStatus()) {
                    case 0:
                        return "No Config";
                    case 1:
                        return "Stop";
                    case 2:
                    case 3:
                        return "Running";
                    case 5:
                        return "Incomplete";
                    default:
                        return null;
                }

            case 3:
                if (item instanceof MultiInputMux) {
                    MultiInputMux mux = (MultiInputMux) item;
                    EntryList dao = mux.getTableHolder();
                    ServiceTableCache sdt = (ServiceTableCache) dao.getOwner();
                    // The mask ~0 has all bits set, so the bit rate is printed unchanged as a
                    // decimal string.
                    return Long.toString(sdt.getBitRate() & ~0);
                } else
                    return "";
            case 4:
                if (item instanceof ConfigNode) {
                    ConfigNode node1 = (ConfigNode) item;
                    EntryList dao = node1.getDao();
                    String address = "";
                    Vector entries = dao.getEntries();
                    Iterator it = entries.iterator();
                    while (it.hasNext()) {
                        DataItem di = (DataItem) it.next();
                        if (di instanceof AddressRange) {
                            AddressRange ar = (AddressRange) di;
                            // Masking with 0xffff reads the port as unsigned, so a stored -1
                            // becomes 65535.
                            Integer lowPort = ar.getLowestPort() & 0xffff; // unsign
                            Integer maxPort = ar.getMaxPort() & 0xffff; // unsign
                            String s = ar.getAddress().getHostAddress();
                            // The string is rebuilt for each AddressRange, so only the last range
                            // in the entry list decides the result.
                            address = s + ":";
                            // Lists every second port from lowest to max. For a range of 5000 to
                            // 5004 the text becomes host:5000,5002,5004. If max is below lowest,
                            // only host: remains.
                            for (int i = lowPort; i <= maxPort; i += 2) {
                                if (address.endsWith(":"))
                                    address = address + i;
                                else
                                    address = address + "," + i;
                            }
                        }
                    }
                    return address;
                } else
                    return "";

            case 5:
                if (item instanceof ConfigNode) {
                    ConfigNode node1 = (ConfigNode) item;
                    Multiplex mux = node1.getRecord();
                    String components = "";
                    Vector streams = mux.getStreams();
                    Iterator it = streams.iterator();
                    while (it.hasNext()) {
                        ChannelKey next = (ChannelKey) it.next();
                        Short es = next.getPid();
                        // The first PID gets a single leading space and later ones a comma and two
                        // spaces. PIDs 256 and 511 give " 0x100,  0x1FF".
                        if (!components.equals(""))
                            components += ",  " + "0x" + (Integer.toHexString(es & 0xffff)).toUpperCase();
                        else
                            components += " " + "0x" + (Integer.toHexString(es & 0xffff)).toUpperCase();
                    }
                    return components;
                } else
                    return "";
            default:
                return null;

        }

    }

    @Override
    public final boolean isCellEditable(Object node, int columnId) {
        switch (columnId) {
            case 0:
                return false;
            case 1:
                return true;
            case 2:
                return false;
            // Only the bit rate of a MultiInputMux can be edited here; programs and other rows
            // stay read-only in this column.
            case 3:
                RowItem item = deviceOf(node);
                int status = item.getStatus();
                if (item instanceof MultiInputMux) {
                    // the bit rate can not be edited while running or incomplete
                    switch (status) {
                        case 2:
                        case 3:
                        case 5:
                            break;
                        default:
                            return true;
                    }
                    return false;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public final void setCellValue(Object value, Object node, int columnId) {
        // Set only by an accepted edit, and it decides whether the change event fires at the end.
        boolean changed = false;
        RowItem item = deviceOf(node);
        switch (columnId) {
            case 0:
                break;
            case 1:
                String name = (String) value;
                // An empty name is refused. The message depends on whether the row is an output or
                // a program, dirty is set, and the item keeps its old name.
                if (name.equals("")) {
                    Object[] options = null;
                    String message;
                    if (item instanceof MultiInputMux)
                        message = "The output has to have a name.";
                    else
                        message = "The program has to have a name.";
                    JOptionPane.showOptionDialog(AppContext.getInstance().getMainWindow(), message, "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                    dirty = true;
                    break;
                } else {
                    // A valid name is stored with UTF-8 encoding and also enables the item.
                    item.setDescription(name, "UTF-8");
                    item.setEnabled(true);
                    changed = true;
                    break;
                }

            case 3:
                if (item instanceof MultiInputMux) {
                    MultiInputMux mux = (MultiInputMux) item;
                    try {
                        int bitRate = 0;
                        String s = ((String) value).trim();
                        // Text containing commas goes through ByteUtils.parseLongWithCommas and is
                        // narrowed to int. Other text uses Integer.parseInt, so "38000000" gives
                        // 38000000.
                        if (s.indexOf(",") != -1) {
                            bitRate = (int) ByteUtils.parseLongWithCommas(s);
                        } else
                            bitRate = Integer.parseInt(s);
                        // Zero or a negative rate is refused. The break leaves the switch with
                        // changed still false, so no event fires.
                        if (bitRate <= 0) {
                            String message = "The bit rate of encapsulated service has to be bigger than '0'.";
                            JOptionPane.showOptionDialog(AppContext.getInstance().getMainWindow(), message, "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                            dirty = true;
                            break;
                        }
                        EntryList dao = mux.getTableHolder();
                        ServiceTableCache sdt = (ServiceTableCache) dao.getOwner();
                        // The rate is stored on the ServiceTableCache that owns the mux's table
                        // holder, the same value column 3 displays.
                        sdt.setBitRate(bitRate);
                        mux.setEnabled(true);
                        changed = true;
                    } catch (Exception e) {
                        String message = "The bit rate could not be set: " + e;
                        JOptionPane.showOptionDialog(AppContext.getInstance().getMainWindow(), message, "Not valid value", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                        dirty = true;
                    }
                }
                break;
            default:
                // Columns other than 0, 1 and 3 return at once and never reach the event code.
                return;
        }
        if (changed) {
            // Notifies listeners about just this node, found through its parent's children list
            // and its index there; the cast assumes the node is a DeviceTreeNode.
            BaseTreeTableModel.DeviceTreeNode parent = ((BaseTreeTableModel.DeviceTreeNode) node).getParent();
            this.fireTreeNodesChanged(this, parent.getChildren(), new
                    int[]{getIndexOfChild(parent, node)}, new Object[]{node});
        }
    }


    /*
     * The stream list panel uses these names for the output operations of the base model.
     */

    public final void setServices(Vector items) {
        setDevices(items);
    }

    public final void addService(RowItem item) {
        addDevice(item);
    }

    public final void removeService(RowItem item) {
        removeDevice(item);
    }

    public final void updateService(RowItem item) {
        updateDevice(item);
    }

    public final void refreshRow(MultiInputMux output, ConfigNode config) {
        // Passes the output and its configuration node to refreshStreamRow to redraw that row.
        refreshStreamRow(output, config);
    }

    public final VegaMuxService findService(ConfigNode config) {
        // Returns whatever findOutputOf gives for the configuration node, cast-free as a
        // VegaMuxService.
        return findOutputOf(config);
    }
}
