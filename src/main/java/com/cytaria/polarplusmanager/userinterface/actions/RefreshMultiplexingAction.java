/*
 * Reloads the service list through DeviceManager under a wait cursor and confirms success with a
 * message. A LicenceException is shown to the user instead. The finally block resets the cursor
 * even when another exception propagates out of the action.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class RefreshMultiplexingAction extends BaseManagerAction
{
	public RefreshMultiplexingAction()
	{
		super("Refresh Multiplexing Services", ThemeManager.REFRESH_MULTIPLEXING_ICON);		
		actionId = 119;
	}	

	public final void actionPerformed(ActionEvent e)
	{
		try
		{
			DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// The success message is shown only if loadServiceList returns without throwing.
			DeviceManager.getInstance().loadServiceList();
			
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "All the multiplexing information have been refreshed ok.", "Refresh Multiplexing Information", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		catch(LicenceException error)
		{
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), error.getMessage(), "Refresh Multiplexing Information", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		finally
		{
			DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
		}
	}
}
