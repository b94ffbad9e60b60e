/*
 * Chooses the icon, font and tooltip of each service tree node, and for one device class the text
 * colour, according to the kind of object the node holds. A String node has its font cleared, and
 * a device node gets an icon picked by its status and by whether it matches the current device,
 * plus a tooltip for long names. Stream items and groups get stream icons by state or level, and
 * stream addresses get a PID icon by stream type. Every call starts from the label returned by
 * DefaultTreeCellRenderer, and the device manager supplies the current device and the lookups that
 * drive status and colour.
 */
package com.cytaria.polarplusmanager.userinterface;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.StreamAddress;
import zenraro.application.user.StreamInfo;
import zenraro.application.user.StreamInfo2;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;

import java.awt.Color;
import java.awt.Component;
import java.net.InetAddress;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Service tree cell renderer is used to render service tree cell.
 * <br>
 */
public final class ServiceTreeCellRenderer extends DefaultTreeCellRenderer
{

    /**
     * Each value must be a DefaultMutableTreeNode, because it is cast without a check; the user
     * object inside it decides the look.
     */
    @Override
    public final Component getTreeCellRendererComponent(
        JTree tree,
        Object value,
        boolean selected,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus)
    {
        // DefaultTreeCellRenderer hands back the same label for every cell, so a property set
        // below stays on it for later cells unless it is reset. For that reason the tooltip is
        // cleared first, and most branches set both font and icon.
        JLabel component =
            (JLabel) super.getTreeCellRendererComponent(
                tree,
                value,
                selected,
                expanded,
                leaf,
                row,
                hasFocus);
        component.setUI(new LabelPreferredSizeUI());
        Object o = ((DefaultMutableTreeNode) value).getUserObject();
        // Cleared first so that a tooltip set for a long device name does not carry over to the
        // next cell.
        component.setToolTipText(null);

        if (o instanceof String) {
            // A null font makes the label fall back to its inherited font instead of keeping the
            // font left by the previous node.
            component.setFont(null);
        } else
            if (o instanceof AbstractDevice) {
                AbstractDevice device = (AbstractDevice) o;
                String name = device.getDisplayName();
                // Names longer than 17 characters get the full name as a tooltip: an 18-character
                // name gets one, a 17-character name does not.
                if (name.length() > 17) {
                    component.setToolTipText(name);
                } else {
                    component.setToolTipText(null);
                }
                boolean selectedDevice = false;
                // The node counts as the selected device only when both its address and its device
                // type match the current device. When there is no current device, it never does.
                AbstractDevice cd =
                    DeviceManager.getInstance().getCurrentDevice();
                if (cd != null) {
                    selectedDevice =
                        device.getAddress().equals(cd.getAddress())
                            && device.getDeviceType() == cd.getDeviceType();
                }

                // Status starts at 0, so a connected device that the device manager cannot find by
                // address and type is drawn with the status 0 icons.
                byte status = 0;
                // For a connected device, the status is read from the matching device held by the
                // device manager, found by address and type; otherwise the node's own status is
                // used.
                if (device.isConnected()) {
                    AbstractDevice de =
                        DeviceManager.getInstance().findDevice(
                            device.getAddress(),
                            device.getDeviceType());
                    if (de != null) {
                        status = de.getStatus();
                    }
                } else {
                    status = device.getStatus();
                }
                // Each status from 0 to 5 has its own icon pair, one for the current device and
                // one for others, and any other value uses the default pair. The current device
                // also gets the selected font, and other devices get the plain font.
                switch (status) {
                    case 0 :
                        if (selectedDevice) {
                            component.setIcon(ThemeManager.selectedIcon0);
                            component.setFont(ThemeManager.selectedFont);
                        } else {
                            component.setIcon(ThemeManager.idleIcon0);
                            component.setFont(ThemeManager.plainFont);
                        }
                        break;
                    case 1 :
                        if (selectedDevice) {
                            component.setIcon(ThemeManager.selectedIcon1);
                            component.setFont(ThemeManager.selectedFont);
                        } else {
                            component.setIcon(ThemeManager.idleIcon1);
                            component.setFont(ThemeManager.plainFont);
                        }
                        break;
                    case 2 :
                        if (selectedDevice) {
                            component.setIcon(ThemeManager.selectedIcon2);
                            component.setFont(ThemeManager.selectedFont);
                        } else {
                            component.setIcon(ThemeManager.idleIcon2);
                            component.setFont(ThemeManager.plainFont);
                        }
                        break;
                    // Status 3 is split further on whether the device has a setup, giving four
                    // possible icons.
                    case 3 :
                        if (selectedDevice) {
                            if (device.getSetup() == null) {
                                component.setIcon(ThemeManager.selectedIcon3NoSetup);
                            } else {
                                component.setIcon(ThemeManager.selectedIcon3Setup);
                            }
                            component.setFont(ThemeManager.selectedFont);
                        } else {
                            if (device.getSetup() == null) {
                                component.setIcon(ThemeManager.idleIcon3NoSetup);
                            } else {
                                component.setIcon(ThemeManager.idleIcon3Setup);
                            }
                            component.setFont(ThemeManager.plainFont);
                        }
                        break;
                    case 4 :
                        if (selectedDevice) {
                            component.setIcon(ThemeManager.selectedIcon4);
                            component.setFont(ThemeManager.selectedFont);
                        } else {
                            component.setIcon(ThemeManager.idleIcon4);
                            component.setFont(ThemeManager.plainFont);
                        }
                        break;
                    case 5 :
                        if (selectedDevice) {
                            component.setIcon(ThemeManager.selectedIcon5);
                            component.setFont(ThemeManager.selectedFont);
                        } else {
                            component.setIcon(ThemeManager.idleIcon5);
                            component.setFont(ThemeManager.plainFont);
                        }
                        break;
                    default :
                        if (selectedDevice) {
                            component.setIcon(ThemeManager.selectedIconDefault);
                            component.setFont(ThemeManager.selectedFont);
                        } else {
                            component.setIcon(ThemeManager.idleIconDefault);
                            component.setFont(ThemeManager.plainFont);
                        }
                        break;
                }
                // red server for dvbs
                if (device instanceof DvbsDevice) {
                    // The lookup runs only when a third address is set. A device with that address
                    // is sought with type 0 and then with type 16, and if neither is found the
                    // node text turns red.
                    if (((DvbsDevice) device).getAddress3() != null) {
                        InetAddress raddress =
                            ((DvbsDevice) device).getAddress3();
                        AbstractDevice dvbClient =
                            DeviceManager.getInstance().findDevice(
                                raddress,
                                0);
                        if (dvbClient == null) {
                            dvbClient =
                                DeviceManager.getInstance().findDevice(
                                    raddress,
                                    16);

                        }
                        if (dvbClient == null) {
                            // The red foreground stays on the shared label until the next
                            // superclass call sets the foreground again.
                            component.setForeground(Color.red);
                        }
                    }
                }

                // end red for dvbs 
            } else
                if (o instanceof StreamInfo) {
                    StreamInfo item = (StreamInfo) o;
                    // Stream items use the stream font and pick an icon by state. State 5 reuses
                    // the idle status 5 device icon, and any state other than 0, 1, 2 and 5 uses
                    // the default stream icon.
                    component.setFont(ThemeManager.streamFont);
                    switch (item.getState()) {
                        case 0 :
                            component.setIcon(ThemeManager.streamIcon0);
                            break;
                        case 1 :
                            component.setIcon(ThemeManager.streamIcon1);
                            break;
                        case 2 :
                            component.setIcon(ThemeManager.streamIcon2);
                            break;
                        case 5 :
                            component.setIcon(ThemeManager.idleIcon5);
                            break;
                        default :
                            component.setIcon(ThemeManager.streamIconDefault);
                            break;
                    }
                } else
                    if (o instanceof StreamInfo2) {
                        StreamInfo2 item = (StreamInfo2) o;
                        component.setFont(ThemeManager.streamInfo2Font);
                        // Groups follow the same mapping as stream items but read getLevel instead
                        // of getState.
                        switch (item.getLevel()) {
                            case 0 :
                                component.setIcon(ThemeManager.streamIcon0);
                                break;
                            case 1 :
                                component.setIcon(ThemeManager.streamIcon1);
                                break;
                            case 2 :
                                component.setIcon(ThemeManager.streamIcon2);
                                break;
                            case 5 :
                                component.setIcon(ThemeManager.idleIcon5);
                                break;
                            default :
                                component.setIcon(
                                    ThemeManager.streamIconDefault);
                                break;
                        }
                    } else
                        if (o instanceof StreamAddress) {
                            StreamAddress item = (StreamAddress) o;
                            component.setFont(ThemeManager.streamAddressFont);
                            // Stream types 0x02 and 0x60 share the video icon, 0x01 and 0x61 the
                            // sound icon, 0x05 and 0x03 the PCR icon, and 0x04 gets the data icon.
                            // Since there is no default branch, any other type keeps the icon
                            // chosen by the superclass call.
                            switch (item.getStreamType()) {
                                case 0x02 :
                                case 0x60 :
                                    component.setIcon(UiConstants.videoPidIcon);
                                    break;
                                case 0x01 :
                                case 0x61 :
                                    component.setIcon(UiConstants.soundPidIcon);
                                    break;
                                case 0x05 :
                                case 0x03 :
                                    component.setIcon(UiConstants.pcrPidIcon);
                                    break;
                                case 0x04 :
                                    component.setIcon(UiConstants.dataPidIcon);
                                    break;
                            }
                        }
        // A node object of any other class gets the label as the superclass left it, apart from
        // the cleared tooltip and the installed UI.
        return component;
    }
}
