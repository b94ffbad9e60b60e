/*
 * Passes each list selection event unchanged to the owning scan dialog's onListSelectionChanged,
 * leaving all handling to that dialog method.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ListSelectionChangeHandler implements ListSelectionListener {
	private final ScanDialog owner;

	ListSelectionChangeHandler(ScanDialog owner){
		this.owner = owner;
	}

	public final void valueChanged(ListSelectionEvent event){
		owner.onListSelectionChanged(event);
	}
}
