/*
 * Draws each device-tree node as a label whose icon, font, tooltip and colour depend on the item
 * the node holds. String items keep the superclass look in the tree's font. Devices get a status
 * icon, shown bold with a selected variant when they match DeviceManager's current device. Stream
 * entries get an icon chosen by state, level or stream type. Background and text colours come from
 * the fixed overriding getters.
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
import javax.swing.tree.DefaultTreeCellRenderer;

final class DeviceTreeCellRenderer extends DefaultTreeCellRenderer {

    public DeviceTreeCellRenderer() {
        super();
    }

    /**
     * This returns the same blue as the selection background, building a new Color on every call.
     */
    @Override
    public final Color getBackground() {
        return new Color(49, 106, 197);
    }

    @Override
    public final Color getBackgroundSelectionColor() {
        return new Color(49, 106, 197);
    }

    @Override
    public final Color getBackgroundNonSelectionColor() {
        return Color.white;
    }

    @Override
    public final Color getTextSelectionColor() {
        return Color.white;
    }

    @Override
    public final Color getTextNonSelectionColor() {
        return Color.black;
    }

    @Override
    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The superclass hands back one shared label already filled with text and selection
        // colours. Every later step only adjusts that label, so a property set for one row stays
        // for the next row unless that row sets it again.
        JLabel leaveRender = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object nodeItem = ((BaseTreeTableModel.DeviceTreeNode) value).getItem();
        // This is cleared first because the label is reused for every row, so a tooltip from an
        // earlier device row would otherwise carry over.
        leaveRender.setToolTipText(null);

        // String items keep the superclass rendering in the tree's font.
        if (nodeItem instanceof String) {
            leaveRender.setFont(tree.getFont());
            return leaveRender;
        } else if (nodeItem instanceof AbstractDevice) {
            AbstractDevice device = (AbstractDevice) nodeItem;
            String nodeName = device.getDisplayName();

            // Only names longer than 17 characters get the full name as a tooltip: a 20-character
            // name gets one, a 17-character name does not.
            if (nodeName.length() > 17) {
                leaveRender.setToolTipText(nodeName);
            } else {
                leaveRender.setToolTipText(null);
            }

            boolean isCurrent = false;

            AbstractDevice currDeviceProps = null;
            // A device counts as current only when both its address and its device type match; the
            // same address with another type is not current, and with no current device isCurrent
            // stays false.
            if ((currDeviceProps = DeviceManager.getInstance()
                    .getCurrentDevice()) != null) {
                isCurrent = device.getAddress().equals(
                        currDeviceProps.getAddress())
                        && device.getDeviceType() == currDeviceProps
                                .getDeviceType();
            }

            // This stays 0 when a connected device is not found by DeviceManager, so such a device
            // is drawn with the status-0 icons.
            byte state = 0;

            // Connected devices take the status of the DeviceManager entry found by address and
            // type rather than the node's own copy. Disconnected devices use the status stored on
            // the node.
            if (device.isConnected()) {
                AbstractDevice thisDeviceProps = null;
                if ((thisDeviceProps = DeviceManager.getInstance().findDevice(device.getAddress(),
                            device.getDeviceType())) != null) {
                    state = thisDeviceProps.getStatus();
                }
            } else {
                state = device.getStatus();
            }

            // Each listed status chooses an icon pair. The current device gets the selected
            // variant in bold and any other device the plain variant in the plain font; unlisted
            // statuses use the unknown icons.
            switch (state) {
            case 0:
                if (isCurrent) {
                    leaveRender.setIcon(ThemeManager.idleSelectedIcon);
                    leaveRender.setFont(ThemeManager.boldFont);
                } else {
                    leaveRender.setIcon(ThemeManager.idleIcon);
                    leaveRender.setFont(ThemeManager.plainFont);
                }
                break;
            case 5:
                if (isCurrent) {
                    leaveRender.setIcon(ThemeManager.runningSelectedIcon);
                    leaveRender.setFont(ThemeManager.boldFont);
                } else {
                    leaveRender.setIcon(ThemeManager.runningIcon);
                    leaveRender.setFont(ThemeManager.plainFont);
                }
                break;

            case 1:
                if (isCurrent) {
                    leaveRender.setIcon(ThemeManager.activeSelectedIcon);
                    leaveRender.setFont(ThemeManager.boldFont);
                } else {
                    leaveRender.setIcon(ThemeManager.activeIcon);
                    leaveRender.setFont(ThemeManager.plainFont);
                }
                break;

            case 4:
                if (isCurrent) {
                    leaveRender.setIcon(ThemeManager.errorSelectedIcon);
                    leaveRender.setFont(ThemeManager.boldFont);
                } else {
                    leaveRender.setIcon(ThemeManager.errorIcon);
                    leaveRender.setFont(ThemeManager.plainFont);
                }
                break;

            case 2:
                if (isCurrent) {
                    leaveRender
                            .setIcon(ThemeManager.connectingSelectedIcon);
                    leaveRender.setFont(ThemeManager.boldFont);
                } else {
                    leaveRender.setIcon(ThemeManager.connectingIcon);
                    leaveRender.setFont(ThemeManager.plainFont);
                }
                break;

            // For status 3 the icon also depends on the setup: a null setup gives the unconfigured
            // icon, any other the configured one.
            case 3:
                if (isCurrent) {
                    if (device.getSetup() == null)
                        leaveRender
                                .setIcon(ThemeManager.unconfiguredSelectedIcon);
                    else
                        leaveRender
                                .setIcon(ThemeManager.configuredSelectedIcon);
                    leaveRender.setFont(ThemeManager.boldFont);
                } else {
                    if (device.getSetup() == null)
                        leaveRender.setIcon(ThemeManager.unconfiguredIcon);
                    else
                        leaveRender.setIcon(ThemeManager.configuredIcon);
                    leaveRender.setFont(ThemeManager.plainFont);
                }
                break;

            default:
                if (isCurrent) {
                    leaveRender
                            .setIcon(ThemeManager.unknownSelectedIcon);
                    leaveRender.setFont(ThemeManager.boldFont);
                } else {
                    leaveRender.setIcon(ThemeManager.unknownIcon);
                    leaveRender.setFont(ThemeManager.plainFont);
                }
                break;
            }

            leaveRender.getPreferredSize().height = leaveRender.getIcon()
                    .getIconHeight();

            // Set colour red if the device at the third address cannot be found
            if ((device instanceof DvbsDevice)
                    && ((DvbsDevice) device).getAddress3() != null) {
                
            	InetAddress primary3Ip = ((DvbsDevice) device).getAddress3();
            	AbstractDevice primary3Props = DeviceManager.getInstance().findDevice(primary3Ip, 0);
                if (primary3Props == null) 
                    primary3Props = DeviceManager.getInstance().findDevice(primary3Ip, 16);
                
                if (primary3Props == null) { // This means device not connected or not exist
                    leaveRender.setForeground(Color.red);                    
                }
            }

        } else if (nodeItem instanceof StreamInfo) {
            StreamInfo streamInfo = (StreamInfo) nodeItem;
            leaveRender.setFont(ThemeManager.streamInfoFont);

            // State 5 reuses the device runningIcon, while 0, 1 and 2 use the state icons; any
            // other state gets unknownStateIcon.
            switch (streamInfo.getState()) {
            case 0:
                leaveRender.setIcon(ThemeManager.noConfigStateIcon);
                break;

            case 5:
                leaveRender.setIcon(ThemeManager.runningIcon);
                break;

            case 1:
                leaveRender.setIcon(ThemeManager.stopStateIcon);
                break;

            case 2:
                leaveRender.setIcon(ThemeManager.waitStateIcon);
                break;

            default:
                leaveRender.setIcon(ThemeManager.unknownStateIcon);
                break;
            }
        } else if (nodeItem instanceof StreamInfo2) {
            StreamInfo2 streamInfo = (StreamInfo2) nodeItem;
            leaveRender.setFont(ThemeManager.streamInfo2Font);

            // This is the same icon mapping as for StreamInfo, but keyed on getLevel and drawn in
            // its own font.
            switch (streamInfo.getLevel()) {
            case 0:
                leaveRender.setIcon(ThemeManager.noConfigStateIcon);
                break;

            case 5:
                leaveRender.setIcon(ThemeManager.runningIcon);
                break;

            case 1:
                leaveRender.setIcon(ThemeManager.stopStateIcon);
                break;

            case 2:
                leaveRender.setIcon(ThemeManager.waitStateIcon);
                break;

            default:
                leaveRender.setIcon(ThemeManager.unknownStateIcon);
                break;
            }
        } else if (nodeItem instanceof StreamAddress) {
            StreamAddress rowItem = (StreamAddress) nodeItem;
            leaveRender.setFont(ThemeManager.streamAddressFont);

            // Stream types come in pairs: 97 and 1 give the sound icon, 96 and 2 video, 3 and 5
            // pcrPidIcon, and 4 data. Any other type leaves whatever icon the superclass set.
            switch (rowItem.getStreamType()) {
            case 97:
            case 1:
                leaveRender.setIcon(UiConstants.soundPidIcon);
                break;

            case 96:
            case 2:
                leaveRender.setIcon(UiConstants.videoPidIcon);
                break;

            case 3:
            case 5:
                leaveRender.setIcon(UiConstants.pcrPidIcon);
                break;

            case 4:
                leaveRender.setIcon(UiConstants.dataPidIcon);
                break;

            default:
                break;
            }
        }

        // Device rows already set this height, so this matters for stream rows. The null check
        // covers items that end without an icon.
        if (leaveRender.getIcon() != null) {
            leaveRender.getPreferredSize().height = leaveRender.getIcon()
                    .getIconHeight();
        }
        return leaveRender;
    }
}
