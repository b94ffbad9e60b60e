/*
 * Takes the zone selected in the main window's services list and passes it back to that same
 * list's modifyZone, which updates it.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.satdata.Broadcaster;

import java.awt.event.ActionEvent;

/**
 * Modifies a Broadcaster data.
 */
final public class ModifySatelliteAction extends BaseManagerAction
{
    public ModifySatelliteAction()
    {
        super("Modify Satellite");
        actionId = 112;
    }

    public final void actionPerformed(final ActionEvent e)
    {
        // No null check is made here, so whatever getSelectedZone returns goes straight to
        // modifyZone.
        final Broadcaster bcs = DeviceManager.getInstance().getMainWindow().servicesPanel.list.getSelectedZone();

        // And update the table
        DeviceManager.getInstance().getMainWindow().servicesPanel.list.modifyZone(bcs);
    }
}
