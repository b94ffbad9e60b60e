/*
 * Re-reads the ASI loop configuration from the current device's driver and stores it as the
 * device's service identifiers, shown to the user as the excluded PIDs list. It refuses with an
 * error dialog when no device is set or when the device's service is in an active cluster. Driver
 * failures are logged and reported in a dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.dao.FirmwareDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class RefreshExcludedPidsAction extends BaseManagerAction {
    public RefreshExcludedPidsAction() {
        super("Refresh Excluded PIDs", ThemeManager.refreshIcon);

        actionId = 125;
    }

    public final void actionPerformed(ActionEvent e) {
        // Checked first because every later step dereferences the current device.
        if (DeviceManager.getInstance().getCurrentDevice() == null) {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured !!", "Refresh Excluded PIDs", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            return;
        }

        // The cluster lookup uses the network settings as the service key and is skipped when
        // there are none.
        if (DeviceManager.getInstance().getCurrentDevice().getNetworkSettings() != null) {
            RoutingTable item = DeviceManager.getInstance().findServiceByKey(DeviceManager.getInstance().getCurrentDevice().getNetworkSettings());
            if(DeviceManager.getInstance().isServiceInCluster(item)) {
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Refresh Excluded PIDs", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                return;
            }
        }

        try {
            // The cast to FirmwareDevice sits inside the try, so a device of another type lands in
            // the general Exception branch with a generic message.
            FirmwareDevice currentDevice =(FirmwareDevice)DeviceManager.getInstance().getCurrentDevice();
            Vector servicesVec=currentDevice.getDriver().getAsiLoopConfig();
            currentDevice.setServiceIds(servicesVec);
            logger.info("Excluded PIDs List updated.");
        } catch (NetException ex) {
            // NetException is caught before Exception, so driver errors show their own message.
            // Other errors show only a generic text, with the detail going to the log.
            logger.error("Error updating the Excluded PIDs List: " + ex.toString());
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Error updating the Excluded PIDs List: " + ex.getMessage(), "Refresh Excluded PIDs", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        } catch (Exception ex) {
            logger.error("General error updating the Excluded PIDs List: " + ex.toString());
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "General error updating the Excluded PIDs List.", "Refresh Excluded PIDs", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
    }
}
