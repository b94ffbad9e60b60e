package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * Shows the service manager view (300) in the manager tab, the counterpart of DeviceManagerAction.
 */
public final class ServiceManagerAction extends BaseManagerAction {

	public ServiceManagerAction() {
		super("Service Manager");
		this.actionId = 181;
	}

	public final void actionPerformed(ActionEvent ev) {
		JMenuItem item = (JMenuItem) ev.getSource();
		// Only checking the item acts; unchecking changes nothing.
		if (item.isSelected()) {
			DeviceManager.getInstance().getMainWindow().setView(300);
			DeviceManager.getInstance().getMainWindow().selectTab(0);
		}
	}
}
