/*
 * Guards a bulk service deletion before it runs. It refuses when the current device's routing
 * entry belongs to an active cluster. Otherwise it asks for confirmation and only then passes the
 * event to WaitCursorAction.actionPerformed, which does the work.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Deletes all Orion Services managed by the application.
 */
final public class DeleteAllOrionServicesAction extends WaitCursorAction
{
    public DeleteAllOrionServicesAction()
    {
        super("Delete All Orion Services");
        actionId = 187;
    }

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// A device with no network settings has no routing entry to look up, so the cluster check
		// is skipped and only the confirmation is asked.
		if(DeviceManager.getInstance().getCurrentDevice().getNetworkSettings() != null)
		{
			RoutingTable rt = DeviceManager.getInstance().findServiceByKey(DeviceManager.getInstance().getCurrentDevice().getNetworkSettings());
			if(DeviceManager.getInstance().isServiceInCluster(rt))
			{
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Delete All Orion Services", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}
		}
		int i = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Do you really want to delete ALL services?", "Delete All Orion Services", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                                             UiConstants.okCancelOptions, UiConstants.okCancelOptions[1]);
		
		// OK_OPTION is 0, so only the first okCancelOptions entry continues. The default is the
		// second entry, and closing the dialog (-1) also returns here.
		if(i != JOptionPane.OK_OPTION) return;
		
		super.actionPerformed(e);
	}	
}
