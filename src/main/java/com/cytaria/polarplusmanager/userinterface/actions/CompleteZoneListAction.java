/*
 * Restores groups of kind 1 from the original data into the live system data. Live groups that
 * also exist in the original copy get their name and position back and are then removed from that
 * copy. Whatever remains in the copy is therefore missing from the live data, and it is added to
 * both the system data and the services panel list. A NetException ends the merge and is shown in
 * an error dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JOptionPane;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.SystemData;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * The Class CompleteZoneListAction.
 * 
 */
public final class CompleteZoneListAction extends BaseManagerAction
{
	/**
	 * The Constructor.
	 */
	public CompleteZoneListAction()
	{
		super("Complete Zone List");
		actionId = 204;
	}

	/**
	 * The main action performed when the menu option is selected.
	 */
	public final void actionPerformed(ActionEvent actionEvent)
	{
		Broadcaster group = null;
		try
		{
			SystemData originalData = SystemData.loadOriginalData();
			Enumeration en = DeviceManager.getInstance().getSystemData().groupElements(1);
			while (en.hasMoreElements())
			{
				group = (Broadcaster) en.nextElement();
				// The match is by broadcaster id within kind 1, not by name, so a renamed live
				// group still finds its original.
				Broadcaster originalGroup = originalData.getGroup(1, group
						.getBroadcasterId());
				if (originalGroup != null)
				{
					group.setBroadcasterName(originalGroup.getBroadcasterName());
					group.setPosition(originalGroup.getPositionText());
					/* remove it from the original data */
					originalData.removeGroup(originalGroup);
				}
			}
			/* update with the new data */
			for (en = originalData.groupElements(1); en.hasMoreElements();)
			{
				group = (Broadcaster) en.nextElement();
				group.clearDefaultFrequencies();
				DeviceManager.getInstance().getSystemData().addGroup(group);
				DeviceManager.getInstance().getMainWindow().servicesPanel.list.addZone(
						group);
			}
		}
		catch (NetException ne)
		{
			// Changes made before the exception stay in place, because nothing here undoes groups
			// already renamed or added.
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ne
					.getMessage(), "Complete Zone List", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
					UiConstants.okOptions[0]);
		}
	}
}
