/*
 * Passes each list selection event unchanged to the owning scan dialog's onTableSelectionChanged,
 * leaving all handling to that dialog.
 */
package com.cytaria.polarplusmanager.userinterface.vegamux;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class TableSelectionHandler implements ListSelectionListener {
	private final ScanDialog owner;

	TableSelectionHandler(ScanDialog owner){
		this.owner = owner;
	}

	public final void valueChanged(ListSelectionEvent event){
		owner.onTableSelectionChanged(event);
	}
}
