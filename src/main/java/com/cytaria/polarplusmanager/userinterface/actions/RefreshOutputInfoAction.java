/*
 * Reloads the service list through DeviceManager under a wait cursor, then reports success, or
 * shows a LicenceException's message.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class RefreshOutputInfoAction extends BaseManagerAction {

	public RefreshOutputInfoAction() {
		super("Refresh Ouput Information", ThemeManager.refreshIcon);
		this.actionId = 120;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			// The finally block restores the default cursor on every exit. This includes
			// exceptions other than LicenceException, which are not caught here and propagate to
			// the caller.
			DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			
			DeviceManager.getInstance().loadServiceList();
			
			JOptionPane.showOptionDialog(
					DeviceManager.getInstance().getMainWindow(),
					"All the output information have been refreshed ok.",
					"Refresh Output Information",
					JOptionPane.DEFAULT_OPTION, 
					JOptionPane.INFORMATION_MESSAGE, 
					null,
					UiConstants.okOptions, 
					UiConstants.okOptions[0]);

		} catch (LicenceException le) {
			JOptionPane.showOptionDialog(
					DeviceManager.getInstance().getMainWindow(),
					le.getMessage(),
					"Refresh Output Information",
					JOptionPane.DEFAULT_OPTION, 
					JOptionPane.ERROR_MESSAGE, 
					null,
					UiConstants.okOptions, 
					UiConstants.okOptions[0]);		

		} finally {
			// restore the default cursor
			DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
		}
	}
}
