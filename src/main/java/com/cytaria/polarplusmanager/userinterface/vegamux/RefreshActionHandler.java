/*
 * Handles an action by refreshing the owning scan dialog's services, PIDs, categories and ECM data
 * in turn, then calling reloadViews after all four refreshes.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionHandler implements ActionListener {
	private final ScanDialog owner;

	RefreshActionHandler(ScanDialog owner){
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent event){
		owner.refreshServices();
		owner.refreshPids();
		owner.refreshCategories();
		owner.refreshEcm();
		owner.reloadViews();
	}
}
