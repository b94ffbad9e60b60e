/*
 * Forwards each action event to the owning scan dialog's onCancel, ignoring the event; the dialog
 * is fixed at construction.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionHandler implements ActionListener {
	private final ScanDialog owner;

	CancelActionHandler(ScanDialog dialog) {super(); this.owner = dialog;}

	public final void actionPerformed(ActionEvent event) {owner.onCancel();}
}
