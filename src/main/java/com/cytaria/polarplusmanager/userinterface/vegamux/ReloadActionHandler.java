/*
 * Forwards each action event to the owning scan dialog's onReload, ignoring the event; the dialog
 * is fixed at construction.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadActionHandler implements ActionListener {
	private final ScanDialog owner;

	ReloadActionHandler(ScanDialog owner){
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent event){
		owner.onReload();
	}
}
