/*
 * Menu action that sets or clears device index 3 on the main window to match the checked state of
 * its menu item.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * Sets the DVBC Mode.
 */
final public class DvbcAction extends BaseManagerAction
{
    public DvbcAction()
    {
        super("DVBC");
        actionId = 171;
    }

    public final void actionPerformed(final ActionEvent e)
    {
        // The event source is cast to JMenuItem, so any other source throws ClassCastException.
        final JMenuItem jmi = (JMenuItem) e.getSource();

        if (jmi.isSelected())
        {
            DeviceManager.getInstance().getMainWindow().setDeviceIndex(3);
        }
        else
        {
            DeviceManager.getInstance().getMainWindow().clearDeviceIndex(3);
        }
    }
}
