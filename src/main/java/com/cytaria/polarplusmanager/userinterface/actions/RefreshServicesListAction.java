/*
 * Action shown with the theme's refresh icon that calls refresh on the main window's services
 * list, with no checks of its own first.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

public final class RefreshServicesListAction extends BaseManagerAction {
	
	public RefreshServicesListAction() {
		super("Refresh Services List", ThemeManager.refreshIcon);
		actionId = 122;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		DeviceManager.getInstance().getMainWindow().servicesPanel.list.refresh();
	}
	
}
