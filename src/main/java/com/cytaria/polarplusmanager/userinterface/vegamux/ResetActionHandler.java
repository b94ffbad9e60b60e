/*
 * Forwards each action event to the owning scan dialog's onReset, ignoring the event; the dialog
 * is fixed at construction.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetActionHandler implements ActionListener {
	private final ScanDialog owner;

	ResetActionHandler(ScanDialog dialog) {super(); this.owner = dialog;}

	public final void actionPerformed(ActionEvent event) {owner.onReset();}
}
