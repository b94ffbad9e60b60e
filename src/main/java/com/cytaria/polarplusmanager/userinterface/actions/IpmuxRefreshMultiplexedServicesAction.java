/*
 * Reloads the service list through DeviceManager while a wait cursor shows, then reports either
 * success or the LicenceException message in a modal dialog. The finally block puts the default
 * cursor back on every exit, including runtime exceptions, which are not caught here.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.DeviceManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * The Class IpmuxRefreshMultiplexedServicesAction.
 * 
 */
public final class IpmuxRefreshMultiplexedServicesAction extends BaseManagerAction
{

	/**
	 * The Constructor.
	 */
	public IpmuxRefreshMultiplexedServicesAction()
	{
		super("Refresh Multiplexed Services", ThemeManager.refreshIcon);
		actionId = 123;
	}

	/**
	 * The main action that is performed when the menu option is selected.
	 */
	public final void actionPerformed(ActionEvent actionEvent)
	{
		try
		{
			DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			DeviceManager.getInstance().loadServiceList();
			// Reached only when loadServiceList returns without throwing. The dialog is modal, so
			// the wait cursor stays until the user dismisses it and the finally block runs.
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
					"All the VegaMux outputs have been refreshed ok.",
					"Refresh VegaMux Outputs", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
					UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		catch (LicenceException le)
		{
			// A LicenceException from the reload skips the success dialog and shows its message as
			// an error instead; the cursor is reset after this dialog closes.
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), le
					.getMessage(), "Refresh VegaMux Outputs", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
					UiConstants.okOptions[0]);
		}
		finally
		{
			DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
		}
	}
}
