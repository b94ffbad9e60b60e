package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

/**
 * Action to delete all the Multiplexing Services.
 * ActionId: 40
 */
public final class DeleteMultiplexingServicesAction extends DeleteAllInputsAction {

	/**
	* Constructor.
	 */
	public DeleteMultiplexingServicesAction() {
		// Keeps the delete-all-inputs behaviour, with its own label and the delete icon.
		super("Delete Multiplexing Services", ThemeManager.deleteIcon);
		this.actionId = 40;
	}
};
