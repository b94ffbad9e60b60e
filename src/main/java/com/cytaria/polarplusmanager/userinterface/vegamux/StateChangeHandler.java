/*
 * Forwards each change event to the owning scan dialog's onStateChanged, dropping the event
 * itself; the dialog is fixed at construction.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class StateChangeHandler implements ChangeListener {
	private final ScanDialog owner;

	StateChangeHandler(ScanDialog owner) {super(); this.owner = owner;}

	public final void stateChanged(ChangeEvent event) {owner.onStateChanged();}

}
