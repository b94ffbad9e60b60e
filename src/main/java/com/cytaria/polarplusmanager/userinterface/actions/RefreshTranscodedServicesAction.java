/*
 * Triggers a reload of the device manager's service list under a wait cursor, then confirms with
 * an information dialog whose only button is the first okOptions entry. A LicenceException
 * replaces the confirmation with an error dialog carrying the exception's message.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.DeviceManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class RefreshTranscodedServicesAction extends BaseManagerAction
{
	/**
	 * Default constructor.
	 */
	public RefreshTranscodedServicesAction()
	{
		super("Refresh Transcoded Services", ThemeManager.refreshIcon);
		actionId = Integer.valueOf(128);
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
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "All the transcoded services have been refreshed ok.", "Refresh Transcoded Services", JOptionPane.DEFAULT_OPTION,
										 JOptionPane.INFORMATION_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		catch(LicenceException ex)
		{
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Refresh Transcoded Services", JOptionPane.DEFAULT_OPTION,
	 					 				 JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		finally
		{
			// Runs in finally, so the default cursor returns whether the reload succeeds, fails
			// the licence check, or throws something else that then propagates.
			DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
		}
	}
}
