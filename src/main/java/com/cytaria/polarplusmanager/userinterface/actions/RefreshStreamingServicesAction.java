/*
 * Reloads the device manager's service list and reports the result in a dialog with a single OK
 * option. The main window shows a wait cursor while the reload runs. A LicenceException from the
 * reload is shown as an error dialog with its message, replacing the success text.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.DeviceManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class RefreshStreamingServicesAction extends BaseManagerAction
{
	/**
	 * Default constructor.
	 */
	public RefreshStreamingServicesAction()
	{
		super("Refresh Streaming Services", ThemeManager.refreshIcon);
		// '\177' is an octal char escape, so the identifier is 127.
		actionId = Integer.valueOf((int)'\177');
	}

	/**
	 * Called after the action is triggered.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			DeviceManager.getInstance().loadServiceList();
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "All the streaming services have been refreshed ok.", "Refresh Streaming Services", JOptionPane.DEFAULT_OPTION,
										 JOptionPane.INFORMATION_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		catch(LicenceException ex)
		{
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Refresh Streaming Services", JOptionPane.DEFAULT_OPTION,
					 					 JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		finally
		{
			// Being in finally, this restores the default cursor after success, after a licence
			// failure, and before any other exception propagates to the caller.
			DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
		}
	}
}
