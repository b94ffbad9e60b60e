/*
 * Action that shows the about dialog over the main window, labelled with the bundle's localized
 * "About" text followed by the application version.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.AboutDialog;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

public final class AboutAction extends BaseManagerAction {
	
	public AboutAction() {
		// The label is built once here, so a later change of bundle or version does not relabel an
		// existing action.
		super(ThemeManager.getInstance().getBundle().getString("About") + " " + ThemeManager.appVersion);
		actionId = 63;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		AboutDialog dialog = new AboutDialog(DeviceManager.getInstance().getMainWindow());
		dialog.setVisible(true);
	}
	
}
