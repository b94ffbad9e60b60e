/*
 * Sends power-off command 6 to one slot of the connected device. The slot is picked from the label
 * the action was built with. With no device connected, the action only calls
 * MainFrame2.checkLicence. It refuses to act when the device's service is reported in a cluster.
 * Any exception is shown with an "ERROR: " prefix and a title naming the slot.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class PowerOffAction extends BaseManagerAction
{
	private String slotName = "";

	public PowerOffAction(String slot,int index)
	{
		super("Power Off");
		// The action id comes from the caller, so each slot's action can carry its own id.
		actionId = index;
		this.slotName = slot;
	}

	public final void actionPerformed(ActionEvent e)
	{
		try
		{
			AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
			if(device==null)
			{
				DeviceManager.getInstance();
				MainFrame2.checkLicence();
				return;
			}

			if(device.getNetworkSettings()!=null)
			{
				RoutingTable serviceDetails = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
				if(DeviceManager.getInstance().isServiceInCluster(serviceDetails))
				{
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Power Off the "+slotName, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,UiConstants.okOptions[0] );
					return;
				}
			}

			// Only the exact label "SLOT A" selects slot 1. Any other label, including a different
			// case, sends to slot 0.
			int slot = 0;
			if(slotName.equals("SLOT A"))
			{
				slot = 1;
			}
			device.getDriver().sendCommand(slot,6);
		}
		catch(Exception error)
		{
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "ERROR: "+error.getMessage(), "Power Off the "+slotName, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,UiConstants.okOptions[0] );
		}
	}
}
