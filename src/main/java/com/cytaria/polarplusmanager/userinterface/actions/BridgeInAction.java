/*
 * Menu action that turns one device index on the main window on or off, depending on whether its
 * menu item is checked.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * Sets the MUP Bridge-In Mode.
 */
final public class BridgeInAction extends BaseManagerAction
{
    public BridgeInAction()
    {
        super("BRIDGE-IN");
        actionId = 168;
    }

    public final void actionPerformed(final ActionEvent e)
    {
        // The event source is cast to JMenuItem, so any other source throws ClassCastException.
        final JMenuItem jmi = (JMenuItem) e.getSource();

        // When the item is checked, index 18 is set. When it is unchecked, the same index is
        // cleared, so the window follows the item's state.
        if (jmi.isSelected())
        {
            DeviceManager.getInstance().getMainWindow().setDeviceIndex(18);
        }
        else
        {
            DeviceManager.getInstance().getMainWindow().clearDeviceIndex(18);
        }
    }
}
