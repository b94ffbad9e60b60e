/*
 * Switches the current receiver's input when the user asks. It refuses with an error dialog when
 * the device's service belongs to an active cluster, and shows any LicenceException from the
 * switch in an error dialog plus a status message.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.orionrcv.OrionReceiver;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class OrionManualSwitchInputAction extends BaseManagerAction
{
	public OrionManualSwitchInputAction()
	{
		super("Manual Switch Input");
		
		this.actionId=161;
	}

	public final void actionPerformed(ActionEvent e)
	{
		AbstractDevice currentDevice= DeviceManager.getInstance().getCurrentDevice();
		// The cluster check runs only when network settings exist, since they are the key used to
		// find the device's service.
		if (currentDevice.getNetworkSettings() != null)
        {
            RoutingTable item = DeviceManager.getInstance().findServiceByKey(currentDevice.getNetworkSettings());
            if(DeviceManager.getInstance().isServiceInCluster(item)) {
            	JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Manual Switch Inputs", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                return;
            }
        }
		// The driver is cast to OrionReceiver, so this action expects the current device to have
		// that driver type. A different driver raises ClassCastException, which only the
		// LicenceException handler below does not cover.
		try
		{
			((OrionReceiver)currentDevice.getDriver()).switchInput((byte)2);
		}
		catch (LicenceException ex)
		{
			DeviceManager.getInstance().getMainWindow().showStatus("Error To Switch Input Source.");
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                    ex.getMessage(), "Manual Switch Inputs",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                    null, UiConstants.okOptions,
                    UiConstants.okOptions[0]);
		}
	}
}
