package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

/**
 * Deletes whatever is selected in the service controls. This action shows no prompt of its own
 * before calling deleteSelected.
 */
public final class DeleteServicesAction extends BaseManagerAction {

    public DeleteServicesAction() {

        super("Delete Service(s)");
        actionId = 43;
    }

    /**
     * Removes the selected service(s).
     *
     * @param evt The event.
     */
    @Override
	public final void actionPerformed(ActionEvent evt) {
        // Remove the selected service(s).
        DeviceManager.getInstance().getMainWindow().servicesPanel.list.deleteSelectedServices();
    }
}
