/*
 * Forwards each action event to the owning scan dialog's onUpdate, ignoring the event; the dialog
 * is fixed at construction.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateActionHandler implements ActionListener {
	private final ScanDialog owner;

	UpdateActionHandler(ScanDialog owner){
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent event){
		owner.onUpdate();
	}
}
