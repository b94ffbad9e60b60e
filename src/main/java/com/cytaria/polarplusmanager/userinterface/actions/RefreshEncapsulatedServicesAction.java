/*
 * Reloads the service list through DeviceManager when the Refresh Encapsulated Service(s) action
 * fires, showing a wait cursor meanwhile and then a success or error dialog.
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
 * This action refreshes the Encapsulated Services by reloading the service list.
 *
 */
public final class RefreshEncapsulatedServicesAction extends BaseManagerAction {

	/**
	 * Default constructor
	 *
	 */
	public RefreshEncapsulatedServicesAction(){
		super("Refresh Encapsulated Service(s)", ThemeManager.refreshIcon);
		actionId=121;
	}
	
	public void actionPerformed(ActionEvent e) {
		// The finally block restores the default cursor whether the reload succeeds or fails, and
		// it runs only after the user has closed either dialog.
		try{
			// Setting the WAIT cursor
			DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// The success dialog follows loadServiceList in the same try, so it appears only if
			// the reload throws no LicenceException; a LicenceException shows its message instead.
			DeviceManager.getInstance().loadServiceList();
			// Prompt a new message to the user from this point 
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
    				"All the Encapsulated Services have been refreshed ok.",
    				"Refresh Encapsulated Services",JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE,
					null,UiConstants.okOptions,UiConstants.okOptions[0]);
		}catch(LicenceException ex){
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(),
    				"Refresh Encapsulated Services",JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE,
					null,UiConstants.okOptions,UiConstants.okOptions[0]);
		}finally{ 
			// Removing the WAIT cursor ...
			DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
		}
	}

}
